/*
 * Posts a single form-encoded "token" field, encoded as UTF-8, to the store's registration path
 * and yields no parsed result, since trataResposta returns null. The callback and store name are
 * passed to the base connection class, and iniciarParalelamente starts the task on the shared
 * AsyncTask thread pool.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class ConexaoSalvarTokenAntecipado extends ConexaoRalratroPlaza {

	private String token;

	public ConexaoSalvarTokenAntecipado(ConexaoListener callback, String loja, String token) {
		super(callback, loja);
		this.token = token;
	}

	@Override
	protected Object trataResposta(String resposta) throws JSONException, ErroConexaoException {
		return null;
	}

	@Override
	protected HttpEntity getParametros() throws JSONException, UnsupportedEncodingException, IOException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		return new UrlEncodedFormEntity(params, "UTF-8");
	}

	/**
	 * Uses THREAD_POOL_EXECUTOR so this request can run alongside other tasks instead of waiting
	 * behind them on the default serial executor.
	 */
	public void iniciarParalelamente() {
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected String getUrl() {
		return "/conta/antecipado/registrar_token.json";
	}

	@Override
	protected String getMethod() {
		return "POST";
	}
}
