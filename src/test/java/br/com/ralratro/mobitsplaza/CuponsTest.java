/*
 * Robolectric tests that drive the coupon screens against a local test server: listing, filtering,
 * detail by id or by key, issuing, the user's own coupons and the tablet layout. Each test builds
 * its activities through the app's router, waits for texts to appear, and follows the intents the
 * screens start. Logging in goes through the app's own login connection. Any test that changes
 * server state (stock, issued coupons) restores it in a finally block, so later tests see the
 * starting data.
 */
package br.com.ralratro.mobitsplaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.conexao.ConexaoLoginContaShopping;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.Cupom;
import br.com.ralratro.mobitsplaza.model.CupomEmitido;
import br.com.ralratro.mobitsplaza.util.ContaUtil;

import com.squareup.picasso.PicassoProvider;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Cupons contra o servidor substituto: PASTEL10 (1), tênis instantâneo da campanha Natal (2, 2 unidades),
 * livro com o parceiro Vá Rápido (3), VIPGAROA da campanha privada (4).
 */
@RunWith(RobolectricTestRunner.class)
public class CuponsTest {

	/**
	 * Application context shared by the tests; it targets the built intents and stores the session
	 * cookie and the client.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void servidor() throws Exception {
		// Runs once for the whole class, so every test below talks to the same server.
		Apoio.garantirServidor();
	}

	@Before
	public void picasso() {
		// Registers Picasso's provider before each test so the image loading used by the screens
		// has its default instance available under Robolectric.
		Robolectric.setupContentProvider(PicassoProvider.class);
	}

	@Test
	public void navegaFiltraPorCategoriaEAbreCampanha() throws Exception {
		// The first wait covers the server response; the later checks read the already filled list
		// without waiting.
		Activity lista = abrir(ListarCuponsActivity.class, true, new Intent());
		assertTrue(Apoio.esperar(() -> Apoio.mostra(lista, "R$ 20 de desconto em tênis"), 8000));
		assertTrue(Apoio.mostra(lista, "10% de desconto em qualquer pastel"));
		assertTrue(Apoio.mostra(lista, "Natal Cataratas"));
		// The collection and dessert coupons must not show in the general list.
		assertFalse(Apoio.mostra(lista, "15% em toda a coleção nova"));
		assertFalse(Apoio.mostra(lista, "Sobremesa grátis"));

		// Waiting until "pastel" disappears confirms the filter has applied before the list is
		// read again.
		clicar(lista, "moda");
		assertTrue(Apoio.esperar(() -> !Apoio.mostra(lista, "pastel"), 3000));
		assertTrue(Apoio.mostra(lista, "R$ 20 de desconto em tênis"));

		ListView linhas = lista.findViewById(android.R.id.list);
		// After the filter, row 0 is the shoes coupon, so its detail must say it is instant.
		linhas.performItemClick(null, 0, 0);
		Activity cupom = Apoio.abrirProxima(lista);
		assertTrue(Apoio.esperar(() -> Apoio.mostra(cupom, "Cupom instantâneo"), 3000));

		// The campaign pager item opens the campaign's own list, which shows the bookmark coupon
		// and not the pastel one.
		lista.findViewById(R.id.campanha_pager_item_id).performClick();
		Activity campanha = Apoio.abrirProxima(lista);
		assertEquals(ListarCuponsCampanhaActivity.class, campanha.getClass());
		assertTrue(Apoio.esperar(() -> Apoio.mostra(campanha, "Marcador de páginas grátis"), 8000));
		assertFalse(Apoio.mostra(campanha, "pastel"));
	}

	@Test
	public void verCupomPorIdEPorChave() throws Exception {
		Cupom porId = new Cupom();
		porId.setId(1);
		// A coupon carrying only its id, flagged as coming from a push, makes the detail load
		// everything else from the server.
		Activity push = abrir(VerCupomActivity.class, false, new Intent().putExtra("cupom", porId).putExtra(VerCupomActivity.VEIO_DE_PUSH, true));
		assertTrue(Apoio.esperar(() -> Apoio.mostra(push, "10% de desconto em qualquer pastel"), 8000));
		assertTrue(Apoio.mostra(push, "Válido de segunda a quinta."));

		Activity privado = abrirPorChave("VIPGAROA");
		assertTrue(Apoio.esperar(() -> Apoio.mostra(privado, "15% em toda a coleção nova"), 8000));

		// An unknown key must produce the load error dialog, and confirming it must close the
		// screen.
		Activity inexistente = abrirPorChave("NAOEXISTE");
		assertTrue(Apoio.esperar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 8000));
		AlertDialog erro = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(((TextView) erro.findViewById(android.R.id.message)).getText().toString().startsWith("Não foi possível carregar o cupom"));
		erro.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Apoio.esperar(inexistente::isFinishing, 2000));
	}

	/** Resgatar pede a conta (108, request 4000); depois do login emite, e "Ver meus cupons" lista o emitido. */
	@Test
	public void emiteDepoisDeEntrarEVeMeusCupons() throws Exception {
		Activity tela = abrirPorId(1);
		tela.findViewById(R.id.resgatar_cupom).performClick();
		ShadowActivity.IntentForResult conta = shadowOf(tela).getNextStartedActivityForResult();
		// O Robolectric guarda o pedido em duas pilhas: tirado das duas, esperarProxima espera o emitido.
		shadowOf(tela).getNextStartedActivity();
		// The request code and the screen index are what the account screen receives from the
		// redeem button.
		assertEquals(4000, conta.requestCode);
		assertEquals(108, conta.intent.getIntExtra("index_tela", 0));
		assertTrue(CadastrarContaActivity.class.isAssignableFrom(Class.forName(conta.intent.getComponent().getClassName())));

		entrar("maria@exemplo.com.br", "segredo1");
		// Delivers the account screen's RESULT_OK only after the real login, so the detail finds a
		// session and goes on to issue the coupon.
		shadowOf(tela).receiveResult(conta.intent, Activity.RESULT_OK, new Intent());
		Activity emitido = esperarProxima(tela);
		// The issued code is read before the assertions so the finally block can always cancel it
		// on the server.
		String codigo = ((CupomEmitido) emitido.getIntent().getParcelableExtra("cupomEmitido")).getCodigo();
		try {
			assertTrue(Apoio.mostra(emitido, codigo));
			assertTrue(Apoio.mostra(emitido, "Maria Souza"));
			// O Picasso espera o primeiro quadro e junta as respostas em lotes: o relógio do looper precisa andar.
			assertTrue(Apoio.esperar(() -> {
				// Each pass advances the main looper clock by 250 ms; without it the progress bar
				// never hides.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
				return emitido.findViewById(R.id.progressbar_qrcode_cupom).getVisibility() == View.GONE;
			}, 8000));
			assertTrue(((ImageView) emitido.findViewById(R.id.qr_code_cupom)).getDrawable() != null);

			emitido.findViewById(R.id.bt_ver_meus_cupons).performClick();
			Activity meus = Apoio.abrirProxima(emitido);
			assertTrue(Apoio.esperar(() -> Apoio.mostra(meus, "Disponíveis"), 8000));
			assertTrue(Apoio.mostra(meus, "10% de desconto em qualquer pastel"));
		} finally {
			// Cancels the issued coupon so "Ver meus cupons" in other tests does not see it.
			Apoio.estado("/_estado/cupons_emitidos/" + codigo + "/cancelar", "{}");
		}
	}

