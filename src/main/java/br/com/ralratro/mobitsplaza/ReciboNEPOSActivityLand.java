/*
 * Subclass adding nothing; it inherits all of ReciboNEPOSActivity's behaviour unchanged.
 */
package br.com.ralratro.mobitsplaza;

public class ReciboNEPOSActivityLand extends ReciboNEPOSActivity {

}
