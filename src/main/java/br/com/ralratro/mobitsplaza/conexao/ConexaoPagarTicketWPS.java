/*
 * Base for the WPS ticket payment connections: it holds the shared request fields and setters,
 * while each subclass supplies gerarApiKey and builds the request itself. The static criar picks
 * the subclass from the desconto_pagamento_wps boolean resource and fills it from the Cliente and
 * Ticket. setUdId derives idTransacao at the same time, and setPortador replaces spaces with plus
 * signs before storing the name.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.content.Context;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.Ticket;
import br.com.ralratro.mobitsplaza.util.PagarEstacionamentoUtil;

public abstract class ConexaoPagarTicketWPS extends Conexao {

    protected static final String VALUE_PAGAMENTO = "pagamento";
    protected static final String VALUE_TICKET_PAGO = "ticketPago";
    protected static final String VALUE_MENSAGEM = "mensagem";

	//Características da requisição
    protected String udId;
    protected String portador;
    protected String valor;
    protected String cartaoDeCredito;
    protected String validade;
    protected String codigoDeSeguranca;
    protected String codigoDeBarras;
    protected String cpfCnpj;
    protected String enderecoIP;
    protected String apiKey;
    protected int criptografarCC;
    protected String bandeira;
    protected String idTransacao;

	public ConexaoPagarTicketWPS(ConexaoListener listener) {
		super(listener);
	}

    public static ConexaoPagarTicketWPS criar(ConexaoListener listener, Context contexto, Cliente cliente, Ticket ticket, boolean isPortador) {

        ConexaoPagarTicketWPS conexao = null;
        // true selects ConexaoPagarTicketWPSComDesconto, which receives the Ticket in its
        // constructor and always gets the client's name as portador. false selects
        // ConexaoPagarTicketWPSPadrao, whose barcode and value are copied from the Ticket here and
        // whose portador is set only when isPortador is true.
        boolean possuiDesconto = contexto.getResources().getBoolean(R.bool.desconto_pagamento_wps);

        if (possuiDesconto) {
            conexao = new ConexaoPagarTicketWPSComDesconto(listener, ticket);
            ((ConexaoPagarTicketWPSComDesconto) conexao).setPortador(cliente.getNome());
            ((ConexaoPagarTicketWPSComDesconto) conexao).setUdId(cliente.getUUId());
        } else {
            conexao = new ConexaoPagarTicketWPSPadrao(listener);
            ((ConexaoPagarTicketWPSPadrao) conexao).setCodigoDeBarras(ticket.getNumeroTicket());
            ((ConexaoPagarTicketWPSPadrao) conexao).setValor(String.valueOf(ticket.getValorTicket()));
            if (isPortador) {
                ((ConexaoPagarTicketWPSPadrao) conexao).setPortador(cliente.getNome());
            }
            ((ConexaoPagarTicketWPSPadrao) conexao).setUdId(cliente.getUUId());
        }

        return conexao;
    }

	public void setCodigoDeBarras(String codigoDeBarras) {
		this.codigoDeBarras = codigoDeBarras;
	}

    public void setUdId(String udId) {
        // Recomputes idTransacao from the udid on each call, so the two stay paired.
        this.udId = udId;
        this.idTransacao = PagarEstacionamentoUtil.criarIdTransacao(udId);
    }

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	public void setCartaoDeCredito(String cartaoDeCredito) {

		this.cartaoDeCredito = cartaoDeCredito;
	}

	public String getValidade() {

		return validade;
	}

	public void setValidade(String validade) {

		this.validade = validade;
	}

	public void setCodigoDeSeguranca(String codigoDeSeguranca) {

		this.codigoDeSeguranca = codigoDeSeguranca;
	}

    public void setCpfCnpj(String cpfCnpj) {
        this.cpfCnpj = cpfCnpj;
    }

    public void setCriptografarCC(int criptografarCC) {

        this.criptografarCC = criptografarCC;
    }

    public String getBandeira() {
        return bandeira;
    }

    public void setBandeira(String nomeBandeira) {

        // A null name throws NullPointerException. There is no MASTERCARD mapping here, so
        // "MASTERCARD" becomes "mastercard".
        this.bandeira = nomeBandeira.toLowerCase();
    }

    /**
     * Every single space is replaced, so two consecutive spaces become two plus signs. A null name
     * throws NullPointerException.
     */
    public void setPortador(String nomePortador) {

        // transforma "Somente A" em "Somente+A", para enviar pro web service
        this.portador = nomePortador.replace(" ","+");
    }

    /**
     * Each subclass defines how apiKey is produced; this base class never sets it.
     */
    public abstract void gerarApiKey();
}
