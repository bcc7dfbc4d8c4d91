/*
 * Checks a prepaid parking card against the parking service with a GET whose values all travel in
 * the URL path. The constructor reads the client key and the garage key from string resources. It
 * then derives apiKey once from the card number, garage key, udId and client key through
 * PagarEstacionamentoUtil, so the key is fixed for the life of the instance. getUrlCompleta puts
 * the path under base_url_estacionamento instead of the usual base URL. trataResposta accepts only
 * a "consulta" object whose cartaoValido is true.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.CartaoPrePagoWPS;
import br.com.ralratro.mobitsplaza.util.PagarEstacionamentoUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoConsultarCartaoPrePagoWPS extends Conexao {

	private static final String VALUE_CARTAO_VALIDO = "cartaoValido";
	private static final String VALUE_MENSAGEM = "mensagem";
	private static final String VALUE_CONSULTA = "consulta";

	private String numeroCartao;
	private String chaveGaragem;
	private String chaveDoCliente;
	private String udId;
	private String apiKey;

	public ConexaoConsultarCartaoPrePagoWPS(ConexaoListener listener,
			String numeroCartao, String udId) {
		super(listener);

		this.numeroCartao = numeroCartao;
		this.udId = udId;
		this.chaveDoCliente = RalratroPlazaApplication.getAppContext()
				.getResources().getString(R.string.estacionamento_api_key);
		this.chaveGaragem = String.valueOf(RalratroPlazaApplication
				.getAppContext().getResources()
				.getString(R.string.chave_garagem));

		this.apiKey = PagarEstacionamentoUtil
				.criarApiKeyRecargaCartaoPPWPS(this.numeroCartao,
						this.chaveGaragem, this.udId, this.chaveDoCliente);
	}

	@Override
	protected String getUrlCompleta() {
		return RalratroPlazaApplication.getAppContext().getResources()
				.getString(R.string.base_url_estacionamento) + getUrl();
	}

	@Override
	protected String getUrl() {
		// For card "123", garage "g", udid "u" and key "k", this gives
		// /consultarCartao/cartao/123/chaveGaragem/g/udid/u/apiKey/k.
		return "/consultarCartao/" + "cartao/" + this.numeroCartao //$NON-NLS-1$ //$NON-NLS-2$
				+ "/chaveGaragem/" + this.chaveGaragem //$NON-NLS-1$
				+ "/udid/" + this.udId + "/apiKey/" + this.apiKey;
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
	protected Object trataResposta(String objectJson) throws JSONException,
			ErroConexaoException {

		JSONObject json;
		if (new JSONObject(objectJson).isNull(VALUE_CONSULTA)) {
			throw new ErroConexaoException(ErroConexaoException.ERRO_JSON);
		}

		json = new JSONObject(objectJson).getJSONObject(VALUE_CONSULTA);
		// getBoolean throws JSONException if cartaoValido is missing. An invalid card becomes
		// ERRO_VALIDACAO, carrying the server's mensagem when one is present.
		if (!json.getBoolean(VALUE_CARTAO_VALIDO)) {
			if (!json.isNull(VALUE_MENSAGEM)) {
				throw new ErroConexaoException(ErroConexaoException.ERRO_VALIDACAO,
						json.getString(VALUE_MENSAGEM));
			} else {
				throw new ErroConexaoException(ErroConexaoException.ERRO_VALIDACAO);
			}
		}

		return new CartaoPrePagoWPS(json);
	}

}
