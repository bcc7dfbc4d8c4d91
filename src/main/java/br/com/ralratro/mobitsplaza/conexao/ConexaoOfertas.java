/*
 * Fetches the offers of one store with a GET to /lojas/{id}/ofertas.json and returns them as an
 * ArrayList of Oferta. Each offer whose JSON carries a non-null "loja" object also gets a Loja
 * attached.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.model.Loja;
import br.com.ralratro.mobitsplaza.model.Oferta;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoOfertas extends ConexaoRalratroPlaza{

	/**
	 * Used only to build the URL; the stores attached to the offers come from the reply.
	 */
	private Loja loja;
	
	public ConexaoOfertas(ConexaoListener listener, Loja loja, String appVersion) {
		super(listener, appVersion);
		this.loja = loja;
	}

	@Override
	protected String getUrl() {
		return "/lojas/" + loja.getIdLoja() + "/ofertas.json";
	}

	@Override
	public Object trataResposta(String response) throws JSONException, ErroConexaoException {
		JSONArray jSONArray = new JSONArray(response);
		
		ArrayList<Oferta> ofertas = new ArrayList<Oferta>();
		for (int i = 0; i < jSONArray.length(); i++) {
			// Each array element wraps its offer under an "oferta" key, and an element without
			// that key throws JSONException; an empty array returns an empty list.
			JSONObject jsonOferta = jSONArray.getJSONObject(i).getJSONObject("oferta");
			Oferta oferta = new Oferta(jsonOferta);
			if (!jsonOferta.isNull("loja")) {
				JSONObject jsonLoja = jsonOferta.getJSONObject("loja");
				Loja loja = new Loja(jsonLoja);
				oferta.setLoja(loja);
			}
			ofertas.add(oferta);
		}

		return ofertas;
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
