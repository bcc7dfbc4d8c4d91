/*
 * Turns the news list into a two-pane screen: criarFragmentsDeLista places the list fragment
 * together with a NoticiaFragment detail. The detail starts at the news item passed in the
 * launching intent under "noticia", or at the first item if that one is absent. Selecting from the
 * list replaces the detail on the back stack. NoticiaFragment calls back through
 * FuncoesNoticiaListener to mark or clear the selected row and to show or hide the share button.
 * posicaoNoticiaAtualmenteSelecionada holds the selected index shared by all these paths, and
 * podeCompartilhar decides whether the share item is inflated.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.adapters.ListaNoticiasAdapter;
import br.com.ralratro.mobitsplaza.model.Noticia;

import java.util.ArrayList;

public class ListarNoticiasActivityLand extends ListarNoticiasActivity implements NoticiaFragment.FuncoesNoticiaListener {

	private Noticia noticiaInicial;
	private int posicaoNoticiaAtualmenteSelecionada;
	private boolean podeCompartilhar;
	
	/**
	 * noticiaInicial and podeCompartilhar are set before super.onCreate, which starts the download
	 * whose result later reads noticiaInicial.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if(intent != null) {
			noticiaInicial = (Noticia) intent.getParcelableExtra("noticia");
		}
		
		podeCompartilhar = false;
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The share item exists only while podeCompartilhar is true; atualizarLinkCompartilhamento
		// and retirarLinkCompartilhamento switch the flag and invalidate the menu so it is
		// rebuilt.
		if(podeCompartilhar) {
			getMenuInflater().inflate(R.menu.menu_bt_compartilhar, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue;
		switch (item.getItemId()) {
		  case R.id.menu_bt_compartilhar:
			  // Logs the share with the title at the current index, then asks the detail fragment
			  // in noticias_detalhes_frag to do the sharing.
			  if(podeCompartilhar) {
				  Bundle params = new Bundle();
				  params.putString("categoria", truncarFirebase(getString(R.string.ga_noticia)));
				  params.putString("item_nome", truncarFirebase(noticias.get(posicaoNoticiaAtualmenteSelecionada).getTitulo()));
				  params.putString("meio", truncarFirebase(getString(R.string.ga_sistema)));
				  getmFirebaseAnalytics().logEvent("compartilhar", params);
				  
				  NoticiaFragment noticiaFrag = (NoticiaFragment) getSupportFragmentManager().findFragmentById(R.id.noticias_detalhes_frag);
				  noticiaFrag.compartilharNoticia();
				  retValue = true;
		      } else {
				  retValue = super.onOptionsItemSelected(item);
			  }
		      break;
		  default:
		      retValue = super.onOptionsItemSelected(item);
		  }
		return retValue;
	}


	@Override
	public void onNoticiaSelecionada(Noticia noticia, int posicao,
			ListaNoticiasAdapter adapter) {
		// Tapping the row that is already selected does nothing, so no duplicate detail is pushed
		// onto the back stack.
		if (posicao != posicaoNoticiaAtualmenteSelecionada) {
			posicaoNoticiaAtualmenteSelecionada = posicao;
			adapter.setSelecionada(posicao);
			onNoticiaSelecionada(noticia, posicao);
		}
	}

	
	@Override
	protected void criarFragmentsDeLista(ArrayList<Noticia> noticias) {
		// Example: if the intent's news item equals the third element, i stops at 2 and the
		// selection becomes 2; if there is no match or no intent item, the index stays 0.
		// noticias.get(0) works because listarNoticias calls this only with a non-empty list.
		int posicaoNoticiaSelecionada = 0;
		boolean possuiNoticiaInicial = false;
		
		if(noticiaInicial != null) {
			int i = -1;
			for(Noticia n : noticias) {
				i++;
				if(n.equals(noticiaInicial)) {
					posicaoNoticiaSelecionada = i;
					possuiNoticiaInicial = true;
					// The list's own instance replaces the intent's copy, so the detail shows the
					// freshly downloaded object.
					noticiaInicial = n;
					break;
				}
			}
			
			if(!possuiNoticiaInicial) {
				noticiaInicial = noticias.get(posicaoNoticiaSelecionada);
			}
		} else {
			noticiaInicial = noticias.get(posicaoNoticiaSelecionada);
		}
		

		posicaoNoticiaAtualmenteSelecionada = posicaoNoticiaSelecionada;
		ListarNoticiasFragment listaNoticiasFrag = (ListarNoticiasFragment) RalratroPlazaApplication.getRoteador().encontrarFragmentQueCorrespondeA(
																						ListarNoticiasFragment.class);
		Bundle args = new Bundle();
		args.putParcelableArrayList(NOTICIAS, noticias);
        // The list fragment gets the starting index so it can mark that row.
        args.putInt("posicaoInicial", posicaoNoticiaAtualmenteSelecionada);		
		listaNoticiasFrag.setArguments(args);
		
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		NoticiaFragment noticiaFrag = gerarNoticiaFragment(noticiaInicial, posicaoNoticiaSelecionada);

		// Both fragments are replaced in one transaction that is not added to the back stack, so
		// the first detail is not a Back step, unlike later selections.
		transaction.replace(R.id.noticias_detalhes_frag, noticiaFrag);
		transaction.replace(R.id.noticias_lista_frag, listaNoticiasFrag);  		
		transaction.commit();
    } 
	
	@Override
	public void marcarNaLista(int posicaoNoticiaSelecionada) {
		// A null list fragment (not attached yet) leaves the tracked index unchanged.
		ListarNoticiasFragment listaFrag = (ListarNoticiasFragment) getSupportFragmentManager().findFragmentById(R.id.noticias_lista_frag);
		if(listaFrag != null) {
			posicaoNoticiaAtualmenteSelecionada = posicaoNoticiaSelecionada;
			listaFrag.getAdapter().setSelecionada(posicaoNoticiaAtualmenteSelecionada);
			listaFrag.setSelection(posicaoNoticiaAtualmenteSelecionada);
		}
	}
	
	@Override
	public void limparMarcacaoNaLista() {
		ListarNoticiasFragment listaFrag = (ListarNoticiasFragment) getSupportFragmentManager().findFragmentById(R.id.noticias_lista_frag);
		if(listaFrag != null) {
			// Only the adapter marking is cleared; posicaoNoticiaAtualmenteSelecionada keeps its
			// value, so tapping that same row later is still ignored by onNoticiaSelecionada.
			listaFrag.getAdapter().setSelecionada(-1);
		}
	}
	
	@Override
	public void atualizarLinkCompartilhamento() {
		podeCompartilhar = true;
		supportInvalidateOptionsMenu();
	}
	
	@Override
	public void retirarLinkCompartilhamento() {
		podeCompartilhar = false;
		supportInvalidateOptionsMenu();
	}

	/**
	 * Logs the selection and swaps the detail pane on the back stack, so Back returns to the
	 * previously shown news item.
	 */
	public void onNoticiaSelecionada(Noticia noticia, int posicao) {
		Bundle params = new Bundle();
		params.putString("categoria", truncarFirebase(getString(R.string.ga_noticia)));
		params.putString("item_nome", truncarFirebase(noticia.getTitulo()));
		getmFirebaseAnalytics().logEvent("selecionar_item_na_lista", params);
		NoticiaFragment noticiaFrag = gerarNoticiaFragment(noticia, posicao);
		
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.noticias_detalhes_frag, noticiaFrag);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	/**
	 * The fragment comes from the router and receives the item under "noticia" and its index under
	 * "posicao".
	 */
	private NoticiaFragment gerarNoticiaFragment(Noticia noticia, int posicao) {
		NoticiaFragment noticiaFrag = (NoticiaFragment) RalratroPlazaApplication.getRoteador().encontrarFragmentQueCorrespondeA(
				NoticiaFragment.class);		
		
		Bundle bundle = new Bundle();
		bundle.putParcelable("noticia", noticia); 
		bundle.putInt("posicao", posicao);	
		noticiaFrag.setArguments(bundle);
		
		return noticiaFrag;
	}



}
