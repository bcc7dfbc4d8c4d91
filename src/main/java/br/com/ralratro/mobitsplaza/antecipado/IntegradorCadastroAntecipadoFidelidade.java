/*
 * Loyalty variant of the integrator: it takes the loyalty app id and secret from string resources
 * and opens the intervention activity with the loyalty title and analytics screen name. The result
 * comes back through the base class's onActivityResult under REQUEST_INTERVENCAO_ANTECIPADO.
 */
package br.com.ralratro.mobitsplaza.antecipado;

import android.content.Intent;

import br.com.ralratro.mobitsplaza.IntervencaoAntecipadoActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.RalratroPlazaFragmentActivity;
import br.com.ralratro.mobitsplaza.R;

public class IntegradorCadastroAntecipadoFidelidade extends IntegradorCadastroAntecipado {

	protected IntegradorCadastroAntecipadoFidelidade(RalratroPlazaFragmentActivity a) {
		super(a);
	}

	@Override
	protected String getAppId() {
		return this.activity.getString(R.string.antecipado_fidelidade_app_id);
	}

	@Override
	protected String getAppSecret() {
		return this.activity.getString(R.string.antecipado_fidelidade_app_secret);
	}

	@Override
	protected void irParaIntervencaoAntecipado() {
		// The router returns an activity that matches IntervencaoAntecipadoActivity; only its
		// class is used to build the intent.
		Intent i = new Intent(this.activity, RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(IntervencaoAntecipadoActivity.class, true).getClass());
		i.putExtra("titulo", this.activity.getString(R.string.antecipado_intervencao_fidelidade_titulo));
		i.putExtra("res_ga_screenview", this.activity.getString(R.string.ga_intervencao_parceiro_fidelidade));
		this.activity.startActivityForResult(i, REQUEST_INTERVENCAO_ANTECIPADO);
	}
}
