/*
 * Fetches the list of shows with a bodiless GET. It turns the espetaculo object inside each array
 * element into an Espetaculo, keeping the server's order.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.model.Espetaculo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoEspetaculos extends ConexaoRalratroPlaza {

	public ConexaoEspetaculos(ConexaoListener listener,
			String tokenRalratroPlaza) {
		super(listener, tokenRalratroPlaza);
	}

	@Override
	protected String getUrl() {
		return "/espetaculos.json";
	}

	@Override
	protected String getMethod() {
		return "GET";
	}

	@Override
	protected HttpEntity getParametros() {
		return null;
	}

	@Override
	public Object trataResposta(String res) throws JSONException,
			ErroConexaoException {
		// The reply must be a top-level array such as [{"espetaculo":{...}}]. An empty array
		// yields an empty list. Any element without the espetaculo key aborts the whole parse with
		// JSONException, and no partial list is returned.
		JSONArray array = new JSONArray(res);
		List<Espetaculo> espetaculos = new ArrayList<Espetaculo>();

		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i).getJSONObject("espetaculo");
			espetaculos.add(new Espetaculo(obj));
		}

		return espetaculos;
	}

}
