/*
 * Shows a list of coupons downloaded from the server, with a carousel of coupon campaigns and a
 * bar of category buttons above it. onCreate reads the optional store and the "veioDaLoja" flag
 * from the intent, then atualizarLista starts a ConexaoCupons download and shows a progress
 * dialog. The connection calls back into conexaoRetornouComSucesso or conexaoRetornouComErro. On
 * success these fill the shared fields cupons, campanhas and categorias, and listar then builds
 * the list fragment, the carousel and the category bar from them. The search view in the menu
 * filters the fragment's adapter, and the searchMode flag hides the carousels while a query is
 * active and shows them again when it is cleared.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.ralratro.mobitsplaza.adapters.ListaCuponsAdapter;
import br.com.ralratro.mobitsplaza.componente.PageControl;
import br.com.ralratro.mobitsplaza.componente.RadioButtonListFilterAdapter;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoCupons;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.conexao.ConexaoRalratroPlaza;
import br.com.ralratro.mobitsplaza.model.CampanhaCupom;
import br.com.ralratro.mobitsplaza.model.Cupom;
import br.com.ralratro.mobitsplaza.model.Loja;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.ContaUtil;
import br.com.ralratro.mobitsplaza.util.UtilString;

import com.google.android.material.appbar.AppBarLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Map;

/**
 * Listens both for its own ConexaoCupons download and for coupon taps from ListarCuponsFragment;
 * subclasses can change behaviour through the protected hooks such as getCampanhaViewPager,
 * getTipoCupom, registraScreenView and verCupom.
 */
public class ListarCuponsActivity extends RalratroPlazaFragmentActivity implements ConexaoListener, ListarCuponsFragment.OnCupomSelecionadoListener {

    /**
     * The same key reads the coupon list out of the connection's result map and passes that list
     * to the fragment as an argument.
     */
    public static final String CUPONS = "cupons";
    /**
     * A query of one character such as "c" restores the unfiltered list, while "ca" (length 2)
     * starts filtering.
     */
    private static final int BUSCA_MIN_CARACTERES = 2;

    protected Activity activity;
    protected ConexaoCupons conexao;
    protected ProgressDialog carregando;
    protected ListarCuponsFragment listaFragment = null;
    protected ArrayList<Cupom> cupons;
    protected ArrayList<CampanhaCupom> campanhas;
    /**
     * Comes from the intent; when true the search item, the campaign carousel and the category bar
     * are never shown, and analytics use the store labels.
     */
    protected boolean veioDaLoja;
    /**
     * Lets comecaBusca and limpaBusca act only on a real change, so repeated keystrokes do not
     * hide or show the carousels again.
     */
    protected boolean searchMode;
    /**
     * When the intent carries a store, baixarCupons passes it to the connection.
     */
    protected Loja loja;

    // CATEGORIAS
    protected ArrayList<String> categorias;
    /**
     * Stays null whenever listar decides not to build the category bar; the search listener checks
     * this to choose how to undo a search.
     */
    protected CategoriasAdapter categoriasAdapter;
    protected RecyclerView categoriasRecyclerView;
    protected RecyclerView.LayoutManager categoriasLayoutManager;

