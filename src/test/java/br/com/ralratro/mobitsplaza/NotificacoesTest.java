/*
 * Checks what the app does when a push message, a geofence entry, a beacon sighting or a device
 * boot reaches it. It verifies which notification is posted, with what text, and which stack of
 * screens a tap would open. Services are set up by Robolectric and called directly, and queued
 * JobIntentService work is run through reflection. The main looper is advanced while polling so
 * image loading can finish. Server-side effects are read from the local server's /_estado JSON,
 * keyed by notification token, and notification stacks are compared as short class names.
 */
package br.com.ralratro.mobitsplaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.app.JobIntentService;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import br.com.ralratro.mobitsplaza.beaconfulllab.GerenciadorFullLab;
import br.com.ralratro.mobitsplaza.bd.FavoritoBDModel;
import br.com.ralratro.mobitsplaza.model.Cupom;
import br.com.ralratro.mobitsplaza.model.Promocao;
import br.com.ralratro.mobitsplaza.notificacao.RalratroPlazaFirebaseMessagingService;
import br.com.ralratro.mobitsplaza.notificacao.RalratroPlazaInstanceIDListenerService;
import br.com.ralratro.mobitsplaza.notificacao.RegistrationIntentService;
import br.com.ralratro.mobitsplaza.notificacao.ServerSyncUtil;
import br.com.ralratro.mobitsplaza.receivers.GeofenceBroadcastReceiver;
import br.com.ralratro.mobitsplaza.services.GeofenceIntentService;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.google.android.gms.location.Geofence;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.PicassoProvider;

