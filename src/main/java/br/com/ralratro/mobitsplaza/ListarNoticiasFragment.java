/*
 * Shows a list of Noticia items taken from the fragment arguments under "noticias". An optional
 * "posicaoInicial" argument marks one row in the adapter and scrolls to it. onCreate builds the
 * adapter and attaches it, and onResume does the scroll on the first resume only. A click passes
 * the item, its position and the adapter to the host activity, which onAttach requires to
 * implement OnNoticiaSelecionadaListener.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.adapters.ListaNoticiasAdapter;
import br.com.ralratro.mobitsplaza.model.Noticia;

import java.util.ArrayList;

public class ListarNoticiasFragment extends RalratroPlazaListFragment {

    protected ListaNoticiasAdapter adapter;
    private OnNoticiaSelecionadaListener mListener;
    /**
     * Row to highlight and scroll to at start; -1 means none.
     */
    private int posicaoInicial;
    /**
     * Stays true until the first onResume, so the initial scroll happens once and later resumes
     * keep the user's scroll position.
     */
    private boolean primeiraVezResume;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        ArrayList<Noticia> noticias = bundle.getParcelableArrayList("noticias");
        // A missing key gives -1, which skips both the adapter highlight here and the scroll in
        // onResume.
        posicaoInicial = bundle.getInt("posicaoInicial", -1);
        adapter = getNoticiaAdapter(noticias);
        if (posicaoInicial != -1) {
            adapter.setSelecionada(posicaoInicial);
        }
        primeiraVezResume = true;
        listar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Single choice is reapplied on every resume, since the list view may have been recreated.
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
        View v = inflater.inflate(R.layout.lista_noticias_frag, container, false);
        ((ListView) v.findViewById(android.R.id.list)).setScrollingCacheEnabled(false);
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnNoticiaSelecionadaListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with the activity named, so a host without the listener fails at attach
            // time rather than on the first click.
            throw new ClassCastException(activity.toString() + " must implement OnNoticiaSelecionadaListener");
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Noticia noticia = adapter.getItem(position);
        mListener.onNoticiaSelecionada(noticia, position, adapter);
    }

    /**
     * Called from onCreate before listar; subclasses can override it to supply another adapter for
     * the same data.
     */
    protected ListaNoticiasAdapter getNoticiaAdapter(ArrayList<Noticia> noticia) {
        return new ListaNoticiasAdapter(getActivity(), noticia);
    }

    public void listar() {
        setListAdapter(adapter);
    }

    public ListaNoticiasAdapter getAdapter() {
        return adapter;
    }

    /**
     * The adapter is passed along so the host can change the highlighted row itself.
     */
    public interface OnNoticiaSelecionadaListener {
        void onNoticiaSelecionada(Noticia noticia, int posicao,
                                  ListaNoticiasAdapter adapter);
    }
}
