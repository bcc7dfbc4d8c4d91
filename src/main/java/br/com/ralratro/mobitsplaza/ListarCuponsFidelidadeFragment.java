package br.com.ralratro.mobitsplaza;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoCuponsFidelidade;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.model.Cupom;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.ContaUtil;

import java.util.ArrayList;

/**
 * Classe que exibe a lista de cupons de fidelidade de um cliente
 */
public class ListarCuponsFidelidadeFragment extends ListarCuponsFragment implements ConexaoListener {

    private ConexaoCuponsFidelidade conexao;

    private RelativeLayout progressBarLayout;

    /**
     * Lista de cupons
     */
    private ArrayList<Cupom> listaDeCupons;

    /**
     * Cria uma nova instância do fragment
     */
    public static ListarCuponsFidelidadeFragment newInstance() {

        return new ListarCuponsFidelidadeFragment();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstance) {

        View view = inflater.inflate(R.layout.lista_cupons_fidelidade_frag, container, false);

        this.lista = (ListView) view.findViewById(android.R.id.list);
        // Disables the list's scrolling cache.
        this.lista.setScrollingCacheEnabled(false);

        progressBarLayout = (RelativeLayout) view.findViewById(R.id.cupons_fidelidade_progressbar);

        // A screen view is sent every time the view is created, including recreations.
        AnalyticsUtils.sendScreenView(getActivity(), getActivity().getApplication().getString(R.string.ga_cupons_fidelidade));

        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);

        // The list is reset before each download started from here.
        this.listaDeCupons = new ArrayList<Cupom>();
        baixarCuponsFidelidade();
    }

    /**
     * Exibe os cupons retornados pela conexão; se não houver cupons, a lista é ocultada.
     */
    @Override
    public void conexaoRetornouComSucesso(Conexao conexao) {

        // Responses that arrive while the activity is finishing are ignored, so views are not
        // touched during teardown.
        if (getActivity().isFinishing()) {
            return;
        }
        // This shows the list, which the next check hides again when there are no coupons.
        esconderCarregando();
        // The fidelity connection returns an ArrayList of Cupom.
        listaDeCupons = (ArrayList<Cupom>) conexao.getResultado();
        if (listaDeCupons.size() > 0) {
            lista.setVisibility(View.VISIBLE);
        } else {
            lista.setVisibility(View.GONE);
        }

        // A new adapter is built for each response.
        this.adapter = getCuponsAdapter(listaDeCupons);
        this.listar();
    }

    /**
     * Mostrar mensagem de Toast informando que a conexão não conseguiu retornar os cupons necessários
     */
    @Override
    public void conexaoRetornouComErro(Conexao conexao) {

        if (getActivity().isFinishing()) {
            return;
        }
        esconderCarregando();
        lista.setVisibility(View.GONE);
        // On failure the list stays hidden, and the user sees only the toast.
        Toast.makeText(getActivity(), R.string.nao_possivel_obter_cupons_fidelidade, Toast.LENGTH_SHORT).show();
    }

    /**
     * Inicia uma conexão com o serviço para baixar a lista de cupons de fidelidade.
     */
    private void baixarCuponsFidelidade() {

        mostrarCarregando();
        conexao = new ConexaoCuponsFidelidade(this, ContaUtil.getCookie(getActivity()));
        conexao.iniciar();
    }

    private void mostrarCarregando() {
        // The progress layout and the list are never visible at the same time.
        progressBarLayout.setVisibility(View.VISIBLE);
        lista.setVisibility(View.GONE);
    }

    private void esconderCarregando() {
        progressBarLayout.setVisibility(View.GONE);
        lista.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // se existe uma conexão em andamento...
        if (conexao != null) {
            // Cancelled before super.onDestroy, so no response is delivered to a destroyed
            // fragment.
            conexao.cancelar();
            conexao = null;
        }

        super.onDestroy();
    }
}
