/*
 * Requests the payment history for one device from the parking service and turns it into a list of
 * ReciboWPS objects. The device id is used twice in the path: once as is, and once through the API
 * key derived from it. The request goes out as a POST with no body.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.ReciboWPS;
import br.com.ralratro.mobitsplaza.util.PagarEstacionamentoUtil;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoExtratoWPS extends Conexao {
	private String udId;

	public ConexaoExtratoWPS(ConexaoListener callback, String udId) {
		super(callback);
		this.udId = udId;
	}

	@Override
	protected String getUrlCompleta() {
		return RalratroPlazaApplication.getAppContext().getResources().getString(R.string.base_url_estacionamento) + getUrl();
	}
	
	@Override
	protected String getUrl() {
		// For udId "X" the path is "/consultarPagamentos/anid/X/apiKey/" followed by the key built
		// from "X". The id is concatenated without URL encoding.
		return "/consultarPagamentos/"+"anid/" + udId + "/apiKey/"
				+ PagarEstacionamentoUtil.criarApiKeyExtratoWPS(udId);
	}

	@Override
	public Object trataResposta(String conteudo) throws JSONException,
			ErroConexaoException {
		JSONObject root = new JSONObject(conteudo);
		// A reply without a "pagamentos" array makes getJSONArray throw JSONException. An empty
		// array yields an empty list.
		JSONArray jsonPagamentos = root.getJSONArray("pagamentos");
		ArrayList<ReciboWPS> recibos = new ArrayList<ReciboWPS>();
		for (int i = 0; i < jsonPagamentos.length(); i++) {
			JSONObject jsonPagamento = jsonPagamentos.getJSONObject(i);
			recibos.add(new ReciboWPS(jsonPagamento));
		}
		return recibos;
	}

	@Override
	protected String getMethod() {
		return "POST";
	}

	@Override
	protected HttpEntity getParametros() {
		return null;
	}
}
