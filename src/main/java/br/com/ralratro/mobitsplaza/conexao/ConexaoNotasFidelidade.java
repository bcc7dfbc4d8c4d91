/*
 * Fetches the user's loyalty receipts with a GET to /fidelidade/recibos.json, sending the cookie
 * and no body. The reply is a top-level array whose elements each wrap a receipt under "recibo",
 * and each receipt becomes a Nota. Caching is off.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.model.Nota;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoNotasFidelidade extends ConexaoRalratroPlaza {

	private static final String VALUE_RECIBO = "recibo";
	
	public ConexaoNotasFidelidade(ConexaoListener listener, String cookie) {
		super(listener, cookie);
	}

	@Override
    protected ArrayList<Nota> trataResposta(String text) throws JSONException, ErroConexaoException {
		
		JSONArray array = new JSONArray(text);
		ArrayList<Nota> notas = new ArrayList<Nota>();
		for (int i = 0; i < array.length(); i++) {
			// A missing recibo key throws JSONException and aborts the whole list.
			JSONObject jsonRecibo = array.getJSONObject(i).getJSONObject(VALUE_RECIBO);
			try {
				notas.add(new Nota(jsonRecibo));
			} catch (ParseException e) {
				// A ParseException from Nota drops only that receipt, so three elements with one
				// bad receipt give two notas.
				e.printStackTrace();
			}
		}
		return notas;
		
	}
	
	@Override
	protected String getUrl() {
		return "/fidelidade/recibos.json";
	}

	@Override
	protected String getMethod() {
		return HttpGet.METHOD_NAME;
	}

	@Override
	protected HttpEntity getParametros() throws JSONException,
			UnsupportedEncodingException, IOException {
		return null;
	}

	@Override
	protected boolean habilitarCache() {
		return false;
	}
	
}
