/*
 * Shows a receipt statement as a single-choice list and reports taps to the host activity. The
 * host passes the list and an optional starting position in the arguments bundle. onCreate builds
 * the adapter and installs it, onResume scrolls to the starting position the first time only, and
 * onAttach makes sure the host implements OnReciboSelecionadoListener.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.adapters.ExtratoMobilicidadeAdapter;
import br.com.ralratro.mobitsplaza.model.ReciboMobilicidade;
import br.com.ralratro.mobitsplaza.util.SecaoReciboMobilicidade;

import java.util.ArrayList;

public class ExtratoMobilicidadeFragment extends RalratroPlazaListFragment {

    private ExtratoMobilicidadeAdapter adapter;
    private OnReciboSelecionadoListener mListener;
    private int posicaoInicial;
    private boolean primeiraVezResume;

    public ExtratoMobilicidadeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        // Arguments must be set before creation, because a null bundle fails here; the list is
        // read under the activity's EXTRATO key.
        ArrayList ingressos = b.getParcelableArrayList(ExtratoMobilicidadeActivity.EXTRATO);
        // -1 means no starting position; in that case nothing is highlighted or scrolled to.
        posicaoInicial = b.getInt("posicaoInicial", -1);

        adapter = getExtratoAdapter(ingressos);

        if (posicaoInicial != -1) {
            adapter.setSelecionado(posicaoInicial);
        }

        primeiraVezResume = true;

        // The adapter is installed before the view exists, and ListFragment applies it once the
        // list view is created.
        listar();
    }

    @Override
    public void onResume() {
        super.onResume();

        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // The flag limits the scroll to the first resume, so returning from a receipt screen keeps
        // the user's place; for example, with posicaoInicial 5 only the first resume jumps to row
        // 5.
        if (primeiraVezResume) {
            if (posicaoInicial != -1) {
                setSelection(posicaoInicial);
            }

            primeiraVezResume = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.extrato_frag, container, false);

        ListView lista = (ListView) v.findViewById(android.R.id.list);
        // The list view must use the id android.R.id.list, which ListFragment looks up.
        lista.setScrollingCacheEnabled(false);

        return (v);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnReciboSelecionadoListener) activity;
        } catch (ClassCastException e) {
            // A host that does not implement the listener fails at attach time with a descriptive
            // message, rather than failing later on the first click.
            throw new ClassCastException(activity.toString()
                    + " must implement OnReciboSelecionadoListener");
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The item is cast to ReciboMobilicidade and handed to the host together with its position
        // and the adapter.
        ReciboMobilicidade ingresso = (ReciboMobilicidade) adapter.getItem(position);
        mListener.onReciboSelecionado(ingresso, position, adapter);
    }

    public interface OnReciboSelecionadoListener {
        void onReciboSelecionado(ReciboMobilicidade pagamento, int posicao, ExtratoMobilicidadeAdapter adapter);
    }

    public void listar() {
        setListAdapter(adapter);
    }

    public ExtratoMobilicidadeAdapter getAdapter() {
        return (adapter);
    }

    /**
     * Protected so a subclass can supply a different adapter for the same list.
     */
    protected ExtratoMobilicidadeAdapter getExtratoAdapter(ArrayList<SecaoReciboMobilicidade> recibos) {
        return new ExtratoMobilicidadeAdapter(getActivity(), recibos);
    }
}
