/*
 * Links an NTK account to the store account by posting an NTK JSON string and a token as form
 * fields, with caching off. Both fields are set through the setters before the task runs. A reply
 * without a non-null "cliente" object raises ERRO_JSON; otherwise that object becomes a Cliente. A
 * 401 reply becomes NAO_AUTORIZADO and a 409 reply becomes NAO_FOI_POSSIVEL_CRIAR with the joined
 * "errors" text. Unlike the Mobilicidade link, a 400 reply is not handled here and goes to the
 * base handler along with every other status.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.model.Cliente;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoVincularNTKConta extends ConexaoRalratroPlaza {

	private static final String VALUE_NTK_JSON = "ntk_json";
	private static final String VALUE_CLIENTE = "cliente";
	private static final String VALUE_TOKEN = "token";

	private String ntkJson;
	private String token;

	public ConexaoVincularNTKConta(ConexaoListener callback, String loja) {
		super(callback, loja);
	}

	@Override
	protected String getUrl() {
		return "/conta/ntk.json";
	}

	@Override
	protected HttpEntity getParametros() throws JSONException, UnsupportedEncodingException, IOException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(VALUE_NTK_JSON, ntkJson));
		params.add(new BasicNameValuePair(VALUE_TOKEN, token));
		return new UrlEncodedFormEntity(params, "UTF-8");
	}

	@Override
	protected Object trataResposta(String resposta) throws JSONException, ErroConexaoException {
		if ((new JSONObject(resposta)).isNull(VALUE_CLIENTE)) {
			throw new ErroConexaoException(ErroConexaoException.ERRO_JSON);
		}
		JSONObject clienteJson = (new JSONObject(resposta)).getJSONObject(VALUE_CLIENTE);
		return new Cliente(clienteJson);
	}

	@Override
	protected String getMethod() {
		return "POST";
	}

	@Override
	protected boolean habilitarCache() {
		return false;
	}

	@Override
	protected void tratarErro(int statusCode, String resposta) throws Exception {
		if (statusCode == 401) {
			throw new ErroConexaoException(ErroConexaoException.NAO_AUTORIZADO);
		} else if (statusCode == 409) {
			String msgErro = tratarMensagemErro(resposta);
			throw new ErroConexaoException(ErroConexaoException.NAO_FOI_POSSIVEL_CRIAR, msgErro);
		} else {
			super.tratarErro(statusCode, resposta);
		}
	}

	/**
	 * Builds the 409 message by joining the toString of each "errors" entry with newlines, adding
	 * the separator only from the second entry on. A body without that array throws JSONException
	 * out of tratarErro.
	 */
	private String tratarMensagemErro(String resposta) throws JSONException {
		JSONObject json = new JSONObject(resposta);
		JSONArray errors = json.getJSONArray("errors");
		String errorMessage = "";
		for (int i = 0; i < errors.length(); i++) {
			if (i != 0) {
				errorMessage = errorMessage + "\n";
			}
			errorMessage = errorMessage + errors.get(i).toString();
		}
		return errorMessage;
	}

	public void setNTKJson(String ntkJson) {
		this.ntkJson = ntkJson;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
