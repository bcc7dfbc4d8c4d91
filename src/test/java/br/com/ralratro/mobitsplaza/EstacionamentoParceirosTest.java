/*
 * Runs the parking payment and account-linking flows for each alternative payment provider. Each
 * test first calls provedor to rewrite the PAGAMENTO_DISPONIVEL metadata, so the value is in place
 * when entrar logs in and abrirEstacionamento builds the parking screen. The login, ticket, click
 * and card helpers come from EstacionamentoTest through the static import. resultado carries an
 * activity result back to the screen that asked for it, as the system would. consultarEPagar,
 * pagarComCartaoSalvo and extratoMostraPagamento chain the consult, pay, receipt and statement
 * screens. Tickets are seeded on the local server per provider name, so codes from one provider
 * never reach another.
 */
package br.com.ralratro.mobitsplaza;

import static br.com.ralratro.mobitsplaza.EstacionamentoTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pagamento de estacionamento com os outros provedores (PAGAMENTO_DISPONIVEL trocado no teste). */
@RunWith(RobolectricTestRunner.class)
public class EstacionamentoParceirosTest {

	@Before
	public void preparar() throws Exception {
		Apoio.garantirServidor();
		Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
	}

	/**
	 * Reads the integer resource given by id and writes it into the metadata of the package record
	 * held by the shadow PackageManager. Later reads of the application metadata in the same test
	 * then see that provider's value.
	 */
	static void provedor(int idInteger) {
		android.app.Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.putInt("PAGAMENTO_DISPONIVEL", app.getResources().getInteger(idInteger));
	}

	@Test
	public void pagarLinkc() throws Exception {
		// The provider must be set first, because the screen built by abrirEstacionamento depends
		// on the value at creation.
		provedor(R.integer.pagamento_linkc);
		entrar();
		Activity est = abrirEstacionamento();
		String codigo = ticketNovo("linkc", 90);
		Activity pagar = consultarWPS(est, codigo);
		assertTrue(Apoio.mostra(pagar, "12,00"));
		escrever(pagar, R.id.pagamento_nome_cartao, "MARIA SOUZA");
		digitarCartao(pagar, "4111111111111111");
		clicar(pagar, R.id.pagamento_bt_pagar);
		// Payment is answered asynchronously, so the test polls for up to 10 s until the receipt
		// activity has been requested.
		assertTrue(Apoio.esperar(() -> shadowOf(pagar).peekNextStartedActivity() != null, 10000));
		Activity recibo = Apoio.abrirProxima(pagar);
		assertTrue(Apoio.mostra(recibo, codigo));
		assertTrue(Apoio.mostra(recibo, "1h 30min"));
		extratoMostraPagamento(est, R.id.menu_bt_comprovantes_linkc);
		// a Linkc apaga o cartao na tela de pagamento, nao pelo menu
		assertNull(shadowOf(est).getOptionsMenu().findItem(R.id.menu_bt_apagar_cartao));
	}

	/** Abre a tela pedida pela origem, faz o passo e devolve o resultado a origem, como o sistema. */
	static Activity resultado(Activity origem, java.util.function.Consumer<Activity> passo) throws Exception {
		// The request is peeked, not taken, before abrirProxima opens it. The same intent is
		// needed later to match the pending request in receiveResult.
		android.content.Intent pedido = shadowOf(origem).peekNextStartedActivity();
		Activity tela = Apoio.abrirProxima(origem);
		passo.accept(tela);
		assertTrue(Apoio.esperar(() -> tela.isFinishing(), 10000));
		// The result code and data the step left on the finished screen are handed back to the
		// origin, matched to its original request.
		shadowOf(origem).receiveResult(pedido, shadowOf(tela).getResultCode(), shadowOf(tela).getResultIntent());
		// Idling the main looper runs the work posted from the origin's result handling before the
		// caller continues.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return tela;
	}

