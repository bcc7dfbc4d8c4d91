/*
 * Adds nothing to ReciboExtratoMobilicidadeActivity, so it behaves exactly like it.
 */
package br.com.ralratro.mobitsplaza;

public class ReciboExtratoMobilicidadeActivityLand extends ReciboExtratoMobilicidadeActivity {
}