    // CARROSSEL DE CAMPANHAS
    protected AppBarLayout appBarLayout;
    protected PageControl pageControl;
    protected View divisoria;
    private View categoriasRadioButton;
    protected ViewPager campanhaViewPager;
    protected ListarCuponsActivity.CampanhaPagerAdapter campanhaPagerAdapter;
    /**
     * Kept so that a second call to criarCarrosselCampanhas, after a refresh, removes the old
     * listener instead of stacking another one on the pager.
     */
    private ViewPager.OnPageChangeListener campanhaPageChangeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_cupons);

        // Used as the context for ProgressDialog.show in baixarCupons.
        activity = this;
        //inicializa componentes
        appBarLayout = findViewById(R.id.appBarLayout);
        pageControl = findViewById(R.id.pageControl);
        divisoria = findViewById(R.id.divisoria);
        categoriasRadioButton = findViewById(R.id.categorias_radio_button);
        // Read through an overridable getter and may be null if a layout has no such view, so
        // listar and the carousel helpers check it before use.
        campanhaViewPager = getCampanhaViewPager();

        categoriasRecyclerView = findViewById(R.id.categorias_recycle_view);
        categoriasLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        categoriasRecyclerView.setLayoutManager(categoriasLayoutManager);

        cupons = new ArrayList<>(); // garantir não nullpointer exception para o adapter

        // The empty-list layout is prepared before any download, so listar can show it straight
        // away when the result has no coupons.
        preencherLayoutListaVazia();

        Intent cupomIntent = getIntent();
        // Without extras, loja stays null and veioDaLoja stays false, which gives the full,
        // unfiltered coupon screen.
        if(cupomIntent != null) {
            loja = cupomIntent.getParcelableExtra("loja");
            veioDaLoja = cupomIntent.getBooleanExtra("veioDaLoja", false);
        }
        searchMode = false;

        // Only starts the download; the list is filled later, when the connection calls back.
        atualizarLista();
    }

    protected ViewPager getCampanhaViewPager(){
        return findViewById(R.id.campanha_corrossel);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen view is sent on every resume, not only on creation, so returning from a
        // coupon's detail counts again.
        registraScreenView();
    }

    protected void registraScreenView() {
        if (veioDaLoja)
            AnalyticsUtils.sendScreenView(this, getString(R.string.ga_cupons_de_loja));
        else
            AnalyticsUtils.sendScreenView(this, getString(R.string.ga_cupons));
    }

    @Override
    public void onBackPressed() {
        // The result is set before the parent finishes the activity, so the caller always receives
        // RESULT_OK on back.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    /**
     * Label for the search analytics event; subclasses can override it.
     */
    protected String getTipoCupom() {
        return getString(R.string.ga_cupom);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The search item is added only outside the store flow, while the refresh item is always
        // added.
        if(!veioDaLoja)
            inflater.inflate(R.menu.menu_bt_buscar, menu);
        inflater.inflate(R.menu.menu_bt_atualizar, menu);

        if (!veioDaLoja) {
            MenuItem buscarItem = menu.findItem(R.id.menu_bt_busca);
            // The menu resource must declare the androidx SearchView as the action view class, or
            // this cast fails.
            SearchView buscarView = (SearchView) menu.findItem(R.id.menu_bt_busca).getActionView();

            buscarView.setQueryHint(getString(R.string.busca_cupom_hint));

            // The event is logged when the search icon is tapped, before any text is typed.
            buscarView.setOnSearchClickListener(view -> {
                Bundle bundle = new Bundle();
                bundle.putString("categoria", truncarFirebase(getTipoCupom()));
                getmFirebaseAnalytics().logEvent("buscar_conteudo", bundle);
            });

            // The refresh item is hidden while the search field is open; on collapse
            // invalidateOptionsMenu rebuilds the menu, which runs this method again and attaches
            // fresh listeners.
            buscarItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    menu.findItem(R.id.menu_bt_atualizar).setVisible(false);
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    menu.findItem(R.id.menu_bt_atualizar).setVisible(true);
                    invalidateOptionsMenu();
                    return true;
                }
            });

            buscarView.setOnQueryTextListener(
                    new SearchView.OnQueryTextListener() {

                        @Override
                        public boolean onQueryTextChange(String newText) {

                            // Before a download has produced the fragment and at least one coupon,
                            // the text is ignored and false leaves the event to the SearchView.
                            if (listaFragment != null && !cupons.isEmpty()) {

                                // When the query drops below the minimum, the list is restored:
                                // with a category bar, restaurar reapplies the last chosen
                                // category; without one, an empty BUSCA filter clears the search.
                                if (newText.length() < BUSCA_MIN_CARACTERES) {
                                    limpaBusca();
                                    esconderMensagemNaoEncontrado();
                                    if (categoriasAdapter == null)
                                        listaFragment.getAdapter().filtrar("", ListaCuponsAdapter.TipoFiltro.BUSCA);
                                    else
                                        categoriasAdapter.restaurar();
                                } else {
                                    // comecaBusca hides both carousels and the wrapper layout only
                                    // on the first qualifying keystroke.
                                    comecaBusca();
                                    listaFragment.getAdapter().filtrar(newText, ListaCuponsAdapter.TipoFiltro.BUSCA);
                                }
                                return true;
                            }
                            return false;
                        }

                        @Override
                        public boolean onQueryTextSubmit(String query) {
                            // Submitting does nothing extra, because filtering already happens as
                            // the text changes.
                            return false;
                        }
                    }
            );
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Rebuilds the menu through onCreateOptionsMenu.
     */
    private void fechaBusca() {
        invalidateOptionsMenu();
    }

    private void comecaBusca() {
        if(!searchMode) {
            escondeCarrosselCampanhas();
            escondeCarrosselCategorias();
            findViewById(R.id.cupons_wrapper_layout).setVisibility(View.GONE);
            searchMode = true;
        }
    }

    /**
     * The carousels come back only if their data still qualifies, because the mostrar helpers
     * check the list sizes again.
     */
    protected void limpaBusca() {
        if (searchMode) {
            mostrarCarrosselCampanhas();
            mostrarCarrosselCategorias();
            searchMode = false;
        }
    }

    /**
     * Public so that code outside this class can switch between the list wrapper and the not-found
     * message.
     */
    public void exibirMensagemNaoEncontrado() {
        findViewById(R.id.cupons_wrapper_layout).setVisibility(View.GONE);
        findViewById(R.id.nao_encontrado).setVisibility(View.VISIBLE);
    }

    public void esconderMensagemNaoEncontrado() {
        findViewById(R.id.cupons_wrapper_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.nao_encontrado).setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Refresh logs with the fixed ga_cupom label, not getTipoCupom, and then downloads the
        // whole list again.
        if (item.getItemId() == R.id.menu_bt_atualizar) {
            Bundle bundle = new Bundle();
            bundle.putString("categoria", truncarFirebase(getString(R.string.ga_cupom)));

            getmFirebaseAnalytics().logEvent("recarregar_lista", bundle);
            atualizarLista();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void conexaoRetornouComSucesso(Conexao conexao) {
        // Only coupon downloads are handled here; their result is a map holding the coupon list
        // under CUPONS and the campaign list under "campanhas", both read with unchecked casts.
        if(conexao instanceof ConexaoCupons) {
            Map<String, Object> resultado = ((Map<String, Object>) conexao.getResultado());
            this.cupons = (ArrayList<Cupom>) resultado.get(CUPONS);
            this.campanhas = (ArrayList<CampanhaCupom>) resultado.get("campanhas");

            // The categories are rebuilt from scratch on every successful download.
            categorias = new ArrayList<>();

            for (Cupom cupom : cupons) {
                String categoria = cupom.getCategoriaNome();
                // Each non-empty name is kept once: coupons in "Moda", "Moda" and null give the
                // single category "Moda".
                if (!categorias.contains(categoria) && (categoria != null) && !categoria.isEmpty()) {
                    categorias.add(categoria);
                }
            }

            UtilString.sortComStringsAcentuadas(categorias);
            // The "all" label goes in at index 0 after sorting, which matches hasTodos in
            // CategoriasAdapter; with one real category the list has two entries, so listar hides
            // the bar.
            categorias.add(0, getString(R.string.cupons_categoria_todos));
            listar();
        }

        // The dialog is dismissed only after listar has built the screen.
        if (carregando.isShowing()) {
            carregando.dismiss();
        }

    }

    @Override
    public void conexaoRetornouComErro(Conexao conexao) {
        if (carregando.isShowing()) {
            carregando.dismiss();
        }

        if(conexao instanceof ConexaoCupons) {
            // Only the no-internet and cache statuses show the offline layout; any other status
            // just empties the screen.
            if (conexao.getErro().getStatus() == ErroConexaoException.SEM_INTERNET || conexao.getErro().getStatus() == ErroConexaoException.ERRO_CACHE) {
                exibirLayoutSemInternet(R.id.cupons_wrapper_layout);
            }
            // Collapsing the app bar and hiding the category bar removes the carousels from view
            // along with the data.
            appBarLayout.setExpanded(false);
            categoriasRadioButton.setVisibility(View.GONE);
            // The lists are cleared in place and the adapters notified, so the campaign pager,
            // whose count reads the list it was built with, drops to zero pages.
            if (cupons != null) cupons.clear();
            if (categorias != null) categorias.clear();
            if (campanhas != null) campanhas.clear();
            if (listaFragment != null) listaFragment.getAdapter().notifyDataSetChanged();
            if (campanhaPagerAdapter != null) campanhaPagerAdapter.notifyDataSetChanged();
        } else {
            // Failures from any other connection type only show a toast and leave the screen as it
            // is.
            Toast.makeText(this, getString(R.string.erro_listar_cupons), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCupomSelecionado(Cupom cupom, int position, ListaCuponsAdapter listaCuponsAdapter) {
        // The selection is logged before the detail screen opens.
        this.registrarEventoDeSelecao(cupom);
        verCupom(cupom);
    }

    protected void registrarEventoDeSelecao(Cupom cupom) {
        // The two branches differ only in the category label, which tells a store's coupon list
        // from the general one.
        if ( veioDaLoja ) {
            Bundle bundle = new Bundle();
            bundle.putString("categoria", truncarFirebase(getString(R.string.ga_cupons_de_loja)));
            bundle.putString("item_id", truncarFirebase(String.valueOf(cupom.getId())));
            bundle.putString("item_nome", truncarFirebase(cupom.getDescricao()));

            getmFirebaseAnalytics().logEvent("selecionar_item_na_lista", bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("categoria", truncarFirebase(getString(R.string.ga_cupom)));
            bundle.putString("item_id", truncarFirebase(String.valueOf(cupom.getId())));
            bundle.putString("item_nome", truncarFirebase(cupom.getDescricao()));

            getmFirebaseAnalytics().logEvent("selecionar_item_na_lista", bundle);
        }
    }

    protected void verCupom(Cupom cupom) {
        // The router decides which activity class stands for the coupon detail, and the class of
        // the object it returns is the Intent target.
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(VerCupomActivity.class, false).getClass());
        intent.putExtra("cupom", cupom);
        startActivity(intent);
    }

    /**
     * Image shown by the shared empty-list layout when the download returns no coupons.
     */
    @Override
    protected int idImgListaVazia() {
        return R.drawable.sem_cupom;
    }

    @Override
    protected int idTextoListaVazia() {
        return R.string.nao_ha_cupons;
    }

    /**
     * Connects the category button bar to the list fragment's adapter; as an inner class it uses
     * the activity's resources, drawables and analytics.
     */
    protected class CategoriasAdapter extends RadioButtonListFilterAdapter {

        /**
         * Remembers the last filtered position so restaurar can reapply it after a search is
         * cleared; before any tap it is 0, the position of the "all" label.
         */
        private int lastPosition;

        CategoriasAdapter(String[] itens, RalratroPlazaListFragment listaFragment) {
            // Passes the screen density from the activity's resources to the parent adapter.
            super(itens, listaFragment, getResources().getDisplayMetrics().density);

        }

        @Override
        protected void registrarEventoSelecao(String itemSelecionado) {
            registrarEventoSelecaoCategoria(itemSelecionado);
        }

        @Override
        protected Drawable getFundoBotaoSelecionado() {
            return getDrawable(R.drawable.bt_categoria_on);
        }

        @Override
        protected int getCorFonteBotaoSelecionada() {
            return getResources().getColor(R.color.branco);
        }

        @Override
        protected Drawable getFundoBotao() {
            return getDrawable(R.drawable.bt_categoria_off);
        }

        @Override
        protected int getCorFonteBotao() {
            return getResources().getColor(R.color.fundo_botao_categoria_cupom_selecionado);
        }

        @Override
        protected ListaCuponsAdapter getListaFragmentAdapter() {
            return ((ListarCuponsFragment)listaFragment).getAdapter();
        }

        private int getTamanhoDaLista() {
            return this.getListaFragmentAdapter().getCount();
        }

        /**
         * With categories ["all", "Café", "Moda"], position 2 filters by "Moda", while the
         * position that getPosicaoTodos returns clears the category filter with an empty string.
         */
        @Override
        protected void filtrar(int position) {
            lastPosition = position;
            if (hasTodos() && getPosicaoTodos() == position)
                this.getListaFragmentAdapter().filtrar("", ListaCuponsAdapter.TipoFiltro.CATEGORIA);
            else
                this.getListaFragmentAdapter().filtrar(itens[position], ListaCuponsAdapter.TipoFiltro.CATEGORIA);
        }

        /**
         * Reapplies the last category filter, so clearing a search returns to that category and
         * not to the full list.
         */
        private void restaurar() {
            this.filtrar(lastPosition);
        }

        private void buscar(CharSequence filtro) {
            this.getListaFragmentAdapter().filtrar(filtro, ListaCuponsAdapter.TipoFiltro.BUSCA);
        }

        /**
         * Always true because conexaoRetornouComSucesso always puts the "all" label in front.
         */
        @Override
        protected boolean hasTodos() { return true; }

    }

    /**
     * Each listing gets a new fragment from the router, built from the current coupon list and
     * flag.
     */
    protected void criarFragmentsDeLista() {
        listaFragment = (ListarCuponsFragment) RalratroPlazaApplication.getRoteador().encontrarFragmentQueCorrespondeA(ListarCuponsFragment.class);

        Bundle listaCuponsFragArgs = new Bundle();
        listaCuponsFragArgs.putParcelableArrayList(CUPONS, cupons);
        listaCuponsFragArgs.putBoolean("veioDaLoja", veioDaLoja);
        listaFragment.setArguments(listaCuponsFragArgs);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace swaps out the fragment from any earlier download; commitAllowingStateLoss lets
        // the commit go through even when the callback arrives after the activity state was saved.
        transaction.replace(R.id.cupons_lista_frag, listaFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * A new connection, carrying the account cookie from ContaUtil, is made on every refresh.
     */
    protected void baixarCupons() {
        conexao = new ConexaoCupons(this, ContaUtil.getCookie(this));
        if ( loja != null )
            ((ConexaoCupons) conexao).setLoja(loja);
        // The download starts before the dialog is shown, so the callbacks rely on carregando
        // being set by the time they run.
        conexao.iniciar();

        carregando = ProgressDialog.show(activity, null, getString(R.string.carregando), true);
        // Cancelling the dialog stops the connection and clears the field, so onDestroy has
        // nothing left to cancel.
        carregando.setCancelable(true);
        carregando.setOnCancelListener(dialog -> {
            if (conexao != null) {
                conexao.cancelar();
                conexao = null;
            }
        });
    }

    protected void atualizarLista() {
        // The offline and empty layouts from an earlier attempt are hidden first, so they do not
        // remain on screen while the new download runs.
        esconderLayoutSemInternet(R.id.cupons_wrapper_layout);
        esconderLayoutListaVazia();

        baixarCupons();
    }

    /**
     * With no coupons, the method shows the empty layout and returns early, leaving the carousels
     * and the category bar as they were.
     */
    protected void listar() {
        if (cupons.size() == 0) {
            esconderLayoutSemInternet(null);
            exibirLayoutListaVazia(R.id.cupons_wrapper_layout, null);
            return;
        } else {
            criarFragmentsDeLista();
        }

        // The campaign carousel needs the pager view, at least one campaign, and a screen not
        // opened from a store.
        if (getCampanhaViewPager() != null && campanhas != null && campanhas.size() > 0 && !veioDaLoja) {
            criarCarrosselCampanhas();
        } else {
            escondeCarrosselCampanhas();
        }

        // More than 2 entries means the "all" label plus at least two real categories; a single
        // category would not be worth filtering.
        if(categorias.size() > 2 && !veioDaLoja) {
            criarCarrosselCategorias();
        } else {
            // Clearing the adapter makes the search listener fall back to an empty BUSCA filter.
            categoriasAdapter = null;
            escondeCarrosselCategorias();
        }
    }

    protected void escondeCarrosselCategorias() {
        categoriasRadioButton.setVisibility(View.GONE);
    }

    private void mostrarCarrosselCategorias() {
        // Uses the same size rule as listar, so a search never brings back a bar that listar had
        // hidden.
        if (categorias != null && categorias.size() > 2) {
            categoriasRadioButton.setVisibility(View.VISIBLE);
        }
    }

    protected void criarCarrosselCategorias(){
        categoriasRadioButton.setVisibility(View.VISIBLE);
        // The bar is given the current fragment, so it filters the list built by the same
        // download.
        categoriasAdapter = new CategoriasAdapter(categorias.toArray(new String[0]), listaFragment);
        categoriasRecyclerView.setAdapter(categoriasAdapter);
    }

    /**
     * Hides the divider and the page dots along with the pager, since they belong to the carousel.
     */
    protected void escondeCarrosselCampanhas() {
        divisoria.setVisibility(View.GONE);
        pageControl.setVisibility(View.GONE);
        if (campanhaViewPager != null) {
            campanhaViewPager.setVisibility(View.GONE);
        }
    }

    private void mostrarCarrosselCampanhas() {
        if (campanhas != null && campanhas.size() > 0) {
            divisoria.setVisibility(View.VISIBLE);
            pageControl.setVisibility(View.VISIBLE);
            if (campanhaViewPager != null) {
                campanhaViewPager.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void criarCarrosselCampanhas() {
        // The app bar is expanded and the divider and dots start hidden, then shown according to
        // the number of campaigns.
        appBarLayout.setExpanded(true);
        divisoria.setVisibility(View.GONE);
        pageControl.setVisibility(View.GONE);

        campanhaViewPager.setVisibility(View.VISIBLE);
        // The adapter holds the campanhas list it receives, so the clear() in the error callback
        // empties the pager as well.
        campanhaPagerAdapter = new ListarCuponsActivity.CampanhaPagerAdapter(this, campanhas);

        campanhaPagerAdapter.notifyDataSetChanged();
        campanhaViewPager.setAdapter(campanhaPagerAdapter);

        if (campanhaViewPager != null) {
            // Keeping every page alive means the campaign images are not loaded again while the
            // user swipes back and forth.
            campanhaViewPager.setOffscreenPageLimit(campanhas.size());
        }

        // One campaign shows only the divider; three campaigns show the divider and a page control
        // with 3 dots.
        if (campanhas.size() == 1) {
            divisoria.setVisibility(View.VISIBLE);
            pageControl.setVisibility(View.GONE);
        } else if (campanhas.size() > 1) {
            pageControl.setVisibility(View.VISIBLE);
            divisoria.setVisibility(View.VISIBLE);
            pageControl.setPageCount(campanhas.size());
        }

        if (campanhaPageChangeListener != null) {
            campanhaViewPager.removeOnPageChangeListener(campanhaPageChangeListener);
        }
        campanhaPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // When the pager is on the last page (count - 1) and the offset in pixels is
                // positive, it is set back to that page, so it cannot drift past the end.
                if (i == campanhaPagerAdapter.getCount() - 1 && i1 > 0) {
                    campanhaViewPager.setCurrentItem(i);
                }
            }

            @Override
            public void onPageSelected(int i) {
                // A selected index past the last page is moved back one, and the page control then
                // highlights the index it received.
                if (i > campanhaPagerAdapter.getCount() - 1) {
                    campanhaViewPager.setCurrentItem(i - 1);
                }
                pageControl.setPageSelected(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {}
        };
        campanhaViewPager.addOnPageChangeListener(campanhaPageChangeListener);
    }

    /**
     * Each page is an inflated view that is also the key object for ViewPager, which is why
     * isViewFromObject compares the two by identity.
     */
    protected class CampanhaPagerAdapter extends PagerAdapter {

        Context mContext;
        ArrayList<CampanhaCupom> campanhaCupom;
        LayoutInflater mLayoutInflater;

        public CampanhaPagerAdapter(Context context, ArrayList<CampanhaCupom> campanhaCupom) {
            mContext = context;
            this.campanhaCupom = campanhaCupom;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The count and instantiateItem both read the list given to the constructor, so
            // positions match.
            return campanhaCupom.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RelativeLayout itemLayout;
            ImageView imagem;
            TextView titulo;

            // The view is inflated without attaching it, and then added by hand below, because
            // instantiateItem itself must add the page to the container.
            View itemView = mLayoutInflater.inflate(R.layout.campanha_pager_item, container, false);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.campanha_pager_item_id);
            imagem = itemView.findViewById(R.id.campanha_imageview);
            titulo = itemView.findViewById(R.id.campanha_titulo);
            titulo.setText(campanhaCupom.get(position).getNome());

            // The image address is the server base URL with the campaign's image path appended,
            // with no separator added between them.
            Uri uri = Uri.parse(ConexaoRalratroPlaza.getBaseUrl() + campanhaCupom.get(position).getImagemUrl());

            // The placeholder shows until the download ends; fit with centerCrop scales the image
            // to fill the ImageView once it has been laid out.
            Picasso.get()
                    .load(uri)
                    .placeholder(R.drawable.moldura_foto_campanha)
                    .fit()
                    .centerCrop()
                    .into(imagem);

            /*
            * O usuário clica em uma campanha e são apresentados os cupons dela.
            */
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The router supplies the activity class that lists one campaign's coupons;
                    // the tapped campaign is read from the list when the click happens.
                    Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarCuponsCampanhaActivity.class, true).getClass());
                    //Enviando campanha para activity
                    intent.putExtra(CampanhaCupom.campanhaCupom, campanhaCupom.get(position));

                    Bundle bundle = new Bundle();
                    bundle.putString("categoria", truncarFirebase(getString(R.string.ga_campanha_de_cupom)));
                    bundle.putString("item_nome", truncarFirebase(campanhaCupom.get(position).getNome()));

                    // The campaign view event is logged before the new screen starts.
                    getmFirebaseAnalytics().logEvent("ver_lista_de_itens", bundle);
                    startActivity(intent);
                }
            });

            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes exactly the view that instantiateItem added, which ViewPager passes back as
            // the object.
            container.removeView((View) object);
        }
    }

    @Override
    public int getTipoMenu() {
        // Reads the intent directly rather than the field, so the result does not depend on
        // onCreate having run first.
        if(getIntent() != null && getIntent().getBooleanExtra("veioDaLoja", false))
            return getResources().getInteger(R.integer.config_sem_menu_com_up);
        else
            return super.getTipoMenu();
    }

    /**
     * Public and called by CategoriasAdapter each time a category button is chosen.
     */
    public void registrarEventoSelecaoCategoria(String itemSelecionado) {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_categoria_de_cupom)));
        bundle.putString("item_nome", truncarFirebase(itemSelecionado));

        getmFirebaseAnalytics().logEvent("filtrar_lista", bundle);
    }

    @Override
    protected void onStop() {
        // Outside search mode, the menu is rebuilt when the screen stops.
        if (!searchMode) {
            fechaBusca();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // An unfinished download is cancelled along with the screen, so its callbacks do not reach
        // a destroyed activity.
        if(conexao != null) {
            conexao.cancelar();
            conexao = null;
        }
        super.onDestroy();
    }
}
