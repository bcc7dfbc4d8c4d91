/*
 * Subclass adding nothing; it inherits all of ReciboMobilicidadeActivity's behaviour unchanged.
 */
package br.com.ralratro.mobitsplaza;

public class ReciboMobilicidadeActivityLand extends ReciboMobilicidadeActivity {

}
