package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import br.com.ralratro.mobitsplaza.adapters.ListaDesejosAdapter;
import br.com.ralratro.mobitsplaza.bd.DesejoBDModel;
import br.com.ralratro.mobitsplaza.bd.DesejoDataSource;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoListarEntidadesException;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;

import java.util.ArrayList;

/**
 * Lista os desejos guardados no aparelho (tabela desejos do SQLite). Tocar em um desejo abre a
 * DesejoActivity com o extra idDoDesejo.
 *
 * A lista é relida do banco a cada onResume: um desejo excluído na DesejoActivity (que se
 * encerra após a exclusão) ou criado na NovoDesejoActivity aparece atualizado ao voltar.
 */
public class ListarDesejosActivity extends RalratroPlazaFragmentActivity implements
        AdapterView.OnItemClickListener {

    protected ListView lista;
    protected ListaDesejosAdapter adapter;
    protected ArrayList<DesejoBDModel> desejos;

    private DesejoDataSource provider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_desejos);

        desejos = new ArrayList<DesejoBDModel>();

        lista = (ListView) findViewById(R.id.desejos_lista);
        lista.setOnItemClickListener(this);
        lista.setScrollingCacheEnabled(false);

        preencherLayoutListaVazia();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Relê o banco sempre que a tela volta a ficar visível.
        listarDesejos();

        AnalyticsUtils.sendScreenView(this, getString(R.string.ga_desejos));
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int posicao, long id) {
        DesejoBDModel desejo = adapter.getItem(posicao);

        Bundle params = new Bundle();
        params.putString("categoria", truncarFirebase(getString(R.string.ga_desejo)));
        params.putString("item_nome", truncarFirebase(desejo.getNomeProduto()));
        getmFirebaseAnalytics().logEvent("selecionar_item_na_lista", params);

        irParaDesejo(desejo);
    }

    /**
     * Abre o desejo escolhido. A DesejoActivity busca o desejo no banco pelo id.
     */
    protected void irParaDesejo(DesejoBDModel desejo) {
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador()
                .encontrarActivityQueCorrespondeA(DesejoActivity.class, false).getClass());
        intent.putExtra(DesejoActivity.ID_DO_DESEJO, desejo.getId());
        startActivity(intent);
    }

    /**
     * Lê os desejos do banco e mostra a lista, ou o layout de lista vazia quando não há nenhum
     * (ou quando a leitura falha).
     */
    protected void listarDesejos() {
        ArrayList<DesejoBDModel> lidos = null;

        if (provider == null) {
            provider = new DesejoDataSource(getApplicationContext());
        }

        try {
            lidos = provider.listar();
        } catch (ErroAoListarEntidadesException e) {
            e.printStackTrace();
            Log.e(ListarDesejosActivity.class.getSimpleName(), getString(R.string.erro_listar_desejos));
            Toast.makeText(this, getText(R.string.erro_listar_desejos_tente_novamente), Toast.LENGTH_LONG).show();
        } catch (RuntimeException e) {
            // Uma linha grande demais para o CursorWindow, por exemplo, não derruba a tela.
            e.printStackTrace();
            Log.e(ListarDesejosActivity.class.getSimpleName(), getString(R.string.erro_listar_desejos));
            Toast.makeText(this, getText(R.string.erro_listar_desejos_tente_novamente), Toast.LENGTH_LONG).show();
        }

        desejos = lidos != null ? lidos : new ArrayList<DesejoBDModel>();

        if (desejos.isEmpty()) {
            lista.setAdapter(null);
            exibirLayoutListaVazia(R.id.desejos_wrapper_layout, null);
            return;
        }

        esconderLayoutListaVazia();
        // Volta a mostrar a lista, que exibirLayoutListaVazia pode ter escondido.
        esconderLayoutSemInternet(R.id.desejos_wrapper_layout);

        adapter = getDesejosAdapter(desejos);
        lista.setAdapter(adapter);
    }

    /**
     * Subclasses podem trocar o adapter mantendo a mesma lista.
     */
    protected ListaDesejosAdapter getDesejosAdapter(ArrayList<DesejoBDModel> desejos) {
        return new ListaDesejosAdapter(this, desejos);
    }

    @Override
    protected int idImgListaVazia() {
        return R.drawable.ico_desejos;
    }

    @Override
    protected int idTextoListaVazia() {
        return R.string.nao_ha_desejos;
    }

    @Override
    protected int idSubTextoListaVazia() {
        return R.string.nao_ha_desejos_dica;
    }
}
