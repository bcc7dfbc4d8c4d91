/*
 * Drives the loyalty program flows in Robolectric against the local test server: joining,
 * benefits, statement, sending receipts by QR code or photo, invitations and an expired session.
 * Helpers sign in with ConexaoLoginContaShopping and store the cookie and Cliente in the
 * application context, the shared state that later screens read. novaConta registers a new account
 * over HTTP so tests do not depend on existing data, and membroNovo then joins it to the program.
 * Screens are built through the application's router, and results that Android would deliver are
 * fed back by hand through the Robolectric shadows.
 */
package br.com.ralratro.mobitsplaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.conexao.ConexaoLoginContaShopping;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.Nota;
import br.com.ralratro.mobitsplaza.util.ContaUtil;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.PicassoProvider;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class FidelidadeTest {

	/**
	 * Application context, set before each test, where entrar stores the session cookie and the
	 * Cliente that later screens read.
	 */
	private Context app;

	@Before
	public void preparar() throws Exception {
		Apoio.garantirServidor();
		Robolectric.setupContentProvider(PicassoProvider.class);
		app = RuntimeEnvironment.getApplication();
	}

	/** Conta nova no servidor (CPF aleatório válido), para não depender de um servidor limpo. */
	private static String novaConta() throws Exception {
		// Draws nine random digits and computes the two check digits, so the server accepts the
		// number as a valid CPF.
		Random r = new Random();
		int[] d = new int[11];
		for (int i = 0; i < 9; i++) {
			d[i] = r.nextInt(10);
		}
		for (int n = 9; n < 11; n++) {
			int s = 0;
			for (int i = 0; i < n; i++) {
				// Digit i is weighted n + 1 − i: from 10 down to 2 for the first check digit, and
				// from 11 down to 2 for the second.
				s += d[i] * (n + 1 - i);
			}
			// s × 10 mod 11, where a 10 becomes 0. With nine 1s, s = 54, 540 mod 11 = 1, so d[9] =
			// 1. The second pass then gives s = 65, 650 mod 11 = 1, so d[10] = 1.
			d[n] = (s * 10 % 11) % 10;
		}
		StringBuilder cpf = new StringBuilder();
		for (int x : d) {
			cpf.append(x);
		}
		// The e-mail is built from the CPF, so each random CPF gives a matching e-mail that can be
		// used as the login.
		String email = "f" + cpf + "@exemplo.com.br";
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Apoio.PORTA + "/conta/clientes.json").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			// Form-encoded body; the password must match the one entrar and membroNovo use
			// afterwards.
			o.write(("nome=Teste&sexo=F&data_nascimento=01/01/1990&senha=segredo9&cpf=" + cpf + "&email=" + email).getBytes("UTF-8"));
		}
		assertEquals(200, c.getResponseCode());
		return email;
	}

	/** Entra na conta como EntrarContaActivity: ConexaoLoginContaShopping, cookie e Cliente salvos. */
	private void entrar(String login, String senha) {
		// One-element array, because the anonymous listener can only change an element, not
		// reassign a local variable.
		final boolean[] fim = {false};
		ConexaoLoginContaShopping conexao = new ConexaoLoginContaShopping(new ConexaoListener() {
			public void conexaoRetornouComSucesso(Conexao c) {
				// Success and error both end the wait; the outcome is only seen when the result is
				// cast to Cliente below.
				fim[0] = true;
			}

			public void conexaoRetornouComErro(Conexao c) {
				fim[0] = true;
			}
		}, "");
		conexao.setLogin(login);
		conexao.setSenha(senha);
		conexao.iniciar();
		assertTrue(Apoio.esperar(() -> fim[0], 10000));
		// Must run after the wait, because the cookie and the result only exist once the
		// connection has returned.
		ContaUtil.setCookie(app, conexao.getCookie());
		((Cliente) conexao.getResultado()).salvar(app);
	}

	/** Conta nova que já participa do programa (adesão feita direto no servidor). */
	private void membroNovo() throws Exception {
		entrar(novaConta(), "segredo9");
		// Joins the program directly on the server, sending the session cookie that entrar just
		// stored.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Apoio.PORTA + "/fidelidade/participar.json").openConnection();
		c.setRequestMethod("POST");
		c.setRequestProperty("Cookie", ContaUtil.getCookie(app));
		c.setDoOutput(true);
		// Closing the stream without writing sends an empty POST body.
		c.getOutputStream().close();
		assertEquals(200, c.getResponseCode());
	}

	private static Class<? extends Activity> roteada(Class<?> classe) {
		// The router may answer with a variant of the class, so its instance's class is the one to
		// build.
		return RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(classe, true).getClass();
	}

	private static Activity home() {
		// Builds the home screen through the router, using the same path as abrir.
		Activity home = abrir(DestaquesActivity.class);
		// Consumes the activity the home starts on its own, so the next Apoio.abrirProxima sees
		// the one the test triggers.
		shadowOf(home).getNextStartedActivity();
		return home;
	}

	private static View comTexto(View v, String texto) {
		// Depth-first search for a TextView whose whole text equals the given string; returns null
		// when none matches, so a caller's performClick then throws.
		if (v instanceof TextView && texto.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View achado = comTexto(((ViewGroup) v).getChildAt(i), texto);
			if (achado != null) {
				return achado;
			}
		}
		return null;
	}

	private static <T extends Activity> T abrir(Class<?> classe) {
		// Unchecked cast; the caller's target type must match the class the router returns.
		return (T) Robolectric.buildActivity(roteada(classe)).setup().get();
	}

	@Test
	public void adesaoComRegulamentoAbreOProgramaComOSaldo() throws Exception {
		entrar(novaConta(), "segredo9");
		Activity home = home();
		comTexto(home.getWindow().getDecorView(), "Programa de fidelidade").performClick();
		Activity login = Apoio.abrirProxima(home);
		// With an account but no program membership, the program entry leads to the join screen.
		assertTrue(login instanceof LoginFidelidadeActivity);
		login.findViewById(R.id.login_fidelidade_bt_participar).performClick();
		Activity regulamento = null;
		// The join click first waits on the server, so this retries every 200 ms for up to ten
		// seconds until the rules screen is started.
		for (long fim = System.currentTimeMillis() + 10000; regulamento == null && System.currentTimeMillis() < fim; ) {
			Apoio.esperar(() -> false, 200);
			regulamento = Apoio.abrirProxima(login);
		}
		assertTrue(regulamento instanceof AceiteRegulamentoFidelidadeActivity);
		regulamento.findViewById(R.id.aceite_regulamento_bt_aceitar).performClick();
		final Activity r = regulamento;
		// Accepting the rules finishes that screen once the server confirms.
		assertTrue(Apoio.esperar(r::isFinishing, 10000));
		// Delivers RESULT_OK to the login screen for the request it started, as Android would when
		// the rules screen closes.
		shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		Activity programa = Apoio.abrirProxima(login);
		assertTrue(programa instanceof ProgramaDeFidelidadeActivity);
		TextView saldo = programa.findViewById(R.id.fidelidade_dados_saldo);
		// A newly joined member is expected to show a balance of 100.0 from the server.
		assertTrue(Apoio.esperar(() -> "100.0".equals(saldo.getText().toString()), 10000));
		assertTrue(Apoio.mostra(programa, "Clube Cataratas"));
	}

	@Test
	public void conhecaMostraOsBeneficiosDoServidor() throws Exception {
		// sem conta: a tela de adesao e a primeira do programa
		Activity login = abrir(LoginFidelidadeActivity.class);
		// Without a signed-in account, the benefits screen opens from the join screen.
		login.findViewById(R.id.login_fidelidade_bt_conheca).performClick();
		Activity conheca = Apoio.abrirProxima(login);
		assertTrue(conheca instanceof ConhecaFidelidadeActivity);
		assertTrue(Apoio.esperar(() -> Apoio.mostra(conheca, "Café expresso"), 10000));
		assertTrue(Apoio.mostra(conheca, "Gastronomia"));
		assertTrue(Apoio.mostra(conheca, "150.0 pontos"));
	}

	@Test
	public void extratoDoMembroMostraLancamentosESaldo() throws Exception {
		// Uses an existing server account that already has statement entries.
		entrar("joao@exemplo.com.br", "segredo2");
		Activity home = home();
		((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.menu_fidelidade, 0);
		Activity programa = Apoio.abrirProxima(home);
		assertTrue(programa instanceof ProgramaDeFidelidadeActivity);
		programa.findViewById(R.id.fidelidade_botao_extrato).performClick();
		Activity extrato = Apoio.abrirProxima(programa);
		assertTrue(extrato instanceof ExtratoFidelidadeActivity);
		assertTrue(Apoio.esperar(() -> Apoio.mostra(extrato, "Compra na Calçados Passo Firme"), 10000));
		assertTrue(Apoio.mostra(extrato, "Troca: café expresso"));
		// The redemption shows as a negative entry of 150 points.
		assertTrue(Apoio.mostra(extrato, "-150.0"));
	}

	/** O extrato que chega com o app em segundo plano (estado já salvo) não derruba a tela. */
	@Test
	public void extratoQueChegaEmSegundoPlanoNaoDerrubaATela() throws Exception {
		entrar("joao@exemplo.com.br", "segredo2");
		List<Runnable> pendentes = new ArrayList<>();
		// Holds the statement load until the screen has saved its state and stopped.
		ShadowPausedAsyncTask.overrideExecutor(pendentes::add);
		ExtratoFidelidadeActivity extrato = (ExtratoFidelidadeActivity) Robolectric.buildActivity(roteada(ExtratoFidelidadeActivity.class))
				.setup().pause().saveInstanceState(new Bundle()).stop().get();
		// Releases the held load on separate threads, so it finishes while the screen is stopped.
		pendentes.forEach(r -> new Thread(r).start());
		// The screen must close its loading dialog without crashing, even though its state is
		// already saved.
		assertTrue(Apoio.esperar(() -> !extrato.carregando.isShowing(), 10000));
	}

	/** Programa → Nova nota → TipoEnvioNotasActivity, aberta para resultado como o app faz. */
	private Activity novaNota(Activity programa) throws Exception {
		// Granting the camera beforehand keeps the send screen from stopping at a permission
		// request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		shadowOf(programa).clickMenuItem(R.id.menu_bt_nova_nota);
		Activity tipo = Apoio.abrirProxima(programa);
		assertTrue(tipo instanceof TipoEnvioNotasActivity);
		// Sets the calling activity so the screen acts as if it were opened for a result and can
		// return its result code.
		shadowOf(tipo).setCallingActivity(programa.getComponentName());
		return tipo;
	}

	/** Devolve o resultado do envio ao programa, que abre a lista de notas. */
	private Activity notasDepoisDoEnvio(Activity programa, Activity tipo) throws Exception {
		// The send screen finishes once the server has answered.
		assertTrue(Apoio.esperar(tipo::isFinishing, 10000));
		// Passes the send screen's result code back to the program, with no data, as Android
		// would.
		shadowOf(programa).receiveResult(shadowOf(programa).getNextStartedActivityForResult().intent,
				shadowOf(tipo).getResultCode(), null);
		Activity notas = Apoio.abrirProxima(programa);
		assertTrue(notas instanceof ListarNotasActivity);
		return notas;
	}

	@Test
	public void notaPeloQrCodeApareceAprovadaNaLista() throws Exception {
		membroNovo();
		Activity programa = abrir(ProgramaDeFidelidadeActivity.class);
		Activity tipo = novaNota(programa);
		tipo.findViewById(R.id.button_qrcode).performClick();
		Intent leitor = shadowOf(tipo).getNextStartedActivityForResult().intent;
		// The reader request must ask for QR codes only.
		assertEquals(Barcode.QR_CODE, leitor.getIntExtra("BarcodeFormat", 0));
		// nanoTime makes the receipt unique for each run; vNF gives an amount of 87.50.
		String url = "https://www.fazenda.pr.gov.br/nfce/qrcode?p=" + System.nanoTime() + "|2|1|1&vNF=87.50";
		// The barcode comes back under RESULT_CANCELED, so the screen is expected to read the
		// Barcode extra whatever the result code is.
		shadowOf(tipo).receiveResult(leitor, Activity.RESULT_CANCELED,
				new Intent().putExtra("Barcode", new Barcode(Barcode.QR_CODE, url, url, Barcode.URL, null)));
		Activity notas = notasDepoisDoEnvio(programa, tipo);
		assertTrue(Apoio.esperar(() -> Apoio.mostra(notas, "Nota aprovada"), 10000));
		GridView grade = notas.findViewById(R.id.gridview);
		grade.performItemClick(grade.getChildAt(0), 0, 0);
		Activity nota = Apoio.abrirProxima(notas);
		assertTrue(nota instanceof NotaActivity);
		assertTrue(Apoio.esperar(() -> Apoio.mostra(nota, "Nota aprovada"), 5000));
	}

	@Test
	public void notaPorFotoFicaEmAnaliseEAprovadaSomaPontos() throws Exception {
		membroNovo();
		Activity programa = abrir(ProgramaDeFidelidadeActivity.class);
		Activity tipo = novaNota(programa);
		tipo.findViewById(R.id.button_normal).performClick();
		Intent camera = shadowOf(tipo).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent must name the file where the photo is to be written.
		assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// A small white 64 by 48 bitmap saved as JPEG stands for the captured photo.
		Bitmap foto = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		foto.eraseColor(Color.WHITE);
		// Written to image.jpg in the pictures folder, where the screen is expected to read the
		// capture.
		try (OutputStream o = new FileOutputStream(new File(tipo.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "image.jpg"))) {
			foto.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		// The photo is already in the file, so the result carries no data.
		shadowOf(tipo).receiveResult(camera, Activity.RESULT_OK, null);
		Activity notas = notasDepoisDoEnvio(programa, tipo);
		assertTrue(Apoio.esperar(() -> Apoio.mostra(notas, "Enviada em"), 10000));
		assertTrue(Apoio.mostra(notas, "Nota em análise"));

		// aprovada no servidor, o saldo sobe quando o cliente pede a atualização
		Nota nota = (Nota) ((GridView) notas.findViewById(R.id.gridview)).getAdapter().getItem(0);
		// Approves the receipt through the test server's state endpoint with 40 points, so the
		// balance goes from 100.0 to 140.0.
		Apoio.estado("/_estado/recibos/" + nota.getId() + "/avaliar", "{\"aprovado\":true,\"pontos\":40}");
		programa.findViewById(R.id.fidelidade_botao_atualizar_dados).performClick();
		TextView saldo = programa.findViewById(R.id.fidelidade_dados_saldo);
		assertTrue(Apoio.esperar(() -> "140.0".equals(saldo.getText().toString()), 10000));
	}

	@Test
	public void conviteInexistenteMostraAMensagemDoServidor() throws Exception {
		entrar(novaConta(), "segredo9");
		Activity login = abrir(LoginFidelidadeActivity.class);
		login.findViewById(R.id.login_fidelidade_bt_convidado).performClick();
		// The server's error arrives asynchronously, so the test waits for a showing AlertDialog.
		assertTrue(Apoio.esperar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ((AlertDialog) ShadowDialog.getLatestDialog()).isShowing(), 10000));
		TextView mensagem = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		assertEquals("Não encontramos um convite para o seu CPF.", mensagem.getText().toString());
		// The refused invitation must leave the stored Cliente without a modality code.
		assertEquals("", new Cliente(app).getCodigoModalidade());
	}

	@Test
	public void sessaoExpiradaNaListaDeNotasSaiDaConta() throws Exception {
		// A session cookie the server does not recognise.
		ContaUtil.setCookie(app, "_cataratas_sessao=expirada");
		Activity notas = abrir(ListarNotasActivity.class);
		assertTrue(Apoio.esperar(notas::isFinishing, 10000));
		// The list screen closes with the sessaoExpirada extra set and the stored cookie cleared.
		assertTrue(shadowOf(notas).getResultIntent().getBooleanExtra("sessaoExpirada", false));
		assertEquals("", ContaUtil.getCookie(app));
	}
}
