/*
 * Shows a list of promotions passed in through the fragment arguments and reports each tap to the
 * hosting activity. onCreate reads the list and an optional starting position, builds the adapter,
 * marks the starting row and binds the adapter. onResume then scrolls to that row once. The host
 * must implement OnPromocaoSelecionadaListener, which onAttach checks. The host receives the
 * tapped promotion with its position and this adapter, so it can change the marking itself.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.adapters.ListaPromocoesAdapter;
import br.com.ralratro.mobitsplaza.model.Promocao;

import java.util.ArrayList;

public class ListarPromocoesFragment extends RalratroPlazaListFragment {

	public interface OnPromocaoSelecionadaListener{
		public void onPromocaoSelecionada(Promocao promocao, int pos, ListaPromocoesAdapter adapter);

	}

	private OnPromocaoSelecionadaListener mListener;
	private ListaPromocoesAdapter adapter;
	private int posicaoInicial;
	protected ListView lista;
	private boolean primeiraVezResume;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		// The arguments must be set before the fragment is created; if getArguments() returned
		// null, this line would throw.
		ArrayList<Promocao> promocoesDoHotsite = arguments.getParcelableArrayList("promocoes");
		// -1 means no starting row. For example, 3 marks row 3 in the adapter here and scrolls to
		// row 3 on the first resume.
		posicaoInicial = arguments.getInt("posicaoInicial", -1);

		adapter = getPromocoesAdapter(promocoesDoHotsite);
		if(posicaoInicial != -1){
			adapter.setSelecionada(posicaoInicial);
		}

		primeiraVezResume = true;
		listar();
	}

	@Override
	public void onResume() {
		super.onResume();
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// The flag limits the scroll to the first resume, so coming back to the fragment later
		// keeps the user's scroll position.
		if(primeiraVezResume){
			if(posicaoInicial != -1){
				setSelection(posicaoInicial);
			}
			primeiraVezResume = false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lista_promocoes_frag, container, false);
		// The layout must contain a ListView with the id android.R.id.list, which ListFragment
		// looks up.
		ListView listView = (ListView) view.findViewById(android.R.id.list);
		listView.setScrollingCacheEnabled(false);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try{
			mListener = (OnPromocaoSelecionadaListener) activity;
		}catch(ClassCastException e){
			// Rethrows the exception with a message naming the activity, so a host that lacks the
			// listener fails as soon as it attaches.
			throw new ClassCastException(activity.toString()
					+ " must implement OnPromocaoSelecionadaListener");
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Promocao promocao = (Promocao)adapter.getItem(position);
		mListener.onPromocaoSelecionada(promocao, position, adapter);
	}

	public void listar(){
		setListAdapter(adapter);
	}

	public ListaPromocoesAdapter getAdapter(){
		return adapter;
	}

	/**
	 * This is a protected factory, so a subclass can supply a different adapter over the same
	 * promotions.
	 */
	protected ListaPromocoesAdapter getPromocoesAdapter(ArrayList<Promocao> promocoes){
		return new ListaPromocoesAdapter(getActivity(), promocoes);
	}

}
