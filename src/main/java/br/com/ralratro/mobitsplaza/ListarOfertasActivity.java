/*
 * Downloads a store's offers with ConexaoOfertas and shows them in a ListarOfertasFragment.
 * onCreate reads the store and title from the intent, then starts the download through
 * atualizarListaOfertas. The connection reports back to conexaoRetornouComSucesso or
 * conexaoRetornouComErro. Each callback closes the progress dialog, then shows the list, the empty
 * layout, the no-internet layout or a toast. The refresh menu item repeats the download. Tapping
 * an offer opens the gallery activity the app router resolves, and Up either finishes or opens the
 * store screen.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.adapters.ListaOfertasAdapter;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.conexao.ConexaoOfertas;
import br.com.ralratro.mobitsplaza.model.Loja;
import br.com.ralratro.mobitsplaza.model.Oferta;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.ContaUtil;

import java.util.ArrayList;

public class ListarOfertasActivity extends RalratroPlazaFragmentActivity implements ConexaoListener,
        ListarOfertasFragment.OnOfertaSelecionadaListener {

    /**
     * Argument key for the offer list; ListarOfertasFragment reads the same "ofertas" key.
     */
    public static final String OFERTAS = "ofertas";

    public static final String TITULO_VITRINE = "titulo";

    public static final String TITULO_PADRAO = "Vitrine";

    public static final String VEIO_DA_LISTA_OFERTAS = "veioDaListaOfertas";

    /**
     * Compared case-insensitively with the title extra to switch the screen into menu mode.
     */
    public static final String TITULO_CARDAPIO = "Card\u00e1pio";

    protected ProgressDialog carregando;

    /**
     * Comes from the "loja" extra or, if that is absent, from the store of the "oferta" extra; it
     * is the store the download asks for.
     */
    protected Loja loja;

    private ConexaoOfertas conexaoOfertas;

    private ArrayList<Oferta> ofertas;

    /**
     * When true, Up just finishes this screen instead of starting a new store screen.
     */
    private boolean veioDaLoja;

    /**
     * False only when the title matches TITULO_CARDAPIO; it is forwarded to the gallery under the
     * "Vitrine" extra.
     */
    protected boolean ehVitrine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_ofertas);

        String tituloTela = TITULO_PADRAO;
        Intent intent = getIntent();
        if (intent != null) {
            loja = intent.getParcelableExtra("loja");
            tituloTela = intent.getStringExtra(TITULO_VITRINE);
            if (tituloTela == null) {
                tituloTela = TITULO_PADRAO;
            }
            // Runs after "loja" is read, so the fallback to the offer's store applies only when
            // that extra was missing.
            verificarSeLojaEstahPreenchida(intent);

            veioDaLoja = intent.getBooleanExtra("veioDaLoja", false);
        }

        // For example, a "cardápio" title gives ehVitrine false and the menu action bar title,
        // while a missing title becomes "Vitrine" and gives true.
        if(tituloTela.equalsIgnoreCase(TITULO_CARDAPIO)){
            ehVitrine = false;
        } else {
            ehVitrine = true;
        }
        if(!ehVitrine) {
            setActionBarTitle(getString(R.string.actionbar_cardapio));
        }

        // Empty until the connection succeeds and replaces it with the downloaded list.
        ofertas = new ArrayList<Oferta>();
        atualizarListaOfertas();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.sendScreenView(this, getString(R.string.ga_ofertas));

    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_OK to the caller.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_bt_atualizar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            subirParaLoja();
            return true;
        } else if (item.getItemId() == R.id.menu_bt_atualizar) {
            Bundle bundleFirebase = new Bundle();
            bundleFirebase.putString("categoria", truncarFirebase(getString(R.string.ga_oferta)));
            getmFirebaseAnalytics().logEvent("recarregar_lista", bundleFirebase);
            atualizarListaOfertas();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void conexaoRetornouComErro(Conexao conexao) {
        // The dialog is cancelable, so it may already be gone when the answer arrives.
        if (carregando.isShowing()) {
            carregando.dismiss();
        }
        if (conexao instanceof ConexaoOfertas)
            Log.e(getClass().getSimpleName(), getResources().getString(R.string.erro_conexao_ofertas) + conexao.getErro());

        // Estes códigos de erro exibem o layout de sem internet
        if (conexao.getErro().getStatus() == ErroConexaoException.SEM_INTERNET
                || conexao.getErro().getStatus() == ErroConexaoException.ERRO_CACHE) {
            exibirLayoutSemInternet(R.id.ofertas_wrapper_layout);
        } else {
            // Any other error only shows its message; the list area is left as it was.
            Toast.makeText(this, conexao.getErro().getMensagem(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void conexaoRetornouComSucesso(Conexao conexao) {
        // The connection's result is taken to be the list of offers.
        ofertas = (ArrayList<Oferta>) conexao.getResultado();
        listarOfertas();
        if (carregando.isShowing()) {
            carregando.dismiss();
        }
    }

    @Override
    public void onOfertaSelecionada(Oferta oferta, int posicao, ListaOfertasAdapter adapter) {
        Bundle bundleFirebase = new Bundle();
        bundleFirebase.putString("categoria", truncarFirebase(getString(R.string.ga_oferta)));
        bundleFirebase.putString("item_nome", truncarFirebase(oferta.getNome()));
        getmFirebaseAnalytics().logEvent("selecionar_item_na_lista", bundleFirebase);

        // The router picks the concrete activity to start for the gallery, and the class of the
        // instance it returns is used in the intent.
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(GaleriaFotosOfertaActivity.class, true).getClass());
        intent.putExtra("oferta", oferta);
        intent.putExtra(ListarOfertasActivity.VEIO_DA_LISTA_OFERTAS, true);
        intent.putExtra("Vitrine", ehVitrine);
        startActivity(intent);
    }

    protected void verificarSeLojaEstahPreenchida(Intent intent) {
        if (loja == null && intent != null) {
            Oferta oferta = intent.getParcelableExtra("oferta");
            if (oferta != null) {
                loja = oferta.getLoja();
            }
        }
    }

    protected void baixarOfertas() {

        conexaoOfertas = new ConexaoOfertas(this, loja, ContaUtil
                .getCookie(this));
        conexaoOfertas.iniciar();

        // The dialog is shown after the request starts, so cancelling it stops the running
        // request.
        carregando = ProgressDialog.show(this, null, getString(R.string.carregando), true);
        carregando.setCancelable(true);
        carregando.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (conexaoOfertas != null) {
                    conexaoOfertas.cancelar();
                    // Cleared so onDestroy does not cancel the same request again.
                    conexaoOfertas = null;
                }
            }
        });
    }

    protected void irParaLoja(Loja loja) {
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(LojaActivity.class, true).getClass());
        intent.putExtra("loja", loja);
        startActivity(intent);
        // Finishing keeps this list from staying under the store screen.
        finish();
    }

    protected void listarOfertas() {
        // An empty result hides the no-internet layout and shows the empty-list layout, and no
        // fragment is created.
        if (ofertas.size() == 0) {
            esconderLayoutSemInternet(null);
            exibirLayoutListaVazia(R.id.ofertas_wrapper_layout, null);
        } else {
            criarFragmentsDeLista(ofertas);
        }
    }

    protected void criarFragmentsDeLista(ArrayList<Oferta> ofertas) {
        // The router supplies the fragment instance, which may be a subclass.
        ListarOfertasFragment mFrag = ((ListarOfertasFragment) RalratroPlazaApplication.getRoteador().encontrarFragmentQueCorrespondeA(ListarOfertasFragment.class));
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(OFERTAS, ofertas);
        mFrag.setArguments(bundle);

        FragmentManager fragManager = getSupportFragmentManager();

        FragmentTransaction ft = fragManager.beginTransaction();
        ft.replace(R.id.ofertas_lista_frag, mFrag);
        // The download can answer after the activity has saved its state, when a plain commit
        // would throw.
        ft.commitAllowingStateLoss();
    }

    private void atualizarListaOfertas() {
        // Earlier error and empty layouts are hidden first, so a retry does not leave an old
        // message on screen.
        esconderLayoutSemInternet(R.id.ofertas_wrapper_layout);
        esconderLayoutListaVazia();
        baixarOfertas();
    }

    private void subirParaLoja() {
        if (veioDaLoja) {
            finish();
        } else {
            irParaLoja(loja);
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog before the activity goes away and cancels any request still running.
        if (carregando != null && carregando.isShowing()) {
            carregando.dismiss();
        }
        if (conexaoOfertas != null) {
            conexaoOfertas.cancelar();
            conexaoOfertas = null;
        }
        super.onDestroy();
    }
}
