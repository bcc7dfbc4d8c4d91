package br.com.ralratro.mobitsplaza;

/**
 * Tablet variant picked by the router; everything comes from PagarTicketNTKActivity.
 */
public class PagarTicketNTKActivityLand extends PagarTicketNTKActivity {

}
