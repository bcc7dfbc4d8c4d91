/*
 * Ends the shopping-account session by POSTing the session token as the single UTF-8 form field
 * "token" to /conta/sign_out.json. The reply body is ignored and trataResposta always returns
 * null, so listeners get no result object. Caching is disabled for this request.
 */
package br.com.ralratro.mobitsplaza.conexao;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;

public class ConexaoLogoutContaShopping extends ConexaoRalratroPlaza {

	private static final String VALUE_TOKEN = "token";
	private String token;

	public ConexaoLogoutContaShopping(ConexaoListener callback,
			String idAparelho, String token) {
		super(callback, idAparelho);
		this.token = token;
	}

	@Override
	protected HttpEntity getParametros() throws JSONException,
			UnsupportedEncodingException, IOException {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair(VALUE_TOKEN, token));
		return new UrlEncodedFormEntity(list, HTTP.UTF_8);
	}

	@Override
	protected Object trataResposta(String conteudo) throws JSONException,
			ErroConexaoException {
		// Any body, even invalid JSON, is accepted here because it is never parsed.
		return null;
	}

	@Override
	protected String getMethod() {
		return "POST";
	}

	@Override
	protected String getUrl() {
		return "/conta/sign_out.json";
	}

	@Override
	protected boolean habilitarCache() {
		return false;
	}
}
