/*
 * Turns the floors endpoint's JSON into a list of Piso objects, each carrying its points of
 * interest and its stores. trataResposta walks the top-level array once per floor and builds each
 * Piso from the floor object. It then fills the floor's two lists from nested arrays, copying
 * coordinates out of a nested geolocalizacao object. The other overrides only describe the
 * request: a GET to a fixed path with no body.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.model.Loja;
import br.com.ralratro.mobitsplaza.model.Piso;
import br.com.ralratro.mobitsplaza.model.PontoInteresse;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoPlanta extends ConexaoRalratroPlaza {

	/**
	 * JSON keys read from floor, point and store objects; geolocalizacao holds latitude and
	 * longitude for both points and stores.
	 */
	private static final String VALUE_TIPO = "tipo";
	private static final String VALUE_ID = "id";
	private static final String VALUE_LATITUDE = "latitude";
	private static final String VALUE_LONGITUDE = "longitude";
	private static final String VALUE_NOME = "nome";
	private static final String VALUE_ID_GOOGLE_MAPS = "google_maps_id";
	private static final String VALUE_AREA = "area";
	private static final String VALUE_LOJA_ALIMENTACAO = "alimentacao";
	private static final String VALUE_PONTOS_DE_INTERESSE = "pontos_de_interesse";
	private static final String VALUE_LOJAS = "lojas";
	private static final String VALUE_LOCALIZACAO = "geolocalizacao";
	private static final String VALUE_LUC = "luc";

	
	public ConexaoPlanta(ConexaoListener listener, String url) {
		super(listener, url);
	}

	@Override
	public Object trataResposta(String resposta) throws JSONException,
			ErroConexaoException {
		
		// The body must be a JSON array; an object or malformed text makes this constructor throw
		// JSONException, and an empty array yields an empty list.
		JSONArray pisosJson = new JSONArray(resposta);
		
		ArrayList<Piso> pisos = new ArrayList<Piso>();
		
		for(int posicao=0; posicao<pisosJson.length(); posicao++){
			JSONObject jsonPiso = pisosJson.getJSONObject(posicao);
			
			Piso piso = new Piso(jsonPiso);
			
			//pega os pontos de interesse
			ArrayList<PontoInteresse> pontosDeInteresse = new ArrayList<PontoInteresse>();
			// Points of interest are optional: a missing or null key leaves the floor with an
			// empty list, not null.
			if(!jsonPiso.isNull(VALUE_PONTOS_DE_INTERESSE)){
				JSONArray jsonPontos = jsonPiso.getJSONArray(VALUE_PONTOS_DE_INTERESSE);
				for(int j=0; j<jsonPontos.length(); j++){
					PontoInteresse ponto = new PontoInteresse();
					JSONObject jsonPonto = jsonPontos.getJSONObject(j);
					
					// Each point field is optional; an absent one keeps whatever PontoInteresse's
					// no-argument constructor set.
					if(!jsonPonto.isNull(VALUE_TIPO)){
						String tipo = jsonPonto.getString(VALUE_TIPO);
						ponto.setTipoPorString(tipo);
					}
					
					if(!jsonPonto.isNull(VALUE_ID)){
						int id = jsonPonto.getInt(VALUE_ID);
						ponto.setId(id);
					}
					
					if(!jsonPonto.isNull(VALUE_LOCALIZACAO)){
						JSONObject locatizacao = jsonPonto.getJSONObject(VALUE_LOCALIZACAO);
						
						if(!locatizacao.isNull(VALUE_LATITUDE)){
							// Coordinates are narrowed from double to float, which keeps about
							// seven significant digits, so -22.9068467 is stored as roughly
							// -22.906847.
							ponto.setLatitude((float) locatizacao.getDouble(VALUE_LATITUDE));
						}
						
						if(!locatizacao.isNull(VALUE_LONGITUDE)){
							ponto.setLongitude((float) locatizacao.getDouble(VALUE_LONGITUDE));
						}
					}
					
					pontosDeInteresse.add(ponto);
				}
				
			}
			
			piso.setPontosDeInteresse(pontosDeInteresse);
			
			//pega as lojas
			JSONArray jsonLojas = jsonPiso.getJSONArray(VALUE_LOJAS);
			
			// Unlike points, the lojas array read above is required: a missing or null key makes
			// getJSONArray throw JSONException and aborts the whole parse.
			ArrayList<Loja> lojas = new ArrayList<Loja>();
			for(int j=0; j<jsonLojas.length(); j++){
				JSONObject jsonLoja = jsonLojas.getJSONObject(j);
				
				Loja loja = new Loja();
				
				// nome, id, alimentacao and area must all be present with the right types, or
				// getString, getInt and getBoolean throw JSONException.
				loja.setNome(jsonLoja.getString(VALUE_NOME));
				loja.setIdLoja(jsonLoja.getInt(VALUE_ID));
				loja.setAlimentacao(jsonLoja.getBoolean(VALUE_LOJA_ALIMENTACAO));
				loja.setArea(jsonLoja.getString(VALUE_AREA));
				
				/*Pega a geolocalizacao da loja*/
				if(!jsonLoja.isNull(VALUE_LOCALIZACAO)){
					JSONObject locatizacao = jsonLoja.getJSONObject(VALUE_LOCALIZACAO);	
					
					if(!locatizacao.isNull(VALUE_LATITUDE)){
						loja.setLatitude((float) locatizacao.getDouble(VALUE_LATITUDE));
					}
					
					if(!locatizacao.isNull(VALUE_LONGITUDE)){
						loja.setLongitude((float) locatizacao.getDouble(VALUE_LONGITUDE));
					}
				}
				
				// A missing or null luc becomes the empty string, so callers can read it without a
				// null check.
				if(!jsonLoja.isNull(VALUE_LUC)){
					loja.setLuc(jsonLoja.getString(VALUE_LUC));
				}else{
					loja.setLuc("");
				}
				
			
				
				lojas.add(loja);
			}
			
			piso.setLojas(lojas);
			
			pisos.add(piso);
		}
		
		return pisos;
	}

	@Override
	protected HttpEntity getParametros() {
		// The GET carries no request body.
		return null;
	}

	@Override
	protected String getUrl() {
		// Relative path of the floors endpoint; it takes no query parameters.
		return "/pisos/google_maps.json";
	}

	@Override
	protected String getMethod() {
		return "GET";
	}

}