import java.io.IOException;
import java.io.InputStream;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NotificacoesTest {

	/**
	 * Set again before each test from Robolectric's application.
	 */
	private Application app;

	@BeforeClass
	public static void servidor() throws Exception {
		Apoio.garantirServidor();
		// Como no Android, URL.getContent() de uma imagem entrega o fluxo de bytes (a JVM entregaria um objeto AWT).
		try {
			// setContentHandlerFactory may be set only once per JVM; a later call throws an Error,
			// which the catch below absorbs.
			URLConnection.setContentHandlerFactory(tipo -> new ContentHandler() {
				@Override
				public Object getContent(URLConnection c) throws IOException {
					return c.getInputStream();
				}
			});
		} catch (Error jaDefinida) {
			// outra classe de teste ja definiu
		}
	}

	@Before
	public void preparar() throws Exception {
		Apoio.garantirServidor();
		app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(PicassoProvider.class);
	}

	private NotificationManager nm() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** A ultima notificacao postada, esperando ate que alguma apareca. */
	private Notification esperarNotificacao() {
		// O relogio andando deixa o Picasso entregar a imagem (ele junta as respostas em lotes de 200 ms).
		assertTrue("nenhuma notificacao", Apoio.esperar(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			return shadowOf(nm()).size() > 0;
		}, 8000));
		// Takes index 0 of the posted notifications. Callers cancel all notifications first, so
		// with a single post this is the new one.
		return shadowOf(nm()).getAllNotifications().get(0);
	}

	/** Telas que a notificacao empilha ao ser tocada (nome simples da classe, ou acao e dado). */
	static List<String> pilha(Notification n) {
		List<String> nomes = new ArrayList<>();
		for (Intent i : shadowOf(n.contentIntent).getSavedIntents()) {
			// Explicit intents give the class name with everything up to the last dot removed; for
			// example, br.com.ralratro.mobitsplaza.LojaActivity becomes LojaActivity. Implicit
			// intents give the action, a space, then the data URI.
			nomes.add(i.getComponent() != null ? i.getComponent().getClassName().replaceAll(".*\\.", "") : i.getAction() + " " + i.getData());
		}
		return nomes;
	}

	static Intent topo(Notification n) {
		Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
		// The last saved intent is the screen on top of the stack that a tap opens.
		return intents[intents.length - 1];
	}

	/** Abre a tela do topo da pilha, como o toque na notificacao faria. */
	@SuppressWarnings("unchecked")
	static Activity tocar(Notification n) throws Exception {
		Intent i = topo(n);
		// Assumes the top intent names a class. The activity is built with that same intent so its
		// extras reach it.
		return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i).setup().get();
	}

	private Notification push(String... chavesValores) {
		Map<String, String> dados = new HashMap<>();
		// Arguments alternate key and value; an odd count reads past the end of the array.
		for (int i = 0; i < chavesValores.length; i += 2) {
			dados.put(chavesValores[i], chavesValores[i + 1]);
		}
		// Cleared first so the wait below finds only the notification this message posts.
		nm().cancelAll();
		Robolectric.setupService(RalratroPlazaFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(dados));
		return esperarNotificacao();
	}

	/** Entrega o trabalho enfileirado ao JobIntentService, como o JobScheduler do sistema faria. */
	static void executarTrabalho(Class<? extends JobIntentService> classe, Intent trabalho) throws Exception {
		// onHandleWork is protected, so it is looked up by name and made accessible. invoke then
		// runs the work synchronously on the test thread.
		Method m = classe.getDeclaredMethod("onHandleWork", Intent.class);
		m.setAccessible(true);
		m.invoke(Robolectric.setupService(classe), trabalho);
	}

	static JSONObject estadoServidor() throws Exception {
		// Reads the whole /_estado body as one JSON object; errors propagate to the caller.
		try (InputStream in = new URL("http://127.0.0.1:" + Apoio.PORTA + "/_estado").openStream()) {
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		}
	}

	private static FavoritoBDModel favorito(int idLoja) {
		FavoritoBDModel f = new FavoritoBDModel();
		f.setIdLoja(idLoja);
		return f;
	}

	@Test
	public void pushDeCadaTipoAbreSuaTelaSobreAHome() throws Exception {
		// A store push with the food flag stacks the home, the food list and the store. The top
		// intent is marked veioDePush.
		Notification n = push("tipo", "loja", "loja_id", "3", "loja_nome", "Casa do Pastel", "loja_alimentacao", "true", "loja_area", "alimentacao", "message_text", "Pastel novo");
		assertEquals(Arrays.asList("DestaquesActivity", "ListarLojasAlimentacaoActivity", "LojaActivity"), pilha(n));
		assertEquals("Pastel novo", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue(topo(n).getBooleanExtra("veioDePush", false));
		Activity loja = tocar(n);
		assertTrue(Apoio.esperar(() -> Apoio.mostra(loja, "Casa do Pastel Tríplice"), 8000));

		n = push("tipo", "promo", "promo_id", "1", "promo_nome", "Semana do Livro", "promo_imagem", "/imagens/promo-1.png", "message_text", "3 por 2");
		assertEquals(Arrays.asList("DestaquesActivity", "ListarPromocoesActivity", "PromocaoActivity"), pilha(n));
		assertEquals(1, ((Promocao) topo(n).getParcelableExtra("promocao")).getIdPromocao());
		// The promo image path must produce a picture extra, which relies on the looper being
		// advanced in esperarNotificacao.
		assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));

		n = push("tipo", "evento", "evento_id", "1", "evento_nome", "Festival", "message_text", "Hoje tem show");
		assertEquals(Arrays.asList("DestaquesActivity", "ListarEventosActivity", "EventoActivity"), pilha(n));

		n = push("tipo", "cupom", "cupom_id", "1", "cupom_funcionamento", "padrao", "message_text", "10% no pastel");
		assertEquals(Arrays.asList("DestaquesActivity", "ListarCuponsActivity", "VerCupomActivity"), pilha(n));
		assertEquals(1, ((Cupom) topo(n).getParcelableExtra("cupom")).getId());

		// An empty modo opens the site inside the app, while modo browser hands the URL to an
		// outside VIEW intent.
		n = push("tipo", "site", "modo", "", "url", "http://127.0.0.1:8089/site", "message_text", "Site");
		assertEquals(Arrays.asList("DestaquesActivity", "ExibirSiteActivity"), pilha(n));
		n = push("tipo", "site", "modo", "browser", "url", "http://127.0.0.1:8089/site", "message_text", "Site");
		assertEquals(Arrays.asList("DestaquesActivity", "android.intent.action.VIEW http://127.0.0.1:8089/site"), pilha(n));

		// A required version in the payload outranks tipo: the stack starts at the splash and ends
		// at the store URL.
		n = push("versao_obrigatoria", "{\"versao\":\"99.0\",\"texto\":\"Atualize\",\"url\":\"market://details?id=x\"}", "tipo", "loja", "message_text", "x");
		assertEquals(Arrays.asList("SplashActivity", "android.intent.action.VIEW market://details?id=x"), pilha(n));

		// The parceiro key alone yields just the home.
		n = push("parceiro", "com.crmall.antecipado", "message_text", "Antecipado");
		assertEquals(Arrays.asList("DestaquesActivity"), pilha(n));
		n = push("message_text", "Aviso geral");
		// A bare message carries its text on the top intent as textoNotificacao.
		assertEquals("Aviso geral", topo(n).getStringExtra("textoNotificacao"));
	}

	/** Dois pushes com imagem seguidos: o segundo nao substitui a notificacao do primeiro. */
	@Test
	public void doisPushesComImagemSeguidosMostramDuasNotificacoes() throws Exception {
		nm().cancelAll();
		RalratroPlazaFirebaseMessagingService servico = Robolectric.setupService(RalratroPlazaFirebaseMessagingService.class);
		for (String id : new String[] {"1", "2"}) {
			Map<String, String> dados = new HashMap<>();
			dados.put("tipo", "promo");
			dados.put("promo_id", id);
			dados.put("promo_nome", "Promo " + id);
			dados.put("promo_imagem", "/imagens/promo-1.png");
			dados.put("message_text", "Promo " + id);
			// Both messages go through the same service instance with different promo ids. Two
			// notifications must remain, so the second did not replace the first.
			servico.onMessageReceived(new RemoteMessage(dados));
		}
		assertTrue(Apoio.esperar(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			return shadowOf(nm()).size() == 2;
		}, 8000));
	}

	@Test
	@Config(qualifiers = "sw600dp-land")
	public void noTabletOPushAbreALista() throws Exception {
		// Screen state is reset here and again in finally, so the sw600dp-land setup does not
		// leak.
		Apoio.redefinirTela();
		try {
			Notification n = push("tipo", "loja", "loja_id", "1", "loja_nome", "Livraria", "loja_alimentacao", "false", "loja_area", "lojas", "message_text", "Livros");
			// On a tablet the store push stops at the list, with no store screen on top.
			assertEquals(Arrays.asList("DestaquesActivityLand", "ListarLojasActivityLand"), pilha(n));
			n = push("parceiro", "com.crmall.antecipado", "message_text", "Antecipado");
			assertEquals(Arrays.asList("DestaquesActivityLand"), pilha(n));
		} finally {
			Apoio.redefinirTela();
		}
	}

	@Test
	public void tokenNovoEhEnviadoAoServidorComOsFavoritos() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Robolectric.setupService(RalratroPlazaInstanceIDListenerService.class).onStartCommand(new Intent(), 0, 1);

		ArrayList<FavoritoBDModel> favoritos = new ArrayList<>(Arrays.asList(favorito(1), favorito(3)));
		// The favourites reach the registration work as a parcelable list extra. The token is set
		// asynchronously, hence the wait.
		executarTrabalho(RegistrationIntentService.class, new Intent().putParcelableArrayListExtra("favoritos", favoritos));
		assertTrue(Apoio.esperar(() -> RalratroPlazaApplication.getTokenNotificacao(app) != null, 8000));

		String token = RalratroPlazaApplication.getTokenNotificacao(app);
		// The server stores favourite ids in the order given: [1,3].
		assertEquals("[1,3]", estadoServidor().getJSONObject("aparelhos").getJSONObject(token).getJSONArray("favoritas").toString());
		// Registrado o token, a cerca do shopping e pedida (sem Play services a conexao falha e fica no log).
		assertTrue(Apoio.esperar(() -> {
			// The main looper is drained on each poll so that callbacks posted there, including
			// the geofence request, get to run.
			shadowOf(Looper.getMainLooper()).idle();
			return !ShadowLog.getLogsForTag("geofence").isEmpty();
		}, 8000));
	}

	/** Entra na cerca do shopping com estes favoritos e devolve a notificacao do alerta do servidor. */
	private Notification entrarNaCerca(String token, int... favoritas) throws Exception {
		List<FavoritoBDModel> lista = new ArrayList<>();
		for (int f : favoritas) {
			lista.add(favorito(f));
		}
		// Clearing the token first lets the wait below tell when this sync has stored the given
		// token.
		RalratroPlazaApplication.setTokenNotificacao(null);
		// Syncs the token and favourites with the server before the entry event, since the alert
		// chosen depends on them.
		ServerSyncUtil.sincronizarComNossoServer(app, token, lista, "");
		assertTrue(Apoio.esperar(() -> token.equals(RalratroPlazaApplication.getTokenNotificacao(app)), 8000));

		nm().cancelAll();
		// O evento de entrada como o Google Play services o entrega ao receiver da cerca.
		Parcel cerca = Parcel.obtain();
		((Parcelable) new Geofence.Builder().setRequestId("1").setCircularRegion(-25.5163, -54.5854, 500)
				.setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build()).writeToParcel(cerca, 0);
		// The geofence is marshalled to bytes and put, together with the entry transition, under
		// the extra keys Google Play services uses, so the receiver reads it as a real event.
		Intent evento = new Intent().putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
				.putExtra("com.google.android.location.intent.extra.geofence_list", new ArrayList<>(Arrays.asList(cerca.marshall())));
		// The receiver gets the event first; then the same intent is run as GeofenceIntentService
		// work through executarTrabalho.
		new GeofenceBroadcastReceiver().onReceive(app, evento);
		executarTrabalho(GeofenceIntentService.class, evento);
		return esperarNotificacao();
	}

	@Test
	public void alertaDeProximidadeAbrePromocaoOuCupomDasLojasFavoritas() throws Exception {
		String token = "cerca-" + UUID.randomUUID();
		// Favourite store 1 leads to a promotion alert, opened under the promotions list.
		Notification n = entrarNaCerca(token, 1);
		assertEquals("Livraria Ipê Amarelo: 3 por 2 em livros", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Arrays.asList("DestaquesActivity", "ListarPromocoesActivity", "PromocaoActivity"), pilha(n));
		Activity promocao = tocar(n);
		assertTrue(Apoio.esperar(() -> Apoio.mostra(promocao, "Leve três livros e pague dois"), 8000));

		// Favourite store 2 leads to a coupon instead, and that stack skips the coupon list.
		n = entrarNaCerca(token, 2);
		assertEquals("Cupom disponível: R$ 20 de desconto em tênis", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Arrays.asList("DestaquesActivity", "VerCupomActivity"), pilha(n));
		assertEquals(2, ((Cupom) topo(n).getParcelableExtra("cupom")).getId());
	}

	@Test
	public void naCercaComBluetoothDesligadoPedeParaLigarQuemAceitouOfertas() throws Exception {
		app.getSharedPreferences(app.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE).edit()
				.putBoolean("aceitarOfertasGerais", true).commit();
		// With Bluetooth off, the accepted-offers flag set and no favourites, the entry posts only
		// the Bluetooth request. It is flagged on the top intent and opens just the home.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		Notification n = entrarNaCerca("cerca-" + UUID.randomUUID());
		assertEquals(app.getString(R.string.fulllab_mensagem_notificacao_bluetooth), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue(topo(n).getBooleanExtra("notificacaoBluetoothFullLab", false));
		assertEquals(Arrays.asList("DestaquesActivity"), pilha(n));
	}

	private static List<Beacon> beacon(int major, int minor) {
		// One beacon with a fixed proximity UUID and the given major and minor.
		return Arrays.asList(new Beacon(UUID.fromString("B9407F30-F5F8-466E-AFF9-25556B57FE6D"), major, minor, -60, -65));
	}

	private void esperarListaBeacons(SharedPreferences prefs) {
		// Starts the download, then polls until the listaBeacons set in preferences is not empty.
		GerenciadorFullLab.baixarESalvarListaBeacons(app);
		assertTrue(Apoio.esperar(() -> prefs.getStringSet("listaBeacons", new java.util.HashSet<>()).size() > 0, 8000));
	}

	@Test
	public void aceitarOfertasNaHomeMonitoraBeaconsENotificaCampanhaUmaVezPorPeriodo() throws Exception {
		SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE);
		// Preferences, location and Bluetooth are prepared before the home is built, because the
		// home then shows the offers alert looked up by tag below.
		prefs.edit().putBoolean("primeiroAcesso", false).commit();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Location aqui = new Location(LocationManager.GPS_PROVIDER);
		aqui.setLatitude(-25.5163);
		aqui.setLongitude(-54.5854);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, aqui);

		FragmentActivity home = (FragmentActivity) Robolectric.buildActivity(RalratroPlazaApplication.getRoteador()
				.encontrarActivityQueCorrespondeA(DestaquesActivity.class, true).getClass()).setup().get();
		DialogFragment alerta = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(DestaquesActivity.ALERTA_FULLLAB_TAG);
		// Pressing next on the alert starts the intervention screen. The 300 ms pause gives it
		// time to start before it is taken.
		alerta.getDialog().findViewById(R.id.fulllab_botao_proximo).performClick();
		Apoio.esperar(() -> false, 300);
		// Sem conta, a intervencao da FullLab leva ao cadastro (tela 106) para autorizar os dados.
		Activity intervencao = Apoio.abrirProxima(home);
		assertTrue(intervencao instanceof IntervencaoFullLabActivity);
		intervencao.findViewById(R.id.entrarButton).performClick();
		assertEquals(106, shadowOf(intervencao).getNextStartedActivityForResult().intent.getIntExtra("index_tela", 0));

		esperarListaBeacons(prefs);
		nm().cancelAll();
		BeaconManager.simularBeacons(beacon(100, 1));
		Notification n = esperarNotificacao();
		assertEquals("Bem-vindo ao Shopping Cataratas", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The campaign for beacon 100/1 opens its URL, carried as the top intent's data.
		assertEquals("http://127.0.0.1:8089/site/campanhas/501", topo(n).getDataString());

		// Dentro do periodo de contingencia o mesmo beacon nao gera outra campanha.
		nm().cancelAll();
		BeaconManager.simularBeacons(beacon(100, 1));
		// Within the period nothing is posted: 1.5 s of polling must pass with no notification.
		assertFalse(Apoio.esperar(() -> shadowOf(nm()).size() > 0, 1500));
		// Passado o periodo, gera de novo; beacons fora da lista da FullLab nunca geram.
		prefs.edit().putLong("100#1", System.currentTimeMillis() - app.getResources().getInteger(R.integer.tempo_contingencia_beacon) - 1).commit();
		// The last alert time is kept under major#minor, here 100#1. It was just set to now minus
		// tempo_contingencia_beacon minus 1 ms, which puts it just outside the period, so this
		// sighting notifies again.
		BeaconManager.simularBeacons(beacon(100, 1));
		esperarNotificacao();
		nm().cancelAll();
		// Minor 9 is not in the downloaded list, so it never notifies.
		BeaconManager.simularBeacons(beacon(100, 9));
		assertFalse(Apoio.esperar(() -> shadowOf(nm()).size() > 0, 1500));
		// An empty sighting list ends the simulation so it does not carry into other tests.
		BeaconManager.simularBeacons(new ArrayList<>());
	}

	@Test
	public void aoLigarOAparelhoRetomaOsBeaconsDeQuemAceitouOfertas() throws Exception {
		SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE);
		prefs.edit().putBoolean("aceitarOfertasGerais", true).commit();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		esperarListaBeacons(prefs);

		// The boot broadcast is limited to this app's package, so only the app's own receivers get
		// it.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		Apoio.esperar(() -> false, 300);
		nm().cancelAll();
		BeaconManager.simularBeacons(beacon(100, 2));
		// After boot, beacon 100/2 triggers the Semana do Livro campaign, which shows monitoring
		// resumed without the home being opened.
		assertEquals("Semana do Livro", esperarNotificacao().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		BeaconManager.simularBeacons(new ArrayList<>());
	}
}
