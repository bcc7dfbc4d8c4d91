package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.antecipado.IntegradorCadastroAntecipado;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.conexao.ConexaoParticiparConvidadoFidelidade;
import br.com.ralratro.mobitsplaza.conexao.ConexaoParticiparFidelidade;
import br.com.ralratro.mobitsplaza.conexao.ConexaoParticiparPreCadastroFidelidade;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.ContaUtil;

/**
 * Tela de adesão ao programa de fidelidade. É aberta (request 4000) por DestaquesActivity e pelo
 * menu lateral quando o cliente não tem cookie de conta ou não tem codigo_modalidade.
 *
 * Fluxo: o cliente precisa de uma conta do shopping (CadastrarContaActivity, request 4000); em
 * seguida adere por uma das três conexões:
 * <ul>
 * <li>ConexaoParticiparFidelidade: adesão comum (botão principal);</li>
 * <li>ConexaoParticiparConvidadoFidelidade: cliente que recebeu um convite;</li>
 * <li>ConexaoParticiparPreCadastroFidelidade: cliente com pré-cadastro feito no shopping; a adesão
 * entra numa fila de aprovação e pode voltar sem codigo_modalidade.</li>
 * </ul>
 * O Cliente devolvido é salvo; se ele já tem codigo_modalidade e ainda não aceitou o regulamento,
 * abre AceiteRegulamentoFidelidadeActivity com "logar" (o servidor só grava o aceite de quem já
 * participa); depois abre ProgramaDeFidelidadeActivity, devolve RESULT_OK e fecha. Os chamadores não tratam o resultado, por isso esta tela mesma abre o
 * programa.
 *
 * Quando R.string.antecipado_fidelidade_app_id não está vazio, a fidelidade é a do parceiro
 * Antecipado: o botão principal inicia IntegradorCadastroAntecipadoFidelidade (depois da conta) e os
 * botões de convite e pré-cadastro ficam ocultos.
 *
 * O layout contém a ImageView foto_shopping, que app.LoginFidelidadeActivity preenche.
 */
public class LoginFidelidadeActivity extends RalratroPlazaFragmentActivity implements ConexaoListener {

	/**
	 * Mesmo código usado pelos chamadores e por CadastrarContaActivity; IntegradorCadastroAntecipado
	 * também o reconhece.
	 */
	protected static final int REQUEST_CODE_CADASTRAR_CONTA = 4000;
	protected static final int REQUEST_CODE_REGULAMENTO = 4001;
	protected static final int REQUEST_CODE_CONHECA = 4002;

	public static final int PARTICIPACAO_PADRAO = 0;
	public static final int PARTICIPACAO_CONVIDADO = 1;
	public static final int PARTICIPACAO_PRE_CADASTRO = 2;

	private static final String ESTADO_TIPO_PENDENTE = "tipoParticipacaoPendente";

	protected Button botaoParticipar, botaoConvidado, botaoPreCadastro, botaoConheca;
	protected TextView avisoConta;

	private ProgressDialog carregando;
	private Conexao conexaoParticipar;

	/**
	 * Tipo de adesão escolhido e ainda não concluído, retomado quando a conta ou o regulamento
	 * voltam com RESULT_OK. -1 quando não há adesão em andamento.
	 */
	private int tipoPendente = -1;

