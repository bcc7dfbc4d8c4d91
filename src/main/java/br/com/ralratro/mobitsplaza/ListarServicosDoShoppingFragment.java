/*
 * List fragment that shows the mall services passed in its arguments under
 * ListarServicosDoShoppingActivity.SERVICOS. onCreate builds the adapter through an overridable
 * factory and binds it. onResume puts the list in single-choice mode. A tap reaches only the
 * inherited ListFragment handling; no listener is notified.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.adapters.ListaServicosShoppingAdapter;
import br.com.ralratro.mobitsplaza.model.ServicoShopping;

import java.util.ArrayList;

public class ListarServicosDoShoppingFragment extends RalratroPlazaListFragment {

	private ListaServicosShoppingAdapter adapter;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		ArrayList<ServicoShopping> servicos = args.getParcelableArrayList(ListarServicosDoShoppingActivity.SERVICOS);
		
		// getActivity() is already available in onCreate, because the fragment is attached by
		// then.
		adapter = getServicosShoppingAdapter(getActivity(), servicos);

		listar();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set on every resume, since the list view may have been rebuilt.
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.servicos_shopping_frag, container, false);
		ListView listView = (ListView) v.findViewById(android.R.id.list);
		listView.setScrollingCacheEnabled(false);
		return v;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	}
	
	public ListaServicosShoppingAdapter getAdapter(){
		return adapter;
	}

	public void listar(){
		setListAdapter(adapter);
	}
	
	/**
	 * This is a protected factory, so a subclass can supply a different adapter over the same
	 * services.
	 */
	protected ListaServicosShoppingAdapter getServicosShoppingAdapter(Context context, ArrayList<ServicoShopping> servicosShopping){
		return new ListaServicosShoppingAdapter(context, servicosShopping);
	}

}
