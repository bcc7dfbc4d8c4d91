package br.com.ralratro.mobitsplaza.antecipado;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import br.com.ralratro.mobitsplaza.R;

import com.crmall.antecipado.Antecipado;

/**
 * Ponte entre o app e o SDK do Antecipado (CRMall). The SDK answers registration and entry with
 * a customer token; the token is kept on the device until the app server has stored it.
 */
public class IntegradorAntecipado {

	public static final String ANTECIPADO = "antecipado";
	public static final String TOKEN = "token_antecipado";

	/**
	 * Respostas do SDK: o token do cliente, ou o código do erro com uma mensagem para exibir.
	 */
	public interface IntegradorAntecipadoListener {
		void antecipadoSucesso(String token);

		void antecipadoErro(int codigo, String erroFallback);
	}

	/**
	 * Starts the SDK with the promotion credentials (antecipado_app_id and antecipado_app_secret).
	 */
	public static void iniciaServicoAntecipado(Context context) {
		Antecipado.init(context.getApplicationContext(),
				context.getString(R.string.antecipado_app_id),
				context.getString(R.string.antecipado_app_secret));
	}

	/**
	 * Gives the SDK the device's push token, so partner notifications reach this device. A null
	 * or empty token is not sent.
	 */
	public static void registraPushTokenAntecipado(Context context, String tokenPush) {
		if (tokenPush == null || tokenPush.length() == 0) {
			return;
		}
		Antecipado.registrarPushToken(context.getApplicationContext(), tokenPush);
	}

	/**
	 * Registers the customer with the partner using the mall account data. The token or the
	 * error comes back to the listener on the main thread.
	 */
	public static void irParaAntecipadoNovoCadastro(Activity activity, String appId, String appSecret,
			String nome, String cpf, String email, String dataNascimento, String telefone, String sexo,
			String tipoLogradouro, String logradouro, String numero, String complemento, String bairro,
			String cidade, String estado, String cep, IntegradorAntecipadoListener listener) {
		Bundle dados = new Bundle();
		dados.putString("nome", nome);
		dados.putString(Antecipado.CPF, cpf);
		dados.putString("email", email);
		dados.putString("data_nascimento", dataNascimento);
		dados.putString("telefone", telefone);
		dados.putString("sexo", sexo);
		dados.putString("tipo_logradouro", tipoLogradouro);
		dados.putString("logradouro", logradouro);
		dados.putString("numero", numero);
		dados.putString("complemento", complemento);
		dados.putString("bairro", bairro);
		dados.putString("cidade", cidade);
		dados.putString("estado", estado);
		dados.putString("cep", cep);

		Antecipado.cadastrar(activity, appId, appSecret, dados, criarCallback(listener));
	}

	/**
	 * Opens the partner area for a customer who already has a token.
	 */
	public static void irParaAntecipadoComToken(Activity activity, String appId, String appSecret,
			String token, IntegradorAntecipadoListener listener) {
		Antecipado.entrar(activity, appId, appSecret, token, criarCallback(listener));
	}

	public static void salvarToken(Context context, String token) {
		SharedPreferences preferences = context.getSharedPreferences(ANTECIPADO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(TOKEN, token);
		editor.commit();
	}

	/**
	 * Returns "" when no token is saved.
	 */
	public static String getTokenSalvo(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(ANTECIPADO, Context.MODE_PRIVATE);
		return preferences.getString(TOKEN, "");
	}

	public static boolean possuiTokenSalvo(Context context) {
		String token = getTokenSalvo(context);
		return token != null && token.length() > 0;
	}

	public static void removerToken(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(ANTECIPADO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(TOKEN);
		editor.commit();
	}

	private static Antecipado.Callback criarCallback(final IntegradorAntecipadoListener listener) {
		return new Antecipado.Callback() {
			@Override
			public void onSucesso(String token) {
				if (listener != null) {
					listener.antecipadoSucesso(token);
				}
			}

			@Override
			public void onErro(int codigo, String mensagem) {
				if (listener != null) {
					// IntegradorCadastroAntecipado compares the message with "", so it is never null.
					listener.antecipadoErro(codigo, mensagem != null ? mensagem : "");
				}
			}
		};
	}
}
