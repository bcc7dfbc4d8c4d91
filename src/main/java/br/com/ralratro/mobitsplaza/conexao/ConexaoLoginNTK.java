/*
 * Logs in to the NTK service by POSTing a JSON body with email and password to /login on the
 * base_url_ntk host, with a JSON Content-Type header. A reply handled by trataResposta must
 * contain a "mobile2all" object whose boolean "response" is true, and that object is returned as a
 * string. Otherwise a validation error is raised, carrying the server message when there is one.
 * HTTP 401 and 409 get dedicated codes, with the 409 message taken from the body's "errors" array.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoLoginNTK extends Conexao {

	private static final String VALUE_MENSAGEM = "message";
	private static final String VALUE_CLIENTE = "mobile2all";
	private static final String VALUE_RESPONSE = "response";

	/**
	 * Package-private fields holding the credentials, read once by getParametros.
	 */
	String email;
	String senha;

	public ConexaoLoginNTK(ConexaoListener callback, String email,
			String senha) {
		super(callback);
		this.email = email;
		this.senha = senha;
	}

	@Override
	protected Object trataResposta(String resposta) throws JSONException,
			ErroConexaoException {
		JSONObject root = new JSONObject(resposta);
		// The outgoing body uses the key "mob2all" but the reply is read from "mobile2all". A
		// reply where that key is missing or null becomes ERRO_JSON.
		if (root.isNull(VALUE_CLIENTE)) {
			throw new ErroConexaoException(ErroConexaoException.ERRO_JSON);
		}
		JSONObject rootCliente = root.getJSONObject(VALUE_CLIENTE);
		// getBoolean throws JSONException when "response" is missing or not a boolean.
		if(!rootCliente.getBoolean(VALUE_RESPONSE)){
			// A missing, null or empty message gives ERRO_VALIDACAO without text; any other
			// message is attached to the error.
			if (rootCliente.isNull(VALUE_MENSAGEM) || rootCliente.getString(VALUE_MENSAGEM).equalsIgnoreCase("")) {
				throw new ErroConexaoException(ErroConexaoException.ERRO_VALIDACAO);
			} else {
				throw new ErroConexaoException(ErroConexaoException.ERRO_VALIDACAO,
						rootCliente.getString(VALUE_MENSAGEM));
			}
		}
		return rootCliente.toString();
	}
	
	@Override
	protected void tratarErro(int status, String resposta) throws Exception {
		if (status == 401) {
			throw new ErroConexaoException(ErroConexaoException.NAO_AUTORIZADO);
		} else if (status == 409) {
			// A 409 body without an "errors" array makes tratarMensagemErro throw JSONException in
			// place of this exception.
			throw new ErroConexaoException(ErroConexaoException.NAO_FOI_POSSIVEL_CRIAR, tratarMensagemErro(resposta));
		}
		super.tratarErro(status, resposta);
	}
	
	private String tratarMensagemErro(String resposta) throws JSONException {
		JSONObject root = new JSONObject(resposta);
		JSONArray errors = root.getJSONArray("errors");
		String result = "";
		// Joins the entries with newlines: ["a","b"] yields "a\nb", and an empty array yields "".
		for (int i = 0; i < errors.length(); i++) {
			if (i != 0) {
				result += "\n";
			}
			result += errors.get(i).toString();
		}
		return result;
	}

	@Override
	protected String getUrlCompleta() {
		return RalratroPlazaApplication.getAppContext().getResources()
				.getString(R.string.base_url_ntk) + getUrl();
	}

	@Override
	protected String getMethod() {
		return "POST";
	}

	@Override
	protected String getUrl() {
		return "/login";
	}

	@Override
	protected Map<String, String> getHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		return headers;
	}
	
	@Override
	protected HttpEntity getParametros() throws JSONException,
			UnsupportedEncodingException, IOException {
		// Produces {"mob2all":{"user":{"email":E,"senha":S}}}, encoded with getEncoding(). A null
		// email or password leaves that key out, because JSONObject.put with a null value removes
		// the key.
		JSONObject root = new JSONObject();
		JSONObject mob2all = new JSONObject();
		JSONObject user = new JSONObject();
		user.put("email", email);
		user.put("senha", senha);
		mob2all.put("user", user);
		root.put("mob2all", mob2all);
		return new StringEntity(root.toString(), getEncoding());
	}

}
