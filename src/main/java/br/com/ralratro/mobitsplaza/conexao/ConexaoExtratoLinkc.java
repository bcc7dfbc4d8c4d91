/*
 * Requests the Linkc receipts statement with a JSON POST to the Linkc base URL, using a JSON
 * content-type header. The body carries the device udid and an API key read from app resources.
 * Each element of the reply array becomes a ReciboLinkc.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.ReciboLinkc;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoExtratoLinkc extends Conexao {

	@Override
	protected String getUrlCompleta() {
		// The host comes from the base_url_linkc string resource.
		return RalratroPlazaApplication.getAppContext().getResources()
				.getString(R.string.base_url_linkc)
				+ getUrl();
	}

	@Override
	protected Map<String, String> getHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		return headers;
	}

	private String udId;
	private String apiKey;

	public ConexaoExtratoLinkc(ConexaoListener listener, String udId) {
		super(listener);
		this.udId = udId;
		// The key is read once, at construction, so it stays fixed for the life of this object.
		this.apiKey = RalratroPlazaApplication
				.getAppContext().getResources().getString(R.string.linkc_api_key);
	}

	@Override
	protected String getUrl() {
		return "/ConsultaExtrato";
	}

	@Override
	protected String getMethod() {
		return "POST";
	}

	@Override
	protected HttpEntity getParametros() throws JSONException,
			UnsupportedEncodingException, IOException {
		// Builds the flat body {"udid":...,"apiKey":...}.
		JSONObject obj = new JSONObject();
		obj.put("udid", udId);
		obj.put("apiKey", apiKey);

		return new StringEntity(obj.toString(), getEncoding());
	}

	@Override
	public Object trataResposta(String res) throws JSONException,
			ErroConexaoException {
		// Elements are parsed directly, with no wrapper key around each receipt. An empty array
		// gives an empty list.
		JSONArray array = new JSONArray(res);
		List<ReciboLinkc> recibos = new ArrayList<ReciboLinkc>();

		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			recibos.add(new ReciboLinkc(obj));
		}
		
		return recibos;
	}

}
