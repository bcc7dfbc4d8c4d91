/*
 * Fetches the signed-in customer's account and parses it into a Cliente, with caching switched
 * off.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.model.Cliente;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoRecuperarCliente extends ConexaoRalratroPlaza {

	private static final String VALUE_CLIENTE = "cliente";

	public ConexaoRecuperarCliente(ConexaoListener listener, String url) {
		super(listener, url);
	}

	@Override
	protected String getUrl() {
		return "/conta/me.json";
	}

	@Override
	protected HttpEntity getParametros() throws JSONException,
			UnsupportedEncodingException, IOException {
		return null;
	}

	@Override
	protected Object trataResposta(String resposta) throws JSONException,
			ErroConexaoException {
		
		
		JSONObject jsonCliente;
		
		// A reply without "cliente", or with it null, is reported as ERRO_JSON rather than an
		// empty customer; the body is then parsed a second time to read it.
		if(new JSONObject(resposta).isNull(VALUE_CLIENTE))
		{
			throw new ErroConexaoException(ErroConexaoException.ERRO_JSON);
		}
		
		jsonCliente = new JSONObject(resposta).getJSONObject(VALUE_CLIENTE);
		
		Cliente cliente = new Cliente(jsonCliente);
		
		return cliente;
	}

	@Override
	protected String getMethod() {
		return "GET";
	}
	
	/**
	 * Returns false so that the caching the base class controls through habilitarCache stays off
	 * for the account profile.
	 */
	@Override
	protected boolean habilitarCache(){
		return false;
	}

}
