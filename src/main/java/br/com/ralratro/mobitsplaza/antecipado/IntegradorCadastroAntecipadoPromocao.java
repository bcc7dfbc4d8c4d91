/*
 * Promotion variant of the integrator, and the factory's default: it takes the promotion app id
 * and secret from string resources and opens the intervention activity with the promotion title
 * and analytics screen name. The result comes back through the base class's onActivityResult under
 * REQUEST_INTERVENCAO_ANTECIPADO.
 */
package br.com.ralratro.mobitsplaza.antecipado;

import android.content.Intent;

import br.com.ralratro.mobitsplaza.IntervencaoAntecipadoActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.RalratroPlazaFragmentActivity;
import br.com.ralratro.mobitsplaza.R;

public class IntegradorCadastroAntecipadoPromocao extends IntegradorCadastroAntecipado {

	protected IntegradorCadastroAntecipadoPromocao(RalratroPlazaFragmentActivity a) {
		super(a);
	}

	@Override
	protected String getAppId() {
		return this.activity.getString(R.string.antecipado_app_id);
	}

	@Override
	protected String getAppSecret() {
		return this.activity.getString(R.string.antecipado_app_secret);
	}

	@Override
	protected void irParaIntervencaoAntecipado() {
		Intent i = new Intent(this.activity, RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(IntervencaoAntecipadoActivity.class, true).getClass());
		i.putExtra("titulo", this.activity.getString(R.string.antecipado_intervencao_titulo));
		i.putExtra("res_ga_screenview", this.activity.getString(R.string.ga_intervencao_parceiro_promocao));
		// This request code is the one that makes the base class go on to the new Antecipado
		// registration on RESULT_OK.
		this.activity.startActivityForResult(i, REQUEST_INTERVENCAO_ANTECIPADO);
	}
}
