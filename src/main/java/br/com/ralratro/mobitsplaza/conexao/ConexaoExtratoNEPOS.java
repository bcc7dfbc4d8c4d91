/*
 * Lists parking transactions from the NEPOS service and maps the transacoes array to ReciboNEPOS.
 * It POSTs a nested JSON body holding an establishment id from resources and the client's NEPOS
 * token and user code. When the reply's response flag is false, trataResposta throws
 * ErroConexaoException. An invalid session gives NAO_AUTORIZADO; anything else gives
 * ERRO_VALIDACAO, with the server message when there is one.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.ReciboNEPOS;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoExtratoNEPOS extends Conexao {

	@Override
	protected String getUrlCompleta() {
		return RalratroPlazaApplication.getAppContext().getResources()
				.getString(R.string.base_url_nepos)
				+ getUrl();
	}
	
	@Override
	protected Map<String, String> getHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		return headers;
	}

	/**
	 * The token and user code are read from this client only when the body is built, not at
	 * construction.
	 */
	Cliente cliente;

	public ConexaoExtratoNEPOS(ConexaoListener listener, Cliente cliente) {
		super(listener);
		this.cliente = cliente;
	}
	
	@Override
	protected String getMethod() {
		return "POST";
	}

	@Override
	protected String getUrl() {
		return "/lista/transacoes";
	}

	@Override
	protected HttpEntity getParametros() throws JSONException,
			UnsupportedEncodingException, IOException {
		JSONObject obj = new JSONObject();
		JSONObject obj2 = new JSONObject();
		JSONObject obj3 = new JSONObject();
		JSONObject obj4 = new JSONObject();

		// The establishment id comes from an integer resource, not from the client.
		obj3.put("idEc", RalratroPlazaApplication
				.getAppContext().getResources().getInteger(R.integer.id_estabelecimento_estacionamento_nepos));

		obj4.put("token", cliente.getTokenNEPOS());
		obj4.put("idUsuario", cliente.getCodigoNEPOS());
		obj2.put("parametros", obj3);
		obj2.put("user", obj4);
		// The result is {"nepos":{"parametros":{"idEc":n},"user":{"token":...,"idUsuario":...}}}.
		obj.put("nepos", obj2);

		return new StringEntity(obj.toString(), getEncoding());
	}

	@Override
	public Object trataResposta(String res) throws JSONException,
			ErroConexaoException {
		// Every field is read inside the nepos object; if that object is missing, JSONException is
		// thrown.
		JSONObject json = new JSONObject(res).getJSONObject("nepos");
		if(!json.getBoolean("response")){
			// sessaoInvalida is checked first, so an invalid session wins over any message the
			// reply also carries.
			if(!json.isNull("sessaoInvalida") && json.getBoolean("sessaoInvalida")){
				throw new ErroConexaoException(ErroConexaoException.NAO_AUTORIZADO);
			} else if(!json.isNull("message")){
				throw new ErroConexaoException(ErroConexaoException.ERRO_VALIDACAO, json.getString("message"));
			} else {
				throw new ErroConexaoException(ErroConexaoException.ERRO_VALIDACAO);
			}
		}
		// transacoes is required only once response is true; if it is missing, JSONException is
		// thrown.
		JSONArray array = json.getJSONArray("transacoes");
		List<ReciboNEPOS> recibos = new ArrayList<ReciboNEPOS>();

		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			recibos.add(new ReciboNEPOS(obj));
		}

		return recibos;
	}

}
