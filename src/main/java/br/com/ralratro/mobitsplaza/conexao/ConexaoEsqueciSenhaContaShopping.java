/*
 * Requests password recovery for a shopping account login by POSTing the login as a UTF-8 form
 * field, with cache disabled. A successful reply is a JSON array whose items are joined into one
 * message, one item per line. A 400 reply has its errors array joined the same way and thrown as
 * REQUISICAO_COM_ERRO. Every other error code goes to the inherited handler.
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoEsqueciSenhaContaShopping extends ConexaoRalratroPlaza {

	private static final String VALUE_LOGIN = "login";
	private String login;

	public ConexaoEsqueciSenhaContaShopping(ConexaoListener listener,
			String login, String tokenRalratroPlaza) {
		super(listener, tokenRalratroPlaza);
		this.login = login;
	}

	@Override
	protected String getUrl() {
		return "/conta/recuperar_senha.json";
	}

	@Override
	protected String getMethod() {
		return "POST";
	}

	@Override
	protected HttpEntity getParametros() throws JSONException,
			UnsupportedEncodingException, IOException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(VALUE_LOGIN, login));
		return new UrlEncodedFormEntity(params, HTTP.UTF_8);
	}

	@Override
	protected Object trataResposta(String res) throws JSONException,
			ErroConexaoException {
		JSONArray array = new JSONArray(res);
		String mensagem = "";
		// The separator goes before every item except the first, so ["a","b"] becomes "a\nb" and
		// an empty array gives "".
		for (int i = 0; i < array.length(); i++) {
			if (i != 0) {
				mensagem = mensagem + "\n";
			}
			// Each element goes through toString, so numbers or nested objects appear in their
			// JSON text form.
			mensagem = mensagem + array.get(i).toString();
		}
		return mensagem;
	}

	@Override
	protected boolean habilitarCache() {
		return false;
	}
	
	@Override
	protected void tratarErro(int codigo, String corpoErro) throws Exception {
		// Only a 400 status has its body parsed into a message; all other codes keep the inherited
		// behaviour.
		if (codigo == 400) {
			throw new ErroConexaoException(ErroConexaoException.REQUISICAO_COM_ERRO, tratarMensagemErro(corpoErro));
		} else {
			super.tratarErro(codigo, corpoErro);
		}
	}

	private String tratarMensagemErro(String res) throws JSONException {
		JSONObject obj = new JSONObject(res);
		// The 400 body must be an object holding an errors array. Otherwise JSONException escapes
		// from tratarErro in place of REQUISICAO_COM_ERRO.
		JSONArray array = obj.getJSONArray("errors");
		String mensagem = "";
		for (int i = 0; i < array.length(); i++) {
			if (i != 0) {
				mensagem = mensagem + "\n";
			}
			mensagem = mensagem + array.get(i).toString();
		}
		return mensagem;
	}

}
