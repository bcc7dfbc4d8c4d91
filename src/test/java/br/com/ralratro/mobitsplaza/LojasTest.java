/*
 * Exercises the store screens end to end against the local server. It covers listing, sorting and
 * filtering, store details with their call, site, promotion and coupon buttons, favourites kept on
 * the server per notification token, the offline fallback, the showcase gallery, floor plan
 * filters, tablet layouts and a database upgrade. Screens are opened the way the app opens them,
 * through the router or a menu, and the next screen is taken with Apoio.abrirProxima. Helpers
 * search the view tree depth-first for shown views and read row texts, so taps go to what a user
 * would see.
 */
package br.com.ralratro.mobitsplaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import br.com.ralratro.mobitsplaza.bd.RalratroPlazaDBHelper;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.conexao.ConexaoPlanta;
import br.com.ralratro.mobitsplaza.model.FiltroDaPlanta;
import br.com.ralratro.mobitsplaza.model.Loja;

@RunWith(RobolectricTestRunner.class)
public class LojasTest {

	/**
	 * Runs both before and after each test, so shared state is the same whichever test ran
	 * earlier. It also stores false under DestaquesActivity.PRIMEIRO_ACESSO in the preference file
	 * named by shared_pref_prefix.
	 */
	@Before
	@After
	public void preparar() throws Exception {
		Apoio.redefinirTela();
		Apoio.garantirServidor();
		Robolectric.setupContentProvider(PicassoProvider.class);
		Context c = RuntimeEnvironment.getApplication();
		c.getSharedPreferences(c.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE).edit()
				.putBoolean(DestaquesActivity.PRIMEIRO_ACESSO, false).commit();
	}

