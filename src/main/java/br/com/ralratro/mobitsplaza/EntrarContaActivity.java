package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoEsqueciSenhaContaShopping;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.conexao.ConexaoLoginContaShopping;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.ContaUtil;
import br.com.ralratro.mobitsplaza.util.MetodosCompartilhados;
import br.com.ralratro.mobitsplaza.util.UtilString;

/**
 * Entrada na conta do shopping com e-mail ou CPF e senha. R.bool.login_somente_cpf e
 * login_somente_email escolhem o identificador pedido.
 *
 * Em caso de sucesso o cookie da resposta vira a sessão (ContaUtil), o Cliente é salvo e a tela
 * devolve RESULT_OK. Um cliente sem CPF, nome, sexo ou data de nascimento é levado antes a
 * CompletarCadastroContaActivity, com o JSON da resposta (getResultadoJson) em DADOS_CLIENTE_JSON.
 *
 * Também atende o EsqueciSenhaDialogFragment, que chama onReturnEnviarEmail na activity que o
 * exibiu. Por isso CadastrarContaActivity estende esta classe.
 */
public class EntrarContaActivity extends RalratroPlazaFragmentActivity implements ConexaoListener {

	/**
	 * Pedido da tela de completar cadastro, aberta quando o cliente que entrou está incompleto.
	 */
	protected static final int REQUEST_COMPLETAR_CADASTRO = 4101;

	protected static final String TAG_ESQUECI_SENHA = "EsqueciSenhaDialogFragment";

	protected ProgressDialog carregando;

	private EditText loginEditText;
	private EditText senhaEditText;
	private String erro;

