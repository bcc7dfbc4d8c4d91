/*
 * Fetches loyalty coupons with a GET to "/api/v1/fidelidade/cupons.json" and sends no body. The
 * reply must be a top-level JSON array whose entries wrap each coupon under "cupom". It returns a
 * list of Cupom with the Loja attached when present, and an empty array gives an empty list.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.model.Cupom;
import br.com.ralratro.mobitsplaza.model.Loja;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoCuponsFidelidade extends  ConexaoRalratroPlaza{
	public ConexaoCuponsFidelidade(ConexaoListener listener, String authToken) {
		super(listener, authToken);
	}

	@Override
	protected String getUrl() {
		StringBuffer sb = new StringBuffer();
		sb.append("/api/v1/fidelidade/cupons.json");
		return sb.toString();
	}

	@Override
	public Object trataResposta(String resposta) throws JSONException, ErroConexaoException {
		JSONArray jsonCupons = new JSONArray(resposta);
		List<Cupom> cupons = new ArrayList<Cupom>();
		for(int i = 0; i < jsonCupons.length(); i++) {
			JSONObject jsonCupomEmissao = jsonCupons.getJSONObject(i);
			JSONObject jsonCupom = (JSONObject) jsonCupomEmissao.getJSONObject("cupom");
			Cupom cupom = new Cupom(jsonCupom);
			// A missing or null "loja" leaves the coupon without a store.
			if (!jsonCupom.isNull("loja")) {
				JSONObject jsonLoja = jsonCupom.getJSONObject("loja");
				cupom.setLoja(new Loja(jsonLoja));
			}
			cupons.add(cupom);
		}
		return cupons;
	}
	
	@Override
	protected HttpEntity getParametros() {
		return null;
	}

	@Override
	protected String getMethod() {
		return "GET";
	}
}
