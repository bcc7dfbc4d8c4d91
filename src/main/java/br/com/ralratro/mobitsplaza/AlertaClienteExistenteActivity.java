/*
 * Warns that the customer is already registered and, on continue, opens the login screen that the
 * app router matches to LoginNTKActivity, then waits for its result. A successful login finishes
 * this screen with RESULT_OK and the stored session cookie as tokenUsuario. Any other login result
 * just finishes it, which leaves RESULT_CANCELED.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.ContaUtil;

public class AlertaClienteExistenteActivity extends RalratroPlazaFragmentActivity {

	private static final int LOGIN_REQUEST_CODE = 1;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alerta_cliente_existente);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsUtils.sendScreenView(this, getString(R.string.ga_alerta_cpf_ja_cadastrado_parceiro_estacionamento));
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == LOGIN_REQUEST_CODE) {

			if (resultCode == RESULT_OK) {
				final Intent i = new Intent();
				i.putExtra("tokenUsuario", ContaUtil.getCookie(this));

				setResult(Activity.RESULT_OK, i);
				finish();
			} else {
				finish();
			}
		}
	}

	/**
	 * The router may return a different activity matching LoginNTKActivity, and its class is the
	 * one launched.
	 */
	public void onClickContinuar(final View view) {
		final Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador()
				.encontrarActivityQueCorrespondeA(LoginNTKActivity.class, true).getClass());
		startActivityForResult(intent, LOGIN_REQUEST_CODE);
	}

}
