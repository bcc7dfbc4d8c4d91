/*
 * Abstract base for paying a parking ticket by card through the WPS parking service. It holds the
 * request fields that both variants read. The static factory criar picks the discount or the
 * standard variant from the desconto_pagamento_wps boolean resource, then copies customer and
 * ticket data in through the setters. Both subclasses call gerarApiKey at the start of iniciar,
 * and that call reads these fields, so every setter must run before iniciar.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.content.Context;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.Ticket;
import br.com.ralratro.mobitsplaza.util.PagarEstacionamentoUtil;

public abstract class ConexaoPagarTicketComCCWPS extends Conexao {
	
	protected static final String VALUE_MENSAGEM = "mensagem";
	protected static final String VALUE_TICKET_PAGO = "ticketPago";
	protected static final String VALUE_PAGAMENTO = "pagamento";
	
	protected String apiKey;
	protected String idTransacao;
	protected String valor;
	protected String codigoDeBarras;
	protected String udId;
	protected String cartaoCriptografado;
	protected String codigoDeSeguranca;
	protected String cpfCnpj;
	protected String portador;
	protected String bandeira;
	protected String enderecoIP;
	protected String ativarRecorrente;
	protected String email;
	protected String senha;

	public ConexaoPagarTicketComCCWPS(ConexaoListener listener) {
		super(listener);
	}
	
	public static ConexaoPagarTicketComCCWPS criar(ConexaoListener conexaoListener, Context context, Cliente cliente, Ticket ticket) {
		ConexaoPagarTicketComCCWPS conexao;
		
		// Only the discount variant receives the holder name here; criar never sets portador on
		// the standard variant.
		if(context.getResources().getBoolean(R.bool.desconto_pagamento_wps)) {
			conexao = new ConexaoPagarTicketComCCWPSComDesconto(conexaoListener, ticket);
			conexao.setPortador(cliente.getNome());
		} else {
			conexao = new ConexaoPagarTicketComCCWPSPadrao(conexaoListener);
		}
		// setUdId also derives idTransacao, so it has to come before anything that reads the
		// transaction id.
		conexao.setUdId(cliente.getUUId());
		conexao.setCodigoDeBarras(ticket.getNumeroTicket());
		// The value is sent as text; a ticket value of 12.5 becomes "12.5".
		conexao.setValor(String.valueOf(ticket.getValorTicket()));
		conexao.setCartaoCriptografado(ticket.getCartaoCriptografado());
		
		return conexao;
	}
	
	public abstract void gerarApiKey();
	
	public void setCodigoDeBarras(String codigoDeBarras) {
		this.codigoDeBarras = codigoDeBarras;
	}

	public void setUdId(String udId) {
		this.udId = udId;
		// Each call regenerates idTransacao from the new udId, so changing the udId later also
		// changes the transaction id.
		idTransacao = PagarEstacionamentoUtil.criarIdTransacao(udId);
	}

	public String getValor() {
		return valor;
	}
	
	public void setValor(String valor) {
		this.valor = valor;
	}

	public void setCartaoCriptografado(String cartaoCriptografado) {
		this.cartaoCriptografado = cartaoCriptografado;
	}

	public void setCodigoDeSeguranca(String codigoDeSeguranca) {
		this.codigoDeSeguranca = codigoDeSeguranca;
	}

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	public String getBandeira() {
		return bandeira;
	}

	public void setBandeira(String bandeira) {
		// Stored in lower case; a null brand throws NullPointerException.
		this.bandeira = bandeira.toLowerCase();
	}

	public void setPortador(String portador) {
		// Spaces become "+", so "FIRST LAST" is stored as "FIRST+LAST"; a null name throws
		// NullPointerException.
		this.portador = portador.replace(" ", "+");
	}
	
}
