/*
 * Two-pane variant of the show listing: once the base class loads the shows, it fills a list pane
 * and a detail pane side by side, preselecting the show passed in the launching intent under
 * "espetaculo" or else the first one. Clicks in the list come back through
 * onEspetaculoSelecionado, which swaps the detail fragment and puts the swap on the back stack.
 * The detail fragment calls marcarNaLista, limparMarcacaoNaLista, atualizarMenu and limparMenu to
 * keep the list highlight and the share button in step. posicaoEspetaculoAtualmenteSelecionado and
 * podeUsarMenu are the state these callbacks share, and espetaculoAtual holds the show last handed
 * to a detail fragment for the purchase event.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.adapters.ListaEspetaculosAdapter;
import br.com.ralratro.mobitsplaza.model.Espetaculo;

import java.util.ArrayList;

public class ListarEspetaculosActivityLand extends ListarEspetaculosActivity implements
        EspetaculoFragment.FuncoesEspetaculoListener {

    /**
     * Show requested by the intent; criarFragmentsDeLista replaces it with the matching instance
     * from the loaded list, or with the first show.
     */
    private Espetaculo espetaculoInicial;
    /**
     * Index of the highlighted row, used to ignore clicks on the row already selected; it is 0
     * until the list panes are built.
     */
    private int posicaoEspetaculoAtualmenteSelecionado;
    /**
     * Drives the visibility of the share item in onPrepareOptionsMenu; only atualizarMenu and
     * limparMenu change it after creation.
     */
    private boolean podeUsarMenu;
    private Espetaculo espetaculoAtual;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        podeUsarMenu = false;
        Intent intent = getIntent();
        if (intent != null) {
            // Stays null when the extra is absent, and criarFragmentsDeLista then falls back to
            // the first show.
            espetaculoInicial = intent.getParcelableExtra("espetaculo");
        }
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_OK to the caller before the normal back handling pops a detail fragment
        // or finishes the activity.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_bt_compartilhar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem botaoCompartilhar = menu.findItem(R.id.menu_bt_compartilhar);
        // The share item stays hidden until the detail fragment calls atualizarMenu; each change
        // of podeUsarMenu invalidates the menu so this method runs again.
        if (podeUsarMenu) {
            botaoCompartilhar.setVisible(true);
        } else {
            botaoCompartilhar.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.menu_bt_compartilhar) {
            // Sharing is delegated to the detail fragment currently in the detail container; if
            // none is attached nothing happens, but the click is still reported as handled.
            EspetaculoFragment frag =
                    (EspetaculoFragment) getSupportFragmentManager().findFragmentById(R.id
                            .espetaculos_detalhes_frag);
            if (frag != null) {
                frag.compartilhar();
            }
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public int getTipoMenu() {
        // When opened for a specific show, the screen uses the configured no-menu-with-up type
        // instead of the base one.
        if (getIntent() != null && getIntent().hasExtra("espetaculo")) {
            return getResources().getInteger(R.integer.config_sem_menu_com_up);
        }
        return super.getTipoMenu();
    }

    @Override
    public void onEspetaculoSelecionado(Espetaculo espetaculo, int indicePosicao,
                                        ListaEspetaculosAdapter adapter) {
        // Se estiver clicando no item já marcado
        if (indicePosicao == posicaoEspetaculoAtualmenteSelecionado) {
            return;
        }

        // The position is stored before the detail pane is swapped, so a second click on the same
        // row returns early.
        posicaoEspetaculoAtualmenteSelecionado = indicePosicao;
        adapter.setSelecionado(indicePosicao);
        onEspetaculoSelecionado(espetaculo, indicePosicao);
    }

    @Override
    protected void listarEspetaculos() {
        super.listarEspetaculos();
        // Rebuilds the options menu after the base listing runs, so the share item reflects the
        // current podeUsarMenu.
        supportInvalidateOptionsMenu();
    }

    /**
     * Finds the intent's show in the freshly loaded list by equals: if it matches the third item,
     * indice stops at 2 and that row is preselected; with no match, or no requested show, position
     * 0 and the first show are used.
     */
    @Override
    protected void criarFragmentsDeLista(ArrayList<Espetaculo> espetaculos) {

        boolean encontrou = false;
        int posicaoEspetaculoInicial = 0;

        if (espetaculoInicial != null) {
            int indice = -1;
            for (Espetaculo novoEspetaculo : espetaculos) {
                indice++;
                if (novoEspetaculo.equals(espetaculoInicial)) {
                    // Keeps the list's own instance so the detail pane shows the freshly loaded
                    // data.
                    espetaculoInicial = novoEspetaculo;
                    encontrou = true;
                    break;
                }
            }

            if (!encontrou) {
                espetaculoInicial = espetaculos.get(0);
            } else {
                posicaoEspetaculoInicial = indice;
            }
        } else {
            espetaculoInicial = espetaculos.get(0);
        }
        posicaoEspetaculoAtualmenteSelecionado = posicaoEspetaculoInicial;

        // The list fragment receives the whole list plus posicaoInicial, which it uses to
        // highlight the row and scroll to it on its first resume.
        ListarEspetaculosFragment lista =
                (ListarEspetaculosFragment) RalratroPlazaApplication.getRoteador()
                        .encontrarFragmentQueCorrespondeA(ListarEspetaculosFragment.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("espetaculos", espetaculos);
        bundle.putInt("posicaoInicial", posicaoEspetaculoInicial);
        lista.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Both panes are replaced in one transaction that is not added to the back stack, so back
        // does not undo the first detail view.
        fragmentTransaction.replace(R.id.espetaculos_detalhes_frag, gerarEspetaculoFragment
                (espetaculoInicial, posicaoEspetaculoInicial));
        fragmentTransaction.replace(R.id.espetaculos_lista_frag, lista);
        // commitAllowingStateLoss lets the replace go through even after the activity state was
        // saved, at the cost of losing it if that state is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void marcarNaLista(int posicao) {
        ListarEspetaculosFragment fragLista =
                (ListarEspetaculosFragment) getSupportFragmentManager().findFragmentById(R.id
                        .espetaculos_lista_frag);
        if (fragLista != null) {
            // Called by the detail fragment; the tracked position is updated too, so a later click
            // on that row is ignored as already selected.
            posicaoEspetaculoAtualmenteSelecionado = posicao;
            fragLista.getAdapter().setSelecionado(posicao);
            fragLista.setSelection(posicao);
        }
    }

    @Override
    public void limparMarcacaoNaLista() {
        ListarEspetaculosFragment fragLista =
                (ListarEspetaculosFragment) getSupportFragmentManager().findFragmentById(R.id
                        .espetaculos_lista_frag);
        if (fragLista != null) {
            // -1 marks no row, but the tracked position is left unchanged.
            fragLista.getAdapter().setSelecionado(-1);
        }
    }

    @Override
    public void irParaCompra() {
        Bundle firebaseBundle = new Bundle();
        // Logs an "abrir_navegador" event with category, browser flag and the current show name,
        // each passed through truncarFirebase.
        firebaseBundle.putString("categoria", truncarFirebase
                (getString(R.string.ga_espetaculo)));
        firebaseBundle.putString("mini_browser", truncarFirebase(getString(R.string
                .ga_sucesso_sim)));
        firebaseBundle.putString("item_nome", truncarFirebase
                (espetaculoAtual.getNome()));
        getmFirebaseAnalytics().logEvent("abrir_navegador", firebaseBundle);

        // The router supplies an activity for ExibirSiteActivity; only its class is used to build
        // the explicit intent, which carries the ticket URL and title from resources.
        Intent navegador = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador()
                .encontrarActivityQueCorrespondeA(ExibirSiteActivity.class, false).getClass());
        navegador.putExtra("url", getResources().getString(R.string.url_ingresso_teatro_ponto_com));
        navegador.putExtra("titulo", getResources().getString(R.string.comprar_ingresso_site));
        startActivity(navegador);
    }

    @Override
    protected void onDestroy() {
        // Cancels and drops any connection still held before the activity is destroyed.
        if (conexao != null) {
            conexao.cancelar();
            conexao = null;
        }
        super.onDestroy();
    }

    /**
     * Unlike the initial setup, this replacement goes on the back stack, so back restores the
     * previous detail fragment.
     */
    private void onEspetaculoSelecionado(Espetaculo espetaculo, int posicao) {
        EspetaculoFragment espetaculoFragment = gerarEspetaculoFragment(espetaculo, posicao);
        FragmentManager fragManager = getSupportFragmentManager();
        FragmentTransaction fragTransaction = fragManager.beginTransaction();
        fragTransaction.replace(R.id.espetaculos_detalhes_frag, espetaculoFragment);
        fragTransaction.addToBackStack(null);
        fragTransaction.commit();
    }

    private EspetaculoFragment gerarEspetaculoFragment(Espetaculo espetaculo, int posicao) {
        // Records the show given to the new fragment; irParaCompra reads its name for the
        // analytics event.
        espetaculoAtual = espetaculo;
        EspetaculoFragment espetaculoFragment =
                (EspetaculoFragment) RalratroPlazaApplication.getRoteador()
                        .encontrarFragmentQueCorrespondeA(EspetaculoFragment.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("espetaculo", espetaculo);
        bundle.putInt("posicao", posicao);
        espetaculoFragment.setArguments(bundle);
        return espetaculoFragment;
    }

    @Override
    public void atualizarMenu() {
        // Called by the detail fragment to show the share item; invalidating makes
        // onPrepareOptionsMenu run again.
        podeUsarMenu = true;
        supportInvalidateOptionsMenu();
    }

    @Override
    public void limparMenu() {
        podeUsarMenu = false;
        supportInvalidateOptionsMenu();
    }
}
