/*
 * Landscape variant of the highlight screen. It overrides five navigation methods so that each
 * opens a listing activity for the item's type. The activity class is resolved through the
 * application's router. The selected item is passed as an intent extra, and the activity is
 * started for a result.
 */
package br.com.ralratro.mobitsplaza.app;

import android.content.Intent;

import br.com.ralratro.mobitsplaza.ListarCuponsActivity;
import br.com.ralratro.mobitsplaza.ListarEspetaculosActivity;
import br.com.ralratro.mobitsplaza.ListarEventosActivity;
import br.com.ralratro.mobitsplaza.ListarFilmesActivity;
import br.com.ralratro.mobitsplaza.ListarPromocoesActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.model.Cupom;
import br.com.ralratro.mobitsplaza.model.Espetaculo;
import br.com.ralratro.mobitsplaza.model.Evento;
import br.com.ralratro.mobitsplaza.model.Filme;
import br.com.ralratro.mobitsplaza.model.Promocao;

public class DestaquesActivityLand extends DestaquesActivity {

	@Override
	protected void irParaFilme(Filme filme) {
		// The router is asked for the activity that corresponds to the listing class, with true as
		// the flag. The class of the returned object becomes the intent target, so whichever
		// subclass the router returns is launched.
		Intent intent = new Intent(
				getApplicationContext(),
				RalratroPlazaApplication
						.getRoteador()
						.encontrarActivityQueCorrespondeA(
								ListarFilmesActivity.class, true).getClass());
		// The receiving activity must read the item under this same key. Each type uses its own
		// key: filme, evento, promocao, espetaculo, cupom.
		intent.putExtra("filme", filme);
		// All five methods use request code 1. A result cannot be told apart by its code alone.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void irParaEvento(Evento evento) {
		Intent intent = new Intent(
				getApplicationContext(),
				RalratroPlazaApplication
						.getRoteador()
						.encontrarActivityQueCorrespondeA(
								ListarEventosActivity.class, true).getClass());
		intent.putExtra("evento", evento);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void irParaPromocao(Promocao promocao) {
		Intent intent = new Intent(
				getApplicationContext(),
				RalratroPlazaApplication
						.getRoteador()
						.encontrarActivityQueCorrespondeA(
								ListarPromocoesActivity.class, true).getClass());
		intent.putExtra("promocao", promocao);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void irParaEspetaculo(Espetaculo espetaculo) {
		Intent intent = new Intent(
				getApplicationContext(),
				RalratroPlazaApplication
						.getRoteador()
						.encontrarActivityQueCorrespondeA(
								ListarEspetaculosActivity.class, true).getClass());
		intent.putExtra("espetaculo", espetaculo);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void irParaCupom(Cupom cupom) {
		Intent intent = new Intent(
				getApplicationContext(),
				RalratroPlazaApplication
						.getRoteador()
						.encontrarActivityQueCorrespondeA(
								ListarCuponsActivity.class, true).getClass());
		intent.putExtra("cupom", cupom);
		startActivityForResult(intent, 1);
	}
}
