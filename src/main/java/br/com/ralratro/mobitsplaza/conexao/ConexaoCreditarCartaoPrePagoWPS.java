/*
 * Credits a prepaid parking card with a credit-card payment through a GET whose path carries every
 * payment field plus an apiKey computed from them. The constructor fixes the card number, client
 * key, garage key and local IP address. The caller must set value, card data, cpfCnpj, bandeira,
 * portador and udId before iniciar, because iniciar computes the apiKey from the fields as they
 * stand and only then starts the request. The reply's "consulta" object must report
 * "pagamentoAceito" true; otherwise a validation error is thrown, and on success a
 * CartaoPrePagoWPS records the payment.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.CartaoPrePagoWPS;
import br.com.ralratro.mobitsplaza.util.PagarEstacionamentoUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoCreditarCartaoPrePagoWPS extends Conexao{

	private static final String VALUE_MENSAGEM   			= "mensagem";
	private static final String VALUE_PAGAMENTO_ACEITO     	= "pagamentoAceito";
	  
	private String numeroCartao;
	private String chaveGaragem;
	private String valor;
	private String cartaoDeCredito;
	private String validade;
	private String bandeira;
	private String codigoDeSeguranca;
	private String enderecoIP;
	private String cpfCnpj;
	private String idTransacao;
	private String udId;
	private String portador;
	private String apiKey;
	private String chaveDoCliente;
	
    public ConexaoCreditarCartaoPrePagoWPS(ConexaoListener conexaoListener, String numeroCartao){
    	super(conexaoListener);
    	this.numeroCartao = numeroCartao;
    	chaveDoCliente = RalratroPlazaApplication.getAppContext().getResources().getString(R.string.estacionamento_api_key);
    	chaveGaragem = RalratroPlazaApplication.getAppContext().getResources().getString(R.string.chave_garagem);
    	enderecoIP = PagarEstacionamentoUtil.getLocalIpAddress();
    }
    
    /**
     * The key must be generated before the request starts; a setter called after iniciar would
     * change the URL but not the key.
     */
    public void iniciar(){
    	geraApiKey();
    	super.iniciar();
    }
      
    protected String getUrlCompleta() {
    	return RalratroPlazaApplication.getAppContext().getResources().getString(R.string.base_url_estacionamento) + getUrl();
    }
    
	protected String getUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append("/creditarCartao");
        // Any field never set is written into the path as the text "null" by StringBuffer.append.
        sb.append("/numeroCartao/").append(numeroCartao);
        sb.append("/chaveGaragem/").append(chaveGaragem);
        sb.append("/valor/").append(valor);
        sb.append("/cartaoDeCredito/").append(cartaoDeCredito);
        sb.append("/validade/").append(validade);
        sb.append("/bandeira/").append(bandeira);
        sb.append("/codigoDeSeguranca/").append(codigoDeSeguranca);
        sb.append("/enderecoIP/").append(enderecoIP);
        sb.append("/cpfCnpj/").append(cpfCnpj);
        sb.append("/idTransacao/").append(idTransacao);
        sb.append("/udid/").append(udId);
        sb.append("/portador/").append(portador);
        sb.append("/apiKey/").append(apiKey);
		return sb.toString();
	}
	
	protected HttpEntity getParametros() throws JSONException, UnsupportedEncodingException, IOException {
		return null;
	}
	
	protected Object trataResposta(String resposta) throws JSONException, ErroConexaoException {
		// getJSONObject throws JSONException when the reply has no "consulta" object.
		JSONObject json = new JSONObject(resposta).getJSONObject("consulta");
		if (!json.getBoolean(VALUE_PAGAMENTO_ACEITO)) { 
			if (!json.isNull(VALUE_MENSAGEM)){
				throw new ErroConexaoException(ErroConexaoException.ERRO_VALIDACAO, json.getString(VALUE_MENSAGEM));		
			} else {
				throw new ErroConexaoException(ErroConexaoException.ERRO_VALIDACAO);
			}
		}
		CartaoPrePagoWPS cartao = new CartaoPrePagoWPS();
		cartao.cadastrarPagamento(json);
		return cartao;
	}
	
	public void setValor(String valor) {
		this.valor = valor;
	}

	public String getValor() {
		return valor;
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
	
	public void setBandeira(String bandeira) {
		// The brand is lowercased, e.g. "VISA" becomes "visa", so the key and the URL see the same
		// value; a null argument throws NullPointerException.
		this.bandeira = bandeira.toLowerCase();
	}
	
	public void setUdId(String udId) {
		this.udId = udId;
		// Each call derives a new transaction id from the udid, so the last call decides the
		// idTransacao sent and hashed.
		this.idTransacao = PagarEstacionamentoUtil.criarIdTransacao(this.udId);
	}
	
	public void setPortador(String portador) {
		// Spaces become "+", e.g. "A B C" becomes "A+B+C"; a null argument throws
		// NullPointerException.
		this.portador = portador.replace(" ", "+");
	}
	
	private void geraApiKey() {
		// The client key takes part in the apiKey but is not placed in the URL, while portador is
		// placed in the URL but not in the apiKey.
		this.apiKey = PagarEstacionamentoUtil.criarApiKeyRecargaCartaoPPWPS(numeroCartao, chaveGaragem, valor, cartaoDeCredito, validade, bandeira, codigoDeSeguranca, enderecoIP, cpfCnpj, idTransacao, udId, chaveDoCliente);
	}
  
	protected String getMethod() {
		return "GET";
	}
}
