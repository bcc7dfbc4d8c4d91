/*
 * Lists parking transactions from the NTK service and maps the transacoes array to ReciboNTK. It
 * POSTs JSON under the mob2all key but reads the reply from mobile2all. Unlike the NEPOS body, the
 * token and user code sit directly beside parametros, with no user wrapper. A false response flag
 * becomes NAO_AUTORIZADO for an invalid session, or else ERRO_VALIDACAO with the server message
 * when present.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.ReciboNTK;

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

public class ConexaoExtratoNTK extends Conexao {

	@Override
	protected String getUrlCompleta() {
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

	/**
	 * The NTK token and code are read from this client when the body is built.
	 */
	Cliente cliente;

	public ConexaoExtratoNTK(ConexaoListener listener, Cliente cliente) {
		super(listener);
		this.cliente = cliente;
	}

	@Override
	protected String getUrl() {
		return "/lista/transacoes";
	}

	@Override
	protected String getMethod() {
		return "POST";
	}

	@Override
	protected HttpEntity getParametros() throws JSONException,
			UnsupportedEncodingException, IOException {
		JSONObject obj = new JSONObject();
		JSONObject obj2 = new JSONObject();
		JSONObject params = new JSONObject();

		// The establishment id is an integer resource specific to NTK.
		params.put("idEc", RalratroPlazaApplication
				.getAppContext().getResources()
				.getInteger(R.integer.id_estabelecimento_estacionamento_ntk));

		obj2.put("parametros", params);
		obj2.put("token", cliente.getTokenNTK());
		obj2.put("idUsuario", cliente.getCodigoNTK());

		// The result is {"mob2all":{"parametros":{"idEc":n},"token":...,"idUsuario":...}}.
		obj.put("mob2all", obj2);

		return new StringEntity(obj.toString(), getEncoding());
	}

	@Override
	public Object trataResposta(String res) throws JSONException,
			ErroConexaoException {
		// The request key is mob2all but the reply key is mobile2all. A reply without mobile2all
		// throws JSONException.
		JSONObject json = new JSONObject(res).getJSONObject("mobile2all");
		if(!json.getBoolean("response")){
			// sessaoInvalida takes precedence over any message in the same reply.
			if(!json.isNull("sessaoInvalida") && json.getBoolean("sessaoInvalida")){
				throw new ErroConexaoException(ErroConexaoException.NAO_AUTORIZADO);
			} else if(!json.isNull("message")){
				throw new ErroConexaoException(ErroConexaoException.ERRO_VALIDACAO, json.getString("message"));
			} else {
				throw new ErroConexaoException(ErroConexaoException.ERRO_VALIDACAO);
			}
		}
		// transacoes is read only on success. An empty array yields an empty list.
		JSONArray array = json.getJSONArray("transacoes");
		List<ReciboNTK> recibos = new ArrayList<ReciboNTK>();

		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			recibos.add(new ReciboNTK(obj));
		}

		return recibos;
	}

}
