/*
 * Adds nothing to InstrucoesMigracaoNTKActivity; all of its behaviour is inherited unchanged.
 */
package br.com.ralratro.mobitsplaza;

public class InstrucoesMigracaoNTKActivityLand extends InstrucoesMigracaoNTKActivity {

}
