/*
 * Follows the same flow as AlertaClienteExistenteActivity and reuses the alerta_cliente_existente
 * layout, but replaces its title and description with Mobilicidade strings, logs its own screen
 * name and routes to the Mobilicidade login.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.ContaUtil;

public class AlertaClienteExistenteMobilicidadeActivity extends RalratroPlazaFragmentActivity {

	private static final int LOGIN_REQUEST_CODE = 1;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alerta_cliente_existente);

		final TextView titulo = (TextView) findViewById(R.id.alerta_cliente_existente_titulo);
		titulo.setText(R.string.mobilicidade_alerta_cliente_existente_titulo);

		final TextView descricao = (TextView) findViewById(R.id.alerta_cliente_existente_descricao);
		descricao.setText(R.string.mobilicidade_alerta_cliente_existente_descricao);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsUtils.sendScreenView(this, getString(R.string.ga_alerta_cpf_ja_cadastrado_mobilicidade));
	}

	/**
	 * Only LOGIN_REQUEST_CODE results are handled. RESULT_OK passes the stored cookie back as
	 * tokenUsuario, and any other result finishes with the default RESULT_CANCELED.
	 */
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
	 * Launches whatever activity the router matches to LoginMobilicidadeActivity, so its result
	 * arrives in onActivityResult under LOGIN_REQUEST_CODE.
	 */
	public void onClickContinuar(final View view) {
		final Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador()
				.encontrarActivityQueCorrespondeA(LoginMobilicidadeActivity.class, true).getClass());
		startActivityForResult(intent, LOGIN_REQUEST_CODE);
	}

}
