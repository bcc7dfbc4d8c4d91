/*
 * Fetches one store's promotion and returns it with its store attached.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.model.Loja;
import br.com.ralratro.mobitsplaza.model.Promocao;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoPromosLoja extends ConexaoRalratroPlaza {

	private Loja loja;

	public ConexaoPromosLoja(ConexaoListener listener, Loja loja, String url) {
		super(listener, url);
		this.loja = loja;
	}

	@Override
	public Object trataResposta(String resposta) throws JSONException,
			ErroConexaoException {
		
		// The body must be an array; an empty one makes getJSONObject(0) below throw
		// JSONException, so a store without promotions shows up as a parse error.
		JSONArray promosJson = new JSONArray(resposta);
		
		// apenas a primeira promo da resposta e tratada
		JSONObject jsonPromo = promosJson.getJSONObject(0).getJSONObject("promo");
		Promocao promocao = new Promocao(jsonPromo);
		
		// Here "loja" is required, or JSONException is thrown; this local Loja shadows the field
		// and is built from the reply, not from the store passed in.
		jsonPromo = jsonPromo.getJSONObject("loja");
		Loja loja = new Loja(jsonPromo);
		promocao.setLoja(loja);
		
		return promocao;
	}

	@Override
	protected HttpEntity getParametros() {
		return null;
	}

	@Override
	protected String getUrl() {
		// Path built from the store given at construction, so id 7 gives "/lojas/7/promo.json".
		return "/lojas/"+loja.getIdLoja()+"/promo.json";
	}

	@Override
	protected String getMethod() {
		return "GET";
	}

}
