package br.com.ralratro.mobitsplaza;

/**
 * Tablet variant picked by the router; everything comes from PagarTicketLinkcActivity.
 */
public class PagarTicketLinkcActivityLand extends PagarTicketLinkcActivity {

}
