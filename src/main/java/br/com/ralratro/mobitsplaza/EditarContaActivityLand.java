/*
 * Adds nothing; inherits every behaviour of EditarContaActivity unchanged.
 */
package br.com.ralratro.mobitsplaza;

public class EditarContaActivityLand extends EditarContaActivity {

   
}
