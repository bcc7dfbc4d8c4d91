/*
 * Shows the signed-in loyalty customer's plan, balance, expiry data and an AvisoFidelidade notice.
 * It refreshes the customer over the network when the launching intent asks for it or when the
 * saved balance date is older than today. onCreate starts the notice download, onCreateView binds
 * the views, and onResume redraws from a fresh Cliente and may start the refresh. Both connections
 * report back through the ConexaoListener callbacks, which store the results but redraw only while
 * the fragment is visible. onDestroy cancels whichever connections are still held.
 */
package br.com.ralratro.mobitsplaza;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.conexao.ConexaoAtualizarClienteFidelidade;
import br.com.ralratro.mobitsplaza.conexao.ConexaoAvisoFidelidade;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.model.AvisoFidelidade;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.ContaUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MeusDadosFidelidadeFragment extends
	RalratroPlazaFragment implements ConexaoListener {

	/**
	 * Intent extra key: a true boolean under it forces a refresh in onResume even when the balance
	 * date is current.
	 */
	public static String ATUALIZAR_CLIENTE = "atualizar";
	
	/**
	 * Set by preencherDados or by a successful refresh; desatualizado reads it, so it must be
	 * assigned before that check runs.
	 */
	protected Cliente cliente;
	
	private LinearLayout layoutPlano, layoutAviso, layoutDados;
	
	private TextView tituloAviso, textoAviso;
	
	protected TextView plano, dataExpiracao, saldo, saldoExpirar, validade, dataAtualizacao, nome;
	
	private Button botaoMostrarCartao, botaoExtrato;

	private ImageView botaoAtualizar;
	
	private ProgressBar progressBar;
	
	private ConexaoAtualizarClienteFidelidade conexaoAtualizarCliente;
	
	private ConexaoAvisoFidelidade conexaoAviso;
	
	private AvisoFidelidade aviso;
	
	private View validadeLayout;
	
	/**
	 * Read once in onCreate from the activity's intent; it stays false when there are no extras or
	 * the key is absent.
	 */
	private boolean atualizar;
	
	public static MeusDadosFidelidadeFragment newInstance() {
		
		return new MeusDadosFidelidadeFragment();
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		Bundle extras = getActivity().getIntent().getExtras();
		
		atualizar = false;
		
		if (extras != null) {
			
			atualizar = extras.getBoolean(ATUALIZAR_CLIENTE, false);

		}
		
		// This starts before any view exists. If the result arrives while the fragment is not
		// visible, it is only kept in aviso and shown later by onResume without animation.
		baixarAviso();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.meus_dados_fidelidade_frag, container, false);
		
		progressBar = (ProgressBar) view.findViewById(R.id.fidelidade_progress_atualizar_dados);
		// Starting state is idle, with the spinner hidden and the refresh button shown;
		// mostrarAtualizandoDados and esconderAtualizandoDados swap these two.
		progressBar.setVisibility(View.GONE);
		
		layoutPlano = (LinearLayout) view.findViewById(R.id.fidelidade_layout_plano);
		
		plano = (TextView) view.findViewById(R.id.fidelidade_dados_plano);
		
		nome = (TextView) view.findViewById(R.id.fidelidade_dados_nome);
		
		saldo = (TextView) view.findViewById(R.id.fidelidade_dados_saldo);
		
		saldoExpirar = (TextView) view.findViewById(R.id.fidelidade_dados_saldo_expirar);
		
		validade = (TextView) view.findViewById(R.id.fidelidade_dados_validade);
		
		dataExpiracao = (TextView) view.findViewById(R.id.fidelidade_dados_data_expiracao);
		
		dataAtualizacao = (TextView) view.findViewById(R.id.fidelidade_dados_ultima_atualizacao);
		
		layoutAviso = (LinearLayout) view.findViewById(R.id.fidelidade_layout_aviso);
		
		tituloAviso = (TextView) view.findViewById(R.id.fidelidade_titulo_aviso);
		
		textoAviso = (TextView) view.findViewById(R.id.fidelidade_texto_aviso);
		
		layoutDados = (LinearLayout) view.findViewById(R.id.fidelidade_layout_dados);
		
		botaoAtualizar = (ImageView) view.findViewById(R.id.fidelidade_botao_atualizar_dados);
		botaoAtualizar.setVisibility(View.VISIBLE);
		
		botaoMostrarCartao = (Button) view.findViewById(R.id.fidelidade_botao_meu_cartao);
		
		botaoExtrato = (Button) view.findViewById(R.id.fidelidade_botao_extrato);
		
		validadeLayout = view.findViewById(R.id.validadeLayout);
		
		
		return view;
	}
	
	@Override
	public void onResume() {
	
		// This must run before desatualizado(), which dereferences cliente; on the first resume
		// the field would otherwise still be null.
		preencherDados();
		
		if (atualizar || desatualizado()) {
			
			atualizarCliente();
			
		}
		
		if (aviso != null) {
			
			mostrarAviso();
			
		} else {
			
			esconderAviso();
			
		}
		
		super.onResume();
		
		AnalyticsUtils.sendScreenView(getActivity(), getActivity().getString(R.string.ga_meus_dados_fidelidade));
		
	}

	@Override
	public void conexaoRetornouComSucesso(
			br.com.ralratro.mobitsplaza.conexao.Conexao conexaoQueRetornou) {
		
		// Results can arrive after the activity has gone or while it is finishing; they are
		// dropped so no view or context is touched.
		if (getActivity() == null || getActivity().isFinishing()) return;
		
		if (conexaoQueRetornou instanceof ConexaoAtualizarClienteFidelidade) {
			
			cliente = (Cliente) conexaoQueRetornou.getResultado();
			// The customer is saved even when the fragment is not visible, so the next
			// preencherDados in onResume shows the new data.
			cliente.salvar(getActivity());
			
			if (isVisible()) {
				
				esconderAtualizandoDados();
				
				
				preencherDados();
				
			}
			
		} else if (conexaoQueRetornou instanceof ConexaoAvisoFidelidade) {
			
			aviso = (AvisoFidelidade) conexaoQueRetornou.getResultado();
			
			if (isVisible()) {
				
				mostrarAvisoComAnimacao();
				
			}
			
		}

	}

	@Override
	public void conexaoRetornouComErro(
			br.com.ralratro.mobitsplaza.conexao.Conexao conexaoQueRetornou) {
		
		if (getActivity() == null || getActivity().isFinishing()) return;

		if (conexaoQueRetornou instanceof ConexaoAtualizarClienteFidelidade) {
			
			if (isVisible()) {
				
				esconderAtualizandoDados();
				
			}
			
			//Avisando que a sessão expirou
			if (conexaoQueRetornou.getErro().getStatus() == ErroConexaoException.NAO_AUTORIZADO) {

				Toast.makeText(getActivity(), R.string.erro_sessao_expirada, Toast.LENGTH_SHORT).show();
				ContaUtil.limparCookie(getActivity());
				getActivity().finish();
				return;
			}
			
		} else if (conexaoQueRetornou instanceof ConexaoAvisoFidelidade) {
			
			if (isVisible()) {
			
				esconderAviso();
				
			}
			
		}
		
	}

	
	@SuppressLint("NewApi")
	protected void preencherDados() {
		
		// A new Cliente is built on every call instead of reusing the field, so the screen shows
		// what Cliente(activity) yields after the latest salvar.
		cliente = new Cliente(getActivity());
		
		nome.setText(getString(R.string.bem_vindo_usuario, cliente.getNome()));
		
		// The plan row and the card button are shown or hidden together, depending on whether a
		// modality value exists.
		if (cliente.getModalidade() != null && !cliente.getModalidade().isEmpty()) {

			layoutPlano.setVisibility(View.VISIBLE);

			plano.setText(cliente.getModalidade());
			
			botaoMostrarCartao.setVisibility(View.VISIBLE);
			
		} else {
		
			layoutPlano.setVisibility(View.GONE);
			
			botaoMostrarCartao.setVisibility(View.GONE);
		
		}	

		if (cliente.getValidade() != null && !cliente.getValidade().isEmpty()) {
			
			validadeLayout.setVisibility(View.VISIBLE); 
			validade.setText(cliente.getValidade());

		} else {
			
			validadeLayout.setVisibility(View.GONE);

		}
		
		dataExpiracao.setText(cliente.getDataExpirar());
		
		// The "-" placeholders stay unless a balance update date exists and the matching value is
		// non-null. With no date, the footer shows the unavailable-balance text instead.
		saldo.setText("-");
		
		saldoExpirar.setText("-");
		
		if (cliente.getDataAtualizacaoSaldo() != null) {
			
			if (cliente.getSaldoAtual() != null) {
				
				saldo.setText(String.valueOf(cliente.getSaldoAtual()));
				
			}
			
			if (cliente.getSaldoExpirar() != null) {
			
				saldoExpirar.setText(String.valueOf(cliente.getSaldoExpirar()));
				
			}
			
			dataAtualizacao.setText(getString(R.string.informacoes_referentes_a, cliente.getDataAtualizacaoSaldo()));
		
		} else {
		
			dataAtualizacao.setText(R.string.saldo_indisponivel);
		
		}
		
		// The listeners are reassigned on every call, and each one replaces the previous listener,
		// so repeated resumes do not stack handlers.
		botaoAtualizar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Bundle params = new Bundle();
				params.putString("categoria", truncarFirebase(getString(R.string.ga_fidelidade)));
				getmFirebaseAnalytics().logEvent("recarregar_dados", params);
				
				atualizarCliente();
				
			}
			
		});
		
		botaoMostrarCartao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				irParaMeuCartao();
				
			}
		});
		
		botaoExtrato.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				irParaExtrato();
				
			}
		});
		
	}
	
	private void baixarAviso() {
		
		conexaoAviso = new ConexaoAvisoFidelidade(this, ContaUtil.getCookie(getActivity()));
		conexaoAviso.iniciar();
		
	}
	
	@SuppressLint("NewApi")
	private void mostrarAvisoComAnimacao() {
		
		mostrarAviso();
		
		// The height reads 0 until the newly visible layout has been measured, so the slide waits
		// for the next global layout pass.
		layoutAviso.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			
			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				
				int layoutHeight = layoutAviso.getHeight();
				
				// The animation starts one full height above the final position, for example a
				// height of 120 px moves y from -120 to 0 over 600 ms. Running the same animation
				// on layoutDados moves the data block down together with the notice.
				TranslateAnimation anim = new TranslateAnimation(0, 0, -layoutHeight, 0);
				anim.setDuration(600);
				
				layoutAviso.startAnimation(anim);
				
				layoutDados.startAnimation(anim);
				
				// The listener removes itself after the first pass so the slide plays only once.
				// JELLY_BEAN introduced the new removal method name, which is why there is a
				// version branch.
				ViewTreeObserver obs = layoutAviso.getViewTreeObserver();
	            if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
	                obs.removeOnGlobalLayoutListener(this);
	            } else {
	                obs.removeGlobalOnLayoutListener(this);
	           }				
			}
		});
		
	}
	
	private void mostrarAviso() {
		
		tituloAviso.setText(aviso.getTitulo());
		
		textoAviso.setText(aviso.getTexto());
		
		layoutAviso.setVisibility(View.VISIBLE);	
		
	}
	
	private void esconderAviso() {
		
		layoutAviso.setVisibility(View.GONE);
				
	}
	
	private boolean desatualizado() {
		
		// A missing date counts as stale, and so does a date that fails to parse below; both cases
		// trigger a refresh.
		if (cliente.getDataAtualizacaoSaldo() == null) return true;
		
		Calendar c = Calendar.getInstance();
		// This truncates now to today at 00:00:00.000. A saved date equal to today parses to that
		// same instant, which is not after it, so the method returns false. Yesterday's date
		// parses one day earlier, so it returns true.
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		Date dataAgora = c.getTime();
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		Date dataAtualizacao = null;
		try {
			dataAtualizacao = sdf.parse(cliente.getDataAtualizacaoSaldo());
		} catch (ParseException e) {
			e.printStackTrace();
			return true;
		}
		
		if (dataAgora.after(dataAtualizacao)) return true;
	
		return false;
			
	}
	
	private void atualizarCliente() {
		
		// The spinner is shown before the request starts; each callback path for this connection
		// restores the button only while the fragment is visible.
		mostrarAtualizandoDados();
		
		// Each call creates a new connection and stores it in the field, which onDestroy cancels.
		conexaoAtualizarCliente = new ConexaoAtualizarClienteFidelidade(this, ContaUtil.getCookie(getActivity()));
		conexaoAtualizarCliente.iniciar();
		
	}
	
	private void mostrarAtualizandoDados() {
		
		botaoAtualizar.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		
	}
	
	private void esconderAtualizandoDados() {
		
		botaoAtualizar.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		
	}
	
	private void irParaMeuCartao() {
		
		// The router's match for MeuCartaoActivity, with the flag true, supplies the concrete
		// class to start; only its getClass() is used for the Intent.
		startActivity(new Intent(getActivity(), 
				RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(MeuCartaoActivity.class, true).getClass()));
		
	}
	
	private void irParaExtrato() {
		
		startActivity(new Intent(getActivity(), 
				RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ExtratoFidelidadeActivity.class, true).getClass()));
		
	}
	
	@Override
	public void onDestroy() {
	
		// Both connections are cancelled and released before super.onDestroy so no callback is
		// started for a destroyed fragment through these references.
		if (conexaoAtualizarCliente != null) {
			
			conexaoAtualizarCliente.cancelar();
			conexaoAtualizarCliente = null;
			
		}
		
		if (conexaoAviso != null) {
			
			conexaoAviso.cancelar();
			conexaoAviso = null;
			
		}
		
		super.onDestroy();
		
	}
	
}
