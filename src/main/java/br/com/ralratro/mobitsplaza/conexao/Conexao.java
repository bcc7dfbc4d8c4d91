/*
 * Runs one HTTP request on an AsyncTask background thread and reports the parsed outcome to a
 * listener on the UI thread. A subclass supplies the method, path, optional headers and optional
 * body entity, and turns the response text into an object in trataResposta. iniciar starts the
 * task; doInBackground calls enviaHttp and then trataResposta, storing the raw text, the parsed
 * object or an ErroConexaoException in fields; onPostExecute uses the returned status to choose
 * the success or error callback. Callers read results through the getters once a callback fires,
 * and cancelar detaches the listener so no callback is made.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.os.AsyncTask;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public abstract class Conexao extends AsyncTask<Void, Void, Integer> {

	private String response;
	private Object resultado;
	/**
	 * Stays 0 when no response code was ever read, for example when the connection fails before
	 * any reply arrives.
	 */
	private Integer statusCode = 0;
	
	private String parametros;
	private String cookie;
	
	private ErroConexaoException erro;
		
	private ConexaoListener listener;
		
	/**
	 * Only status 0 counts as success; every failure branch in doInBackground returns -1.
	 */
	private static final int CONEXAO_RETORNOU_COM_SUCESSO = 0;

	/**
	 * Timeouts are in milliseconds: 60 s to connect and 120 s to read.
	 */
	public static final int CONNECT_TIMEOUT = 60000;
	public static final int READ_TIMEOUT = 120000;
	public static final int MAX_STALE_DEFAULT = 2419200;
	
	public Conexao(ConexaoListener listener) {
		this.listener = listener;
	}
	
	public void iniciar() {
		// An AsyncTask runs only once, so calling iniciar twice on the same instance throws
		// IllegalStateException; create a new object for each request.
		execute();		
	}

	public void cancelar() {
		// Dropping the listener guarantees no callback, and cancel(true) sets isCancelled, which
		// interromperConexaoSeCancelada checks between request steps; a cancelled task gets the
		// empty onCancelled instead of onPostExecute.
		if(listener != null) {
			listener = null;
		}
		cancel(true);
	}
	
	protected String getUrlCompleta() {
		// Plain concatenation, for example the base URL plus "/fidelidade/saldo.json"; subclasses
		// that use another host override this method.
		return getBaseUrl() + getUrl();
	}
	
	public static String getBaseUrl() {
		return RalratroPlazaApplication.getBaseURL();
	}

	public int getStatusCode() {
		return statusCode;
	}

	@Override
	protected Integer doInBackground(Void... params) {

        int status;

        // The catch order matters: FileNotFoundException is a subclass of IOException, so it must
        // come first to map to ERRO_CACHE, and the final catch of Exception also covers the bare
        // Exception that enviaHttp throws for unhandled status codes.
        try {
			String result = enviaHttp();			
			response = result;
						
			// Parsing runs on the background thread; a JSONException from it becomes ERRO_JSON.
			Object resposta = trataResposta(response);
			resultado = resposta;
									
			status = CONEXAO_RETORNOU_COM_SUCESSO;
		} catch (ErroConexaoException e) {
			e.printStackTrace();					
			erro = e;
			
			status = -1;
		} catch (JSONException e) {
			e.printStackTrace();			
			erro = new ErroConexaoException(ErroConexaoException.ERRO_JSON);
			
			status = -1;		
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			erro = new ErroConexaoException(ErroConexaoException.ERRO_CACHE);
			
			status = -1;
		} catch(IOException e) {
			e.printStackTrace();
			
			// Connectivity is checked only after the failure, to tell a missing network
			// (SEM_INTERNET) apart from a server problem.
			if(!RalratroPlazaApplication.temInternet()) {
				erro = new ErroConexaoException(ErroConexaoException.SEM_INTERNET);
			} else {
				erro = new ErroConexaoException(ErroConexaoException.ERRO_SERVIDOR);
			}
			
			status = -1;
		} catch (Exception e) {
			e.printStackTrace();			
			erro = new ErroConexaoException(ErroConexaoException.ERRO_SERVIDOR);
			
			status = -1;
		}

        return status;
	}
	
	@Override
	protected void onPostExecute(Integer status) {
		// Runs on the UI thread, so listener code may touch views; a null listener means the
		// result is only kept in the fields.
		if(listener != null) {
			if(status == CONEXAO_RETORNOU_COM_SUCESSO) {				
				listener.conexaoRetornouComSucesso(this);
			} else {				
				listener.conexaoRetornouComErro(this);
			}		
		}
		
	}
	
	@Override
	protected void onCancelled() {
	}

	/**
	 * Only 401, 404 and 500 get their own error; any other code returns normally, so enviaHttp
	 * throws a plain Exception that doInBackground reports as ERRO_SERVIDOR. For example, 403 ends
	 * as ERRO_SERVIDOR. Subclasses can override this to inspect responseBody.
	 */
	protected void tratarErro(int statusCode, String responseBody) throws Exception {
		if(statusCode == 401) {
			throw new ErroConexaoException(ErroConexaoException.NAO_AUTORIZADO);
		} else if(statusCode == 404) {
			throw new ErroConexaoException(ErroConexaoException.NAO_ENCONTRADO);
		} else if(statusCode == 500) {
			throw new ErroConexaoException(ErroConexaoException.ERRO_SERVIDOR);
		}
	}

	/**
	 * Configures the connection, writes a body when the method has one, reads the status and the
	 * first Set-Cookie, and returns the body text for 200 or 203. Any other status goes through
	 * tratarErro and then throws. The finally block closes the stream and disconnects on every
	 * path.
	 */
	private String enviaHttp() throws Exception {

		InputStream inputStream = null;
		HttpURLConnection conexaoHttp = null;
				
		try {
			URL url = new URL(getUrlCompleta());
			
			try {
				//Configura parâmetros genéricos da chamada, inclusive os headers passados por quem extende conexão
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				
				conexaoHttp = urlConnection;
				if(conexaoHttp != null) {
					
					try {
						urlConnection.setConnectTimeout(CONNECT_TIMEOUT);
						urlConnection.setReadTimeout(READ_TIMEOUT);						

						urlConnection.setDoInput(true);
						urlConnection.setRequestMethod(getMethod());
						urlConnection.setUseCaches(true);
						
						preencherHttpHeaders(urlConnection);
						
						// The cancellation checks sit between steps because cancel(true) cannot
						// stop a call that is already blocking.
						interromperConexaoSeCancelada();						
						
						//Popula o body com os dados de envio, se houver
						if(!getMethod().equals("GET") && !getMethod().equals("DELETE")) {
							urlConnection.setDoOutput(true);
							
							interromperConexaoSeCancelada();
							
							OutputStream outputStream = urlConnection.getOutputStream();
							preencherRequesBody(outputStream);
						} else {
							urlConnection.setDoOutput(false);
						}
						
						interromperConexaoSeCancelada();
						
						try {
							// getResponseCode sends the request if it has not been sent yet.
							statusCode = conexaoHttp.getResponseCode();							
						} catch (IOException e) {
							// A failed read is retried once; a 401 goes on so its error stream can
							// be read, and any other code rethrows the original IOException.
							statusCode = conexaoHttp.getResponseCode();
							
							//Um 401 segue adiante para que o stream de erro seja lido
							if(statusCode != 401) {
								throw e;
							}
						}
						
						List<String> responseCookie = urlConnection.getHeaderFields().get("Set-Cookie");
						// Only the first Set-Cookie value is kept.
						if(responseCookie != null && responseCookie.size() > 0) {
							cookie = responseCookie.get(0);
						}
						
						interromperConexaoSeCancelada();
						
						//Se ocorreu tudo certo..
						if(statusCode == 200 || statusCode == 203) {
							inputStream = new BufferedInputStream(urlConnection.getInputStream(), 8192);
						} else {
							//caso ocorra algum erro, pega o stream de erro (haverá um json dentro desse stream)
							inputStream = new BufferedInputStream(urlConnection.getErrorStream(), 8192);
							
							String responseBody = converteStreamEmString(inputStream);
							
							//verifica se deu alguma exception, caso dê uma exception, e se seja esperado
							//essa exception será relançada de acordo com a implementação de cada API
							tratarErro(statusCode, responseBody);
							
							// Reached only when tratarErro did not throw.
							throw new Exception();
						}
						
						String responseBody = converteStreamEmString(inputStream);
						
						return responseBody;
					} catch(IOException e) {
						throw e;
					}
				} else {
					throw new Exception("Objeto da conexão está nulo.");
				}				
			} catch(IOException e) {
				throw e;
			}			
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
			
			if(conexaoHttp != null) {
				conexaoHttp.disconnect();
			}
			
		}
	}
		
	protected abstract HttpEntity getParametros() throws JSONException, UnsupportedEncodingException, IOException;
	
	/**
	 * The entity is turned into text with getEncoding and kept in parametros for
	 * getParametrosString, then written and closed. When getParametros returns null, nothing is
	 * written and the body is empty.
	 */
	protected void preencherRequesBody(OutputStream outputStream) throws JSONException, IOException {
		
		HttpEntity he = getParametros();
		
        if(he != null) {
			parametros = EntityUtils.toString(he, getEncoding());
			
			if(parametros != null) {
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, getEncoding()));        
				writer.write(parametros);		    
				writer.flush();		    
				writer.close();
				outputStream.close();
			}			
		}		
	}

	/**
	 * Reads every byte before checking the type. Fewer than 2 bytes cannot hold a gzip header and
	 * are decoded as they are. Gzipped data is decoded as UTF-8; other data uses the platform
	 * default charset.
	 */
	protected String converteStreamEmString(InputStream is) throws IOException {
		BufferedInputStream bis = new BufferedInputStream(is, 8192);
		ByteArrayBuffer baf = new ByteArrayBuffer(1024);
		int current = 0;
		while ((current = bis.read()) != -1) {
			baf.append(current);
		}
		
		byte[] bytes = baf.toByteArray();
		
		if(bytes.length < 2) {
			return new String(bytes);
		}
		
		//verifica se é gzipped
		if(isGZipped(bytes)) {
			String descompactado = converteStreamEmString(new GZIPInputStream(new ByteArrayInputStream(bytes)), "UTF-8");
			// The helper returns null when decompression hits an IOException, so it is raised
			// again here as an IOException.
			if(descompactado == null) {
				throw new IOException("Falha ao descompactar a resposta.");
			}
			return descompactado;
		} else {
			return new String(bytes);
		}
	}
	
	/**
	 * Returns null on any read error instead of throwing.
	 */
	private String converteStreamEmString(InputStream inputStream, String encoding) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int value = 0;
            while ((value = inputStream.read()) != -1) {
                baos.write(value);
            }

            baos.close();
            
            String transformado = new String(baos.toByteArray(), encoding);
            return transformado;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	private void interromperConexaoSeCancelada() throws ErroConexaoException {
		if(isCancelled()) {			
			throw new ErroConexaoException(ErroConexaoException.CONEXAO_CANCELADA);
		}
	}
	
	protected String getEncoding() {
		return "UTF-8";
	}

	private boolean isGZipped(byte[] bytes) throws IOException {
		// Joins the first two bytes little-endian: the gzip header bytes 0x1f, 0x8b give 0x8b1f,
		// which equals GZIP_MAGIC.
		int head = (int) ((bytes[0] & 0xFF) | ((bytes[1] << 8 ) & 0xFF00));
		return ( GZIPInputStream.GZIP_MAGIC == head );	   
	}
	
	protected abstract String getMethod();
	protected abstract String getUrl();
	protected abstract Object trataResposta(String response) throws JSONException, ErroConexaoException;
	/**
	 * By default no extra headers are sent; preencherHttpHeaders skips a null map.
	 */
	protected Map<String, String> getHeaders() { return null; }
	
	private void preencherHttpHeaders(HttpURLConnection conexao) {
		if(conexao == null) {
			return;
		}
		
		Map<String, String> headers = getHeaders();		
		if(headers == null) {
			return;
		}
		
		for (Map.Entry<String, String> header : headers.entrySet()) {
			conexao.setRequestProperty(header.getKey(), header.getValue());
		}
	}

	/**
	 * Setting null suppresses the callback without cancelling the request.
	 */
	public void setListener(ConexaoListener listener) {
		this.listener = listener;
	}

	public Object getResultado() {
		return resultado;
	}

	public ErroConexaoException getErro() {
		return erro;
	}

	public String getCookie() {
		return cookie;
	}

	public String getParametrosString() {
		// Empty until a body has been serialized, so callers never get null.
		if(parametros == null) {
			return "";
		}
		
		return parametros;
	}

	public String getResponse() {
		if(response == null) {
			return "";
		}
		
		return response;
	}
}
