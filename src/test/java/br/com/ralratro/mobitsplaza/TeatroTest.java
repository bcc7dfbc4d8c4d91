/*
 * Robolectric tests of the theater show screens on phone and tablet layouts, opened through the
 * home menu helper from PromocoesTest against the local test server. Each checks the show's
 * details and that "Comprar ingresso" opens the in-app site with the ticket URL from resources.
 */
package br.com.ralratro.mobitsplaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class TeatroTest {

	@Before
	public void preparar() throws Exception {
		Apoio.garantirServidor();
		// Runs both before and after each test, so each one starts and ends with the same display
		// settings.
		Apoio.redefinirTela();
		Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
	}

	@After
	public void depois() throws Exception {
		Apoio.redefinirTela();
	}

	@Test
	public void espetaculoMostraFichaEComprarAbreOSiteDoTeatro() throws Exception {
		Activity lista = PromocoesTest.abrirPeloMenu(R.id.menu_espetaculos);
		assertTrue(Apoio.esperar(() -> Apoio.mostra(lista, "A Lenda de Naipi"), 10000));
		ListView lv = lista.findViewById(android.R.id.list);
		// Opens the first row, so the list's first show must be "A Lenda de Naipi".
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Activity espetaculo = Apoio.abrirProxima(lista);
		Apoio.esperar(() -> false, 300);
		assertTrue(Apoio.mostra(espetaculo, "Sábados às 17h"));
		assertTrue(Apoio.mostra(espetaculo, "Grupo Guairá"));

		PromocoesTest.clicar(espetaculo, "Comprar ingresso");
		Activity site = Apoio.abrirProxima(espetaculo);
		assertTrue(site instanceof ExibirSiteActivity);
		assertEquals(site.getString(R.string.url_ingresso_teatro_ponto_com), site.getIntent().getStringExtra("url"));
	}

	/** No tablet o detalhe ao lado da lista tem o mesmo botão de compra. */
	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletCompraPeloDetalheAoLado() throws Exception {
		Activity lista = PromocoesTest.abrirPeloMenu(R.id.menu_espetaculos);
		// Under the sw600dp qualifier the menu opens the landscape variant, whose detail sits
		// beside the list, so no row is clicked before buying.
		assertEquals(ListarEspetaculosActivityLand.class, lista.getClass());
		assertTrue(Apoio.esperar(() -> Apoio.mostra(lista, "Grupo Guairá"), 10000));
		PromocoesTest.clicar(lista, "Comprar ingresso");
		Activity site = Apoio.abrirProxima(lista);
		assertTrue(site instanceof ExibirSiteActivity);
		assertEquals(site.getString(R.string.url_ingresso_teatro_ponto_com), site.getIntent().getStringExtra("url"));
	}
}
