/*
 * Sends a GET to "/fidelidade/aviso.json" through ConexaoRalratroPlaza, built with the listener
 * and a cpf. The whole JSON object of the reply becomes an AvisoFidelidade. habilitarCache is not
 * overridden here, so the inherited setting applies.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.model.AvisoFidelidade;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoAvisoFidelidade extends ConexaoRalratroPlaza {

	public ConexaoAvisoFidelidade(ConexaoListener listener, String cpf) {
		super(listener, cpf);
	}

	@Override
	protected AvisoFidelidade trataResposta(String response) throws JSONException, ErroConexaoException{
		JSONObject jsonAviso = new JSONObject(response);
		try {
			return new AvisoFidelidade(jsonAviso);
		} catch (ParseException e) {
			//segue o padrão de tratar todas as exceptions como erro de json, e mandar a msg padrão informando do erro
			throw new ErroConexaoException(ErroConexaoException.ERRO_JSON);
		}
	}

	@Override
	protected String getMethod() {
		return "GET";
	}

	@Override
	protected String getUrl() {
		return "/fidelidade/aviso.json";
	}

	@Override
	protected HttpEntity getParametros() throws JSONException, UnsupportedEncodingException, IOException {
		// Always null, because a GET request sends no body.
		return null;
	}
}
