/*
 * Runs the app's home screen. On creation it picks which introduction or migration flow to launch
 * and sends a logged-in client with a pending password change to that screen. When
 * GerenciadorFullLab.beaconEstaDisponivel reports true, it also offers or starts beacon
 * monitoring. Subclasses turn on the search box by overriding temBusca. Typing three or more
 * characters schedules a debounced query through ConexaoDestaqueBusca, whose success or error
 * callback fills the result list or shows the empty notice. textoBusca holds what is typed and
 * textoProcurado what was last sent; comparing them suppresses repeated queries. The irPara
 * methods resolve their target screens through the application's router, and the abrirDestaque
 * variants log a ver_item event first.
 */
package br.com.ralratro.mobitsplaza;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.ralratro.mobitsplaza.adapters.ListaDeBuscaAdapter;
import br.com.ralratro.mobitsplaza.bd.DesejoBDModel;
import br.com.ralratro.mobitsplaza.beaconfulllab.GerenciadorFullLab;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoDestaqueBusca;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.easypromo.IntegradorEasyPromo;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.Cupom;
import br.com.ralratro.mobitsplaza.model.Espetaculo;
import br.com.ralratro.mobitsplaza.model.Evento;
import br.com.ralratro.mobitsplaza.model.Filme;
import br.com.ralratro.mobitsplaza.model.Instrucao;
import br.com.ralratro.mobitsplaza.model.Loja;
import br.com.ralratro.mobitsplaza.model.Noticia;
import br.com.ralratro.mobitsplaza.model.Oferta;
import br.com.ralratro.mobitsplaza.model.Promocao;
import br.com.ralratro.mobitsplaza.model.ResultadoBusca;
import br.com.ralratro.mobitsplaza.model.SecaoDeBusca;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.ContaUtil;
import br.com.ralratro.mobitsplaza.util.FidelidadeUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as a base for home screens. It has two overridable hooks, configuraHeaderView and temBusca,
 * both empty or false here, plus protected navigation helpers. While temBusca returns false,
 * onCreateOptionsMenu builds no search UI and none of the search views are looked up.
 */
public class DestaquesActivity extends RalratroPlazaFragmentActivity implements ConexaoListener {

    /**
     * Checked in onRequestPermissionsResult. Permission results and activity results arrive
     * through separate callbacks, so this does not clash with request code 1, which
     * onActivityResult uses for detail screens.
     */
    public static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    /**
     * Preference key that onCreate reads with a default of true, so a fresh install goes through
     * one of the introduction flows.
     */
    public static final String PRIMEIRO_ACESSO = "primeiroAcesso";
    /**
     * Fragment tag used to look up an alert that is already showing before another one is added.
     */
    public static final String ALERTA_FULLLAB_TAG = "ALERTA_FULLLAB_TAG";
    /**
     * Request code for the system Bluetooth-enable screen; a RESULT_OK answer re-enters
     * iniciarMonitoramentoBeaconsFullLab.
     */
    public static final int REQUEST_CODE_BLUETOOTH_FULLLAB = 3002;

    /**
     * Intent extra key that irParaServico sets to true when the services list is opened from a
     * search result.
     */
    public static final String VEIO_DA_BUSCA_INTELIGENTE = "veioDaBuscaInteligente";

    /**
     * Read from the launch intent with a default of false; when true, onCreate logs the
     * abrir_notificacao event.
     */
    protected boolean veioDePush;

    private SearchView caixaDeBusca;

    private ProgressBar progressSpinnerBusca;
    private ListView listViewBusca;
    private LinearLayout avisoPesquisaInteligente;
    private RelativeLayout relativeViewBusca;
    private TextView buscaSemResultado;

    /**
     * Last term actually sent to the server; an empty string means no search is active. Both the
     * timer task and the Enter key compare it with textoBusca, ignoring case, before starting a
     * new connection.
     */
    private String textoProcurado;

    protected void configuraHeaderView(){}

    protected boolean temBusca(){return false;}

    /**
     * Current search results. They are cleared before each new search and replaced by the list the
     * connection returns.
     */
    private ArrayList<SecaoDeBusca> listaDaBusca;

    private ListaDeBuscaAdapter adapter;

    private Cliente cliente;
    /**
     * Holds at most one search connection at a time. iniciarConexaoDeBusca cancels the previous
     * one before creating the next, and onDestroy cancels whatever is left.
     */
    private ConexaoDestaqueBusca conexao;

    private static final String BUSCA_COM_RESULTADO = "busca com resultado";
    private static final String BUSCA_SEM_RESULTADO = "busca sem resultado";
    private static final String SELECIONA_RESULTADO_TERMO = "selecionar resultado busca para termo";
    private static final String SELECIONA_RESULTADO_SECAO = "selecionar resultado busca na secao";
    /**
     * Request codes for the introduction screens. Both migration screens (fidelity and NTK) report
     * back under REQUEST_CODE_INTRODUCAO_MIGRACAO_FIDELIDADE.
     */
    private static final int REQUEST_CODE_INTRODUCAO = 3000;
    private static final int REQUEST_CODE_INTRODUCAO_MIGRACAO_FIDELIDADE = 3001;

