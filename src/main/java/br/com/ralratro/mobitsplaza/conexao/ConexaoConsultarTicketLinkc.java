/*
 * Validates a parking ticket barcode with the LinkC service. It POSTs a JSON body holding the
 * barcode, the udid and the API key read from the linkc_api_key resource, sent to base_url_linkc
 * plus /ConsultaTicket. A reply with ticketValido true becomes a TicketLinkc. A false flag raises
 * ERRO_VALIDACAO, with mensagemValidacao as its text when present.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.TicketLinkc;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoConsultarTicketLinkc extends Conexao {
	private static final String VALUE_TICKET_VALIDO 	  	   = "ticketValido";
	private static final String VALUE_MENSAGEM_VALIDACAO  	   = "mensagemValidacao";
	private String codigoDeBarras;
	private String udId;
	private String apiKey;

	public ConexaoConsultarTicketLinkc(ConexaoListener listener, String codigoDeBarras, String udId) {
		super(listener);
		this.codigoDeBarras = codigoDeBarras;
		this.udId = udId;
		this.apiKey = RalratroPlazaApplication.getAppContext()
                .getResources().getString(R.string.linkc_api_key);
	}

	@Override
	protected String getUrlCompleta() {
		return RalratroPlazaApplication.getAppContext()
				.getResources().getString(R.string.base_url_linkc) + getUrl();
	}

	@Override
	protected Map<String, String> getHeaders() {
		// Returns a fresh map instead of extending the parent's headers, so Content-Type is the
		// only header sent.
		Map<String, String> map = new HashMap<String, String>();
		map.put(HTTP.CONTENT_TYPE, "application/json"); //$NON-NLS-1$;
		return map;
	}

	@Override
	protected HttpEntity getParametros() throws JSONException,
			UnsupportedEncodingException, IOException {
		
		JSONObject json = new JSONObject();
		json.put("codigoDeBarras", codigoDeBarras);
		json.put("udid", udId);
		json.put("apiKey", apiKey);

		// The body encoding comes from the parent's getEncoding() rather than a fixed charset.
		return new StringEntity(json.toString(), getEncoding());
	}

	@Override
	protected Object trataResposta(String objectJson) throws JSONException, ErroConexaoException {
		JSONObject json;
		json = new JSONObject(objectJson);
		// The validity flag is read at the top level of the reply, with no wrapping object, and a
		// missing flag ends in JSONException.
		if (!json.getBoolean(VALUE_TICKET_VALIDO)) {
			if (!json.isNull(VALUE_MENSAGEM_VALIDACAO)) {
				throw new ErroConexaoException(ErroConexaoException.ERRO_VALIDACAO,
						json.getString(VALUE_MENSAGEM_VALIDACAO));
			} else {
				throw new ErroConexaoException(ErroConexaoException.ERRO_VALIDACAO);
			}
		}

		return new TicketLinkc(json);
	}

	@Override
	protected String getMethod() {
		return "POST";
	}

	@Override
	protected String getUrl() {
		return "/ConsultaTicket"; //$NON-NLS-1$
	}

}
