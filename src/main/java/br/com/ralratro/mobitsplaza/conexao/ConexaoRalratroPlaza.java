/*
 * Base for requests to the app's own server. Subclasses supply the URL, method, body and parsing,
 * and may turn caching off. getHeaders sends the API key under its configured header name and the
 * device language. It adds a cache-only directive when caching is on and there is no connection,
 * and adds the session cookie unless it is empty.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONException;

public class ConexaoRalratroPlaza extends Conexao {

	/**
	 * Left null by the one-argument constructor; only an empty string keeps the Cookie header out.
	 */
	protected String cookie;
	
	public ConexaoRalratroPlaza(ConexaoListener listener) {
		super(listener);
	}
	
	/*
	 * Construtor que recebe o cookie.
	 */
	public ConexaoRalratroPlaza(ConexaoListener listener, String cookie) {
		super(listener);
		this.cookie = cookie;
	}
	
	@Override
	protected Object trataResposta(String resposta) throws JSONException, ErroConexaoException {
		return null;
	}

	@Override
	protected String getUrl() {
		return null;
	}

	@Override
	protected String getMethod() {
		return null;
	}

	@Override
	protected HttpEntity getParametros() throws JSONException,
			UnsupportedEncodingException, IOException {
		return null;
	}
	
	protected void tratarErro(int status, String text) throws Exception {

		// Subclasses such as ConexaoMeusCupons override this to handle a 400 themselves and send
		// other statuses here.
		super.tratarErro(status, text);

	}
	
	protected Map<String,String> getHeaders() {
		
		Map<String,String> headers = new HashMap<String, String>();
		headers.put(getAPIKeyCabecalho(), getAPIKey());
		// Sends only the language code of the default locale, such as "pt", not the country.
		headers.put("Accept-Language", Locale.getDefault().getLanguage());
		
		/* Sem internet, usa apenas o conteúdo em cache, aceitando dados de até
		 * quatro semanas (2419200 segundos).
		 */
		if (habilitarCache() && !RalratroPlazaApplication.temInternet()) {	
			// Both conditions must hold: the subclass allows caching and the device reports no
			// connection.
			headers.put("Cache-Control", "only-if-cached, max-stale=" + MAX_STALE_DEFAULT);
		}
		
		// Não sendo vazio, adiciona o cookie no header da requisição.
		if (!"".equalsIgnoreCase(cookie)) {
			headers.put("Cookie", cookie);
		}
		
		return headers;
	}

	public String getAPIKeyCabecalho() {
		return RalratroPlazaApplication.getAPIKeyCabecalho();
	}
	
	private String getAPIKey() {
		return RalratroPlazaApplication.getAPIKey();
	}

	protected boolean habilitarCache() {
		// Defaults to true; subclasses that return false never send the cache-only header.
		return true;
	}
	
}
