/*
 * Robolectric tests of the mall account flows against the local test server that Apoio starts:
 * registration, login by e-mail, CPF or Facebook id, completing an incomplete profile, password
 * reset, viewing and editing data and children, and logout. They also cover the first-launch
 * screens and the migrations from the loyalty cookie and the NTK login. Each test moves between
 * screens by taking the intent the current activity started and building it with Robolectric, then
 * hands results back explicitly with devolver. Random CPFs and e-mails keep accounts from one run
 * apart from those of another.
 */
package br.com.ralratro.mobitsplaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.squareup.picasso.PicassoProvider;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.ralratro.mobitsplaza.componente.MascarasEditText;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.util.ContaUtil;
import br.com.ralratro.mobitsplaza.util.FidelidadeUtil;
import br.com.ralratro.mobitsplaza.util.UtilString;

/** Conta do shopping e primeiro acesso / migrações na tela inicial. */
@RunWith(RobolectricTestRunner.class)
public class ContaTest {

	private Context ctx;

	/**
	 * Runs once per class; garantirServidor returns at once when the port already answers, so the
	 * server may come from another test class.
	 */
	@BeforeClass
	public static void servidor() throws Exception {
		Apoio.garantirServidor();
	}

	@Before
	public void preparar() {
		// Registers Picasso's provider by hand, so screens that load images through Picasso can
		// get its instance under Robolectric.
		Robolectric.setupContentProvider(PicassoProvider.class);
		ctx = RuntimeEnvironment.getApplication();
	}

	@Test
	public void cadastroPeloHubMostraMensagensDoServidorPorCampo() throws Exception {
		// The index_tela extra picks the hub's screen; 101 is the one whose text mentions paying
		// for parking, as the next assertion checks.
		Activity hub = abrirHub(101);
		assertTrue(Apoio.mostra(hub, "Para pagar o estacionamento"));
		hub.findViewById(R.id.cadastrar_conta_criar).performClick();
		Activity cad = Apoio.abrirProxima(hub);
		cad.findViewById(R.id.cadastro_conta_termo).performClick();
		// The terms screen opened from registration only shows the text, so its button area is
		// hidden.
		assertEquals(View.GONE, Apoio.abrirProxima(cad).findViewById(R.id.termo_de_uso_botoes).getVisibility());
		// A fresh CPF and matching e-mail mean no earlier run has registered the same account.
		String cpf = novoCpf();
		digitar(cad, R.id.cadastro_conta_cpf, cpf);
		digitar(cad, R.id.cadastro_conta_nome, "Rita Nova");
		digitar(cad, R.id.cadastro_conta_email, "r" + cpf + "@exemplo.com.br");
		((Spinner) cad.findViewById(R.id.cadastro_conta_sexo)).setSelection(1);
		// DatePickerDialog months are zero-based, so 4 is May and the field shows 12/05/1990.
		escolherData(cad, R.id.cadastro_conta_nascimento, 1990, 4, 12);
		assertEquals("12/05/1990", texto(cad, R.id.cadastro_conta_nascimento));
		// The app accepts a three-character password; the server rejects it, and its message for
		// that field must appear on the form.
		digitar(cad, R.id.cadastro_conta_senha, "123");
		digitar(cad, R.id.cadastro_conta_confirma_senha, "123");
		cad.findViewById(R.id.cadastro_conta_termo_check).performClick();
		clicar(cad, "Criar conta");
		assertTrue(esperar(() -> Apoio.mostra(cad, "Senha: é muito curta (mínimo: 6 caracteres)")));
		digitar(cad, R.id.cadastro_conta_senha, "segredo9");
		digitar(cad, R.id.cadastro_conta_confirma_senha, "segredo9");
		clicar(cad, "Criar conta");
		// Success finishes the registration screen; once its result is passed back, the hub must
		// end with RESULT_OK with the client's name and the session cookie stored.
		assertTrue(esperar(cad::isFinishing));
		devolver(hub, cad);
		assertEquals(Activity.RESULT_OK, shadowOf(hub).getResultCode());
		assertEquals("Rita Nova", new Cliente(ctx).getNome());
		assertTrue(ContaUtil.estaAutenticado(ctx));
	}

