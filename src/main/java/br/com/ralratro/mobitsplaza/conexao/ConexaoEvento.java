/*
 * Loads one event's details with a bodiless GET. The path is built from the given event's id, and
 * the reply's evento object is parsed into a new Evento. The Evento passed in is used only for its
 * id.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.model.Evento;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoEvento extends ConexaoRalratroPlaza {

	private Evento evento;

	public ConexaoEvento(ConexaoListener listener, Evento evento,
			String tokenRalratroPlaza) {
		super(listener, tokenRalratroPlaza);
		this.evento = evento;
	}

	@Override
	protected String getUrl() {
		// The id is concatenated as is, so an id of 42 gives /eventos/42.json.
		return "/eventos/" + evento.getIdEvento() + ".json";
	}

	@Override
	protected String getMethod() {
		return "GET";
	}

	@Override
	protected HttpEntity getParametros() throws JSONException,
			UnsupportedEncodingException, IOException {
		return null;
	}

	@Override
	protected Object trataResposta(String res) throws JSONException,
			ErroConexaoException {
		// If the reply has no evento key, getJSONObject throws JSONException.
		JSONObject obj = new JSONObject(res).getJSONObject("evento");
		return new Evento(obj);
	}

}