	@Test
	public void pagarNTK() throws Exception {
		provedor(R.integer.pagamento_ntk);
		entrar();
		Activity est = abrirEstacionamento();
		// autoriza criar a conta NTK pela conta do shopping (o login NTK semeado fica livre para a migracao da ContaTest)
		resultado(est, intervencao -> {
			clicar(intervencao, R.id.intervencao_ntk_termo_check);
			clicar(intervencao, R.id.intervencao_ntk_autorizar);
		});
		String codigo = ticketNovo("ntk", 90);
		// Passing true makes the payment save the card, and the later pagarComCartaoSalvo call
		// depends on that saved card.
		Activity recibo = consultarEPagar(est, R.id.estacionamento_ntk_numero_ticket, R.id.estacionamento_ntk_consultar_ticket, codigo, R.id.pagamento_bt_pagar, true);
		assertTrue(Apoio.mostra(recibo, codigo));
		assertTrue(Apoio.mostra(recibo, "Autorização: "));
		assertTrue(Apoio.mostra(recibo, "XXXX-XXXX-XXXX-1111"));
		extratoMostraPagamento(est, R.id.menu_bt_comprovantes_ntk);
		pagarComCartaoSalvo(est, "ntk", R.id.estacionamento_ntk_numero_ticket, R.id.estacionamento_ntk_consultar_ticket);
	}

	/** O extrato do provedor, aberto pelo menu da tela de estacionamento, mostra o pagamento. */
	static void extratoMostraPagamento(Activity est, int menu) throws Exception {
		shadowOf(est).clickMenuItem(menu);
		Activity extrato = Apoio.abrirProxima(est);
		assertTrue(Apoio.esperar(() -> Apoio.mostra(extrato, "R$ 12"), 10000));
	}

