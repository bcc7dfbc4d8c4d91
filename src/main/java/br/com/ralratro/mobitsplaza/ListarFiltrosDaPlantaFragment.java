/*
 * Shows the plant filters received in the fragment arguments as a list and reports each tap to the
 * host activity. onAttach binds the host as the listener, and onCreate, which runs after it,
 * builds the adapter from the arguments and installs it. reload swaps in a new adapter built from
 * a fresh filter list.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.adapters.ListaFiltrosDaPlantaAdapter;
import br.com.ralratro.mobitsplaza.model.FiltroDaPlanta;

import java.util.ArrayList;

public class ListarFiltrosDaPlantaFragment extends RalratroPlazaListFragment {

    /**
     * Host activity, set in onAttach; every list click is forwarded to it.
     */
    private OnFiltroSelecionadoListener mListener;
    private ListaFiltrosDaPlantaAdapter adapter;

    public interface OnFiltroSelecionadoListener {
        public void onFiltroSelecionado(FiltroDaPlanta filtro, int posicao, ListaFiltrosDaPlantaAdapter filtroAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must hold the filter list under ListarFiltrosDaPlantaActivity.FILTRAR.
        // onCreate runs after onAttach, so getActivity() is already available to the adapter.
        adapter = getFiltroAdapter(getArguments().
                getParcelableArrayList(ListarFiltrosDaPlantaActivity.FILTRAR));
        listar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lista_filtro_frag, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement the interface fails here, and the error is rethrown
            // with the activity's name in the message.
            mListener = (OnFiltroSelecionadoListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFilmeSelecionadoListener");
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The position indexes the adapter currently installed. The same instance is passed to the
        // listener, so the host reads items from the list that is on screen.
        FiltroDaPlanta filtro = adapter.getItem(position);
        mListener.onFiltroSelecionado(filtro, position, adapter);
    }

    /**
     * Subclasses can override this to supply another adapter; both onCreate and reload build their
     * adapter through it.
     */
    protected ListaFiltrosDaPlantaAdapter getFiltroAdapter(ArrayList<FiltroDaPlanta> filtros) {
        return new ListaFiltrosDaPlantaAdapter(getActivity(), filtros);
    }

    public void listar() {
        setListAdapter(adapter);
    }

    /**
     * The field and the list adapter are replaced together so that clicks keep looking up items in
     * the displayed list.
     */
    public void reload(ArrayList<FiltroDaPlanta> filtros) {
        adapter = getFiltroAdapter(filtros);
        setListAdapter(adapter);
    }
}
