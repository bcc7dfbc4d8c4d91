/*
 * List fragment that shows the favourite stores grouped into sections, taking the sections and an
 * optional store to highlight from its arguments. The host activity must implement
 * OnFavoritoSelecionadoListener. Each tapped row is passed to it as a Loja along with the list
 * position and the adapter, so the host can change the highlight itself.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.adapters.ListaFavoritosAdapter;
import br.com.ralratro.mobitsplaza.model.Loja;
import br.com.ralratro.mobitsplaza.util.Secao;

import java.util.ArrayList;

public class ListarFavoritosFragment extends RalratroPlazaListFragment {
	private OnFavoritoSelecionadoListener mListener;
	protected Loja loja;
	private ListaFavoritosAdapter adapter;
	private Loja lojaInicial;
	
	public ListarFavoritosFragment() {}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle argumentos = getArguments();
        ArrayList<Secao> secoes = argumentos.getParcelableArrayList("secoes");
        // Null when the arguments carry no "loja" key, as in the single-pane activity; the adapter
        // then gets null as its selection.
        lojaInicial = (Loja) argumentos.getParcelable("loja");
        adapter = getFavoritosAdapter(getActivity(), secoes);
        adapter.setSelecionado(lojaInicial);
        
        // With null or empty sections no adapter is attached, so the list stays without data.
        if(secoes != null && secoes.size() > 0){
        	adapter.setSecoes(secoes);
        	listar();
        }
        
    }
	
	@Override
	public void onResume(){
		super.onResume();
		// Single-choice mode is set here rather than in onCreate because the list view only exists
		// after onCreateView.
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.lista_favoritos_frag, container, false);
		ListView lista = (ListView) layout.findViewById(android.R.id.list);
		lista.setScrollingCacheEnabled(false);
		return layout;
	}

	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast when the host does not implement OnFavoritoSelecionadoListener, rather than
        // failing on the first tap.
        try {
            mListener = (OnFavoritoSelecionadoListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFavoritoSelecionadoListener");
        }
    }
    
    @Override
    public void onListItemClick(ListView l, final View v, int position, long id) {
    	super.onListItemClick(l, v, position, id);
        // The clicked row's item is cast to Loja and handed to the host together with the adapter.
        Loja loja = (Loja) adapter.getItem(position);
    	mListener.onFavoritoSelecionado(loja, position, adapter);
    }
	
	public interface OnFavoritoSelecionadoListener {
		public void onFavoritoSelecionado(Loja loja, int position, ListaFavoritosAdapter adapter);				
	}
    
    public ListaFavoritosAdapter getAdapter(){
    	return adapter;
    }
    
    public void listar(){
    	setListAdapter(adapter);
    }

	/**
	 * Hook that lets subclasses supply a different adapter for the same sections.
	 */
	protected ListaFavoritosAdapter getFavoritosAdapter(Context context, ArrayList<Secao> secoes) {
		return new ListaFavoritosAdapter(context, secoes);
	}
}
