/*
 * Subclass adding nothing; it inherits all of ReciboLinkcActivity's behaviour unchanged.
 */
package br.com.ralratro.mobitsplaza;

public class ReciboLinkcActivityLand extends ReciboLinkcActivity {

}
