/*
 * Landscape variant that inherits every behaviour of the receipt screen unchanged.
 */
package br.com.ralratro.mobitsplaza;

public class ReciboWPSActivityLand extends ReciboWPSActivity {
	
}
