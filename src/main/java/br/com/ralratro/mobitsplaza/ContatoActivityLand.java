/*
 * Subclass that inherits the contact form unchanged.
 */
package br.com.ralratro.mobitsplaza;

public class ContatoActivityLand extends ContatoActivity {

}
