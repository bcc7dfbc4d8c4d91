/*
 * Subclass that inherits the prepaid-card query screen unchanged.
 */
package br.com.ralratro.mobitsplaza;

public class ConsultarCartaoPrePagoWPSActivityLand extends ConsultarCartaoPrePagoWPSActivity {
}
