/*
 * Subclass adding nothing; it inherits all of ReciboNTKActivity's behaviour unchanged.
 */
package br.com.ralratro.mobitsplaza;

public class ReciboNTKActivityLand extends ReciboNTKActivity {

}
