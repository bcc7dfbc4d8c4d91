/*
 * Tests the screens for the mall, its services, nearby services, contact, about, social networks,
 * site and terms in Robolectric against the local test server. Each screen is built through the
 * application's router, as the app builds it. Tests wait for server data, then check views and the
 * intents the screens start. Server-side effects are read back over HTTP from /_estado paths.
 * Installed apps, missing network and a tablet screen are simulated with Robolectric shadows and
 * qualifiers.
 */
package br.com.ralratro.mobitsplaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import br.com.ralratro.mobitsplaza.model.ServicoShopping;
import br.com.ralratro.mobitsplaza.model.Servico;

import com.google.android.material.navigation.NavigationView;

import java.net.URL;
import java.util.Scanner;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Shopping, serviços do shopping e do bairro, contato, sobre, redes sociais, site e termos de uso,
 * contra o servidor substituto.
 */
@RunWith(RobolectricTestRunner.class)
public class InformacoesTest {

	@Before
	public void preparar() throws Exception {
		Apoio.garantirServidor();
		// Picasso takes its context from this provider, which Robolectric does not create by
		// itself.
		Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
	}

	@After
	public void esquecerTamanhoDaTela() throws Exception {
		// Runs after every test; the tablet test also calls it first, bracketing the one test
		// whose @Config changes the screen qualifiers.
		Apoio.redefinirTela();
	}

