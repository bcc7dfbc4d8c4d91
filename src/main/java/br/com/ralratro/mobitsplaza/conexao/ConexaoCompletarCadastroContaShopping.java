/*
 * Sends the account-completion request. The constructor keeps the client JSON text and an Android
 * context, setIdAparelho supplies the device token, and getParametros merges that token into the
 * client object and posts it as UTF-8 JSON. A successful reply must carry a "cliente" object,
 * which becomes a Cliente. HTTP errors 401, 409, 422 and 423 map to specific ErroConexaoException
 * codes, and a 422 body is turned into readable validation text using string resources from the
 * context.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.content.Context;

import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.util.UtilString;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoCompletarCadastroContaShopping extends
        ConexaoRalratroPlaza {

	private static final String VALUE_CLIENTE = "cliente";

	private String idAparelho;
	private String jsonCliente;
	private Context context;

	public ConexaoCompletarCadastroContaShopping(Context _context, ConexaoListener listener, String url, String jsonCliente) {
		super(listener, url);
		this.jsonCliente = jsonCliente;
		this.context = _context;
	}

	@Override
	protected Map<String, String> getHeaders() {
		Map<String, String> mapCabecalho = super.getHeaders();
		mapCabecalho.put(HTTP.CONTENT_TYPE, "application/json");

		return mapCabecalho;
	}

	@Override
	protected HttpEntity getParametros() throws JSONException,
			UnsupportedEncodingException, IOException {
		// jsonCliente must hold the text of a JSON object, otherwise JSONException is thrown here.
		// Call setIdAparelho before the body is built, because idAparelho starts out null.
		JSONObject json = new JSONObject(jsonCliente);
		json.put("token", idAparelho);

		return new StringEntity(json.toString(), HTTP.UTF_8);
	}

	@Override
	protected String getUrl() {
		return "/conta/completar.json";
	}

	@Override
	protected String getMethod() {
		return "POST";
	}

	@Override
	protected boolean habilitarCache() {
		return false;
	}

	@Override
	protected Object trataResposta(String objectJson) throws JSONException,
			ErroConexaoException {
		JSONObject json;
		// A missing or null "cliente" is reported as ERRO_JSON instead of being left to fail
		// inside Cliente; the reply is parsed again below to read it.
		if (new JSONObject(objectJson).isNull(VALUE_CLIENTE)) {
			throw new ErroConexaoException(ErroConexaoException.ERRO_JSON);
		}
		json = new JSONObject(objectJson).getJSONObject(VALUE_CLIENTE);
		Cliente cliente = new Cliente(json);
		return cliente;
	}

	@Override
	protected void tratarErro(int codigoResposta, String strRespostaServidor)
			throws Exception {

		if (codigoResposta == 401) {
			throw new ErroConexaoException(ErroConexaoException.NAO_AUTORIZADO);
		}
		if (codigoResposta == 409) {
			throw new ErroConexaoException(ErroConexaoException.NAO_FOI_POSSIVEL_CRIAR);
		}

		if (codigoResposta == 422) {
			// A 422 reply carries field errors, and their joined text travels inside the
			// exception.
			throw new ErroConexaoException(ErroConexaoException.ERRO_VALIDACAO,
					this.tratarMensagemErro(strRespostaServidor));
		}

		if (codigoResposta == 423) {
			throw new ErroConexaoException(ErroConexaoException.CLIENTE_JA_CADASTRADO);
		}

		super.tratarErro(codigoResposta, strRespostaServidor);
	}

	/**
	 * Expects an object that maps field names to arrays of messages, and joins every message as
	 * "Label: message", one per line. For example, {"nome_completo":["x","y"]} with no
	 * validacao_nome_completo string resource takes its label from UtilString.capitalizar("nome
	 * completo") and yields two lines. A null body gives "". A JSONException, such as a value that
	 * is not an array, stops the loop and returns the lines built so far.
	 */
	private String tratarMensagemErro(String strRespostaServidor) {
		if (strRespostaServidor == null) {
			return "";
		}

		JSONObject objJSON = null;
		String mensagemErro = "";
		try {
			objJSON = new JSONObject(strRespostaServidor);
			Iterator<String> iterator = objJSON.keys();
			while (iterator.hasNext()) {
				String chave = iterator.next();
				if (!objJSON.isNull(chave)) {
					JSONArray arrayValues = objJSON.getJSONArray(chave);
					for (int i = 0; i < arrayValues.length(); i++) {

						// Adds a separator only between messages, so the text never starts or ends
						// with a newline.
						if (!mensagemErro.equalsIgnoreCase("")) {
							mensagemErro += "\n";
						}

						// getIdentifier returns 0 when no string resource named validacao_<key>
						// exists, which sends the label to the fallback.
						int idValidacao = context.getResources().getIdentifier("validacao_"+chave, "string", context.getPackageName());
						String key = idValidacao > 0 ? context.getString(idValidacao) : (UtilString.capitalizar((chave.replace("_", " "))));
						mensagemErro += key + ": "
								+ arrayValues.getString(i);
					}
				}
			}
		} catch (JSONException erroRepsota) {
			erroRepsota.printStackTrace();
		}
		
		return mensagemErro;
	}

	public void setIdAparelho(String idAparelho) {
		this.idAparelho = idAparelho;

	}
}
