/*
 * Fetches one promotion by the id of the Promocao given at construction and parses the reply into
 * a new Promocao.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.model.Promocao;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoPromocaoUnica extends ConexaoRalratroPlaza {

	private Promocao promo;

	public ConexaoPromocaoUnica(ConexaoListener listener, Promocao promo, String url) {
		super(listener, url);
		this.promo = promo;
	}

	@Override
	protected String getUrl() {
		// Built on every call from the stored promotion, so an id of 42 gives "/promos/42.json";
		// promo must not be null.
		return "/promos/"+promo.getIdPromocao()+".json";
	}

	@Override
	protected Object trataResposta(String resposta) throws JSONException,
			ErroConexaoException {
		
		// The reply must wrap the promotion under "promo", or JSONException is thrown; the result
		// is a fresh object, not the one passed in.
		JSONObject jsonPromo = new JSONObject(resposta).getJSONObject("promo");
		Promocao promocao = new Promocao(jsonPromo);
		return promocao;
	}

	@Override
	protected HttpEntity getParametros() throws JSONException,
			UnsupportedEncodingException, IOException {
		return null;
	}

	@Override
	protected String getMethod() {
		return "GET";
	}

}
