/*
 * Sends a password change for a store account as a form POST of the current password, the new
 * password and its confirmation. Callers set these through the setters before running the task,
 * because getParametros reads whatever the fields hold when it is called and unset fields are
 * null. A successful reply yields null. A 422 reply becomes an ERRO_VALIDACAO error whose message
 * is built from the per-field error arrays, each entry wrapped in a localized string resource. Any
 * other status goes to the base handler, and caching is switched off.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.content.Context;

import br.com.ralratro.mobitsplaza.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoTrocarSenhaContaShopping extends ConexaoRalratroPlaza {

	private static final String VALUE_SENHA = "senha";
	private static final String VALUE_PASSWORD = "password";
	private static final String VALUE_PASSWORD_CONFIRMATION = "password_confirmation";

	private String senha;
	private String novaSenha;
	private String novaSenhaConfirmacao;
	/**
	 * Used only to resolve the localized error string resources in tratarMensagemErro.
	 */
	private Context context;

	public ConexaoTrocarSenhaContaShopping(Context context, ConexaoListener callback, String loja) {
		super(callback, loja);
		this.context = context;
	}

	@Override
	protected String getUrl() {
		return "/conta/alterar_senha.json";
	}

	@Override
	protected Object trataResposta(String resposta) throws JSONException, ErroConexaoException {
		return null;
	}

	@Override
	protected HttpEntity getParametros() throws JSONException, UnsupportedEncodingException, IOException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(VALUE_SENHA, senha));
		params.add(new BasicNameValuePair(VALUE_PASSWORD, novaSenha));
		params.add(new BasicNameValuePair(VALUE_PASSWORD_CONFIRMATION, novaSenhaConfirmacao));
		return new UrlEncodedFormEntity(params, "UTF-8");
	}

	@Override
	protected String getMethod() {
		return "POST";
	}

	@Override
	protected void tratarErro(int statusCode, String resposta) throws Exception {
		if (statusCode == 422) {
			String msgErro = tratarMensagemErro(resposta);
			throw new ErroConexaoException(ErroConexaoException.ERRO_VALIDACAO, msgErro);
		} else {
			super.tratarErro(statusCode, resposta);
		}
	}

	/**
	 * Reads the "senha", "password" and "password_confirmation" arrays in that order and formats
	 * each entry into the resource string for its field, putting each entry on its own line. For
	 * example, one current-password error and one new-password error give two lines. If the body
	 * is not valid JSON, or a key holds a non-array, the exception is logged and whatever has been
	 * built so far is returned, which may be empty.
	 */
	private String tratarMensagemErro(String resposta) {
		JSONObject json;
		String errorMessage = "";
		try {
			json = new JSONObject(resposta);
			if (!json.isNull("senha")) {
				JSONArray senhaErrors = json.getJSONArray("senha");
				for (int i = 0; i < senhaErrors.length(); i++) {
					// Checks for the empty string so the newline is placed only between entries
					// and never before the first one.
					if (!errorMessage.equalsIgnoreCase("")) {
						errorMessage = errorMessage + "\n";
					}
					errorMessage = errorMessage + context.getString(R.string.erro_senha_atual, senhaErrors.getString(i));
				}
			}
			if (!json.isNull("password")) {
				JSONArray passwordErrors = json.getJSONArray("password");
				for (int i = 0; i < passwordErrors.length(); i++) {
					if (!errorMessage.equalsIgnoreCase("")) {
						errorMessage = errorMessage + "\n";
					}
					errorMessage = errorMessage + context.getString(R.string.erro_nova_senha, passwordErrors.getString(i));
				}
			}
			if (!json.isNull("password_confirmation")) {
				JSONArray passwordErrors = json.getJSONArray("password_confirmation");
				for (int i = 0; i < passwordErrors.length(); i++) {
					if (!errorMessage.equalsIgnoreCase("")) {
						errorMessage = errorMessage + "\n";
					}
					errorMessage = errorMessage + context.getString(R.string.erro_confirmacao_senha, passwordErrors.getString(i));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return errorMessage;
	}

	@Override
	protected boolean habilitarCache() {
		return false;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public void setNovaSenha(String novaSenha) {
		this.novaSenha = novaSenha;
	}

	public void setNovaSenhaConfirmacao(String novaSenhaConfirmacao) {
		this.novaSenhaConfirmacao = novaSenhaConfirmacao;
	}
}
