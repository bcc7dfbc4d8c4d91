package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListarFilhosConta;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.conexao.ConexaoLogoutContaShopping;
import br.com.ralratro.mobitsplaza.conexao.ConexaoObterConta;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.Filho;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.ContaUtil;

/**
 * Minha conta: os dados do Cliente salvo (atualizados por ConexaoObterConta), atalhos para editar
 * os dados e trocar a senha, a lista de filhos (ConexaoListarFilhosConta; cada um abre
 * CadastrarFilhoActivity para edição, e o botão de adicionar abre a mesma tela vazia) e a saída da
 * conta (ConexaoLogoutContaShopping).
 *
 * Aberta pelo cabeçalho do menu lateral (NavegacaoDrawer, request 2) só quando há sessão. Ao sair
 * da conta, ou quando a sessão expira, o cookie e o Cliente salvo são apagados e a tela termina
 * com RESULT_OK; o cabeçalho do menu se atualiza no onResume da tela de baixo.
 */
public class MinhaContaActivity extends RalratroPlazaFragmentActivity implements ConexaoListener {

	private static final int REQUEST_EDITAR_CONTA = 1;
	private static final int REQUEST_TROCAR_SENHA = 2;
	private static final int REQUEST_FILHO = 3;
	private static final int REQUEST_ENTRAR = 4000;

	/**
	 * Result code used by EditarContaActivity and CadastrarFilhoActivity when the session expired.
	 */
	private static final int RESULTADO_SESSAO_EXPIRADA = 2;

	/**
	 * Extra read by CadastrarFilhoActivity: a Filho means edition, no extra means a new child.
	 */
	private static final String FILHO_EXTRA = "filho";

	private static final String FEMININO = "feminino";
	private static final String MASCULINO = "masculino";

	private TextView nome;
	private TextView email;
	private TextView cpf;
	private TextView telefone;
	private TextView dataNascimento;
	private LinearLayout listaFilhos;
	private TextView mensagemFilhos;

	private ProgressDialog carregando;

