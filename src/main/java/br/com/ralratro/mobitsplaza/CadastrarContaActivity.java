package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoConsultaFacebookContaShopping;
import br.com.ralratro.mobitsplaza.util.ContaUtil;

/**
 * Porta de entrada da conta do shopping ("entrar ou criar conta"). Os chamadores a abrem com
 * startActivityForResult (em geral request 4000) e o extra "index_tela", que diz por que a conta
 * é pedida; o texto da tela muda conforme esse índice.
 *
 * Devolve RESULT_OK quando o cliente entrou (EntrarContaActivity ou Facebook) ou se cadastrou
 * (CadastroContaActivity); voltar devolve RESULT_CANCELED.
 *
 * Estende EntrarContaActivity para que o EsqueciSenhaDialogFragment, que chama
 * EntrarContaActivity.onReturnEnviarEmail na activity que o exibiu, funcione também daqui.
 *
 * O login do Facebook em si não está disponível no app: no lugar dele o cliente informa o
 * identificador do Facebook, consultado em ConexaoConsultaFacebookContaShopping. Se não houver
 * conta para esse identificador (401), abre-se o cadastro com CadastroContaActivity.CADASTRO_FACEBOOK.
 */
public class CadastrarContaActivity extends EntrarContaActivity {

	public static final String INDEX_TELA = "index_tela";

	public static final int TELA_ESTACIONAMENTO = 101;
	public static final int TELA_FIDELIDADE = 102;
	public static final int TELA_PROMOCAO = 103;
	public static final int TELA_FULLLAB = 106;
	public static final int TELA_CUPOM = 108;
	public static final int TELA_MEUS_CUPONS = 109;
	public static final int TELA_CARTAO_PRE_PAGO = 110;

	private static final int REQUEST_ENTRAR = 4102;
	private static final int REQUEST_CADASTRAR = 4103;

	private int indexTela;
	private String idFacebook;

	private ConexaoConsultaFacebookContaShopping conexaoFacebook;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Lido antes de super.onCreate, que já chama inicializarTela.
		indexTela = getIntent() != null ? getIntent().getIntExtra(INDEX_TELA, 0) : 0;
		if (savedInstanceState != null) {
			idFacebook = savedInstanceState.getString(CadastroContaActivity.CADASTRO_FACEBOOK);
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(CadastroContaActivity.CADASTRO_FACEBOOK, idFacebook);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// EntrarContaActivity and CadastroContaActivity have already stored the cookie and the
		// Cliente when they answer RESULT_OK.
		if ((requestCode == REQUEST_ENTRAR || requestCode == REQUEST_CADASTRAR) && resultCode == RESULT_OK) {
			concluirComSucesso();
		}
	}

	@Override
	protected void onDestroy() {
		if (conexaoFacebook != null) {
			conexaoFacebook.cancelar();
			conexaoFacebook = null;
		}
		super.onDestroy();
	}

	/* *****************************************************************************************
	 * Tela
	 * ***************************************************************************************** */

	@Override
	protected int getLayoutId() {
		return R.layout.cadastrar_conta;
	}

	@Override
	protected String getNomeTelaAnalytics() {
		return getString(R.string.ga_entrar_ou_cadastrar_conta);
	}

