/*
 * Retrieves the children linked to the signed-in account with a GET on /conta/filhos.json and maps
 * each entry to a Filho. HTTP 401 and 404 become specific ErroConexaoException codes before any
 * other status reaches the inherited handling. Caching is disabled for this request.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.model.Filho;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoListarFilhosConta extends ConexaoRalratroPlaza {

	public ConexaoListarFilhosConta(ConexaoListener callback,
			String idAparelho) {
		super(callback, idAparelho);
	}

	private static final String FILHO_JSON = "filho";

	@Override
	protected Object trataResposta(String conteudo) throws JSONException, ErroConexaoException {
		JSONArray jsonRoot = new JSONArray(conteudo);
		ArrayList<Filho> filhos = new ArrayList<Filho>();
		for (int i = 0; i < jsonRoot.length(); i++) {
			JSONObject jsonFilhoWrap = jsonRoot.getJSONObject(i);
			// Entries arrive wrapped as {"filho": {...}}, and only the inner object is passed to
			// Filho.
			JSONObject jsonFilho = jsonFilhoWrap.getJSONObject(FILHO_JSON);
			filhos.add(new Filho(jsonFilho));
		}
		return filhos;
	}
	
	@Override
	protected void tratarErro(int status, String resposta) throws Exception {
		// Any status other than 401 or 404 falls through to super.tratarErro unchanged.
		if (status == 401) {
			throw new ErroConexaoException(ErroConexaoException.NAO_AUTORIZADO);
		} else if (status == 404) {
			throw new ErroConexaoException(ErroConexaoException.NAO_ENCONTRADO);
		}
		super.tratarErro(status, resposta);
	}

	@Override
	protected String getMethod() {
		return "GET";
	}

	@Override
	protected HttpEntity getParametros() throws JSONException, UnsupportedEncodingException, IOException {
		return null;
	}

	@Override
	protected String getUrl() {
		return "/conta/filhos.json";
	}
	
	@Override
	protected boolean habilitarCache() {
		return false;
	}
}
