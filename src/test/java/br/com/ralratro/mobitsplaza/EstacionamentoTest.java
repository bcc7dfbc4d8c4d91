/*
 * Tests the default parking screens: ticket consult and payment, saved and declined cards,
 * shopping-purchase discounts, the prepaid card, saved parking spot and car finder. It also holds
 * the static helpers that EstacionamentoParceirosTest reuses. entrar logs in through the real
 * shopping-account connection and stores the cookie and Cliente. ticketNovo seeds a ticket with a
 * given parked time on the local server. clicar and digitarCartao drive the views and idle the
 * main looper so posted work runs. Most flows wait up to 10 s for the next started activity, then
 * open it with Apoio.abrirProxima.
 */
package br.com.ralratro.mobitsplaza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.conexao.ConexaoLoginContaShopping;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.util.ContaUtil;

@RunWith(RobolectricTestRunner.class)
public class EstacionamentoTest {

	@Before
	public void preparar() throws Exception {
		Apoio.garantirServidor();
		Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
	}

	/** Entra na conta do shopping pela chamada real, guardando cookie e Cliente como a tela de login. */
	static void entrar() {
		entrar("maria@exemplo.com.br", "segredo1");
	}

	static void entrar(String email, String senha) {
		Context ctx = RuntimeEnvironment.getApplication();
		// A one-element array lets the anonymous listener set a result the waiting lambda can
		// read. Both callbacks store the connection, so the wait ends on error as well as on
		// success.
		final Conexao[] fim = new Conexao[1];
		ConexaoListener l = new ConexaoListener() {
			public void conexaoRetornouComSucesso(Conexao c) { fim[0] = c; }
			public void conexaoRetornouComErro(Conexao c) { fim[0] = c; }
		};
		ConexaoLoginContaShopping login = new ConexaoLoginContaShopping(l, "");
		login.setLogin(email);
		login.setSenha(senha);
		login.iniciar();
		// After the wait the cookie and Cliente are persisted the way the login screen does, so
		// later screens see a logged-in user.
		assertTrue(Apoio.esperar(() -> fim[0] != null, 10000));
		ContaUtil.setCookie(ctx, login.getCookie());
		((Cliente) login.getResultado()).salvar(ctx);
	}

	static Activity abrirEstacionamento() {
		// The router can replace the parking screen with another class. Taking the class of the
		// returned instance opens whichever screen the app would route to, and setup runs it
		// through resume.
		Class<? extends Activity> c = RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(EstacionamentoActivity.class, true).getClass();
		return Robolectric.buildActivity(c).setup().get();
	}

	static String ticketNovo(String prov, int minutos) throws Exception {
		// Builds a 12-digit code: "1" followed by a random number padded to 11 digits. For
		// example, a random value of 0.5 gives 5e10, padded to "05000000000", so the code is
		// "105000000000". The random part keeps codes from repeating across tests and runs against
		// the same server.
		String codigo = "1" + String.format("%011d", (long) (Math.random() * 1e11));
		Apoio.estado("/_estado/tickets/" + prov + "/" + codigo, "{\"minutos\":" + minutos + "}");
		return codigo;
	}

	static void clicar(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling after the click runs anything the click posted to the main thread before the next
		// step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void escrever(Activity a, int id, String texto) {
		((EditText) a.findViewById(id)).setText(texto);
	}

	/** Consulta o ticket na tela de estacionamento (fragment WPS) e abre a tela de pagamento. */
	static Activity consultarWPS(Activity est, String codigo) throws Exception {
		escrever(est, R.id.estacionamento_numero_ticket, codigo);
		clicar(est, R.id.estacionamento_consultar_ticket);
		assertTrue(Apoio.esperar(() -> shadowOf(est).peekNextStartedActivity() != null, 10000));
		return Apoio.abrirProxima(est);
	}

