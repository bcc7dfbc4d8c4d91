/*
 * Links a Mobilicidade account to the store account by posting a JSON string and a device token as
 * form fields; both are set through the setters before the task runs. The reply must contain a
 * non-null "cliente" object, which becomes a Cliente, or ERRO_JSON is raised. A 400 reply maps to
 * REQUISICAO_COM_ERRO and a 409 reply to NAO_FOI_POSSIVEL_CRIAR, both carrying the joined "errors"
 * text. A 401 reply maps to NAO_AUTORIZADO with its default message, and any other status goes to
 * the base handler.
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

public class ConexaoVincularMobilicidadeConta extends ConexaoRalratroPlaza {

	private static final String VALUE_CLIENTE = "cliente";
	private static final String VALUE_MOBILICIDADE_JSON = "mobilicidade_json";
	private static final String VALUE_TOKEN_DISPOSITIVO_GCM = "token";

	private String mobilicidadeJson;
	private String token;

	public ConexaoVincularMobilicidadeConta(ConexaoListener callback, String loja) {
		super(callback, loja);
	}

	@Override
	protected String getUrl() {
		return "/conta/mobilicidade.json";
	}

	@Override
	protected HttpEntity getParametros() throws JSONException, UnsupportedEncodingException, IOException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(VALUE_MOBILICIDADE_JSON, mobilicidadeJson));
		params.add(new BasicNameValuePair(VALUE_TOKEN_DISPOSITIVO_GCM, token));
		return new UrlEncodedFormEntity(params, "UTF-8");
	}

	@Override
	protected Object trataResposta(String resposta) throws JSONException, ErroConexaoException {
		// The isNull check turns a missing or JSON-null "cliente" into a connection error, instead
		// of letting getJSONObject throw a JSONException.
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
		if (statusCode == 400) {
			String msgErro = tratarMensagemErro(resposta);
			throw new ErroConexaoException(ErroConexaoException.REQUISICAO_COM_ERRO, msgErro);
		} else if (statusCode == 401) {
			throw new ErroConexaoException(ErroConexaoException.NAO_AUTORIZADO);
		} else if (statusCode == 409) {
			String msgErro = tratarMensagemErro(resposta);
			throw new ErroConexaoException(ErroConexaoException.NAO_FOI_POSSIVEL_CRIAR, msgErro);
		} else {
			super.tratarErro(statusCode, resposta);
		}
	}

	/**
	 * Joins every entry of the "errors" array with newlines, using toString so entries that are
	 * not strings also appear; for example, ["a", 3] gives "a\n3". A body without "errors" throws
	 * JSONException, which leaves tratarErro instead of the ErroConexaoException.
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

	public void setMobilicidadeJson(String mobilicidadeJson) {
		this.mobilicidadeJson = mobilicidadeJson;
	}

	public void setToken(String gcmToken) {
		this.token = gcmToken;
	}
}
