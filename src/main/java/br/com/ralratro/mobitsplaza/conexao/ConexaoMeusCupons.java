/*
 * Fetches the signed-in user's issued coupons with a GET to /api/v1/cupons_emitidos.json and turns
 * the JSON reply into a list of sections grouped by temporal status. The cookie given to the
 * constructor goes out through the parent's headers. trataResposta checks each of five known
 * status keys and builds one section for each key present, and getCuponsEmitidosDeSecao turns each
 * array into coupon objects with their nested coupon and store. A 400 reply becomes an
 * ErroConexaoException carrying the server's messages, and other error statuses go to the parent
 * handler. Caching is turned off, so an offline request never falls back to cached data.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.content.Context;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.Cupom;
import br.com.ralratro.mobitsplaza.model.CupomEmitido;
import br.com.ralratro.mobitsplaza.model.Loja;
import br.com.ralratro.mobitsplaza.util.SecaoCuponsEmitidos;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoMeusCupons extends ConexaoRalratroPlaza {

	/**
	 * Used only to read the base_url resource when building each coupon's QR code address.
	 */
	private Context context;
	
	public ConexaoMeusCupons(Context context, ConexaoListener listener, String cookie) {
		super(listener, cookie);
		this.context = context;
	}
	
	@Override
    public Object trataResposta(String text) throws JSONException, ErroConexaoException {
		
		JSONObject json = new JSONObject(text);
		
		// Sections always come out in the order a_expirar, emitido, expirado, consumido,
		// cancelado, whatever the key order in the JSON; a missing or null key skips its section,
		// so a reply of {} yields an empty list.
		ArrayList<SecaoCuponsEmitidos> result = new ArrayList<SecaoCuponsEmitidos>();
		
		if (!json.isNull("a_expirar")) {
			JSONArray array = json.getJSONArray("a_expirar");
			SecaoCuponsEmitidos secao = new SecaoCuponsEmitidos();
			// The section status is looked up in mapGrupos under the same string used as the JSON
			// key.
			secao.setStatusTemporal(SecaoCuponsEmitidos.mapGrupos.get("a_expirar"));
			secao.setCuponsEmitidos(getCuponsEmitidosDeSecao(array));
			result.add(secao);
		}
		
		if (!json.isNull("emitido")) {
			JSONArray array = json.getJSONArray("emitido");
			SecaoCuponsEmitidos secao = new SecaoCuponsEmitidos();
			secao.setStatusTemporal(SecaoCuponsEmitidos.mapGrupos.get("emitido"));
			secao.setCuponsEmitidos(getCuponsEmitidosDeSecao(array));
			result.add(secao);
		}
		
		if (!json.isNull("expirado")) {
			JSONArray array = json.getJSONArray("expirado");
			SecaoCuponsEmitidos secao = new SecaoCuponsEmitidos();
			secao.setStatusTemporal(SecaoCuponsEmitidos.mapGrupos.get("expirado"));
			secao.setCuponsEmitidos(getCuponsEmitidosDeSecao(array));
			result.add(secao);
		}
		
		if (!json.isNull("consumido")) {
			JSONArray array = json.getJSONArray("consumido");
			SecaoCuponsEmitidos secao = new SecaoCuponsEmitidos();
			secao.setStatusTemporal(SecaoCuponsEmitidos.mapGrupos.get("consumido"));
			secao.setCuponsEmitidos(getCuponsEmitidosDeSecao(array));
			result.add(secao);
		}
		
		if (!json.isNull("cancelado")) {
			JSONArray array = json.getJSONArray("cancelado");
			SecaoCuponsEmitidos secao = new SecaoCuponsEmitidos();
			secao.setStatusTemporal(SecaoCuponsEmitidos.mapGrupos.get("cancelado"));
			secao.setCuponsEmitidos(getCuponsEmitidosDeSecao(array));
			result.add(secao);
		}
		
		return result;
	}
	
	@Override
	protected void tratarErro(int status, String text) throws Exception {

		// Se for erro de validação dos parâmetros, retorna o erro.
		if (status == HttpStatus.SC_BAD_REQUEST) {
			// Server messages are joined with newlines, so {"errors":["a","b"]} becomes "a\nb";
			// with no errors key the exception is still thrown, with an empty message.
			String erro = "";
			JSONObject json = new JSONObject(text);
			if (!json.isNull("errors")) {
				JSONArray array = json.getJSONArray("errors");
				for (int i = 0; i < array.length(); i++) {
					// The separator goes only before the second and later messages, so the result
					// never starts with a newline.
					if (!erro.isEmpty())
						erro = erro + "\n";
					String s = array.getString(i);
					erro = erro + s;				
				}
			}
			throw new ErroConexaoException(ErroConexaoException.REQUISICAO_COM_ERRO, erro);
		} else {
			super.tratarErro(status, text);
		}
		
	}
	
	private ArrayList<CupomEmitido> getCuponsEmitidosDeSecao(JSONArray array) throws JSONException, ErroConexaoException {

		ArrayList<CupomEmitido> lista = new ArrayList<CupomEmitido>();
		for (int i = 0; i < array.length(); i++) {
			// A non-object element makes getJSONObject throw, which aborts the whole reply rather
			// than skipping that coupon.
			JSONObject jsonCupomEmitido = array.getJSONObject(i);
			CupomEmitido cupomEmitido = new CupomEmitido(jsonCupomEmitido);
			if (!jsonCupomEmitido.isNull("cupom")) {
				JSONObject jsonCupom = jsonCupomEmitido.getJSONObject("cupom");
				Cupom cupom = new Cupom(jsonCupom);
				if (!jsonCupom.isNull("loja")) {
					JSONObject jsonLoja = jsonCupom.getJSONObject("loja");
					Loja loja = new Loja(jsonLoja);
					cupom.setLoja(loja);
				}
				cupomEmitido.setCupom(cupom);
			}
			if (!jsonCupomEmitido.isNull("url_resgate")) {
				try {
					// The QR address is base_url + "/qrcode?dados=" + the form-encoded
					// url_resgate, so a space in it becomes "+"; if encoding throws, the address
					// stays unset but the coupon is still added.
					cupomEmitido.setUrlQrCode(context.getString(R.string.base_url) + "/qrcode?dados=" + URLEncoder.encode(jsonCupomEmitido.getString("url_resgate"), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			lista.add(cupomEmitido);
		}
		
		return lista;
	}
	
	@Override
	protected String getUrl() {
		return "/api/v1/cupons_emitidos.json";
	}
	
	@Override
	protected String getMethod() {
		return HttpGet.METHOD_NAME;
	}
	
	@Override
	protected boolean habilitarCache() {
		// Returning false means the parent never adds the only-if-cached header, even without
		// internet.
		return false;
	}

}
