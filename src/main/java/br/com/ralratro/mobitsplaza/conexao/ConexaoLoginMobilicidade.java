/*
 * Authenticates a user against the AuthUser endpoint, sending only the container as a form field.
 * It returns the reply as a JSON string with the caller's email added. An access-token error held
 * by the parent is reported before the body is parsed. An error flag inside UserResponseData is
 * reported with the reply's own code and message.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoLoginMobilicidade extends ConexaoMobilicidade {

	private String container;
	private String email;

	public ConexaoLoginMobilicidade(ConexaoListener callback, Context context,
			String email, String container) {
		super(callback, context);
		this.email = email;
		this.container = container;
	}

	@Override
	protected HttpEntity getParametros() throws JSONException, IOException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("container", container));

		return new UrlEncodedFormEntity(params, HTTP.UTF_8);
	}

	@Override
	protected Object trataResposta(String conteudo) throws JSONException,
			ErroConexaoException {
		
		
		// TRATANDO SE HOUVE ERRO DURANTE A OBTENÇÃO DO ACCESS TOKEN
		if (getErroAccessToken() != null) {
			// Reported with the fixed code 10502 and the stored error text.
			tratarErroMobilicidade(10502, getErroAccessToken());
		}

		JSONObject json = new JSONObject(conteudo);

		JSONObject userResponseData = json.getJSONObject("UserResponseData");

		if (userResponseData.getBoolean("error")) {
			tratarErroMobilicidade(userResponseData.getInt("codeError"),
					userResponseData.getString("message"));

			// Returns null after the error has been passed on.
			return null;
		} else {
			// INSERINDO O EMAIL INFORMADO NO JSON RESULTANTE
			userResponseData.put("email", this.email);
			
			// Returns the whole reply, not just UserResponseData, with the email now placed inside
			// UserResponseData.
			return json.toString();
		}

	}

	@Override
	protected String getMethod() {
		return "POST";
	}

	@Override
	protected String getUrl() {
		return "/AuthUser";
	}
}
