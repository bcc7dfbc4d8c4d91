/*
 * Pays a ticket through the Mobilicidade service by POSTing a single form field, container, which
 * is supplied at construction, and converts the reply into a ReciboMobilicidade. trataResposta
 * first reports any access-token error held by the base ConexaoMobilicidade. It then reads the
 * ResponseData error flag to decide between building the receipt and passing the error code and
 * message to tratarErroMobilicidade. getResponse returns the reply with its credit-card section
 * removed.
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
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoPagarTicketMobilicidade extends ConexaoMobilicidade {

	private String container;
    private String dadosCartaoCriptografados;

	public ConexaoPagarTicketMobilicidade(ConexaoListener listener,
			Context contexto, String container) {
		super(listener, contexto);
		this.container = container;
	}

	@Override
	protected String getUrl() {

		return "/PayTicket";
	}
	
	@Override
	protected HttpEntity getParametros() throws JSONException,
			IOException {
        new Cliente(context);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("container", container));

		// UrlEncodedFormEntity form-encodes the body as UTF-8, so spaces and symbols in container
		// are percent-escaped.
		return new UrlEncodedFormEntity(params, HTTP.UTF_8);
	}

    @Override
    protected Object trataResposta(String resposta) throws JSONException, ErroConexaoException {

        // Checked before the body is parsed, using the fixed code 10502 for token failures.
        if (this.getErroAccessToken() != null) {
            tratarErroMobilicidade(10502, this.getErroAccessToken());
        }

        JSONObject jsonResponse = new JSONObject(resposta);
        JSONObject jsonResponseData = jsonResponse.getJSONObject("ResponseData");
        boolean getErro = jsonResponseData.getBoolean("error");

        if (!getErro) {
            // PayTicketContent and CreditCardContent are both required on success, and
            // getJSONObject throws JSONException if either is missing. hashCreditCard inside
            // CreditCardContent is optional.
            JSONObject jsonResponseContent = jsonResponse.getJSONObject("PayTicketContent");
            ReciboMobilicidade recibo = new ReciboMobilicidade(jsonResponseContent);

            JSONObject jsonResponseCreditCardContent = jsonResponse.getJSONObject("CreditCardContent");

            if(!jsonResponseCreditCardContent.isNull("hashCreditCard")) {
                recibo.setCartaoCriptografado(jsonResponseCreditCardContent.getString("hashCreditCard"));
            }

            return recibo;
        } else {

            int codigoErro = jsonResponseData.getInt("codeError");
            String mensagemErro = jsonResponseData.getString("message");

            // If tratarErroMobilicidade returns without throwing, control falls through and the
            // method returns null.
            tratarErroMobilicidade(codigoErro, mensagemErro);
        }

        return null;
    }

    public void setDadosCartaoCriptografados(String dadosCartaoCriptografados) {
        this.dadosCartaoCriptografados = dadosCartaoCriptografados;
    }

    public String getDadosCartaoCriptografados() {
        return this.dadosCartaoCriptografados;
    }

    @Override
    public String getResponse() {

        String resposta = super.getResponse();
        JSONObject jsonResponse = null;

        try {
            jsonResponse = new JSONObject(resposta);

            // Only the top-level CreditCardContent key is removed. A reply that cannot be parsed
            // gives an empty string.
            jsonResponse.remove("CreditCardContent");
        } catch (Exception e) {
            jsonResponse = null;
        }

        return jsonResponse != null ? jsonResponse.toString() : "";
    }

	@Override
	protected String getMethod() {
		return "POST";
	}
}
