/*
 * Fetches the Mobilicidade payment history for a container by POSTing it as a UTF-8 form field.
 * The reply is grouped into sections, one per month, each holding that month's receipts, and
 * returned as a list of SecaoReciboMobilicidade in server order. A pending access-token error, and
 * the error flags found in ResponseData, are passed to tratarErroMobilicidade.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.content.Context;

import br.com.ralratro.mobitsplaza.model.ReciboMobilicidade;
import br.com.ralratro.mobitsplaza.util.SecaoReciboMobilicidade;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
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

public class ConexaoExtratoMobilicidade extends ConexaoMobilicidade {

	private String container;

	public ConexaoExtratoMobilicidade(ConexaoListener listener,
			Context context, String container) {
		super(listener, context);
		this.container = container;
	}

	@Override
	protected String getUrl() {
		return "/PaymentHistory";
	}

	@Override
	protected String getMethod() {
		return "POST";
	}

	@Override
	protected HttpEntity getParametros() throws JSONException,
			UnsupportedEncodingException, IOException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("container", container));
		return new UrlEncodedFormEntity(params, HTTP.UTF_8);
	}

	@Override
	public Object trataResposta(String res) throws JSONException,
			ErroConexaoException {
		// This check comes before any parsing, so a token error is reported with 10502 whatever
		// the body contains.
		if (getErroAccessToken() != null) {
			tratarErroMobilicidade(10502, getErroAccessToken());
		}
		JSONObject json = new JSONObject(res);
		// Here the error flags sit inside ResponseData rather than at the top level. If that
		// object is missing, JSONException is thrown.
		JSONObject jsonRes = json.getJSONObject("ResponseData");

		if (jsonRes.getBoolean("error")) {
			tratarErroMobilicidade(jsonRes.getInt("codeError"),
					jsonRes.getString("message"));
			// If tratarErroMobilicidade returns instead of throwing, the caller gets null rather
			// than an empty list.
			return null;
		}

		ArrayList<SecaoReciboMobilicidade> secoes = new ArrayList<SecaoReciboMobilicidade>();
		// The reply is expected as
		// {"HistoryResponse":{"PaymentHistory":[{"month":...,"Payment":[...]}]}}. If
		// HistoryResponse is missing, getJSONObject throws JSONException.
		JSONObject obj = json.getJSONObject("HistoryResponse");
		if (obj != null) {
			JSONArray array = obj.getJSONArray("PaymentHistory");
			ArrayList<ReciboMobilicidade> recibos;

			for (int i = 0; i < array.length(); i++) {
				// A new list is made for each month, so sections never share receipts.
				recibos = new ArrayList<ReciboMobilicidade>();
				JSONArray arrayb = array.getJSONObject(i)
						.getJSONArray("Payment");
				for (int j = 0; j < arrayb.length(); j++) {
					JSONObject objb = arrayb.getJSONObject(j);
					ReciboMobilicidade reciboMobilicidade = new ReciboMobilicidade(
							objb);
					recibos.add(reciboMobilicidade);
				}
				SecaoReciboMobilicidade sessao = new SecaoReciboMobilicidade();
				// The month string is stored unchanged as the section's period.
				sessao.setPeriodo(array.getJSONObject(i).getString("month"));
				sessao.setRecibos(recibos);
				secoes.add(sessao);
			}
		}

		return secoes;
	}

}
