/*
 * Shows a list of Oferta items taken from the fragment arguments under "ofertas". An optional
 * "posicaoInicial" argument marks one row and scrolls to it on the first resume. onCreate builds
 * and attaches the adapter. A click passes the offer, its position and the adapter to the host
 * activity, which onAttach requires to implement OnOfertaSelecionadaListener. The two-pane
 * activity later reaches the same adapter through getAdapter to change the highlight.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.adapters.ListaOfertasAdapter;
import br.com.ralratro.mobitsplaza.model.Loja;
import br.com.ralratro.mobitsplaza.model.Oferta;

import java.util.ArrayList;

public class ListarOfertasFragment extends RalratroPlazaListFragment {

    private OnOfertaSelecionadaListener mListener;

    private ListaOfertasAdapter adapter;

    /**
     * True until the first onResume, so the initial scroll is done once and later resumes keep the
     * user's position.
     */
    private boolean primeiraVezResume;

    private int posicaoInicial;

    protected Loja loja;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        ArrayList<Oferta> ofertas = bundle.getParcelableArrayList("ofertas");
        // A missing key gives -1, which skips both the highlight and the scroll.
        posicaoInicial = bundle.getInt("posicaoInicial", -1);

        adapter = getOfertasAdapter(ofertas);
        if (posicaoInicial != -1) {
            adapter.setSelecionado(posicaoInicial);
        }
        primeiraVezResume = true;
        listar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Single choice is reapplied on each resume, since the list view can be recreated.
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
        View v = inflater.inflate(R.layout.lista_ofertas_frag, container, false);
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnOfertaSelecionadaListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with the activity named, so a wrong host fails at attach time rather than
            // on the first click.
            throw new ClassCastException(activity.toString() + " must implement OnOfertaSelecionadaListener");
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Oferta oferta = adapter.getItem(position);
        // The adapter is passed so the host can move the highlight itself.
        mListener.onOfertaSelecionada(oferta, position, adapter);
    }

    public ListaOfertasAdapter getAdapter() {
        return adapter;
    }

    /**
     * Called from onCreate; subclasses may override it to supply another adapter.
     */
    protected ListaOfertasAdapter getOfertasAdapter(ArrayList<Oferta> ofertas) {
        return new ListaOfertasAdapter(getActivity(), ofertas);
    }

    private void listar() {
        setListAdapter(adapter);
    }

    public interface OnOfertaSelecionadaListener {
        void onOfertaSelecionada(Oferta oferta, int posicao, ListaOfertasAdapter adapter);
    }

}
