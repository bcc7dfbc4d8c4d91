/*
 * Requests a password reset from the NTK service for an email address. It POSTs a nested JSON
 * body, with a JSON content-type header, to a path under the NTK base URL read from app resources.
 * The call succeeds with null only when the reply has a non-null mobile2all key and a true
 * response flag. In every other case trataResposta throws ErroConexaoException, with the server's
 * message when a non-empty one is present.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoEnviarSenhaNTK extends Conexao {

	@Override
	protected String getUrlCompleta() {
		// The host comes from the base_url_ntk string resource, so moving the service means
		// changing that resource, not this class.
		return RalratroPlazaApplication.getAppContext().getResources()
				.getString(R.string.base_url_ntk)
				+ getUrl();
	}
	
	@Override
	protected Map<String, String> getHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		return headers;
	}

	private static final String VALUE_RESPONSE = "response";
	private static final String VALUE_MENSAGEM = "message";
	private String email;
	/**
	 * Key that must be present and non-null in the reply; it is distinct from the mob2all key used
	 * in the request body.
	 */
	private static final String VALUE_CLIENTE = "mobile2all";

	public ConexaoEnviarSenhaNTK(ConexaoListener listener, String email) {
		super(listener);
		this.email = email;
	}

	@Override
	protected String getUrl() {
		return "/esquecisenha";
	}

	@Override
	protected String getMethod() {
		return "POST";
	}

	@Override
	protected HttpEntity getParametros() throws JSONException,
			UnsupportedEncodingException, IOException {
		// Builds {"mob2all":{"user":{"email":...}}} from the innermost object outward.
		JSONObject obj = new JSONObject();
		JSONObject obj2 = new JSONObject();
		JSONObject obj3 = new JSONObject();
		obj3.put("email", email);
		obj2.put("user", obj3);
		obj.put("mob2all", obj2);
		return new StringEntity(obj.toString(), getEncoding());
	}

	@Override
	protected void tratarErro(int erro, String mensagem) throws Exception {
		super.tratarErro(erro, mensagem);
	}

	@Override
	protected Object trataResposta(String res) throws JSONException,
			ErroConexaoException {
		JSONObject obj = new JSONObject(res);
		// isNull is true both for an absent key and for an explicit JSON null, so either case is
		// treated as a malformed reply.
		if (obj.isNull(VALUE_CLIENTE)) {
			throw new ErroConexaoException(ErroConexaoException.ERRO_JSON);
		}
		// The response flag is read at the top level of the reply, not inside mobile2all. If the
		// flag is missing, getBoolean throws JSONException.
		if (!obj.getBoolean(VALUE_RESPONSE)) {
			// A message equal to "" counts as no message, so the validation error is then raised
			// without text.
			if (!obj.isNull(VALUE_MENSAGEM) && !obj.getString(VALUE_MENSAGEM).equalsIgnoreCase("")) {
				throw new ErroConexaoException(ErroConexaoException.ERRO_VALIDACAO, obj.getString(VALUE_MENSAGEM));
			} else {
				throw new ErroConexaoException(ErroConexaoException.ERRO_VALIDACAO);
			}
		}
		return null;
	}


}
