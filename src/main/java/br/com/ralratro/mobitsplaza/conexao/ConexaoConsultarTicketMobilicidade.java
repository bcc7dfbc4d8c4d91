/*
 * Checks a parking ticket with the Mobilicidade service by posting the container value given to
 * the constructor as a UTF-8 form to /CheckTicket. trataResposta first routes any stored
 * access-token error to tratarErroMobilicidade, then reads ResponseData. When its error flag is
 * false, it builds a TicketMobilicidade from TicketContent; otherwise it passes codeError and
 * message to tratarErroMobilicidade.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.content.Context;

import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.TicketMobilicidade;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoConsultarTicketMobilicidade extends ConexaoMobilicidade {

	private String container;
	private String idTicket;

	public ConexaoConsultarTicketMobilicidade(ConexaoListener listener,
			Context context, String container) {
		super(listener, context);
		this.container = container;
	}

	@Override
	protected String getUrl() {
		return "/CheckTicket"; //$NON-NLS-1$
	}

	@Override
	protected String getMethod() {
		return "POST";
	}

	@Override
	protected HttpEntity getParametros() throws JSONException, IOException {
		new Cliente(context);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("container", container));

		return new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
	}

	@Override
	protected Object trataResposta(String objectJson) throws JSONException,
			ErroConexaoException {
		// The access-token error is checked before the body is parsed, so it takes precedence over
		// whatever the reply says.
		if (getErroAccessToken() != null) {
			tratarErroMobilicidade(10502,
					getErroAccessToken());
		}
		JSONObject jsonObject = new JSONObject(objectJson);

		JSONObject jsonResponseData = jsonObject.getJSONObject("ResponseData");

		if (!jsonResponseData.getBoolean("error")) {
			JSONObject jsonTicketContent = jsonObject
					.getJSONObject("TicketContent");
			TicketMobilicidade ticket = new TicketMobilicidade();
			// idTicket is not sent in the request. It comes only from setIdTicket and stays null
			// on the ticket if that setter was not called.
			ticket.setCodigoTicket(idTicket);
			ticket.setDataEntrada(jsonTicketContent.getString("dateTimeEntry"));
			ticket.setDataSaida(jsonTicketContent.getString("dateTimeLimit"));
			ticket.setValorTotal(jsonTicketContent.getString("debitValue"));

			return ticket;
		}

		tratarErroMobilicidade(jsonResponseData.getInt("codeError"),
				jsonResponseData.getString("message"));

		// Reached only if tratarErroMobilicidade returns without throwing.
		return null;

	}

	public void setIdTicket(String idTicket) {
		this.idTicket = idTicket;

	}
}
