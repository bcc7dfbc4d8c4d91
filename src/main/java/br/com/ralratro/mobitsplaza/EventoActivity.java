/*
 * Shows one event on its own screen. onCreate takes the event from the launching intent and either
 * hands it straight to an EventoFragment or, when it has no description yet, downloads it through
 * ConexaoEvento behind a cancelable progress dialog. The download result comes back through the
 * ConexaoListener callbacks, which dismiss the dialog and then either show the fragment or close
 * the screen with an error toast. The conexao field is shared by the download, the dialog's cancel
 * listener and onDestroy, and each of them cancels and clears it. The list-related
 * FuncoesEventoListener callbacks are empty here.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoEvento;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.model.Evento;
import br.com.ralratro.mobitsplaza.util.ContaUtil;

public class EventoActivity extends RalratroPlazaFragmentActivity
		implements ConexaoListener, EventoFragment.FuncoesEventoListener {
	
	public static final String EVENTO = "evento";
	
	protected Evento evento; // evento que será exibido.
	protected ProgressDialog carregando; // diálogo de carregamento para baixar o conteúdo do evento.
	protected boolean veioDePush;
	private ConexaoEvento conexao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evento);

		// se for passado um evento para iniciar a Activity, será exibido; se estiver sem descrição, será baixado do webservice.
		Intent intent = getIntent();
		if (intent != null) {
			evento = intent.getParcelableExtra(EVENTO);
			veioDePush = intent.getBooleanExtra("veioDePush", false);
			// Skipped when the container already holds a fragment, as after a configuration change
			// where the fragment manager restores it, so a second copy is not added.
			if (evento != null && getSupportFragmentManager().findFragmentById(R.id.eventos_detalhes_frag) == null)
				exibirEvento();
			String textoNotificacao = intent.getStringExtra("textoNotificacao");
			// Below Jelly Bean, the notification text from the intent is shown again in an alert
			// when present.
			if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN && textoNotificacao != null && !TextUtils.isEmpty(textoNotificacao)){
				mostrarAlert(textoNotificacao);
			}
		}
		
		if (veioDePush) {
			Bundle params = new Bundle();
			// The notification open is logged only for launches flagged veioDePush.
			params.putString("categoria", truncarFirebase(getString(R.string.ga_notificacao)));
			getmFirebaseAnalytics().logEvent("abrir_notificacao", params);
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// Reports RESULT_OK to the calling screen when the user goes back.
		setResult(Activity.RESULT_OK);
		super.onBackPressed();
	}
	
	// tratando eventos no menu
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			Intent upIntent = new Intent(getApplicationContext(), ListarEventosActivity.class);
			// CLEAR_TOP together with SINGLE_TOP brings back an existing list screen in the task
			// instead of stacking a new one, and finish removes this screen as well.
			upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			upIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(upIntent);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/***************************** FUNCOESEVENTOLISTENER ********************************/
	
	@Override
	public void atualizarMenu() {
		
	}
	
	@Override
	public void limparMenu() {
		
	}
	
	@Override
	public void marcarNaLista(int posicao) {
		
	}
	
	@Override
	public void limparMarcacaoNaLista() {
		
	}
	
	/******************************* CONEXAOLISTENER **********************************/
	
	@Override
	public void conexaoRetornouComSucesso(Conexao conexao) {
		if (carregando.isShowing())
			carregando.dismiss();
		// The downloaded result replaces the partial event passed in the intent and now carries
		// its description.
		evento = (Evento) conexao.getResultado();
		exibirFragment();
	}
	
	@Override
	public void conexaoRetornouComErro(Conexao conexao) {
		if (carregando.isShowing())
			carregando.dismiss();
		Toast.makeText(this, getResources().getText(R.string.erro_ao_buscar_evento), Toast.LENGTH_LONG).show();
		// Without the event there is nothing to show, so the screen closes after the toast.
		finish();
	}
	
	/********************************** MÉTODOS INTERNOS *******************************/
	
	/**
	 * Chamado na criação da Activity para determinar se o evento precisa ser baixado ou pode
	 * ser exibido imediatamente.
	 */
	private void exibirEvento() {
		// A null description marks an event that arrived without its details, so the full event
		// has to be fetched first.
		if (evento.getDescricao() != null)
			exibirFragment();
		else
			baixarEvento();
	}
	
	/**
	 * Exibe o conteúdo em um Fragment.
	 */
	private void exibirFragment() {
		EventoFragment fragment = (EventoFragment) RalratroPlazaApplication.getRoteador().encontrarFragmentQueCorrespondeA(EventoFragment.class);
		Bundle args = new Bundle();
		args.putParcelable(EVENTO, evento);
		// The arguments must be set before the fragment is added, because EventoFragment.onCreate
		// reads the event from them.
		fragment.setArguments(args);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.eventos_detalhes_frag, fragment);
		// Allowing state loss lets this run from the download callback even after the activity
		// state has been saved.
		transaction.commitAllowingStateLoss();
	}
	
	/**
	 * Baixa o conteúdo a partir do webservice.
	 */
	private void baixarEvento() {
		carregando = ProgressDialog.show(this, null, getString(R.string.carregando), true);
        carregando.setCancelable(true);
        carregando.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
			public void onCancel(DialogInterface dialog) {
            	// Cancelling the dialog stops the download and clears the field, so onDestroy does
            	// not cancel it a second time.
            	if (conexao != null) {
            		conexao.cancelar();
            		conexao = null;
            	}
            }
        });
		
		// The request carries the account cookie from ContaUtil.
		conexao = new ConexaoEvento(this, evento, ContaUtil.getCookie(this));
        conexao.iniciar();
	}
	
	@Override
	protected void onDestroy() {
		if (conexao != null) {
			conexao.cancelar();
			conexao = null;
		}
		super.onDestroy();
	}
	
}
