/*
 * Downloads the show list through ConexaoEspetaculos when the screen is created, and again from
 * the retry button or the refresh menu item, with a cancellable progress dialog shown meanwhile.
 * The answer comes back through the ConexaoListener callbacks: a success replaces espetaculos and
 * then shows either the empty-list layout or a fresh ListarEspetaculosFragment in
 * espetaculos_lista_frag, while a failure shows the no-internet layout or a toast. The conexao and
 * carregando fields are shared by the download, the dialog's cancel listener and onDestroy.
 * Picking a show opens the detail activity that the router resolves.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.adapters.ListaEspetaculosAdapter;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoEspetaculos;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.model.Espetaculo;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.ContaUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lista os espetáculos (teatro) baixados por ConexaoEspetaculos. Escolher um abre a
 * EspetaculoActivity.
 *
 * ListarEspetaculosActivityLand (tablet) estende esta classe e sobrescreve listarEspetaculos(),
 * criarFragmentsDeLista(...), onEspetaculoSelecionado(...), o menu e getTipoMenu() para mostrar o
 * detalhe ao lado da lista, no container espetaculos_detalhes_frag do mesmo layout.
 */
public class ListarEspetaculosActivity extends RalratroPlazaFragmentActivity implements
        ConexaoListener, ListarEspetaculosFragment.OnEspetaculoSelecionadoListener {

    /** Chave dos argumentos lida por ListarEspetaculosFragment. */
    public static final String ESPETACULOS = "espetaculos";

    /**
     * Shown by baixarEspetaculos and dismissed on success, on error and in onDestroy, each time
     * only if it is still showing.
     */
    protected ProgressDialog carregando;
    /**
     * Starts empty so that listarEspetaculos can call isEmpty safely; each success replaces it
     * with a copy of the result.
     */
    protected ArrayList<Espetaculo> espetaculos;
    /** Protegido: a variante de tablet também a cancela no onDestroy. */
    protected ConexaoEspetaculos conexao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_espetaculos);

        espetaculos = new ArrayList<Espetaculo>();

        // O painel de detalhe só aparece na variante que hospeda o EspetaculoFragment.
        View detalhes = findViewById(R.id.espetaculos_detalhes_frag);
        // findViewById returns null when the inflated layout has no such view, so the panel is
        // only toggled where it exists.
        if (detalhes != null) {
            detalhes.setVisibility(exibeDetalhesAoLado() ? View.VISIBLE : View.GONE);
        }

        View tentarNovamente = findViewById(R.id.espetaculos_bt_tentar_novamente);
        if (tentarNovamente != null) {
            tentarNovamente.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    atualizarListaEspetaculos();
                }
            });
        }

        preencherLayoutListaVazia();
        // The download starts straight from onCreate, so each new instance of the activity
        // downloads the list again.
        atualizarListaEspetaculos();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.sendScreenView(this, getString(R.string.ga_espetaculos));
    }

    @Override
    public void onBackPressed() {
        // The result is set before super, because the back press finishes the activity and the
        // result is delivered then.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_bt_atualizar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the refresh item is handled here; any other item goes to super.
        if (menuItem.getItemId() == R.id.menu_bt_atualizar) {
            Bundle params = new Bundle();
            params.putString("categoria", truncarFirebase(getString(R.string.ga_espetaculo)));
            getmFirebaseAnalytics().logEvent("recarregar_lista", params);

            atualizarListaEspetaculos();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog from outliving its window.
        if (carregando != null && carregando.isShowing()) {
            carregando.dismiss();
        }
        if (conexao != null) {
            conexao.cancelar();
            conexao = null;
        }
        super.onDestroy();
    }

    /* ****************************** CONEXAOLISTENER ****************************** */

    @Override
    public void conexaoRetornouComErro(Conexao conexao) {
        if (carregando != null && carregando.isShowing()) {
            carregando.dismiss();
        }
        Log.e(this.getClass().getSimpleName(), getString(R.string.erro_conexao_espetaculos) + conexao.getErro());

        // Both SEM_INTERNET and ERRO_CACHE count as offline and get the layout with the retry
        // button; any other status only shows the error's message in a toast and leaves the
        // current list as it is.
        if (conexao.getErro().getStatus() == ErroConexaoException.SEM_INTERNET || conexao.getErro().getStatus() == ErroConexaoException.ERRO_CACHE) {
            exibirLayoutSemInternet(R.id.espetaculos_wrapper_layout);
        } else {
            Toast.makeText(this, conexao.getErro().getMensagem(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void conexaoRetornouComSucesso(Conexao conexao) {
        if (carregando != null && carregando.isShowing()) {
            carregando.dismiss();
        }

        // The result is copied into an ArrayList because it later goes into the fragment's
        // arguments through putParcelableArrayList.
        espetaculos = new ArrayList<Espetaculo>((List<Espetaculo>) conexao.getResultado());
        listarEspetaculos();
    }

    /* ********************* ONESPETACULOSELECIONADOLISTENER *********************** */

    /**
     * O fragment de lista já registra a seleção no analytics.
     */
    @Override
    public void onEspetaculoSelecionado(Espetaculo espetaculo, int indicePosicao,
                                        ListaEspetaculosAdapter adapter) {
        // Only the class of the instance the router returns is used, to build the intent; the
        // chosen show travels as the ESPETACULO extra.
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador()
                .encontrarActivityQueCorrespondeA(EspetaculoActivity.class, false).getClass());
        intent.putExtra(EspetaculoActivity.ESPETACULO, espetaculo);
        startActivity(intent);
    }

    /* ******************************* MÉTODOS INTERNOS **************************** */

    /**
     * Verdadeiro só no tablet e quando esta activity hospeda o detalhe (a variante Land).
     */
    protected boolean exibeDetalhesAoLado() {
        // Both conditions must hold: a large screen, and this activity implementing
        // EspetaculoFragment.FuncoesEspetaculoListener.
        return RalratroPlazaApplication.ehLargeScreenOuMaior()
                && this instanceof EspetaculoFragment.FuncoesEspetaculoListener;
    }

    protected void atualizarListaEspetaculos() {
        // Both layouts are hidden before each download, so a retry clears the previous error or
        // empty message.
        esconderLayoutSemInternet(R.id.espetaculos_wrapper_layout);
        esconderLayoutListaVazia();
        baixarEspetaculos();
    }

    protected void baixarEspetaculos() {
        // The account cookie from ContaUtil goes with the request, and this activity receives the
        // callbacks.
        conexao = new ConexaoEspetaculos(this, ContaUtil.getCookie(this));
        conexao.iniciar();

        carregando = ProgressDialog.show(this, null, getString(R.string.carregando), true);
        // Cancelling the dialog with back also cancels the download, through the listener below.
        carregando.setCancelable(true);
        carregando.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // conexao may already be null here, since onDestroy clears it.
                if (conexao != null) {
                    conexao.cancelar();
                    conexao = null;
                }
            }
        });
    }

    /**
     * Lista vazia mostra o layout de lista vazia e não cria fragments; a variante Land chama
     * super e só então refaz o menu.
     */
    protected void listarEspetaculos() {
        if (espetaculos.isEmpty()) {
            esconderLayoutSemInternet(null);
            exibirLayoutListaVazia(R.id.espetaculos_wrapper_layout, null);
        } else {
            esconderLayoutListaVazia();
            esconderLayoutSemInternet(R.id.espetaculos_wrapper_layout);
            criarFragmentsDeLista(espetaculos);
        }
    }

    /**
     * Troca a lista sem pô-la na pilha de retorno, para que recarregar não empilhe listas.
     */
    protected void criarFragmentsDeLista(ArrayList<Espetaculo> espetaculos) {
        // The router supplies the fragment instance; its arguments are set before the transaction
        // adds it.
        ListarEspetaculosFragment lista = (ListarEspetaculosFragment) RalratroPlazaApplication.getRoteador()
                .encontrarFragmentQueCorrespondeA(ListarEspetaculosFragment.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(ESPETACULOS, espetaculos);
        lista.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.espetaculos_lista_frag, lista);
        // commitAllowingStateLoss is used because the download callback can arrive after the state
        // has been saved, when a plain commit would throw.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected int idImgListaVazia() {
        // Image shown in the empty-list layout filled by preencherLayoutListaVazia.
        return R.drawable.ico_teatro;
    }

    @Override
    protected int idTextoListaVazia() {
        return R.string.nao_ha_espetaculos;
    }
}
