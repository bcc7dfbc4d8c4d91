/*
 * Builds the store list shown by the host activity. It reads the stores from LojaDataSource, keeps
 * those whose name contains the search text regardless of case, and groups them into sections by
 * initial, floor or segment for a ListaLojasAdapter. All of this runs in onCreate from the
 * fragment arguments. The host must implement OnLojaSelecionadaListener, which onAttach checks,
 * because onCreate already reports the first selection through listaCarregada. Positions are
 * counted as one header row per section followed by that section's stores.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.adapters.ListaLojasAdapter;
import br.com.ralratro.mobitsplaza.bd.LojaDataSource;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoListarEntidadesException;
import br.com.ralratro.mobitsplaza.model.Loja;
import br.com.ralratro.mobitsplaza.util.Secao;

import java.util.ArrayList;
import java.util.Locale;

public class ListarLojasFragment extends RalratroPlazaListFragment {

	private OnLojaSelecionadaListener mListener;
	private ArrayList<Secao> secoes;
	private ListaLojasAdapter adapter;
	private Loja lojaInicial;
	private int posicaoInicial;
	private boolean primeiraVezResume;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getArguments();
		// Without arguments, nothing is loaded and no adapter is set.
		if (extras != null) {
			boolean alimentacao = extras.getBoolean("alimentacao");
			String area = extras.getString("area");
			int ordenacao = extras.getInt("ordenacao");
			String busca = extras.getString("busca");
			
			// Filtering happens before grouping, so the sections only contain stores that match
			// the search.
			ArrayList<Loja> lojas = filtrar(alimentacao, area, busca);
			secoes = ordenarLojas(lojas, ordenacao);
			adapter = getLojasAdapter(getActivity(), secoes);
			// When a starting store is given, buscarPosicaoInicial replaces it with the equal
			// instance found in the sections.
			lojaInicial = extras.getParcelable("loja");
			if (lojaInicial != null) {
				posicaoInicial = buscarPosicaoInicial();
            } else {
                // With no store given, the first store of the first section is preselected at
                // position 1, just after its header. This assumes the first section holds at least
                // one store.
                if (!secoes.isEmpty())
                    lojaInicial = secoes.get(0).getLojas().get(0);
                posicaoInicial = secoes.isEmpty() ? 0 : 1;
            }
			// Only a given store is scrolled to; without one the list stays at its first header.
			primeiraVezResume = extras.getParcelable("loja") != null;
			// listar runs inside onCreate, so it relies on mListener, which onAttach has already
			// set.
			listar();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.lista_lojas_frag, container, false);
		ListView lv = (ListView) v.findViewById(android.R.id.list);
		// The list is inflated without attaching it to the container, and the scrolling cache is
		// turned off on the list view.
		lv.setScrollingCacheEnabled(false);
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Single choice mode is set on every resume so that the highlighted row stays visible.
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Scrolls to the given store only on the first resume, so returning to the fragment
		// keeps the user's scroll position.
		if (primeiraVezResume) {
			primeiraVezResume = false;
			setSelection(posicaoInicial);
		}
	}
	
	/**
	 * Interface que deve ser implementada pela activity pai
	 * para se comunicar com o fragmento.
	 */
	public interface OnLojaSelecionadaListener {
		/**
		 * Chamado quando uma {@link Loja} desta lista é selecionada
		 * 
		 * @param loja
		 */
		public void onLojaSelecionada(Loja loja, int posicao, ListaLojasAdapter adapter);
		public void listaCarregada(Loja loja, int posicao, ListaLojasAdapter adapter);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast fails as soon as the fragment is attached to a host that does not implement
			// the listener.
			mListener = (OnLojaSelecionadaListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " deve implementar OnLojaSelectedListener");
		}
	}
	
	@Override
	public void onListItemClick(ListView listView, View v, int position, long id) {
		super.onListItemClick(listView, v, position, id);
		// The clicked row's adapter item is cast to Loja and handed to the host together with its
		// position and the adapter.
		Loja loja = (Loja) adapter.getItem(position);
		mListener.onLojaSelecionada(loja, position, adapter);
	}

	public void listar() {
		setListAdapter(adapter);
		// With no sections, listaCarregada is not called, so the host receives no first selection.
		if (!secoes.isEmpty())
			mListener.listaCarregada(lojaInicial, posicaoInicial, adapter);
	}

	public ListaLojasAdapter getAdapter() {
		return adapter;
	}
	
	protected ListaLojasAdapter getLojasAdapter(Context mContext, ArrayList<Secao> secoes) {
		return new ListaLojasAdapter(mContext, secoes);
	}
	
	private ArrayList<Loja> filtrar(boolean alimentacao, String area, String busca) {
		ArrayList<Loja> lojas = buscarLojas(alimentacao, area);

		// A null search keeps every store. Otherwise matching is a lower-case substring test in
		// the default locale; for example, "caf" matches "Café Central".
		if (busca != null) {
			ArrayList<Loja> lojasFiltradas = new ArrayList<>();
			for (Loja loja : lojas) {
				if (loja.getNome().toLowerCase(Locale.getDefault()).contains(busca.toLowerCase(Locale.getDefault()))) {
					lojasFiltradas.add(loja);
				}
			}
			// The filtered stores replace the contents of the same list object that is returned.
			lojas.clear();
			lojas.addAll(lojasFiltradas);
		}
		
		return lojas;
	}
	
	/**
	 * Example: sections A [a1, a2] and B [b1], looking for b1. A's header is 0, a1 is 1, a2 is 2,
	 * B's header is 3 and b1 is 4, so the result is 4. When no store matches, the result is 0 and
	 * lojaInicial keeps the instance that was passed in.
	 */
	private int buscarPosicaoInicial() {
		boolean achou = false;
		int posicao = -1;
		
		for (Secao s : secoes) {
			posicao++;
			for (Loja loja : s.getLojas()) {
				posicao++;
				// The match uses Loja.equals, so the passed store and the listed one can be
				// different instances.
				if (loja.equals(lojaInicial)) {
					lojaInicial = loja;
					achou = true;
					break;
				}
			}
			if (achou)
				break;
		}
		return achou ? posicao : 0;
	}

	protected ArrayList<Loja> buscarLojas(boolean alimentacao, String area) {
		LojaDataSource lojaDataSource = new LojaDataSource(getActivity().getApplicationContext());
		try {
			return lojaDataSource.listar(alimentacao, area);
		} catch (ErroAoListarEntidadesException e) {
			e.printStackTrace();
			return new ArrayList<>();
		}
	}

	private ArrayList<Secao> ordenarLojas (ArrayList<Loja> lojas, int ordenacao) {
		// The alphabetical order groups by initial and the floor order groups by floor; any other
		// value groups by segment.
		return ordenacao == getResources().getInteger(R.integer.tipo_ordenacao_alfabetica) ?
				Secao.secoesPorInicial(lojas) : ordenacao == getResources().getInteger(R.integer.tipo_ordenacao_piso) ?
						Secao.secoesPorPiso(lojas) : Secao.secoesPorSegmento(lojas);
	}
}
