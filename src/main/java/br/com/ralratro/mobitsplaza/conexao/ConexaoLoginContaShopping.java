/*
 * Signs in to the shopping account by POSTing login, password and device token as a UTF-8 form to
 * /conta/sign_in.json. The "cliente" object of the reply becomes a Cliente. Callers must set the
 * credentials through the setters before the body is built, since the constructor only passes the
 * device id to the parent. The raw reply text is kept for getResultadoJson. HTTP 400 replies
 * become an error whose message is built from their "errors" array.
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
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoLoginContaShopping extends ConexaoRalratroPlaza {

	private static final String VALUE_LOGIN = "login";
	private static final String VALUE_SENHA = "senha";
	private static final String VALUE_TOKEN = "token";
	private static final String VALUE_CLIENTE = "cliente";

	private String login;
	private String senha;
	/**
	 * Read only by getParametros as the token field. It is set solely through setIdAparelho,
	 * separately from the id given to the constructor.
	 */
	private String idAparelho;
	private String json;

	public ConexaoLoginContaShopping(ConexaoListener callback, String idAparelho) {
		super(callback, idAparelho);
	}

	@Override
	protected HttpEntity getParametros() throws JSONException,
			UnsupportedEncodingException, IOException {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair(VALUE_LOGIN, login));
		list.add(new BasicNameValuePair(VALUE_SENHA, senha));
		list.add(new BasicNameValuePair(VALUE_TOKEN, idAparelho));
		return new UrlEncodedFormEntity(list, HTTP.UTF_8);
	}

	@Override
	protected Object trataResposta(String json) throws JSONException,
			ErroConexaoException {
		// Stored before parsing, so getResultadoJson returns the reply even when it lacks a
		// cliente object.
		this.json = json;
		JSONObject rootJson = new JSONObject(json);
		// isNull is true both for a missing key and for an explicit JSON null, so either case
		// becomes ERRO_JSON.
		if (rootJson.isNull(VALUE_CLIENTE)) {
			throw new ErroConexaoException(ErroConexaoException.ERRO_JSON);
		}
		JSONObject clienteJson = new JSONObject(json).getJSONObject(
				VALUE_CLIENTE);
		return new Cliente(clienteJson);
	}
	
	@Override
	protected void tratarErro(int status, String resposta) throws Exception {
		if (status == 401) {
			throw new ErroConexaoException(ErroConexaoException.NAO_AUTORIZADO);
		} else if (status == 400) {
			// If a 400 body is not JSON or has no "errors" array, tratarMensagemErro throws
			// JSONException instead of this exception.
			throw new ErroConexaoException(ErroConexaoException.REQUISICAO_COM_ERRO, tratarMensagemErro(resposta));
		}
		super.tratarErro(status, resposta);
	}
	
	private String tratarMensagemErro(String resposta) throws JSONException {
		JSONObject root = new JSONObject(resposta);
		JSONArray errors = root.getJSONArray("errors");
		String result = "";
		// Joins the entries with newlines: ["a","b"] gives "a\nb", and an empty array gives "".
		for (int i = 0; i < errors.length(); i++) {
			if (i != 0) {
				result += "\n";
			}
			result += errors.get(i).toString();
		}
		return result;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public void setIdAparelho(String idAparelho) {
		this.idAparelho = idAparelho;
	}

	public String getResultadoJson() {
		return json;
	}

	@Override
	protected String getMethod() {
		return "POST";
	}

	@Override
	protected String getUrl() {
		return "/conta/sign_in.json";
	}

	@Override
	protected boolean habilitarCache() {
		return false;
	}

}