    /**
     * Starts false, so the first onResume leaves the search open. Every later resume collapses it,
     * unless a screen opened with request code 1 just returned RESULT_OK. onActivityResult runs
     * before onResume and sets this back to false for that one resume.
     */
    private boolean fecharBusca;

    /**
     * Stays null until onCreateOptionsMenu inflates the search menu, which is why onResume checks
     * it before collapsing.
     */
    private MenuItem itemMenuBuscar;

    private SharedPreferences pref;
    private Activity activity;
    private Context context;
    /**
     * Text currently in the search box, updated on every query change. fecharBusca resets it to
     * empty.
     */
    private String textoBusca;

    /**
     * Cached in onCreate and reused by onResume, so availability is checked once per activity
     * instance.
     */
    private boolean beaconDisponivel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("DEBUG_DEEPLINK","DESTAQUE COMEÇOU!");
        super.onCreate(savedInstanceState);

        // Created before any search callback can run, because mostrarProgressSpinnerBusca and
        // onQueryTextChange call clear() on it.
        this.listaDaBusca = new ArrayList<SecaoDeBusca>();

        // Starting both strings empty means the first term of three or more characters always
        // differs from textoProcurado and triggers a search.
        this.textoProcurado = "";
        this.textoBusca = "";

        activity = this;
        context = this;

        Intent it = getIntent();
        if(it != null){
            it.getStringExtra("textoNotificacao");
            // The push flag defaults to false when the extra is absent.
            veioDePush = it.getBooleanExtra("veioDePush", false);
        }

        beaconDisponivel = GerenciadorFullLab.beaconEstaDisponivel(this);
        // Set when the activity is launched from the Bluetooth notification; in that case the
        // alert below is skipped and monitoring starts straight away.
        boolean notificacaoBluetoothFullLab = it.getBooleanExtra("notificacaoBluetoothFullLab", false);

        // The same preference file is reopened in onActivityResult to clear PRIMEIRO_ACESSO.
        this.pref = getSharedPreferences(getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE);
        // The first-access flag defaults to true and is cleared when the introduction is
        // cancelled or an account session is stored (ContaUtil.setCookie). A stored fidelity
        // cookie takes precedence over NTK data, and the general introduction is shown only when
        // both are empty.
        if (this.pref.getBoolean(PRIMEIRO_ACESSO, true)) {
            // Example: a client with a stored fidelity cookie and NTK data gets the fidelity
            // migration, because this check comes first. Only when both strings are empty does the
            // regular introduction open.
            if (!FidelidadeUtil.getCookie(this).equalsIgnoreCase("")) {
                exibirInstrucoesMigracaoFidelidade();
            } else if (!ContaUtil.getJsonNTK(this).equalsIgnoreCase("")) {
                exibirInstrucoesMigracaoNTK();
            } else {
                exibirInstrucoes();
            }
        }

        this.cliente = new Cliente(this);
        // An id of 0 is treated as no client, so neither the analytics user id nor the
        // password-change redirect applies.
        if(cliente.getIdCliente() != 0) {
            getmFirebaseAnalytics().setUserId(this.cliente.getUUId());
            if(cliente.isTrocarSenha()){
                this.irParaTrocarSenha();
            }
        }

        if(beaconDisponivel){
            // There are three outcomes. A notification launch starts monitoring directly.
            // Otherwise the alert is shown, unless MOSTRAR_ALERTA_FULLLAB is false or
            // MAIS_TARDE_ALERTA equals today's value from recuperarDiaAtual. If the alert is
            // skipped, monitoring starts instead.
            if (notificacaoBluetoothFullLab) {
                iniciarMonitoramentoBeaconsFullLab();
            } else if (pref.getBoolean("MOSTRAR_ALERTA_FULLLAB", true) && !pref.getString("MAIS_TARDE_ALERTA", "").equals(GerenciadorFullLab.recuperarDiaAtual())) {
                // After a recreation the restored alert is already showing.
                if (getSupportFragmentManager().findFragmentByTag(ALERTA_FULLLAB_TAG) == null) {
                    AlertaFullLabDialogFragment alertaFullLabDialogFragment = new AlertaFullLabDialogFragment();
                    alertaFullLabDialogFragment.show(getSupportFragmentManager(), ALERTA_FULLLAB_TAG);
                }
            } else {
                iniciarMonitoramentoBeaconsFullLab();
            }
        }