	private ConexaoObterConta conexaoObterConta;
	private ConexaoListarFilhosConta conexaoListarFilhos;
	private ConexaoLogoutContaShopping conexaoLogout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.minha_conta);

		nome = (TextView) findViewById(R.id.minha_conta_nome);
		email = (TextView) findViewById(R.id.minha_conta_email);
		cpf = (TextView) findViewById(R.id.minha_conta_cpf);
		telefone = (TextView) findViewById(R.id.minha_conta_telefone);
		dataNascimento = (TextView) findViewById(R.id.minha_conta_nascimento);
		listaFilhos = (LinearLayout) findViewById(R.id.minha_conta_lista_filhos);
		mensagemFilhos = (TextView) findViewById(R.id.minha_conta_filhos_mensagem);

		((Button) findViewById(R.id.minha_conta_editar)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				irParaEditarConta();
			}
		});
		((Button) findViewById(R.id.minha_conta_trocar_senha)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				irParaTrocarSenha();
			}
		});
		((Button) findViewById(R.id.minha_conta_adicionar_filho)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				irParaCadastrarFilho(null);
			}
		});
		((Button) findViewById(R.id.minha_conta_sair)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmarSaida();
			}
		});

		preencherDados(new Cliente(this));

		if (ContaUtil.estaAutenticado(this)) {
			atualizarConta();
			listarFilhos();
		} else {
			// Reached without a session (the drawer checks before opening): asks for the login first.
			irParaEntrarConta();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsUtils.sendScreenView(this, getString(R.string.ga_minha_conta));

		// Edits made in other screens are already saved in the stored Cliente.
		preencherDados(new Cliente(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case REQUEST_ENTRAR:
				if (resultCode == RESULT_OK) {
					preencherDados(new Cliente(this));
					atualizarConta();
					listarFilhos();
				} else {
					finish();
				}
				break;

			case REQUEST_EDITAR_CONTA:
				if (resultCode == RESULTADO_SESSAO_EXPIRADA) {
					encerrarSessao(false);
				} else if (resultCode == RESULT_OK) {
					preencherDados(new Cliente(this));
				}
				break;

			case REQUEST_TROCAR_SENHA:
				// On -401 TrocarSenhaContaActivity clears the cookie and asks for a new login. If the
				// user gave up there, there is no session left for this screen.
				if (!ContaUtil.estaAutenticado(this)) {
					encerrarSessao(false);
				}
				break;

			case REQUEST_FILHO:
				// RESULT_OK comes back for create, edit and delete alike.
				if (resultCode == RESULTADO_SESSAO_EXPIRADA) {
					encerrarSessao(false);
				} else if (resultCode == RESULT_OK) {
					listarFilhos();
				}
				break;

			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		if (conexaoObterConta != null) {
			conexaoObterConta.cancelar();
			conexaoObterConta = null;
		}
		if (conexaoListarFilhos != null) {
			conexaoListarFilhos.cancelar();
			conexaoListarFilhos = null;
		}
		if (conexaoLogout != null) {
			conexaoLogout.cancelar();
			conexaoLogout = null;
		}
		esconderCarregando();
		super.onDestroy();
	}

	/* *****************************************************************************************
	 * Dados da conta
	 * ***************************************************************************************** */

	protected void preencherDados(Cliente cliente) {
		nome.setText(cliente.getNome());

		preencherCampo(email, R.string.minha_conta_email, cliente.getEmail());
		preencherCampo(cpf, R.string.minha_conta_cpf, cliente.getCPF());

		String numeroTelefone = cliente.getTelefone();
		if (!cliente.getDDD().equalsIgnoreCase("") && !numeroTelefone.equalsIgnoreCase("")) {
			numeroTelefone = "(" + cliente.getDDD() + ") " + numeroTelefone;
		}
		preencherCampo(telefone, R.string.minha_conta_telefone, numeroTelefone);
		preencherCampo(dataNascimento, R.string.minha_conta_nascimento, cliente.getDataNascimento());
	}

	/**
	 * Empty values hide the line instead of showing a label with nothing after it.
	 */
	private void preencherCampo(TextView campo, int formato, String valor) {
		if (valor == null || valor.trim().equalsIgnoreCase("")) {
			campo.setVisibility(View.GONE);
		} else {
			campo.setVisibility(View.VISIBLE);
			campo.setText(getString(formato, valor));
		}
	}

	/**
	 * Silent refresh: the stored data is already on screen, so there is no blocking dialog.
	 */
	private void atualizarConta() {
		if (conexaoObterConta != null) {
			conexaoObterConta.cancelar();
		}
		conexaoObterConta = new ConexaoObterConta(this, ContaUtil.getCookie(this));
		conexaoObterConta.iniciar();
	}

	/* *****************************************************************************************
	 * Filhos
	 * ***************************************************************************************** */

	private void listarFilhos() {
		listaFilhos.removeAllViews();
		mensagemFilhos.setVisibility(View.VISIBLE);
		mensagemFilhos.setText(R.string.carregando);

		if (conexaoListarFilhos != null) {
			conexaoListarFilhos.cancelar();
		}
		conexaoListarFilhos = new ConexaoListarFilhosConta(this, ContaUtil.getCookie(this));
		conexaoListarFilhos.iniciar();
	}

	private void exibirFilhos(ArrayList<Filho> filhos) {
		listaFilhos.removeAllViews();

		if (filhos == null || filhos.isEmpty()) {
			mensagemFilhos.setVisibility(View.VISIBLE);
			mensagemFilhos.setText(R.string.minha_conta_sem_filhos);
			return;
		}

		mensagemFilhos.setVisibility(View.GONE);
		LayoutInflater inflater = LayoutInflater.from(this);

		for (final Filho filho : filhos) {
			View celula = inflater.inflate(R.layout.minha_conta_filho_celula, listaFilhos, false);

			TextView nomeFilho = (TextView) celula.findViewById(R.id.minha_conta_filho_nome);
			TextView detalheFilho = (TextView) celula.findViewById(R.id.minha_conta_filho_detalhe);

			nomeFilho.setText(filho.getNome());
			detalheFilho.setText(getDetalheFilho(filho));

			celula.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					irParaCadastrarFilho(filho);
				}
			});

			listaFilhos.addView(celula, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * "Feminino · 7 anos", leaving out whatever is unknown.
	 */
	private String getDetalheFilho(Filho filho) {
		String detalhe = "";

		if (FEMININO.equalsIgnoreCase(filho.getSexo())) {
			detalhe = getString(R.string.minha_conta_filho_feminino);
		} else if (MASCULINO.equalsIgnoreCase(filho.getSexo())) {
			detalhe = getString(R.string.minha_conta_filho_masculino);
		}

		String dataNasc = filho.getDataNascimento();
		if (dataNasc != null && !dataNasc.equalsIgnoreCase("")) {
			String idade;
			try {
				int anos = filho.getIdade();
				idade = getResources().getQuantityString(R.plurals.minha_conta_filho_idade, anos, anos);
			} catch (RuntimeException e) {
				// getIdade only understands dd/MM/yyyy; any other text is shown as it came.
				idade = dataNasc;
			}
			detalhe = detalhe.equalsIgnoreCase("") ? idade : detalhe + " · " + idade;
		}

		return detalhe;
	}

	/* *****************************************************************************************
	 * Navegação
	 * ***************************************************************************************** */

	private void irParaEditarConta() {
		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador()
				.encontrarActivityQueCorrespondeA(EditarContaActivity.class, true).getClass());
		startActivityForResult(intent, REQUEST_EDITAR_CONTA);
	}

	private void irParaTrocarSenha() {
		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador()
				.encontrarActivityQueCorrespondeA(TrocarSenhaContaActivity.class, true).getClass());
		startActivityForResult(intent, REQUEST_TROCAR_SENHA);
	}

	private void irParaCadastrarFilho(Filho filho) {
		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador()
				.encontrarActivityQueCorrespondeA(CadastrarFilhoActivity.class, true).getClass());
		if (filho != null) {
			intent.putExtra(FILHO_EXTRA, filho);
		}
		startActivityForResult(intent, REQUEST_FILHO);
	}

	private void irParaEntrarConta() {
		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador()
				.encontrarActivityQueCorrespondeA(CadastrarContaActivity.class, true).getClass());
		startActivityForResult(intent, REQUEST_ENTRAR);
	}

	/* *****************************************************************************************
	 * Sair da conta
	 * ***************************************************************************************** */

	private void confirmarSaida() {
		new AlertDialog.Builder(this)
				.setMessage(R.string.minha_conta_sair_confirmacao)
				.setPositiveButton(getString(R.string.sim), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sair();
					}
				})
				.setNegativeButton(getString(R.string.nao), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.create().show();
	}

	private void sair() {
		Bundle params = new Bundle();
		params.putString("categoria", truncarFirebase(getString(R.string.ga_conta_shopping)));
		getmFirebaseAnalytics().logEvent("logout_iniciado", params);

		esconderCarregando();
		carregando = ProgressDialog.show(this, null, getString(R.string.aguarde), true);
		carregando.setCancelable(false);

		conexaoLogout = new ConexaoLogoutContaShopping(this, ContaUtil.getCookie(this),
				RalratroPlazaApplication.getTokenNotificacao(this));
		conexaoLogout.iniciar();
	}

	/**
	 * Clears the session the same way whatever the server said: the cookie (ContaUtil) and the
	 * stored Cliente. The screen closes with RESULT_OK.
	 */
	private void encerrarSessao(boolean saiuPorVontadePropria) {
		ContaUtil.limparCookie(this);
		new Cliente().salvar(this);

		if (saiuPorVontadePropria) {
			Toast.makeText(this, R.string.minha_conta_saiu, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, R.string.erro_sessao_expirada, Toast.LENGTH_SHORT).show();
		}

		setResult(RESULT_OK);
		finish();
	}

	/* *****************************************************************************************
	 * Conexões
	 * ***************************************************************************************** */

	@Override
	public void conexaoRetornouComSucesso(Conexao conexao) {
		if (conexao instanceof ConexaoObterConta) {
			conexaoObterConta = null;
			Cliente cliente = (Cliente) conexao.getResultado();
			cliente.salvar(this);
			preencherDados(cliente);

		} else if (conexao instanceof ConexaoListarFilhosConta) {
			conexaoListarFilhos = null;
			@SuppressWarnings("unchecked")
			ArrayList<Filho> filhos = (ArrayList<Filho>) conexao.getResultado();
			exibirFilhos(filhos);

		} else if (conexao instanceof ConexaoLogoutContaShopping) {
			conexaoLogout = null;
			esconderCarregando();

			Bundle params = new Bundle();
			params.putString("categoria", truncarFirebase(getString(R.string.ga_conta_shopping)));
			params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
			getmFirebaseAnalytics().logEvent("logout_concluido", params);

			encerrarSessao(true);
		}
	}

	@Override
	public void conexaoRetornouComErro(Conexao conexao) {
		int status = conexao.getErro().getStatus();

		if (conexao instanceof ConexaoObterConta) {
			conexaoObterConta = null;
			if (status == ErroConexaoException.NAO_AUTORIZADO) {
				encerrarSessao(false);
			}
			// Other failures keep the stored data on screen.

		} else if (conexao instanceof ConexaoListarFilhosConta) {
			conexaoListarFilhos = null;
			if (status == ErroConexaoException.NAO_AUTORIZADO) {
				encerrarSessao(false);
			} else if (status == ErroConexaoException.NAO_ENCONTRADO) {
				// No children registered.
				exibirFilhos(null);
			} else if (status == ErroConexaoException.SEM_INTERNET) {
				mensagemFilhos.setVisibility(View.VISIBLE);
				mensagemFilhos.setText(R.string.sem_internet_lista);
			} else {
				mensagemFilhos.setVisibility(View.VISIBLE);
				mensagemFilhos.setText(R.string.minha_conta_erro_filhos);
			}

		} else if (conexao instanceof ConexaoLogoutContaShopping) {
			conexaoLogout = null;
			esconderCarregando();

			Bundle params = new Bundle();
			params.putString("categoria", truncarFirebase(getString(R.string.ga_conta_shopping)));
			params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
			getmFirebaseAnalytics().logEvent("logout_concluido", params);

			// The device leaves the account even when the server could not be told (offline, or
			// the session had already expired there).
			encerrarSessao(true);
		}
	}

	private void esconderCarregando() {
		if (carregando != null && carregando.isShowing()) {
			carregando.dismiss();
		}
	}
}