	/** Consulta o ticket do provedor, paga com o cartao salvo (so confirmando) e o recibo mostra o cartao. */
	static void pagarComCartaoSalvo(Activity est, String prov, int campo, int botao) throws Exception {
		// A fresh 60-minute ticket is used, so the code differs from the one just paid.
		escrever(est, campo, ticketNovo(prov, 60));
		clicar(est, botao);
		assertTrue(Apoio.esperar(() -> shadowOf(est).peekNextStartedActivity() != null, 10000));
		Activity pagar = Apoio.abrirProxima(est);
		// With a saved card only a confirmation dialog appears. Its positive button is pressed
		// instead of typing card data.
		clicar(pagar, R.id.pagamento_bt_pagar);
		((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Apoio.esperar(() -> shadowOf(pagar).peekNextStartedActivity() != null, 10000));
		assertTrue(Apoio.mostra(Apoio.abrirProxima(pagar), "XXXX-XXXX-XXXX-1111"));
	}

	/** Consulta na tela de estacionamento do provedor, paga com o cartao digitado (guardando-o, aceitos os termos) e abre o recibo. */
	static Activity consultarEPagar(Activity est, int campo, int botao, String codigo, int botaoPagar, boolean guardar) throws Exception {
		escrever(est, campo, codigo);
		clicar(est, botao);
		assertTrue(Apoio.esperar(() -> shadowOf(est).peekNextStartedActivity() != null, 10000));
		Activity pagar = Apoio.abrirProxima(est);
		assertTrue(Apoio.mostra(pagar, "12,00"));
		((android.widget.Spinner) pagar.findViewById(R.id.pagamento_bandeira_cartao)).setSelection(1);
		// Not every provider's payment layout has a cardholder-name field, so it is filled only
		// when found.
		if (pagar.findViewById(R.id.pagamento_nome_cartao) != null) {
			escrever(pagar, R.id.pagamento_nome_cartao, "MARIA SOUZA");
		}
		digitarCartao(pagar, "4111111111111111");
		if (guardar) {
			clicar(pagar, R.id.pagamento_guardar_cartao_check);
			// Checking "save card" opens the terms screen for a result. resultado accepts the
			// terms and returns the result to the payment screen.
			resultado(pagar, termo -> {
				android.webkit.WebView web = termo.findViewById(R.id.termo_de_uso_webview);
				// Robolectric's WebView loads nothing, so the client's onPageFinished is called by
				// hand with the last URL requested, as a real load would do.
				shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
				clicar(termo, R.id.termo_de_uso_aceitar);
			});
		}
		clicar(pagar, botaoPagar);
		assertTrue(Apoio.esperar(() -> shadowOf(pagar).peekNextStartedActivity() != null, 10000));
		return Apoio.abrirProxima(pagar);
	}

	@Test
	public void pagarNEPOS() throws Exception {
		provedor(R.integer.pagamento_nepos);
		entrar();
		Activity est = abrirEstacionamento();
		resultado(est, intervencao -> {
			clicar(intervencao, R.id.intervencao_nepos_termo_check);
			clicar(intervencao, R.id.intervencao_nepos_autorizar);
		});
		String codigo = ticketNovo("nepos", 90);
		Activity recibo = consultarEPagar(est, R.id.estacionamento_nepos_numero_ticket, R.id.estacionamento_nepos_consultar_ticket, codigo, R.id.pagamento_bt_pagar, true);
		assertTrue(Apoio.mostra(recibo, codigo));
		assertTrue(Apoio.mostra(recibo, "Autorização: "));
		assertTrue(Apoio.mostra(recibo, "XXXX-XXXX-XXXX-1111"));
		extratoMostraPagamento(est, R.id.menu_bt_comprovantes_nepos);
		pagarComCartaoSalvo(est, "nepos", R.id.estacionamento_nepos_numero_ticket, R.id.estacionamento_nepos_consultar_ticket);
	}

	@Test
	public void pagarMobilicidade() throws Exception {
		provedor(R.integer.pagamento_mobilicidade);
		entrar();
		Activity est = abrirEstacionamento();
		resultado(est, intervencao -> {
			// Consumer.accept cannot throw checked exceptions, so the nested resultado call is
			// wrapped and any failure is rethrown unchecked.
			try {
				clicar(intervencao, R.id.intervencao_possuo_conta);
				resultado(intervencao, login -> {
					escrever(login, R.id.login_mobilicidade_email, "mobi@exemplo.com.br");
					escrever(login, R.id.login_mobilicidade_senha, "mobi1234");
					clicar(login, R.id.login_mobilicidade_entrar);
				});
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// tokens de acesso e do usuario vencidos: GerenciadorErrosMobilicidade renova e a consulta segue
		Apoio.estado("/_estado/mobilicidade/expirar", "{\"acesso\":true,\"usuario\":true}");
		String codigo = ticketNovo("mobilicidade", 90);
		// This provider uses a different pay button id. Passing false skips saving the card and
		// the terms screen.
		Activity recibo = consultarEPagar(est, R.id.estacionamento_mobilicidade_numero_ticket, R.id.estacionamento_mobilicidade_consultar_ticket, codigo, R.id.pagamento_botao_pagar, false);
		assertTrue(Apoio.mostra(recibo, codigo));
		assertTrue(Apoio.mostra(recibo, "1h 30min"));
		extratoMostraPagamento(est, R.id.menu_bt_comprovantes_mobilicidade);
	}

	/** Clica "esqueci minha senha", preenche o e-mail se o dialogo o deixou vazio e confirma. */
	static void esqueciSenha(Activity login, int botao, String tag, String email) {
		clicar(login, botao);
		androidx.fragment.app.DialogFragment d = (androidx.fragment.app.DialogFragment) ((androidx.fragment.app.FragmentActivity) login)
				.getSupportFragmentManager().findFragmentByTag(tag);
		android.widget.EditText campo = d.getDialog().findViewById(R.id.esqueci_minha_senha_email);
		// The field is filled only when empty. Callers that typed the address on the login screen
		// first pass null and rely on the dialog to start with that address.
		if (campo.length() == 0) {
			campo.setText(email);
		}
		((androidx.appcompat.app.AlertDialog) d.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static boolean dialogoMostra(String texto) {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		android.widget.TextView m = d == null ? null : d.findViewById(android.R.id.message);
		// Returns true only for the latest dialog, when it is showing and its message view holds
		// exactly the given text. Missing dialogs and views yield false rather than an exception.
		return d != null && d.isShowing() && m != null && texto.equals(m.getText().toString());
	}

	/** Login NTK semeado pela intervencao (esqueci a senha antes) vincula a conta; a outra tela que autoriza cai no alerta de cliente existente. */
	@Test
	public void loginNTKEClienteExistente() throws Exception {
		provedor(R.integer.pagamento_ntk);
		entrar("joao@exemplo.com.br", "segredo2");
		Activity est = abrirEstacionamento();
		// A second parking screen is built before the login. Its intervention request stays
		// pending and is handled after the first screen has linked the account.
		Activity outra = abrirEstacionamento();
		resultado(est, intervencao -> {
			try {
				clicar(intervencao, R.id.intervencao_ntk_possuo_conta);
				resultado(intervencao, login -> {
					esqueciSenha(login, R.id.login_ntk_esqueci, "EsqueciMinhaSenhaNTKDialogFragment", "ninguem@exemplo.com.br");
					// An unknown address must first produce the error dialog. The seeded address
					// must then produce the success toast, before the actual login.
					assertTrue(Apoio.esperar(() -> dialogoMostra("E-mail não cadastrado."), 10000));
					esqueciSenha(login, R.id.login_ntk_esqueci, "EsqueciMinhaSenhaNTKDialogFragment", "ntk@exemplo.com.br");
					assertTrue(Apoio.esperar(() -> login.getString(R.string.instrucoes_enviadas_por_email).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 10000));
					escrever(login, R.id.login_ntk_email, "ntk@exemplo.com.br");
					escrever(login, R.id.login_ntk_senha, "ntk12345");
					clicar(login, R.id.login_ntk_entrar);
				});
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The ticket field being shown proves the first screen accepted the login result and now
		// counts the account as linked.
		assertTrue(est.findViewById(R.id.estacionamento_ntk_numero_ticket).isShown());
		Activity intervencao = Apoio.abrirProxima(outra);
		clicar(intervencao, R.id.intervencao_ntk_termo_check);
		clicar(intervencao, R.id.intervencao_ntk_autorizar);
		assertTrue(Apoio.esperar(() -> shadowOf(intervencao).peekNextStartedActivity() != null, 10000));
		Activity alerta = Apoio.abrirProxima(intervencao);
		assertTrue(alerta instanceof AlertaClienteExistenteActivity);
		clicar(alerta, R.id.alerta_cliente_existente_continuar);
		// Continuing from the existing-client alert leads back to the provider login screen.
		assertTrue(Apoio.abrirProxima(alerta) instanceof LoginNTKActivity);
	}

	static boolean toast(String texto) {
		return texto.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	/** Mobilicidade: esqueci a senha (container RSA) mostra a resposta do servidor; autorizar de novo abre o alerta de cliente existente. */
	@Test
	public void esqueciSenhaMobilicidadeEClienteExistente() throws Exception {
		provedor(R.integer.pagamento_mobilicidade);
		entrar("ana@exemplo.com.br", "segredo3");
		Activity est = abrirEstacionamento();
		Activity outra = abrirEstacionamento();
		resultado(est, intervencao -> {
			try {
				clicar(intervencao, R.id.intervencao_possuo_conta);
				// The login screen is opened directly, not through resultado, because this flow
				// never finishes it. It ends with the intervention's own terms and authorize
				// buttons.
				Activity login = Apoio.abrirProxima(intervencao);
				escrever(login, R.id.login_mobilicidade_email, "ninguem@exemplo.com.br");
				// No e-mail is passed here, because the address was typed into the login field
				// just before.
				esqueciSenha(login, R.id.login_mobilicidade_esqueci, "EsqueciMinhaSenhaMobilicidadeDialogFragment", null);
				assertTrue(Apoio.esperar(() -> toast("E-mail não encontrado."), 10000));
				escrever(login, R.id.login_mobilicidade_email, "mobi@exemplo.com.br");
				esqueciSenha(login, R.id.login_mobilicidade_esqueci, "EsqueciMinhaSenhaMobilicidadeDialogFragment", null);
				assertTrue(Apoio.esperar(() -> toast(login.getString(R.string.instrucoes_enviadas_por_email)), 10000));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			clicar(intervencao, R.id.intervencao_termo_check);
			clicar(intervencao, R.id.intervencao_autorizar);
		});
		// The second screen's pending intervention now meets an account that is already linked, so
		// authorizing leads to the existing-client alert.
		Activity intervencao = Apoio.abrirProxima(outra);
		clicar(intervencao, R.id.intervencao_termo_check);
		clicar(intervencao, R.id.intervencao_autorizar);
		assertTrue(Apoio.esperar(() -> shadowOf(intervencao).peekNextStartedActivity() != null, 10000));
		Activity alerta = Apoio.abrirProxima(intervencao);
		assertTrue(Apoio.mostra(alerta, alerta.getString(R.string.mobilicidade_alerta_cliente_existente_descricao)));
		clicar(alerta, R.id.alerta_cliente_existente_continuar);
		assertTrue(Apoio.abrirProxima(alerta) instanceof LoginMobilicidadeActivity);
	}
}