	@Test
	public void entrarPorEmailEPorCpf() throws Exception {
		// The same flow runs once with an e-mail and once with a masked CPF as login, each round
		// on a new hub.
		for (String login : new String[]{"maria@exemplo.com.br", "529.982.247-25"}) {
			Activity hub = abrirHub(103);
			Activity entrar = abrirEntrar(hub, login, "errada");
			// A wrong password comes first; the server's error is shown as the message of a
			// dialog.
			assertTrue(esperar(() -> mensagemDialogo().equals("Usuário ou senha inválidos.")));
			digitar(entrar, R.id.entrar_conta_senha, "segredo1");
			entrar.findViewById(R.id.entrar_conta_entrar).performClick();
			assertTrue(esperar(entrar::isFinishing));
			devolver(hub, entrar);
			assertEquals(Activity.RESULT_OK, shadowOf(hub).getResultCode());
			assertEquals("Maria Souza", new Cliente(ctx).getNome());
		}
	}

	@Test
	public void clienteIncompletoCompletaOCadastroAoEntrar() throws Exception {
		String email = "inc" + novoCpf() + "@exemplo.com.br";
		// The state route creates a client with only name, e-mail and password, so logging in must
		// lead to the screen that completes the profile.
		Apoio.estado("/_estado/clientes", "{\"nome\":\"Bia\",\"email\":\"" + email + "\",\"senha\":\"segredo5\"}");
		Activity hub = abrirHub(108);
		Activity entrar = abrirEntrar(hub, email, "segredo5");
		// Peeking leaves the intent in place, so abrirProxima can still take it on the next line.
		assertTrue(esperar(() -> shadowOf(entrar).peekNextStartedActivity() != null));
		Activity completar = Apoio.abrirProxima(entrar);
		// The completion screen arrives with the account's e-mail already filled in.
		assertEquals(email, texto(completar, R.id.cadastro_conta_email));
		digitar(completar, R.id.cadastro_conta_cpf, novoCpf());
		((Spinner) completar.findViewById(R.id.cadastro_conta_sexo)).setSelection(1);
		escolherData(completar, R.id.cadastro_conta_nascimento, 1988, 0, 3);
		completar.findViewById(R.id.cadastro_conta_termo_check).performClick();
		clicar(completar, "Concluir cadastro");
		assertTrue(esperar(completar::isFinishing));
		// Results go back in stack order: completion to login, then login to hub.
		devolver(entrar, completar);
		devolver(hub, entrar);
		assertEquals(Activity.RESULT_OK, shadowOf(hub).getResultCode());
		// Month 0 is January, so the stored date reads 03/01/1988.
		assertEquals("03/01/1988", new Cliente(ctx).getDataNascimento());
	}

