/*
 * Builds and sends a JSON POST that pays a parking ticket by card to the Linkc base URL, and turns
 * the reply into a ReciboLinkc. Callers fill the request fields through the setters before the
 * base Conexao calls getParametros. setUdId must be called for idTransacao to be filled, because
 * that is the only place it is derived. The IP address and API key are read once in the
 * constructor and go into every request body. getParametrosString and getResponse return copies of
 * the request and reply JSON with card and personal fields removed, or an empty string when either
 * cannot be parsed.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.ReciboLinkc;
import br.com.ralratro.mobitsplaza.util.PagarEstacionamentoUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoPagarTicketLinkc extends Conexao {

    private static final String VALUE_VALOR_PAGO = "valorPago";
    private static final String VALUE_RETURN_MESSAGE = "mensagemValidacao";

	/**
	 * Read once in the constructor and never updated afterwards, so a long-lived instance keeps
	 * sending the address found at construction.
	 */
	private String enderecoIP;
    private String apiKey;
	
	//Características da requisição
	private String nome;
    private boolean cartaoSalvo;
    private String codigoDeBarras;
    private String udId;
    private String valor;
	private String cardToken;
	private String cartaoDeCredito;
	private String validade;
	private String codigoDeSeguranca;
    private String cpfCnpj;
    private String bandeira;
    private String idTransacao;
	
	public ConexaoPagarTicketLinkc(ConexaoListener listener) {
		super(listener);
        enderecoIP = PagarEstacionamentoUtil.getLocalIpAddress();
        apiKey = RalratroPlazaApplication.getAppContext().getResources().getString(R.string.linkc_api_key);
	}

	@Override
	protected String getUrlCompleta() {
		
		String urlBase = RalratroPlazaApplication.getAppContext().getResources().getString(R.string.base_url_linkc);
		
		return urlBase + getUrl();
	}

	@Override
	protected String getUrl() {
		return "/PagamentoTicket";
	}

    @Override
    protected Map<String, String> getHeaders() {

        Map<String, String> headers = new HashMap<String, String>();

        headers.put("Content-Type", "application/json");

        return headers;
    }

    @Override
	protected HttpEntity getParametros() throws JSONException,
			UnsupportedEncodingException, IOException {

        // Android's JSONObject.put drops a key whose value is null, so any String field left unset
        // is left out of the body rather than sent as null. SaveCard is a primitive, so it is
        // always present and is false by default.
        JSONObject mensagem = new JSONObject();

        mensagem.put("Nome", nome);
        mensagem.put("SaveCard", cartaoSalvo);
        mensagem.put("codigoDeBarras", codigoDeBarras);
        mensagem.put("udid", udId);
        mensagem.put("valor", valor);
        mensagem.put("cardToken", cardToken);
        mensagem.put("cartaoDeCredito", cartaoDeCredito);
        mensagem.put("validade", validade);
        mensagem.put("codigoDeSeguranca", codigoDeSeguranca);
        mensagem.put("enderecoIp", enderecoIP);
        mensagem.put("cpfCnpj", cpfCnpj);
        mensagem.put("bandeira", bandeira);
        mensagem.put("idTransacao", idTransacao);
        mensagem.put("apiKey", apiKey);

		return new StringEntity(mensagem.toString(), getEncoding());
	}

	@Override
	protected Object trataResposta(String conteudo) throws JSONException, ErroConexaoException {

		JSONObject jsonResponse = new JSONObject(conteudo);
		// isNull is true both when valorPago is missing and when it is JSON null, so both count as
		// a refused payment. A reply of {"mensagemValidacao":"x"} throws ERRO_VALIDACAO carrying
		// "x", while {} throws ERRO_VALIDACAO with no message.
		if (jsonResponse.isNull(VALUE_VALOR_PAGO)) {
            if (!jsonResponse.isNull(VALUE_RETURN_MESSAGE)) {
                throw new ErroConexaoException(ErroConexaoException.ERRO_VALIDACAO, jsonResponse.getString(VALUE_RETURN_MESSAGE));
            }

            throw new ErroConexaoException(ErroConexaoException.ERRO_VALIDACAO);
		}

        // The whole reply object, not just valorPago, is kept as the payment proof.
        ReciboLinkc recibo = new ReciboLinkc();
        recibo.setComprovantePagamento(jsonResponse);

        return recibo;
	}

    @Override
    public String getParametrosString() {
        // Removes the name, card data, document and brand from the base class's parameter string.
        // Only codigoDeBarras, udid, valor, SaveCard, enderecoIp, idTransacao and apiKey remain.
        // Any parse failure, including a null string, returns an empty string instead of the
        // unfiltered text.
        String mensagem = super.getParametrosString();
        JSONObject jsonParams = null;

        try {

            jsonParams = new JSONObject(mensagem);

            jsonParams.remove("Nome");
            jsonParams.remove("cardToken");
            jsonParams.remove("cartaoDeCredito");
            jsonParams.remove("validade");
            jsonParams.remove("codigoDeSeguranca");
            jsonParams.remove("cpfCnpj");
            jsonParams.remove("bandeira");

        } catch (Exception e) {
            jsonParams = null;
        }

        return jsonParams != null ? jsonParams.toString() : "";
    }

    @Override
    public String getResponse() {

        String resposta = super.getResponse();
        JSONObject jsonResponse = null;

        try {
            jsonResponse = new JSONObject(resposta);

            // Strips the authorization code, card token and document from a copy of the raw reply.
            // A reply that is not a JSON object gives an empty string.
            jsonResponse.remove("AuthorizationCode");
            jsonResponse.remove("CardToken");
            jsonResponse.remove("cpfCnpj");

        } catch (Exception e) {
            jsonResponse = null;
        }

        return jsonResponse != null ? jsonResponse.toString() : "";
    }

    @Override
	protected String getMethod() {

		return "POST";
	}

    public void setNome(String nome) {

        this.nome = nome;
    }

    public void setCartaoSalvo(boolean cartaoSalvo) {

        this.cartaoSalvo = cartaoSalvo;
    }

    public void setCodigoDeBarras(String codigoDeBarras) {

		this.codigoDeBarras = codigoDeBarras;
	}

    /**
     * Also derives idTransacao from the udid, so calling this again replaces the transaction id as
     * well.
     */
    public void setUdId(String udId) {

        this.udId = udId;
        this.idTransacao = PagarEstacionamentoUtil.criarIdTransacao(udId);
    }

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	public String getCardToken() {
		return cardToken;
	}

	public void setCardToken(String cardToken) {
		this.cardToken = cardToken;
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

    public String getBandeira() {
        return bandeira;
    }

    /**
     * The match is case-sensitive: "MASTERCARD" becomes "master", "VISA" becomes "visa", and
     * "Mastercard" becomes "mastercard". A null name throws NullPointerException from toLowerCase.
     */
    public void setBandeira(String nomeBandeira) {

        if ("MASTERCARD".equals(nomeBandeira)) {
            this.bandeira = "master";
        } else {
            this.bandeira = nomeBandeira.toLowerCase();
        }
    }
}
