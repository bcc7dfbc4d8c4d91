/*
 * Sends a POST with no body to "/fidelidade/aceitar.json" through ConexaoRalratroPlaza, built with
 * the listener and a cpf. The "cliente" object in the JSON reply becomes a Cliente, which
 * getResultado returns after success.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.model.Cliente;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoAceitarRegulamentoFidelidade extends ConexaoRalratroPlaza {

	private static final String VALUE_CLIENTE = "cliente";

	public ConexaoAceitarRegulamentoFidelidade(ConexaoListener listener, String cpf) {
		super(listener, cpf);
	}

	@Override
	protected Object trataResposta(String response) throws JSONException, ErroConexaoException {
		JSONObject jsonObjectResponse = new JSONObject(response);

		// isNull is true both when the key is missing and when it holds JSON null, and either case
		// becomes ERRO_JSON.
		if(jsonObjectResponse.isNull(VALUE_CLIENTE)) {
			throw new ErroConexaoException(ErroConexaoException.ERRO_JSON);
		}

		JSONObject jsonObject = new JSONObject(response).getJSONObject(VALUE_CLIENTE);
		return new Cliente(jsonObject);
	}

	@Override
	protected String getMethod() {
		return "POST";
	}

	@Override
	protected String getUrl() {
		return "/fidelidade/aceitar.json";
	}

	@Override
	protected boolean habilitarCache() {
		return false;
	}

	@Override
	protected HttpEntity getParametros() throws JSONException, UnsupportedEncodingException, IOException {
		// No entity, so the POST goes out with an empty body.
		return null;
	}

}
