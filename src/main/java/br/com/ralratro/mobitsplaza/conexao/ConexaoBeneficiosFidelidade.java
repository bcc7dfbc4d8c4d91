/*
 * Gets the loyalty benefits, grouped by category, with a GET to "/fidelidade/beneficios.json"
 * through ConexaoRalratroPlaza, built with the listener and a cpf. The reply is a top-level JSON
 * array. Each element becomes a SecaoBeneficios named by its "categoria" and filled with one
 * Beneficio for each entry in its "beneficios" array. The result is a list in the server's order.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.model.Beneficio;
import br.com.ralratro.mobitsplaza.util.SecaoBeneficios;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoBeneficiosFidelidade extends ConexaoRalratroPlaza {

	public ConexaoBeneficiosFidelidade(ConexaoListener listener, String cpf) {
		super(listener, cpf);
	}

	@Override
	protected Object trataResposta(String response) throws JSONException, ErroConexaoException {
		// The reply must be an array; a JSON object here throws JSONException, which the base
		// class reports as ERRO_JSON. An empty array gives an empty list.
		JSONArray jsonArray = new JSONArray(response);

		List<SecaoBeneficios> lista = new ArrayList<>();
		for (int i = 0; i < jsonArray.length(); i++) {
			// For example, [{"categoria":"A","beneficios":[{...},{...}]}] gives one section named
			// "A" holding two benefits.
			JSONObject jsonObject = jsonArray.getJSONObject(i);

			SecaoBeneficios secaoBeneficio = new SecaoBeneficios(jsonObject.getString("categoria"));
			// A missing "categoria" or "beneficios" key throws JSONException and fails the whole
			// response, so no partial list is returned.
			JSONArray arraySecaoBeneficio = jsonObject.getJSONArray("beneficios");
			for (int j = 0; j < arraySecaoBeneficio.length(); j++) {
				JSONObject jsonObjectSecaoBeneficio = arraySecaoBeneficio.getJSONObject(j);
				Beneficio beneficio = new Beneficio(jsonObjectSecaoBeneficio);

				// Benefits keep their array order inside each section.
				secaoBeneficio.getBeneficios().add(beneficio);
			}

			lista.add(secaoBeneficio);
		}


		return lista;
	}

	@Override
	protected String getMethod() {
		return "GET";
	}

	@Override
	protected String getUrl() {
		return "/fidelidade/beneficios.json";
	}

	@Override
	protected HttpEntity getParametros() throws JSONException, UnsupportedEncodingException, IOException {
		// A GET request sends no body.
		return null;
	}
}
