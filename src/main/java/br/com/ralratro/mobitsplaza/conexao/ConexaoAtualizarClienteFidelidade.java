/*
 * Sends a GET to "/fidelidade/saldo.json" through ConexaoRalratroPlaza, built with the listener
 * and a cpf. The "cliente" object in the reply becomes a Cliente, which getResultado returns after
 * success.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.model.Cliente;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoAtualizarClienteFidelidade extends ConexaoRalratroPlaza {

	private static final String VALUE_CLIENTE = "cliente";

	public ConexaoAtualizarClienteFidelidade(ConexaoListener listener, String cpf) {
		super(listener, cpf);
	}

	@Override
	protected Object trataResposta(String response) throws JSONException, ErroConexaoException {
		JSONObject jsonObjectResponse = new JSONObject(response);

		// A missing or null "cliente" becomes ERRO_JSON, not a JSONException from getJSONObject.
		if(jsonObjectResponse.isNull(VALUE_CLIENTE)) {
			throw new ErroConexaoException(ErroConexaoException.ERRO_JSON);
		}

		JSONObject jsonObject = new JSONObject(response).getJSONObject(VALUE_CLIENTE);
		return new Cliente(jsonObject);
	}

	@Override
	protected String getMethod() {
		return "GET";
	}

	@Override
	protected String getUrl() {
		return "/fidelidade/saldo.json";
	}

	@Override
	protected boolean habilitarCache() {
		return false;
	}

	@Override
	protected HttpEntity getParametros() throws JSONException, UnsupportedEncodingException, IOException {
		// A GET never writes a body, so no entity is needed.
		return null;
	}

}
