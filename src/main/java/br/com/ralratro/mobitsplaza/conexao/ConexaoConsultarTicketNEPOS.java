/*
 * Queries a parking ticket with the NEPOS service. The setters fill the user token, user id,
 * ticket number and capture type. getParametros wraps them, with the establishment id from
 * resources, in a JSON body under "nepos", and the POST goes to base_url_nepos plus
 * /consulta/estacionamento with only a Content-Type header. The reply is read from the same
 * "nepos" key. A true response yields a TicketNEPOS carrying the capture type that was sent; a
 * false one raises an ErroConexaoException chosen by sessaoInvalida and message.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.TicketNEPOS;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoConsultarTicketNEPOS extends Conexao {
	private static final String VALUE_RESPONSE 			 	   = "response";
	private static final String VALUE_SESSAO_INVALIDA 		   = "sessaoInvalida";
	private static final String VALUE_CLIENTE = "nepos";
	private static final String VALUE_MENSAGEM = "message";
	
	private String token;
	private String numeroTicket;
	private String idUsuario;
	/**
	 * Stays 0 if setTipoCaptura is never called, and that 0 is both sent in the request and copied
	 * to the ticket.
	 */
	private int tipoCaptura;
	
	public ConexaoConsultarTicketNEPOS(ConexaoListener listener) {
		super(listener);
	}

	@Override
	protected String getUrlCompleta() {
		return RalratroPlazaApplication.getAppContext()
				.getResources().getString(R.string.base_url_nepos) + getUrl();
	}

	@Override
	protected Map<String, String> getHeaders() {
		Map<String, String> map = new HashMap<String, String>();
		map.put(HTTP.CONTENT_TYPE, "application/json"); //$NON-NLS-1$;
		return map;
	}

	@Override
	protected HttpEntity getParametros() throws JSONException,
			UnsupportedEncodingException, IOException {
		
		// Resulting body:
		// {"nepos":{"user":{"token":..,"idUsuario":..},"numeroCartao":..,"tipoCaptura":..,"idEc":..}}.
		JSONObject jsonGetTicket = new JSONObject();
		JSONObject jsonNepos = new JSONObject();
		JSONObject jsonUser= new JSONObject();
		
		jsonUser.put("token", token);
		jsonUser.put("idUsuario", idUsuario);
		jsonNepos.put("user", jsonUser);
		jsonNepos.put("numeroCartao", numeroTicket);
		jsonNepos.put("tipoCaptura", tipoCaptura);
		
		jsonNepos.put("idEc", RalratroPlazaApplication
				.getAppContext()
				.getResources()
				.getInteger(R.integer.id_estabelecimento_estacionamento_nepos));
		
		jsonGetTicket.put(VALUE_CLIENTE, jsonNepos);
		return new StringEntity(jsonGetTicket.toString(), getEncoding());
		
	}
	
	 @Override
     protected void tratarErro(int codigoResposta, String strRespostaServidor)
             throws Exception {
		 // Delegates unchanged, so every HTTP error code follows the parent's handling.
		 super.tratarErro(codigoResposta, strRespostaServidor);
	 }

	@Override
	protected Object trataResposta(String objectJson) throws JSONException, ErroConexaoException {
		JSONObject json;
		if (new JSONObject(objectJson).isNull(VALUE_CLIENTE)) {
			throw new ErroConexaoException(ErroConexaoException.ERRO_JSON);
		}
		
		json = new JSONObject(objectJson).getJSONObject(VALUE_CLIENTE);
		if (!json.getBoolean(VALUE_RESPONSE)) {
			// Order matters here. An expired session wins over any message and becomes
			// NAO_AUTORIZADO. Next, a non-empty message becomes ERRO_VALIDACAO with that text. An
			// absent or empty message gives ERRO_VALIDACAO alone.
			if (!json.isNull(VALUE_SESSAO_INVALIDA) && json.getBoolean(VALUE_SESSAO_INVALIDA)) {
				
				throw new ErroConexaoException(ErroConexaoException.NAO_AUTORIZADO, "sessão expirada");
				
			} else if (!json.isNull(VALUE_MENSAGEM) && !json.getString(VALUE_MENSAGEM).equalsIgnoreCase("")) {
				throw new ErroConexaoException(ErroConexaoException.ERRO_VALIDACAO, json.getString(VALUE_MENSAGEM));
			}else{
				throw new ErroConexaoException(ErroConexaoException.ERRO_VALIDACAO);
			}
		}

		TicketNEPOS ticket = new TicketNEPOS(json);
		// The capture type is not read from the reply, so it is copied from this request's field.
		ticket.setTipoCaptura(tipoCaptura);
		return ticket;
	}

	@Override
	protected String getMethod() {
		return "POST";
	}

	@Override
	protected String getUrl() {
		return "/consulta/estacionamento"; //$NON-NLS-1$
	}
	
	public void setToken(String token) {
		this.token = token;
	}

	public void setNumeroTicket(String numeroTicket) {
		this.numeroTicket = numeroTicket;
	}

	public void setIdUsuario(String idUsuario) {
		this.idUsuario = idUsuario;
	}

	public void setTipoCaptura(int tipoCaptura) {
		this.tipoCaptura = tipoCaptura;
	}

}
