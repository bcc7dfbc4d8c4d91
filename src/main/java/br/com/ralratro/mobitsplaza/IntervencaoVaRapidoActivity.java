/*
 * Asks the user to authorize or refuse coupon handling for the partner of the coupon passed as the
 * 'cupom' extra, and stores the answer per client and per partner. Both buttons write the boolean
 * key 'autorizouCuponagem_' plus the partner into a SharedPreferences file named after the client
 * id. They then finish with RESULT_OK for authorize or RESULT_CANCELED for refuse.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.Cupom;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;

/**
 * Activity que pede para o usuario autorizar a cuponagem do parceiro do cupom
 * 
 */
public class IntervencaoVaRapidoActivity extends RalratroPlazaFragmentActivity {

	private TextView btCancelar, btAutorizar;
	private Cupom cupom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intervencao_varapido);

		// Read once here; both button handlers need its partner for the key, so the caller must
		// supply it.
		cupom = getIntent().getParcelableExtra("cupom");

		btCancelar = (TextView) findViewById(R.id.cancelar_varapido);
		btCancelar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelarVaRapido();
			}
		});

		btAutorizar = (TextView) findViewById(R.id.autorizar_varapido);
		btAutorizar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				autorizarVaRapido();
			}
		});

		// Envia o fluxo para o Google Analytics
		AnalyticsUtils.sendScreenView(this, getString(R.string.ga_intervecao_parceiro_cuponagem));
	}

	public void cancelarVaRapido() {
		Cliente cliente = new Cliente(this);
		// For client id 42 and partner X this writes false to key autorizouCuponagem_X in the file
		// named 42, so one account's choice is kept apart from other accounts on the device.
		SharedPreferences.Editor editor = getSharedPreferences(String
				.valueOf(cliente.getIdCliente()), Context.MODE_PRIVATE).edit();
		editor.putBoolean("autorizouCuponagem_" + cupom.getParceiro(), false);
		// apply writes to disk in the background, while later reads of the same preferences see
		// the new value at once.
		editor.apply();
		setResult(RESULT_CANCELED);
		finish();
	}

	public void autorizarVaRapido() {
		Cliente cliente = new Cliente(this);
		SharedPreferences.Editor editor = getSharedPreferences(String
				.valueOf(cliente.getIdCliente()), Context.MODE_PRIVATE).edit();
		// Same file and key as cancelarVaRapido, set to true, so the most recent choice is the one
		// kept.
		editor.putBoolean("autorizouCuponagem_" + cupom.getParceiro(), true);
		editor.apply();
		setResult(RESULT_OK);
		finish();
	}

}
