/*
 * Pays a parking ticket by card through the standard WPS endpoint. It sends every payment field as
 * a path segment of a GET on the parking base URL and sends no body. The constructor fixes
 * recurring payment to "0" and email and password to the text "null". iniciar builds the apiKey
 * from the udid and IP before the base request starts. The reply's "pagamento" object becomes a
 * paid Ticket.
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

public class ConexaoPagarTicketComCCWPSPadrao extends ConexaoPagarTicketComCCWPS {
	
	public ConexaoPagarTicketComCCWPSPadrao(ConexaoListener listener) {
		super(listener);
		enderecoIP = PagarEstacionamentoUtil.getLocalIpAddress();
		ativarRecorrente = "0";
		// These are the four-letter text "null", which appears as-is in the URL path, not a Java
		// null.
		email = "null";
		senha = "null";
	}

	@Override
	public void iniciar() {
		gerarApiKey();
		super.iniciar();
	}
	
	@Override
	public void gerarApiKey() {
		apiKey = PagarEstacionamentoUtil.criarApiKeyPagamentoCCWPS(udId, enderecoIP);
	}

	@Override
	protected String getUrlCompleta() {
		return RalratroPlazaApplication.getAppContext().getResources().getString(R.string.base_url_estacionamento) + getUrl();
	}
	
	@Override
	protected String getUrl() {
		// A garage id of 0 omits the query string, while 15 appends "?idGaragem=15".
		final int idGaragem = RalratroPlazaApplication.getAppContext().getResources().getInteger(R.integer.id_estabelecimento_estacionamento_wps);

		// Values are concatenated as given, without URL encoding. The segment after /idTransacao/
		// is the id written twice, so "abc" gives "abcabc".
		return "/pagarTicket/codigoDeBarras/" + codigoDeBarras + "/udid/" + udId
					+ "/valor/" + valor
					+ "/cartaoCriptografado/" + cartaoCriptografado
					+ "/codigoDeSeguranca/" + codigoDeSeguranca
					+ "/enderecoIP/" + enderecoIP
					+ "/cpfCnpj/" + cpfCnpj
					+ "/ativarRecorrente/" + ativarRecorrente
					+ "/email/" + email
					+ "/senha/" + senha
					+ "/bandeira/" + bandeira
					+ "/idTransacao/" + idTransacao + idTransacao
					+ "/apiKey/" + apiKey
					+ (idGaragem != 0 ? "?idGaragem=" + idGaragem : "");
	}

	@Override
	protected Object trataResposta(String response) throws JSONException, ErroConexaoException {
		JSONObject jSONObject = new JSONObject(response);
		// A missing or JSON-null "pagamento" is reported as ERRO_JSON.
		if (jSONObject.isNull(VALUE_PAGAMENTO)) {
			throw new ErroConexaoException(ErroConexaoException.ERRO_JSON);
		}

		JSONObject json = new JSONObject(response).getJSONObject(VALUE_PAGAMENTO);

		// A false "ticketPago" raises ERRO_VALIDACAO, carrying the server's "mensagem" when
		// present.
		if (!json.getBoolean(VALUE_TICKET_PAGO)) {
			if(!json.isNull(VALUE_MENSAGEM)) {
				throw new ErroConexaoException(ErroConexaoException.ERRO_VALIDACAO, json.getString(VALUE_MENSAGEM));
			} else {
				throw new ErroConexaoException(ErroConexaoException.ERRO_VALIDACAO);
			}
		}

		Ticket ticket = new Ticket();
		ticket.cadastrarPagamento(json);
		return ticket;
	}
	@Override
	public String getParametrosString() {
		// Builds the same path for logging, without the card hash, security code, cpfCnpj and
		// brand segments.
		final int idGaragem = RalratroPlazaApplication.getAppContext().getResources().getInteger(R.integer.id_estabelecimento_estacionamento_wps);
		
		return "/pagarTicket/codigoDeBarras/" + codigoDeBarras
					+ "/udid/" + udId
					+ "/valor/" + valor
					+ "/enderecoIP/" + enderecoIP
					+ "/ativarRecorrente/" + ativarRecorrente
					+ "/email/" + email
					+ "/senha/" + senha
					+ "/idTransacao/" + idTransacao + idTransacao
					+ "/apiKey/" + apiKey
					+ (idGaragem != 0 ? "?idGaragem=" + idGaragem : "");
	}
	
	@Override
	public String getResponse() {
		// Removes cartaoCriptografado from inside "pagamento". A reply without that object, or one
		// that is not JSON, yields an empty string.
		String parametrosResponse = super.getResponse();
		JSONObject jsonBody = null;
		try {
			jsonBody = new JSONObject(parametrosResponse);
			JSONObject jsonPagamento = jsonBody.getJSONObject(VALUE_PAGAMENTO);
			jsonPagamento.remove("cartaoCriptografado");
		} catch(Exception e) {
			jsonBody = null;
		}
		
		return (jsonBody!=null ? jsonBody.toString() : "");
	}

	@Override
	protected String getMethod() {
		return "GET";
	}

	@Override
	protected HttpEntity getParametros() throws JSONException,
			UnsupportedEncodingException, IOException {
		return null;
	}
	
}
