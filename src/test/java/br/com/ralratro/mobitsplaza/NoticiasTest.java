package br.com.ralratro.mobitsplaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Activity noticia = Apoio.abrirProxima(lista);
		Apoio.esperar(() -> false, 300);
		assertTrue(Apoio.mostra(noticia, "acesso direto pela Avenida das Quedas"));
		Calendar ontem = Calendar.getInstance();
		ontem.add(Calendar.DAY_OF_MONTH, -1);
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
		assertTrue(((FragmentActivity) lista).getSupportFragmentManager().findFragmentById(R.id.noticias_detalhes_frag) instanceof NoticiaFragment);
	}
}
