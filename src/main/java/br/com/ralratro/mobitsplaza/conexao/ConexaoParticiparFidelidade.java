/*
 * Joins the loyalty program through a POST with no body to /fidelidade/participar.json, passing
 * the cookie to the superclass constructor instead of adding the header here. A reply with a
 * cliente object becomes a Cliente. Code 208 goes through the same parse without its result being
 * returned, 400 becomes REQUISICAO_COM_ERRO with the joined errors text, and other codes go to the
 * superclass. habilitarCache is overridden to false.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.model.Cliente;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoParticiparFidelidade extends ConexaoRalratroPlaza {

	private static final String VALUE_ERROS = "errors";
	private static final String VALUE_CLIENTE = "cliente";

	public ConexaoParticiparFidelidade(ConexaoListener listener, String cookie) {
		super(listener, cookie);
	}

	@Override
	protected String getUrl() {
		return "/fidelidade/participar.json";
	}

	@Override
	protected String getMethod() {
		return "POST";
	}

	@Override
	protected HttpEntity getParametros() throws JSONException, UnsupportedEncodingException, IOException {
		return null;
	}

	@Override
	protected Object trataResposta(String resposta) throws JSONException, ErroConexaoException {
		JSONObject json = new JSONObject(resposta);

		// A missing cliente raises ERRO_JSON with an empty message instead of producing a Cliente.
		if (json.isNull(VALUE_CLIENTE)) {
			throw new ErroConexaoException(ErroConexaoException.ERRO_JSON, "");
		} else {
			JSONObject client = new JSONObject(resposta).getJSONObject(VALUE_CLIENTE);

			return new Cliente(client);
		}
	}

	@Override
	protected void tratarErro(int codigo, String resposta) throws Exception {
		// For 208, a body without cliente still throws through trataResposta; any other 208 body
		// ends the method without an error.
		if (codigo == 208) {
			trataResposta(resposta);
		} else if (codigo == 400) {
			throw new ErroConexaoException(ErroConexaoException.REQUISICAO_COM_ERRO, tratarMensagemErro(resposta));
		} else {
			super.tratarErro(codigo, resposta);
		}
	}

	/**
	 * Lines from the errors array are joined with line breaks; a missing array or a reply that is
	 * not JSON gives an empty string, and a JSON error partway through keeps the text joined so
	 * far.
	 */
	private String tratarMensagemErro(String resposta) {
		String mensagemErro = "";
		String espaco = "";

		try {
			JSONObject json = new JSONObject(resposta);
			if (!json.isNull(VALUE_ERROS)) {
				JSONArray jsonArray = json.getJSONArray(VALUE_ERROS);
				mensagemErro = "";
				for (int i = 0; i < jsonArray.length(); i++) {
					if (!mensagemErro.equalsIgnoreCase("")) {
						espaco = "\n";
					}
					mensagemErro += espaco + jsonArray.getString(i);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mensagemErro;
	}

	@Override
	protected boolean habilitarCache() {
		return false;
	}

}
