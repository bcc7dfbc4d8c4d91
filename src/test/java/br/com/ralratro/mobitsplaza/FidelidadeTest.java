package br.com.ralratro.mobitsplaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.conexao.ConexaoLoginContaShopping;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.util.ContaUtil;

import com.squareup.picasso.PicassoProvider;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FidelidadeTest {

	private Context app;

	@Before
	public void preparar() throws Exception {
		Apoio.garantirServidor();
		Robolectric.setupContentProvider(PicassoProvider.class);
		app = RuntimeEnvironment.getApplication();
	}

	/** Conta nova no servidor (CPF aleatório válido), para não depender de um servidor limpo. */
	private static String novaConta() throws Exception {
		Random r = new Random();
		int[] d = new int[11];
		for (int i = 0; i < 9; i++) {
			d[i] = r.nextInt(10);
		}
		for (int n = 9; n < 11; n++) {
			int s = 0;
			for (int i = 0; i < n; i++) {
				s += d[i] * (n + 1 - i);
			}
			d[n] = (s * 10 % 11) % 10;
		}
		StringBuilder cpf = new StringBuilder();
		for (int x : d) {
			cpf.append(x);
		}
		String email = "f" + cpf + "@exemplo.com.br";
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Apoio.PORTA + "/conta/clientes.json").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(("nome=Teste&sexo=F&data_nascimento=01/01/1990&senha=segredo9&cpf=" + cpf + "&email=" + email).getBytes("UTF-8"));
		}
		assertEquals(200, c.getResponseCode());
		return email;
	}

	/** Entra na conta como EntrarContaActivity: ConexaoLoginContaShopping, cookie e Cliente salvos. */
	private void entrar(String login, String senha) {
		final boolean[] fim = {false};
		ConexaoLoginContaShopping conexao = new ConexaoLoginContaShopping(new ConexaoListener() {
			public void conexaoRetornouComSucesso(Conexao c) {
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
		ContaUtil.setCookie(app, conexao.getCookie());
		((Cliente) conexao.getResultado()).salvar(app);
	}

	private static Class<? extends Activity> roteada(Class<?> classe) {
		return RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(classe, true).getClass();
	}

	private static <T extends Activity> T abrir(Class<?> classe) {
		return (T) Robolectric.buildActivity(roteada(classe)).setup().get();
	}

	@Test
	public void adesaoComRegulamentoAbreOProgramaComOSaldo() throws Exception {
		entrar(novaConta(), "segredo9");
		Activity login = abrir(LoginFidelidadeActivity.class);
		assertTrue(login instanceof LoginFidelidadeActivity);
		login.findViewById(R.id.login_fidelidade_bt_participar).performClick();
		Activity regulamento = null;
		for (long fim = System.currentTimeMillis() + 10000; regulamento == null && System.currentTimeMillis() < fim; ) {
			Apoio.esperar(() -> false, 200);
			regulamento = Apoio.abrirProxima(login);
		}
		assertTrue(regulamento instanceof AceiteRegulamentoFidelidadeActivity);
		regulamento.findViewById(R.id.aceite_regulamento_bt_aceitar).performClick();
		final Activity r = regulamento;
		assertTrue(Apoio.esperar(r::isFinishing, 10000));
		shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		Activity programa = Apoio.abrirProxima(login);
		assertTrue(programa instanceof ProgramaDeFidelidadeActivity);
		TextView saldo = programa.findViewById(R.id.fidelidade_dados_saldo);
		Apoio.esperar(() -> "100".equals(saldo.getText().toString()), 10000);
		System.out.println("TEXTOS " + Apoio.textos(programa));
		assertEquals("100", saldo.getText().toString());
		assertTrue(Apoio.mostra(programa, "Clube Cataratas"));
	}
}
