/*
 * Shows the loyalty program introduction, with a benefits fragment declared in the layout. The
 * fragment is hidden when the benefits feature is disabled. When a child activity started with
 * request code 101 returns RESULT_OK, this screen also finishes with RESULT_OK.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;

public class ConhecaFidelidadeActivity extends RalratroPlazaFragmentActivity {

	/**
	 * Request code that onActivityResult matches to pass a completed registration back up.
	 */
	private static final int REQUEST_CODE_CADASTRO = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conheca_fidelidade);
		// The fragment comes from the layout, so it can be found right after setContentView.
		BeneficiosFidelidadeFragment beneficiosFrag = (BeneficiosFidelidadeFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fidelidade_conheca_beneficios_frag);

		// Hiding keeps the fragment attached but not visible.
		if (!RalratroPlazaApplication.isBeneficiosFidelidadeHabilitado()) {
			FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
			fragTransaction.hide(beneficiosFrag);
			fragTransaction.commit();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Envia medição de view para google analytics
        AnalyticsUtils.sendScreenView(this, 
                getApplication().getString(R.string.ga_conheca_fidelidade));
	}

	/**
	 * Any other request code or result leaves this screen open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_CADASTRO && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

}
