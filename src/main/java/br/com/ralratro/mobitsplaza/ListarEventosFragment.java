/*
 * Shows a list of events handed in through the fragment's arguments and passes each tap to the
 * host activity. onCreate builds the adapter and marks an optional starting row. onResume scrolls
 * to that row once the list view exists. onAttach binds the host as the click listener, so it must
 * run before any tap can arrive.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.adapters.ListaEventosAdapter;
import br.com.ralratro.mobitsplaza.model.Evento;

import java.util.ArrayList;

public class ListarEventosFragment extends RalratroPlazaListFragment {
	/**
	 * Host activity cast in onAttach; every item click is forwarded to it.
	 */
	private OnEventoSelecionadoListener mListener;
	protected ListaEventosAdapter adapter;
	/**
	 * True until the first onResume has run, so the initial scroll happens once and later resumes
	 * keep the user's own scroll position.
	 */
	private boolean primeiraVezResume;
	/**
	 * Row to preselect and scroll to; -1 when the arguments carry no "posicaoInicial" key.
	 */
	private int posicaoInicial;

    public ListarEventosFragment() {
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle argumentos = getArguments();
        ArrayList<Evento> eventos = argumentos.getParcelableArrayList(ListarEventosActivity.EVENTOS);
        posicaoInicial = argumentos.getInt("posicaoInicial", -1);
        adapter = getEventosAdapter(eventos);
        primeiraVezResume = true;
        // Only a real position is marked in the adapter; with the -1 default nothing is
        // highlighted.
        if (posicaoInicial != -1) {
        	adapter.setSelecionado(posicaoInicial);
        }
        // The adapter is attached here, before onCreateView, so the list already has its data when
        // the view is created.
        listar();
    }
	
	@Override
	public void onResume() {
		super.onResume();
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		if (primeiraVezResume) {
			// Scrolling is done here rather than in onCreate because getListView only works once
			// onCreateView has returned a view.
			if (posicaoInicial != -1)
				setSelection(posicaoInicial);
			primeiraVezResume = false;
		}
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.lista_eventos_frag, container, false);
		// The layout must contain a ListView with the id android.R.id.list, which the list
		// fragment base looks up.
		ListView lista = (ListView) layout.findViewById(android.R.id.list);
		lista.setScrollingCacheEnabled(false);
		return layout;
	}
	
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast when the host does not implement OnEventoSelecionadoListener, rather than
        // failing later on the first click.
        try {
            mListener = (OnEventoSelecionadoListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnEventoSelecionadoListener");
        }
    }
    
    @Override
    public void onListItemClick(ListView l, final View v, int position, long id) {
    	super.onListItemClick(l, v, position, id);
    	Evento evento = adapter.getItem(position);
    	mListener.onEventoSelecionado(evento, position, adapter);
    }
    
	public interface OnEventoSelecionadoListener {
		public void onEventoSelecionado(Evento evento, int posicao, ListaEventosAdapter adapter);
	}
	
    private void listar(){
    	setListAdapter(adapter);
    }
    
    public ListaEventosAdapter getAdapter(){
    	return adapter;
    }
    
    /**
     * Hook that lets subclasses supply a different adapter for the same event list.
     */
    protected ListaEventosAdapter getEventosAdapter(ArrayList<Evento> eventos){
    	return new ListaEventosAdapter(getActivity(), eventos);
    }
}