	@Test
	public void shoppingMostraOsHorariosDoServidorELevaAosServicos() throws Exception {
		Activity shopping = abrir(ShoppingActivity.class, null);
		// Opening hours and address come from the server, so the test waits up to eight seconds.
		assertTrue(Apoio.esperar(() -> Apoio.mostra(shopping, "segunda a sábado, das 10h às 22h"), 8000));
		assertTrue(Apoio.mostra(shopping, "Avenida das Quedas, 1500"));
		// "Como chegar" do menu rotula o mapa com o mesmo endereco
		Activity home = abrir(br.com.ralratro.mobitsplaza.app.DestaquesActivity.class, null);
		((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.menu_como_chegar, 0);
		// The map intent's data carries the same address after an opening parenthesis, as a label.
		assertTrue(shadowOf(home).getNextStartedActivity().getDataString().contains("(Avenida das Quedas, 1500"));

		shopping.findViewById(R.id.telefone_shopping).performClick();
		// The dial Uri keeps only the digits of the displayed number.
		assertEquals("tel:30001500", shadowOf(shopping).getNextStartedActivity().getDataString());
		clicarNoTexto(shopping, "Serviços do shopping");
		Activity servicos = Apoio.abrirProxima(shopping);
		assertTrue(servicos instanceof ListarServicosDoShoppingActivity);
		assertTrue(Apoio.esperar(() -> Apoio.mostra(servicos, "Fraldário"), 8000));
	}

	@Test
	public void servicoDoShoppingAbreOWhatsAppSoQuandoInstalado() throws Exception {
		Activity lista = abrir(ListarServicosDoShoppingActivity.class, null);
		ListView listView = lista(lista, R.id.shopping_servicos_frag);
		// Finds the first row whose item is a WhatsApp contact, wherever the server places it.
		int posicao = posicao(listView, o -> o instanceof ServicoShopping.Contato
				&& ((ServicoShopping.Contato) o).getTipoContato() == ServicoShopping.Contato.TIPO_WHATSAPP);
		// With WhatsApp not installed, the row's contact button is disabled.
		assertFalse(botaoDaLinha(listView, posicao).isEnabled());

		// Registers a package named com.whatsapp, so the screen now finds the app.
		instalar("com.whatsapp");
		botaoDaLinha(listView, posicao).performClick();
		// Com o WhatsApp instalado a tela termina em onCreate, e o Android então não a retoma.
		Intent pedido = shadowOf(lista).getNextStartedActivity();
		// Only create() is run, because the screen finishes in onCreate and would not be resumed.
		Activity whatsApp = Robolectric.buildActivity(WhatsAppActivity.class, pedido).create().get();
		assertEquals(WhatsAppActivity.class.getName(), pedido.getComponent().getClassName());
		assertTrue(whatsApp.getIntent().getStringExtra("telefone").endsWith("99900-1500"));
		Intent conversa = shadowOf(whatsApp).getNextStartedActivity();
		// The conversation intent uses the formatted number with smsto: and is limited to the
		// WhatsApp package.
		assertEquals("smsto:(45) 99900-1500", conversa.getDataString());
		assertEquals("com.whatsapp", conversa.getPackage());
		assertTrue(whatsApp.isFinishing());
	}

	@Test
	public void servicoDoBairroAbreODetalhe() throws Exception {
		Activity lista = abrir(ListarServicosDoBairroActivity.class, null);
		ListView listView = lista(lista, R.id.servicos_lista_frag);
		int posicao = posicao(listView, o -> o instanceof Servico && ((Servico) o).getNome().equals("Farmácia Boa Saúde"));
		// Row views come from the adapter with no convertView, because the item may be off screen
		// and have no child view.
		listView.performItemClick(listView.getAdapter().getView(posicao, null, listView), posicao, 0);

		Activity detalhe = Apoio.abrirProxima(lista);
		assertTrue(detalhe instanceof ServicoActivity);
		assertTrue(Apoio.mostra(detalhe, "Farmácias"));
		assertTrue(Apoio.mostra(detalhe, "Avenida das Quedas, 1620"));
		// Tapping the phone text dials it with punctuation and spaces removed.
		clicarNoTexto(detalhe, "(45) 3100-2424");
		assertEquals("tel:31002424", shadowOf(detalhe).getNextStartedActivity().getDataString());
	}

	@Test
	@Config(qualifiers = "sw600dp-land")
	public void noTabletOServicoDoBairroAbreAoLadoDaLista() throws Exception {
		// Resets the screen before building the activity under the sw600dp-land qualifier.
		Apoio.redefinirTela();
		Activity lista = abrir(ListarServicosDoBairroActivity.class, null);
		// On this screen size the router returns the landscape variant.
		assertTrue(lista instanceof ListarServicosDoBairroActivityLand);
		ListView listView = lista(lista, R.id.servicos_lista_frag);
		// The hotel description is already shown before any item is clicked.
		assertTrue(Apoio.mostra(lista, "Hotel a 800 metros do shopping, com traslado."));

		int posicao = posicao(listView, o -> o instanceof Servico && ((Servico) o).getNome().equals("Farmácia Boa Saúde"));
		listView.performItemClick(listView.getAdapter().getView(posicao, null, listView), posicao, 0);
		// On a tablet the detail opens beside the list in the same activity.
		assertTrue(Apoio.esperar(() -> Apoio.mostra(lista, "Aberta 24 horas."), 3000));
		// No new activity is started for the detail.
		assertEquals(null, shadowOf(lista).getNextStartedActivity());
	}

	@Test
	public void sobreLevaAoContatoQueChegaAoServidor() throws Exception {
		Activity sobre = abrir(SobreActivity.class, null);
		assertTrue(Apoio.mostra(sobre, "v1.0"));
		clicarNoTexto(sobre, "Avaliar o aplicativo");
		// Rating opens the store page for the app's package through a market: Uri.
		assertEquals("market://details?id=br.com.ralratro.mobitsplaza.app.cataratasjlshopping",
				shadowOf(sobre).getNextStartedActivity().getDataString());
		clicarNoTexto(sobre, "Fale conosco");
		Activity contato = Apoio.abrirProxima(sobre);
		assertTrue(contato instanceof ContatoActivity);

		// The nanoTime suffix makes the name unique, so it can be found in the server's record of
		// contacts.
		String nome = "Visitante " + System.nanoTime();
		preencher(contato, nome, "visitante@exemplo.com.br", "Estacionamento", "Faltam vagas para bicicletas.");
		shadowOf(contato).clickMenuItem(R.id.menu_bt_enviar);
		assertTrue(Apoio.esperar(() -> "Mensagem enviada. Obrigado pelo contato!".equals(ShadowToast.getTextOfLatestToast()), 8000));
		// After a successful send, the form fields are cleared.
		assertEquals("", ((EditText) contato.findViewById(R.id.nome)).getText().toString());
		// Reads back what the server received; the subject arrives with the "[App Android] "
		// prefix.
		String contatos = ler("/_estado/contatos");
		assertTrue(contatos.contains(nome));
		assertTrue(contatos.contains("[App Android] Estacionamento"));
	}

	@Test
	public void contatoConfereOsCamposEAConexaoAntesDeEnviar() throws Exception {
		Activity contato = abrir(ContatoActivity.class, null);
		shadowOf(contato).clickMenuItem(R.id.menu_bt_enviar);
		// With all fields empty, every error is shown in one toast, in field order, each ending
		// with a newline.
		assertEquals("Informe o seu nome.\nInforme o seu e-mail.\nInforme o assunto.\nEscreva a sua mensagem.\n",
				ShadowToast.getTextOfLatestToast());

		String nome = "Sem rede " + System.nanoTime();
		preencher(contato, nome, "visitante@exemplo", "Assunto", "Mensagem");
		shadowOf(contato).clickMenuItem(R.id.menu_bt_enviar);
		// Only the e-mail error remains, because the address has no domain suffix.
		assertEquals("Informe um e-mail válido.\n", ShadowToast.getTextOfLatestToast());

		((EditText) contato.findViewById(R.id.email)).setText("visitante@exemplo.com");
		// With no active network, the screen must refuse before sending anything.
		shadowOf((ConnectivityManager) contato.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		shadowOf(contato).clickMenuItem(R.id.menu_bt_enviar);
		assertEquals(contato.getString(R.string.erro_contato), ShadowToast.getTextOfLatestToast());
		// Short pause so a stray request would have reached the server before its contacts are
		// read.
		Apoio.esperar(() -> false, 300);
		assertFalse(ler("/_estado/contatos").contains(nome));
	}

	@Test
	public void redeSocialAbreOAppOuAPagina() throws Exception {
		Activity lista = abrir(ListarMidiasSociaisActivity.class, null);
		ListView listView = lista(lista, R.id.midias_sociais_lista_frag);
		// Position 1 without the app installed opens the page in the in-app browser.
		listView.performItemClick(null, 1, 1);
		Activity site = Apoio.abrirProxima(lista);
		assertTrue(site instanceof ExibirSiteActivity);
		assertEquals(lista.getString(R.string.twitter_url), shadowOf((WebView) site.findViewById(R.id.webview_exibicao)).getLastLoadedUrl());

		instalar("com.facebook.katana");
		// Once Facebook is installed, position 0 opens the app through its page Uri instead.
		listView.performItemClick(null, 0, 0);
		assertEquals("fb://page/0", shadowOf(lista).getNextStartedActivity().getDataString());
	}

	@Test
	public void siteDoMenuAbreNoAppOuNoNavegadorConformeAConfiguracao() throws Exception {
		Activity home = abrir(br.com.ralratro.mobitsplaza.app.DestaquesActivity.class, null);
		Menu menu = ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu();
		// This flag is false, so the first site opens inside the app.
		assertFalse(home.getResources().getBoolean(R.bool.site_url_externo));
		menu.performIdentifierAction(R.id.menu_site, 0);
		Activity site = Apoio.abrirProxima(home);
		assertTrue(site instanceof ExibirSiteActivity);
		assertEquals("Site do shopping", ((AppCompatActivity) site).getSupportActionBar().getTitle().toString());
		assertEquals(home.getString(R.string.site_url), shadowOf((WebView) site.findViewById(R.id.webview_exibicao)).getLastLoadedUrl());

		// This flag is true, so the second site goes to an external browser through ACTION_VIEW.
		assertTrue(home.getResources().getBoolean(R.bool.site_url_2_externo));
		menu.performIdentifierAction(R.id.menu_site_2, 0);
		Intent navegador = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, navegador.getAction());
		assertEquals(home.getString(R.string.site_url_2), navegador.getDataString());

		// redes sociais sem o app instalado abrem a pagina no app
		menu.performIdentifierAction(R.id.menu_youtube, 0);
		assertEquals(home.getString(R.string.youtube), shadowOf((WebView) Apoio.abrirProxima(home).findViewById(R.id.webview_exibicao)).getLastLoadedUrl());
		menu.performIdentifierAction(R.id.menu_twitter, 0);
		assertEquals(home.getString(R.string.twitter_url), shadowOf((WebView) Apoio.abrirProxima(home).findViewById(R.id.webview_exibicao)).getLastLoadedUrl());
	}

	@Test
	public void termoDeUsoSoAceitaDepoisDeCarregarEDevolveOk() throws Exception {
		// The terms URL is built from the configured base_url and passed in the URL extra.
		Intent pedido = new Intent().putExtra("URL", RuntimeEnvironment.getApplication().getString(R.string.base_url) + "/docs/termos_conta_shopping.html");
		Activity termo = abrir(TermoDeUsoActivity.class, pedido);
		Button aceitar = (Button) termo.findViewById(R.id.termo_de_uso_aceitar);
		// Accept stays disabled until the page has loaded.
		assertFalse(aceitar.isEnabled());

		WebView webView = (WebView) termo.findViewById(R.id.termo_de_uso_webview);
		assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/docs/termos_conta_shopping.html"));
		// Robolectric's WebView does not load pages, so the test calls the client's onPageFinished
		// itself to enable the button.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
		aceitar.performClick();
		// Accepting sets RESULT_OK and finishes the screen.
		assertEquals(Activity.RESULT_OK, shadowOf(termo).getResultCode());
		assertTrue(termo.isFinishing());
	}

	@Test
	public void sobreDoParceiroLigaEMostraOTermoSoParaLer() throws Exception {
		Activity sobre = abrir(SobreMobilicidadeActivity.class, null);
		assertTrue(Apoio.mostra(sobre, sobre.getString(R.string.sobre_mobilicidade_texto)));
		clicarNoTexto(sobre, "Ligar");
		assertEquals("tel:40001234", shadowOf(sobre).getNextStartedActivity().getDataString());
		clicarNoTexto(sobre, "Termos de uso");
		Activity termo = Apoio.abrirProxima(sobre);
		assertTrue(termo instanceof TermoDeUsoActivity);
		// When opened from the partner's about screen, the terms are read-only, with the button
		// row gone.
		assertEquals(View.GONE, termo.findViewById(R.id.termo_de_uso_botoes).getVisibility());
		assertEquals(sobre.getString(R.string.mobilicidade_url_termos_uso),
				shadowOf((WebView) termo.findViewById(R.id.termo_de_uso_webview)).getLastLoadedUrl());
	}

	// apoio

	/** Abre a tela pela classe que o roteador escolhe, como o app faz. */
	private static Activity abrir(Class<?> tela, Intent intent) {
		// Unchecked cast of the class the router returns, which may be a variant such as the
		// landscape one.
		@SuppressWarnings("unchecked")
		Class<? extends Activity> classe = (Class<? extends Activity>) RalratroPlazaApplication.getRoteador()
				.encontrarActivityQueCorrespondeA(tela, true).getClass();
		return Robolectric.buildActivity(classe, intent).setup().get();
	}

	private static ListView lista(Activity activity, int idContainer) {
		// Waits up to eight seconds for the fragment; if it never appears, the cast yields null
		// and getListView throws.
		Apoio.esperar(() -> ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(idContainer) != null, 8000);
		return ((RalratroPlazaListFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(idContainer)).getListView();
	}

	private static int posicao(ListView listView, Predicate<Object> condicao) {
		// Linear search over the adapter's items; the first match wins, and no match fails the
		// test with an AssertionError.
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			if (condicao.test(listView.getAdapter().getItem(i))) {
				return i;
			}
		}
		throw new AssertionError("item não encontrado na lista");
	}

	private static Button botaoDaLinha(ListView listView, int posicao) {
		// Builds a new row from the adapter, so the button reflects what the adapter sets for that
		// position, not a view on screen.
		return (Button) listView.getAdapter().getView(posicao, null, listView).findViewById(R.id.botao_contato_servico);
	}

	private static void clicarNoTexto(Activity activity, String texto) {
		java.util.ArrayList<View> achadas = new java.util.ArrayList<>();
		// FIND_VIEWS_WITH_TEXT matches any view whose text contains the string, ignoring case.
		activity.getWindow().getDecorView().findViewsWithText(achadas, texto, View.FIND_VIEWS_WITH_TEXT);
		assertFalse("sem botão " + texto, achadas.isEmpty());
		// Clicks only the first match, so a longer text containing the same words could be hit
		// first.
		achadas.get(0).performClick();
	}

	private static void preencher(Activity contato, String nome, String email, String assunto, String mensagem) {
		((EditText) contato.findViewById(R.id.nome)).setText(nome);
		((EditText) contato.findViewById(R.id.email)).setText(email);
		((EditText) contato.findViewById(R.id.assunto)).setText(assunto);
		((EditText) contato.findViewById(R.id.mensagem)).setText(mensagem);
	}

	private static void instalar(String pacote) {
		// A PackageInfo with its ApplicationInfo filled in is enough for the shadow package
		// manager to report the package as installed.
		android.content.pm.PackageInfo app = new android.content.pm.PackageInfo();
		app.packageName = pacote;
		app.applicationInfo = new android.content.pm.ApplicationInfo();
		app.applicationInfo.packageName = pacote;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
	}

	private static String ler(String caminho) throws Exception {
		try (Scanner s = new Scanner(new URL("http://127.0.0.1:" + Apoio.PORTA + caminho).openStream(), "UTF-8")) {
			// The \A delimiter makes the whole body a single token; an empty body makes next()
			// throw.
			return s.useDelimiter("\\A").next();
		}
	}

}
