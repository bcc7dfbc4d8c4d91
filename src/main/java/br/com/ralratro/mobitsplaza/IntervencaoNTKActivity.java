/*
 * Asks the signed-in user to accept the NTK partner terms and then registers the account with that
 * partner through ConexaoCadastroNTK, returning the result to the caller. The checkbox enables or
 * disables the authorize button. onClickAutorizar shows a non-cancelable progress dialog and
 * starts the request, and this activity receives the ConexaoListener callbacks. Three other
 * screens, NTK login, the account screen after an expired session and the existing-client alert,
 * are all started with one request code. A RESULT_OK from any of them finishes this activity with
 * RESULT_OK and the current cookie under tokenUsuario.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoCadastroNTK;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.ContaUtil;

/**
 * Activity de intervencao do parceiro NTK
 *
 */
public class IntervencaoNTKActivity extends RalratroPlazaFragmentActivity implements ConexaoListener {

	/**
	 * Shared by all three screens started for a result here; onActivityResult does not tell them
	 * apart.
	 */
	private static final int LOGIN_REQUEST_CODE = 1;
	
	private TextView termoDeUso;
	private CheckBox checkTermo;
	private Button  autorizar;

	/**
	 * Pending partner request, replaced on each authorize tap and cancelled in onDestroy.
	 */
	protected ConexaoCadastroNTK conexao;
	/**
	 * Null until the first authorize tap, which is why onDestroy checks it before dismissing.
	 */
	protected ProgressDialog carregando;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intervencao_ntk);
		
		termoDeUso = (TextView) findViewById(R.id.intervencao_ntk_termo);
		autorizar = (Button) findViewById(R.id.intervencao_ntk_autorizar);
		checkTermo = (CheckBox) findViewById(R.id.intervencao_ntk_termo_check);
		
		termoDeUso.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				irParaTermoDeUso();
			}
		});
		
		checkTermo.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Runs after the click has toggled the box, so the button follows the new checked
				// state.
				autorizar.setEnabled(checkTermo.isChecked());
			}
		});
	}
	
    @Override
    protected void onResume() {
    	super.onResume();
        // Envia o fluxo para o Google Analytics
        AnalyticsUtils.sendScreenView(this, getString(R.string.ga_intervencao_parceiro_estacionamento));
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == LOGIN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			Intent intent = new Intent();
			// Reads the cookie now, after the started screen returned, so the caller gets the
			// token of the current session.
			intent.putExtra("tokenUsuario", ContaUtil.getCookie(this));
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Envia o fluxo para o Firebase Analytics (FA)
		Bundle params = new Bundle();
		params.putString("categoria", truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
		params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
		// Pressing back is logged as a link that did not happen before the default handling closes
		// the screen.
		getmFirebaseAnalytics().logEvent("vinculo_login_concluido", params);

		super.onBackPressed();
	}
	
	@Override
	public void conexaoRetornouComSucesso(Conexao conexao) {
		esconderCarregando();

		// Envia o fluxo para o Firebase Analytics (FA)
		Bundle params = new Bundle();
		params.putString("categoria", truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
		params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
		getmFirebaseAnalytics().logEvent("vinculo_login_concluido", params);

		// The cast expects ConexaoCadastroNTK to deliver a Cliente; it is saved before the token
		// is handed back.
		Cliente cliente = (Cliente) conexao.getResultado();
		cliente.salvar(this);
		
		Intent intent = new Intent();
		intent.putExtra("tokenUsuario", ContaUtil.getCookie(this));
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	@Override
	public void conexaoRetornouComErro(Conexao conexao) {
		esconderCarregando();
		
		// An unauthorized status clears the expired cookie and opens the account screen; a
		// could-not-create status logs a failed link and opens the existing-client alert; any
		// other status only shows a connection error toast and leaves the user here to retry.
		if (conexao.getErro().getStatus() == ErroConexaoException.NAO_AUTORIZADO) {
			Toast.makeText(this, R.string.erro_sessao_expirada, Toast.LENGTH_SHORT).show();
			ContaUtil.limparCookie(this);
			irParaLogin();
		} else if (conexao.getErro().getStatus() == ErroConexaoException.NAO_FOI_POSSIVEL_CRIAR) {
			// Envia o fluxo para o Firebase Analytics (FA)
			Bundle params = new Bundle();
			params.putString("categoria", truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
			params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
			getmFirebaseAnalytics().logEvent("vinculo_login_concluido", params);

			irParaAlertaClienteExistente();
		} else {
			Toast.makeText(this, R.string.erro_conexao_conta, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Both callbacks call this, so they rely on onClickAutorizar having created carregando.
	 */
	private void esconderCarregando() {
		if (carregando.isShowing()) {
			carregando.dismiss();
		}
	}
	
	private void irParaTermoDeUso() {
		// Envia o fluxo para o Firebase Analytics (FA)
		Bundle params = new Bundle();
		params.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
		getmFirebaseAnalytics().logEvent("exibir_termos", params);
	}
	
	public void onClickAutorizar(View view){
		// Envia o fluxo para o Firebase Analytics (FA)
		Bundle params = new Bundle();
		params.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
		getmFirebaseAnalytics().logEvent("autorizar_parceiro", params);

		carregando = ProgressDialog.show(this, null, getString(R.string.autenticando), true);
		// Non-cancelable, so the back key cannot close the wait; a callback or onDestroy dismisses
		// it.
		carregando.setCancelable(false);
		
		// Sends the current session cookie with the partner registration.
		conexao = new ConexaoCadastroNTK(this, ContaUtil.getCookie(this));
		conexao.iniciar();
	}
	
	public void onClickPossuoConta(View view){
		// For users who already have an NTK account; a successful login returns RESULT_OK under
		// the shared request code and ends this flow.
		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(LoginNTKActivity.class, true).getClass());
		startActivityForResult(intent, LOGIN_REQUEST_CODE);
	}
	
	private void irParaLogin() {
		// Resolved through the app router and started for a result, so a RESULT_OK here also
		// finishes this activity with the new cookie.
		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(CadastrarContaActivity.class, true).getClass());
		startActivityForResult(intent, LOGIN_REQUEST_CODE);
	}

	private void irParaAlertaClienteExistente() {
		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(AlertaClienteExistenteActivity.class, true).getClass());
		// Also started for a result, so a RESULT_OK from the alert finishes this activity with the
		// token too.
		startActivityForResult(intent, LOGIN_REQUEST_CODE);
	}
	
	@Override
	public void onDestroy() {
		// Cancels any request still pending before the activity goes away.
		if (conexao != null) {
			conexao.cancelar();
			conexao = null;
		}
		// Covers a screen closed before authorize was ever tapped.
		if (carregando != null) {
			esconderCarregando();
		}
		super.onDestroy();
	}
	
}