	/** Abre a tela como o app a abre: classe pelo roteador, extras da chamada. */
	static Activity abrir(Class<?> tela, boolean land, Intent extras) {
		// The router returns an instance and only its class is kept. The choice depends on the
		// land flag and on the device configuration: under sw600dp with land true, the tablet test
		// gets ListarLojasActivityLand.
		Class<? extends Activity> classe = RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(tela, land).getClass();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), classe);
		if (extras != null) {
			intent.putExtras(extras);
		}
		return Robolectric.buildActivity(classe, intent).setup().get();
	}

	static void esperarTexto(Activity a, String texto) {
		// Polls for up to 8 s. The failure message lists every text on screen, to show what was
		// there instead.
		assertTrue("esperava '" + texto + "' em " + Apoio.textos(a), Apoio.esperar(() -> Apoio.mostra(a, texto), 8000));
	}

	/** Toca a linha visível da lista (android:id/list) que mostra o texto. */
	static void tocarLinha(Activity a, String texto) {
		// Takes the first shown AdapterView found depth-first from the window's root view,
		// whatever its id.
		AdapterView<?> lista = achar(a.getWindow().getDecorView(), AdapterView.class, null);
		for (int i = 0; i < lista.getCount(); i++) {
			// Builds a fresh row for each position from the adapter instead of reading on-screen
			// children, so positions not laid out are checked too.
			View linha = lista.getAdapter().getView(i, null, lista);
			List<String> t = new ArrayList<>();
			coletar(linha, t);
			// The match is exact against any TextView in the row, including nested ones gathered
			// by coletar.
			if (t.contains(texto)) {
				lista.performItemClick(linha, i, lista.getAdapter().getItemId(i));
				// The condition never holds, so this call only waits out 300 ms for the click's
				// effects.
				Apoio.esperar(() -> false, 300);
				return;
			}
		}
		throw new AssertionError("sem linha '" + texto + "'");
	}

	/**
	 * Pre-order walk that appends the text of every TextView, buttons included, to t.
	 */
	private static void coletar(View v, List<String> t) {
		if (v instanceof android.widget.TextView) {
			t.add(((android.widget.TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				coletar(((ViewGroup) v).getChildAt(i), t);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T achar(View v, Class<T> tipo, String texto) {
		// A view matches when it is of the requested type and shown, and its text equals texto
		// exactly when texto is given. A matching view that is not a TextView matches whatever
		// texto is. Example: achar(root, Button.class, "Lojas") skips hidden buttons and buttons
		// with any other label.
		if (tipo.isInstance(v) && v.isShown() && (texto == null || !(v instanceof android.widget.TextView)
				|| texto.equals(((android.widget.TextView) v).getText().toString()))) {
			return (T) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				// Returns the first match in depth-first order, checking a parent before its
				// children, and returns null when nothing matches.
				T achado = achar(((ViewGroup) v).getChildAt(i), tipo, texto);
				if (achado != null) {
					return achado;
				}
			}
		}
		return null;
	}

	static Activity inicio() {
		// Builds the home class directly, not through the router.
		return Robolectric.buildActivity(br.com.ralratro.mobitsplaza.app.DestaquesActivity.class).setup().get();
	}

	/** Abre um item do menu lateral da tela inicial. */
	static Activity peloMenu(int item) throws Exception {
		Activity inicio = inicio();
		((com.google.android.material.navigation.NavigationView) inicio.findViewById(R.id.navigation_view))
				.getMenu().performIdentifierAction(item, 0);
		// The home is then given to Apoio.abrirProxima to get the screen the menu action started.
		return Apoio.abrirProxima(inicio);
	}

	static Activity loja(int id) {
		// Only the id is set, so the name and details the tests wait for must be fetched by the
		// screen itself.
		Loja loja = new Loja();
		loja.setIdLoja(id);
		Intent extras = new Intent().putExtra(LojaActivity.LOJA, loja);
		return abrir(LojaActivity.class, false, extras);
	}

	/** Girar a tela da loja não empilha outro detalhe e mantém a loja baixada: "para cima" vai à alimentação. */
	@Test
	public void recriarALojaMantemUmDetalheEALoja() throws Exception {
		Loja pastel = new Loja();
		pastel.setIdLoja(3);
		ActivityController<LojaActivity> c = Robolectric.buildActivity(LojaActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LojaActivity.class).putExtra(LojaActivity.LOJA, pastel)).setup();
		esperarTexto(c.get(), "Casa do Pastel Tríplice");
		c.recreate();
		LojaActivity tela = c.get();
		// Gives a duplicated detail fragment up to 3 s to appear before the count is checked. An
		// early end to this wait would only mean a second fragment showed up.
		Apoio.esperar(() -> detalhes(tela) > 1, 3000);
		assertEquals(1, detalhes(tela));
		shadowOf(tela).clickMenuItem(android.R.id.home);
		// For store 3, going up starts the list with the area extra alimentacao.
		assertEquals("alimentacao", shadowOf(tela).getNextStartedActivity().getStringExtra("area"));
	}

	private static int detalhes(LojaActivity tela) {
		int n = 0;
		for (androidx.fragment.app.Fragment f : tela.getSupportFragmentManager().getFragments()) {
			// Counts fragments by container id, so fragments held in other containers are ignored.
			if (f.getId() == R.id.lojas_detalhes_frag) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void listaDeLojasAbreALoja() throws Exception {
		Activity inicio = inicio();
		achar(inicio.getWindow().getDecorView(), android.widget.Button.class, "Lojas").performClick();
		Activity lista = Apoio.abrirProxima(inicio);
		esperarTexto(lista, "Calçados Passo Firme");
		tocarLinha(lista, "Livraria Ipê Amarelo");
		Activity loja = Apoio.abrirProxima(lista);
		esperarTexto(loja, "Livros e Papelaria - Térreo");
		assertTrue(Apoio.mostra(loja, "contato@ipeamarelo.exemplo"));
		// o produto esconde o botão da planta
		assertEquals(View.GONE, loja.findViewById(R.id.bt_ir_planta_loja).getVisibility());
		achar(loja.getWindow().getDecorView(), android.widget.Button.class, "(45) 3000-1104").performClick();
		// The label "(45) 3000-1104" is dialled as tel:30001104: the parenthesised area code, the
		// space and the hyphen are all dropped.
		assertEquals("tel:30001104", shadowOf(loja).getNextStartedActivity().getDataString());
		loja.findViewById(R.id.bt_ir_site_loja).performClick();
		assertEquals("http://127.0.0.1:8089/site/lojas/1", shadowOf(loja).getNextStartedActivity().getStringExtra("url"));
		loja.findViewById(R.id.bt_ir_promos).performClick();
		// The promotions screen is not started at once after the click, so the test polls for up
		// to 5 s before taking it.
		Apoio.esperar(() -> shadowOf(loja).peekNextStartedActivity() != null, 5000);
		esperarTexto(Apoio.abrirProxima(loja), "Semana do Livro");
		loja.findViewById(R.id.bt_ir_cupons).performClick();
		esperarTexto(Apoio.abrirProxima(loja), "Marcador de páginas grátis na compra de um livro");
	}

	@Test
	public void ordenaPorNomeCategoriaEPisoEFiltraArea() throws Exception {
		Activity lista = abrir(ListarLojasActivity.class, true, null);
		esperarTexto(lista, "Livraria Ipê Amarelo");
		assertEquals("Ordenado por Ordem alfabética", ((androidx.appcompat.app.AppCompatActivity) lista).getSupportActionBar().getSubtitle().toString());
		List<String> t = Apoio.textos(lista);
		// In alphabetical order each store follows its letter header: C comes before the shoe
		// store and L before the bookshop. Stores from the expansion area are not in this list.
		assertTrue(t.toString(), t.indexOf("C") < t.indexOf("Calçados Passo Firme") && t.indexOf("L") < t.indexOf("Livraria Ipê Amarelo"));
		assertFalse(t.contains("Boutique Garoa"));

		shadowOf(lista).clickMenuItem(R.id.menu_bt_filtrar);
		// Option 2 groups the list by floor: the Térreo header, then its store, then the Piso
		// Superior header, then the store there.
		escolher(2);
		Apoio.esperar(() -> false, 300);
		t = Apoio.textos(lista);
		assertTrue(t.toString(), t.indexOf("Térreo") < t.indexOf("Livraria Ipê Amarelo")
				&& t.indexOf("Livraria Ipê Amarelo") < t.indexOf("Piso Superior") && t.indexOf("Piso Superior") < t.indexOf("Calçados Passo Firme"));

		shadowOf(lista).clickMenuItem(R.id.menu_bt_filtrar);
		// Option 1 orders the list by category text, so the Calçados category comes before Livros
		// e Papelaria.
		escolher(1);
		Apoio.esperar(() -> false, 300);
		t = Apoio.textos(lista);
		assertTrue(t.toString(), t.indexOf("Calçados") < t.indexOf("Livros e Papelaria"));

		// The expansion area, opened from the side menu, lists only its own stores.
		Activity expansao = peloMenu(R.id.menu_lojas_expansao);
		esperarTexto(expansao, "Boutique Garoa");
		assertFalse(Apoio.mostra(expansao, "Livraria Ipê Amarelo"));
		assertTrue(Apoio.mostra(expansao, "Lojas (expansão)"));
	}

	private static void escolher(int opcao) {
		// Works on the newest dialog, which must be an androidx AlertDialog. The position doubles
		// as the item id.
		ListView opcoes = ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
		opcoes.performItemClick(opcoes.getAdapter().getView(opcao, null, opcoes), opcao, opcao);
	}

	@Test
	public void semConexaoMostraAsLojasGuardadas() throws Exception {
		// Visits the food area online first, so its list is available when the network is cut.
		Activity online = abrir(ListarLojasAlimentacaoActivity.class, true, null);
		esperarTexto(online, "Casa do Pastel Tríplice");
		assertFalse(Apoio.mostra(online, "Empório Sabor da Fronteira"));

		java.net.ProxySelector antes = java.net.ProxySelector.getDefault();
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, and every HTTP connection routed to a local proxy address the
		// test expects to fail, both the connectivity check and any request report no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		java.net.ProxySelector.setDefault(new java.net.ProxySelector() {
			public List<java.net.Proxy> select(java.net.URI uri) {
				return java.util.Collections.singletonList(new java.net.Proxy(java.net.Proxy.Type.HTTP,
						new java.net.InetSocketAddress("127.0.0.1", 9)));
			}

			public void connectFailed(java.net.URI uri, java.net.SocketAddress sa, java.io.IOException e) {
			}
		});
		// The default ProxySelector is global to the JVM, so it is restored in finally; otherwise
		// later tests could not reach the server.
		try {
			Activity offline = abrir(ListarLojasAlimentacaoActivity.class, true, null);
			esperarTexto(offline, "Casa do Pastel Tríplice");
			Intent expansao = new Intent().putExtra(ListarLojasActivity.AREA, "alimentacao_expansao");
			// The expansion food area was never loaded online, so nothing is kept for it and the
			// no-connection message shows.
			Activity nunca = abrir(ListarLojasAlimentacaoActivity.class, true, expansao);
			esperarTexto(nunca, "Sem conexão com a internet.");
		} finally {
			java.net.ProxySelector.setDefault(antes);
		}
	}

	@Test
	public void favoritaLojaEAbreDosFavoritos() throws Exception {
		// Uses a token unique to this run, so the server's favourites for it start empty.
		String token = "tok-lojas-" + System.nanoTime();
		RalratroPlazaApplication.setTokenNotificacao(token);
		Activity pastel = loja(3);
		esperarTexto(pastel, "Lanches - Piso Superior");
		shadowOf(pastel).clickMenuItem(R.id.menu_bt_convidar);
		// Option 1 of the invite dialog starts an SMS with the bare sms: URI.
		escolher(1);
		assertEquals("sms:", shadowOf(pastel).getNextStartedActivity().getDataString());
		pastel.findViewById(R.id.bt_favoritar_loja).performClick();
		assertEquals("Loja adicionada aos favoritos", ShadowToast.getTextOfLatestToast());
		Activity livraria = loja(1);
		esperarTexto(livraria, "Livraria Ipê Amarelo");
		livraria.findViewById(R.id.bt_favoritar_loja).performClick();
		// The server keeps favourites in the order they were added: store 3, then store 1.
		assertTrue(Apoio.esperar(() -> "[3,1]".equals(favoritasNoServidor(token)), 5000));
		// A second tap on the same store toggles it off, both in the toast and on the server.
		livraria.findViewById(R.id.bt_favoritar_loja).performClick();
		assertEquals("Loja removida dos favoritos", ShadowToast.getTextOfLatestToast());
		assertTrue(Apoio.esperar(() -> "[3]".equals(favoritasNoServidor(token)), 5000));

		// Only store 3 is left, and its row opens a detail screen showing its phone number.
		Activity favoritos = peloMenu(R.id.menu_favoritos);
		assertFalse(Apoio.mostra(favoritos, "Livraria Ipê Amarelo"));
		tocarLinha(favoritos, "Casa do Pastel Tríplice");
		Activity detalhe = Apoio.abrirProxima(favoritos);
		esperarTexto(detalhe, "(45) 3000-1303");
	}

	/** Aparelho que atualiza o app com o banco da versao 11 (favoritos recriados na versao 4, ja com tipoLoja): o banco abre. */
	@Test
	public void atualizaBancoDaVersao11() {
		Context c = RuntimeEnvironment.getApplication();
		android.database.sqlite.SQLiteDatabase antigo = c.openOrCreateDatabase("banco_v11.db", Context.MODE_PRIVATE, null);
		// Recreates the favourites table as version 11 had it, then marks the file as version 11.
		antigo.execSQL("CREATE TABLE favoritos (_id INTEGER PRIMARY KEY ON CONFLICT ROLLBACK AUTOINCREMENT,loja_id INTEGER NOT NULL,nome TEXT NOT NULL,url_thumb TEXT TEXT NOT NULL,tipoLoja INTEGER )");
		antigo.setVersion(11);
		antigo.close();
		// Opening through the helper runs the upgrade. Reaching version 12 without an exception is
		// what the test checks.
		assertEquals(12, RalratroPlazaDBHelper.getHelperInstanceUnsafe(c, "banco_v11.db").getWritableDatabase().getVersion());
	}

	private static String favoritasNoServidor(String token) {
		// The \A delimiter matches only at the start of input, so next() returns the whole body.
		try (java.util.Scanner s = new java.util.Scanner(new java.net.URL("http://127.0.0.1:" + Apoio.PORTA + "/_estado").openStream(), "UTF-8")) {
			org.json.JSONObject aparelho = new org.json.JSONObject(s.useDelimiter("\\A").next()).getJSONObject("aparelhos").optJSONObject(token);
			// Returns null when the token is unknown. Any failure also gives null, so the polling
			// callers simply try again.
			return aparelho == null ? null : aparelho.getJSONArray("favoritas").toString();
		} catch (Exception e) {
			return null;
		}
	}

	@Test
	public void vitrineAbreGaleriaEFotoAmpliada() throws Exception {
		Activity loja = loja(2);
		esperarTexto(loja, "Calçados Passo Firme");
		loja.findViewById(R.id.bt_ir_vitrine_loja).performClick();
		Activity vitrine = Apoio.abrirProxima(loja);
		esperarTexto(vitrine, "Tênis Trilha Leve");
		assertTrue(Apoio.textos(vitrine).toString(), Apoio.mostra(vitrine, "299,00"));
		tocarLinha(vitrine, "Sandália Rio Paraná");
		Activity galeria = Apoio.abrirProxima(vitrine);
		esperarTexto(galeria, "Sandália de couro trançado feita à mão.");
		assertTrue(Apoio.mostra(galeria, "Calçados Passo Firme"));
		android.widget.Gallery fotos = galeria.findViewById(R.id.oferta_galeria);
		// Tapping the first gallery photo opens the zoom screen, whose WebView receives HTML built
		// around the image URL.
		fotos.performItemClick(fotos.getAdapter().getView(0, null, fotos), 0, 0);
		Activity zoom = Apoio.abrirProxima(galeria);
		android.webkit.WebView web = zoom.findViewById(R.id.webview_simples_zoom);
		String pagina = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(pagina, pagina.contains("<img src=\"http://127.0.0.1:8089/"));
	}

	@Test
	public void plantaAbreEFiltraPontos() throws Exception {
		PlantaActivity planta = (PlantaActivity) peloMenu(R.id.menu_planta);
		assertTrue(Apoio.mostra(planta, planta.getString(R.string.mainmenu_planta)));
		// Sem Play Services o mapa não fica pronto e a tela não baixa a planta: o resultado da
		// própria ConexaoPlanta é entregue à tela, e só o desenho no mapa ausente falha.
		final Conexao[] pronta = new Conexao[1];
		new ConexaoPlanta(new ConexaoListener() {
			public void conexaoRetornouComSucesso(Conexao c) {
				pronta[0] = c;
			}

			public void conexaoRetornouComErro(Conexao c) {
			}
		}, "").iniciar();
		assertTrue(Apoio.esperar(() -> pronta[0] != null, 5000));
		try {
			planta.conexaoRetornouComSucesso(pronta[0]);
		} catch (NullPointerException semMapa) {
		}
		assertTrue(Apoio.mostra(planta, "Térreo"));
		shadowOf(planta).clickMenuItem(R.id.menu_bt_filtro_planta);
		Activity filtros = Apoio.abrirProxima(planta);
		esperarTexto(filtros, "Caixa eletrônico");
		assertTrue(Apoio.textos(filtros).containsAll(java.util.Arrays.asList("Lojas", "Restaurantes", "Fraldário", "Desmarcar todos")));
		tocarLinha(filtros, "Caixa eletrônico");
		assertTrue(Apoio.mostra(filtros, "Marcar todos"));
		shadowOf(filtros).clickMenuItem(R.id.menu_bt_aplicar);
		ArrayList<FiltroDaPlanta> escolhidos = shadowOf(filtros).getResultIntent()
				.getParcelableArrayListExtra(ListarFiltrosDaPlantaActivity.FILTROS_SELECIONADOS);
		for (FiltroDaPlanta f : escolhidos) {
			// Every returned filter must be on except caixa_eletronico. The type string serves as
			// the failure message.
			assertEquals(f.getTipoString(), !"caixa_eletronico".equals(f.getTipoString()), f.isStatus());
		}
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletMostraListaEDetalheLadoALado() throws Exception {
		Activity lista = abrir(ListarLojasActivity.class, true, null);
		assertEquals(ListarLojasActivityLand.class, lista.getClass());
		// On a tablet the list opens with a store's detail beside it, identified here by its phone
		// number.
		esperarTexto(lista, "(45) 3000-1210");
		tocarLinha(lista, "Livraria Ipê Amarelo");
		esperarTexto(lista, "(45) 3000-1104");
		// Tapping another row replaces that detail instead of adding a second one.
		assertFalse(Apoio.mostra(lista, "(45) 3000-1210"));
	}

	/** Favorita fora da tabela de lojas: o tablet baixa a loja, e o convite por SMS a nomeia. */
	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletConvidaParaAFavoritaBaixada() throws Exception {
		br.com.ralratro.mobitsplaza.bd.FavoritoBDModel pastel = new br.com.ralratro.mobitsplaza.bd.FavoritoBDModel();
		pastel.setIdLoja(3);
		pastel.setNome("Casa do Pastel Tríplice");
		pastel.setUrlThumb("");
		pastel.setTipoLoja(1);
		// Saved directly to the local favourites store with an empty thumbnail; only the id, name
		// and tipoLoja are set.
		new br.com.ralratro.mobitsplaza.bd.FavoritoDataSource(RuntimeEnvironment.getApplication()).salvar(pastel);
		Activity favoritos = abrir(ListarFavoritosActivity.class, true, null);
		assertEquals(ListarFavoritosActivityLand.class, favoritos.getClass());
		// The phone number can only come from the store the tablet downloads, since the saved
		// favourite has none.
		esperarTexto(favoritos, "(45) 3000-1303");
		favoritos.findViewById(R.id.bt_convidar).performClick();
		escolher(1);
		assertTrue(shadowOf(favoritos).getNextStartedActivity().getStringExtra("sms_body").contains("Casa do Pastel Tríplice"));
	}

	@Test
	public void buscaNaInicialAbreALojaEncontrada() throws Exception {
		Activity inicio = inicio();
		android.view.MenuItem busca = ((androidx.appcompat.widget.Toolbar) inicio.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_bt_busca);
		busca.expandActionView();
		// Expanding the search shows the hint until three letters are typed.
		assertTrue(Apoio.mostra(inicio, "Digite ao menos três letras"));
		((androidx.appcompat.widget.SearchView) busca.getActionView()).setQuery("zzzz", false);
		esperarTexto(inicio, "Nenhum resultado encontrado.");
		((androidx.appcompat.widget.SearchView) busca.getActionView()).setQuery("pastel", false);
		esperarTexto(inicio, "Casa do Pastel Tríplice");
		assertTrue(Apoio.mostra(inicio, "Alimentação"));
		tocarLinha(inicio, "Casa do Pastel Tríplice");
		Activity loja = Apoio.abrirProxima(inicio);
		esperarTexto(loja, "Lanches - Piso Superior");
	}
}
