/*
 * Fetches the store's service listing with a GET and turns the JSON array into CategoriaServico
 * objects, each holding its own list of Servico. Each outer element keeps its data under
 * "categoria", and each entry of that category's "servicos" array keeps its data under "servico".
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.model.CategoriaServico;
import br.com.ralratro.mobitsplaza.model.Servico;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoServicosDoBairro extends ConexaoRalratroPlaza {

	public ConexaoServicosDoBairro(ConexaoListener listener, String loja) {
		super(listener, loja);
	}

	@Override
	protected String getUrl() {
		return "/servicos.json";
	}

	@Override
	public Object trataResposta(String resposta) throws JSONException, ErroConexaoException {
		JSONArray jsonArray = new JSONArray(resposta);
		List<CategoriaServico> categoriasServicos = new ArrayList<CategoriaServico>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			// getJSONObject and getJSONArray throw JSONException when a key is missing, so one
			// malformed element fails the whole parse instead of being skipped.
			JSONObject jsonCategoria = jsonObject.getJSONObject("categoria");
			CategoriaServico categoria = new CategoriaServico(jsonCategoria);
			JSONArray jsonServicos = jsonCategoria.getJSONArray("servicos");
			ArrayList<Servico> servicos = new ArrayList<Servico>();
			for (int j = 0; j < jsonServicos.length(); j++) {
				JSONObject jsonServico = jsonServicos.getJSONObject(j);
				jsonServico = jsonServico.getJSONObject("servico");
				Servico servico = new Servico(jsonServico);
				// Each service is stamped with its category's name, so a Servico carries that name
				// on its own.
				servico.setCategoria(categoria.getNome());
				servicos.add(servico);
			}
			categoria.setServicos(servicos);
			categoriasServicos.add(categoria);
		}
		return categoriasServicos;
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
