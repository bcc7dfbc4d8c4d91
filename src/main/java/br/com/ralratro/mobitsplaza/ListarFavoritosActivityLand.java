/*
 * Two-pane version of the favourites screen: the list stays on one side and the chosen store's
 * LojaFragment is shown in a detail pane on the other. It first tries the local store table and
 * only downloads a store it does not find there, and it opens the first favourite as soon as the
 * list is built. As the LojaFragment's host it handles that fragment's actions: marking a row,
 * relisting after a delete, opening offers, promotions, the map and coupons, and sending invites
 * by email or SMS.
 */
package br.com.ralratro.mobitsplaza;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.adapters.ListaFavoritosAdapter;
import br.com.ralratro.mobitsplaza.bd.LojaDataSource;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoBuscarEntidadeException;
import br.com.ralratro.mobitsplaza.model.Loja;
import br.com.ralratro.mobitsplaza.model.Promocao;
import br.com.ralratro.mobitsplaza.util.Secao;

import java.util.ArrayList;

public class ListarFavoritosActivityLand extends ListarFavoritosActivity implements LojaFragment.FuncoesLojaListener {
	/**
	 * True until the first detail fragment is committed; that first commit is kept off the back
	 * stack.
	 */
	private boolean primeiroFavorito;
	/**
	 * List position currently shown in the detail pane; starts at 0 and is set to 1 when the list
	 * is built.
	 */
	private int posicaoFavoritoAtualmenteSelecionado;
	/**
	 * Store being invited to, kept for the chooser dialog's click handler.
	 */
	private Loja lojaConvite;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		primeiroFavorito = true;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onFavoritoSelecionado(Loja loja, int position, ListaFavoritosAdapter adapter) {
		// Tapping the row that is already shown does nothing, which avoids stacking the same store
		// twice on the back stack.
		if(position == posicaoFavoritoAtualmenteSelecionado) // favorito já selecionado
			return;
		
		adapter.setSelecionado(loja);
		posicaoFavoritoAtualmenteSelecionado = position;
		// Obtem loja
		LojaDataSource provider = new LojaDataSource(getApplicationContext());
		favoritoSelecionado = null;
		
		try {
			favoritoSelecionado = provider.buscar(Integer.valueOf(loja.getIdLoja()).longValue());
		} catch (ErroAoBuscarEntidadeException e) {
			e.printStackTrace();
		}
		
		// A local copy is shown at once; otherwise the base class downloads the store and shows it
		// from conexaoRetornouComSucesso.
		if(favoritoSelecionado != null)
			exibirDetalhesLoja(favoritoSelecionado);
		else{
			baixarLoja(loja);
		}
	}
	
	@Override
	public void marcarNaLista(int posicao, Loja loja) {
		// Called by the detail fragment to sync the list; if the list fragment is not attached yet
		// there is nothing to mark.
		ListarFavoritosFragment fFragment = (ListarFavoritosFragment) getSupportFragmentManager().findFragmentById(R.id.favoritos_lista_frag);
		
		if (fFragment == null)
			return;
		
		posicaoFavoritoAtualmenteSelecionado = posicao;
		fFragment.getAdapter().setSelecionado(loja);
        fFragment.setSelection(posicao);
	}
	
	@Override
	public void notificarFavoritoExcluido() {
		// After a favourite is deleted from the detail pane, the whole list and the first detail
		// are rebuilt.
		listarLojas();
	}

