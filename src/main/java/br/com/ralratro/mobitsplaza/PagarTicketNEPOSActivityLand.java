package br.com.ralratro.mobitsplaza;

/**
 * Tablet variant picked by the router; everything comes from PagarTicketNEPOSActivity.
 */
public class PagarTicketNEPOSActivityLand extends PagarTicketNEPOSActivity {

}
