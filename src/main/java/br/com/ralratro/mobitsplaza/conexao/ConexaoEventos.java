/*
 * Fetches all events with a bodiless GET. It maps the evento object inside each array element to
 * an Evento, keeping the server's order.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.model.Evento;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoEventos extends ConexaoRalratroPlaza {

	public ConexaoEventos(ConexaoListener listener, String tokenRalratroPlaza) {
		super(listener, tokenRalratroPlaza);
	}

	@Override
	protected String getUrl() {
		return "/eventos.json";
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
		// The reply is expected as [{"evento":{...}},...]. An empty array gives an empty list. An
		// element without evento throws JSONException and nothing is returned.
		JSONArray array = new JSONArray(res);
		List<Evento> eventos = new ArrayList<Evento>();

		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i).getJSONObject("evento");
			eventos.add(new Evento(obj));
		}

		return eventos;
	}

}
