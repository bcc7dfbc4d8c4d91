/*
 * Two-pane version of the offer list, with the list on one side and a GaleriaFotosOfertaFragment
 * for the selected offer on the other. The offer from the "oferta" extra is preselected when it is
 * in the downloaded list; otherwise the first offer is. Choosing another row replaces the detail
 * pane with a back stack entry. marcarNaLista and limparMarcacaoNaLista let the detail pane move
 * or clear the list highlight. All of them share posicaoOfertaAtualmenteSelecionada, so tapping
 * the row already shown does nothing.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.adapters.ListaOfertasAdapter;
import br.com.ralratro.mobitsplaza.model.Loja;
import br.com.ralratro.mobitsplaza.model.Oferta;

import java.util.ArrayList;

public class ListarOfertasActivityLand extends ListarOfertasActivity implements
        GaleriaFotosOfertaFragment.FuncoesGaleriaFotosListener {

    /**
     * criarFragmentsDeLista looks this offer up in the downloaded list and swaps in the matching
     * list element.
     */
    private Oferta ofertaInicial;

    /**
     * Starts at 0 and is updated by list clicks and by marcarNaLista.
     */
    private int posicaoOfertaAtualmenteSelecionada;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            ofertaInicial = intent.getParcelableExtra("oferta");
        }

    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void irParaLoja(Loja loja) {
        Intent intent;
        // Food stores return to the food store list and others to the store list, both with the
        // store as "loja"; this replaces the single-pane jump to the store screen.
        if (loja.isAlimentacao()) {
            intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarLojasAlimentacaoActivity.class, true).getClass());
        } else {
            intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarLojasActivity.class, true).getClass());
        }

        intent.putExtra("loja", loja);
        startActivity(intent);
        finish();
    }

    @Override
    public void onOfertaSelecionada(Oferta oferta, int posicao, ListaOfertasAdapter adapter) {
        // Re-tapping the shown offer returns before any transaction, so no duplicate back stack
        // entry is added.
        if (posicao == this.posicaoOfertaAtualmenteSelecionada) {
            return;
        }

        adapter.setSelecionado(posicao);
        this.posicaoOfertaAtualmenteSelecionada = posicao;

        onOfertaSelecionada(oferta, posicao);
    }

    @Override
    protected void criarFragmentsDeLista(ArrayList<Oferta> ofertas) {
        // Falls back to the first row when no initial offer matches.
        int posOferta = 0;
        if (ofertaInicial != null) {
            boolean achou = false;
            int i = -1;
            // i ends as the index of the match; for example, a match in the third element leaves i
            // at 2.
            for (Oferta deals : ofertas) {
                i++;
                if (deals.equals(ofertaInicial)) {
                    achou = true;
                    ofertaInicial = deals;
                    break;
                }
            }

            if (!achou) {
                // Not found means the first offer is shown and posOferta stays 0; the list is not
                // empty here, because listarOfertas calls this only when it has items.
                ofertaInicial = ofertas.get(0);
            } else {
                posOferta = i;
            }

        } else {
            ofertaInicial = ofertas.get(0);
        }

        posicaoOfertaAtualmenteSelecionada = posOferta;

        ListarOfertasFragment mFrag = ((ListarOfertasFragment) RalratroPlazaApplication.getRoteador().encontrarFragmentQueCorrespondeA(ListarOfertasFragment.class));
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(OFERTAS, ofertas);
        bundle.putInt("posicaoInicial", posOferta);
        mFrag.setArguments(bundle);

        FragmentManager fragManager = getSupportFragmentManager();

        FragmentTransaction ft = fragManager.beginTransaction();
        // Both panes are replaced in one transaction without a back stack entry, so the first
        // detail is not a Back step.
        ft.replace(R.id.ofertas_detalhes_frag, gerarGaleriaFragment(ofertaInicial, posOferta));
        ft.replace(R.id.ofertas_lista_frag, mFrag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void irParaNovoDesejo(String foto) {
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(NovoDesejoActivityLand.class, true).getClass());
        // The offer of the pane that asks, which after Back is not the last one selected.
        GaleriaFotosOfertaFragment detalhe = (GaleriaFotosOfertaFragment) getSupportFragmentManager().findFragmentById(R.id.ofertas_detalhes_frag);
        intent.putExtra("oferta", detalhe.oferta);
        intent.putExtra("foto", foto);
        startActivity(intent);
    }

    @Override
    public void limparMarcacaoNaLista() {
        ListarOfertasFragment mFrag = ((ListarOfertasFragment) getSupportFragmentManager().findFragmentById(
                R.id.ofertas_lista_frag));
        if (mFrag != null) {
            // -1 clears the highlight.
            mFrag.getAdapter().setSelecionado(-1);

        }
    }

    @Override
    public void marcarNaLista(int posicao) {
        ListarOfertasFragment mFrag = ((ListarOfertasFragment) getSupportFragmentManager().findFragmentById(
                R.id.ofertas_lista_frag));
        if (mFrag != null) {
            posicaoOfertaAtualmenteSelecionada = posicao;
            mFrag.getAdapter().setSelecionado(posicao);
            // Also scrolls the list so the newly marked row is visible.
            mFrag.setSelection(posicao);
        }
    }

    public void onOfertaSelecionada(Oferta oferta, int posicao) {
        Bundle bundleFirebase = new Bundle();
        bundleFirebase.putString("categoria", truncarFirebase(getString(R.string.ga_oferta)));
        bundleFirebase.putString("item_nome", truncarFirebase(oferta.getNome()));
        getmFirebaseAnalytics().logEvent("selecionar_item_na_lista", bundleFirebase);
        GaleriaFotosOfertaFragment newFragment = gerarGaleriaFragment(oferta, posicao);
        FragmentManager fragManager = getSupportFragmentManager();
        FragmentTransaction ft = fragManager.beginTransaction();
        ft.replace(R.id.ofertas_detalhes_frag, newFragment);
        // The back stack entry lets Back return the detail pane to the previously shown offer.
        ft.addToBackStack(null);
        ft.commit();

    }

    /**
     * Builds a new gallery fragment through the router, carrying the offer and its list position
     * so the pane can refer back to its row.
     */
    private GaleriaFotosOfertaFragment gerarGaleriaFragment(Oferta oferta, int posicao) {
        GaleriaFotosOfertaFragment mFrag = ((GaleriaFotosOfertaFragment) RalratroPlazaApplication.getRoteador()
                .encontrarFragmentQueCorrespondeA(GaleriaFotosOfertaFragment.class));

        Bundle bundle = new Bundle();
        bundle.putParcelable("oferta", oferta);
        bundle.putInt("posicao", posicao);
        mFrag.setArguments(bundle);

        return mFrag;
    }
}
