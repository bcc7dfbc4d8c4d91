package br.com.ralratro.mobitsplaza;

/**
 * Tablet variant picked by the router; everything comes from PagarTicketMobilicidadeActivity.
 */
public class PagarTicketMobilicidadeActivityLand extends PagarTicketMobilicidadeActivity {

}
