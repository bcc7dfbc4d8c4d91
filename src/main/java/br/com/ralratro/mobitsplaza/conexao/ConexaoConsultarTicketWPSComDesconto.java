/*
 * Queries a parking ticket together with its discount data by POSTing a JSON body built from the
 * stored ticket, its promotion and the QR codes of its discount notes, then rebuilds a Ticket from
 * the reply. The constructor fills the inherited udId and apiKey, which getUrl and getParametros
 * read later when the request is built. trataResposta rejects a reply whose "ticketValido" is
 * false and otherwise attaches the parsed notes to a new Ticket. tratarErro turns HTTP 401, 403,
 * 404 and 500 into error codes that carry the server's "mensagem".
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.NotaDesconto;
import br.com.ralratro.mobitsplaza.model.Ticket;
import br.com.ralratro.mobitsplaza.util.PagarEstacionamentoUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoConsultarTicketWPSComDesconto extends ConexaoConsultarTicketWPS{
	
	//Valores esperados do json de resposta
	private static final String VALUE_NOTAS  			= "notas";
	private static final String VALUE_MENSAGEM     		= "mensagem";
	 	  
    private Ticket 	 ticket;
	private String[] tiposPromocao;
    
    public ConexaoConsultarTicketWPSComDesconto(ConexaoListener conexaoListener, String[] tiposPromocao, Ticket ticket, String udid){
    	super(conexaoListener);
    	this.tiposPromocao = tiposPromocao;
    	this.ticket = ticket;
    	// udId and apiKey are inherited fields; the key is derived from the udid here, once, so
    	// both are ready before the URL and body are built.
    	this.udId = udid;
    	apiKey = PagarEstacionamentoUtil.criarApiKeyExtratoWPS(udid);
    }
    
    protected String getUrlCompleta() {
    	return RalratroPlazaApplication.getAppContext().getResources().getString(R.string.base_url_estacionamento) + getUrl();
    }
    
	protected String getUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append("/2/ticket");
        sb.append("?apiKey=").append(apiKey);
        sb.append("&tiposPromocao=");
        // The promotion types are joined by commas, e.g. {"A","B"} gives "&tiposPromocao=A,B" and
        // an empty array leaves the parameter empty; a null array throws on length.
        for(int i = 0; i < tiposPromocao.length; i++) {
            if (i > 0) {
            	sb.append(",");
            }
            sb.append(tiposPromocao[i]);
        }
		return sb.toString();
	}
	
	protected Map<String, String> getHeaders() {
		Map<String, String> headers;
		headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		return headers;
	}
	
	protected HttpEntity getParametros() throws JSONException, UnsupportedEncodingException, IOException {
		int idEstabelecimento = RalratroPlazaApplication.getAppContext().getResources().getInteger(R.integer.id_estabelecimento_estacionamento_wps);
		
	    JSONObject consultaDesconto = new JSONObject();
		consultaDesconto.put("idGaragem", idEstabelecimento);
		
		// A ticket without a promotion is sent with idPromocao 0.
		if (ticket.getPromocaoEstacionamento() != null) {
			consultaDesconto.put("idPromocao", ticket.getPromocaoEstacionamento().getIdPromocao());	
		} else {
			consultaDesconto.put("idPromocao", 0);
		}
		
		JSONArray notasDesconto = new JSONArray();
		// With no notes the key "notas" is still sent, holding an empty array.
		if (ticket.getNotas() != null) {
			for(NotaDesconto nota : ticket.getNotas()) {
				notasDesconto.put(nota.getQrCode());					
			}
		}
		consultaDesconto.put("notas", notasDesconto);
		consultaDesconto.put("numeroTicket", ticket.getNumeroTicket());
		consultaDesconto.put("udid",udId);
		// org.json can write forward slashes as "\/"; the replace turns them back into plain "/"
		// in the body text.
		return new StringEntity(consultaDesconto.toString().replace("\\/", "/"), getEncoding());
	}
	
	protected Object trataResposta(String resposta) throws JSONException, ErroConexaoException {
		JSONObject jsonTicket = new JSONObject(resposta);
		
		// getBoolean throws JSONException when "ticketValido" is missing, so a reply without it
		// never reaches the Ticket constructor.
		if (!jsonTicket.getBoolean("ticketValido")) { 
			if (!jsonTicket.isNull("mensagemValidacao")){
				throw new ErroConexaoException(ErroConexaoException.ERRO_VALIDACAO, jsonTicket.getString("mensagemValidacao"));		
			} else {
				throw new ErroConexaoException(ErroConexaoException.ERRO_VALIDACAO);
			}
		}
		// This local Ticket shadows the field; the ticket passed to the constructor is left
		// unchanged and a new one is returned.
		Ticket ticket = new Ticket(jsonTicket);
	    ArrayList<NotaDesconto> notas = new ArrayList<NotaDesconto>();
		// A missing or null "notas" gives the returned ticket an empty list, never null.
		if (!jsonTicket.isNull(VALUE_NOTAS)) {
			JSONArray jsonNotas = jsonTicket.getJSONArray(VALUE_NOTAS);
	        for(int i = 0; i < jsonNotas.length(); i++) {
	            JSONObject jsonNota = (JSONObject) jsonNotas.getJSONObject(i);
	            NotaDesconto notaDesconto = new NotaDesconto(jsonNota);
	            notas.add(notaDesconto);	
	        }
		}
        ticket.setNotas(notas);
		return ticket;
	}

	protected void tratarErro(int statusCode, String resposta) throws Exception {
		JSONObject json = new JSONObject(resposta); 
		String mensagem = "";
		if (!json.isNull(VALUE_MENSAGEM)){
			mensagem = json.getString(VALUE_MENSAGEM);
		}
		
		// Status codes other than these four return without throwing.
		if (statusCode == 401) {
			throw new ErroConexaoException(ErroConexaoException.NAO_AUTORIZADO, mensagem);
		} else if (statusCode == 500) {
			throw new ErroConexaoException(ErroConexaoException.ERRO_SERVIDOR, mensagem);
		} else if (statusCode == 403) {
			throw new ErroConexaoException(ErroConexaoException.ERRO_VALIDACAO, mensagem);
		}else if (statusCode == 404) {
			throw new ErroConexaoException(ErroConexaoException.NAO_ENCONTRADO, mensagem);
		}
	}

	protected String getMethod() {
		return "POST";
	}
}