	/** Digita o cartao como o usuario: numero, validade no dialogo, codigo. */
	static void digitarCartao(Activity pagar, String numero) {
		escrever(pagar, R.id.pagamento_numero_cartao, numero);
		// The expiry date is chosen in a dialog. The test looks it up by fragment tag, picks fixed
		// spinner positions and confirms.
		clicar(pagar, R.id.pagamento_validade_cartao);
		androidx.fragment.app.DialogFragment d = (androidx.fragment.app.DialogFragment) ((androidx.fragment.app.FragmentActivity) pagar)
				.getSupportFragmentManager().findFragmentByTag("ValidadeCartaoDialogFragment");
		((android.widget.Spinner) d.getDialog().findViewById(R.id.validade_cartao_mes)).setSelection(12);
		((android.widget.Spinner) d.getDialog().findViewById(R.id.validade_cartao_ano)).setSelection(3);
		((androidx.appcompat.app.AlertDialog) d.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// The idle lets the dialog's confirmation reach the payment screen before the security
		// code is typed.
		shadowOf(Looper.getMainLooper()).idle();
		escrever(pagar, R.id.pagamento_codigo_cartao, "123");
	}

	@Test
	public void pagarTicketWPS() throws Exception {
		entrar();
		Activity est = abrirEstacionamento();
		escrever(est, R.id.estacionamento_numero_ticket, "12345");
		clicar(est, R.id.estacionamento_consultar_ticket);
		// A five-digit number is rejected locally with a toast and starts no screen.
		assertEquals(est.getString(R.string.numero_ticket_incorreto_wps), ShadowToast.getTextOfLatestToast());

		// 5,400,000 ms is 90 minutes. Time is read both before and after the 90-minute ticket is
		// created, so the entry time the receipt shows falls between the two reads. The later
		// assertion accepts either formatted minute, which covers the case where creation crosses
		// a minute boundary.
		long entrada = System.currentTimeMillis() - 5400000;
		String codigo = ticketNovo("wps", 90);
		long entradaAte = System.currentTimeMillis() - 5400000;
		Activity pagar = consultarWPS(est, codigo);
		assertTrue(Apoio.mostra(pagar, codigo));
		digitarCartao(pagar, "4111111111111111");
		clicar(pagar, R.id.pagamento_bt_pagar);
		assertTrue(Apoio.esperar(() -> shadowOf(pagar).peekNextStartedActivity() != null, 10000));
		Activity recibo = Apoio.abrirProxima(pagar);
		assertTrue(Apoio.mostra(recibo, "Valor pago: R$ 12,00"));
		assertTrue(Apoio.mostra(recibo, "XXXX-XXXX-XXXX-1111"));

		// Consulting the same code again shows it already paid: a zero amount and a hidden pay
		// button.
		Activity pago = consultarWPS(est, codigo);
		assertTrue(Apoio.mostra(pago, "0,00"));
		assertFalse(pago.findViewById(R.id.pagamento_bt_pagar).isShown());

		// extrato: menu da tela de estacionamento, lista e recibo
		shadowOf(est).clickMenuItem(R.id.menu_bt_comprovantes);
		Activity extrato = Apoio.abrirProxima(est);
		// The return value is ignored; the wait only gives the statement list time to appear
		// before it is read.
		Apoio.esperar(() -> extrato.findViewById(android.R.id.list) != null, 10000);
		android.widget.ListView l = extrato.findViewById(android.R.id.list);
		assertTrue(Apoio.mostra(extrato, "R$ 12"));
		l.performItemClick(l.getChildAt(0), 0, 0);
		Activity recibo2 = Apoio.abrirProxima(extrato);
		assertTrue(Apoio.mostra(recibo2, codigo));
		// a entrada do ticket, na data e hora do aparelho
		assertTrue(Apoio.mostra(recibo2, new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm").format(new java.util.Date(entrada)))
				|| Apoio.mostra(recibo2, new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm").format(new java.util.Date(entradaAte))));

		// monitoramento (ConexaoParkMonit) da consulta e do pagamento chegou ao servidor
		try (java.util.Scanner sc = new java.util.Scanner(new java.net.URL("http://127.0.0.1:8089/_estado/parkmonit").openStream(), "UTF-8")) {
			// The "\A" delimiter makes the scanner return the whole response as one token.
			String metricas = sc.useDelimiter("\\A").next();
			assertTrue(metricas.contains("\"pagamento_ticket\"") && metricas.contains(codigo));
		}
	}

	/** Cartao recusado mostra a mensagem do servidor; cartao salvo (apos aceitar os termos) paga o proximo ticket so com o codigo. */
	@Test
	public void cartaoRecusadoECartaoSalvo() throws Exception {
		entrar();
		Activity est = abrirEstacionamento();
		Activity pagar = consultarWPS(est, ticketNovo("wps", 200));
		// This first card number is expected to be declined, with the server's message shown as a
		// toast.
		digitarCartao(pagar, "4111111111150002");
		clicar(pagar, R.id.pagamento_guardar_cartao_check);
		android.content.Intent pedido = shadowOf(pagar).peekNextStartedActivity();
		// The terms screen receives the local asset URL to display, checked before the screen is
		// opened.
		assertEquals("file:///android_asset/estacionamento_termo_uso.html", pedido.getStringExtra("URL"));
		Activity termo = Apoio.abrirProxima(pagar);
		android.webkit.WebView web = termo.findViewById(R.id.termo_de_uso_webview);
		shadowOf(web).getWebViewClient().onPageFinished(web, pedido.getStringExtra("URL"));
		clicar(termo, R.id.termo_de_uso_aceitar);
		shadowOf(pagar).receiveResult(pedido, shadowOf(termo).getResultCode(), shadowOf(termo).getResultIntent());

		clicar(pagar, R.id.pagamento_bt_pagar);
		// The exact server text is compared, so any change to that message breaks this wait.
		assertTrue(Apoio.esperar(() -> "Transação não autorizada pelo emissor do cartão.".equals(ShadowToast.getTextOfLatestToast()), 10000));
		digitarCartao(pagar, "5555555555554444");
		clicar(pagar, R.id.pagamento_bt_pagar);
		assertTrue(Apoio.esperar(() -> shadowOf(pagar).peekNextStartedActivity() != null, 10000));
		// The receipt request is dropped unopened. The test only needs the accepted card to have
		// been saved.
		shadowOf(pagar).getNextStartedActivity();

		Activity proximo = consultarWPS(est, ticketNovo("wps", 60));
		// The next ticket's payment screen shows the saved card masked to its last four digits.
		// Paying then only asks for the security code in its own dialog.
		assertTrue(Apoio.mostra(proximo, "XXXX-XXXX-XXXX-4444"));
		clicar(proximo, R.id.pagamento_bt_pagar);
		androidx.fragment.app.DialogFragment d = (androidx.fragment.app.DialogFragment) ((androidx.fragment.app.FragmentActivity) proximo)
				.getSupportFragmentManager().findFragmentByTag("CodigoSegurancaDialogFragment");
		((EditText) d.getDialog().findViewById(R.id.numero_codigo_seguranca)).setText("321");
		((androidx.appcompat.app.AlertDialog) d.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Apoio.esperar(() -> shadowOf(proximo).peekNextStartedActivity() != null, 10000));
		Activity r2 = Apoio.abrirProxima(proximo);
		assertTrue(Apoio.mostra(r2, "Valor pago: R$ 12,00"));
	}

	/** Desconto por compra no shopping: banner, promocao CUPOM, nota fiscal lida (QR), desconto no pagamento. */
	@Test
	public void descontoPorCompraNoShopping() throws Exception {
		entrar();
		Activity est = abrirEstacionamento();
		escrever(est, R.id.estacionamento_numero_ticket, ticketNovo("wps", 200));
		clicar(est, R.id.estacionamento_consultar_ticket);
		assertTrue(Apoio.esperar(() -> shadowOf(est).peekNextStartedActivity() != null, 10000));
		Intent it = shadowOf(est).getNextStartedActivity();
		// The payment screen is built through a controller rather than abrirProxima, so the test
		// keeps the handle it needs to pause and resume the screen later.
		ActivityController<?> cPagar = Robolectric.buildActivity(PagarTicketWPSActivity.class, it).setup();
		Activity pagar = cPagar.get();
		clicar(pagar, R.id.banner_descontos_estacionamento_include);
		Intent pedido = shadowOf(pagar).peekNextStartedActivity();
		Activity promos = Apoio.abrirProxima(pagar);
		assertTrue(Apoio.esperar(() -> Apoio.mostra(promos, "Compre R$ 150 e ganhe R$ 12"), 10000));
		ListView lista = promos.findViewById(R.id.promocoes_estacionamento_lista);
		lista.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		clicar(promos, R.id.promocao_estacionamento_bt_enviar_cupons);
		Intent leitor = shadowOf(promos).getNextStartedActivity();
		// The nanoTime part makes the invoice key different on every run, so the server does not
		// reject the invoice as already used.
		String qr = "http://nfce.exemplo/qrcode?p=4125121234567800019565001" + System.nanoTime() % 1000000000L + "000000001|2|1|1|abc&vNF=200.00";
		Intent lido = new Intent().putExtra("Barcode", new Barcode(Barcode.QR_CODE, qr, qr, 0, null));
		shadowOf(promos).receiveResult(leitor, CommonStatusCodes.SUCCESS, lido);
		assertTrue(Apoio.esperar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 10000));
		// An invoice total of R$ 200,00 exceeds the R$ 150,00 threshold, so the R$ 12,00 discount
		// is released. The whole dialog text is compared exactly.
		assertEquals("Notas fiscais: R$ 200,00 de R$ 150,00.\nDesconto de R$ 12,00 liberado.",
				((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(pagar).receiveResult(pedido, shadowOf(promos).getResultCode(), shadowOf(promos).getResultIntent());
		// After the discount result is delivered, cycling pause and resume runs the screen's
		// resume path again so it shows the discounted value.
		cPagar.pause().resume();
		assertTrue(Apoio.mostra(pagar, "Valor com desconto"));

		digitarCartao(pagar, "4111111111111111");
		clicar(pagar, R.id.pagamento_bt_pagar);
		assertTrue(Apoio.esperar(() -> shadowOf(pagar).peekNextStartedActivity() != null, 10000));
		assertTrue(Apoio.mostra(Apoio.abrirProxima(pagar), "Desconto: R$ 12,00"));
	}

	/** Cartao pre-pago (menu lateral): pede a conta (tela 110), consulta o saldo e recarrega. */
	@Test
	public void cartaoPrePago() throws Exception {
		Class<? extends Activity> tela = RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ConsultarCartaoPrePagoWPSActivity.class, true).getClass();
		Activity semConta = Robolectric.buildActivity(tela).setup().get();
		// Without a logged-in account the screen starts another screen at once. The assertion
		// checks that request asks for screen index 110.
		assertEquals(110, shadowOf(semConta).getNextStartedActivity().getIntExtra("index_tela", 0));

		entrar();
		Activity consulta = Robolectric.buildActivity(tela).setup().get();
		escrever(consulta, R.id.cartao_pre_pago_wps_edit_text, "600100000011");
		clicar(consulta, R.id.cartao_pre_pago_bt_consultar);
		assertTrue(Apoio.esperar(() -> shadowOf(consulta).peekNextStartedActivity() != null, 10000));
		Activity recarga = Apoio.abrirProxima(consulta);
		assertTrue(Apoio.mostra(recarga, "Maria Souza"));
		assertTrue(Apoio.mostra(recarga, "50,00"));
		// The amount is entered as 2000 and the receipt shows R$ 20,00, so the field holds cents.
		// The balance goes from 50,00 to 70,00 after the recharge.
		escrever(recarga, R.id.valor_recarga, "2000");
		digitarCartao(recarga, "4111111111111111");
		clicar(recarga, R.id.recarga_bt_recarregar);
		assertTrue(Apoio.esperar(() -> shadowOf(recarga).peekNextStartedActivity() != null, 10000));
		Activity comprovante = Apoio.abrirProxima(recarga);
		assertTrue(Apoio.mostra(comprovante, "Valor: R$ 20,00"));
		assertTrue(Apoio.mostra(comprovante, "Novo saldo: R$ 70,00"));
	}

	/** Onde estacionei: piso e setor salvos, mostrados de novo ao voltar, e limpos. */
	@Test
	public void ondeEstacionei() throws Exception {
		Activity est = abrirEstacionamento();
		android.widget.Spinner piso = est.findViewById(R.id.estacionamento_spinner_piso);
		piso.setSelection(1);
		// The idle runs work posted by the floor selection before the sector is chosen.
		shadowOf(Looper.getMainLooper()).idle();
		((android.widget.Spinner) est.findViewById(R.id.estacionamento_spinner_setor)).setSelection(1);
		clicar(est, R.id.estacionamento_bt_salvar);
		assertTrue(Apoio.mostra(est, "G2 - Setor C"));

		// A newly built screen shows the saved spot, which proves it was persisted outside the
		// first activity.
		Activity denovo = abrirEstacionamento();
		assertTrue(Apoio.mostra(denovo, "G2 - Setor C"));
		assertTrue(Apoio.mostra(denovo, "Salvo em "));
		clicar(denovo, R.id.estacionamento_bt_limpar);
		assertFalse(Apoio.mostra(denovo, "G2 - Setor C"));
		assertTrue(denovo.findViewById(R.id.estacionamento_bt_salvar).isShown());
	}

	/** Onde esta o meu carro: placa vazia avisa; a placa abre a lista de vagas do park assist (assinatura md5). */
	@Test
	public void encontrarMeuCarro() throws Exception {
		Activity est = abrirEstacionamento();
		// The activity started when the screen opens is taken off the queue. The later peek then
		// sees only the one started by the locate button.
		shadowOf(est).getNextStartedActivity();
		est.findViewById(R.id.estacionamento_bt_localizar).performClick();
		assertEquals(est.getString(R.string.park_assist_placa_vazia), ShadowToast.getTextOfLatestToast());
		escrever(est, R.id.placa_carro, "ABC1D23");
		est.findViewById(R.id.estacionamento_bt_localizar).performClick();
		Intent it = shadowOf(est).peekNextStartedActivity();
		assertEquals("ABC1D23", it.getStringExtra("placaCarro"));
		Activity vagas = Apoio.abrirProxima(est);
		// The vacancy list loads asynchronously. The test waits until the screen shows more than
		// three texts before looking for the floor.
		assertTrue(Apoio.esperar(() -> Apoio.textos(vagas).size() > 3, 10000));
		assertTrue(Apoio.mostra(vagas, "Piso G"));
	}
}
