/*
 * Lets the user toggle the FiltroDaPlanta items received in the FILTRAR extra and returns them
 * under FILTROS_SELECIONADOS when the apply item is chosen. Taps come from
 * ListarFiltrosDaPlantaFragment and flip the status of the tapped filter; the select-all item sets
 * every status at once and reloads the fragment. The select-all item's title follows whether every
 * filter is marked and is refreshed after each change, using the menu stored by
 * onCreateOptionsMenu.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.adapters.ListaFiltrosDaPlantaAdapter;
import br.com.ralratro.mobitsplaza.model.FiltroDaPlanta;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;

import java.util.ArrayList;

/**
 * Activity que lista os filtros oferecidos pela planta.
 */
public class ListarFiltrosDaPlantaActivity extends
		RalratroPlazaFragmentActivity 
		implements	ListarFiltrosDaPlantaFragment.OnFiltroSelecionadoListener
{
	
	/**
	 * Intent extra and fragment-argument key for the incoming filter list.
	 */
	public static String FILTRAR = "filtrar";
	/**
	 * Result extra key that holds the filters with their final statuses.
	 */
	public static String FILTROS_SELECIONADOS = "filtros_selecionados";
	private ArrayList<FiltroDaPlanta> filtros;
	private Menu menu;
	private ListarFiltrosDaPlantaFragment listaFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.lista_filtro);
		
		this.filtros = new ArrayList<FiltroDaPlanta>();
		
		Intent it = this.getIntent();
		
		if(it != null)
		{
			this.filtros = it.getParcelableArrayListExtra(FILTRAR);
		}
		
		this.criarFragmentDeLista();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		AnalyticsUtils.sendScreenView(this, 
		        this.getString(R.string.ga_filtro_planta));
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        this.getMenuInflater().inflate(R.menu.menu_bt_selecionar_todos, menu);
        this.menu = menu;
        this.colocarImagemBotaoSelecionarTodos();
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.menu_bt_aplicar)
        {
			Bundle extra = new Bundle();
		    extra.putString("categoria",
		            super.truncarFirebase(this.getString(R.string.ga_planta)));
		    getmFirebaseAnalytics().logEvent("filtrar_lista", extra);
		    
			Intent result = new Intent();
			// The whole list, marked and unmarked filters alike, goes back with RESULT_OK, and the
			// activity finishes.
			result.putExtra(FILTROS_SELECIONADOS, this.filtros);
			this.setResult(RESULT_OK,result);
			this.finish();
			return true;
		}
		else if(item.getItemId() == R.id.menu_bt_selecionar_todos)
		{
			this.selecionarTodos();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Listener que define um click em um filtro.
	 */
	@Override
	public void onFiltroSelecionado(FiltroDaPlanta btn, int position, ListaFiltrosDaPlantaAdapter adapter)
	{
		btn.setStatus(!btn.isStatus());
		// The title is refreshed before the adapter redraws the rows.
		this.colocarImagemBotaoSelecionarTodos();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Marca todos os filtros ou, se todos ja estiverem marcados, desmarca
	 * todos.
	 */
	private void selecionarTodos()
	{
		// Every status is set to the opposite of "all marked": when all are marked they all become
		// false, otherwise they all become true. An empty list counts as all marked.
		boolean desmarcar = !this.todosEstaoSelecionados();

		for(int i = 0; i < this.filtros.size(); i++)
		{
			this.filtros.get(i).setStatus(desmarcar);
		}

		this.colocarImagemBotaoSelecionarTodos();
		// The fragment is reloaded with the updated list, because every row may have changed.
		this.listaFragment.reload(this.filtros);
	}
	
	/**
	 * Troca o titulo do botao selecionar todos de acordo com o status da lista.
	 */
	private void colocarImagemBotaoSelecionarTodos()
	{
		// Uses the menu stored in onCreateOptionsMenu, so it must not run before the menu exists.
		MenuItem menuItem = this.menu.findItem(R.id.menu_bt_selecionar_todos);
		if (this.todosEstaoSelecionados())
		{
			menuItem.setTitle(R.string.menu_bt_desmarcar_todos);
		}
		else
		{
			menuItem.setTitle(R.string.menu_bt_marcar_todos);
		}
	}
	
	/**
	 * Testa para descobrir se todos estao selecionados.
	 * 
	 * @return Devolve true se todos os itens estiverem marcados. Devolve false
	 *         se pelo menos um item estiver desmarcado.
	 */
	private boolean todosEstaoSelecionados()
	{
		for (FiltroDaPlanta btn : this.filtros)
		{
			if (!btn.isStatus())
			{
				return false;
			}
		}
		return true;
	}

	private void criarFragmentDeLista()
	{
		this.listaFragment = (ListarFiltrosDaPlantaFragment)RalratroPlazaApplication.getRoteador()
		        .encontrarFragmentQueCorrespondeA(ListarFiltrosDaPlantaFragment.class);

		Bundle extra = new Bundle();
		// The filters reach the fragment as arguments under the same FILTRAR key.
		extra.putParcelableArrayList(ListarFiltrosDaPlantaActivity.FILTRAR, 
				this.filtros);
		this.listaFragment.setArguments(extra);
		
		FragmentManager fragManager = this.getSupportFragmentManager();
		FragmentTransaction transaction = fragManager
				.beginTransaction();

		transaction.replace(R.id.filtro_lista_frag,
				this.listaFragment);
		transaction.commit();
	}
	
}
