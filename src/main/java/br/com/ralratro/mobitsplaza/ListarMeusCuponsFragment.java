/*
 * List fragment for issued coupons, built from the sections list in its arguments. onCreate reads
 * the sections, an optional coupon to highlight and an optional start position, then builds and
 * sets the adapter. The first onResume scrolls to that position once. Every row tap goes to the
 * host activity, which must implement OnCupomSelecionadoListener.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.adapters.ListaMeusCuponsAdapter;
import br.com.ralratro.mobitsplaza.model.CupomEmitido;
import br.com.ralratro.mobitsplaza.util.SecaoCuponsEmitidos;

import java.util.ArrayList;

public class ListarMeusCuponsFragment extends RalratroPlazaListFragment {

	private ListaMeusCuponsAdapter adapter;
	private OnCupomSelecionadoListener listener;

	protected ListView lista;
	
	/**
	 * Makes the start scroll happen only on the first resume, so returning to the screen keeps the
	 * user's scroll.
	 */
	private boolean primeiraVezResume;
	private int posicaoInicial;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        Bundle bundle = getArguments();
        ArrayList<SecaoCuponsEmitidos> secoesCuponsEmitidos = bundle.getParcelableArrayList(ListarMeusCuponsActivity.SECOES_CUPONS);
        CupomEmitido cupomEmitido = (CupomEmitido) bundle.getParcelable("cupomEmitido");
        // When absent the value is 0, the top row; -1 turns off the start scroll in onResume.
        posicaoInicial = bundle.getInt("posicaoInicial", 0);
        
		adapter = getCuponsAdapter(secoesCuponsEmitidos);
		if (cupomEmitido != null) {
			adapter.setSelecionado(cupomEmitido);
		}
		primeiraVezResume = true;
		listar();
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    
		// Single choice mode allows at most one checked row at a time.
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		if (primeiraVezResume) {
			if (posicaoInicial != -1) {
				setSelection(posicaoInicial);
			}
			primeiraVezResume = false;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View layout = inflater.inflate(R.layout.lista_meus_cupons_frag, container, false);
		
		ListView lista = (ListView) layout.findViewById(android.R.id.list);
		lista.setScrollingCacheEnabled(false);
		
		return layout;
	}

	@Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface fails at once with a ClassCastException
            // naming it, rather than at the first tap.
            listener = (OnCupomSelecionadoListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnCupomSelecionadoListener");
        }
    }
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		CupomEmitido cupomEmitido = (CupomEmitido) adapter.getItem(position);
		// The position counts section header rows, matching the positions the landscape activity
		// computes.
		listener.onCupomSelecionado(cupomEmitido, position, adapter);
	}
	
	public void listar() {
		setListAdapter(adapter);
	}
	
	public ListaMeusCuponsAdapter getAdapter() {
		return adapter;
	}
	
	/**
	 * Protected, so a subclass can supply a different adapter for the same sections.
	 */
	protected ListaMeusCuponsAdapter getCuponsAdapter(ArrayList<SecaoCuponsEmitidos> cuponsEmitidos) {
		return new ListaMeusCuponsAdapter(getActivity(), cuponsEmitidos);
	}
	
	// Interfaces
	
	public interface OnCupomSelecionadoListener {
        public void onCupomSelecionado(CupomEmitido cupomEmitido, int position, ListaMeusCuponsAdapter adapter);
    }

}
