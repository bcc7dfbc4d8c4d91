/*
 * Fetches the film listing with a GET on /filmes.json and turns each entry into a Filme, with
 * response caching switched off.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.model.Filme;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoFilmes extends ConexaoRalratroPlaza {

	public ConexaoFilmes(ConexaoListener callback, String idAparelho) {
		super(callback, idAparelho);
	}

	@Override
	protected String getUrl() {
		return "/filmes.json";
	}

	@Override
	public Object trataResposta(String conteudo) throws JSONException, ErroConexaoException {
		JSONArray root = new JSONArray(conteudo);
		ArrayList<Filme> filmes = new ArrayList<Filme>();
		for (int i = 0; i < root.length(); i++) {
			// Each array element wraps the film in a "filme" key, so only the inner object reaches
			// Filme. An element without that key throws JSONException and no partial list is
			// returned.
			JSONObject object = root.getJSONObject(i).getJSONObject("filme");
			Filme filme = new Filme(object);
			filmes.add(filme);
		}
		return filmes;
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
	protected boolean habilitarCache() {
		return false;
	}
}
