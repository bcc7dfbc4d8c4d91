/*
 * Screen listing events: on create it prepares the empty-list layout, then downloads the events
 * through ConexaoEventos behind a cancelable progress dialog. The connection reports back through
 * conexaoRetornouComSucesso or conexaoRetornouComErro; on success the result is stored in eventos
 * and listarEventos either shows the empty-list layout or builds the list fragment through
 * criarFragmentsDeLista, which the two-pane subclass overrides. Clicking an event logs it and
 * opens the event screen the router resolves. The refresh menu item repeats the
 * hide-layouts-then-download sequence, and onDestroy cancels a pending connection and dismisses
 * the dialog.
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
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.adapters.ListaEventosAdapter;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoEventos;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.model.Evento;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.ContaUtil;

import java.util.ArrayList;

/**
 * Activity de listagem de eventos.
 *
 */
public class ListarEventosActivity extends RalratroPlazaFragmentActivity implements
        ConexaoListener, ListarEventosFragment.OnEventoSelecionadoListener {

    /**
     * Created by each baixarEventos call and dismissed by either connection callback or by
     * onDestroy.
     */
    protected ProgressDialog carregando;
    protected ListView lista;
    protected ArrayList<Evento> eventos;
    /**
     * Argument key under which the event list is passed to ListarEventosFragment.
     */
    public static String EVENTOS = "eventos";
    /**
     * Current download; set to null once canceled so it is not canceled twice.
     */
    private ConexaoEventos conexao;

    /**
     * Define a interface da activity de listagem de eventos.
     *
     * @param savedInstanceState Bundle com dados de inicialização.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lista_eventos);

        // Starts empty until the first download result replaces it.
        eventos = new ArrayList<>();

        preencherLayoutListaVazia();

        atualizarListaEventos();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.sendScreenView(this, getString(R.string.ga_eventos));
    }

    @Override
    public void onBackPressed() {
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
        int itemId = menuItem.getItemId();
        if (itemId == R.id.menu_bt_atualizar) {

            Bundle params = new Bundle();
            params.putString("categoria", truncarFirebase(getString(R
                    .string.ga_evento)));
            getmFirebaseAnalytics().logEvent("recarregar_lista", params);

            atualizarListaEventos();

            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Invocado se ocorrer algum erro durante a conexão.
     *
     * @param conexao Conexão contendo dados do erro.
     */
    @Override
    public void conexaoRetornouComErro(Conexao conexao) {
        // The dialog may already be gone if the user canceled it.
        if (carregando.isShowing()) {
            carregando.dismiss();
        }
        Log.e(this.getClass().getSimpleName(), getResources().getString(R.string
                .erro_conexao_eventos)
                + conexao.getErro());
        // No internet, or status -1002, shows the no-internet layout inside the wrapper; any other
        // error shows the error message in a long toast.
        if (conexao.getErro().getStatus() == ErroConexaoException.SEM_INTERNET || conexao.getErro()
                .getStatus
                        () == -1002) {
            exibirLayoutSemInternet(R.id.eventos_wrapper_layout);
        } else {
            Toast.makeText(this, conexao.getErro().getMensagem(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Invocado quando a conexão é efetuada com sucesso.
     *
     * @param conexao Conexão executada com resultado de sucesso.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void conexaoRetornouComSucesso(Conexao conexao) {
        if (carregando.isShowing()) {
            carregando.dismiss();
        }

        // The result replaces the list as a whole; listarEventos then chooses between the empty
        // layout and the fragments.
        eventos = (ArrayList<Evento>) conexao.getResultado();
        listarEventos();
    }

    /**
     * Oferece acesso ao evento clicado na lista de eventos.
     *
     * @param evento         Evento clicado na lista.
     * @param indicePosicao  Posição do evento na lista.
     * @param listaAdapter   Adaptador da lista de eventos.
     */
    @Override
    public void onEventoSelecionado(Evento evento, int indicePosicao, ListaEventosAdapter listaAdapter) {
        Bundle firebaseBundle = new Bundle();
        firebaseBundle.putString("categoria", truncarFirebase(getString(R.string.ga_evento)));
        firebaseBundle.putString("item_nome", truncarFirebase(evento.getNome()));
        getmFirebaseAnalytics().logEvent("selecionar_item_na_lista", firebaseBundle);

        // The router returns an activity for EventoActivity; only its class is used, and the event
        // travels as the "evento" extra.
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador()
                .encontrarActivityQueCorrespondeA(EventoActivity.class, true).getClass());
        intent.putExtra("evento", evento);
        startActivity(intent);
    }

    /**
     * Método que inicializa a conexão de download dos eventos e exibe o Loading.
     */
    protected void baixarEventos() {
        // The connection is built with this activity and the stored cookie, and started before the
        // progress dialog appears.
        conexao = new ConexaoEventos(ListarEventosActivity.this, ContaUtil.getCookie
                (ListarEventosActivity.this));
        conexao.iniciar();

        carregando = ProgressDialog.show(ListarEventosActivity.this, null, getString(R.string
                .carregando), true);
        // Canceling the dialog, for example with back, cancels the download and clears the field.
        carregando.setCancelable(true);
        carregando.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (conexao != null) {
                    conexao.cancelar();
                    conexao = null;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels first, then dismisses a still-visible dialog so its window is not left attached
        // to a destroyed activity.
        if (conexao != null) {
            conexao.cancelar();
            conexao = null;
        }
        if (carregando != null && carregando.isShowing()) {
            carregando.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected int idImgListaVazia() {
        return R.drawable.sem_eventos;
    }

    @Override
    protected int idTextoListaVazia() {
        return R.string.nao_ha_eventos;
    }

    protected void listarEventos() {
        // An empty result hides the no-internet layout and shows the empty-list layout instead of
        // creating fragments.
        if (eventos.size() == 0) {
            esconderLayoutSemInternet(null);
            exibirLayoutListaVazia(R.id.eventos_wrapper_layout, null);
        } else {
            criarFragmentsDeLista(eventos);
        }
    }

    /**
     * Builds a single list pane holding all events; ListarEventosActivityLand overrides this to
     * add a detail pane and a preselected row.
     */
    protected void criarFragmentsDeLista(ArrayList<Evento> eventos) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        ListarEventosFragment lista =
                (ListarEventosFragment) RalratroPlazaApplication.getRoteador()
                        .encontrarFragmentQueCorrespondeA(ListarEventosFragment.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(EVENTOS, eventos);
        lista.setArguments(bundle);
        fragmentTransaction.replace(R.id.eventos_lista_frag, lista);
        // commitAllowingStateLoss lets the replace go through even after the activity state was
        // saved.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void atualizarListaEventos() {
        // Both the no-internet and empty layouts are hidden before each download, so a retry
        // starts with neither shown.
        esconderLayoutSemInternet(R.id.eventos_wrapper_layout);
        esconderLayoutListaVazia();
        baixarEventos();
    }
}
