package br.com.ralratro.mobitsplaza;

/**
 * Tablet variant picked by the router; everything comes from PagarTicketWPSActivity.
 */
public class PagarTicketWPSActivityLand extends PagarTicketWPSActivity {

}
