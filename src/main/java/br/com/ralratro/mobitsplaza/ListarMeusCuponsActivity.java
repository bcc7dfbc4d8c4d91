/*
 * Shows the signed-in user's issued coupons, grouped in sections, in a list fragment. onCreate
 * sends a user who is not authenticated to the account screen under request code 4000. Otherwise
 * it calls atualizarLista, which hides the no-internet and empty layouts and starts a
 * ConexaoMeusCupons download behind a cancellable progress dialog. The connection answers through
 * the ConexaoListener callbacks. Success stores the sections in cuponsEmitidos and either shows
 * the empty layout or builds the list fragment; failure shows the no-internet layout, closes on an
 * expired session, or shows a toast.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.adapters.ListaMeusCuponsAdapter;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.conexao.ConexaoMeusCupons;
import br.com.ralratro.mobitsplaza.model.CupomEmitido;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.ContaUtil;
import br.com.ralratro.mobitsplaza.util.SecaoCuponsEmitidos;

import java.util.ArrayList;

public class ListarMeusCuponsActivity extends RalratroPlazaFragmentActivity implements
								ConexaoListener, ListarMeusCuponsFragment.OnCupomSelecionadoListener {

	/**
	 * Argument key for the sections list; ListarMeusCuponsFragment reads it through this same
	 * constant, so both sides stay in step.
	 */
	public static final String SECOES_CUPONS = "secoesCupons";
    /**
     * Created only in baixarCupons; both connection callbacks call isShowing on it, so they depend
     * on a download having been started first.
     */
    private ProgressDialog carregando;
    /**
     * Set to null when the user cancels the progress dialog, right after the request is cancelled.
     */
    private ConexaoMeusCupons conexao;
	private ArrayList<SecaoCuponsEmitidos> cuponsEmitidos;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.lista_meus_cupons);
        preencherLayoutListaVazia();
        
        // Without an account no download starts here; the list loads only when the account screen
        // returns RESULT_OK to onActivityResult.
        if (ContaUtil.estaAutenticado(this) == false) {
        	irParaEntrarConta();
        } else {
        	atualizarLista();
        }
    }
	
	@Override
	protected void onResume() {
	    super.onResume();
	    AnalyticsUtils.sendScreenView(this, getString(R.string.ga_meus_cupons));
	}
	
	@Override
	public void onBackPressed() {
		// Reports RESULT_OK to any caller that started this screen for a result, however the user
		// got here.
		setResult(Activity.RESULT_OK);
		super.onBackPressed();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_bt_atualizar, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if (item.getItemId() == R.id.menu_bt_atualizar) {
        	Bundle bundle = new Bundle();
        	bundle.putString("categoria", truncarFirebase(getString(R.string.ga_meus_cupons)));
        	getmFirebaseAnalytics().logEvent("recarregar_lista", bundle);
			// A manual refresh repeats the whole load, building a new connection and a new
			// progress dialog.
			atualizarLista();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void conexaoRetornouComSucesso(Conexao conexao) {
		// Unchecked cast: the connection result must be an ArrayList of SecaoCuponsEmitidos, or a
		// ClassCastException is thrown here.
		this.cuponsEmitidos = (ArrayList<SecaoCuponsEmitidos>) conexao.getResultado();
		listar();
		// The dialog may already be closed if the user cancelled it, so it is dismissed only while
		// it is still showing.
		if (this.carregando.isShowing()) {
			this.carregando.dismiss();
		}
	}
	
	@Override
	public void conexaoRetornouComErro(Conexao conexao) {
		
		if (this.carregando.isShowing()) {
			this.carregando.dismiss();
		}
		
		// SEM_INTERNET and ERRO_CACHE lead to the same no-internet layout inside
		// meus_cupons_wrapper_layout.
		if (conexao.getErro().getStatus() == ErroConexaoException.SEM_INTERNET || conexao.getErro().getStatus() == ErroConexaoException.ERRO_CACHE) {
			exibirLayoutSemInternet(R.id.meus_cupons_wrapper_layout);
		} else if (conexao.getErro().getStatus() == ErroConexaoException.NAO_AUTORIZADO) {
			
			Toast.makeText(this, R.string.erro_sessao_expirada, Toast.LENGTH_SHORT).show();
			// An unauthorised answer clears the stored cookie and closes the screen instead of
			// retrying with the same session.
			ContaUtil.limparCookie(this);
			finish();
			
		} else {
			Toast.makeText(this, getString(R.string.erro_listar_cupons), Toast.LENGTH_LONG).show();
		}
		
	}
	
	public void onCupomSelecionado(CupomEmitido cupomEmitido, int position, ListaMeusCuponsAdapter adapter) {
		
		Bundle bundle = new Bundle();
    	bundle.putString("categoria", truncarFirebase(getString(R.string.ga_meus_cupons)));
    	bundle.putString("item_id", truncarFirebase(String.valueOf(cupomEmitido.getCupom().getId())));
    	bundle.putString("item_nome", truncarFirebase(cupomEmitido.getCupom().getDescricao()));
    	getmFirebaseAnalytics().logEvent("selecionar_item_na_lista", bundle);
		
		// The router picks the concrete Activity class for CupomActivity, and the coupon goes to
		// it in the "cupomEmitido" extra.
		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(CupomActivity.class, false).getClass());
        intent.putExtra("cupomEmitido", cupomEmitido);
        startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 4000 is the code used by irParaEntrarConta. RESULT_OK means the user now has an account,
		// so the list loads; RESULT_CANCELED closes this screen, since nothing can be listed
		// without an account.
		if (requestCode == 4000) {
			if (resultCode == Activity.RESULT_OK) {
				atualizarLista();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				finish();
			}
		}
	}	
    
    @Override
	protected int idImgListaVazia() {
		return R.drawable.sem_cupom;
	}

	@Override
	protected int idTextoListaVazia() {
		return R.string.nao_ha_cupons;
	}

	/**
	 * commitAllowingStateLoss lets the replace go through even if the download finishes after the
	 * activity state was saved. The landscape subclass overrides this method to build a detail
	 * pane as well.
	 */
	protected void criarFragmentsDeLista(ArrayList<SecaoCuponsEmitidos> secoesCuponsEmitidos) {
		
		ListarMeusCuponsFragment listaFragment = (ListarMeusCuponsFragment) RalratroPlazaApplication.getRoteador().encontrarFragmentQueCorrespondeA(ListarMeusCuponsFragment.class);
    	Bundle bundle = new Bundle();
    	bundle.putParcelableArrayList(SECOES_CUPONS, secoesCuponsEmitidos);
    	listaFragment.setArguments(bundle);
		
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.meus_cupons_lista_frag, listaFragment);
		transaction.commitAllowingStateLoss();
	}
	
	private void baixarCupons() {
		
		// The activity is both the context and the listener, and the session cookie goes with the
		// request.
		this.conexao = new ConexaoMeusCupons(this, this, ContaUtil.getCookie(this));
		this.conexao.iniciar();
    	this.carregando = ProgressDialog.show(this, null, getString(R.string.carregando), true);
		this.carregando.setCancelable(true);
		// Cancelling the dialog cancels the request and drops it; the null check stops a second
		// cancel.
		this.carregando.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (conexao != null) {
					conexao.cancelar();
					conexao = null;
				}
			}
        });

	}
    
    private void atualizarLista() {
    	esconderLayoutSemInternet(R.id.meus_cupons_wrapper_layout);
    	esconderLayoutListaVazia();
    	baixarCupons();
    }

	private void listar() {
		// Only zero sections counts as empty. A list holding one section with no coupons still
		// goes to the fragment.
		if (this.cuponsEmitidos.size() == 0) {
			esconderLayoutSemInternet(null);
			exibirLayoutListaVazia(R.id.meus_cupons_wrapper_layout, null);
		} else {
			criarFragmentsDeLista(this.cuponsEmitidos);
		}
	}
	
	private void irParaEntrarConta() {
		
		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(CadastrarContaActivity.class, true).getClass());
		intent.putExtra("index_tela", CadastrarContaActivity.TELA_MEUS_CUPONS);
        // The result returns to onActivityResult under request code 4000.
        startActivityForResult(intent, 4000);
		
    }

}
