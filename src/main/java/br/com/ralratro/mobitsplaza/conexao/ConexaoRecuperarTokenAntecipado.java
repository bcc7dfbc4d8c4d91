/*
 * Asks the server for an advance-account token and returns it as a String, or null when the reply
 * has no usable "token".
 */
package br.com.ralratro.mobitsplaza.conexao;

import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoRecuperarTokenAntecipado extends ConexaoRalratroPlaza{
	
	/**
	 * Held for callers, who set and read it through the accessors below.
	 */
	String erroFallback; 
	public ConexaoRecuperarTokenAntecipado(ConexaoListener listener, String url) {
		super(listener, url);
	}
	@Override
	protected String getUrl() {
		return "/conta/antecipado/recuperar_token.json";
	}
	@Override
	protected Object trataResposta(String resposta) throws JSONException, ErroConexaoException {
		JSONObject j = new JSONObject(resposta);
		// A missing or JSON-null token yields null rather than an error; a reply that is not a
		// JSON object throws JSONException.
		if(!j.isNull("token"))
		{
			return j.getString("token");
		}
		return null;
	}
	public void setErroFallback(String erroFallback){
		this.erroFallback = erroFallback;
	}
	
	public String getErroFallback(){
		return erroFallback;
	}
	@Override
	protected String getMethod() {
		return "GET";
	}
}