	/** Sem conta (ou com a sessão vencida no servidor) nada é emitido nem listado: vai para a conta. */
	@Test
	public void semContaPedeEntrar() throws Exception {
		Activity meus = abrir(ListarMeusCuponsActivity.class, true, new Intent());
		ShadowActivity.IntentForResult conta = shadowOf(meus).getNextStartedActivityForResult();
		// With no account, the own-coupons list asks for the account with index 109, and
		// cancelling that closes the list.
		assertEquals(109, conta.intent.getIntExtra("index_tela", 0));
		shadowOf(meus).receiveResult(conta.intent, Activity.RESULT_CANCELED, null);
		assertTrue(meus.isFinishing());

		// A cookie the server no longer accepts: redeeming must show the expiry toast, drop the
		// local session and ask for the account again.
		ContaUtil.setCookie(app, "_cataratas_sessao=vencida");
		Activity tela = abrirPorId(1);
		tela.findViewById(R.id.resgatar_cupom).performClick();
		assertTrue(Apoio.esperar(() -> shadowOf(tela).peekNextStartedActivityForResult() != null, 8000));
		assertEquals("Sua sessão expirou. Entre novamente na sua conta.", ShadowToast.getTextOfLatestToast());
		assertFalse(ContaUtil.estaAutenticado(app));
		assertEquals(4000, shadowOf(tela).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void cupomQueEsgotaNaHoraMostraOErroDoServidor() throws Exception {
		entrar("maria@exemplo.com.br", "segredo1");
		// Stock is raised so the detail opens with the redeem button, then set to 0 before the
		// click, so the refusal comes from the server at issue time.
		Apoio.estado("/_estado/cupons/2", "{\"quantidade\": 100}");
		try {
			Activity tela = abrirPorId(2);
			Apoio.estado("/_estado/cupons/2", "{\"quantidade\": 0}");
			tela.findViewById(R.id.resgatar_cupom).performClick();
			assertTrue(Apoio.esperar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 8000));
			assertEquals("Cupom esgotado.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
			// A refused issue must start no screen.
			assertEquals(null, shadowOf(tela).getNextStartedActivity());
		} finally {
			// Puts back the coupon's original two units.
			Apoio.estado("/_estado/cupons/2", "{\"quantidade\": 2}");
		}
	}

	/** O aceite gravado por IntervencaoVaRapidoActivity é o que a lista do tablet lê no resgate seguinte. */
	@Test
	@Config(qualifiers = "sw600dp-land")
	public void aceiteDoParceiroValeNoTablet() throws Exception {
		// Called at the start and again in finally, so the tablet test leaves screen state as it
		// found it.
		Apoio.redefinirTela();
		try {
			entrar("maria@exemplo.com.br", "segredo1");
			Cupom livro = new Cupom();
			livro.setId(3);
			Activity lista = abrir(ListarCuponsActivity.class, true, new Intent().putExtra("cupom", livro));
			// The sw600dp-land qualifier makes the router return the landscape subclass.
			assertTrue(lista instanceof ListarCuponsActivityLand);
			assertTrue(Apoio.esperar(() -> Apoio.mostra(lista, "Resgatar cupom"), 8000));

			lista.findViewById(R.id.resgatar_cupom).performClick();
			ShadowActivity.IntentForResult pedido = shadowOf(lista).getNextStartedActivityForResult();
			shadowOf(lista).getNextStartedActivity();
			// The partner consent screen is built from the very intent the list asked for, and its
			// result code is handed back as the real flow would.
			Activity aceite = Robolectric.buildActivity(IntervencaoVaRapidoActivity.class, pedido.intent).setup().get();
			aceite.findViewById(R.id.autorizar_varapido).performClick();
			shadowOf(lista).receiveResult(pedido.intent, shadowOf(aceite).getResultCode(), null);
			// The first redeem after consenting issues a coupon, which is cancelled at once; the
			// second redeem must then go straight to the issued coupon without asking for consent
			// again.
			cancelar(esperarProxima(lista));

			lista.findViewById(R.id.resgatar_cupom).performClick();
			Activity emitido = esperarProxima(lista);
			assertTrue(emitido instanceof CupomActivity);
			cancelar(emitido);
		} finally {
			Apoio.redefinirTela();
		}
	}

	/** No tablet, quem volta (Back) ao detalhe do pastel depois de ver o tênis resgata o pastel. */
	@Test
	@Config(qualifiers = "sw600dp-land")
	public void tabletResgataOCupomMostradoDepoisDeVoltar() throws Exception {
		Apoio.redefinirTela();
		try {
			entrar("maria@exemplo.com.br", "segredo1");
			Cupom pastel = new Cupom();
			pastel.setId(1);
			Activity lista = abrir(ListarCuponsActivity.class, true, new Intent().putExtra("cupom", pastel));
			assertTrue(Apoio.esperar(() -> Apoio.mostra(lista, "Resgatar cupom"), 8000));
			ListView linhas = lista.findViewById(android.R.id.list);
			// Scans the adapter for the coupon with id 2 (the shoes coupon), whatever its row.
			int tenis = 0;
			while (((Cupom) linhas.getAdapter().getItem(tenis)).getId() != 2) {
				tenis++;
			}
			linhas.performItemClick(null, tenis, 0);
			// A condition that is never true turns the wait into a 300 ms pause so the detail can
			// update.
			Apoio.esperar(() -> false, 300);
			lista.onBackPressed();
			Apoio.esperar(() -> false, 300);

			lista.findViewById(R.id.resgatar_cupom).performClick();
			Activity emitido = esperarProxima(lista);
			try {
				// The issued coupon having id 1 shows that redeeming used the detail shown after
				// Back, not the last one clicked.
				assertEquals(1, ((CupomEmitido) emitido.getIntent().getParcelableExtra("cupomEmitido")).getCupom().getId());
			} finally {
				cancelar(emitido);
			}
		} finally {
			Apoio.redefinirTela();
		}
	}

	private Activity abrir(Class<?> tela, boolean land, Intent extras) throws Exception {
		// The router maps the requested screen and the land flag to the concrete class to
		// instantiate.
		Class<?> classe = RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(tela, land).getClass();
		// setClass keeps the caller's extras on the intent; setup takes the activity through
		// create, start and resume.
		return Robolectric.buildActivity(classe.asSubclass(Activity.class), extras.setClass(app, classe)).setup().get();
	}

	private Activity abrirPorId(int id) throws Exception {
		Cupom cupom = new Cupom();
		cupom.setId(id);
		Activity tela = abrir(VerCupomActivity.class, false, new Intent().putExtra("cupom", cupom).putExtra(VerCupomActivity.VEIO_DE_PUSH, true));
		assertTrue(Apoio.esperar(() -> Apoio.mostra(tela, "Resgatar cupom"), 8000));
		return tela;
	}

	private Activity abrirPorChave(String chave) throws Exception {
		Cupom cupom = new Cupom();
		cupom.setChave(chave);
		cupom.setTipoCupom(Cupom.TIPO_PADRAO);
		// A coupon opened by key with the deep-link flag, as links open it, loads its data by that
		// key.
		return abrir(VerCupomActivity.class, true, new Intent().putExtra("cupom", cupom).putExtra("veioDeDeep", true));
	}

	private Activity esperarProxima(Activity origem) throws Exception {
		// peek does not consume the intent, so abrirProxima can still take it.
		assertTrue(Apoio.esperar(() -> shadowOf(origem).peekNextStartedActivity() != null, 8000));
		return Apoio.abrirProxima(origem);
	}

	private void cancelar(Activity emitido) throws Exception {
		CupomEmitido cupom = emitido.getIntent().getParcelableExtra("cupomEmitido");
		Apoio.estado("/_estado/cupons_emitidos/" + cupom.getCodigo() + "/cancelar", "{}");
	}

	/** O login real do app; o cookie e o Cliente ficam guardados como EntrarContaActivity os guarda. */
	private void entrar(String login, String senha) {
		// One-element array so the anonymous listener can hand back the finished connection; both
		// callbacks store it, so the wait ends on success or error.
		Conexao[] fim = new Conexao[1];
		ConexaoLoginContaShopping conexao = new ConexaoLoginContaShopping(new ConexaoListener() {
			public void conexaoRetornouComSucesso(Conexao c) {
				fim[0] = c;
			}

			public void conexaoRetornouComErro(Conexao c) {
				fim[0] = c;
			}
		}, "");
		conexao.setLogin(login);
		conexao.setSenha(senha);
		conexao.iniciar();
		assertTrue(Apoio.esperar(() -> fim[0] != null, 8000));
		// Cookie first, then the returned Cliente, both stored through the app's own code.
		ContaUtil.setCookie(app, fim[0].getCookie());
		((Cliente) fim[0].getResultado()).salvar(app);
	}

	private static void clicar(Activity tela, String texto) {
		// Searches the whole window, starting at the decor view.
		assertTrue(clicar(tela.getWindow().getDecorView(), texto));
	}

	private static boolean clicar(View v, String texto) {
		// Depth-first: the first clickable TextView whose text matches exactly is clicked, and the
		// search stops there.
		if (v instanceof TextView && texto.contentEquals(((TextView) v).getText()) && v.isClickable()) {
			return v.performClick();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (clicar(((ViewGroup) v).getChildAt(i), texto)) {
					return true;
				}
			}
		}
		return false;
	}
}
