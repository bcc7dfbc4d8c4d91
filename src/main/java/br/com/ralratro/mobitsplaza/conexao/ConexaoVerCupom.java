/*
 * Fetches one coupon by its numeric id with a GET, with caching disabled, and builds a Cupom from
 * the "cupom" object in the reply. When that object has a non-null "loja" entry, the entry is
 * parsed into a Loja and attached to the coupon.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.model.Cupom;
import br.com.ralratro.mobitsplaza.model.Loja;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoVerCupom extends ConexaoRalratroPlaza {

	private int idCupom;

	public ConexaoVerCupom(ConexaoListener callback, String loja, int idCupom) {
		super(callback, loja);
		this.idCupom = idCupom;
	}

	@Override
	protected String getUrl() {
		// The id is written as a decimal number, so idCupom 42 gives the path
		// /api/v1/cupons/42.json.
		return "/api/v1/cupons/" + idCupom + ".json";
	}

	@Override
	public Object trataResposta(String resposta) throws JSONException, ErroConexaoException {
		JSONObject json = new JSONObject(resposta);
		json = json.getJSONObject("cupom");
		Cupom cupom = new Cupom(json);
		if (!json.isNull("loja")) {
			json = json.getJSONObject("loja");
			cupom.setLoja(new Loja(json));
		}
		return cupom;
	}

	@Override
	protected String getMethod() {
		return "GET";
	}

	@Override
	protected boolean habilitarCache() {
		return false;
	}

	/**
	 * A 400 reply becomes REQUISICAO_COM_ERRO with the "errors" strings joined by newlines, so
	 * ["x","y"] gives "x\ny". Other statuses are left to the base class.
	 */
	@Override
	protected void tratarErro(int statusCode, String resposta) throws Exception {
		if (statusCode == 400) {
			String msg = "";
			JSONObject jsonResposta = new JSONObject(resposta);
			if (!jsonResposta.isNull("errors")) {
				JSONArray jsonErros = jsonResposta.getJSONArray("errors");
				for (int i = 0; i < jsonErros.length(); i++) {
					String erro = jsonErros.getString(i);
					if (!msg.isEmpty()) {
						msg += "\n";
					}
					msg += erro;

				}
			}
			throw new ErroConexaoException(ErroConexaoException.REQUISICAO_COM_ERRO, msg);
		} else {
			super.tratarErro(statusCode, resposta);
		}
	}
}
