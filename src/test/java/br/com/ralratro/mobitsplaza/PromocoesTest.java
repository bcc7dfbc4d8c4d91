/*
 * Robolectric tests of the promotion screens, run against a local server started by Apoio. Tests
 * that need a logged-in client first register a new account by HTTP, keep its session cookie both
 * in the field and in the app's ContaUtil, and later query the same server with that cookie to
 * check which partner token was stored. Promotions are built from literal JSON and opened
 * directly, so each case switches one flag to choose the participation flow under test.
 */
package br.com.ralratro.mobitsplaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import br.com.ralratro.mobitsplaza.antecipado.IntegradorAntecipado;
import br.com.ralratro.mobitsplaza.model.Promocao;
import br.com.ralratro.mobitsplaza.util.ContaUtil;

@RunWith(RobolectricTestRunner.class)
public class PromocoesTest {

	/**
	 * The Robolectric application, shared by the app calls and the string lookups here.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void preparar() throws Exception {
		Apoio.garantirServidor();
		// Registered before any screen is built so image loading through Picasso has its provider.
		Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
	}

	@Test
	public void listaAbrePromocaoComSuaLoja() throws Exception {
		Activity lista = PromocoesTest.abrirPeloMenu(R.id.menu_promocoes);
		assertTrue(Apoio.esperar(() -> Apoio.mostra(lista, "Semana do Livro"), 10000));
		assertTrue(Apoio.mostra(lista, "Leve três livros e pague dois em toda a loja."));
		ListView lv = lista.findViewById(android.R.id.list);
		// Clicks the first visible row, so the test relies on "Semana do Livro" being listed
		// first.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Activity promocao = Apoio.abrirProxima(lista);
		// The condition never holds, so this only gives the new screen about 300 ms to load before
		// it is read.
		Apoio.esperar(() -> false, 300);
		assertTrue(promocao instanceof PromocaoActivity);
		assertTrue(Apoio.mostra(promocao, "Válida até"));
		assertTrue(Apoio.mostra(promocao, "Livraria Ipê Amarelo"));
	}

	/** Sem token no cliente nem no aparelho: intervenção, cadastro no parceiro, token guardado no servidor. */
	@Test
	public void participarSemTokenPassaPelaIntervencaoESalvaOToken() throws Exception {
		entrarComContaNova();
		PromocaoActivity tela = abrirPromocaoAntecipado();
		tela.findViewById(R.id.promocao_bt_antecipado).performClick();
		// The click leads to server work, so the request for the partner screen appears later;
		// peek leaves it queued for the next line.
		assertTrue(Apoio.esperar(() -> shadowOf(tela).peekNextStartedActivityForResult() != null, 20000));
		ShadowActivity.IntentForResult pedido = shadowOf(tela).getNextStartedActivityForResult();
		// Robolectric does not launch the requested activity, so the intervention is built by hand
		// from the captured intent.
		Activity intervencao = Robolectric.buildActivity(IntervencaoAntecipadoActivity.class, pedido.intent).setup().get();
		assertTrue(Apoio.mostra(intervencao, "Você autoriza?"));
		clicar(intervencao, "Autorizo");
		// Hands the intervention's result code back to the promotion screen, as the system would
		// on return.
		shadowOf(tela).receiveResult(pedido.intent, shadowOf(intervencao).getResultCode(), null);
		// Both must hold: the token reached the server and the copy kept on the device was
		// removed.
		assertTrue(Apoio.esperar(() -> tokenNoServidor() != null && !IntegradorAntecipado.possuiTokenSalvo(ctx), 20000));
		assertEquals(40, tokenNoServidor().length());
	}

	/** Um token que ficou no aparelho (envio anterior falhou) é reenviado e usado, sem intervenção. */
	@Test
	public void tokenGuardadoNoAparelhoEReenviadoEDescartado() throws Exception {
		entrarComContaNova();
		IntegradorAntecipado.salvarToken(ctx, "token-pendente");
		PromocaoActivity tela = abrirPromocaoAntecipado();
		tela.findViewById(R.id.promocao_bt_antecipado).performClick();
		assertTrue(Apoio.esperar(() -> "token-pendente".equals(tokenNoServidor())
				&& !IntegradorAntecipado.possuiTokenSalvo(ctx), 20000));
		// Nothing was started with a plain startActivity call.
		assertEquals(null, shadowOf(tela).getNextStartedActivity());
	}

	/** Sessão que o servidor não reconhece: o aviso de sessão expirada, sem abrir o parceiro. */
	@Test
	public void participarComSessaoExpiradaAvisa() throws Exception {
		// A cookie the server never issued, so its requests fail as an expired session.
		ContaUtil.setCookie(ctx, "_cataratas_sessao=expirada");
		PromocaoActivity tela = abrirPromocaoAntecipado();
		tela.findViewById(R.id.promocao_bt_antecipado).performClick();
		assertTrue(Apoio.esperar(() -> ctx.getString(R.string.erro_sessao_expirada).equals(ShadowToast.getTextOfLatestToast()), 20000));
		assertEquals(null, shadowOf(tela).getNextStartedActivityForResult());
	}

