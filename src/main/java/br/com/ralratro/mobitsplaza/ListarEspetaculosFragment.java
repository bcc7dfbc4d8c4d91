/*
 * List fragment that shows the shows passed in its arguments through a ListaEspetaculosAdapter and
 * forwards each click to its host activity, which must implement OnEspetaculoSelecionadoListener.
 * The optional "posicaoInicial" argument marks a row as selected when the adapter is built, and
 * that row is scrolled to only on the first onResume. Hosts reach the adapter through getAdapter
 * to change the highlight later.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.adapters.ListaEspetaculosAdapter;
import br.com.ralratro.mobitsplaza.model.Espetaculo;

import java.util.ArrayList;

/**
 * Fragment que carrega uma lista de espetáculos e os apresenta na ListView.
 * Quando um espetáculo é clicado, um listener é invocado para que a activity responsável pelo
 * recurso realize
 * as chamadas adequadas.
 *
 */
public class ListarEspetaculosFragment extends RalratroPlazaListFragment {

    /**
     * Host activity, cast in onAttach; it receives every list click.
     */
    private OnEspetaculoSelecionadoListener mListener;
    private ListaEspetaculosAdapter adapter;
    private int posicaoInicial;
    /**
     * True from onCreate until the first onResume, so the initial scroll happens once and not on
     * later resumes.
     */
    private boolean primeiraVezResume;

    /**
     * Interface de eventos do fragment.
     */
    public interface OnEspetaculoSelecionadoListener {
        void onEspetaculoSelecionado(Espetaculo espetaculo, int indicePosicao, ListaEspetaculosAdapter adapter);
    }

    /**
     * Método onCreate padrão.
     *
     * @param savedInstanceState Bundle com dados de inicialização.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold "espetaculos"; "posicaoInicial" defaults to -1, meaning no
        // preselected row.
        Bundle args = getArguments();
        ArrayList<Espetaculo> espetaculos = args
                .getParcelableArrayList("espetaculos");
        posicaoInicial = args.getInt("posicaoInicial", -1);
        adapter = getEspetaculosAdapter(espetaculos);
        if (posicaoInicial != -1) {
            adapter.setSelecionado(posicaoInicial);
        }
        primeiraVezResume = true;
        // The adapter is set in onCreate, before the view exists; ListFragment keeps it and
        // applies it once its list view is created.
        listar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume so the list lets one row be checked at a time.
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
        View view = inflater.inflate(R.layout.lista_espetaculos_frag, container, false);
        ListView lista = (ListView) view.findViewById(android.R.id.list);

        lista.setScrollingCacheEnabled(false);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Rethrows with a clearer message when the host does not implement the listener,
            // failing at attach time rather than on the first click.
            mListener = (OnEspetaculoSelecionadoListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnEspetaculoSelecionadoListener");
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Espetaculo espetaculoSelecionado = adapter.getItem(position);

        // Logs the selection to Firebase Analytics, then hands the show, its position and the
        // adapter to the host, which decides whether to move the highlight.
        Bundle firebaseBundle = new Bundle();
        firebaseBundle.putString("categoria", truncarFirebase(getString(R.string.ga_espetaculo)));
        firebaseBundle.putString("item_nome", truncarFirebase(espetaculoSelecionado.getNome()));
        getmFirebaseAnalytics().logEvent("selecionar_item_na_lista", firebaseBundle);

        mListener.onEspetaculoSelecionado(espetaculoSelecionado, position, adapter);
    }

    /**
     * Protected so a subclass can supply another adapter for the same list.
     */
    protected ListaEspetaculosAdapter getEspetaculosAdapter(ArrayList<Espetaculo> espetaculos) {
        return new ListaEspetaculosAdapter(getActivity(), espetaculos);
    }

    public void listar() {
        setListAdapter(adapter);
    }

    public ListaEspetaculosAdapter getAdapter() {
        return adapter;
    }
}
