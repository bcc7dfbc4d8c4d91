/*
 * Sends a GET for one coupon's pixel endpoint and does not use the reply body.
 */
package br.com.ralratro.mobitsplaza.conexao;

import org.apache.http.HttpEntity;
import org.json.JSONException;

public class ConexaoRelatorioCupom extends ConexaoRalratroPlaza {

	private int idCupom;

	public ConexaoRelatorioCupom(ConexaoListener conexaoListener, String token, int idCupom) {
		// The second argument goes to the base constructor in the same position where other
		// connections pass their url.
		super(conexaoListener,token);
		this.idCupom = idCupom;
	}

	@Override
	protected String getUrl() {
		// With idCupom 15 the path is "/api/v1/pixel/cupons/15.json".
		return "/api/v1/pixel/cupons/"+idCupom+".json";
	}

	@Override
	protected String getMethod() {
		return "GET";
	}

	@Override
	protected HttpEntity getParametros() {
		return null;
	}

	@Override
	public Object trataResposta(String resposta) throws JSONException,
			ErroConexaoException {
		// The reply body is not read, and null is returned as the result.
		return null;
	}
	
}
