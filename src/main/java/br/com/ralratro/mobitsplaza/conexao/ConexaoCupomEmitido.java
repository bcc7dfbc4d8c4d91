/*
 * Fetches one issued coupon by id with a GET to "/api/v1/cupons_emitidos/<id>.json", with caching
 * turned off. The reply becomes a CupomEmitido, with its nested Cupom and Loja attached when
 * present. A QR code URL is built from base_url, "/qrcode?dados=" and the URL-encoded
 * "url_resgate". HTTP 400 errors are joined into one message and other statuses go to the parent
 * handler.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.content.Context;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.Cupom;
import br.com.ralratro.mobitsplaza.model.CupomEmitido;
import br.com.ralratro.mobitsplaza.model.Loja;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoCupomEmitido extends ConexaoRalratroPlaza{
	private Context context;
	private int idCupom;

	public ConexaoCupomEmitido(Context context, ConexaoListener listener, String authToken, int idCupom) {
		super(listener, authToken);
		this.context = context;
		this.idCupom = idCupom;
	}

	@Override
	protected String getUrl(){
		StringBuffer sb = new StringBuffer();
		sb.append("/api/v1/cupons_emitidos/");
		sb.append(idCupom);
		sb.append(".json");
		return sb.toString();
	}

	@Override
	public Object trataResposta(String resposta) throws JSONException, ErroConexaoException {
		JSONObject json = new JSONObject(resposta);
		
		CupomEmitido cupomEmitido = new CupomEmitido(json);
		if (!json.isNull("cupom")) {
			JSONObject jsonCupom = json.getJSONObject("cupom");
			Cupom cupom = new Cupom(jsonCupom);
			if (!jsonCupom.isNull("loja")) {
				JSONObject jsonLoja = jsonCupom.getJSONObject("loja");
				cupom.setLoja(new Loja(jsonLoja));
			}
			cupomEmitido.setCupom(cupom);
		}
		if (!json.isNull("url_resgate")){
			try {
				// URLEncoder encodes the redemption URL as form data, e.g. "a b" becomes "a+b" and
				// "/" becomes "%2F".
				cupomEmitido.setUrlQrCode(context.getString(R.string.base_url).concat("/qrcode?dados=").concat(URLEncoder.encode(json.getString("url_resgate"), "UTF-8")));
			}catch(UnsupportedEncodingException e) {
				// UTF-8 is always supported, so this path is not expected; if it ran, the QR code
				// URL would stay unset.
				e.printStackTrace();
			}
		}
		return cupomEmitido;
	}

	@Override
	protected void tratarErro(int statusCode, String resposta) throws Exception {
		if (statusCode == 400) {
			String mensagem = "";
			JSONObject json = new JSONObject(resposta);
			if (!json.isNull("errors")) {
				JSONArray jsonErros = json.getJSONArray("errors");
				for (int i = 0; i < jsonErros.length(); i++) {
					// Errors are joined one per line, e.g. ["x","y"] gives "x\ny"; a missing
					// "errors" array gives an empty message.
					if (!mensagem.isEmpty()) {
						mensagem = mensagem + "\n";
					}
					mensagem = mensagem + jsonErros.getString(i);
				}
			}
			throw new ErroConexaoException(ErroConexaoException.REQUISICAO_COM_ERRO, mensagem);
		} else {
			super.tratarErro(statusCode, resposta);
		}
	}
	
	@Override
	protected boolean habilitarCache() {
		return false;
	}

	@Override
	protected String getMethod() {
		return "GET";
	}
}
