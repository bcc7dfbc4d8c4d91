/*
 * Pays a parking ticket with a saved card through the Mobilicidade service. It POSTs a single
 * form-encoded "container" field to /PayTicketSavedCard and turns a successful reply into a
 * ReciboMobilicidade. Access-token errors and error replies are passed to tratarErroMobilicidade.
 * getResponse strips the card block before the raw body is exposed.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.content.Context;

import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.ReciboMobilicidade;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoPagarTicketCartaoSalvoMobilicidade extends ConexaoMobilicidade{

	private String container;
	
	public ConexaoPagarTicketCartaoSalvoMobilicidade(ConexaoListener listener,
			Context context, String container) {
		super(listener, context);
		this.container = container;
	}

	@Override
	protected HttpEntity getParametros() throws JSONException, IOException {
		new Cliente(context);
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// The container string is the only form parameter, URL-encoded as UTF-8.
		list.add(new BasicNameValuePair("container", container));
				
		HttpEntity entity = new UrlEncodedFormEntity(list, "UTF-8");
		return entity;
	}

	@Override
	protected Object trataResposta(String response) throws JSONException,
			ErroConexaoException {
		
		// An access-token error recorded by the base class is handed on with code 10502 before the
		// body is parsed.
		if(getErroAccessToken() != null) {
			tratarErroMobilicidade(10502, getErroAccessToken());
		}
		
		JSONObject jSONObject = new JSONObject(response);
		JSONObject jsonResponseData = jSONObject.getJSONObject("ResponseData");
		
		// When ResponseData.error is false, the receipt comes from PayTicketContent. Otherwise
		// codeError and message go to tratarErroMobilicidade, and if that call returns, the method
		// falls through to null.
		if(!(jsonResponseData.getBoolean("error"))) {
			JSONObject jsonTicketPago = jSONObject.getJSONObject("PayTicketContent");

			ReciboMobilicidade reciboMobilicidade = new ReciboMobilicidade(jsonTicketPago);

			JSONObject jsonCartaoResposta = jSONObject.getJSONObject("CreditCardContent");
			// The card hash is copied onto the receipt only when the reply carries a non-null
			// value.
			if(!jsonCartaoResposta.isNull("hashCreditCard")) {
				reciboMobilicidade.setCartaoCriptografado(jsonCartaoResposta.getString("hashCreditCard"));
			}
			
			return reciboMobilicidade;
		} else {
			tratarErroMobilicidade(jsonResponseData.getInt("codeError"), jsonResponseData.getString("message"));
		}

		return null;
		
	}

	@Override
	public String getResponse() {
		// Returns the reply without its CreditCardContent block. A body that cannot be parsed as
		// JSON yields an empty string, not the original text.
		String responseEditado = super.getResponse();
		JSONObject jsonBody = null;
		try {
			jsonBody = new JSONObject(responseEditado);
			jsonBody.remove("CreditCardContent");
		} catch(Exception e) {
			jsonBody = null;
		}
		
		return (jsonBody!=null ? jsonBody.toString() : "");
	}
	
	@Override
	protected String getMethod() {
		return "POST";
	}

	@Override
	protected String getUrl() {
		return "/PayTicketSavedCard";
	}
	
}
