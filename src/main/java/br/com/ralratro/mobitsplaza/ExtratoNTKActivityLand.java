/*
 * Adds nothing to ExtratoNTKActivity; it is a separate activity class with identical behaviour.
 */
package br.com.ralratro.mobitsplaza;

public class ExtratoNTKActivityLand extends ExtratoNTKActivity {

}
