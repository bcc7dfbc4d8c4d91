/*
 * Downloads the shopping-level service configuration with a GET that carries no request entity,
 * and maps each element of the returned JSON array, in order, to a ServicoShopping. An empty array
 * gives an empty list, and a body that is not an array throws JSONException from the JSONArray
 * constructor.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.model.ServicoShopping;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoServicosShopping extends ConexaoRalratroPlaza {

	public ConexaoServicosShopping(ConexaoListener callback) {
		super(callback);
	}

	@Override
	protected String getUrl() {
		return "/api/v1/conf/servicos.json";
	}

	@Override
	public ArrayList<ServicoShopping> trataResposta(String resposta) throws JSONException, ErroConexaoException {
		JSONArray arrayServicos = new JSONArray(resposta);
		ArrayList<ServicoShopping> servicos = new ArrayList<ServicoShopping>();
		for (int i = 0; i < arrayServicos.length(); i++) {
			JSONObject jsonServico = arrayServicos.getJSONObject(i);
			servicos.add(new ServicoShopping(jsonServico));
		}
		return servicos;
	}

	@Override
	protected String getMethod() {
		return "GET";
	}

	@Override
	protected HttpEntity getParametros() {
		return null;
	}
}
