/*
 * Abstract base for WPS ticket queries, holding the barcode, udid and API key fields and the reply
 * keys that subclasses read. criar picks which subclass to build from the desconto_pagamento_wps
 * boolean resource.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.content.Context;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.Ticket;

public abstract class ConexaoConsultarTicketWPS extends Conexao {

	protected String codigoDeBarras;
	protected String udId;
	protected String apiKey;

	protected static final String VALUE_TICKET_VALIDO 	  	   = "ticketValido";
	protected static final String VALUE_MENSAGEM_VALIDACAO  	   = "mensagemValidacao";
	protected static final String VALUE_CONSULTA = "consulta";
	
	public ConexaoConsultarTicketWPS(ConexaoListener listener) {
		super(listener);
	}

	public static ConexaoConsultarTicketWPS criar(
			ConexaoListener listener, Context context, String udId, Ticket ticket) {

		ConexaoConsultarTicketWPS conexaoConsultarTicket = null;
		// With discounts enabled, the subclass receives the promotion types from resources and the
		// whole ticket. Otherwise it receives only the ticket number.
		if (context.getResources().getBoolean(R.bool.desconto_pagamento_wps)) {
			String[] tiposDescontoPagamentoWPS = context.getResources().getStringArray(R.array.tipos_promocao_estacionamento_wps);
			conexaoConsultarTicket = new ConexaoConsultarTicketWPSComDesconto(listener, tiposDescontoPagamentoWPS, ticket, udId);
		} else {
			conexaoConsultarTicket = new ConexaoConsultarTicketWPSPadrao(listener, ticket.getNumeroTicket(), udId);
		}
		return conexaoConsultarTicket;
	}

}
