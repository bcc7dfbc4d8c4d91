/*
 * Requests the shopping list with a GET that sends the caller's cookie string as a Cookie header,
 * allows caching and maps the JSON array to Shopping objects. A 400 reply becomes an
 * ErroConexaoException whose message joins the strings of the body's "errors" array, and any other
 * status goes to the base handler.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.model.Shopping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoShopping extends ConexaoRalratroPlaza {

	private String cookie;

	public ConexaoShopping(ConexaoListener callback, String cookie) {
		super(callback);
		this.cookie = cookie;
	}

	@Override
	protected Map<String, String> getHeaders() {
		Map<String, String> headers = super.getHeaders();
		// The base class may return null, so a fresh map is created before the cookie is added.
		if (headers == null) {
			headers = new HashMap<String, String>();
		}
		headers.put("Cookie", cookie);
		return headers;
	}

	@Override
	public Object trataResposta(String resposta) throws JSONException, ErroConexaoException {
		JSONArray arrayShoppings = new JSONArray(resposta);
		ArrayList<Shopping> shoppings = new ArrayList<Shopping>();
		for (int i = 0; i < arrayShoppings.length(); i++) {
			JSONObject jsonShopping = arrayShoppings.getJSONObject(i);
			shoppings.add(new Shopping(jsonShopping));
		}
		return shoppings;
	}

	@Override
	protected String getUrl() {
		return "/api/v1/conf/shopping/";
	}

	@Override
	protected String getMethod() {
		return "GET";
	}

	@Override
	protected boolean habilitarCache() {
		return true;
	}
	
	@Override
	protected void tratarErro(int statusCode, String resposta) throws Exception {
		if (statusCode == 400) {
			String msg = "";
			// A 400 body that is not a JSON object throws JSONException here instead of producing
			// REQUISICAO_COM_ERRO. When "errors" is absent or null the message stays empty, and
			// ["a","b"] gives "a\nb".
			JSONObject jsonResposta = new JSONObject(resposta);
			if (!jsonResposta.isNull("errors")) {
				JSONArray jsonErros = jsonResposta.getJSONArray("errors");
				for (int i = 0; i < jsonErros.length(); i++) {
					String erro = jsonErros.getString(i);
					if (!msg.isEmpty()) {
						msg += "\n";
					}
					msg += erro;

				}
			}
			throw new ErroConexaoException(ErroConexaoException.REQUISICAO_COM_ERRO, msg);
		} else {
			super.tratarErro(statusCode, resposta);
		}
	}
}
