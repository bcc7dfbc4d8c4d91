/*
 * Asks a parking-assist service for the spaces matching a plate, using a signature and timestamp
 * supplied by the caller. The request is a GET whose whole payload sits in the query string built
 * by getUrl, appended to the park_assist_url resource. The reply is a JSON array mapped one to one
 * onto VagaEstacionamento objects.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.content.Context;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.VagaEstacionamento;
import br.com.ralratro.mobitsplaza.util.MetodosCompartilhados;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoListarVagas extends ConexaoRalratroPlaza {

	private String signature;
	private String timestamp;
	private String placa;
	/**
	 * Read each time the URL is built, for the device identifier and for the shopping latitude,
	 * longitude and site resources.
	 */
	private Context context;

	public ConexaoListarVagas(ConexaoListener callback, Context context,
			String placa, String signature, String timestamp, String idAparelho) {
		super(callback, idAparelho);
		this.context = context;
		this.placa = placa;
		this.signature = signature;
		this.timestamp = timestamp;
	}

	@Override
	protected String getUrlCompleta() {
		return RalratroPlazaApplication.getAppContext().getResources()
				.getString(R.string.park_assist_url) + getUrl();
	}

	@Override
	protected String getUrl() {
		// Builds, for example,
		// "/search.json?device=D&lat=LA&lon=LO&plate=P&signature=S&site=ST&ts=T". The keys appear
		// in alphabetical order. Values are appended without URL encoding, so a plate or signature
		// containing '&' or spaces changes the query.
		StringBuffer url = new StringBuffer();
		url.append("/search.json?");
		url.append("device=")
				.append(MetodosCompartilhados
						.getIdentificadorUnicoAparelho(context)).append("&");
		url.append("lat=").append(context.getString(R.string.latitude_shopping))
				.append("&");
		url.append("lon=").append(context.getString(R.string.longitude_shopping))
				.append("&");
		url.append("plate=").append(placa).append("&");
		url.append("signature=").append(signature).append("&");
		url.append("site=").append(context.getString(R.string.park_assist_site)).append("&");
		url.append("ts=").append(timestamp);
		return url.toString();
	}

	@Override
	protected Object trataResposta(String conteudo) throws JSONException,
			ErroConexaoException {
		// The body must be a top-level JSON array, and an empty array yields an empty list.
		JSONArray jsonVagas = new JSONArray(conteudo);
		ArrayList<VagaEstacionamento> listaVagas = new ArrayList<VagaEstacionamento>();
		for (int i = 0; i < jsonVagas.length(); i++) {
			JSONObject json = jsonVagas.getJSONObject(i);
			VagaEstacionamento vaga = new VagaEstacionamento(json);
			listaVagas.add(vaga);
		}
		return listaVagas;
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
}
