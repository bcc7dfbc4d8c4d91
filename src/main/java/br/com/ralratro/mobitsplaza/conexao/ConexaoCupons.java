/*
 * Lists coupons and coupon campaigns with a GET to "/api/v2/cupons.json", optionally filtered by
 * one campaign or one store set before the request. The reply is split into a map with the keys
 * "cupons" and "campanhas", each holding a list parsed from the arrays of the same name. Caching
 * is off and no body is sent.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.model.CampanhaCupom;
import br.com.ralratro.mobitsplaza.model.Cupom;
import br.com.ralratro.mobitsplaza.model.Loja;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoCupons extends  ConexaoRalratroPlaza{
	private Loja loja;
	private CampanhaCupom campanhaCupom;

	public ConexaoCupons(ConexaoListener listener, String authToken) {
		super(listener, authToken);
	}

	@Override
	protected String getUrl() {
		StringBuffer sb = new StringBuffer();
		sb.append("/api/v2/cupons.json");
		// A campaign wins over a store when both are set: campaign id 7 gives
		// "/api/v2/cupons.json?campanha=7", and with neither set no query is added.
		if (campanhaCupom != null) {
			sb.append("?campanha=");
			sb.append(campanhaCupom.getId());
		} else if (loja != null) {
			sb.append("?loja=");
			sb.append(loja.getIdLoja());
		}
		return sb.toString();
	}

	@Override
	public Object trataResposta(String resposta) throws JSONException, ErroConexaoException {
		JSONObject json = new JSONObject(resposta);
		Map<String, List<?>> retorno = new HashMap<String, List<?>>();
		
		// Both arrays are required; a missing one throws JSONException before any item is parsed.
		JSONArray jsonCupons = json.getJSONArray("cupons");
		JSONArray jsonCampanhas = json.getJSONArray("campanhas");
		List<Cupom> cupons = new ArrayList<Cupom>();
		List<CampanhaCupom> campanhas = new ArrayList<CampanhaCupom>();
		
		for(int i = 0; i < jsonCupons.length(); i++) {
			JSONObject jsonCupomEmissao = jsonCupons.getJSONObject(i);
			// Each entry wraps its coupon under "cupom"; the store is attached only when "loja" is
			// present and not null.
			JSONObject jsonCupom = jsonCupomEmissao.getJSONObject("cupom");
			Cupom cupom = new Cupom(jsonCupom);
			if (!jsonCupom.isNull("loja")) {
				JSONObject jsonLoja = jsonCupom.getJSONObject("loja");
				cupom.setLoja(new Loja(jsonLoja));
			}
			cupons.add(cupom);
		}
		
		for(int i = 0; i < jsonCampanhas.length(); i++) {
			JSONObject jsonCampanhaEmissao = (JSONObject) jsonCampanhas.getJSONObject(i);
			// Each campaign entry likewise wraps its data under "campanha".
			JSONObject jsonCampanha = jsonCampanhaEmissao.getJSONObject("campanha");
			campanhas.add(new CampanhaCupom(jsonCampanha));
		}
		
		retorno.put("cupons", cupons);
		retorno.put("campanhas", campanhas);
		return retorno;
	}
	
	public void setLoja(Loja loja) {
		this.loja = loja;
	}
	
	public void setCampanhaCupom(CampanhaCupom campanhaCupom) {
		this.campanhaCupom = campanhaCupom;
	}
	
	@Override
	protected boolean habilitarCache(){
		return false;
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
