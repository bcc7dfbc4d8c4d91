/*
 * Downloads the news RSS feed and shows it in a ListarNoticiasFragment, or else shows an empty
 * layout or a no-internet layout. ConexaoRSSNoticias posts its result to the handler, which stores
 * it in noticias and calls retornoRss to close the progress dialog and choose what to show. Both
 * onCreate and the refresh menu item go through atualizarListaNoticias, which hides the empty and
 * offline layouts before starting a new download. Choosing a news item logs a Firebase event and
 * opens the activity the router matches to NoticiaActivity. Subclasses override
 * criarFragmentsDeLista and onNoticiaSelecionada.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.adapters.ListaNoticiasAdapter;
import br.com.ralratro.mobitsplaza.conexao.ConexaoRSSNoticias;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.model.Noticia;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;

import java.util.ArrayList;

public class ListarNoticiasActivity extends RalratroPlazaFragmentActivity implements ListarNoticiasFragment.OnNoticiaSelecionadaListener {
	
	public static final String NOTICIAS = "noticias";	 
	protected ProgressDialog carregando;
	protected ArrayList<Noticia> noticias;
	protected ConexaoRSSNoticias conexaoRSS;
	
    /**
     * The Handler is created with the activity on the main thread, so handleMessage runs there and
     * retornoRss can update views.
     */
    protected Handler handler = new Handler() {
        public void handleMessage(final Message msg) {

        	//Verifica se a conexao foi cancelada ou a activity foi pausada. Se sim, ignora o resultado
        	if(conexaoRSS == null || conexaoRSS.isCancelado() || activityPausada ) {
        		return;
        	}
        	
        	// The previous list is kept so it can be put back if this download returns null.
        	ArrayList<Noticia> anteriores = noticias;
        	noticias = (ArrayList<Noticia>) msg.obj;
            // retornoRss runs while noticias may still be null, which is how it detects a failed
            // download; the old list is restored only after that.
            retornoRss();
            // A failed download keeps the previously shown list.
            if (noticias == null) {
            	noticias = anteriores;
            }
           
        }
    };	
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_noticias);
		noticias = new ArrayList<Noticia>();
		preencherLayoutListaVazia();
		atualizarListaNoticias();
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsUtils.sendScreenView(this, getString(R.string.ga_noticias));
	}	
	
	@Override
	public void onBackPressed() {
		// Pressing back always reports RESULT_OK to the caller.
		setResult(RESULT_OK);
		super.onBackPressed();
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_bt_atualizar, menu);
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue;
		switch (item.getItemId()) {
		  case R.id.menu_bt_atualizar:
			  Bundle params = new Bundle();
			  params.putString("categoria", truncarFirebase(getString(R.string.ga_noticia)));
			  getmFirebaseAnalytics().logEvent("recarregar_lista", params);
			  atualizarListaNoticias();
			  retValue = true;
		      break;
		  default:
		      retValue = super.onOptionsItemSelected(item);
		  }
		return retValue;
	}

	@Override
	public void onNoticiaSelecionada(Noticia noticia, int posicao, ListaNoticiasAdapter adapter) {
		Bundle params = new Bundle();
		params.putString("categoria", truncarFirebase(getString(R.string.ga_noticia)));
		params.putString("item_nome", truncarFirebase(noticia.getTitulo()));
		getmFirebaseAnalytics().logEvent("selecionar_item_na_lista", params);  
		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().
				encontrarActivityQueCorrespondeA(NoticiaActivity.class, true).getClass());
        intent.putExtra("noticia", noticia);
        startActivity(intent);
	}

    public void retornoRss() {
    	
		if (carregando.isShowing()) {
			carregando.dismiss();
		}
		
		// A null list or a nonzero connection error code counts as a failure. Code -1002 shows the
		// no-internet layout inside noticias_wrapper_layout; any other code is logged and its
		// ErroConexaoException message is shown in a toast.
		if ((noticias == null) || (conexaoRSS.getErro() != 0)) {
			
			if (conexaoRSS.getErro() == -1002) {
				exibirLayoutSemInternet(R.id.noticias_wrapper_layout);
				
			} else {
				ErroConexaoException erro = new ErroConexaoException(conexaoRSS.getErro()); 
				Log.e(ListarNoticiasActivity.class.getSimpleName(), getResources().getString(R.string.erro_conexao_noticias) + conexaoRSS.getErro());
				Toast.makeText(this, erro.getMensagem(), Toast.LENGTH_LONG).show();
			}
			
		} else {	
			listarNoticias();
		}

    }  
    
	/**
	 * Cancelling the dialog sets conexaoRSS to null, which makes the handler ignore any result
	 * that arrives later.
	 */
	protected void baixarNoticias() {
		conexaoRSS = new ConexaoRSSNoticias(handler);
		conexaoRSS.iniciar();
		carregando = ProgressDialog.show(this, null, getString(R.string.carregando), true);
		carregando.setCancelable(true);
		carregando.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {			
				if (conexaoRSS != null) {
					conexaoRSS.cancelar();
					conexaoRSS = null;					
				}
			}
		});
    }  	
    
    protected void listarNoticias() {
	
    	// An empty feed shows the empty-list layout and never creates the list fragment, so
    	// criarFragmentsDeLista only runs with at least one item.
    	if (noticias.size() == 0) {
    		esconderLayoutSemInternet(null);
    		exibirLayoutListaVazia(R.id.noticias_wrapper_layout, null);
    	} else {
    		criarFragmentsDeLista(noticias);
    	}
    } 
    
    protected void criarFragmentsDeLista(ArrayList<Noticia> noticias) {
    	ListarNoticiasFragment listaNoticiasFrag = (ListarNoticiasFragment) RalratroPlazaApplication.getRoteador().encontrarFragmentQueCorrespondeA(
    																					ListarNoticiasFragment.class);
		Bundle args = new Bundle();
		args.putParcelableArrayList(NOTICIAS, noticias);	
		listaNoticiasFrag.setArguments(args);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.noticias_lista_frag, listaNoticiasFrag);  		
		transaction.commit();
    } 
      
	@Override
	protected int idImgListaVazia() {
		return R.drawable.sem_noticias;
	}	
    
	@Override
	protected int idTextoListaVazia() {
		return R.string.nao_ha_noticias;
	}
	
	private void atualizarListaNoticias() {
		esconderLayoutSemInternet(R.id.noticias_wrapper_layout);
		esconderLayoutListaVazia();
		baixarNoticias();
	}

	
	@Override
	protected void onDestroy() {
		// Cancelling and setting the field to null makes the handler drop any message that arrives
		// after the activity is destroyed.
		if (conexaoRSS != null) {
			conexaoRSS.cancelar();
			conexaoRSS = null;
		}
		super.onDestroy();

	}	
}
