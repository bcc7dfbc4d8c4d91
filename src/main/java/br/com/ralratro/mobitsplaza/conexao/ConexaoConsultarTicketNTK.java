/*
 * Queries a parking ticket with the NTK service, following the same flow as the NEPOS query but
 * with different keys and resources. The setters supply the user token, user id, ticket number and
 * capture type. getParametros adds the establishment id from id_estabelecimento_estacionamento_ntk
 * and posts the JSON to base_url_ntk plus /consulta/estacionamento. trataResposta reads the
 * "mobile2all" object: a true response gives a TicketNTK tagged with the capture type that was
 * sent. A false one raises NAO_AUTORIZADO for an expired session, or ERRO_VALIDACAO with the
 * server message when that message is non-empty.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.TicketNTK;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoConsultarTicketNTK extends Conexao {
	private static final String VALUE_RESPONSE 			 	   = "response";
	private static final String VALUE_SESSAO_INVALIDA 		   = "sessaoInvalida";
	private static final String VALUE_CLIENTE = "mobile2all";
	private static final String VALUE_MENSAGEM = "message";
	private String token;
	private String numeroTicket;
	private String idUsuario;
	/**
	 * The primitive default 0 is what gets sent and stored on the ticket when setTipoCaptura is
	 * never called.
	 */
	private int tipoCaptura;

	public ConexaoConsultarTicketNTK(ConexaoListener listener) {
		super(listener);
	}

	@Override
	protected String getUrlCompleta() {
		return RalratroPlazaApplication.getAppContext()
				.getResources().getString(R.string.base_url_ntk) + getUrl();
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
		
		JSONObject jsonGetTicket = new JSONObject();
		// Inner object shape:
		// {"user":{"token":..,"idUsuario":..},"numeroCartao":..,"tipoCaptura":..,"idEc":..}.
		JSONObject jsonNTK = new JSONObject();
		JSONObject jsonUser= new JSONObject();
		
		jsonUser.put("token", token);
		jsonUser.put("idUsuario", idUsuario);
		jsonNTK.put("user", jsonUser);
		jsonNTK.put("numeroCartao", numeroTicket);
		jsonNTK.put("tipoCaptura", tipoCaptura);
		
		jsonNTK.put("idEc", RalratroPlazaApplication
				.getAppContext()
				.getResources()
				.getInteger(R.integer.id_estabelecimento_estacionamento_ntk));
		
		// a requisição usa a chave "mob2all"; a resposta vem em "mobile2all"
		jsonGetTicket.put("mob2all", jsonNTK);
		return new StringEntity(jsonGetTicket.toString(), getEncoding());
		
	}
	
	 @Override
     protected void tratarErro(int codigoResposta, String strRespostaServidor)
             throws Exception {
		 // Adds no handling of its own and defers to the parent for every status code.
		 super.tratarErro(codigoResposta, strRespostaServidor);
	 }

	@Override
	protected Object trataResposta(String objectJson) throws JSONException, ErroConexaoException {
		JSONObject json;
		// A missing or null "mobile2all" object gives ERRO_JSON before any field is read.
		if (new JSONObject(objectJson).isNull(VALUE_CLIENTE)) {
			throw new ErroConexaoException(ErroConexaoException.ERRO_JSON);
		}
		
		json = new JSONObject(objectJson).getJSONObject(VALUE_CLIENTE);
		if (!json.getBoolean(VALUE_RESPONSE)) {
			// isNull guards the session flag, so a reply without it falls through to the message
			// checks instead of throwing JSONException. A true sessaoInvalida takes precedence
			// over any message.
			if (!json.isNull(VALUE_SESSAO_INVALIDA) && json.getBoolean(VALUE_SESSAO_INVALIDA)) {
				
				throw new ErroConexaoException(ErroConexaoException.NAO_AUTORIZADO, "sessão expirada");
				
			} else if (!json.isNull(VALUE_MENSAGEM) && !json.getString(VALUE_MENSAGEM).equalsIgnoreCase("")) {
				throw new ErroConexaoException(ErroConexaoException.ERRO_VALIDACAO, json.getString(VALUE_MENSAGEM));
			}else{
				throw new ErroConexaoException(ErroConexaoException.ERRO_VALIDACAO);
			}
		}

		TicketNTK ticket = new TicketNTK(json);
		// The reply does not carry the capture type, so the value sent in the request is attached
		// here.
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
