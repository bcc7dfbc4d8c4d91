package br.com.ralratro.mobitsplaza;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.adapters.ListaCuponsAdapter;
import br.com.ralratro.mobitsplaza.model.Cupom;

import java.util.ArrayList;

/**
 * Lista de cupons. Os cliques vão para a activity, que precisa implementar
 * OnCupomSelecionadoListener (ListarCuponsActivity e variantes, ProgramaDeFidelidadeActivity).
 *
 * Argumentos: "cupons" (lista de Cupom), "veioDaLoja" (esconde o nome da loja nas células) e
 * "posicaoInicial" (linha destacada e mostrada na primeira vez; -1 ou ausente para nenhuma).
 *
 * O filtro por categoria e a busca são feitos pelo adapter, acessado por getAdapter().filtrar(...).
 * ListarCuponsFidelidadeFragment estende esta classe, troca o layout e preenche a lista depois,
 * usando os campos lista e adapter e os métodos getCuponsAdapter(...) e listar().
 */
public class ListarCuponsFragment extends RalratroPlazaListFragment {

    /**
     * Implementado pela activity que hospeda a lista.
     */
    public interface OnCupomSelecionadoListener {
        void onCupomSelecionado(Cupom cupom, int posicao, ListaCuponsAdapter adapter);
    }

    protected OnCupomSelecionadoListener mListener;
    protected ListaCuponsAdapter adapter;
    protected ListView lista;
    protected boolean veioDaLoja;

    private int posicaoInicial;
    private boolean primeiraVezResume;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ArrayList<Cupom> cupons = null;
        posicaoInicial = -1;

        // ListarCuponsFidelidadeFragment.newInstance() pode chegar sem argumentos.
        Bundle args = getArguments();
        if (args != null) {
            cupons = args.getParcelableArrayList(ListarCuponsActivity.CUPONS);
            veioDaLoja = args.getBoolean("veioDaLoja", false);
            posicaoInicial = args.getInt("posicaoInicial", -1);
        }
        if (cupons == null) {
            cupons = new ArrayList<Cupom>();
        }

        adapter = getCuponsAdapter(cupons);
        if (posicaoInicial != -1) {
            adapter.setSelecionada(posicaoInicial);
        }

        // A rolagem inicial espera a ListView existir, por isso fica para o primeiro onResume.
        primeiraVezResume = true;
        listar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lista_cupons_frag, container, false);

        lista = (ListView) view.findViewById(android.R.id.list);
        lista.setScrollingCacheEnabled(false);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Nas voltas seguintes a rolagem do usuário é mantida.
        if (primeiraVezResume) {
            if (posicaoInicial != -1 && adapter != null && posicaoInicial < adapter.getCount()) {
                setSelection(posicaoInicial);
            }
            primeiraVezResume = false;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnCupomSelecionadoListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnCupomSelecionadoListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        if (mListener == null || adapter == null) {
            return;
        }
        // A posição é a da lista filtrada, a mesma que o adapter usa em getItem e setSelecionada.
        Cupom cupom = (Cupom) adapter.getItem(position);
        mListener.onCupomSelecionado(cupom, position, adapter);
    }

    public void listar() {
        setListAdapter(adapter);
    }

    public ListaCuponsAdapter getAdapter() {
        return adapter;
    }

    /**
     * Subclasses podem fornecer outro adapter sobre a mesma lista.
     */
    protected ListaCuponsAdapter getCuponsAdapter(ArrayList<Cupom> cupons) {
        return new ListaCuponsAdapter(getActivity(), cupons, veioDaLoja);
    }
}
