/*
 * Finds the ListView with id android.R.id.list in each created view, links android.R.id.empty to
 * it when present, and routes item taps to onListItemClick. The adapter can be set before or after
 * the view exists; it outlives the view, while the list reference lives only between onViewCreated
 * and onDestroyView.
 */
package br.com.ralratro.mobitsplaza;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Classe base para fragments de lista: as acoes compartilhadas e o Firebase de RalratroPlazaFragment,
 * com a lista de id android.R.id.list do layout de cada fragment (e android.R.id.empty, se houver).
 */
public class RalratroPlazaListFragment extends RalratroPlazaFragment {

	/**
	 * Kept across view recreations, so onViewCreated puts the same adapter on each new ListView.
	 */
	private ListAdapter adapter;
	private ListView lista;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		lista = (ListView) view.findViewById(android.R.id.list);
		View vazia = view.findViewById(android.R.id.empty);
		if (vazia != null) {
			lista.setEmptyView(vazia);
		}
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				onListItemClick(lista, v, position, id);
			}
		});
		if (adapter != null) {
			lista.setAdapter(adapter);
		}
	}

	@Override
	public void onDestroyView() {
		// Without the list, getListView and setSelection throw IllegalStateException until the
		// next onViewCreated.
		lista = null;
		super.onDestroyView();
	}

	public ListView getListView() {
		if (lista == null) {
			throw new IllegalStateException("A lista ainda nao foi criada");
		}
		return lista;
	}

	public void setListAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		if (lista != null) {
			lista.setAdapter(adapter);
		}
	}

	public void setSelection(int posicao) {
		getListView().setSelection(posicao);
	}

	/**
	 * Empty by default; subclasses override it to react to taps.
	 */
	public void onListItemClick(ListView l, View v, int position, long id) {
	}
}
