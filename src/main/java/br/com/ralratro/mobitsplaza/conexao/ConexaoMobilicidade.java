/*
 * Base for requests to the Mobilicidade API, whose base URL comes from resources and is joined
 * with each subclass's getUrl. On every request getHeaders reads a bearer token from shared
 * preferences, and when none is stored it gets one from /token with a client-credentials POST and
 * stores it before sending it as Authorization. The request body is the customer's Mobilicidade
 * token, sent only when both a session cookie and a Mobilicidade code exist. Failures while
 * getting the token are not thrown; they are kept as text that subclasses read through
 * getErroAccessToken.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.util.ContaUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ConexaoMobilicidade extends Conexao {
	
	/**
	 * Paired with the API key to build the Basic credentials for the token request.
	 */
	private static String apiSecret = "YOUR_API_SECRET";
	
	protected Context context;
	/**
	 * Null until a token fetch fails; it is set by recuperarAccessToken and never cleared
	 * afterwards.
	 */
	private String erroAccessToken;

	public ConexaoMobilicidade(ConexaoListener listener, Context context) {
		super(listener);
		this.context = context;
		erroAccessToken = null;
	}

	@Override
	protected Map<String, String> getHeaders() {
		
		String accessToken = getAccessToken();
        if (accessToken == null) {
        	// A failed fetch returns null and null is what gets saved, so the stored token stays
        	// absent and the next request tries the fetch again.
        	accessToken = recuperarAccessToken();
        	salvarAccessToken(accessToken);
        }
		
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Authorization", String.format("Bearer %s", accessToken));
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        
		return headers;
	}

	@Override
	protected String getUrlCompleta() {
		return RalratroPlazaApplication.getAppContext().getResources().getString(R.string.base_url_mobilicidade) + getUrl();
	}

	@Override
	protected HttpEntity getParametros() throws JSONException,
			UnsupportedEncodingException, IOException {
		HttpEntity result = null;
		Cliente cliente = new Cliente(context);
		String cookie = ContaUtil.getCookie(context);
		// Both the cookie and the Mobilicidade code must be non-empty; otherwise the request goes
		// without a body.
		if (!cookie.equalsIgnoreCase("") && !cliente.getCodigoMobilicidade().equalsIgnoreCase("")) {
			result = new StringEntity(cliente.getTokenMobilicidade());
		}
		return result;
	}
	
	/**
	 * Client-credentials POST to /token using Basic auth built from the API key and secret.
	 * Returns null on any failure. Exceptions are printed and described in erroAccessToken.
	 */
	private String recuperarAccessToken() {
		String baseUrl = RalratroPlazaApplication.getAppContext().getResources().getString(R.string.base_url_mobilicidade);
        String urlCompleta = baseUrl + "/token";
        String accessToken = null;
        
        HttpURLConnection conexao = null;
        
        try {
            URL url = new URL(urlCompleta);
            conexao = (HttpURLConnection) url.openConnection();
            conexao.setRequestMethod("POST");
            // The header is "Basic " followed by the Base64 of "key:secret" with no line breaks;
            // if either value is null, no header value is built.
            conexao.setRequestProperty("Authorization", criarBasicAuthToken(getApiKey(), apiSecret)); 
            conexao.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conexao.setDoInput(true);
            // The connect timeout is 6 × 60000 ms, six minutes, and the read timeout is one
            // minute.
            conexao.setConnectTimeout(6 * 60000);
            conexao.setReadTimeout(60000);
            conexao.setDoOutput(true);
            OutputStream out = conexao.getOutputStream();
            out.write("grant_type=client_credentials".getBytes());
            out.flush();
            out.close();
            
            Integer status = null;
            try {
                // If reading the status throws, it is read once more; a 401 is kept and falls
                // through to the error message below, while any other status rethrows into the
                // IOException handler.
                status = conexao.getResponseCode();
            } catch (IOException ioe) {
                status = conexao.getResponseCode();
                // apenas o status 401 é tratado aqui; os demais repassam a exceção
                if (status != 401) {
                    throw ioe;
                }
            }
             
            if (status != 200) {
            	// The message resource is formatted with the HTTP status, so callers can see which
            	// code was returned.
            	erroAccessToken = context.getString(R.string.ga_nao_foi_possivel_obter_accesstoken, status);
            } else {
            	InputStream in = null;
            	if (status < HttpStatus.SC_BAD_REQUEST) {
            	    try {
                        in = conexao.getInputStream();
                    } catch (Exception e) {
                		e.printStackTrace();

            	    }
            	} else {
                    /* error from server */
            	    try {
                        in = conexao.getErrorStream();
                    } catch (Exception e) {
                		e.printStackTrace();
            	    }
            	}
            	
            	if (in != null) {
		        
		            String body = converteStreamEmString(in);
		            JSONObject jsonObjToken = new JSONObject(body);
		            // The token is taken from the "token" field only when "access_token" holds
		            // true; otherwise the same status message is recorded and null is returned.
		            if (jsonObjToken.getBoolean("access_token")) {
		                accessToken = jsonObjToken.getString("token");
		                in.close();
		            } else {
		                erroAccessToken = context.getString(R.string.ga_nao_foi_possivel_obter_accesstoken, status);
		            }
            	}
        	
        	}
        } catch (MalformedURLException e) {
			e.printStackTrace();
			// Each failure is recorded as the exception's text and the method returns null.
			erroAccessToken = e.toString();
        } catch (ProtocolException e) {
			e.printStackTrace();
			erroAccessToken = e.toString();
        } catch (IOException e) {
			e.printStackTrace();
			erroAccessToken = e.toString();
        } catch (JSONException e) {
			e.printStackTrace();
			erroAccessToken = e.toString();
        } finally {
        	if (conexao != null) {
        		// The finally block releases the connection on every path, success or failure.
        		conexao.disconnect();
        	}
        }
        
        return accessToken;
        
    }
	
	protected String getApiKey() {
        return RalratroPlazaApplication.getAppContext().getResources().getString(R.string.mobilicidade_api_key);
	}
    
	protected String getAccessToken() {
		// Reads the preferences file named by shared_pref_prefix under the
		// mobilicidade_access_token key and returns null when nothing is stored.
		return context.getSharedPreferences(context.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE).getString(context.getString(R.string.mobilicidade_access_token), null);
	}
	
	protected void tratarErroMobilicidade(int statusCode, String text) throws JSONException, ErroConexaoException {
		// Always throws, carrying the HTTP status and the raw response body.
		throw new ErroConexaoMobilicidadeException(statusCode, text);
	}
	
	protected String getErroAccessToken() {
		return erroAccessToken;
	}
	
	private boolean salvarAccessToken(String accessToken) {

		SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(context.getString(R.string.mobilicidade_access_token), accessToken);
		// commit writes synchronously and returns whether it worked; getHeaders ignores that
		// result.
		return editor.commit();

	}
	
	private String criarBasicAuthToken(String apiKey, String apiSecret) {
        String token = null;
        if (apiKey != null && apiSecret != null) {
            String credenciais = String.format("%s:%s", apiKey, apiSecret);
            token = "Basic " + Base64.encodeToString(credenciais.getBytes(), Base64.NO_WRAP);
        }
        return token;
    }
	
}
