/*
 * Asks the parking service for the promotions available to a garage, optionally narrowed to one
 * parking ticket, and parses the reply into PromocaoEstacionamento objects. The constructor reads
 * the promotion types from resources and creates the API key once. getUrl then rebuilds the whole
 * query string from those fields on every call, and getUrlCompleta places it after the parking
 * base URL. tratarErro turns the service's error codes into ErroConexaoException carrying the
 * server's message.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.content.Context;
import android.content.res.Resources;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.PromocaoEstacionamento;
import br.com.ralratro.mobitsplaza.util.PagarEstacionamentoUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Conexao, not ConexaoRalratroPlaza, because the parking service has its own base URL
 * (base_url_estacionamento).
 */
public class ConexaoPromocoesEstacionamentoWPS extends Conexao {
	
	protected String numeroTicket;
	protected String udId;
	protected String apiKey;
	
	private static final String VALUE_MENSAGEM = "mensagem";
	
	/**
	 * Promotion types sent as a comma-separated list, read once from a string-array resource.
	 */
	private String[] tiposPromocao;
	
	public ConexaoPromocoesEstacionamentoWPS(
			ConexaoListener listener, Context context, String numeroTicket, String udId) {
		super(listener);
		tiposPromocao = context.getResources().getStringArray(R.array.tipos_promocao_estacionamento_wps);
		this.udId = udId;
		this.numeroTicket = numeroTicket;
		
		// The key is generated once here and reused by every later getUrl call on this instance.
		this.apiKey = PagarEstacionamentoUtil.criarApiKeyExtratoWPS();
	}
	
	@Override
	protected String getUrlCompleta(){
		Resources resources = RalratroPlazaApplication.getAppContext().getResources();
		String url = resources.getString(R.string.base_url_estacionamento);
		// getUrl runs again here, so the query string is rebuilt each time the full URL is
		// requested.
		return url+getUrl();
	}
	
	@Override
	protected String getUrl(){
		Resources resources = RalratroPlazaApplication.getAppContext().getResources();
		int idEstabelecimento = resources.getInteger(R.integer.id_estabelecimento_estacionamento_wps);
		
		StringBuffer url = new StringBuffer();
		url.append("/2/promocoes");
		url.append("?apiKey=");
		url.append(this.apiKey);
		
		url.append("&idGaragem=");
		url.append(idEstabelecimento);
		
		// With a null ticket the numeroTicket parameter is left out entirely.
		if(this.numeroTicket != null){
			url.append("&numeroTicket=");
			url.append(this.numeroTicket);
		}
		
		url.append("&tiposPromocao=");
		// Commas go only between entries, so types a, b and c give "&tiposPromocao=a,b,c"; an
		// empty array leaves the parameter with no value.
		for(int i=0; i<this.tiposPromocao.length; i++){
			String tipo = this.tiposPromocao[i];
			
			if(i > 0){
				url.append(",");
			}
			
			url.append(tipo);
		}
		
		return url.toString();
	}
	
	@Override
	protected HttpEntity getParametros() throws JSONException,
			UnsupportedEncodingException, IOException {
		return null;
	}

	@Override
	protected void tratarErro(int codigoHttp, String resposta) throws Exception {
		// The body is parsed before the status is checked, so a non-JSON error body throws
		// JSONException instead of ErroConexaoException.
		JSONObject json = new JSONObject(resposta);
		String erro = "";
		
		if(!json.isNull(VALUE_MENSAGEM)){
			erro = json.getString(VALUE_MENSAGEM);
		}
		
		// Each of 401, 500, 403 and 404 maps to its own error kind, carrying the "mensagem" text
		// or an empty string; any other code returns without throwing.
		if(codigoHttp == 401){
			throw new ErroConexaoException(ErroConexaoException.NAO_AUTORIZADO, erro);
		}else if(codigoHttp == 500){
			throw new ErroConexaoException(ErroConexaoException.ERRO_SERVIDOR, erro);
		}else if(codigoHttp == 403){
			throw new ErroConexaoException(ErroConexaoException.ERRO_VALIDACAO, erro);
		}else if(codigoHttp == 404){
			throw new ErroConexaoException(ErroConexaoException.NAO_ENCONTRADO, erro);
		}
	}
	
	@Override
	protected Object trataResposta(String resposta) throws JSONException,
			ErroConexaoException {
		JSONArray jsonArray = new JSONArray(resposta);
		
		ArrayList<PromocaoEstacionamento> promocoes = new ArrayList<PromocaoEstacionamento>();
		
		for(int i=0; i<jsonArray.length(); i++){
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			PromocaoEstacionamento promocao = new PromocaoEstacionamento(jsonObject);
			promocoes.add(promocao);
		}
		
		return promocoes;
	}
	
	@Override
	protected String getMethod() {
		return "GET";
	}

}
