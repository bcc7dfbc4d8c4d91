/*
 * Sends a parking-ticket payment as a GET request whose path carries every field, card data
 * included, as segments under the parking base URL. iniciar computes apiKey from the device id,
 * IP, card number and brand before the superclass start, because getUrl appends it. The reply must
 * wrap its result in a pagamento object; a paid one becomes a new Ticket. getParametrosString and
 * getResponse give copies of the request and the reply without card and holder data.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.Ticket;
import br.com.ralratro.mobitsplaza.util.PagarEstacionamentoUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoPagarTicketWPSPadrao extends ConexaoPagarTicketWPS {

	public ConexaoPagarTicketWPSPadrao(ConexaoListener listener) {
		super(listener);
		this.enderecoIP = PagarEstacionamentoUtil.getLocalIpAddress();
	}

	@Override
	public void iniciar() {
		gerarApiKey();
		super.iniciar();
	}

	@Override
	public void gerarApiKey() {
		// Unlike the discount variant, this key does not use the ticket but does use the card
		// number and brand, so those fields must be set before iniciar.
		apiKey = PagarEstacionamentoUtil.criarApiKeyPagamentoWPS(udId, enderecoIP, cartaoDeCredito, bandeira);
	}

	@Override
	protected String getUrlCompleta() {
		return RalratroPlazaApplication.getAppContext().getResources().getString(R.string.base_url_estacionamento) + getUrl();
	}

	@Override
	protected String getUrl() {
		String url = "/pagarTicket" + "/codigoDeBarras/" + codigoDeBarras + "/udid/" + udId + "/valor/" + valor + "/cartaoDeCredito/" + cartaoDeCredito
				+ "/validade/" + validade + "/codigoDeSeguranca/" + codigoDeSeguranca + "/enderecoIP/" + enderecoIP + "/cpfCnpj/" + cpfCnpj + "/criptografarCC/"
				+ criptografarCC + "/bandeira/" + bandeira + "/idTransacao/" + idTransacao;
		// portador is optional: when it is null, its segment is left out entirely instead of being
		// sent as the text null.
		if (portador != null) {
			url += "/portador/" + portador;
		}
		// idGaragem goes into the query string only when the resource is nonzero: 0 adds nothing,
		// and 12 adds ?idGaragem=12.
		int idGaragem = RalratroPlazaApplication.getAppContext().getResources().getInteger(R.integer.id_estabelecimento_estacionamento_wps);
		return url + "/apiKey/" + apiKey + (idGaragem != 0 ? ("?idGaragem=" + idGaragem) : "");
	}

	@Override
	protected String getMethod() {
		return "GET";
	}

	@Override
	protected HttpEntity getParametros() throws JSONException, UnsupportedEncodingException, IOException {
		// A GET sends no body; every value travels in the URL.
		return null;
	}

	@Override
	protected Object trataResposta(String resposta) throws JSONException, ErroConexaoException {
		JSONObject json = new JSONObject(resposta);
		// A reply without a pagamento object raises a JSON error before ticketPago is read.
		if (json.isNull("pagamento")) {
			throw new ErroConexaoException(ErroConexaoException.ERRO_JSON);
		}
		JSONObject pagamento = new JSONObject(resposta).getJSONObject("pagamento");
		if (!pagamento.getBoolean("ticketPago")) {
			if (!pagamento.isNull("mensagem")) {
				throw new ErroConexaoException(ErroConexaoException.ERRO_VALIDACAO, pagamento.getString("mensagem"));
			} else {
				throw new ErroConexaoException(ErroConexaoException.ERRO_VALIDACAO);
			}
		} else {
			Ticket ticket = new Ticket();
			ticket.cadastrarPagamento(pagamento);
			return ticket;
		}
	}

	// Versao dos parametros sem os dados do cartao e do portador
	@Override
	public String getParametrosString() {
		int idGaragem = RalratroPlazaApplication.getAppContext().getResources().getInteger(R.integer.id_estabelecimento_estacionamento_wps);
		// Rebuilt from scratch without the card number, validity, security code, CPF/CNPJ, brand
		// and holder, but with the same apiKey and idGaragem rule as getUrl.
		return "/pagarTicket" + "/codigoDeBarras/" + codigoDeBarras + "/udid/" + udId + "/valor/" + valor + "/enderecoIP/" + enderecoIP + "/criptografarCC/"
				+ criptografarCC + "/idTransacao/" + idTransacao + "/apiKey/" + apiKey + (idGaragem != 0 ? ("?idGaragem=" + idGaragem) : "");
	}

	// Remove o cartao criptografado da resposta exposta
	@Override
	public String getResponse() {
		String resposta = super.getResponse();
		JSONObject json = null;
		try {
			json = new JSONObject(resposta);
			// Here the encrypted card sits inside pagamento; a reply without that object throws,
			// and an empty string is returned.
			json.getJSONObject("pagamento").remove("cartaoCriptografado");
		} catch (Exception e) {
			json = null;
		}
		return json != null ? json.toString() : "";
	}

}
