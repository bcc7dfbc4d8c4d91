/*
 * Looks up a parking ticket by barcode with a GET whose path carries the barcode, udid and apiKey,
 * and sends no body. The constructor fills the inherited fields that getUrl reads. getResponse
 * hands out the raw reply with the card fields removed from its "consulta" object. trataResposta
 * requires a "consulta" object and a valid ticket before building a Ticket from it.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.Ticket;
import br.com.ralratro.mobitsplaza.util.PagarEstacionamentoUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoConsultarTicketWPSPadrao extends ConexaoConsultarTicketWPS{

	public ConexaoConsultarTicketWPSPadrao(ConexaoListener conexaoListener, String codigoDeBarras, String udid){
    	super(conexaoListener);
    	super.codigoDeBarras = codigoDeBarras;
    	super.udId = udid;
    	super.apiKey = PagarEstacionamentoUtil.criarApiKeyExtratoWPS(udid);
    }
      
    protected String getUrlCompleta() {
    	return RalratroPlazaApplication.getAppContext().getResources().getString(R.string.base_url_estacionamento) + getUrl();
    }    
    
	protected String getUrl() {
		int idEstabelecimento = RalratroPlazaApplication.getAppContext().getResources().getInteger(R.integer.id_estabelecimento_estacionamento_wps);
		// The garage id is added only when configured: 0 adds nothing, 12 adds "?idGaragem=12".
		return "/consultarTicket/codigoDeBarras/"+codigoDeBarras+"/udid/"+udId+"/apiKey/"+apiKey+(idEstabelecimento != 0?"?idGaragem="+idEstabelecimento:"");
	}

	protected HttpEntity getParametros() throws JSONException, UnsupportedEncodingException, IOException {
		return null;
	}
	
	@Override
	public String getParametrosString(){
		return getUrl();
	}
	
	public String getResponse(){
		String json = super.getResponse();
		JSONObject jsonResponse;
		try{
			jsonResponse = new JSONObject(json);
			// Any failure, such as a non-JSON reply or a missing "consulta", is caught and the
			// method returns an empty string.
			jsonResponse.getJSONObject("consulta").remove("cartaoMascarado");
			jsonResponse.getJSONObject("consulta").remove("cartaoCriptografado");
		}catch(Exception ex){
			jsonResponse = null;
		}
		
		return jsonResponse != null ? jsonResponse.toString() : "";
	}
	
	protected Object trataResposta(String resposta) throws JSONException, ErroConexaoException {
		// A missing or null "consulta" is reported as ERRO_JSON before any of its fields are read.
		if (new JSONObject(resposta).isNull("consulta")){
			throw new ErroConexaoException(ErroConexaoException.ERRO_JSON);
		}
		
		JSONObject json = new JSONObject(resposta).getJSONObject("consulta");
		if (!json.getBoolean("ticketValido")) { 
			if (!json.isNull("mensagemValidacao")){
				throw new ErroConexaoException(ErroConexaoException.ERRO_VALIDACAO, json.getString("mensagemValidacao"));		
			} else {
				throw new ErroConexaoException(ErroConexaoException.ERRO_VALIDACAO);
			}
		}
		
		return new Ticket(json);
	}

	protected String getMethod() {
		return "GET";
	}
}
