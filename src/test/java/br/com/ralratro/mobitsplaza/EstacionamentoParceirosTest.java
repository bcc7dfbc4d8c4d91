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

	static void provedor(int idInteger) {
		android.app.Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.putInt("PAGAMENTO_DISPONIVEL", app.getResources().getInteger(idInteger));
	}

	@Test
	public void pagarLinkc() throws Exception {
		provedor(R.integer.pagamento_linkc);
		entrar();
		Activity est = abrirEstacionamento();
		String codigo = ticketNovo("linkc", 90);
		Activity pagar = consultarWPS(est, codigo);
		assertTrue(Apoio.mostra(pagar, "12,00"));
		escrever(pagar, R.id.pagamento_nome_cartao, "MARIA SOUZA");
		digitarCartao(pagar, "4111111111111111");
		clicar(pagar, R.id.pagamento_bt_pagar);
		assertTrue(Apoio.esperar(() -> shadowOf(pagar).peekNextStartedActivity() != null, 10000));
		Activity recibo = Apoio.abrirProxima(pagar);
		assertTrue(Apoio.mostra(recibo, codigo));
		assertTrue(Apoio.mostra(recibo, "1h 30min"));
		extratoMostraPagamento(est, R.id.menu_bt_comprovantes_linkc);
	}

	/** Abre a tela pedida pela origem, faz o passo e devolve o resultado a origem, como o sistema. */
	static Activity resultado(Activity origem, java.util.function.Consumer<Activity> passo) throws Exception {
		android.content.Intent pedido = shadowOf(origem).peekNextStartedActivity();
		Activity tela = Apoio.abrirProxima(origem);
		passo.accept(tela);
		assertTrue(Apoio.esperar(() -> tela.isFinishing(), 10000));
		shadowOf(origem).receiveResult(pedido, shadowOf(tela).getResultCode(), shadowOf(tela).getResultIntent());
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
		Activity recibo = consultarEPagar(est, R.id.estacionamento_ntk_numero_ticket, R.id.estacionamento_ntk_consultar_ticket, codigo, R.id.pagamento_bt_pagar);
		assertTrue(Apoio.mostra(recibo, codigo));
		assertTrue(Apoio.mostra(recibo, "Autorização: "));
		extratoMostraPagamento(est, R.id.menu_bt_comprovantes_ntk);
	}

	/** O extrato do provedor, aberto pelo menu da tela de estacionamento, mostra o pagamento. */
	static void extratoMostraPagamento(Activity est, int menu) throws Exception {
		shadowOf(est).clickMenuItem(menu);
		Activity extrato = Apoio.abrirProxima(est);
		assertTrue(Apoio.esperar(() -> Apoio.mostra(extrato, "R$ 12"), 10000));
	}

	/** Consulta na tela de estacionamento do provedor, paga com o cartao digitado e abre o recibo. */
	static Activity consultarEPagar(Activity est, int campo, int botao, String codigo, int botaoPagar) throws Exception {
		escrever(est, campo, codigo);
		clicar(est, botao);
		assertTrue(Apoio.esperar(() -> shadowOf(est).peekNextStartedActivity() != null, 10000));
		Activity pagar = Apoio.abrirProxima(est);
		assertTrue(Apoio.mostra(pagar, "12,00"));
		((android.widget.Spinner) pagar.findViewById(R.id.pagamento_bandeira_cartao)).setSelection(1);
		if (pagar.findViewById(R.id.pagamento_nome_cartao) != null) {
			escrever(pagar, R.id.pagamento_nome_cartao, "MARIA SOUZA");
		}
		digitarCartao(pagar, "4111111111111111");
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
		Activity recibo = consultarEPagar(est, R.id.estacionamento_nepos_numero_ticket, R.id.estacionamento_nepos_consultar_ticket, codigo, R.id.pagamento_bt_pagar);
		assertTrue(Apoio.mostra(recibo, codigo));
		assertTrue(Apoio.mostra(recibo, "Autorização: "));
		extratoMostraPagamento(est, R.id.menu_bt_comprovantes_nepos);
	}

	@Test
	public void pagarMobilicidade() throws Exception {
		provedor(R.integer.pagamento_mobilicidade);
		entrar();
		Activity est = abrirEstacionamento();
		resultado(est, intervencao -> {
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
		Activity recibo = consultarEPagar(est, R.id.estacionamento_mobilicidade_numero_ticket, R.id.estacionamento_mobilicidade_consultar_ticket, codigo, R.id.pagamento_botao_pagar);
		assertTrue(Apoio.mostra(recibo, codigo));
		assertTrue(Apoio.mostra(recibo, "1h 30min"));
		extratoMostraPagamento(est, R.id.menu_bt_comprovantes_mobilicidade);
	}
}