	private ConexaoLoginContaShopping conexaoLogin;
	private ConexaoEsqueciSenhaContaShopping conexaoEsqueciSenha;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(getLayoutId());
		inicializarTela();
	}

	@Override
	protected void onResume() {
		super.onResume();

		AnalyticsUtils.sendScreenView(this, getNomeTelaAnalytics());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// CompletarCadastroContaActivity já salvou o cliente completo e o novo cookie.
		if (requestCode == REQUEST_COMPLETAR_CADASTRO && resultCode == RESULT_OK) {
			concluirComSucesso();
		}
	}

	@Override
	protected void onDestroy() {
		if (conexaoLogin != null) {
			conexaoLogin.cancelar();
			conexaoLogin = null;
		}
		if (conexaoEsqueciSenha != null) {
			conexaoEsqueciSenha.cancelar();
			conexaoEsqueciSenha = null;
		}
		esconderCarregando();
		super.onDestroy();
	}

	/* *****************************************************************************************
	 * Tela
	 * ***************************************************************************************** */

	/**
	 * Layout da tela. CadastrarContaActivity troca pelo seu.
	 */
	protected int getLayoutId() {
		return R.layout.entrar_conta;
	}

	protected String getNomeTelaAnalytics() {
		return getString(R.string.ga_entrar_conta);
	}

	/**
	 * Liga os campos e botões do layout entrar_conta. Subclasses com outro layout sobrescrevem.
	 */
	protected void inicializarTela() {
		loginEditText = (EditText) findViewById(R.id.entrar_conta_login);
		senhaEditText = (EditText) findViewById(R.id.entrar_conta_senha);

		// O identificador pedido segue a configuração: só CPF, só e-mail, ou qualquer um dos dois.
		if (RalratroPlazaApplication.isLoginSomenteCPF()) {
			loginEditText.setHint(R.string.entrar_conta_hint_cpf);
			loginEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else if (RalratroPlazaApplication.isLoginSomenteEmail()) {
			loginEditText.setHint(R.string.entrar_conta_hint_email);
			loginEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		} else {
			loginEditText.setHint(R.string.entrar_conta_hint_email_ou_cpf);
			loginEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}

		Button entrar = (Button) findViewById(R.id.entrar_conta_entrar);
		entrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickEntrar(v);
			}
		});

		TextView esqueciSenha = (TextView) findViewById(R.id.entrar_conta_esqueci_senha);
		esqueciSenha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickEsqueciSenha(v);
			}
		});
	}

	/* *****************************************************************************************
	 * Ações
	 * ***************************************************************************************** */

	/**
	 * O evento de início é registrado antes da validação, como nas outras telas de login.
	 */
	public void onClickEntrar(View view) {
		Bundle params = new Bundle();
		params.putString("categoria", truncarFirebase(getString(R.string.ga_conta_shopping)));
		getmFirebaseAnalytics().logEvent("login_iniciado", params);

		if (dadosComErro()) {
			Toast toast = Toast.makeText(this, erro, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}

		MetodosCompartilhados.esconderTeclado(this);
		iniciarConexaoLogin(loginEditText.getText().toString().trim(), senhaEditText.getText().toString());
	}

	public void onClickEsqueciSenha(View view) {
		Bundle params = new Bundle();
		params.putString("categoria", truncarFirebase(getString(R.string.ga_conta_shopping)));
		getmFirebaseAnalytics().logEvent("recuperar_senha", params);

		EsqueciSenhaDialogFragment.newInstance().show(getSupportFragmentManager(), TAG_ESQUECI_SENHA);
	}

	/**
	 * Chamado pelo EsqueciSenhaDialogFragment com o e-mail ou CPF digitado (só se verifica que não
	 * está vazio). As mensagens do servidor são exibidas como vierem.
	 */
	public void onReturnEnviarEmail(String email) {
		esconderCarregando();
		carregando = ProgressDialog.show(this, null, getString(R.string.enviando), true);
		carregando.setCancelable(false);

		if (conexaoEsqueciSenha != null) {
			conexaoEsqueciSenha.cancelar();
		}
		conexaoEsqueciSenha = new ConexaoEsqueciSenhaContaShopping(this, email.trim(), ContaUtil.getCookie(this));
		conexaoEsqueciSenha.iniciar();
	}

	/* *****************************************************************************************
	 * Conexões
	 * ***************************************************************************************** */

	@Override
	public void conexaoRetornouComSucesso(Conexao conexao) {
		esconderCarregando();

		if (conexao instanceof ConexaoLoginContaShopping) {
			conexaoLogin = null;

			Bundle params = new Bundle();
			params.putString("categoria", truncarFirebase(getString(R.string.ga_conta_shopping)));
			params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
			getmFirebaseAnalytics().logEvent("login_concluido", params);

			finalizarLogin(conexao);
		} else if (conexao instanceof ConexaoEsqueciSenhaContaShopping) {
			conexaoEsqueciSenha = null;

			Bundle params = new Bundle();
			params.putString("categoria", truncarFirebase(getString(R.string.ga_conta_shopping)));
			params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
			getmFirebaseAnalytics().logEvent("recuperar_senha_concluido", params);

			// The server answers with a list of messages, already joined by lines.
			String mensagem = (String) conexao.getResultado();
			if (mensagem == null || mensagem.trim().equalsIgnoreCase("")) {
				mensagem = getString(R.string.instrucoes_enviadas_por_email);
			}
			exibirDialogo(mensagem);
		}
	}

	@Override
	public void conexaoRetornouComErro(Conexao conexao) {
		esconderCarregando();

		if (conexao instanceof ConexaoLoginContaShopping) {
			conexaoLogin = null;

			Bundle params = new Bundle();
			params.putString("categoria", truncarFirebase(getString(R.string.ga_conta_shopping)));
			params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
			params.putString("mensagem", truncarFirebase(String.valueOf(conexao.getErro().getStatus())));
			getmFirebaseAnalytics().logEvent("login_concluido", params);

			if (conexao.getErro().getStatus() == ErroConexaoException.NAO_AUTORIZADO) {
				// Usuário ou senha inválidos.
				exibirDialogo(getString(R.string.erro_usuario_senha_invalido));
			} else {
				tratarErroConta(conexao);
			}
		} else if (conexao instanceof ConexaoEsqueciSenhaContaShopping) {
			conexaoEsqueciSenha = null;

			Bundle params = new Bundle();
			params.putString("categoria", truncarFirebase(getString(R.string.ga_conta_shopping)));
			params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
			getmFirebaseAnalytics().logEvent("recuperar_senha_concluido", params);

			if (conexao.getErro().getStatus() == ErroConexaoException.NAO_AUTORIZADO || conexao.getErro().getStatus() == ErroConexaoException.NAO_ENCONTRADO) {
				exibirDialogo(getString(R.string.entrar_conta_login_nao_encontrado));
			} else {
				tratarErroConta(conexao);
			}
		}
	}

	/**
	 * Tratamento comum dos erros das chamadas de conta: sem internet, mensagens do servidor (-400 e
	 * -422) e, para o resto, o erro genérico de conta.
	 */
	protected void tratarErroConta(Conexao conexao) {
		int status = conexao.getErro().getStatus();
		String mensagem = conexao.getErro().getMensagem();

		if (status == ErroConexaoException.SEM_INTERNET) {
			Toast.makeText(this, R.string.sem_internet_lista, Toast.LENGTH_LONG).show();
		} else if ((status == ErroConexaoException.REQUISICAO_COM_ERRO || status == ErroConexaoException.ERRO_VALIDACAO) && !mensagem.equalsIgnoreCase("")) {
			exibirDialogo(mensagem);
		} else {
			Toast.makeText(this, R.string.erro_conexao_conta, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Guarda a sessão como as outras telas de conta: o cookie da resposta e o Cliente. Um cadastro
	 * incompleto segue para CompletarCadastroContaActivity antes de devolver RESULT_OK.
	 */
	protected void finalizarLogin(Conexao conexao) {
		Cliente cliente = (Cliente) conexao.getResultado();

		ContaUtil.setCookie(this, conexao.getCookie());
		cliente.salvar(this);

		MetodosCompartilhados.esconderTeclado(this);

		if (conexao instanceof ConexaoLoginContaShopping && cadastroIncompleto(cliente)) {
			irParaCompletarCadastro(((ConexaoLoginContaShopping) conexao).getResultadoJson());
			return;
		}

		if (!cliente.getNome().equalsIgnoreCase("")) {
			Toast.makeText(this, getString(R.string.entrar_conta_bem_vindo, cliente.getNome()), Toast.LENGTH_SHORT).show();
		}
		concluirComSucesso();
	}

	/**
	 * Os mesmos campos que CompletarCadastroContaActivity exige.
	 */
	protected boolean cadastroIncompleto(Cliente cliente) {
		return cliente.getCPF().equalsIgnoreCase("")
				|| cliente.getNome().equalsIgnoreCase("")
				|| cliente.getSexo().equalsIgnoreCase("")
				|| cliente.getDataNascimento().equalsIgnoreCase("");
	}

	protected void irParaCompletarCadastro(String jsonCliente) {
		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador()
				.encontrarActivityQueCorrespondeA(CompletarCadastroContaActivity.class, true).getClass());
		intent.putExtra("DADOS_CLIENTE_JSON", jsonCliente);
		startActivityForResult(intent, REQUEST_COMPLETAR_CADASTRO);
	}

	/**
	 * RESULT_OK com o cookie em "tokenUsuario", o mesmo extra que as telas de parceiros devolvem.
	 */
	protected void concluirComSucesso() {
		Intent retorno = new Intent();
		retorno.putExtra("tokenUsuario", ContaUtil.getCookie(this));
		setResult(RESULT_OK, retorno);
		finish();
	}


	/* *****************************************************************************************
	 * Auxiliares
	 * ***************************************************************************************** */

	private void iniciarConexaoLogin(String login, String senha) {
		esconderCarregando();
		carregando = ProgressDialog.show(this, null, getString(R.string.autenticando), true);
		carregando.setCancelable(false);

		if (conexaoLogin != null) {
			conexaoLogin.cancelar();
		}
		conexaoLogin = new ConexaoLoginContaShopping(this, ContaUtil.getCookie(this));
		conexaoLogin.setLogin(login);
		conexaoLogin.setSenha(senha);
		// The token parameter reads only this setter, not the constructor argument.
		conexaoLogin.setIdAparelho(RalratroPlazaApplication.getTokenNotificacao(this));
		conexaoLogin.iniciar();
	}

	/**
	 * Preenche erro com uma mensagem por linha e diz se algum campo falhou.
	 */
	private boolean dadosComErro() {
		erro = "";
		boolean encontrouErro = false;
		String login = loginEditText.getText().toString().trim();

		if (login.length() == 0) {
			if (RalratroPlazaApplication.isLoginSomenteCPF()) {
				erro = getString(R.string.cpf_vazio);
			} else if (RalratroPlazaApplication.isLoginSomenteEmail()) {
				erro = getString(R.string.email_vazio);
			} else {
				erro = getString(R.string.entrar_conta_login_vazio);
			}
			encontrouErro = true;
		} else if (RalratroPlazaApplication.isLoginSomenteCPF()) {
			if (!UtilString.validaCPF(login)) {
				erro = getString(R.string.cpf_invalido);
				encontrouErro = true;
			}
		} else if (RalratroPlazaApplication.isLoginSomenteEmail()) {
			if (!Patterns.EMAIL_ADDRESS.matcher(login).matches()) {
				erro = getString(R.string.entrar_conta_email_invalido);
				encontrouErro = true;
			}
		}

		if (senhaEditText.length() == 0) {
			if (!erro.equalsIgnoreCase("")) erro += "\n";
			erro += getString(R.string.senha_vazio);
			encontrouErro = true;
		}

		return encontrouErro;
	}

	protected void exibirDialogo(String mensagem) {
		if (isFinishing()) {
			return;
		}
		new AlertDialog.Builder(this)
				.setMessage(mensagem)
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.create().show();
	}

	protected void esconderCarregando() {
		if (carregando != null && carregando.isShowing()) {
			carregando.dismiss();
		}
	}
}
