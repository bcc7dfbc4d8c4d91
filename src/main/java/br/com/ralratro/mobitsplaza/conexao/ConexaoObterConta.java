/*
 * Loads the signed-in customer's account with a GET to /conta/me.json, with caching switched off,
 * and wraps the "cliente" object in a Cliente.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.model.Cliente;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoObterConta extends ConexaoRalratroPlaza {
	
	private static final String VALUE_CLIENTE = "cliente";
	
	public ConexaoObterConta(ConexaoListener listener, final String appVersion) {
		super(listener, appVersion);
	}

	@Override
	protected Object trataResposta(final String response) throws JSONException, ErroConexaoException {
		// A missing or JSON-null "cliente" is reported as ERRO_JSON instead of letting
		// getJSONObject throw a JSONException.
		if (new JSONObject(response).isNull(VALUE_CLIENTE)) {
			throw new ErroConexaoException(ErroConexaoException.ERRO_JSON);
		}
		
		JSONObject jsonConta = new JSONObject(response).getJSONObject(VALUE_CLIENTE);
		return new Cliente(jsonConta);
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

	@Override
	protected String getUrl() {
		return "/conta/me.json";
	}
	
	/**
	 * Returning false opts this request out of the base class cache.
	 */
	@Override
	protected boolean habilitarCache() {
		return false;
	}
	
}
