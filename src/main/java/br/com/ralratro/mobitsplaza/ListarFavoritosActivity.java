/*
 * Lists the user's favourite stores and opens the details of the one they pick. Each onResume
 * reads the favourites from the local database, turns each into a Loja, groups them into sections
 * with Secao.secoesPorInicial and puts them in a freshly configured list fragment. Tapping a
 * favourite starts a ConexaoLojaUnica download with a cancelable progress dialog. The connection
 * then calls back one of two methods. Success opens the store screen. On failure the app offers to
 * delete a store the server no longer has, or falls back to a copy in the local store table.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.adapters.ListaFavoritosAdapter;
import br.com.ralratro.mobitsplaza.bd.FavoritoBDModel;
import br.com.ralratro.mobitsplaza.bd.FavoritoDataSource;
import br.com.ralratro.mobitsplaza.bd.LojaDataSource;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.conexao.ConexaoLojaUnica;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoBuscarEntidadeException;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoExcluirEntidadeException;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoListarEntidadesException;
import br.com.ralratro.mobitsplaza.model.Loja;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.ContaUtil;
import br.com.ralratro.mobitsplaza.util.Secao;

import java.util.ArrayList;
import java.util.List;

public class ListarFavoritosActivity extends RalratroPlazaFragmentActivity implements ListarFavoritosFragment.OnFavoritoSelecionadoListener, ConexaoListener{
	/**
	 * Store loaded from the local store table by pegarLojaNoDB; stays null when it is not found or
	 * the lookup fails.
	 */
	protected Loja favoritoSelecionado;
	protected ProgressDialog carregando;
	/**
	 * Favourites data source, recreated on every listarLojas; the delete in the not-found dialog
	 * reuses it.
	 */
	private FavoritoDataSource provider;
	private ArrayList<Loja> lojas;
	private ConexaoLojaUnica conexao;
	private Loja mLojaSelecionada;
	/**
	 * Store of the request in flight; the not-found dialog deletes this store's favourite.
	 */
	private Loja lojaSendoBuscada;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_favoritos);
		preencherLayoutListaVazia();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Relisting on every resume makes favourites added or removed on other screens show when
		// the user returns here.
		listarLojas();
		
		AnalyticsUtils.sendScreenView(this, getString(R.string.ga_favoritos));
	}

	@Override
	public void conexaoRetornouComErro(Conexao conexao) {
		String msgErro = conexao.getErro().getMensagem();
		Log.e(this.getClass().getSimpleName(), 
				this.getResources().getString(R.string.erro_conexao_loja) +
				conexao.getErro());
		
		if(carregando.isShowing()){
			carregando.dismiss();
		}
		
		// A store missing on the server triggers a confirmation dialog. If OK is pressed, its
		// favourite is deleted and the list is rebuilt; Cancel leaves everything as it was.
		if (conexao.getErro().getStatus() == ErroConexaoException.NAO_ENCONTRADO) { // Loja não existe no servidor, deleta do BD
			String title = getResources().getString(R.string.ops);
			String text = getResources().getString(R.string.erro_loja_indisponivel_excluir);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			builder.setTitle(title)
			   .setMessage(text)
			   .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						provider.excluirPorLoja(lojaSendoBuscada.getIdLoja());
						
					} catch (ErroAoExcluirEntidadeException e) {
						Toast.makeText(ListarFavoritosActivity.this, 
								       ListarFavoritosActivity.this.getResources().getText(R.string.erro_excluir_loja_tente_novamente), 
				        			   Toast.LENGTH_LONG).show();
				        Log.e(DesejoActivity.class.getSimpleName(),
				              ListarFavoritosActivity.this.getResources().getString(R.string.erro_excluir_favorito));	
					}
					
					// Runs even when the delete failed, so the list always reflects what is
					// actually stored.
					listarLojas();
				}
			})
			   .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					return;
				}
			});
			
			builder.create().show();
		}else if(!pegarLojaNoDB(mLojaSelecionada)){
			if(conexao.getErro().getStatus() == ErroConexaoException.SEM_INTERNET)
				Toast.makeText(this, getResources().getText(R.string.sem_internet_lista), Toast.LENGTH_LONG).show();
			else
				Toast.makeText(this, msgErro, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void conexaoRetornouComSucesso(Conexao conexao) {
		Loja loja = (Loja) conexao.getResultado();
		exibirDetalhesLoja(loja);
		
		if(carregando.isShowing()){
			carregando.dismiss();
		}
	}
	
	@Override
	public void onFavoritoSelecionado(Loja loja, int position, ListaFavoritosAdapter adapter) {
		mLojaSelecionada = loja;
		baixarLoja(loja);
	}
	
	/**
	 * Looks the store up by id in the local store table and, if found, opens its details. It
	 * returns true when something was shown, so callers can fall back to an error message. A
	 * failed lookup is logged and treated as not found.
	 */
	public boolean pegarLojaNoDB(Loja loja){
		LojaDataSource provider = new LojaDataSource(getApplicationContext());
		favoritoSelecionado = null;
		
		try {
			favoritoSelecionado = provider.buscar(Integer.valueOf(loja.getIdLoja()).longValue());
			
		} catch (ErroAoBuscarEntidadeException e) {
			e.printStackTrace();
		}
		
		if(favoritoSelecionado != null){
			exibirDetalhesLoja(favoritoSelecionado);
			return true;
		}
		else
			return false;
	}
	
	protected void exibirDetalhesLoja(Loja loja) {
		// The activity class to open is chosen through the application's router, not named
		// directly.
		Intent intent = new Intent(getApplicationContext(),
				RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(LojaActivity.class, false).getClass());
    	intent.putExtra("loja", loja);
    	startActivity(intent);
	}
	
	protected void baixarLoja(Loja loja){
		lojaSendoBuscada = loja;
		// The request starts before the progress dialog is shown; the cookie from ContaUtil goes
		// with it.
		conexao = new ConexaoLojaUnica(this, loja, ContaUtil.getCookie(this));
		conexao.iniciar();
		carregando = ProgressDialog.show(this, null,
				getString(R.string.carregando), true);
		carregando.setCancelable(true);
		// Cancelling the dialog (Back) cancels the pending request and drops the reference, so
		// onDestroy has nothing left to cancel.
		carregando.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if(conexao != null){
					conexao.cancelar();
					conexao = null;
				}
			}
		});
	}

	@Override
	protected int idImgListaVazia() {
		return R.drawable.sem_lojas_favoritas;
	}

	@Override
	protected int idTextoListaVazia() {
		return R.string.nao_ha_favoritos;
	}

	@Override
	protected int idSubTextoListaVazia() {
		return R.string.utilize_a_estrela_favoritos;
	}
	
	/**
	 * Rebuilds the whole list from the database. A failed read is reported with a toast and then
	 * handled the same as an empty result, showing the empty-list layout and leaving the fragment
	 * untouched.
	 */
	protected void listarLojas(){
		List<FavoritoBDModel> favoritos = null;
		
		provider = new FavoritoDataSource(getApplicationContext());
		
		try {
			favoritos = provider.listar();
		} catch (ErroAoListarEntidadesException e2) {
			e2.printStackTrace();
			Log.e(ListarFavoritosActivity.class.getSimpleName(), getResources().getString(R.string.erro_listar_favoritos));	
			Toast.makeText(ListarFavoritosActivity.this, 
						   getResources().getText(R.string.erro_listar_favoritos_tente_novamente), 
						   Toast.LENGTH_LONG).show();
		}

		if(favoritos == null || favoritos.size() == 0){
			exibirLayoutListaVazia(R.id.favoritos_wrapper_layout, null);
			return;
		}
		
		lojas = new ArrayList<Loja>();
		
		for(FavoritoBDModel favoritoBD:favoritos){
			Loja loja = new Loja();
			
			loja.setIdLoja(favoritoBD.getIdLoja());
			loja.setNome(favoritoBD.getNome());
			loja.setUrlThumb(favoritoBD.getUrlThumb());
			// tipo 1 = alimentação
			loja.setAlimentacao(favoritoBD.getTipoLoja() == 1);
			
			lojas.add(loja);
		}
		
		// The empty list made here is replaced at once by the result of ordenarLojas.
		ArrayList<Secao> secoes = new ArrayList<Secao>();
		secoes = ordenarLojas(lojas);
		criarFragmentsDeLista(secoes);

	}
	
	/**
	 * Gets a fresh list fragment from the router and replaces whatever sat in
	 * favoritos_lista_frag, so each relist starts a new fragment with the current sections.
	 */
	protected void criarFragmentsDeLista(ArrayList<Secao> secoes){
		ListarFavoritosFragment listaFrag = (ListarFavoritosFragment) RalratroPlazaApplication.getRoteador().encontrarFragmentQueCorrespondeA(ListarFavoritosFragment.class);
		Bundle args = new Bundle();
		args.putParcelableArrayList("secoes", secoes);
		listaFrag.setArguments(args);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.favoritos_lista_frag, listaFrag);
        transaction.commit();
	}

	/**
	 * Overridable grouping step; the default groups stores into sections by their initial, as
	 * Secao.secoesPorInicial does.
	 */
	protected ArrayList<Secao> ordenarLojas(ArrayList<Loja> lojas) {
		return Secao.secoesPorInicial(lojas);
	}
	
	@Override
	protected void onDestroy(){
		// Cancels any download still running and closes its dialog, so neither outlives the
		// activity.
		if(conexao != null){
			conexao.cancelar();
			conexao = null;
		}
		if(carregando != null && carregando.isShowing()){
			carregando.dismiss();
		}
		super.onDestroy();
	}
}
