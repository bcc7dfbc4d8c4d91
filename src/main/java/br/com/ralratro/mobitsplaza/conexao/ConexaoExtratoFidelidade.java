/*
 * Fetches the loyalty statement with a bodiless GET and cache disabled. The reply's cliente object
 * becomes a Cliente, and a reply whose cliente is absent or null is raised as ERRO_JSON. A 400
 * reply is thrown as REQUISICAO_COM_ERRO, carrying its errors joined one per line. Every other
 * status goes to the inherited handler.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.model.Cliente;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoExtratoFidelidade extends ConexaoRalratroPlaza {

	private static final String VALUE_CLIENTE = "cliente";

	public ConexaoExtratoFidelidade(ConexaoListener listener,
			String tokenRalratroPlaza) {
		super(listener, tokenRalratroPlaza);
	}

	@Override
	protected String getUrl() {
		return "/fidelidade/extrato.json";
	}

	@Override
	protected String getMethod() {
		return "GET";
	}

	@Override
	protected HttpEntity getParametros() throws JSONException,
			UnsupportedEncodingException, IOException {
		return null;
	}

	@Override
	protected Object trataResposta(String res) throws JSONException,
			ErroConexaoException {
		// isNull covers both an absent key and an explicit null, so both are reported as
		// ERRO_JSON.
		if(new JSONObject(res).isNull(VALUE_CLIENTE)){
			throw new ErroConexaoException(ErroConexaoException.ERRO_JSON);
		}
		JSONObject obj = new JSONObject(res)
				.getJSONObject(VALUE_CLIENTE);
		return new Cliente(obj);
	}

	@Override
	protected boolean habilitarCache() {
		return false;
	}

	@Override
	protected void tratarErro(int codigo, String corpoErro)
			throws Exception {
		if (codigo == 400) {
			throw new ErroConexaoException(ErroConexaoException.REQUISICAO_COM_ERRO, tratarMensagemErro(corpoErro));
		} else {
			super.tratarErro(codigo, corpoErro);
		}
	}

	/**
	 * Never throws. A body that fails to parse is printed and yields an empty message, so
	 * REQUISICAO_COM_ERRO is still raised, just without text.
	 */
	private String tratarMensagemErro(String res) {
		JSONObject obj;
		String mensagem = "";
		try {
			obj = new JSONObject(res);
			// If the errors key is absent or null, the message stays "".
			if (!obj.isNull("errors")) {
				JSONArray array = obj.getJSONArray("errors");
				for (int i = 0; i < array.length(); i++) {
					// A newline is added only once the message is non-empty, so leading empty
					// entries leave no separator. For example, ["","b"] gives "b", while
					// ["a","","b"] gives "a\n\nb".
					if (!mensagem.equalsIgnoreCase(""))
						mensagem = mensagem + "\n";
					mensagem = mensagem + array.getString(i);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mensagem;
	}

}
