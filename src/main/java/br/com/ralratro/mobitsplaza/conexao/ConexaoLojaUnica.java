/*
 * Fetches one store by id and rebuilds it from the reply's "loja" object. The result carries its
 * floors and a location taken from the first floor that has one.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.model.Loja;
import br.com.ralratro.mobitsplaza.model.Piso;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoLojaUnica extends ConexaoRalratroPlaza {

	/**
	 * The store passed in only supplies the id for the URL. getLoja returns this instance, not the
	 * Loja built by trataResposta.
	 */
	private Loja loja;

	public ConexaoLojaUnica(ConexaoListener callback, Loja loja,
			String idAparelho) {
		super(callback, idAparelho);
		this.loja = loja;
	}

	@Override
	protected String getUrl() {
		return "/lojas/" + loja.getIdLoja() + ".json";
	}

	@Override
	public Object trataResposta(String conteudo) throws JSONException, ErroConexaoException {
		JSONObject root = new JSONObject(conteudo);
        JSONObject jsonLoja = root.getJSONObject("loja");
        Loja loja = new Loja(jsonLoja);
		ArrayList<Piso> pisos = new ArrayList<Piso>();
		JSONArray jsonPisos = jsonLoja.getJSONArray("pisos");
		boolean visualizacaoEncontrada = false;
		// Location comes from the first floor with geolocalizacao or url; later floors are only
		// added to the list. For example, floors A (neither), B (geolocalizacao only) and C (url)
		// give B's coordinates and id and no url. Within one floor both checks run, so a floor
		// with both sets the coordinates and the url.
		for (int indice = 0; indice < jsonPisos.length(); indice++) {
			JSONObject jsonPiso = jsonPisos.getJSONObject(indice).getJSONObject("piso");
			Piso piso = new Piso(jsonPiso);
			pisos.add(piso);
			if(!visualizacaoEncontrada){
				if(!jsonPiso.isNull("geolocalizacao")) {
					JSONObject jsonLocalizacao = jsonPiso.getJSONObject("geolocalizacao");
					if (!jsonLocalizacao.isNull("latitude")) {
						// Coordinates are narrowed from double to float. A null latitude or
						// longitude leaves that value unset while the floor id is still recorded.
						loja.setLatitude((float) jsonLocalizacao.getDouble("latitude"));
					}
					if (!jsonLocalizacao.isNull("longitude")) {
						loja.setLongitude((float) jsonLocalizacao.getDouble("longitude"));
					}
					// getInt throws JSONException when a floor with geolocalizacao has no numeric
					// id.
					loja.setIdPisoLocalizacao(jsonPiso.getInt("id"));
					visualizacaoEncontrada = true;
				}
				if (!jsonPiso.isNull("url")) {
					loja.setUrlPisoLocalizacao(jsonPiso.getString("url"));
					visualizacaoEncontrada = true;
				}	
			}
		}
		loja.setPisos(pisos);
		return loja;
	}
	
	public Loja getLoja() {
		return loja;
	}
	
	@Override
	protected String getMethod() {
		return "GET";
	}

	@Override
	protected HttpEntity getParametros() {
		return null;
	}
}
