/*
 * Loads the card brand list from the Mobilicidade FlagList endpoint and keeps the last successful
 * reply in SharedPreferences so it can be read back later. trataResposta checks ResponseData.error
 * first. On success it stores the whole reply under "bandeirasMobilicidade" and parses FlagList.
 * getBandeirasCache parses that same stored text later. Both paths share
 * parserJSONparaListaBandeiras, so the stored text and a live reply must have the same shape.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.BandeiraCartao;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoListarBandeirasMobilicidade extends ConexaoMobilicidade {

	private String container;

	public ConexaoListarBandeirasMobilicidade(ConexaoListener callback,
			Context context, String container) {
		super(callback, context);
		this.container = container;
	}

	@Override
	protected HttpEntity getParametros() throws JSONException, IOException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The container value is the only form field sent, encoded as UTF-8.
		params.add(new BasicNameValuePair("container", container));

		return new UrlEncodedFormEntity(params, HTTP.UTF_8);
	}

	@Override
	protected Object trataResposta(String conteudo) throws JSONException,
			ErroConexaoException {
		JSONObject json = new JSONObject(conteudo);

		JSONObject responseData = json.getJSONObject("ResponseData");

		if (responseData.getBoolean("error") == false) {
			// The raw reply is saved before parsing. A reply with error false but a missing or
			// malformed FlagList is therefore still stored, and getBandeirasCache will then return
			// an empty list for it.
			salvarJsonBandeiras(json.toString());
			return parserJSONparaListaBandeiras(json);
		} else {
			// On error, the code and message go to tratarErroMobilicidade and the method returns
			// null instead of a list.
			tratarErroMobilicidade(responseData.getInt("codeError"),
					responseData.getString("message"));

			return null;
		}
	}

	/**
	 * Returns an empty list, never null, when nothing has been saved yet or when the stored text
	 * no longer parses.
	 */
	public ArrayList<BandeiraCartao> getBandeirasCache() {

		ArrayList<BandeiraCartao> listaVazia = new ArrayList<BandeiraCartao>();

		SharedPreferences preferences = context.getSharedPreferences(
				context.getString(R.string.shared_pref_prefix),
				Context.MODE_PRIVATE);

		String json = preferences.getString("bandeirasMobilicidade", null);

		if (json != null) {
			try {
				return parserJSONparaListaBandeiras(new JSONObject(json));
			} catch (JSONException e) {
				e.printStackTrace();
				return listaVazia;
			}
		} else {
			return listaVazia;
		}
	}

	private void salvarJsonBandeiras(String json) {
		SharedPreferences preferences = context.getSharedPreferences(
				context.getString(R.string.shared_pref_prefix),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("bandeirasMobilicidade", json);
		editor.commit();
	}

	private ArrayList<BandeiraCartao> parserJSONparaListaBandeiras(
			JSONObject json) throws JSONException {
		ArrayList<BandeiraCartao> listaBandeiras = new ArrayList<BandeiraCartao>();

		// Each entry maps codeFlag to the id and descriptionFlag to the name. For example,
		// {"codeFlag":"1","descriptionFlag":"X"} gives a BandeiraCartao with id "1" and name "X".
		// A missing key throws JSONException.
		JSONArray flagList = json.getJSONArray("FlagList");

		for (int i = 0; i < flagList.length(); i++) {
			JSONObject jsonObj = flagList.getJSONObject(i);

			BandeiraCartao bandeira = new BandeiraCartao();
			bandeira.setId(jsonObj.getString("codeFlag"));
			bandeira.setNome(jsonObj.getString("descriptionFlag"));

			listaBandeiras.add(bandeira);
		}

		return listaBandeiras;
	}

	@Override
	protected String getMethod() {
		return "POST";
	}

	@Override
	protected String getUrl() {
		return "/FlagList";
	}
}
