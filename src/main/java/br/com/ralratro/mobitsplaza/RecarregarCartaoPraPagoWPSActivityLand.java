/*
 * Adds nothing to RecarregarCartaoPraPagoWPSActivity, so it behaves exactly like it.
 */
package br.com.ralratro.mobitsplaza;

public class RecarregarCartaoPraPagoWPSActivityLand extends
	RecarregarCartaoPraPagoWPSActivity {

}
