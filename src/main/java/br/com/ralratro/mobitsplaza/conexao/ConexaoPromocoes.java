/*
 * Lists all promotions and attaches the user's session cookie when the user is signed in.
 * getHeaders adds the cookie to whatever headers the base class supplies. trataResposta unwraps
 * the "promo" object of each array element into a Promocao and attaches its store when one is
 * present.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.content.Context;

import br.com.ralratro.mobitsplaza.model.Loja;
import br.com.ralratro.mobitsplaza.model.Promocao;
import br.com.ralratro.mobitsplaza.util.ContaUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoPromocoes extends ConexaoRalratroPlaza {

	private Context context;

	public ConexaoPromocoes(ConexaoListener listener, Context context, String url) {
		super(listener, url);
		this.context = context;
	}

	@Override
	protected Map<String, String> getHeaders() {
		// The base headers may be null; a map is only created when a cookie has to be added, so
		// for a signed-out user the return value is exactly what super gave.
		Map<String, String> headers = super.getHeaders();
		
		if(ContaUtil.estaAutenticado(context)){
			if(headers == null){
				headers = new HashMap<String, String>();
			}
			headers.put("Cookie", ContaUtil.getCookie(context));
		}
		
		return headers;
	}

	@Override
	public Object trataResposta(String resposta) throws JSONException,
			ErroConexaoException {
		
		JSONArray promosJson = new JSONArray(resposta);
		
		List<Promocao> promocoes = new ArrayList<Promocao>();
		
		for(int posicao=0; posicao<promosJson.length(); posicao++){
			// Each element wraps the promotion under "promo"; an element without it throws
			// JSONException.
			JSONObject jsonPromo = promosJson.getJSONObject(posicao).getJSONObject("promo");
			
			Promocao promocao = new Promocao(jsonPromo);
			
			// The store is optional here; a missing or null "loja" leaves the promotion without
			// one.
			if(!jsonPromo.isNull("loja")){
				JSONObject jsonLoja = jsonPromo.getJSONObject("loja");
				Loja loja = new Loja(jsonLoja);
				promocao.setLoja(loja);

			}
			
			promocoes.add(promocao);
		}
		
		return promocoes;
	}

	@Override
	protected HttpEntity getParametros() {
		return null;
	}

	@Override
	protected String getUrl() {
		return "/promos.json";
	}

	@Override
	protected String getMethod() {
		return "GET";
	}

}
