/*
 * Deletes a child from the shopping account by sending DELETE, with no body and cache disabled, to
 * a path built from the child's id. Any non-null reply body counts as success and is returned
 * unchanged. Status 401 and 404 get their own error codes, and every other status goes to the
 * inherited handler.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.model.Filho;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.json.JSONException;

public class ConexaoExcluirFilhoContaShopping extends ConexaoRalratroPlaza {

	private Filho filho;

	public ConexaoExcluirFilhoContaShopping(ConexaoListener listener,
			String tokenRalratroPlaza, Filho filho) {
		super(listener, tokenRalratroPlaza);
		this.filho = filho;
	}

	@Override
	protected String getUrl() {
		// The id is concatenated as is, so an id of 7 gives /conta/filhos/7.json.
		return "/conta/filhos/" + filho.getId() + ".json";
	}

	@Override
	protected String getMethod() {
		return "DELETE";
	}

	@Override
	protected HttpEntity getParametros() throws JSONException,
			UnsupportedEncodingException, IOException {
		return null;
	}

	@Override
	protected Object trataResposta(String res) throws JSONException,
			ErroConexaoException {
		// Only null is rejected, so an empty body still counts as a successful delete.
		if(res == null){
			throw new ErroConexaoException(ErroConexaoException.ERRO_JSON);
		}
		return res;
	}

	@Override
	protected boolean habilitarCache() {
		return false;
	}

	@Override
	protected void tratarErro(int codigo, String body) throws Exception {
		// Status 401 maps to NAO_AUTORIZADO and 404 to NAO_ENCONTRADO. The body is ignored for
		// both.
		if (codigo == 401) {
			throw new ErroConexaoException(ErroConexaoException.NAO_AUTORIZADO);
		} else if (codigo == 404) {
			throw new ErroConexaoException(ErroConexaoException.NAO_ENCONTRADO);
		} else {
			super.tratarErro(codigo, body);
		}
	}

}
