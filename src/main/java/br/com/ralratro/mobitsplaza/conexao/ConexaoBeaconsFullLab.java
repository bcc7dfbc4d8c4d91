/*
 * Gets the list of beacons from a second host, whose base URL comes from the string resource
 * base_url_fulllab rather than the application base URL. It sends a POST with no body to
 * "/devices/list" and returns a Set of "major#minor" keys built from the "result" array.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.content.Context;

import br.com.ralratro.mobitsplaza.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoBeaconsFullLab extends Conexao {
	private final String TAG = "ConexaoBeaconsFullLab";
	/**
	 * Needed only to read the base URL resource when the request is built.
	 */
	private Context context;

	public ConexaoBeaconsFullLab(Context context, ConexaoListener listener) {
		super(listener);
		this.context = context;
	}

	@Override
	protected String getUrlCompleta() {
		return context.getString(R.string.base_url_fulllab) + getUrl();
	}

	@Override
	protected Object trataResposta(String response) throws JSONException, ErroConexaoException {
		JSONObject jObj = new JSONObject(response);
		JSONArray resultArray = new JSONArray();
		// Without a "result" key the loop runs zero times and an empty set is returned.
		if(jObj.has("result")) {
			resultArray = jObj.getJSONArray("result");
		}
		Set<String> beaconsRetorno = new HashSet<>();
		for(int i = 0; i < resultArray.length(); i++) {
			JSONObject jsonObject = resultArray.getJSONObject(i);
			// A missing "major" or "minor" throws JSONException, which the base class reports as
			// ERRO_JSON.
			String major = jsonObject.getString("major");
			String minor = jsonObject.getString("minor");
			// For example, {"major":"1","minor":"7"} gives "1#7"; duplicate pairs collapse into
			// one entry in the set.
			beaconsRetorno.add(major + "#" + minor);
		}
		return beaconsRetorno;
	}

	@Override
	protected String getMethod() {
		return "POST";
	}

	@Override
	protected String getUrl() {
		return "/devices/list";
	}

	@Override
	protected HttpEntity getParametros() throws JSONException, UnsupportedEncodingException, IOException {
		// Null means the POST writes nothing to the body.
		return null;
	}
}