	@Test
	public void entrarPeloIdDoFacebookOuCadastrarComEle() throws Exception {
		// The first id belongs to an existing account, as the name check shows, so the hub logs in
		// and finishes directly.
		Activity hub = abrirHub(0);
		informarFacebook(hub, "100000000000001");
		assertTrue(esperar(hub::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(hub).getResultCode());
		assertEquals("Maria Souza", new Cliente(ctx).getNome());

		Activity outro = abrirHub(0);
		informarFacebook(outro, "999");
		assertTrue(esperar(() -> shadowOf(outro).peekNextStartedActivity() != null));
		Activity cad = Apoio.abrirProxima(outro);
		// An unknown id is passed on to registration in the CADASTRO_FACEBOOK extra, and that form
		// has no password field.
		assertEquals("999", cad.getIntent().getStringExtra(CadastroContaActivity.CADASTRO_FACEBOOK));
		assertTrue(Apoio.mostra(cad, "Complete o seu cadastro"));
		assertEquals(View.GONE, cad.findViewById(R.id.cadastro_conta_senha).getVisibility());
	}

	@Test
	public void esqueciSenhaLevaATrocaObrigatoriaDaSenha() throws Exception {
		// novaConta returns {cpf, e-mail, cookie}; here the e-mail is what the reset is asked for.
		String[] conta = novaConta();
		Activity hub = abrirHub(0);
		hub.findViewById(R.id.cadastrar_conta_esqueci_senha).performClick();
		// Drains the looper for 100 ms so the dialog fragment is attached before it is looked up
		// by tag.
		Apoio.esperar(() -> false, 100);
		Dialog d = ((DialogFragment) ((FragmentActivity) hub).getSupportFragmentManager()
				.findFragmentByTag("EsqueciSenhaDialogFragment")).getDialog();
		((EditText) d.findViewById(R.id.esqueci_minha_senha_email)).setText(conta[1]);
		((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(esperar(() -> mensagemDialogo().startsWith("Enviamos uma senha provisória para r")));
		// The test server lists sent e-mails at /_estado/emails; [^}]* keeps the match inside this
		// e-mail's entry, and the group is its six-digit provisional password.
		Matcher m = Pattern.compile(conta[1] + "[^}]*provisória (\\d{6})").matcher(get("/_estado/emails"));
		assertTrue(m.find());

		// Logging in with the provisional password works, and the next home launch then starts the
		// mandatory password change screen.
		Activity entrar = abrirEntrar(abrirHub(0), conta[1], m.group(1));
		assertTrue(esperar(entrar::isFinishing));
		Activity trocar = Apoio.abrirProxima(abrirHome(false));
		assertTrue(trocar instanceof TrocarSenhaContaActivity);
		// A wrong current password first, so the server's field error appears before the
		// provisional one is entered.
		digitar(trocar, R.id.trocar_senha_conta_senha_atual, "outra1");
		digitar(trocar, R.id.trocar_senha_conta_nova_senha, "novasenha1");
		digitar(trocar, R.id.trocar_senha_conta_nova_senha_confirmacao, "novasenha1");
		clicar(trocar, "Alterar senha");
		assertTrue(esperar(() -> Apoio.mostra(trocar, "Senha atual: não confere com a senha atual")));
		digitar(trocar, R.id.trocar_senha_conta_senha_atual, m.group(1));
		clicar(trocar, "Alterar senha");
		assertTrue(esperar(trocar::isFinishing));
		assertEquals("Senha alterada com sucesso!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void minhaContaPeloMenuMostraEEditaOsDados() throws Exception {
		String[] conta = novaConta();
		// The new account's cookie is stored directly, skipping the login screens; the home then
		// offers Minha Conta.
		ContaUtil.setCookie(ctx, conta[2]);
		Activity home = abrirHome(false);
		home.findViewById(R.id.entrar_minha_conta_button).performClick();
		Activity minha = Apoio.abrirProxima(home);
		assertTrue(esperar(() -> Apoio.mostra(minha, "CPF: " + conta[0]) && Apoio.mostra(minha, "Rita Conta")));
		clicar(minha, "Editar meus dados");
		Activity editar = Apoio.abrirProxima(minha);
		assertTrue(esperar(() -> texto(editar, R.id.editar_conta_nome).equals("Rita Conta")));
		// After the edit screen's result is passed back, Minha Conta shows DDD and number together
		// as (45) 988887777.
		digitar(editar, R.id.editar_conta_ddd, "45");
		digitar(editar, R.id.editar_conta_telefone, "988887777");
		clicar(editar, "Salvar");
		assertTrue(esperar(editar::isFinishing));
		devolver(minha, editar);
		assertTrue(Apoio.mostra(minha, "Telefone: (45) 988887777"));
	}

	@Test
	public void filhosIncluirEditarExcluir() throws Exception {
		Activity minha = abrirMinhaConta();
		// A new account has no children, so the empty message appears.
		assertTrue(esperar(() -> Apoio.mostra(minha, "Nenhum filho cadastrado.")));
		clicar(minha, "Adicionar filho");
		Activity filho = Apoio.abrirProxima(minha);
		digitar(filho, R.id.nome_filho_editText, "Lia");
		// Month 1 is February; spinner position 1 is then shown as Menina in the list.
		escolherData(filho, R.id.nascimento_filho_conta_editText, 2018, 1, 10);
		((Spinner) filho.findViewById(R.id.cadastro_filho_conta_sexo)).setSelection(1);
		salvarFilho(minha, filho);
		assertTrue(esperar(() -> Apoio.mostra(minha, "Lia") && Apoio.mostra(minha, "Menina")));

		// Each child is a view inside this layout; the first view is the only child added, and
		// clicking it opens the edit screen.
		LinearLayout lista = minha.findViewById(R.id.minha_conta_lista_filhos);
		lista.getChildAt(0).performClick();
		Activity edicao = Apoio.abrirProxima(minha);
		digitar(edicao, R.id.nome_filho_editText, "Lia Maria");
		salvarFilho(minha, edicao);
		assertTrue(esperar(() -> Apoio.mostra(minha, "Lia Maria")));

		// The same screen deletes through its menu; the confirmation dialog's positive button
		// sends the deletion.
		lista.getChildAt(0).performClick();
		Activity exclusao = Apoio.abrirProxima(minha);
		shadowOf(exclusao).clickMenuItem(R.id.menu_bt_excluir_filho);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(esperar(exclusao::isFinishing));
		devolver(minha, exclusao);
		assertTrue(esperar(() -> Apoio.mostra(minha, "Nenhum filho cadastrado.")));
	}

	@Test
	public void sairDaContaEncerraASessao() throws Exception {
		Activity minha = abrirMinhaConta();
		// The cookie is read before logout so the request at the end can show that the server
		// closed that session, not only that the app forgot it.
		String cookie = ContaUtil.getCookie(ctx);
		clicar(minha, "Sair da conta");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(esperar(minha::isFinishing));
		assertFalse(ContaUtil.estaAutenticado(ctx));
		// The stored client is cleared too, so its id reads 0.
		assertEquals(0, new Cliente(ctx).getIdCliente());
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Apoio.PORTA + "/conta/me.json").openConnection();
		c.setRequestProperty("Cookie", cookie);
		// The old cookie now gets 401 from /conta/me.json.
		assertEquals(401, c.getResponseCode());
	}

	@Test
	public void primeiroAcessoMostraAsInstrucoesDaConta() throws Exception {
		// With PRIMEIRO_ACESSO true, the home starts the instructions screen.
		Activity home = abrirHome(true);
		Activity instrucoes = Apoio.abrirProxima(home);
		assertTrue(Apoio.mostra(instrucoes, "Uma conta para o shopping todo"));
		// Two taps move through the pages; on the last one the button reads Criar minha conta, and
		// a third tap ends the instructions.
		instrucoes.findViewById(R.id.instrucoes_proximo).performClick();
		instrucoes.findViewById(R.id.instrucoes_proximo).performClick();
		assertEquals("Criar minha conta", texto(instrucoes, R.id.instrucoes_proximo));
		instrucoes.findViewById(R.id.instrucoes_proximo).performClick();
		devolver(home, instrucoes);
		// The home then starts the account hub for a result; the login is done on a hub built from
		// that very intent.
		Intent hub = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(CadastrarContaActivity.class.getName(), hub.getComponent().getClassName());
		Activity entrar = abrirEntrar(Robolectric.buildActivity(tela(CadastrarContaActivity.class), hub).setup().get(), "maria@exemplo.com.br", "segredo1");
		assertTrue(esperar(entrar::isFinishing));
		// Logging in stored the cookie, and ContaUtil.setCookie also sets PRIMEIRO_ACESSO to
		// false, so a new home launch starts nothing.
		assertEquals(null, shadowOf(relancarHome()).getNextStartedActivity());

		Activity outra = abrirHome(true);
		Activity pular = Apoio.abrirProxima(outra);
		pular.findViewById(R.id.instrucoes_pular).performClick();
		devolver(outra, pular);
		// Skipping must clear the flag too; it is read with true as default, so a missing flag
		// also fails.
		assertFalse(ctx.getSharedPreferences(ctx.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE)
				.getBoolean(DestaquesActivity.PRIMEIRO_ACESSO, true));
	}

	@Test
	public void migracoesDaFidelidadeEDoNTK() throws Exception {
		// A cookie left in the loyalty store makes the home show the migration screen instead of
		// the first-access instructions.
		FidelidadeUtil.setCookie(ctx, "_cataratas_sessao=antiga");
		Activity home = abrirHome(true);
		Activity migracao = Apoio.abrirProxima(home);
		assertTrue(Apoio.mostra(migracao, "Sua fidelidade agora é a sua conta"));
		migracao.findViewById(R.id.instrucoes_proximo).performClick();
		migracao.findViewById(R.id.instrucoes_proximo).performClick();
		devolver(home, migracao);
		// After the migration pages the cookie has moved to the account store and is gone from the
		// loyalty store.
		assertEquals("_cataratas_sessao=antiga", ContaUtil.getCookie(ctx));
		assertEquals("", FidelidadeUtil.getCookie(ctx));
		assertEquals(null, shadowOf(relancarHome()).getNextStartedActivity());

		// The account cookie is cleared so the home no longer treats the user as logged in and
		// shows the NTK migration.
		ContaUtil.limparCookie(ctx);
		String ntk = post("/ntk/login", "{\"mob2all\":{\"user\":{\"email\":\"ntk@exemplo.com.br\",\"senha\":\"ntk12345\"}}}", true);
		// The response is an object with one wrapper key; the text between the first colon and the
		// last brace is the inner object, stored under JSON_NTK as an older app version would have
		// left it.
		String mobile2all = ntk.substring(ntk.indexOf(':') + 1, ntk.lastIndexOf('}'));
		ctx.getSharedPreferences(ContaUtil.CONTA, Context.MODE_PRIVATE).edit().putString(ContaUtil.JSON_NTK, mobile2all).commit();
		Activity ntkTela = Apoio.abrirProxima(abrirHome(true));
		ntkTela.findViewById(R.id.instrucao_migracao_ntk_proximo).performClick();
		assertTrue(esperar(() -> shadowOf(ntkTela).peekNextStartedActivity() != null));
		Activity cad = Apoio.abrirProxima(ntkTela);
		// Registration opens flagged CADASTRO_NTK and prefilled with the NTK user's name, and the
		// stored NTK JSON has been cleared.
		assertTrue(cad.getIntent().getBooleanExtra(CadastroContaActivity.CADASTRO_NTK, false));
		assertEquals("Carla Estaciona", texto(cad, R.id.cadastro_conta_nome));
		assertEquals("", ContaUtil.getJsonNTK(ctx));
	}

	@Test
	public void regrasDeCpfEMascara() {
		// For 529982247 the first weighted sum is 295, 295 % 11 = 9, 11 - 9 = 2; the second sum is
		// 347, remainder 6, giving 5. Changing the last digit, repeating one digit or dropping a
		// digit all fail.
		assertTrue(UtilString.validaCPF("52998224725"));
		assertTrue(UtilString.validaCPF("529.982.247-25"));
		assertFalse(UtilString.validaCPF("52998224724"));
		assertFalse(UtilString.validaCPF("11111111111"));
		assertFalse(UtilString.validaCPF("5299822472"));

		EditText campo = new EditText(ctx);
		// As the assertion shows, the letter and the digits past the ##/##/#### slots are dropped.
		campo.addTextChangedListener(MascarasEditText.insert("##/##/####", campo));
		campo.setText("1205a1990999");
		assertEquals("12/05/1990", campo.getText().toString());
		campo.setText("12/0");
		// Deleting the 0 leaves 12/, and the mask then removes the dangling slash, leaving 12.
		campo.getText().delete(3, 4);
		assertEquals("12", campo.getText().toString());
	}

	/* ------------------------------------------------------------------ auxiliares */

	private Activity abrirHub(int indexTela) {
		// tela() resolves the concrete hub class through the app's router; index_tela picks the
		// hub's screen.
		Intent i = new Intent(ctx, tela(CadastrarContaActivity.class)).putExtra("index_tela", indexTela);
		return Robolectric.buildActivity(tela(CadastrarContaActivity.class), i).setup().get();
	}

	private Activity abrirEntrar(Activity hub, String login, String senha) throws Exception {
		hub.findViewById(R.id.cadastrar_conta_entrar).performClick();
		Activity entrar = Apoio.abrirProxima(hub);
		digitar(entrar, R.id.entrar_conta_login, login);
		digitar(entrar, R.id.entrar_conta_senha, senha);
		entrar.findViewById(R.id.entrar_conta_entrar).performClick();
		return entrar;
	}

	private Activity abrirHome(boolean primeiroAcesso) {
		// The flag is written before the home is built, so the new launch sees it.
		ctx.getSharedPreferences(ctx.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE).edit()
				.putBoolean(DestaquesActivity.PRIMEIRO_ACESSO, primeiroAcesso).commit();
		return relancarHome();
	}

	private Activity relancarHome() {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
		return Robolectric.buildActivity(tela(DestaquesActivity.class), new Intent(ctx, tela(DestaquesActivity.class))).setup().get();
	}

	private Activity abrirMinhaConta() throws Exception {
		ContaUtil.setCookie(ctx, novaConta()[2]);
		return Robolectric.buildActivity(tela(MinhaContaActivity.class), new Intent(ctx, tela(MinhaContaActivity.class))).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> tela(Class<?> classe) {
		// The router returns an activity for the given screen class; only its runtime class is
		// used, as the class Robolectric builds.
		return (Class<? extends Activity>) RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(classe, true).getClass();
	}

	private void informarFacebook(Activity hub, String id) {
		hub.findViewById(R.id.cadastrar_conta_facebook).performClick();
		// Drains the looper for 100 ms so the id dialog is showing before it is taken as the
		// latest dialog.
		Apoio.esperar(() -> false, 100);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// The Facebook id goes into the first EditText of the dialog's view tree.
		primeiroEditText(d.getWindow().getDecorView()).setText(id);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private void salvarFilho(Activity minha, Activity filho) {
		clicar(filho, "Salvar");
		assertTrue(esperar(filho::isFinishing));
		devolver(minha, filho);
	}

	private static void escolherData(Activity a, int id, int ano, int mes, int dia) {
		a.findViewById(id).performClick();
		// Waits so the datePicker fragment is attached before it is looked up by tag.
		Apoio.esperar(() -> false, 100);
		DatePickerDialog d = (DatePickerDialog) ((DialogFragment) ((FragmentActivity) a).getSupportFragmentManager()
				.findFragmentByTag("datePicker")).getDialog();
		d.updateDate(ano, mes, dia);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// An already true condition idles the looper once, so the chosen date reaches the field
		// before the caller reads it.
		Apoio.esperar(() -> true, 0);
	}

	private static void devolver(Activity pai, Activity filha) {
		// Passes the child's result to the parent as the system would, with the child's own intent
		// as the request, then idles the looper so the parent's handling runs.
		shadowOf(pai).receiveResult(filha.getIntent(), shadowOf(filha).getResultCode(), shadowOf(filha).getResultIntent());
		Apoio.esperar(() -> true, 0);
	}

	private static boolean esperar(BooleanSupplier condicao) {
		// 15 seconds covers server round trips made on background threads.
		return Apoio.esperar(condicao, 15000);
	}

	private static void digitar(Activity a, int id, String texto) {
		((EditText) a.findViewById(id)).setText(texto);
	}

	private static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String mensagemDialogo() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A missing dialog or message view reads as "", so a polling condition keeps waiting
		// instead of throwing.
		TextView t = d == null ? null : (TextView) d.findViewById(android.R.id.message);
		return t == null ? "" : t.getText().toString();
	}

	private static void clicar(Activity a, String rotulo) {
		assertTrue(rotulo, clicar(a.getWindow().getDecorView(), rotulo));
	}

	private static boolean clicar(View v, String rotulo) {
		// Depth-first search for the first TextView whose text equals the label exactly; buttons
		// are TextViews, so their labels match too, and hidden views are searched as well.
		if (v instanceof TextView && rotulo.contentEquals(((TextView) v).getText())) {
			return v.performClick();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (clicar(((ViewGroup) v).getChildAt(i), rotulo)) {
					return true;
				}
			}
		}
		return false;
	}

	private static EditText primeiroEditText(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText e = primeiroEditText(((ViewGroup) v).getChildAt(i));
			if (e != null) {
				return e;
			}
		}
		return null;
	}

	/** Conta nova no servidor: {cpf, e-mail, cookie da sessão}. */
	private static String[] novaConta() throws Exception {
		String cpf = novoCpf();
		String email = "r" + cpf + "@exemplo.com.br";
		// Account creation is a form POST; the Set-Cookie header it returns is kept as the session
		// cookie.
		String cookie = post("/conta/clientes.json", "cpf=" + cpf + "&nome=Rita+Conta&email=" + email
				+ "&sexo=F&data_nascimento=01/02/1990&senha=segredo9", false);
		return new String[]{cpf, email, cookie};
	}

	private static String novoCpf() {
		// Builds a valid CPF: nine random digits from 1 to 9, then two check digits. soma * 10 %
		// 11 % 10 gives the same digit as the modulo-11 rule in UtilString: for 529982247 the
		// first sum is 295, 2950 % 11 = 2.
		StringBuilder cpf = new StringBuilder();
		Random r = new Random();
		for (int i = 0; i < 9; i++) {
			cpf.append(1 + r.nextInt(9));
		}
		for (int n = 9; n < 11; n++) {
			int soma = 0;
			for (int i = 0; i < n; i++) {
				soma += (cpf.charAt(i) - '0') * (n + 1 - i);
			}
			cpf.append(soma * 10 % 11 % 10);
		}
		return cpf.toString();
	}

	/** POST ao servidor; devolve o corpo (json) ou o Set-Cookie (formulário). */
	private static String post(String caminho, String corpo, boolean json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Apoio.PORTA + caminho).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", json ? "application/json" : "application/x-www-form-urlencoded");
		try (OutputStream o = c.getOutputStream()) {
			o.write(corpo.getBytes("UTF-8"));
		}
		// JSON requests return the response body; form requests return only the Set-Cookie header.
		return json ? ler(c.getInputStream()) : c.getHeaderField("Set-Cookie");
	}

	private static String get(String caminho) throws Exception {
		return ler(new URL("http://127.0.0.1:" + Apoio.PORTA + caminho).openStream());
	}

	private static String ler(InputStream in) {
		// The \A delimiter makes the Scanner return the whole stream as one token; an empty stream
		// gives "".
		try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return s.hasNext() ? s.next() : "";
		}
	}
}