	@Override
	protected void inicializarTela() {
		TextView titulo = (TextView) findViewById(R.id.cadastrar_conta_titulo);
		titulo.setText(getString(R.string.cadastrar_conta_titulo, getString(R.string.apelido_shopping)));

		TextView motivo = (TextView) findViewById(R.id.cadastrar_conta_motivo);
		motivo.setText(getMotivo(indexTela));

		Button entrar = (Button) findViewById(R.id.cadastrar_conta_entrar);
		if (RalratroPlazaApplication.isLoginSomenteCPF()) {
			entrar.setText(R.string.cadastrar_conta_entrar_cpf);
		} else if (RalratroPlazaApplication.isLoginSomenteEmail()) {
			entrar.setText(R.string.cadastrar_conta_entrar_email);
		} else {
			entrar.setText(R.string.cadastrar_conta_entrar_email_ou_cpf);
		}
		entrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				irParaEntrar();
			}
		});

		// The Facebook option only makes sense when the build has a Facebook app id.
		Button facebook = (Button) findViewById(R.id.cadastrar_conta_facebook);
		if (TextUtils.isEmpty(getString(R.string.facebook_id))) {
			facebook.setVisibility(View.GONE);
		} else {
			facebook.setVisibility(View.VISIBLE);
			facebook.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pedirIdFacebook();
				}
			});
		}

		Button criar = (Button) findViewById(R.id.cadastrar_conta_criar);
		criar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				irParaCadastro(null);
			}
		});

		TextView esqueciSenha = (TextView) findViewById(R.id.cadastrar_conta_esqueci_senha);
		esqueciSenha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickEsqueciSenha(v);
			}
		});
	}

	/**
	 * Texto que explica por que a conta é pedida, pelo index_tela do chamador.
	 */
	protected String getMotivo(int indexTela) {
		switch (indexTela) {
			case TELA_ESTACIONAMENTO:
				return getString(R.string.cadastrar_conta_motivo_estacionamento);
			case TELA_FIDELIDADE:
				return getString(R.string.cadastrar_conta_motivo_fidelidade);
			case TELA_PROMOCAO:
				return getString(R.string.cadastrar_conta_motivo_promocao);
			case TELA_FULLLAB:
				return getString(R.string.cadastrar_conta_motivo_fulllab);
			case TELA_CUPOM:
				return getString(R.string.cadastrar_conta_motivo_cupom);
			case TELA_MEUS_CUPONS:
				return getString(R.string.cadastrar_conta_motivo_meus_cupons);
			case TELA_CARTAO_PRE_PAGO:
				return getString(R.string.cadastrar_conta_motivo_cartao_pre_pago);
			default:
				return getString(R.string.cadastrar_conta_motivo_padrao);
		}
	}

	/* *****************************************************************************************
	 * Navegação
	 * ***************************************************************************************** */

	private void irParaEntrar() {
		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador()
				.encontrarActivityQueCorrespondeA(EntrarContaActivity.class, true).getClass());
		startActivityForResult(intent, REQUEST_ENTRAR);
	}

	/**
	 * Com idFacebook preenchido o cadastro abre no modo de completar (sem senha), como
	 * CadastroContaActivity espera do extra CADASTRO_FACEBOOK.
	 */
	private void irParaCadastro(String idFacebook) {
		Bundle params = new Bundle();
		params.putString("categoria", truncarFirebase(getString(R.string.ga_conta_shopping)));
		getmFirebaseAnalytics().logEvent("cadastrar_conta", params);

		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador()
				.encontrarActivityQueCorrespondeA(CadastroContaActivity.class, true).getClass());
		if (!TextUtils.isEmpty(idFacebook)) {
			intent.putExtra(CadastroContaActivity.CADASTRO_FACEBOOK, idFacebook);
		}
		startActivityForResult(intent, REQUEST_CADASTRAR);
	}

	/* *****************************************************************************************
	 * Facebook
	 * ***************************************************************************************** */

	/**
	 * Substituto do login do Facebook: um diálogo simples onde o cliente informa o identificador.
	 */
	private void pedirIdFacebook() {
		Bundle params = new Bundle();
		params.putString("categoria", truncarFirebase(getString(R.string.ga_facebook)));
		getmFirebaseAnalytics().logEvent("login_iniciado", params);

		final EditText campoId = new EditText(this);
		campoId.setSingleLine(true);
		campoId.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		campoId.setHint(R.string.cadastrar_conta_facebook_hint);
		if (idFacebook != null) {
			campoId.setText(idFacebook);
		}

		FrameLayout moldura = new FrameLayout(this);
		int margem = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(margem, 0, margem, 0);
		moldura.addView(campoId, lp);

		final AlertDialog dialogo = new AlertDialog.Builder(this)
				.setTitle(R.string.cadastrar_conta_facebook_titulo)
				.setMessage(R.string.cadastrar_conta_facebook_mensagem)
				.setView(moldura)
				.setPositiveButton(R.string.ok, null)
				.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.create();

		// The positive button is wired after show, so an empty field keeps the dialog open.
		dialogo.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				dialogo.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String id = campoId.getText().toString().trim();
						if (id.length() == 0) {
							Toast.makeText(CadastrarContaActivity.this, R.string.cadastrar_conta_facebook_vazio,
									Toast.LENGTH_SHORT).show();
							return;
						}
						dialogo.dismiss();
						iniciarConexaoFacebook(id);
					}
				});
			}
		});
		dialogo.show();
	}

	private void iniciarConexaoFacebook(String id) {
		idFacebook = id;

		esconderCarregando();
		carregando = ProgressDialog.show(this, null, getString(R.string.autenticando), true);
		carregando.setCancelable(false);

		if (conexaoFacebook != null) {
			conexaoFacebook.cancelar();
		}
		conexaoFacebook = new ConexaoConsultaFacebookContaShopping(this, ContaUtil.getCookie(this));
		conexaoFacebook.setFbToken(id);
		conexaoFacebook.setIdAparelho(RalratroPlazaApplication.getTokenNotificacao(this));
		conexaoFacebook.iniciar();
	}

	@Override
	public void conexaoRetornouComSucesso(Conexao conexao) {
		if (conexao instanceof ConexaoConsultaFacebookContaShopping) {
			esconderCarregando();
			conexaoFacebook = null;

			Bundle params = new Bundle();
			params.putString("categoria", truncarFirebase(getString(R.string.ga_facebook)));
			params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
			getmFirebaseAnalytics().logEvent("login_concluido", params);

			finalizarLogin(conexao);
			return;
		}

		super.conexaoRetornouComSucesso(conexao);
	}

	@Override
	public void conexaoRetornouComErro(Conexao conexao) {
		if (conexao instanceof ConexaoConsultaFacebookContaShopping) {
			esconderCarregando();
			conexaoFacebook = null;

			Bundle params = new Bundle();
			params.putString("categoria", truncarFirebase(getString(R.string.ga_facebook)));
			params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
			getmFirebaseAnalytics().logEvent("login_concluido", params);

			if (conexao.getErro().getStatus() == ErroConexaoException.NAO_AUTORIZADO) {
				// No account for this Facebook id yet: registration in Facebook mode.
				Toast.makeText(this, R.string.cadastrar_conta_facebook_sem_conta, Toast.LENGTH_LONG).show();
				irParaCadastro(idFacebook);
			} else {
				tratarErroConta(conexao);
			}
			return;
		}

		super.conexaoRetornouComErro(conexao);
	}
}
