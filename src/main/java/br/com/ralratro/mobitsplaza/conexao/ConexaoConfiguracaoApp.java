/*
 * Fetches the general app configuration for the android platform with a body-less GET and no
 * cache. The reply is decrypted with UtilString.decrypt, parsed as JSON and saved into the
 * ConfiguracaoApp instance for the application context. That same instance is returned to the
 * caller.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.content.Context;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.model.ConfiguracaoApp;
import br.com.ralratro.mobitsplaza.util.UtilString;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoConfiguracaoApp extends ConexaoRalratroPlaza {

	/** Construtor */
	public ConexaoConfiguracaoApp(ConexaoListener conexaoListener, String urlBase) {
		super(conexaoListener, urlBase);
	}

	@Override
	protected Object trataResposta(String objectJson) throws JSONException,
			ErroConexaoException {
		Context context = RalratroPlazaApplication.getAppContext();
		
		// Decryption comes before parsing; only the decrypted text is handed to JSONObject.
		String decryptJson = UtilString.decrypt(context, objectJson);
		
		ConfiguracaoApp configuracaoApp = ConfiguracaoApp.getInstance(context);
		configuracaoApp.salvar(new JSONObject(decryptJson));

		return configuracaoApp;
	}

	@Override
	protected String getUrl() {
		return "/api/v1/conf/gerais.json?plataforma=android";  
	}

	@Override
	protected String getMethod() {
		return "GET";
	}

	@Override
	protected HttpEntity getParametros() throws JSONException,
			UnsupportedEncodingException, IOException {
		return null;
	}

	@Override
	protected boolean habilitarCache() {
		return false;
	}
}
