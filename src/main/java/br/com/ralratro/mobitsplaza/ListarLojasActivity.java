/*
 * Lists the mall's stores for one area. onCreate downloads them through ConexaoLojas behind a
 * cancelable progress dialog. On success the stored rows for the area are replaced and a
 * ListarLojasFragment is rebuilt with the current sort order and search text; on an offline or
 * cache error the rows already stored are shown, if any exist. The menu's search box refilters on
 * each keystroke, refresh downloads again, and a dialog changes the sort order. ordenacao, conexao
 * and carregando are shared between these paths, and subclasses can override isAlimentacao and the
 * other protected hooks to change the subset of stores.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.adapters.ListaLojasAdapter;
import br.com.ralratro.mobitsplaza.bd.LojaDataSource;
import br.com.ralratro.mobitsplaza.componente.TypefaceSpan;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.conexao.ConexaoLojas;
import br.com.ralratro.mobitsplaza.conexao.ConexaoRalratroPlaza;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoExcluirEntidadeException;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoListarEntidadesException;
import br.com.ralratro.mobitsplaza.model.Loja;
import br.com.ralratro.mobitsplaza.model.Promocao;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.ContaUtil;

import java.util.ArrayList;

public class ListarLojasActivity extends RalratroPlazaFragmentActivity
        implements ConexaoListener, ListarLojasFragment.OnLojaSelecionadaListener {

    /**
     * These are keys for the intent extra read in onCreate and for the fragment arguments built in
     * criarFragmentsDeLista.
     */
    public static final String AREA = "area";
    public static final String ALIMENTACAO = "alimentacao";
    public static final String ORDENACAO = "ordenacao";
    public static final String BUSCA = "busca";
    public static final String LOJAS = "lojas";
    public static final String SECOES = "secoes";

    private Activity activity;
    private SearchView caixaDeBusca;
    private MenuItem itemMenuBuscar;
    /**
     * This is the raw area from the intent and may be null. getArea maps it to an area actually
     * used for queries.
     */
    protected String area;
    protected LojaDataSource lojaDS;
    /**
     * The current sort type. It is first read from manifest meta-data, is changed only by the sort
     * dialog, and is reused by search, reload and offline display.
     */
    protected int ordenacao;
    /**
     * Assigned in baixarLojas; both connection callbacks dismiss it.
     */
    protected ProgressDialog carregando;
    /**
     * The download in progress. It is cleared when the dialog is cancelled or the activity is
     * destroyed.
     */
    private ConexaoRalratroPlaza conexao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_lojas);
        activity = this;

        if (getIntent() != null) {
            final String areaExtra = getIntent().getStringExtra(AREA);
            // A missing or empty extra leaves area null, and getArea then falls back to the
            // default area.
            if (areaExtra != null && !areaExtra.isEmpty()) {
                area = getIntent().getStringExtra(AREA);
            }
        }

        setTituloActionBarPorArea();

        lojaDS = new LojaDataSource(getApplicationContext());
        // lojaDS and ordenacao must be set before atualizarListaLojas, because the download
        // callbacks save through lojaDS and list with ordenacao.
        ordenacao = getOrdenacaoInicialDasLojas();
        atualizarListaLojas();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.sendScreenView(this, getCategoriaAnalytics());
    }

    @Override
    public void onBackPressed() {
        // Always returns RESULT_OK to the caller, whatever happened on this screen.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflaterMenu = getMenuInflater();
        inflaterMenu.inflate(R.menu.menu_bt_buscar, menu);
        itemMenuBuscar = menu.findItem(R.id.menu_bt_busca);
        caixaDeBusca = (SearchView) itemMenuBuscar.getActionView();
        caixaDeBusca.setQueryHint(getString(R.string.buscar));
        caixaDeBusca.setIconifiedByDefault(true);
        caixaDeBusca.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke replaces the whole list fragment with the text as a filter.
                // Through exibirOrdenacaoSelecionada it also logs an ordenar_lista event.
                listarLojas(ordenacao, newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Nothing more is done on submit because the list is already filtered as the text
                // changes; returning true consumes the event.
                return true;
            }
        });

        caixaDeBusca.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("categoria", truncarFirebase(getString(R.string.ga_loja)));
                bundle.putString("area", truncarFirebase(getCategoriaAnalytics()));
                getmFirebaseAnalytics().logEvent("buscar_conteudo", bundle);
            }
        });

        // Below Honeycomb the extra actions sit in one overflow menu; otherwise refresh and sort
        // get separate buttons.
        if (mostrarItensMenuExtrasColapsados()) {
            inflaterMenu.inflate(R.menu.menu_bt_mais_opcoes, menu);
        } else {
            inflaterMenu.inflate(R.menu.menu_bt_atualizar, menu);
            inflaterMenu.inflate(R.menu.menu_bt_filtrar, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.menu_bt_atualizar) {
            Bundle bundle = new Bundle();
            bundle.putString("categoria", truncarFirebase(getString(R.string.ga_loja)));
            bundle.putString("area", truncarFirebase(getCategoriaAnalytics()));
            getmFirebaseAnalytics().logEvent("recarregar_lista", bundle);
            atualizarListaLojas();
            return true;
        } else if (item.getItemId() == R.id.menu_bt_filtrar) {
            mostrarOpcoesOrdenacaoLista();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void conexaoRetornouComErro(Conexao conexao) {
        // An expanded search box is closed before any result is shown.
        fecharBusca();

        if (carregando.isShowing()) {
            carregando.dismiss();
        }

        final String msgErro = conexao.getErro().getMensagem();
        // Only store downloads are handled; for any other connection type only the dialog is
        // closed.
        if (conexao instanceof ConexaoLojas) {
            // No internet or a cache error falls back to the stored rows. Any other error is
            // logged and shown as a toast, and the list is left as it was.
            if (conexao.getErro().getStatus() == ErroConexaoException.SEM_INTERNET ||
                    conexao.getErro().getStatus() == ErroConexaoException.ERRO_CACHE) {

                exibirLojas(false);
            } else {
                Log.e(getClass().getSimpleName(),
                        getResources().getString(R.string.erro_conexao_lojas) + conexao.getErro());
                Toast.makeText(this, msgErro, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void conexaoRetornouComSucesso(Conexao conexao) {
        fecharBusca();

        if (conexao instanceof ConexaoLojas) {
            // The result of a ConexaoLojas is assumed to be an ArrayList of Loja.
            listarLojas((ArrayList<Loja>) conexao.getResultado());
        }

        if (carregando.isShowing()) {
            carregando.dismiss();
        }
    }

    /**
     * The list is displayed only after it has been saved, because the fragment reads from the
     * database. An empty download still clears the stored rows and then shows the empty-list
     * layout, while a failed save shows a toast and nothing else.
     */
    protected void listarLojas(ArrayList<Loja> lojas) {
        if (salvarLojas(lojas)) {
            if (!lojas.isEmpty()) {
                listarLojas(ordenacao);
            } else {
                exibirListaVazia();
            }
        } else {
            Toast.makeText(this, R.string.erro_conexao_inesperado,
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void listaCarregada(Loja primeiroItem, int quantidade, ListaLojasAdapter adapter) {
    }

    @Override
    public void onLojaSelecionada(Loja loja, int position, ListaLojasAdapter adapter) {

        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_loja)));
        bundle.putString("item_id", truncarFirebase(String.valueOf(loja.getIdLoja())));
        bundle.putString("item_nome", truncarFirebase(loja.getNome()));
        bundle.putString("area", truncarFirebase(getCategoriaAnalytics()));
        getmFirebaseAnalytics().logEvent("selecionar_item_na_lista", bundle);

        // The router resolves which activity class handles LojaActivity; the selected store
        // travels as the "loja" extra.
        Intent it = new Intent(getApplicationContext(),
                RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(
                        LojaActivity.class, false).getClass());
        it.putExtra("loja", loja);
        startActivity(it);
    }

    @Override
    protected int idImgListaVazia() {
        return R.drawable.sem_lojas;
    }

    @Override
    protected int idTextoListaVazia() {
        return R.string.sem_loja;
    }

    /**
     * Only the expansion-area string is kept as it is; any other value, null included, maps to the
     * default area. For example, area "x" gives area_loja_padrao.
     */
    public String getArea() {
        String areaAtual;

        if (getString(R.string.area_loja_expansao).equals(area)) {
            areaAtual = area;
        } else {
            areaAtual = getString(R.string.area_loja_padrao);
        }

        return areaAtual;
    }

    /**
     * The base screen lists every store. The flag goes to the download, the database clear, the
     * count and the fragment arguments, so all four work on the same subset.
     */
    protected boolean isAlimentacao() {
        return false;
    }

    protected boolean mostrarItensMenuExtrasColapsados() {
        return !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
    }

    protected String getCategoriaAnalytics() {
        return getArea();
    }

    protected void irParaPromocao(Promocao promocao) {
        Intent it = new Intent(getApplicationContext(),
                RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(
                        PromocaoActivity.class, false).getClass());
        it.putExtra("promocao", promocao);
        startActivity(it);
    }

    protected void exibirLojas(boolean semWifi) {
        // Counts stored rows for the same subset and area. With at least one row the stored list
        // is shown; with none the no-internet layout is shown.
        final int linhasAfetadas = contarLinhasDoBD(isAlimentacao());
        if (linhasAfetadas > 0) {
            listarLojas(ordenacao);
        } else {
            exibirLayoutSemInternet(R.id.lojas_wrapper_layout);
        }
    }

    protected void baixarLojas() {
        // The account cookie is sent with the request, and the download is started before the
        // dialog is shown.
        conexao = new ConexaoLojas(this, isAlimentacao(), getArea(), ContaUtil.getCookie(this));
        conexao.iniciar();

        // The dialog is indeterminate. Cancelling it aborts the download and clears conexao, so
        // onDestroy does not cancel it again.
        carregando = ProgressDialog.show(this, null, getString(R.string.carregando), true);
        carregando.setCancelable(true);
        carregando.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                if (conexao != null) {
                    conexao.cancelar();
                    conexao = null;
                }
            }
        });
    }

    protected void listarLojas(final int tipoDeOrdenacao) {
        // A null search text lists the stores without filtering.
        listarLojas(tipoDeOrdenacao, null);
    }

    protected void listarLojas(final int tipoOrdenacao, String textoBuscar) {
        criarFragmentsDeLista(tipoOrdenacao, textoBuscar);
        exibirOrdenacaoSelecionada(tipoOrdenacao);
    }

    protected void criarFragmentsDeLista(final int tipoOrdenacao, String textoBuscar) {
        // The router provides the fragment instance for this class. Its arguments are set before
        // the transaction, so the fragment sees the area, subset, sort and search text when it is
        // created.
        ListarLojasFragment lista = (ListarLojasFragment) RalratroPlazaApplication.getRoteador().
                encontrarFragmentQueCorrespondeA(ListarLojasFragment.class);
        Bundle args = new Bundle();
        args.putString(AREA, getArea());
        args.putBoolean(ALIMENTACAO, isAlimentacao());
        args.putInt(ORDENACAO, tipoOrdenacao);
        args.putString(BUSCA, textoBuscar);
        lista.setArguments(args);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.replace(R.id.lojas_lista_frag, lista);
        // Allowing state loss lets the replace go through even when a download callback arrives
        // after the activity's state has been saved; in that case the change may be lost on
        // restore.
        ft.commitAllowingStateLoss();
    }

    protected void exibirOrdenacaoSelecionada(int tipoOrdenacao) {
        String categoriaAtual;

        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_loja)));
        bundle.putString("area", truncarFirebase(getCategoriaAnalytics()));

        // The sort type is matched against integer resources. Any value that is neither
        // alphabetical nor by floor is shown as categories, including an unknown value read from
        // meta-data.
        if (tipoOrdenacao == getResources().getInteger(R.integer.tipo_ordenacao_alfabetica)) {
            categoriaAtual = getString(R.string.alfabetica);
            bundle.putString("ordenacao", truncarFirebase("A-Z"));
        } else if (tipoOrdenacao == getResources().getInteger(R.integer.tipo_ordenacao_piso)) {
            categoriaAtual = getString(R.string.piso);
            bundle.putString("ordenacao", truncarFirebase("piso"));
        } else {
            categoriaAtual = getString(R.string.categorias);
            bundle.putString("ordenacao", truncarFirebase("segmento"));
        }

        getmFirebaseAnalytics().logEvent("ordenar_lista", bundle);
        exibirSubtituloActionbar(categoriaAtual);
    }

    protected void exibirListaVazia() {
        preencherLayoutListaVazia();
        exibirLayoutListaVazia(R.id.lojas_wrapper_layout, null);
    }

    /**
     * All stored rows for this subset and area are deleted before the new ones are saved. If the
     * delete fails, nothing is saved and false is returned; otherwise the result of salvar is
     * returned.
     */
    protected boolean salvarLojas(ArrayList<Loja> lojas) {
        try {
            lojaDS.excluirTodasAsLojas(isAlimentacao(), getArea());
        } catch (ErroAoExcluirEntidadeException e) {
            e.printStackTrace();
            return false;
        }

        return lojaDS.salvar(lojas);
    }

    private int getOrdenacaoInicialDasLojas() {
        int tipoInicial;

        try {
            // Reads the TIPO_ORDENACAO integer from this activity's manifest meta-data, and
            // Bundle.getInt gives 0 if the key is absent. Any exception, including null metaData
            // when the activity declares none, falls back to sorting by category.
            final ActivityInfo info = getPackageManager().
                    getActivityInfo(getComponentName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
            final Bundle metaData = info.metaData;
            tipoInicial = metaData.getInt("TIPO_ORDENACAO");

        } catch (Exception e) {
            e.printStackTrace();
            tipoInicial = getResources().getInteger(R.integer.tipo_ordenacao_categoria);
        }

        return tipoInicial;
    }

    private int contarLinhasDoBD(final boolean apenasAlimentacao) {
        int linhasAfetadas = 0;

        try {
            // A listing error leaves the count at 0, so exibirLojas then shows the no-internet
            // layout.
            linhasAfetadas = lojaDS.count(apenasAlimentacao, getArea());
        } catch (ErroAoListarEntidadesException e) {
            e.printStackTrace();
        }

        return linhasAfetadas;
    }

    private void atualizarListaLojas() {
        // The no-internet layout is hidden before a new download so that a retry clears the
        // earlier failure screen.
        esconderLayoutSemInternet(R.id.lojas_wrapper_layout);
        baixarLojas();
    }

    private void mostrarOpcoesOrdenacaoLista() {
        // The two arrays are parallel: the dialog index picks the sort value and its label from
        // the same slot. For example, which = 2 selects tipo_ordenacao_piso, labelled piso.
        final int[] ordenacoes = {
                getResources().getInteger(R.integer.tipo_ordenacao_alfabetica),
                getResources().getInteger(R.integer.tipo_ordenacao_categoria),
                getResources().getInteger(R.integer.tipo_ordenacao_piso)
        };

        final String[] tiposDeOrdenacao = {
                getResources().getString(R.string.alfabetica),
                getResources().getString(R.string.categorias),
                getResources().getString(R.string.piso)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.escolha_ordenacao));
        builder.setItems(tiposDeOrdenacao, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ordenacao = ordenacoes[which];
                // The current search text is kept, so changing the sort order does not drop an
                // active filter.
                listarLojas(ordenacao, caixaDeBusca != null ? caixaDeBusca.getQuery().toString() : null);
            }
        });
        builder.create().show();
    }

    private void exibirSubtituloActionbar(String ordenacaoNome) {
        // The subtitle is set only when the menu type is not the drop-down one.
        if (getTipoMenu() != getResources().getInteger(R.integer.config_menu_drop_down)) {
            String nomeFonte = getString(R.string.fonte_subtitulo_actionbar);
            // The span covers the whole formatted "sorted by" text, from 0 to its length.
            SpannableString categoriaOrdenada = new SpannableString(getString(R.string.ordernado_por, ordenacaoNome));
            categoriaOrdenada.setSpan(new TypefaceSpan(this, nomeFonte), 0, categoriaOrdenada.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ActionBar actionBar = getSupportActionBar();
            actionBar.setSubtitle(categoriaOrdenada);
        }
    }

    protected void setTituloActionBarPorArea() {
        // The title changes only for the expansion area; any other area keeps the default title.
        if (area != null && area.length() > 0 && getString(R.string.area_loja_expansao).equals(area)) {
            setActionBarTitle(getString(R.string.actionbar_lojas_expansao));
        }
    }

    private void fecharBusca() {
        // The search box exists only after the options menu has been created, and it is collapsed
        // only when expanded.
        if (caixaDeBusca != null && !caixaDeBusca.isIconified()) {
            itemMenuBuscar.collapseActionView();
        }
    }

    @Override
    protected void onDestroy() {
        // The pending download is cancelled so its callbacks no longer reach this activity, and a
        // showing dialog is dismissed so its window is not leaked.
        if (conexao != null) {
            conexao.cancelar();
            conexao = null;
        }

        if (carregando != null && carregando.isShowing()) {
            carregando.dismiss();
        }

        super.onDestroy();
    }
}