	@Override
	public void irParaVitrine(Loja loja, String titulo, boolean ehGeral) {
		Intent intent = new Intent(getApplicationContext(),
				RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarOfertasActivity.class, true).getClass());
		intent.putExtra("loja", loja);
		intent.putExtra("titulo", titulo);
		startActivity(intent);
	}
	
	@Override
	public void convidar(Loja loja) {
		lojaConvite = loja;
		escolherConvite();
	}
	
	/**
	 * AlertDialog para escolher entre Email e SMS
	 */
	private void escolherConvite() {
		// The string array's order matters: index 0 goes to email and any other index to SMS.
		final String[] convites = getResources().getStringArray(R.array.escolher_convite);	

		AlertDialog.Builder ajusteBuilder = new AlertDialog.Builder(this);
		ajusteBuilder.setTitle(R.string.convidar);
		
		ajusteBuilder.setItems(convites,new DialogInterface.OnClickListener() {		
			// A single Bundle is shared by every click on this dialog and filled before each
			// analytics event.
			Bundle bundle = new Bundle();
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					
					bundle.putString("categoria", truncarFirebase(getString(R.string.ga_loja)));
					// lojaConvite is the store passed to convidar. Entry 0
					// of escolher_convite is handled as email; any other entry is handled as SMS.
					bundle.putString("item_nome", truncarFirebase(lojaConvite.getNome()));
					bundle.putString("aplicativo", truncarFirebase(getString(R.string.ga_email)));
					getmFirebaseAnalytics().logEvent("abrir_aplicativo", bundle);
					
					enviarEmail("", getString(R.string.assunto_email_convite, lojaConvite.getNome(), getString(R.string.app_name)), 
							getString(R.string.mensagem_email_convite));
				} 
				else {
					
					bundle.putString("categoria", truncarFirebase(getString(R.string.ga_loja)));
					bundle.putString("item_nome", truncarFirebase(lojaConvite.getNome()));
					bundle.putString("aplicativo", truncarFirebase(getString(R.string.ga_sms)));
					getmFirebaseAnalytics().logEvent("abrir_aplicativo", bundle);
					
					enviarSMS(getString(R.string.mensagem_sms_convite, lojaConvite.getNome(), getString(R.string.nome_extenso_shopping)));
				}
			}
		});
		
		ajusteBuilder.create().show();
	}

	@Override
	public void irParaPromo(Promocao promocao, Loja loja) {
        Intent intent = new Intent(getApplicationContext(),
        		RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarPromocoesActivity.class, true).getClass());
        intent.putExtra("promocao", promocao);
        startActivity(intent);
	}
	
	@Override
	public void irParaPlanta(Loja loja) {
        Intent intent = new Intent(getApplicationContext(),
        		RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(PlantaActivity.class, true).getClass());
        intent.putExtra("loja", loja);
        startActivity(intent);
	}
	
	@Override
	public void irParaCupons(Loja loja) {
		Intent intent = new Intent(getApplicationContext(), ListarCuponsActivityLand.class);
		intent.putExtra("loja", loja);
		intent.putExtra("veioDaLoja", true);
		startActivity(intent);
	}
	
	@Override
	protected void exibirDetalhesLoja(Loja loja){
		// Skips a null store so no empty detail fragment is committed.
		if(loja == null) return;
		
		LojaFragment detalhesFragment = gerarFavoritoFragment(loja, posicaoFavoritoAtualmenteSelecionado);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.favoritos_detalhes_frag, detalhesFragment);
        
        // The first detail shown is not put on the back stack, so Back does not return to an empty
        // pane. Later stores are added, so Back walks through the stores viewed before.
        if(!primeiroFavorito){
	        transaction.addToBackStack(null);
		}
        else{
        	primeiroFavorito = false;
        }
        
        // This may run from a network callback after the activity has saved its state, and a plain
        // commit would throw there.
        transaction.commitAllowingStateLoss();
	}
	
	@Override
	protected void criarFragmentsDeLista(ArrayList<Secao> secoes) {
		// Exibir a primeira loja da primeira seção
		Loja loja = secoes.get(0).getLojas().get(0);
		// The first store is tracked at list position 1 rather than 0, and onFavoritoSelecionado
		// compares taps against this value.
		posicaoFavoritoAtualmenteSelecionado = 1;
		
		LojaDataSource provider = new LojaDataSource(getApplicationContext());
		favoritoSelecionado = null;
		
		try {
			favoritoSelecionado = provider.buscar(Integer.valueOf(loja.getIdLoja()).longValue());
		} catch (ErroAoBuscarEntidadeException e1) {
			e1.printStackTrace();
		}
		
		if(favoritoSelecionado != null)
			exibirDetalhesLoja(favoritoSelecionado);
		else{
			baixarLoja(loja);
		}
		
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		ListarFavoritosFragment listaFrag = (ListarFavoritosFragment) RalratroPlazaApplication.getRoteador().encontrarFragmentQueCorrespondeA(ListarFavoritosFragment.class);
		Bundle args = new Bundle();
		args.putParcelableArrayList("secoes", secoes);
		
		// Passing the first store lets the list fragment highlight it in its adapter from the
		// start.
		if(loja != null)
			args.putParcelable("loja", loja);
		
		listaFrag.setArguments(args);
		
        transaction.replace(R.id.favoritos_lista_frag, listaFrag);
        transaction.commit();
	}
	
	/**
	 * The position goes in with the store so the detail fragment can report it back through
	 * marcarNaLista.
	 */
	private LojaFragment gerarFavoritoFragment(Loja loja, int position) {
		LojaFragment detalhesFragment = (LojaFragment) RalratroPlazaApplication.getRoteador().encontrarFragmentQueCorrespondeA(LojaFragment.class);
		Bundle args = new Bundle();
		args.putParcelable("loja", loja);
		args.putInt("posicao", position);
		detalhesFragment.setArguments(args);
		return detalhesFragment;
	}
}