        if(veioDePush){
            Bundle bundle = new Bundle();
            // Every analytics value in this class goes through truncarFirebase before being put in
            // a bundle.
            bundle.putString("categoria", truncarFirebase(getString(R.string.ga_notificacao)));
            getmFirebaseAnalytics().logEvent("abrir_notificacao", bundle);
        }



    }

    @Override
    protected void onResume() {
        super.onResume();
        // The collapse is done only when search exists and the menu item has been created; after
        // each check the flag is set to true so the next resume collapses by default.
        if(temBusca() && this.itemMenuBuscar != null) {
            if (fecharBusca) {
                this.itemMenuBuscar.collapseActionView();
            }
            fecharBusca = true;
        }

        // Short-circuit order matters. permitiuGPS is checked before estaNaAreaShopping, which
        // reads the last GPS fix and declares SecurityException. All five conditions must hold
        // before the application starts beacon monitoring.
        if(beaconDisponivel && GerenciadorFullLab.aceitouOfertasGerais(this) && permitiuGPS() && estaNaAreaShopping() && BluetoothAdapter.getDefaultAdapter().isEnabled()){
            RalratroPlazaApplication application = (RalratroPlazaApplication) getApplication();
            application.iniciarMonitoramentoDosBeacons();
        }

        AnalyticsUtils.sendScreenView(this, getApplication().getString(R.string.ga_tela_inicial));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is shared by every detail screen (coupon, promotion, film, event, news,
        // offer, store, service, show). On RESULT_OK it keeps the search open on the next resume.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                fecharBusca = false;
            }
        }else if (requestCode == REQUEST_CODE_INTRODUCAO){
            if (resultCode == RESULT_OK) {
                // Accepting the introduction leads to account creation. Cancelling clears
                // PRIMEIRO_ACESSO. Any other result code leaves the flag set, so an introduction
                // is shown again on the next onCreate.
                irParaCadastrarConta();
            }else if (resultCode == RESULT_CANCELED){
                SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE).edit();
                editor.putBoolean(DestaquesActivity.PRIMEIRO_ACESSO, false);
                editor.commit();
            }
        }else if (requestCode == REQUEST_CODE_INTRODUCAO_MIGRACAO_FIDELIDADE){
            if (resultCode == RESULT_OK) {
                // On RESULT_OK the fidelity cookie is copied into the account cookie.
                ContaUtil.setCookie(this, FidelidadeUtil.getCookie(this));
            }
            // This runs for every result code, so after one pass the fidelity cookie is empty and
            // the fidelity branch in onCreate no longer matches.
            FidelidadeUtil.limparCookie(this);
        }else if(requestCode == REQUEST_CODE_BLUETOOTH_FULLLAB){
            if(resultCode == RESULT_OK){
                // Reached after the user turns Bluetooth on from the dialog in
                // exibirAlertaHabilitarBluetooth; the gate chain is re-run from the start.
                iniciarMonitoramentoBeaconsFullLab();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Without search only the superclass menu is created, and the search view fields stay
        // null.
        if(temBusca()) {

            // The search views are looked up here rather than in onCreate, so
            // mostrarProgressSpinnerBusca and the connection callbacks, which dereference them,
            // depend on this method having run.
            relativeViewBusca = (RelativeLayout) findViewById(R.id.relative_pesquisa_inteligente);
            listViewBusca = (ListView) findViewById(R.id.lista_pesquisa_inteligente);
            buscaSemResultado = (TextView) findViewById(R.id.busca_sem_resultado);
            progressSpinnerBusca = (ProgressBar) findViewById(R.id.pesquisa_progress_spinner);
            avisoPesquisaInteligente = (LinearLayout) findViewById(R.id.aviso_pesquisa_inteligente);

            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_bt_buscar, menu);

            itemMenuBuscar = menu.findItem(R.id.menu_bt_busca);



            // The SearchView comes from the inflated menu item's action view; the query and key
            // listeners below are attached to it.
            caixaDeBusca = (SearchView) itemMenuBuscar.getActionView();
            caixaDeBusca.setQueryHint(getString(R.string.busca_hint));
            caixaDeBusca.setIconifiedByDefault(true);

            caixaDeBusca.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                // A cancelled Timer cannot schedule again, so a fresh one is created for each
                // eligible change. Only the last change within 500 ms reaches run().
                private Timer timer = new Timer();

                @Override
                public boolean onQueryTextChange(String newText) {
                        // The cancel happens even for short text: deleting from "casa" to "ca"
                        // drops any pending search for "casa".
                        this.timer.cancel();

                        textoBusca = newText.toString();

                        // Example: "ca" has length 2, so results are cleared and the hint notice
                        // returns; "cas" has length 3, so a search is scheduled 500 ms later.
                        if (textoBusca.length() < 3) {

                            textoProcurado = "";
                            listaDaBusca.clear();
                            listViewBusca.setAdapter(null);
                            avisoPesquisaInteligente.setVisibility(View.VISIBLE);

                        } else {
                            this.timer = new Timer();
                            long delay = 500;

                            // run() executes on the Timer's background thread. The view change is
                            // posted back with runOnUiThread before the connection starts there, so
                            // it reaches the UI ahead of the response.
                            timer.schedule(new TimerTask() {
                                public void run() {

                                    // Ignoring case, a term equal to the last one sent is skipped.
                                    // Typing "Casa" after "casa" was searched starts no new
                                    // connection.
                                    if((textoBusca.equalsIgnoreCase(textoProcurado))){
                                        return;
                                    }
                                    textoProcurado = textoBusca;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The null check guards against the spinner view not
                                            // having been found in the layout.
                                            if (progressSpinnerBusca != null) {
                                                mostrarProgressSpinnerBusca();
                                            }
                                        }
                                    });
                                    // Runs on the Timer thread, not the UI thread;
                                    // iniciarConexaoDeBusca reads textoProcurado as just updated
                                    // above.
                                    iniciarConexaoDeBusca();

                                }
                            }, delay);
                        }

                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submitting is consumed without action; explicit searches go through the
                    // Enter key listener below.
                    return true;
                }
            });

            caixaDeBusca.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    // Enter is consumed on both key-down and key-up, but the search runs only on
                    // ACTION_UP, so one press starts at most one search. Other keys return false
                    // and keep their normal handling.
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {

                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(caixaDeBusca.getWindowToken(), 0);

                            // The same duplicate check as the timer path. A term already searched
                            // only hides the keyboard.
                            if((textoBusca.equalsIgnoreCase(textoProcurado))){
                                return true;
                            }
                            // This path bypasses the 500 ms debounce and the three-character
                            // minimum, so Enter can search a one- or two-character term.
                            textoProcurado = textoBusca;
                            mostrarProgressSpinnerBusca();
                            iniciarConexaoDeBusca();

                        }
                        return true;
                    }
                    return false;
                }
            });

            // Makes the keyboard show a search action; pressing it is handled by the key listener
            // above.
            caixaDeBusca.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

            itemMenuBuscar.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem menuItem) {
                    // Returning true in both callbacks lets the item actually expand and collapse.
                    abrirBusca();
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                    fecharBusca();
                    return true;
                }
            });

        }

        // The superclass still adds its own entries after the search item.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            // grantResults can be empty when the permission request is interrupted; that case goes
            // down the denied path and shows the settings alert.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                iniciarMonitoramentoBeaconsFullLab();
            } else {
                criarAlertaPermissaoLocalizacaoNegada();
            }
        }
    }

    @Override
    public void conexaoRetornouComSucesso(Conexao conexao) {
        // Callbacks from other connection types are ignored here.
        if(conexao instanceof ConexaoDestaqueBusca){

            this.listaDaBusca.clear();
            // The previous list is cleared first, then the field is replaced by the connection's
            // result, which is cast to a list of SecaoDeBusca.
            this.listaDaBusca = (ArrayList<SecaoDeBusca>) conexao.getResultado();

            // Both branches log buscar_conteudo_concluido with the same category and term; only
            // the sucesso value and the visibility of the no-result text differ.
            if(this.listaDaBusca.size() > 0) {
                Bundle bundle = new Bundle();
                bundle.putString("categoria", truncarFirebase(getString(R.string.ga_busca_inteligente)));
                bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
                bundle.putString("termo", truncarFirebase(this.textoProcurado));
                getmFirebaseAnalytics().logEvent("buscar_conteudo_concluido", bundle);

                buscaSemResultado.setVisibility(View.GONE);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("categoria", truncarFirebase(getString(R.string.ga_busca_inteligente)));
                bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
                bundle.putString("termo", truncarFirebase(this.textoProcurado));
                getmFirebaseAnalytics().logEvent("buscar_conteudo_concluido", bundle);

                buscaSemResultado.setVisibility(View.VISIBLE);
            }

            // A new adapter is built for each response, and the item click listener below reads
            // this field, so clicks always resolve against the latest results.
            adapter = new ListaDeBuscaAdapter(getBaseContext(), listaDaBusca);
            listViewBusca.setAdapter(adapter);
            esconderProgressSpinnerBusca();
            listViewBusca.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked row is cast to ResultadoBusca; its group and id go into the
                    // analytics bundle before navigation.
                    ResultadoBusca item = (ResultadoBusca) adapter.getItem(position);

                    Bundle bundle = new Bundle();
                    bundle.putString("categoria", truncarFirebase(getString(R.string.ga_busca_inteligente)));
                    bundle.putString("item_tipo", truncarFirebase(item.getGrupo()));
                    bundle.putString("item_id", truncarFirebase(item.getId()));
                    getmFirebaseAnalytics().logEvent("selecionar_item_na_lista", bundle);

                    bundle.putString("termo", truncarFirebase(textoProcurado));
                    getmFirebaseAnalytics().logEvent("selecionar_item_na_lista", bundle);

                    // A result with no object opens the services list. Objects are checked against
                    // the listed model types in order, and a type not listed produces no
                    // navigation.
                    if(item.getObjeto() == null){
                        irParaServico();
                    }
                    else if(item.getObjeto() instanceof Evento){
                        irParaEvento((Evento) item.getObjeto());
                    }else if (item.getObjeto() instanceof Filme) {
                        irParaFilme((Filme) item.getObjeto());
                    }else if (item.getObjeto() instanceof Loja) {
                        irParaLoja((Loja) item.getObjeto());
                    }else if (item.getObjeto() instanceof Oferta) {
                        irParaVitrine((Oferta) item.getObjeto());
                    }else if (item.getObjeto() instanceof Promocao){
                        irParaPromocao((Promocao) item.getObjeto());
                    }else if(item.getObjeto() instanceof Espetaculo){
                        irParaEspetaculo((Espetaculo) item.getObjeto());
                    }else if(item.getObjeto() instanceof Cupom){
                        irParaCupom((Cupom) item.getObjeto());
                    }
                }
            });

        }
    }

    @Override
    public void conexaoRetornouComErro(Conexao conexao) {
        // On failure the spinner is hidden and the no-result text is shown. A short toast appears
        // near the top of the screen, 50 pixels down, centred horizontally.
        if (conexao instanceof ConexaoDestaqueBusca) {
            esconderProgressSpinnerBusca();
            buscaSemResultado.setVisibility(View.VISIBLE);
            Toast toast = Toast.makeText(getApplicationContext(), R.string.mensagem_sem_internet, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
            toast.show();
        }
    }

    protected void abrirBusca(){
        // Focus and the soft keyboard are requested 500 ms later through the SearchView's own
        // handler. The results panel and hint notice become visible immediately.
        this.caixaDeBusca.postDelayed(new Runnable() {
            @Override
            public void run() {
                caixaDeBusca.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(caixaDeBusca, 0);
            }
        }, 500);
        relativeViewBusca.setVisibility(View.VISIBLE);
        avisoPesquisaInteligente.setVisibility(View.VISIBLE);
    }

    protected void fecharBusca(){
        // Clearing both strings lets a reopened search repeat the same term. After closing on
        // "casa", typing "casa" again differs from the empty textoProcurado and searches.
        caixaDeBusca.setQuery("", false);
        textoProcurado = "";
        textoBusca = "";
        relativeViewBusca.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(caixaDeBusca.getWindowToken(), 0);
    }

    protected void irParaCupons(){
        // Each navigation helper asks the application router for an activity matching the given
        // class and launches the class of the returned object, not the requested class directly.
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarCuponsActivity.class,true).getClass());
        startActivity(intent);
    }

    protected void irParaMeusCupons(){
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarMeusCuponsActivity.class,true).getClass());
        startActivity(intent);
    }

    protected void irParaCupom(Cupom cupom){
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(VerCupomActivity.class, false).getClass());
        intent.putExtra("cupom", cupom);
        // Uses request code 1, so returning with RESULT_OK keeps the search box open.
        startActivityForResult(intent, 1);
    }

    protected void abrirDestaqueCupom(Cupom cupom){
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_tela_inicial)));
        bundle.putString("item_tipo", truncarFirebase(getString(R.string.ga_cupom)));
        // The abrirDestaque methods log a ver_item event with the item type and id (or name), then
        // delegate to the matching irPara method.
        bundle.putString("item_id", truncarFirebase(String.valueOf(cupom.getId())));
        getmFirebaseAnalytics().logEvent("ver_item", bundle);

        irParaCupom(cupom);
    }

    protected void irParaOnyo(){
        // The shopping id from an integer resource is appended to the app URL and to both store
        // URLs.
        String idShoppingOnyo = String.valueOf(getResources().getInteger(R.integer.id_shopping_integracao_onyo));

        // With the package installed, the deep link is opened with the market URL and the Google
        // Play URL as further fallbacks; without it, an intervention screen opens instead.
        if(existePackageApp(getString(R.string.onyo_package))) {
            abrirAppViaDeepLink(
                    getString(R.string.url_onyo_app).concat(idShoppingOnyo),
                    getString(R.string.url_onyo_market).concat(idShoppingOnyo),
                    getString(R.string.url_onyo_google_play).concat(idShoppingOnyo)
            );
        }else {
            Intent intent = new Intent(this, RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(IntervencaoOnyoActivity.class, true).getClass());
            startActivity(intent);
        }
    }

    protected void irParaCinema() {
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarFilmesActivity.class, true).getClass());
        startActivity(intent);
    }
    protected void irParaTeatro() {
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarEspetaculosActivity.class, true).getClass());
        startActivity(intent);
    }

    protected void irParaLojas(){
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarLojasActivity.class, true).getClass());
        startActivity(intent);
    }
    protected void irParaExpansaoLojas(){
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarLojasActivity.class, true).getClass());
        // Reuses the store list, filtered by the expansion area passed as an extra.
        intent.putExtra("area", getString(R.string.area_loja_expansao));
        startActivity(intent);
    }
    protected void irParaAlimentacao(){
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarLojasAlimentacaoActivity.class, true).getClass());
        startActivity(intent);
    }

    protected void irParaExpansaoAlimentacao(){
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarLojasAlimentacaoActivity.class, true).getClass());
        intent.putExtra("area", getString(R.string.area_alimentacao_expansao));
        startActivity(intent);
    }

    protected void irParaFidelidade(){
        Cliente cliente = new Cliente(this);
        Intent intent;
        // Login opens when either the account cookie or the client's modality code is empty;
        // fidelity details need both to be present.
        if (ContaUtil.getCookie(this).equalsIgnoreCase("") || cliente.getCodigoModalidade().equalsIgnoreCase("")) {
            intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(LoginFidelidadeActivity.class, true).getClass());
        } else {
            intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ProgramaDeFidelidadeActivity.class, true).getClass());
        }
        // Request code 4000 has no branch in this class's onActivityResult, so only
        // super.onActivityResult handles it.
        startActivityForResult(intent, 4000);
    }

    protected void irParaPromocoes(){
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarPromocoesActivity.class, true).getClass());
        startActivity(intent);
    }

    protected void irParaEventos(){
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarEventosActivity.class, true).getClass());
        startActivity(intent);
    }

    protected void irParaServicosDoBairro(){
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarServicosDoBairroActivity.class, true).getClass());
        startActivity(intent);
    }

    protected void irParaNoticas(){
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarNoticiasActivity.class, true).getClass());
        startActivity(intent);
    }

    protected void irParaShopping(){
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ShoppingActivity.class, true).getClass());
        startActivity(intent);
    }

    protected void irParaServicos(){
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarServicosDoShoppingActivity.class, true).getClass());
        startActivity(intent);
    }

    protected void irParaPromocao(Promocao promocao){
        Intent intent = null;
        if(promocao.isEasyPromo() || promocao.isEasyPromoInstantaneo()){
            Cliente cliente = new Cliente(this);
            // The integration may return null; the check below then falls back to the generic
            // promotion screen with the Promocao object as an extra.
            intent = IntegradorEasyPromo.intentIrParaPromocao(this, promocao.getJsonObject(), ContaUtil.getCookie(this), cliente.getCPF());
        }
        if(intent == null) {
            intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(PromocaoActivity.class, false).getClass());
            intent.putExtra("promocao", promocao);
        }
        startActivityForResult(intent, 1);
    }

    protected void abrirDestaquePromocao(Promocao promocao){
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_tela_inicial)));
        bundle.putString("item_tipo", truncarFirebase(getString(R.string.ga_promocao)));
        bundle.putString("item_id", truncarFirebase(String.valueOf(promocao.getIdPromocao())));
        getmFirebaseAnalytics().logEvent("ver_item", bundle);

        irParaPromocao(promocao);
    }


    protected void irParaDesejo(DesejoBDModel desejo){
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(DesejoActivity.class, false).getClass());
        // Only the wish's id is passed; DesejoActivity receives no DesejoBDModel object.
        intent.putExtra("idDoDesejo", desejo.getId());
        startActivity(intent);
    }

    protected void irParaCadastrarConta() {
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(CadastrarContaActivity.class, true).getClass());
        // Reached from onActivityResult when the introduction returns RESULT_OK.
        startActivityForResult(intent, 4000);
    }

    protected void irParaQRCode(){
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(QRCodeActivity.class, true).getClass());
        startActivity(intent);
    }

    protected void irParaEstacionamento(){
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(EstacionamentoActivity.class, true).getClass());
        startActivityForResult(intent,4000);
    }

    protected void irParaFilme(Filme filme){
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(FilmeActivity.class, false).getClass());
        intent.putExtra("filme", filme);
        startActivityForResult(intent, 1);
    }

    protected void abrirDestaqueFilme(Filme filme){
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_tela_inicial)));
        bundle.putString("item_tipo", truncarFirebase(getString(R.string.ga_filme)));
        // Films, news and shows are logged by name or title under item_nome; coupons, promotions
        // and events are logged by numeric id.
        bundle.putString("item_nome", truncarFirebase(filme.getNome()));
        getmFirebaseAnalytics().logEvent("ver_item", bundle);

        irParaFilme(filme);
    }

    protected void irParaEvento(Evento evento){
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(EventoActivity.class, false).getClass());
        intent.putExtra("evento", evento);
        startActivityForResult(intent, 1);
    }

    protected void abrirDestaqueEvento(Evento evento){
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_tela_inicial)));
        bundle.putString("item_tipo", truncarFirebase(getString(R.string.ga_evento)));
        bundle.putString("item_id", truncarFirebase(String.valueOf(evento.getIdEvento())));
        getmFirebaseAnalytics().logEvent("ver_item", bundle);

        irParaEvento(evento);
    }

    protected void irParaNoticia(Noticia noticia){
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(NoticiaActivity.class, false).getClass());
        intent.putExtra("noticia", noticia);
        startActivityForResult(intent, 1);
    }

    protected void abrirDestaqueNoticia(Noticia noticia){
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_tela_inicial)));
        bundle.putString("item_tipo", truncarFirebase(getString(R.string.ga_noticia)));
        bundle.putString("item_nome", truncarFirebase(noticia.getTitulo()));
        getmFirebaseAnalytics().logEvent("ver_item", bundle);

        irParaNoticia(noticia);
    }

    protected void irParaVitrine(Oferta oferta){
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(GaleriaFotosOfertaActivity.class, false).getClass());
        intent.putExtra("oferta", oferta);
        startActivityForResult(intent, 1);
    }

    protected void irParaLoja(Loja loja){
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(LojaActivity.class, false).getClass());
        intent.putExtra("loja", loja);
        startActivityForResult(intent, 1);

    }

    protected void irParaServico() {
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarServicosDoShoppingActivity.class, true).getClass());
        // The services list receives VEIO_DA_BUSCA_INTELIGENTE set to true; this method is the one
        // called for search results without an object.
        intent.putExtra(VEIO_DA_BUSCA_INTELIGENTE, true);
        startActivityForResult(intent, 1);
    }

    protected void irParaEspetaculo(Espetaculo espetaculo) {
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(EspetaculoActivity.class, true).getClass());
        intent.putExtra("espetaculo", espetaculo);
        startActivityForResult(intent, 1);
    }

    protected void abrirDestaqueEspetaculo(Espetaculo espetaculo){
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_tela_inicial)));
        bundle.putString("item_tipo", truncarFirebase(getString(R.string.ga_espetaculo)));
        bundle.putString("item_nome", truncarFirebase(espetaculo.getNome()));
        getmFirebaseAnalytics().logEvent("ver_item", bundle);

        irParaEspetaculo(espetaculo);
    }


    /**
     * Gates are checked in order: offers accepted, location permission, Bluetooth on, device
     * within the shopping area. If Bluetooth is off, a dialog opens whose result re-enters this
     * method. If the device is outside the area, nothing happens.
     */
    protected void iniciarMonitoramentoBeaconsFullLab(){
        if (GerenciadorFullLab.aceitouOfertasGerais(this)){
            if (permitiuGPS()) {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (!bluetoothAdapter.isEnabled()) {
                    exibirAlertaHabilitarBluetooth();
                } else {
                    if (estaNaAreaShopping()) {
                        RalratroPlazaApplication application = (RalratroPlazaApplication) getApplication();
                        application.iniciarMonitoramentoDosBeacons();
                        exibirIntervencaoFullLab();
                    }
                }
            } else {
                // The permission is requested only when shouldShowRequestPermissionRationale
                // returns true; otherwise this branch does nothing. The answer comes back in
                // onRequestPermissionsResult.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
                }
            }
        }

    }

    private void irParaTrocarSenha(){
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(TrocarSenhaContaActivity.class, true).getClass());
        startActivity(intent);

    }

    private void exibirInstrucoes() {

        ArrayList<Instrucao> instrucoes = new ArrayList<>();
        TypedArray arrayImagens = getResources().obtainTypedArray(R.array.conta_instrucoes_imagens);
        TypedArray arrayTitulos = getResources().obtainTypedArray(R.array.conta_instrucoes_titulos);
        TypedArray arrayDescricoes = getResources().obtainTypedArray(R.array.conta_instrucoes_descricoes);
        TypedArray arrayCorFundo = getResources().obtainTypedArray(R.array.conta_instrucoes_cor_fundo);

        // The loop bound comes from the background-colour array. Each slide takes the entry at the
        // same index from all four arrays, with 0 as the fallback for an entry that is not a
        // resource.
        for (int index = 0; index < arrayCorFundo.length(); index++) {
            Instrucao instrucao = new Instrucao();
            instrucao.setIndice(index);
            instrucao.setImagem(arrayImagens.getResourceId(index, 0));
            instrucao.setTitulo(arrayTitulos.getResourceId(index, 0));
            instrucao.setDescricao(arrayDescricoes.getResourceId(index, 0));
            instrucao.setCorFundo(arrayCorFundo.getResourceId(index, 0));

            instrucao.setCancelavel(true);

            instrucoes.add(instrucao);
        }
        // Each TypedArray is recycled once its values have been copied into the Instrucao objects.
        arrayImagens.recycle();
        arrayTitulos.recycle();
        arrayDescricoes.recycle();
        arrayCorFundo.recycle();

        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(InstrucoesContaActivity.class, true).getClass());
        intent.putExtra(InstrucoesActivity.INSTRUCOES, instrucoes);
        // The answer arrives in onActivityResult under REQUEST_CODE_INTRODUCAO, where OK starts
        // registration and cancel clears the first-access flag.
        startActivityForResult(intent, REQUEST_CODE_INTRODUCAO);

    }

    private void exibirInstrucoesMigracaoFidelidade() {
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(InstrucoesMigracaoActivity.class, true).getClass());
        startActivityForResult(intent, REQUEST_CODE_INTRODUCAO_MIGRACAO_FIDELIDADE);
    }

    private void exibirInstrucoesMigracaoNTK() {
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(InstrucoesMigracaoNTKActivity.class, true).getClass());
        // Shares the fidelity migration request code, so its result also runs the cookie copy and
        // clear in onActivityResult.
        startActivityForResult(intent, REQUEST_CODE_INTRODUCAO_MIGRACAO_FIDELIDADE);
    }

    private void iniciarConexaoDeBusca(){
        // The previous connection is cancelled so at most one search is in flight. The new one
        // uses textoProcurado as it is at this moment, together with the account cookie.
        if(conexao!=null)
            conexao.cancelar();
        conexao = new ConexaoDestaqueBusca(this, this.textoProcurado, ContaUtil.getCookie(this));
        conexao.iniciar();
    }

    private void mostrarProgressSpinnerBusca(){
        // Empties the list and detaches the adapter, then hides the no-result text and the hint
        // notice while the spinner shows. The timer path posts this call to the UI thread.
        this.listaDaBusca.clear();
        listViewBusca.setAdapter(null);
        buscaSemResultado.setVisibility(View.GONE);
        progressSpinnerBusca.setVisibility(View.VISIBLE);
        avisoPesquisaInteligente.setVisibility(View.GONE);
    }

    private void esconderProgressSpinnerBusca(){
        progressSpinnerBusca.setVisibility(View.GONE);
    }

    /**
     * Uses only the last known GPS fix; with no fix it returns false. Example: with a radius
     * string of "500" and a distance of 320 metres it returns true, while exactly 500 returns
     * false because the comparison is strict.
     */
    private boolean estaNaAreaShopping() throws SecurityException {

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location lastKnownLoc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        boolean estaNaArea = false;

        if (lastKnownLoc != null) {
            Location shoppingLocation = new Location("");
            // The coordinates and the radius are stored as string resources and parsed on each
            // call.
            shoppingLocation.setLatitude(Double.valueOf(getString(R.string.latitude_shopping)));
            shoppingLocation.setLongitude(Double.valueOf(getString(R.string.longitude_shopping)));

            float distance = lastKnownLoc.distanceTo(shoppingLocation);

            if (distance < Float.valueOf(getString(R.string.raio_geofence))) {
                estaNaArea = true;
            }
        }

        return estaNaArea;
    }

    private boolean permitiuGPS() {
        // Before Android M, dangerous permissions are granted at install, so the runtime check
        // applies only from M onward.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void exibirAlertaHabilitarBluetooth() {
        // The dialog ignores touches outside it. Ativar launches the system enable screen, whose
        // result comes back under REQUEST_CODE_BLUETOOTH_FULLLAB; Cancelar only dismisses.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.fulllab_titulo_dialog_bluetooth)
                .setMessage(R.string.fulllab_mensagem_dialog_bluetooth)
                .setPositiveButton(R.string.ativar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        activity.startActivityForResult(intent,REQUEST_CODE_BLUETOOTH_FULLLAB);
                    }
                }).setNegativeButton(getString(R.string.cancelar),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private void exibirIntervencaoFullLab() {
        // The data-sharing screen opens only while the user has neither accepted nor refused
        // sharing.
        if(!GerenciadorFullLab.aceitouCompartilharDados(this) && !GerenciadorFullLab.recusouCompartilharDados(this)) {
            Intent intent = new Intent(this, RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(IntervencaoFullLabActivity.class, true).getClass());
            startActivity(intent);
        }
    }

    private void criarAlertaPermissaoLocalizacaoNegada() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.fulllab_alerta_permissao_localizacao_negada));
        // The negative button opens the system application settings, where the location permission
        // can be granted by hand; the positive button only dismisses.
        builder.setNegativeButton(R.string.abrir_configuracoes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_SETTINGS);
                startActivity(intent);
            }
        });

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }


    @Override
    protected void onDestroy() {
        // Any pending search connection is cancelled and its reference dropped before the
        // superclass tears the activity down.
        if(this.conexao != null){
            this.conexao.cancelar();
            this.conexao = null;
        }
        super.onDestroy();
    }
}
