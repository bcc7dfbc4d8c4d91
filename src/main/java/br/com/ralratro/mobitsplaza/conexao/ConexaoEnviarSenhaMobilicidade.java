/*
 * Asks the Mobilicidade service to recover the password for a container. It POSTs the container as
 * a form field to the RecoveryPassword path and then only checks the reply for errors.
 * trataResposta returns null when no error is reported, so callers get no data back on success.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.content.Context;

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
import org.json.JSONObject;

public class ConexaoEnviarSenhaMobilicidade extends ConexaoMobilicidade {

	private String container;

	public ConexaoEnviarSenhaMobilicidade(ConexaoListener listener,
			Context context, String container) {
		super(listener, context);
		this.container = container;
	}

	@Override
	protected String getUrl() {
		return "/RecoveryPassword";
	}

	@Override
	protected String getMethod() {
		return "POST";
	}

	@Override
	protected HttpEntity getParametros() throws JSONException,
			UnsupportedEncodingException, IOException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The body is a single UTF-8 form field, so it reads container=<value>.
		params.add(new BasicNameValuePair("container", container));
		return new UrlEncodedFormEntity(params, HTTP.UTF_8);
	}

	@Override
	protected Object trataResposta(String res) throws JSONException,
			ErroConexaoException {
		// A pending access-token error is reported with code 10502 before the reply body is parsed
		// at all.
		if (getErroAccessToken() != null) {
			tratarErroMobilicidade(10502, getErroAccessToken());
		}
		JSONObject json = new JSONObject(res);
		// The reply must carry a boolean error flag, or getBoolean throws JSONException. When the
		// flag is true, codeError and message are read from the same object and passed on.
		if (json.getBoolean("error"))
			tratarErroMobilicidade(json.getInt("codeError"),
					json.getString("message"));
		return null;
	}

}
