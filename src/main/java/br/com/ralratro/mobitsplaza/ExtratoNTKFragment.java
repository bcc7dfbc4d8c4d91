/*
 * Lists the ReciboNTK items passed in its arguments and forwards taps to the hosting activity.
 * onCreate builds the adapter from the "extrato" list and an optional "posicaoInicial", marks that
 * row as selected and installs the adapter. The first onResume then scrolls to that row. onAttach
 * requires the activity to implement OnReciboSelecionadoListener, which onListItemClick calls with
 * the tapped item.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.adapters.ExtratoNTKAdapter;
import br.com.ralratro.mobitsplaza.model.ReciboNTK;

import java.util.ArrayList;

public class ExtratoNTKFragment extends RalratroPlazaListFragment {

	public interface OnReciboSelecionadoListener {
		void onReciboSelecionado(ReciboNTK ntk, int posicao, ExtratoNTKAdapter adapter);
	}

	private OnReciboSelecionadoListener mListener;
	private ExtratoNTKAdapter adapter;
	private int posicaoInicial;
	/**
	 * True from onCreate until the first onResume, so the scroll to posicaoInicial happens once
	 * per creation and later resumes keep the user's position.
	 */
	private boolean primeiraVezResume;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		// Arguments must already be set, as ExtratoNTKActivity does before adding this fragment;
		// without them getArguments returns null and this line throws.
		ArrayList<ReciboNTK> extrato = arguments.getParcelableArrayList(ExtratoNTKActivity.EXTRATO);
		// -1 means that no row is preselected or scrolled to.
		posicaoInicial = arguments.getInt("posicaoInicial", -1);
		adapter = getExtratoAdapter(extrato);
		if(posicaoInicial != -1) {
			adapter.setSelecionado(posicaoInicial);
		}
		
		primeiraVezResume = true;
		listar();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Single-choice mode is applied on every resume, so the list keeps one checked row.
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		if(primeiraVezResume) {
			if(posicaoInicial != -1) {
				setSelection(posicaoInicial);
			}
			primeiraVezResume = false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.extrato_frag, container, false);
		ListView lista = (ListView) view.findViewById(android.R.id.list);
		lista.setScrollingCacheEnabled(false);
		
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the listener fails here, at attach time, rather than
			// at the first tap.
			mListener = (OnReciboSelecionadoListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFilmeSelecionadoListener");
		}
	}

	@Override
	public void onListItemClick(ListView listView, View v, int position, long id) {
		super.onListItemClick(listView, v, position, id);
		
		// The receipt is read from the adapter at the clicked position, and the activity receives
		// it with that position and the adapter.
		ReciboNTK ntk = adapter.getItem(position);
		mListener.onReciboSelecionado(ntk, position, adapter);
	}
	
	public void listar() {
		setListAdapter(adapter);
	}
	
	public ExtratoNTKAdapter getAdapter() {
		return this.adapter;
	}

	/**
	 * Protected factory, so a subclass can supply its own adapter for the same list.
	 */
	protected ExtratoNTKAdapter getExtratoAdapter(ArrayList<ReciboNTK> extrato) {
		return new ExtratoNTKAdapter(getActivity(), extrato);
	}

}
