/*
 * Fetches the current highlight with a GET to /destaque.json and builds one model object from the
 * JSON reply. The base class ConexaoRalratroPlaza calls these overrides for the request settings,
 * then passes the reply text to trataResposta, which picks the type from the reply's top-level
 * key.
 */
package br.com.ralratro.mobitsplaza.app.conexao;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.conexao.ConexaoRalratroPlaza;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.model.Cupom;
import br.com.ralratro.mobitsplaza.model.Espetaculo;
import br.com.ralratro.mobitsplaza.model.Evento;
import br.com.ralratro.mobitsplaza.model.Filme;
import br.com.ralratro.mobitsplaza.model.Loja;
import br.com.ralratro.mobitsplaza.model.Promocao;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Busca o destaque.
 *
 * @see ConexaoRalratroPlaza
 */
public class ConexaoDestaques extends ConexaoRalratroPlaza {
	
	public ConexaoDestaques(ConexaoListener listener) {
		super(listener);
	}

	@Override
	protected String getMethod() {
		return "GET";
	}
	
	@Override
	protected String getUrl() {
		return "/destaque.json";
	}
	
	@Override
	protected HttpEntity getParametros() throws JSONException,
			UnsupportedEncodingException, IOException {
		// No body is sent with this GET.
		return null;
	}
	
	@Override
	protected Object trataResposta(String resposta) throws JSONException, ErroConexaoException {
		
		// Keys are tested in a fixed order and the first one present wins, so a reply holding both
		// "filme" and "promo" yields a Filme.
		JSONObject json = new JSONObject(resposta);
		
		if(json.has("evento")){
			return new Evento(json.getJSONObject("evento"));
		}
		else
		if(json.has("filme")){
			return new Filme(json.getJSONObject("filme"));
		}
		else
		if(json.has("promo")){
			return instanciarPromo(json.getJSONObject("promo"));
		}
		else
		if(json.has("espetaculo")){
			return new Espetaculo(json.getJSONObject("espetaculo"));
		}
		else
		if(json.has("cupom") && RalratroPlazaApplication.isCupomHabilitado()){
			JSONObject jsonCupom = json.getJSONObject("cupom");
			Cupom cupom = new Cupom(jsonCupom);
			
			// isNull is true both for a missing "loja" and for a JSON null, so either leaves the
			// coupon without a store.
			if(!jsonCupom.isNull("loja")) {
				JSONObject jsonLoja = jsonCupom.getJSONObject("loja");
				cupom.setLoja(new Loja(jsonLoja));
			}
			
			return cupom;
		}
		
		// Nenhum tipo de destaque reconhecido na resposta
		throw new ErroConexaoException(ErroConexaoException.ERRO_JSON);
		
	}
	
	/**
	 * The Loja is attached only when "loja" holds a non-null value.
	 */
	private Promocao instanciarPromo(JSONObject json) throws JSONException{
		Promocao promocao = new Promocao(json);
		
		if(!json.isNull("loja")) {
			JSONObject jsonLoja = json.getJSONObject("loja");
			promocao.setLoja(new Loja(jsonLoja));
		}	
		return promocao;
	}
	
	@Override
	protected boolean habilitarCache() {
		return false;
	}

}
