/*
 * Lists stores filtered by a food flag and an area, building a Loja with its floors and location
 * for each entry. Parsing works as in the single-store request: every floor is collected, and
 * location fields come from the first floor carrying geolocalizacao or url. The query string comes
 * from getUrlParametros, which subclasses can override together with the protected filter fields.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.model.Loja;
import br.com.ralratro.mobitsplaza.model.Piso;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoLojas extends ConexaoRalratroPlaza {

	/**
	 * Stored as 1 or 0 so it can be written straight into the query string.
	 */
	protected int alimentacao;
	protected String area;

	public ConexaoLojas(ConexaoListener callback, boolean alimentacao,
			String area, String idAparelho) {
		super(callback, idAparelho);
		this.alimentacao = alimentacao ? 1 : 0;
		this.area = area;
	}

	@Override
	protected String getUrl() {
		return "/lojas.json" + getUrlParametros();
	}

	@Override
	public Object trataResposta(String conteudo) throws JSONException,
			ErroConexaoException {
		JSONArray root = new JSONArray(conteudo);
		ArrayList<Loja> lojas = new ArrayList<Loja>();
		for (int indice = 0; indice < root.length(); indice++) {
			// Each element wraps the store as {"loja": {...}}, and each floor as {"piso": {...}}.
			// Every store must carry a "pisos" array, even an empty one, or getJSONArray throws.
			JSONObject jsonLoja = root.getJSONObject(indice).getJSONObject(
					"loja");
			Loja loja = new Loja(jsonLoja);
			ArrayList<Piso> pisos = new ArrayList<Piso>();
			JSONArray jsonPisos = jsonLoja.getJSONArray("pisos");
			boolean visualizacaoEncontrada = false;
			for (int indicePiso = 0; indicePiso < jsonPisos.length(); indicePiso++) {
				JSONObject jsonPiso = jsonPisos.getJSONObject(indicePiso)
						.getJSONObject("piso");
				Piso piso = new Piso(jsonPiso);
				pisos.add(piso);
				// Checked only until one floor with geolocalizacao or url is found. Both checks
				// run on that same floor, so one floor can supply the coordinates and the url
				// together.
				if (!visualizacaoEncontrada) {
					if (!jsonPiso.isNull("geolocalizacao")) {
						JSONObject jsonLocalizacao = jsonPiso
								.getJSONObject("geolocalizacao");
						if (!jsonLocalizacao.isNull("latitude")) {
							loja.setLatitude((float) jsonLocalizacao
									.getDouble("latitude"));
						}
						if (!jsonLocalizacao.isNull("longitude")) {
							loja.setLongitude((float) jsonLocalizacao
									.getDouble("longitude"));
						}
						loja.setIdPisoLocalizacao(jsonPiso.getInt("id"));
						visualizacaoEncontrada = true;
					}
					if (!jsonPiso.isNull("url")) {
						loja.setUrlPisoLocalizacao(jsonPiso
								.getString("url"));
						visualizacaoEncontrada = true;
					}
				}
			}
			loja.setPisos(pisos);
			lojas.add(loja);
		}
		return lojas;
	}

	protected String getUrlParametros() {
		// For example, alimentacao true and area "norte" give "?alimentacao=1&area=norte". A null
		// area appears as the text "null", and the area is not URL-encoded.
		return new StringBuffer().append("?alimentacao=").append(alimentacao)
				.append("&area=").append(area).toString();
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