	/** Sem o módulo EasyPromo no app, a promoção dele abre a tela comum, que avisa que não há suporte. */
	@Test
	public void promocaoEasyPromoSemOModuloAvisaFaltaDeSuporte() throws Exception {
		PromocaoActivity tela = abrirPromocao("\"easy_promo\":true");
		assertTrue(Apoio.mostra(tela, "A participação nesta promoção não está disponível neste aparelho."));
		assertFalse(Apoio.mostra(tela, "Quero participar"));
	}

	private PromocaoActivity abrirPromocaoAntecipado() throws Exception {
		PromocaoActivity tela = abrirPromocao("\"antecipado\":true");
		assertTrue(Apoio.mostra(tela, "Quero participar"));
		return tela;
	}

	private PromocaoActivity abrirPromocao(String marca) throws Exception {
		// The marker is a raw JSON fragment placed as the last member, e.g. "\"antecipado\":true"
		// ends the object with ,"antecipado":true}.
		Promocao promocao = new Promocao(new JSONObject(
				"{\"id\":3,\"nome\":\"Natal Cataratas\",\"descricao\":\"Concorra a uma viagem\"," + marca + "}"));
		Intent intent = new Intent(ctx, PromocaoActivity.class).putExtra("promocao", promocao);
		PromocaoActivity tela = Robolectric.buildActivity(PromocaoActivity.class, intent).setup().get();
		Apoio.esperar(() -> false, 200);
		return tela;
	}

	/** Abre a área pelo menu lateral da home, como o usuário. */
	static Activity abrirPeloMenu(int item) throws Exception {
		Activity home = Robolectric.buildActivity(br.com.ralratro.mobitsplaza.app.DestaquesActivity.class).setup().get();
		while (shadowOf(home).getNextStartedActivity() != null) ;
		((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
		return Apoio.abrirProxima(home);
	}

	static void clicar(Activity activity, String texto) {
		java.util.ArrayList<android.view.View> achadas = new java.util.ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(achadas, texto, android.view.View.FIND_VIEWS_WITH_TEXT);
		// Takes the first view whose text matches; with no match get(0) throws and the test fails.
		achadas.get(0).performClick();
	}

	/**
	 * Session cookie of the account made by entrarComContaNova; JUnit builds a new instance per
	 * test, so it is null in tests that never register.
	 */
	private String cookie;

	private void entrarComContaNova() throws Exception {
		Random r = new Random();
		int[] d = new int[11];
		// Nine random digits, then two check digits in the CPF style: for k = 9 the weights are 10
		// down to 2, for k = 10 they are 11 down to 2, and a result of 10 becomes 0 through the
		// final % 10. All ones give a sum of 54, 540 % 11 = 1, then 65, 650 % 11 = 1, so
		// 11111111111.
		for (int i = 0; i < 9; i++) d[i] = r.nextInt(10);
		for (int k = 9; k < 11; k++) {
			int soma = 0;
			for (int i = 0; i < k; i++) soma += d[i] * (k + 1 - i);
			d[k] = (soma * 10 % 11) % 10;
		}
		StringBuilder cpf = new StringBuilder();
		for (int x : d) cpf.append(x);
		// Form-encoded body: %40 is @ and %2F is /, and the email reuses the CPF so it changes
		// with each generated number.
		String corpo = "cpf=" + cpf + "&nome=Teste+Promo&email=p" + cpf + "%40exemplo.com&sexo=F&data_nascimento=01%2F01%2F1990&senha=segredo9&token=";
		HttpURLConnection c = abrir("/conta/clientes.json");
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(corpo.getBytes("UTF-8"));
		}
		assertEquals(200, c.getResponseCode());
		// Keeps only the name=value pair before the first semicolon, dropping attributes such as
		// path.
		cookie = c.getHeaderField("Set-Cookie").split(";")[0];
		ContaUtil.setCookie(ctx, cookie);
	}

	private String tokenNoServidor() {
		try {
			HttpURLConnection c = abrir("/conta/antecipado/recuperar_token.json");
			JSONObject j = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
			return j.isNull("token") ? null : j.getString("token");
		} catch (Exception e) {
			// Any failure, including an error status that makes getInputStream throw, counts as no
			// token, so the polling waits keep retrying.
			return null;
		}
	}

	private HttpURLConnection abrir(String caminho) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Apoio.PORTA + caminho).openConnection();
		// Every request carries the app's API key from resources, and the cookie only once an
		// account exists.
		c.setRequestProperty("MP_API_KEY", ctx.getString(R.string.server_api_key));
		if (cookie != null) c.setRequestProperty("Cookie", cookie);
		return c;
	}
}
