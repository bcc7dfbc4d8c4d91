package br.com.ralratro.mobitsplaza;

import android.content.Intent;

import br.com.ralratro.mobitsplaza.bd.DesejoBDModel;
import br.com.ralratro.mobitsplaza.model.Cupom;
import br.com.ralratro.mobitsplaza.model.Espetaculo;
import br.com.ralratro.mobitsplaza.model.Evento;
import br.com.ralratro.mobitsplaza.model.Filme;
import br.com.ralratro.mobitsplaza.model.Loja;
import br.com.ralratro.mobitsplaza.model.Noticia;
import br.com.ralratro.mobitsplaza.model.Oferta;
import br.com.ralratro.mobitsplaza.model.Promocao;

/**
 * Activity que exibe a tela de destaques.
 * 
 */
public class DestaquesActivityLand extends DestaquesActivity {

	/**
	 * In landscape, each item opens its list screen with the item as an extra, rather than a
	 * detail screen.
	 */
	@Override
	protected void irParaFilme(final Filme filme) {
		// cria a intent para iniciar a tela dos filmes
		final Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarFilmesActivity.class, true).getClass());
		intent.putExtra("filme", filme);
		// Every launch here uses request code 1, so results cannot be told apart by code.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void irParaEvento(final Evento evento) {
		// cria a intent para iniciar a tela dos eventos
		final Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarEventosActivity.class, true).getClass());
		intent.putExtra("evento", evento);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void irParaPromocao(final Promocao promocao) {
		// cria a intent para iniciar a tela das promoções
		final Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarPromocoesActivity.class, true).getClass());
		intent.putExtra("promocao", promocao);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void irParaNoticia(final Noticia noticia) {
		// cria a intent para iniciar a tela das notícias
		final Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarNoticiasActivity.class, true).getClass());
		intent.putExtra("noticia", noticia);
		startActivityForResult(intent, 1);
	}

	/**
	 * The wish is not passed, so the wish list opens without a selection.
	 */
	@Override
	protected void irParaDesejo(final DesejoBDModel desejo) {
		// cria a intent para iniciar a tela dos desejos
		final Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarDesejosActivity.class, true).getClass());
		startActivity(intent);
	}

	@Override
	protected void irParaLoja(final Loja loja) {
		// cria a intent para iniciar a tela das lojas
		final Intent intent;
		// Food stores go to the food list, and all other stores go to the general store list.
		if (loja.isAlimentacao()) {
			intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarLojasAlimentacaoActivity.class, true).getClass());
		} else {
			intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarLojasActivity.class, true).getClass());
		}
		intent.putExtra("loja", loja);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void irParaEspetaculo(final Espetaculo espetaculo) {
		// cria a intent para iniciar a tela dos espetáculos
		final Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarEspetaculosActivity.class, true).getClass());
		intent.putExtra("espetaculo", espetaculo);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void irParaVitrine(final Oferta oferta) {
		// cria a intent para iniciar a tela das ofertas
		final Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarOfertasActivity.class, true).getClass());
		intent.putExtra("oferta", oferta);
		startActivityForResult(intent, 1);
	}

	/**
	 * This screen takes no item and is started without expecting a result.
	 */
	@Override
	protected void irParaQRCode() {
		// cria a intent para iniciar a tela do QR Code
		final Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(QRCodeActivity.class, true).getClass());
		startActivity(intent);
	}

	/**
	 * This opens the full coupon list and is started without expecting a result.
	 */
	@Override
	protected void irParaCupons() {
		// cria a intent para iniciar a tela dos cupons
		final Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarCuponsActivity.class, true).getClass());
		startActivity(intent);
	}

	@Override
	protected void irParaMeusCupons() {
		// cria a intent para iniciar a tela dos cupons do usuário
		final Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarMeusCuponsActivity.class, true).getClass());
		startActivity(intent);
	}

	/**
	 * Unlike the other items, a coupon opens its own screen, looked up with false, and does not
	 * open a list.
	 */
	@Override
	protected void irParaCupom(final Cupom cupom) {
		// cria a intent para iniciar a tela do cupom
		final Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(VerCupomActivity.class, false).getClass());
		intent.putExtra("cupom", cupom);
		startActivityForResult(intent, 1);
	}
}
