/*
 * Picks one parking payment mode from a manifest meta-data integer and routes the user through it.
 * onCreate sets at most one of the five mode flags, and exibirPagamento uses it: with no account
 * cookie it opens the account screen, and in the NTK, Mobilicidade and NEPOS modes with no stored
 * customer code it opens that mode's intervention screen. Those screens are started with request
 * code 4000, otherwise the mode's fragment is swapped into estacionamento_frag. A 4000 result of
 * OK reruns that routing and a cancel closes the screen. The options menu depends on the same
 * flag. A parking spot number and its save time live in shared preferences and drive the spot
 * reminder hooks.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.ContaUtil;
import br.com.ralratro.mobitsplaza.util.PagarEstacionamentoUtil;

import java.util.ArrayList;
import java.util.Date;

public class EstacionamentoActivity extends RalratroPlazaFragmentActivity {

    /**
     * Tag used when onCreate logs a failed meta-data lookup.
     */
    public static String TAG = "EstacionamentoActivity";

    private static final int REQUEST_BARCODE = 1001;

    /**
     * Mode flags: onCreate sets at most one of them true, and the menu, item and payment dispatch
     * below each test them in their own fixed order.
     */
    protected boolean pagamentoNTK;
    protected boolean pagamentoWPS;
    protected boolean pagamentoMobilicidade;
    protected boolean pagamentoNEPOS;
    protected boolean pagamentoLinkc;
    /**
     * Only assigned in the NTK, Mobilicidade and NEPOS paths, and rebuilt before each use there so
     * codes stored by a login screen are seen after it returns.
     */
    protected Cliente cliente;
    /**
     * Set in onPrepareOptionsMenu; exibirDialogApagarCartao shows its last four digits, so the
     * dialog reads whatever the last menu preparation stored.
     */
    private String cartaoMascarado;
    /**
     * Kept so the anonymous dialog listener can pass this activity as a Context.
     */
    private Activity activity;

    /**
     * Looked up in exibirLocalizarVaga each time it is called.
     */
    private RelativeLayout localizaVagaLayout;
    private String codBarras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout holds the estacionamento_frag container that each mostrarEstacionamento
        // method replaces into.
        setContentView(R.layout.estacionamento);

        this.activity = this;

        codBarras = "";

        // All flags start false so that if the meta-data cannot be read, exibirPagamento finds no
        // mode and shows nothing.
        pagamentoNTK = false;
        pagamentoWPS = false;
        pagamentoMobilicidade = false;
        pagamentoNEPOS = false;
        pagamentoLinkc = false;

        try {
            // GET_META_DATA is needed for metaData to be filled in from the manifest application
            // entry.
            ApplicationInfo ai = getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle aBundle = ai.metaData;
            // Falls back to the sem_pagamento resource value when the key is absent; a value that
            // equals none of the five mode integers sets no flag. Example: if the meta-data equals
            // the pagamento_nepos value, the chain reaches the NEPOS branch, sets pagamentoNEPOS
            // and builds cliente.
            int pagamentoDisponivel = aBundle.getInt("PAGAMENTO_DISPONIVEL", getResources().getInteger(R.integer.sem_pagamento));

            if (pagamentoDisponivel == getResources().getInteger(R.integer.pagamento_ntk)) {
                pagamentoNTK = true;
                cliente = new Cliente(this);
            } else if (pagamentoDisponivel == getResources().getInteger(R.integer.pagamento_wps)) {
                pagamentoWPS = true;
            } else if (pagamentoDisponivel == getResources().getInteger(R.integer.pagamento_mobilicidade)) {
                pagamentoMobilicidade = true;
                cliente = new Cliente(this);
            } else if (pagamentoDisponivel == getResources().getInteger(R.integer.pagamento_nepos)) {
                pagamentoNEPOS = true;
                cliente = new Cliente(this);
            } else if (pagamentoDisponivel == getResources().getInteger(R.integer.pagamento_linkc)) {
                pagamentoLinkc = true;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        // Runs the account and customer-code checks right away, which may leave this screen for a
        // 4000 result.
        exibirPagamento();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilding the menu on every resume makes onPrepareOptionsMenu re-read the stored card,
        // so the delete item follows changes made on other screens.
        supportInvalidateOptionsMenu();

        AnalyticsUtils.sendScreenView(this, getString(R.string.ga_estacionamento));
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        // Runs each time fragments resume, so the spot reminder is redrawn after coming back from
        // any screen.
        exibirLembreteVaga();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();

        // Only the menu for the active mode is inflated; with no mode set, only what the
        // superclass adds remains.
        if (pagamentoWPS) {
            menuInflater.inflate(R.menu.menu_bt_comprovantes, menu);
        } else if (pagamentoNTK) {
            menuInflater.inflate(R.menu.menu_bt_ntk_opcoes, menu);
        } else if (pagamentoMobilicidade) {
            menuInflater.inflate(R.menu.menu_bt_mobilicidade_opcoes, menu);
        } else if (pagamentoNEPOS) {
            menuInflater.inflate(R.menu.menu_bt_nepos_opcoes, menu);
        } else if (pagamentoLinkc) {
            menuInflater.inflate(R.menu.menu_bt_mais_opcoes_linkc, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The delete-card item is only shown or hidden in NTK and NEPOS modes; in other modes it
        // is left as inflated.
        MenuItem menuItem = menu.findItem(R.id.menu_bt_apagar_cartao);

        if (pagamentoNTK) {
            cartaoMascarado = PagarEstacionamentoUtil.recuperarCartaoMascaradoNTK(this, cliente.getCodigoNTK());

            // An empty masked card means nothing is stored for this customer code, so there is
            // nothing to delete.
            if (cartaoMascarado.equalsIgnoreCase("")) {
                menuItem.setVisible(false);
            } else {
                menuItem.setVisible(true);
            }
        } else if (pagamentoNEPOS) {
            cartaoMascarado = PagarEstacionamentoUtil.recuperarCartaoMascaradoNEPOS(this, cliente.getCodigoNEPOS());

            if (cartaoMascarado.isEmpty()) {
                menuItem.setVisible(false);
            } else {
                menuItem.setVisible(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each item id opens its screen and consumes the event; any other id goes to the
        // superclass.
        if (item.getItemId() == R.id.menu_bt_comprovantes) {
            irParaExtratoWPS();
            return true;
        } else if (item.getItemId() == R.id.menu_bt_apagar_cartao) {
            exibirDialogApagarCartao();
            return true;
        } else if (item.getItemId() == R.id.menu_bt_comprovantes_ntk) {
            irParaExtratoNTK();
            return true;
        } else if (item.getItemId() == R.id.menu_bt_sobre_mobilicidade) {
            irParaSobreMobilicidade();
            return true;
        } else if (item.getItemId() == R.id.menu_bt_comprovantes_mobilicidade) {
            irParaExtratoMobilicidade();
            return true;
        } else if (item.getItemId() == R.id.menu_bt_comprovantes_nepos) {
            irParaExtratoNEPOS();
            return true;
        } else if (item.getItemId() == R.id.menu_bt_comprovantes_linkc) {
            irParaExtratoLinkc();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 4000 is the request code of the account and intervention screens. OK reruns
        // exibirPagamento, which checks the cookie and customer code again. Cancel closes this
        // screen. Any other result code leaves it as it is.
        if (requestCode == 4000) {
            if (resultCode == RESULT_OK) {
                exibirPagamento();
            } else if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }
    }

    protected void exibirPagamento() {
        // With no mode set, the method does nothing and the fragment container stays empty.
        if (pagamentoWPS || pagamentoNTK || pagamentoMobilicidade || pagamentoNEPOS || pagamentoLinkc) {

            // An empty cookie means no signed-in account. Returning here keeps the mode fragment
            // hidden until the account screen reports OK.
            if (ContaUtil.getCookie(this).equalsIgnoreCase("")) {
                irParaEntrarConta();
                return;
            }

            if (pagamentoWPS) {
                mostrarEstacionamentoWPS();
            } else if (pagamentoNTK) {
                // Rebuilt so a code saved by the intervention screen is read on the pass that
                // follows a 4000 OK.
                cliente = new Cliente(this);

                if (cliente.getCodigoNTK().equalsIgnoreCase("")) {
                    irParaLoginNTK();
                } else {
                    mostrarEstacionamentoNTK();
                }
            } else if (pagamentoMobilicidade) {
                cliente = new Cliente(this);

                if (cliente.getCodigoMobilicidade().equalsIgnoreCase("")) {
                    irParaLoginMobilicidade();
                } else {
                    mostrarEstacionamentoMobilicidade();
                }
            } else if (pagamentoNEPOS) {
                cliente = new Cliente(this);

                if (cliente.getCodigoNEPOS().isEmpty()) {
                    irParaAutorizacaoNEPOS();
                } else {
                    mostrarEstacionamentoNEPOS();
                }
            } else if (pagamentoLinkc) {
                // WPS and Linkc need no customer code, so their fragments are shown once the
                // account check passes.
                mostrarEstacionamentoLinkc();
            }
        }
    }

    @SuppressWarnings("unused")
    public void localizarVaga(View v) {
        Bundle bundle = new Bundle();
        // The search event is logged before the plate is read, so it is also sent when the plate
        // is empty.
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_placa_estacionamento)));
        getmFirebaseAnalytics().logEvent("buscar_conteudo", bundle);

        EditText placaCarro = (EditText) findViewById(R.id.placa_carro);
        // Trimmed first, so a plate of only spaces counts as empty and gives the toast instead of
        // the search.
        String placa = placaCarro.getText().toString().trim();
        if (placa != null && placa.length() > 0) {
            // The target activity class comes from the router, and the plate travels as the
            // placaCarro extra.
            Intent it = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarVagasActivity.class, true).getClass());
            it.putExtra("placaCarro", placa);
            startActivity(it);
        } else {
            Toast t = Toast.makeText(this, R.string.park_assist_placa_vazia, Toast.LENGTH_SHORT);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
        }
    }

    /**
     * Pairs a floor string with its list of sector strings; the constructor keeps the list
     * reference it is given.
     */
    public static class EstacionamentoHolder {
        public String piso;
        public ArrayList<String> setores;

        public EstacionamentoHolder(String piso, ArrayList<String> setores) {
            this.piso = piso;
            this.setores = setores;
        }
    }

    /**
     * Yes deletes the stored card for the active mode, then refreshes the menu and logs
     * apagar_item; No only closes the dialog.
     */
    protected void exibirDialogApagarCartao() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.apagar_cartao))
                .setMessage(getString(R.string.apagar_cartao_mensagem) + " " + PagarEstacionamentoUtil.retornaQuatroUltimosDigitos(cartaoMascarado) + "?")
                .setPositiveButton(getString(R.string.sim), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (pagamentoNTK) {
                            PagarEstacionamentoUtil.apagarCartaoSalvoNTK(activity, cliente.getCodigoNTK());
                        } else if (pagamentoNEPOS) {
                            PagarEstacionamentoUtil.apagarCartaoSalvoNEPOS(activity, cliente.getCodigoNEPOS());
                        }

                        // Makes onPrepareOptionsMenu re-read the stored card, so the delete item
                        // is updated at once.
                        supportInvalidateOptionsMenu();

                        Bundle bundle = new Bundle();
                        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
                        bundle.putString("item_tipo", truncarFirebase(getString(R.string.ga_cartao_de_credito)));
                        getmFirebaseAnalytics().logEvent("apagar_item", bundle);
                    }
                })
                .setNegativeButton(getString(R.string.nao), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .create()
                .show();
    }

    /**
     * A non-null stored spot shows the saved reminder with its time; null shows the spot options
     * instead.
     */
    private void exibirLembreteVaga() {
        String num = buscarVaga();

        if (num != null) {
            long data = buscarDataVaga();
            exibirVagaSalva(num, data);
        } else {
            exibirOpcoesDeVaga();
        }
    }

    /**
     * Empty here, as is exibirVagaSalva; nothing is drawn for the spot reminder unless a subclass
     * overrides them.
     */
    protected void exibirOpcoesDeVaga() {
    }

    protected void exibirVagaSalva(String num, long data) {
    }

    private void irParaExtratoWPS() {
        // Statement screens are started without a request code, so their return never reaches
        // onActivityResult's 4000 branch.
        Intent it = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ExtratoWPSActivity.class, true).getClass());
        startActivity(it);
    }

    private void irParaExtratoNTK() {
        Intent it = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ExtratoNTKActivity.class, true).getClass());
        startActivity(it);
    }

    private void irParaEntrarConta() {
        // The index_tela extra tells the account screen it was opened from parking, and request
        // code 4000 brings its result back to onActivityResult.
        Intent it = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(CadastrarContaActivity.class, true).getClass());
        it.putExtra("index_tela", CadastrarContaActivity.TELA_ESTACIONAMENTO);
        startActivityForResult(it, 4000);
    }

    private void irParaSobreMobilicidade() {
        Intent it = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(SobreMobilicidadeActivity.class, true).getClass());
        startActivity(it);
    }

    private void irParaExtratoNEPOS() {
        Intent it = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ExtratoNEPOSActivity.class, true).getClass());
        startActivity(it);
    }

    private void irParaExtratoLinkc() {
        Intent it = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ExtratoLinkcActivity.class, true).getClass());
        startActivity(it);
    }

    private void irParaExtratoMobilicidade() {
        Intent it = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ExtratoMobilicidadeActivity.class, true).getClass());
        startActivity(it);
    }

    private void mostrarEstacionamentoWPS() {
        // replace swaps out any fragment already in estacionamento_frag, so running
        // exibirPagamento again after a 4000 result leaves a single fragment there.
        EstacionamentoWPSFragment frag = (EstacionamentoWPSFragment) RalratroPlazaApplication.getRoteador().encontrarFragmentQueCorrespondeA(EstacionamentoWPSFragment.class);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.estacionamento_frag, frag);
        fragmentTransaction.commit();
    }

    private void mostrarEstacionamentoMobilicidade() {
        EstacionamentoMobilicidadeFragment frag = (EstacionamentoMobilicidadeFragment) RalratroPlazaApplication.getRoteador().encontrarFragmentQueCorrespondeA(EstacionamentoMobilicidadeFragment.class);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.estacionamento_frag, frag);
        fragmentTransaction.commit();
    }

    public void mostrarEstacionamentoNTK() {
        // Rebuilds cliente and the menu before showing the fragment, so the delete item reflects
        // this customer's stored card.
        cliente = new Cliente(this);

        supportInvalidateOptionsMenu();

        EstacionamentoNTKFragment frag = (EstacionamentoNTKFragment) RalratroPlazaApplication.getRoteador().encontrarFragmentQueCorrespondeA(EstacionamentoNTKFragment.class);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.estacionamento_frag, frag);
        fragmentTransaction.commit();
    }

    public void mostrarEstacionamentoNEPOS() {
        // Same order as the NTK method: fresh cliente, then the menu, then the fragment swap.
        cliente = new Cliente(this);

        supportInvalidateOptionsMenu();

        EstacionamentoNEPOSFragment frag = (EstacionamentoNEPOSFragment) RalratroPlazaApplication.getRoteador().encontrarFragmentQueCorrespondeA(EstacionamentoNEPOSFragment.class);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.estacionamento_frag, frag);
        fragmentTransaction.commit();
    }

    public void mostrarEstacionamentoLinkc() {
        EstacionamentoLinkcFragment frag = (EstacionamentoLinkcFragment) RalratroPlazaApplication.getRoteador().encontrarFragmentQueCorrespondeA(EstacionamentoLinkcFragment.class);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.estacionamento_frag, frag);
        fragmentTransaction.commit();
    }

    private void irParaLoginNTK() {
        // The intervention screens return through request code 4000, so OK shows the fragment and
        // cancel closes this screen.
        Intent it = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(IntervencaoNTKActivity.class, true).getClass());
        startActivityForResult(it, 4000);
    }

    private void irParaLoginMobilicidade() {
        Intent it = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(IntervencaoMobilicidadeActivity.class, true).getClass());
        startActivityForResult(it, 4000);
    }

    private void irParaAutorizacaoNEPOS() {
        Intent it = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(IntervencaoNEPOSActivity.class, true).getClass());
        startActivityForResult(it, 4000);
    }

    protected void exibirLocalizarVaga() {
        // Only makes the spot search panel visible; nothing in this class hides it again.
        localizaVagaLayout = (RelativeLayout) findViewById(R.id.estacionamento_localiza_vaga);
        localizaVagaLayout.setVisibility(View.VISIBLE);
    }

    protected void limparVagaSalva() {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
        getmFirebaseAnalytics().logEvent("apagar_item", bundle);

        // commit writes at once, so the exibirLembreteVaga call below already reads the cleared
        // values. A null vaga removes the key, so buscarVaga returns null and the options path is
        // taken.
        SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE).edit();
        editor.putString("vaga", null);
        editor.putLong("dataVaga", 0);
        editor.commit();

        exibirLembreteVaga();
    }

    protected void salvarVaga(String num) {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
        getmFirebaseAnalytics().logEvent("salvar_item", bundle);

        // Stores the spot with the current time in epoch milliseconds; the synchronous commit lets
        // the redraw below see it at once.
        SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE).edit();
        editor.putString("vaga", num);
        editor.putLong("dataVaga", new Date().getTime());
        editor.commit();

        exibirLembreteVaga();
    }

    private String buscarVaga() {
        SharedPreferences prefs = getSharedPreferences(getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE);
        // Null when no spot was ever saved or after limparVagaSalva.
        return prefs.getString("vaga", null);
    }

    private long buscarDataVaga() {
        SharedPreferences prefs = getSharedPreferences(getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE);
        // 0 when no time is stored.
        return prefs.getLong("dataVaga", 0);
    }
}
