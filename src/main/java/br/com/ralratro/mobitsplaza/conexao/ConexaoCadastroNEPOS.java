/*
 * Sends a POST with no form parameters to /conta/nepos/criar_cliente.json and returns a Cliente
 * built from the reply's "cliente" object. It follows the same pattern as the Mobilicidade and NTK
 * creation requests, and differs from them only in the path. 401 and 409 get specific error codes,
 * and other codes fall back to the base class.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.model.Cliente;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoCadastroNEPOS extends ConexaoRalratroPlaza {

	private final static String VALUE_CLIENTE = "cliente";

	public ConexaoCadastroNEPOS(ConexaoListener conexaoListener, String id) {
		super(conexaoListener, id);
	}

	@Override
	protected String getUrl() {
		return "/conta/nepos/criar_cliente.json";
	}

	@Override
	protected String getMethod() {
		return "POST";
	}

	@Override
	protected HttpEntity getParametros() throws JSONException,
			UnsupportedEncodingException, IOException {
		// Supplies no request body; the path alone selects the action.
		return null;
	}

	@Override
	protected boolean habilitarCache() {
		return false;
	}

	@Override
	protected Object trataResposta(String resposta) throws JSONException,
			ErroConexaoException {
		// A reply without a non-null "cliente" object becomes ERRO_JSON, and malformed JSON throws
		// JSONException.
		if (new JSONObject(resposta).isNull(VALUE_CLIENTE)) {
			throw new ErroConexaoException(ErroConexaoException.ERRO_JSON);
		} else {
			JSONObject clienteJSON = new JSONObject(resposta).getJSONObject(VALUE_CLIENTE);
			Cliente cliente = new Cliente(clienteJSON);
			return cliente;
		}
	}

	@Override
	protected void tratarErro(int convertedStatusCode, String stringResponse) throws Exception {
		// Only 401 and 409 are mapped here; anything else is left to the base class.
		if (convertedStatusCode == 401)
			throw new ErroConexaoException(ErroConexaoException.NAO_AUTORIZADO);
		else if (convertedStatusCode == 409)
			throw new ErroConexaoException(ErroConexaoException.NAO_FOI_POSSIVEL_CRIAR);
		else
			super.tratarErro(convertedStatusCode, stringResponse);
	}
}