	/**
	 * Não nulo apenas no modo Antecipado.
	 */
	private IntegradorCadastroAntecipado integradorAntecipado;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_fidelidade);

		if (savedInstanceState != null) {
			tipoPendente = savedInstanceState.getInt(ESTADO_TIPO_PENDENTE, -1);
		}

		avisoConta = (TextView) findViewById(R.id.login_fidelidade_aviso_conta);
		botaoParticipar = (Button) findViewById(R.id.login_fidelidade_bt_participar);
		botaoConvidado = (Button) findViewById(R.id.login_fidelidade_bt_convidado);
		botaoPreCadastro = (Button) findViewById(R.id.login_fidelidade_bt_pre_cadastro);
		botaoConheca = (Button) findViewById(R.id.login_fidelidade_bt_conheca);

		if (isFidelidadeAntecipado()) {
			integradorAntecipado = IntegradorCadastroAntecipado.getIntegradorCadastroAntecipado(this,
					IntegradorCadastroAntecipado.ANTECIPADO_FIDELIDADE);
			botaoConvidado.setVisibility(View.GONE);
			botaoPreCadastro.setVisibility(View.GONE);
		}

		botaoParticipar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				participar(PARTICIPACAO_PADRAO);
			}
		});
		botaoConvidado.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				participar(PARTICIPACAO_CONVIDADO);
			}
		});
		botaoPreCadastro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				participar(PARTICIPACAO_PRE_CADASTRO);
			}
		});
		botaoConheca.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				irParaConhecaFidelidade();
			}
		});

		// Aberta por engano para quem já é participante: vai direto ao programa.
		if (!isFidelidadeAntecipado() && ehParticipante()) {
			irParaProgramaDeFidelidade();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		atualizarTela();
		AnalyticsUtils.sendScreenView(this, getString(R.string.ga_login_fidelidade));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(ESTADO_TIPO_PENDENTE, tipoPendente);
	}

	/**
	 * O aviso de conta aparece só para quem ainda não entrou na conta do shopping.
	 */
	protected void atualizarTela() {
		if (avisoConta != null) {
			avisoConta.setVisibility(ContaUtil.estaAutenticado(this) ? View.GONE : View.VISIBLE);
		}
	}

	protected boolean isFidelidadeAntecipado() {
		return !getString(R.string.antecipado_fidelidade_app_id).trim().isEmpty();
	}

	/**
	 * Mesma regra de DestaquesActivity.irParaFidelidade e NavegacaoDrawer.obterIntentFidelidade.
	 */
	protected boolean ehParticipante() {
		return !ContaUtil.getCookie(this).equalsIgnoreCase("")
				&& !new Cliente(this).getCodigoModalidade().equalsIgnoreCase("");
	}

	// ------------------------------------------------------------------------------------------
	// Fluxo de adesão
	// ------------------------------------------------------------------------------------------

	/**
	 * Cada passo que falta abre uma tela; o retorno com RESULT_OK (onActivityResult) chama este
	 * método de novo com o tipo pendente.
	 */
	protected void participar(int tipo) {
		tipoPendente = tipo;

		if (!ContaUtil.estaAutenticado(this)) {
			irParaCadastrarConta();
			return;
		}

		if (integradorAntecipado != null) {
			tipoPendente = -1;
			integradorAntecipado.iniciar();
			return;
		}

		if (ehParticipante()) {
			tipoPendente = -1;
			concluirAdesao();
			return;
		}

		iniciarConexaoParticipar(tipo);
	}

	/**
	 * Participante que ainda não aceitou o regulamento passa por ele antes do programa.
	 */
	protected void concluirAdesao() {
		if (!new Cliente(this).isRegulamentoAceito()) {
			irParaRegulamento();
		} else {
			irParaProgramaDeFidelidade();
		}
	}

	protected void irParaCadastrarConta() {
		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador()
				.encontrarActivityQueCorrespondeA(CadastrarContaActivity.class, true).getClass());
		intent.putExtra("index_tela", CadastrarContaActivity.TELA_FIDELIDADE);
		startActivityForResult(intent, REQUEST_CODE_CADASTRAR_CONTA);
	}

	protected void irParaRegulamento() {
		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador()
				.encontrarActivityQueCorrespondeA(AceiteRegulamentoFidelidadeActivity.class, true).getClass());
		// Com a conta aberta, o aceite é gravado no servidor e o Cliente devolvido já é salvo lá.
		intent.putExtra(AceiteRegulamentoFidelidadeActivity.K_LOGAR, true);
		startActivityForResult(intent, REQUEST_CODE_REGULAMENTO);
	}

	protected void irParaConhecaFidelidade() {
		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador()
				.encontrarActivityQueCorrespondeA(ConhecaFidelidadeActivity.class, true).getClass());
		startActivityForResult(intent, REQUEST_CODE_CONHECA);
	}

	protected void irParaProgramaDeFidelidade() {
		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador()
				.encontrarActivityQueCorrespondeA(ProgramaDeFidelidadeActivity.class, true).getClass());
		startActivity(intent);
		setResult(Activity.RESULT_OK);
		finish();
	}

	private void iniciarConexaoParticipar(int tipo) {
		String cookie = ContaUtil.getCookie(this);
		if (tipo == PARTICIPACAO_CONVIDADO) {
			conexaoParticipar = new ConexaoParticiparConvidadoFidelidade(this, cookie);
		} else if (tipo == PARTICIPACAO_PRE_CADASTRO) {
			conexaoParticipar = new ConexaoParticiparPreCadastroFidelidade(this, cookie);
		} else {
			conexaoParticipar = new ConexaoParticiparFidelidade(this, cookie);
		}

		carregando = ProgressDialog.show(this, null, getString(R.string.carregando), true);
		// Cancelar o diálogo cancela a adesão em andamento; a tela continua aberta.
		carregando.setCancelable(true);
		carregando.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelarConexao();
			}
		});

		conexaoParticipar.iniciar();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CODE_CADASTRAR_CONTA) {
			// Não é repassado ao integrador: sem iniciar() ele abriria o Antecipado sem listener.
			atualizarTela();
			if (resultCode == RESULT_OK && tipoPendente >= 0) {
				participar(tipoPendente);
			} else {
				tipoPendente = -1;
			}
			return;
		}

		if (requestCode == REQUEST_CODE_REGULAMENTO) {
			if (resultCode == RESULT_OK) {
				irParaProgramaDeFidelidade();
			} else {
				// AceiteRegulamentoFidelidadeActivity já mostrou o aviso e limpou o cookie.
				if (data != null && data.getBooleanExtra("sessaoExpirada", false)) {
					atualizarTela();
				}
			}
			return;
		}

		if (requestCode == REQUEST_CODE_CONHECA) {
			if (resultCode == RESULT_OK && ehParticipante()) {
				irParaProgramaDeFidelidade();
			}
			return;
		}

		// Intervenção do Antecipado e demais retornos do fluxo do parceiro.
		if (integradorAntecipado != null) {
			integradorAntecipado.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void conexaoRetornouComSucesso(Conexao conexao) {
		if (isFinishing()) return;
		esconderCarregando();

		if (conexao == conexaoParticipar) {
			conexaoParticipar = null;
			tipoPendente = -1;

			Cliente cliente = (Cliente) conexao.getResultado();
			cliente.salvar(this);

			Bundle params = new Bundle();
			params.putString("categoria", truncarFirebase(getString(R.string.ga_fidelidade)));
			params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
			getmFirebaseAnalytics().logEvent("participar_fidelidade_concluido", params);

			if (ehParticipante()) {
				Toast.makeText(this, R.string.login_fidelidade_adesao_sucesso, Toast.LENGTH_SHORT).show();
				concluirAdesao();
			} else {
				// Adesão aceita mas ainda sem modalidade (pré-cadastro em fila de aprovação).
				exibirDialogo(getString(R.string.login_fidelidade_adesao_em_analise), true);
			}
		}
	}

	@Override
	public void conexaoRetornouComErro(Conexao conexao) {
		if (isFinishing()) return;
		esconderCarregando();

		if (conexao == conexaoParticipar) {
			conexaoParticipar = null;

			Bundle params = new Bundle();
			params.putString("categoria", truncarFirebase(getString(R.string.ga_fidelidade)));
			params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
			getmFirebaseAnalytics().logEvent("participar_fidelidade_concluido", params);

			int status = conexao.getErro().getStatus();
			if (status == ErroConexaoException.SEM_INTERNET) {
				tipoPendente = -1;
				Toast.makeText(this, R.string.sem_internet_lista, Toast.LENGTH_LONG).show();
			} else if (status == ErroConexaoException.NAO_AUTORIZADO) {
				// Sessão expirada: sai da conta e pede a entrada de novo, mantendo o tipo pendente.
				Toast.makeText(this, R.string.erro_sessao_expirada, Toast.LENGTH_SHORT).show();
				ContaUtil.limparCookie(this);
				atualizarTela();
				irParaCadastrarConta();
			} else if (status == ErroConexaoException.REQUISICAO_COM_ERRO) {
				tipoPendente = -1;
				String mensagem = conexao.getErro().getMensagem();
				if (mensagem == null || mensagem.equals("")) {
					mensagem = getString(R.string.erro_conexao_fidelidade);
				}
				exibirDialogo(mensagem, false);
			} else {
				tipoPendente = -1;
				Toast.makeText(this, R.string.erro_conexao_fidelidade, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void exibirDialogo(String mensagem, final boolean fecharAoConfirmar) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(mensagem);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (fecharAoConfirmar) {
					finish();
				}
			}
		});
		builder.create().show();
	}

	private void esconderCarregando() {
		if (carregando != null && carregando.isShowing()) {
			carregando.dismiss();
		}
	}

	private void cancelarConexao() {
		if (conexaoParticipar != null) {
			conexaoParticipar.cancelar();
			conexaoParticipar = null;
		}
		tipoPendente = -1;
	}

	@Override
	protected void onDestroy() {
		cancelarConexao();
		esconderCarregando();
		if (integradorAntecipado != null) {
			integradorAntecipado.onDestroy();
		}
		super.onDestroy();
	}
}
