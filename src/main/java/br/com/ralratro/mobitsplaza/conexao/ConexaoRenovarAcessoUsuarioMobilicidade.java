/*
 * Posts the user's token to renew access and parses the returned account into a Cliente.
 * setUserToken must be called before the request is built, since getParametros reads the field.
 * Errors 401 and 409 get their own kinds, and other codes go to the base handling. Caching is off
 * for this request.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.model.Cliente;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoRenovarAcessoUsuarioMobilicidade extends ConexaoRalratroPlaza {

	private static final String VALUE_CLIENTE = "cliente";

	public ConexaoRenovarAcessoUsuarioMobilicidade(ConexaoListener listener,
			String url) {
		super(listener, url);
	}

	private String userToken;
	@Override
	protected HttpEntity getParametros() throws JSONException,
			UnsupportedEncodingException, IOException {
		// The body is the bare form pair; if no token was set, string concatenation sends
		// "mobilicidade_token=null".
		return new StringEntity("mobilicidade_token="+userToken);
	}

	@Override
	protected Object trataResposta(String resposta) throws JSONException,
			ErroConexaoException {
		JSONObject jsonCliente;
		
		// Same rule as the account lookup: a missing or null "cliente" means ERRO_JSON.
		if(new JSONObject(resposta).isNull(VALUE_CLIENTE))
		{
			throw new ErroConexaoException(ErroConexaoException.ERRO_JSON);
		}
		
		jsonCliente = new JSONObject(resposta).getJSONObject(VALUE_CLIENTE);
		
		Cliente cliente = new Cliente(jsonCliente);
		
		return cliente;
	}

	@Override
	protected void tratarErro(int codigoHttp, String resposta) throws Exception{
		if(codigoHttp == 401) {
			throw new ErroConexaoException(ErroConexaoException.NAO_AUTORIZADO);
		}else if(codigoHttp == 409){
			throw new ErroConexaoException(ErroConexaoException.NAO_FOI_POSSIVEL_CRIAR);
		}else{
			super.tratarErro(codigoHttp, resposta);
		}	
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}	
	
	@Override
	protected String getMethod() {
		return "POST";
	}	

	@Override
	protected String getUrl() {
		return "/conta/mobilicidade/renovar_token.json";
	}
	
	@Override
	protected boolean habilitarCache(){
		return false;
	}

}
