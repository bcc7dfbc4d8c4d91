/*
 * Downloads the user's receipt statement from the Mobilicidade service and shows it in a list that
 * can be refreshed from the menu, where tapping a receipt opens its detail screen. onCreate and
 * the refresh item both go through atualizarListaExtrato, which shows a cancelable loading dialog
 * and calls baixarExtrato. baixarExtrato encrypts the request and starts a
 * ConexaoExtratoMobilicidade, whose outcome comes back through the ConexaoListener callbacks. On
 * success the list is handed to an ExtratoMobilicidadeFragment. On error the outcome goes to
 * GerenciadorErrosMobilicidade, which was built with this activity as its listener, so
 * reiniciarConexao and exibirErro are how it calls back here.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.adapters.ExtratoMobilicidadeAdapter;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoExtratoMobilicidade;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.conexao.ConexaoRenovarAcessoUsuarioMobilicidade;
import br.com.ralratro.mobitsplaza.crypt.CipherRSA;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.ReciboMobilicidade;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;

import java.util.ArrayList;

public class ExtratoMobilicidadeActivity extends RalratroPlazaFragmentActivity implements ExtratoMobilicidadeFragment.OnReciboSelecionadoListener, GerenciadorErrosMobilicidade.GerenciadorMobilicidadeListener, ConexaoListener {

    public static final String EXTRATO = "extrato";

    /**
     * Download in flight; set to null when the user cancels the loading dialog, so onDestroy does
     * not cancel it a second time.
     */
    private ConexaoExtratoMobilicidade conexao;
    /**
     * Last statement received; starts empty and is replaced as a whole on each successful
     * download, never merged.
     */
    private ArrayList<ReciboMobilicidade> extrato;
    private ProgressDialog carregando;
    private Cliente cliente;
    private GerenciadorErrosMobilicidade gerenciadorErrosMobilicidade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.extrato_estacionamento);

        cliente = new Cliente(this);
        extrato = new ArrayList<>();

        // The activity is passed twice, once as the context and once as the
        // GerenciadorMobilicidadeListener that receives retries and error messages.
        gerenciadorErrosMobilicidade = new GerenciadorErrosMobilicidade(
                this,
                this
        );

        preencherLayoutListaVazia();

        // The first download starts at once, so the screen opens with the loading dialog showing.
        atualizarListaExtrato();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.sendScreenView(this, getString(R.string.ga_lista_extrato));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bt_atualizar, menu);
        return (super.onCreateOptionsMenu(menu));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_bt_atualizar) {
            Bundle params = new Bundle();
            // Each analytics value goes through truncarFirebase before being logged.
            params.putString("categoria", truncarFirebase(getString(R.string.ga_recibos_estacionamento)));
            this.getmFirebaseAnalytics().logEvent("recarregar_lista", params);
            atualizarListaExtrato();

            return true;
        }

        return (super.onOptionsItemSelected(item));
    }

    @Override
    public void conexaoRetornouComSucesso(Conexao conexao) {

        esconderCarregando();

        // Clears the manager's state on any success, before checking which connection returned.
        this.gerenciadorErrosMobilicidade.limpar();

        if (conexao instanceof ConexaoExtratoMobilicidade) {

            // Unchecked cast: this assumes the statement connection's result is an ArrayList of
            // ReciboMobilicidade.
            this.extrato = (ArrayList<ReciboMobilicidade>) conexao.getResultado();
            listarExtrato();

        } else if (conexao instanceof ConexaoRenovarAcessoUsuarioMobilicidade) {

            // A successful access renewal is handled by the manager rather than by this screen.
            this.gerenciadorErrosMobilicidade.conexaoRetornouComSucesso(conexao);
        }

    }

    @Override
    public void conexaoRetornouComErro(Conexao conexao) {

        Bundle params = new Bundle();
        params.putString("categoria", truncarFirebase(getString(R.string.ga_recibos_estacionamento)));
        params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
        params.putString("mensagem", truncarFirebase(conexao.getErro().getMensagem()));
        this.getmFirebaseAnalytics().logEvent("recarregar_lista", params);

        // Both error checks run, user token first, before either result is tested.
        int tipoErroUserToken = this.gerenciadorErrosMobilicidade.tratarErroUserToken(conexao, getString(R.string.ga_erro_ao_carregar_recibos));
        int tipoErroAccessToken = this.gerenciadorErrosMobilicidade.tratarErroAccessToken(conexao, getString(R.string.ga_erro_ao_carregar_recibos));

        // A user-token result of 3 always triggers renewal, whatever the access-token result is;
        // for example 3 and 4 still renews. In that branch, and when the access-token result is 4,
        // the loading dialog is not dismissed here.
        if (tipoErroUserToken == 3) {

            this.gerenciadorErrosMobilicidade.renovarAcessoUsuarioMobilicidade(this);

        } else if (tipoErroAccessToken != 4) {

            // The empty-list layout is shown only when nothing was loaded before, so a failed
            // refresh keeps the previous list on screen.
            if (this.extrato == null || this.extrato.isEmpty()) {
                exibirLayoutListaVazia(R.id.extrato_wrapper_layout, null);
            }

            esconderCarregando();
        }

    }

    @Override
    protected int idImgListaVazia() {
        return R.drawable.sem_notas;
    }

    @Override
    protected int idTextoListaVazia() {
        return R.string.nao_ha_pagamento_extrato;
    }

    @Override
    public void onReciboSelecionado(ReciboMobilicidade pagamento,
                                    int posicao, ExtratoMobilicidadeAdapter adapter) {
        Bundle params = new Bundle();
        params.putString("categoria", truncarFirebase(getString(R.string.ga_recibos_estacionamento)));
        this.getmFirebaseAnalytics().logEvent("selecionar_item_na_lista", params);

        // Asks the router for the activity registered for ReciboExtratoMobilicidadeActivity and
        // targets the class of the instance it returns; the receipt travels as the "recibo" extra.
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador()
                .encontrarActivityQueCorrespondeA(ReciboExtratoMobilicidadeActivity.class, true).getClass());
        intent.putExtra("recibo", pagamento);
        startActivity(intent);

    }

    @Override
    public void exibirErro(String mensagem) {
        Toast toast = Toast.makeText(this, mensagem, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void reiniciarConexao(Conexao conexao) {
        // Starts a new download without showing a dialog, using the same path as a refresh.
        baixarExtrato();
    }

    private void atualizarListaExtrato() {

        // The no-internet and empty overlays are cleared only when no statement is loaded;
        // otherwise the current list stays visible while reloading.
        if (extrato.size() == 0) {
            esconderLayoutSemInternet(R.id.extrato_wrapper_layout);
            esconderLayoutListaVazia();
        }

        exibirCarregando();
        baixarExtrato();
    }

    private void baixarExtrato() {
        try {
            // The Cliente is rebuilt on every download instead of reusing the one created in
            // onCreate.
            cliente = new Cliente(this);

            // A user id of 0 ends the download quietly: the dialog is hidden and no request or
            // message is made.
            if (cliente.getIdUsuario() == 0) {
                esconderCarregando();
                return;
            }

            // The user token and app key are sent as one form-encoded string, encrypted with the
            // public key from CipherRSA.
            String dados = CipherRSA.encryptData("userToken=" + cliente.getTokenMobilicidade() + "&appKey=" + getString(R.string.mobilicidade_api_key), CipherRSA.getPublicKey(this));

            conexao = new ConexaoExtratoMobilicidade(this, this, dados);
            conexao.iniciar();

        } catch (Exception e) {
            esconderCarregando();

            Toast toast = Toast.makeText(this, R.string.erro_criptografar_dados, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            e.printStackTrace();
        }
    }

    private void listarExtrato() {
        // An empty result shows the empty-list layout and leaves any fragment from an earlier load
        // in place.
        if (extrato.size() == 0) {
            esconderLayoutSemInternet(null);
            exibirLayoutListaVazia(R.id.extrato_wrapper_layout, null);
            return;
        }

        ExtratoMobilicidadeFragment lista = (ExtratoMobilicidadeFragment)
                RalratroPlazaApplication.getRoteador()
                        .encontrarFragmentQueCorrespondeA(ExtratoMobilicidadeFragment.class);

        Bundle b = new Bundle();
        // The list goes to the fragment under EXTRATO, the key that ExtratoMobilicidadeFragment
        // reads in onCreate.
        b.putParcelableArrayList(EXTRATO, extrato);

        lista.setArguments(b);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.extrato_lista_frag, lista);

        // The result can arrive after the activity's state has been saved, when a plain commit
        // would throw, so the commit allows state loss.
        ft.commitAllowingStateLoss();
    }

    private void esconderCarregando() {
        if (this.carregando != null && this.carregando.isShowing()) {
            this.carregando.dismiss();
        }
    }

    private void exibirCarregando() {
        // A new dialog is created on every call and stored here, replacing the reference to any
        // earlier one.
        this.carregando = ProgressDialog.show(this, null, getString(R.string.carregando), true);
        this.carregando.setCancelable(true);
        this.carregando.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog also cancels the pending download.
                if (conexao != null) {
                    conexao.cancelar();
                    conexao = null;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        if (this.conexao != null) {
            this.conexao.cancelar();
            this.conexao = null;
        }

        if (this.gerenciadorErrosMobilicidade != null) {
            // The renewal connection belongs to the manager, so the manager is asked to cancel it.
            this.gerenciadorErrosMobilicidade.cancelarConexaoRenovarUsuario();
        }

        super.onDestroy();
    }

    /**
     * Neither event hook does anything on this screen.
     */
    @Override
    public void sendEventDimension(String category, String action, String dimension) {

    }

    @Override
    public void sendEventLabel(String category, String action, String screenName, String label) {

    }
}
