/*
 * Checks the news screens against the local server. It covers the list built from the RSS feed,
 * the full item with its date and link, the tablet layout with list and detail together, and
 * sharing after a failed refresh. Screen state is reset before and after each test, and the
 * Picasso provider is registered. Screens are opened from the side menu through
 * PromocoesTest.abrirPeloMenu.
 */
package br.com.ralratro.mobitsplaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class NoticiasTest {

	@Before
	public void preparar() throws Exception {
		Apoio.garantirServidor();
		Apoio.redefinirTela();
		Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
	}

	@After
	public void depois() throws Exception {
		Apoio.redefinirTela();
	}

	/** O RSS traz título, data, descrição, conteúdo (content:encoded) e link de cada notícia. */
	@Test
	public void listaDoRssAbreANoticiaCompleta() throws Exception {
		Activity lista = PromocoesTest.abrirPeloMenu(R.id.menu_noticias);
		assertTrue(Apoio.esperar(() -> Apoio.mostra(lista, "Nova ala de expansão abre com dez lojas"), 10000));
		assertTrue(Apoio.mostra(lista, "Pague o ticket pelo celular e saia sem fila."));
		ListView lv = lista.findViewById(android.R.id.list);
		// Taps the first row already laid out; getChildAt counts visible children, not adapter
		// positions.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Activity noticia = Apoio.abrirProxima(lista);
		Apoio.esperar(() -> false, 300);
		assertTrue(Apoio.mostra(noticia, "acesso direto pela Avenida das Quedas"));
		Calendar ontem = Calendar.getInstance();
		ontem.add(Calendar.DAY_OF_MONTH, -1);
		// Matches yesterday's day and month with the trailing slash, so the check holds whatever
		// year follows. Calendar.add rolls back into the previous month or year when needed.
		assertTrue(Apoio.mostra(noticia, new SimpleDateFormat("dd/MM/").format(ontem.getTime())));
		PromocoesTest.clicar(noticia, "Ver notícia completa");
		assertTrue(org.robolectric.Shadows.shadowOf(noticia).getNextStartedActivity().getStringExtra("url").endsWith("/site/noticias/1"));
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletMostraListaENoticiaLadoALado() throws Exception {
		Activity lista = PromocoesTest.abrirPeloMenu(R.id.menu_noticias);
		assertEquals(ListarNoticiasActivityLand.class, lista.getClass());
		assertTrue(Apoio.esperar(() -> Apoio.mostra(lista, "acesso direto pela Avenida das Quedas"), 10000));
		assertTrue(Apoio.mostra(lista, "Estacionamento aceita pagamento pelo aplicativo"));
		// On a tablet the detail fragment sits in the same activity as the list.
		assertTrue(((FragmentActivity) lista).getSupportFragmentManager().findFragmentById(R.id.noticias_detalhes_frag) instanceof NoticiaFragment);
	}

	/** No tablet, uma recarga que falha mantém a lista: compartilhar a notícia aberta ainda funciona. */
	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletCompartilhaDepoisDeRecargaQueFalha() throws Exception {
		Activity lista = PromocoesTest.abrirPeloMenu(R.id.menu_noticias);
		assertTrue(Apoio.esperar(() -> Apoio.mostra(lista, "acesso direto pela Avenida das Quedas"), 10000));
		java.net.ProxySelector antes = java.net.ProxySelector.getDefault();
		// Every HTTP connection goes to a local proxy address the test expects to fail, so the
		// refresh errors. The global selector is restored in finally.
		java.net.ProxySelector.setDefault(new java.net.ProxySelector() {
			public java.util.List<java.net.Proxy> select(java.net.URI uri) {
				return java.util.Collections.singletonList(new java.net.Proxy(java.net.Proxy.Type.HTTP,
						new java.net.InetSocketAddress("127.0.0.1", 9)));
			}

			public void connectFailed(java.net.URI uri, java.net.SocketAddress sa, java.io.IOException e) {
			}
		});
		try {
			shadowOf(lista).clickMenuItem(R.id.menu_bt_atualizar);
			// Any toast counts as the refresh's error report; its text is not checked.
			assertTrue(Apoio.esperar(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
		} finally {
			java.net.ProxySelector.setDefault(antes);
		}
		// Sharing after the failure must still start a chooser, which shows the opened item
		// survived the failed refresh.
		shadowOf(lista).clickMenuItem(R.id.menu_bt_compartilhar);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(lista).getNextStartedActivity().getAction());
	}
}
