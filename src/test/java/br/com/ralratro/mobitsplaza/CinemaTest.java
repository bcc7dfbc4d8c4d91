/*
 * Robolectric test against the local test server. It opens the film list from the side menu and
 * then the first film, checks the film's cast, running time and trailer section, and checks that
 * the ticket button opens the in-app site screen with the ticket site URL.
 */
package br.com.ralratro.mobitsplaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CinemaTest {

	@Before
	public void preparar() throws Exception {
		Apoio.garantirServidor();
		Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
	}

	@Test
	public void filmeMostraTrailerEComprarAbreOSiteDeIngressos() throws Exception {
		Activity lista = PromocoesTest.abrirPeloMenu(R.id.menu_filmes);
		assertTrue(Apoio.esperar(() -> Apoio.mostra(lista, "O Guardião das Águas"), 10000));
		ListView lv = lista.findViewById(android.R.id.list);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Activity filme = Apoio.abrirProxima(lista);
		// A condition that is never true makes esperar only drain the main looper for 300 ms,
		// which gives the film screen time to load its details before they are read.
		Apoio.esperar(() -> false, 300);
		assertTrue(Apoio.mostra(filme, "Helena Prado"));
		assertTrue(Apoio.mostra(filme, "112 min"));
		assertEquals(View.VISIBLE, filme.findViewById(R.id.filmes_video_youtube_frag).getVisibility());
		assertTrue(Apoio.mostra(filme, "trailer1"));

		filme.findViewById(R.id.filme_bt_ingresso).performClick();
		Activity site = Apoio.abrirProxima(filme);
		assertTrue(site instanceof ExibirSiteActivity);
		assertEquals(filme.getString(R.string.url_ingresso_ponto_com), site.getIntent().getStringExtra("url"));
	}
}
