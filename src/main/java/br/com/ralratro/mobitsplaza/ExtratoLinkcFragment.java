/*
 * Shows the receipt list it receives in its arguments and reports each tapped row to the host
 * activity, which must implement OnReciboSelecionadoListener. onCreate builds the adapter,
 * optionally preselects the row given by posicaoInicial, and installs it. onResume scrolls to that
 * row on the first resume only.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.adapters.ExtratoLinkcAdapter;
import br.com.ralratro.mobitsplaza.model.ReciboLinkc;

import java.util.ArrayList;

public class ExtratoLinkcFragment extends RalratroPlazaListFragment {

    private ExtratoLinkcAdapter adapter;
    private OnReciboSelecionadoListener mListener;
    private boolean primeiraVezResume;
    private int posicaoInicial;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are required: a null bundle fails here, so the host must call setArguments
        // before the fragment is created.
        Bundle bundle = getArguments();
        ArrayList<ReciboLinkc> extrato = bundle.getParcelableArrayList(ExtratoLinkcActivity.EXTRATO_LINKC);
        // -1 means no initial position; ExtratoLinkcActivity never sets this key, so from there it
        // stays -1.
        posicaoInicial = bundle.getInt("posicaoInicial", -1);
        adapter = getExtratoAdapter(extrato);
        if (posicaoInicial != -1)
            adapter.setSelecionado(posicaoInicial);
        primeiraVezResume = true;
        listar();
    }

    @Override
    public void onResume() {
        super.onResume();
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // The scroll runs only once, so later resumes do not jump back to posicaoInicial.
        if (primeiraVezResume) {
            if (posicaoInicial != -1)
                this.setSelection(posicaoInicial);
            primeiraVezResume = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.extrato_frag, container, false);
        // The layout must contain android.R.id.list, the id ListFragment looks up for its list.
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setScrollingCacheEnabled(false);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails at attach time with
            // ClassCastException.
            mListener = (OnReciboSelecionadoListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFilmeSelecionadoListener");
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        ReciboLinkc item = (ReciboLinkc) adapter.getItem(position);
        mListener.onReciboSelecionado(item, position, adapter);
    }

    public void listar() {
        setListAdapter(adapter);
    }

    public ExtratoLinkcAdapter getAdapter() {
        return adapter;
    }

    /**
     * Protected factory, so a subclass can supply a different adapter for the same list.
     */
    protected ExtratoLinkcAdapter getExtratoAdapter(ArrayList<ReciboLinkc> extrato) {
        return new ExtratoLinkcAdapter(getActivity(), extrato);
    }

    public interface OnReciboSelecionadoListener {

        public void onReciboSelecionado(ReciboLinkc recibo, int position, ExtratoLinkcAdapter adapter);
    }

}
