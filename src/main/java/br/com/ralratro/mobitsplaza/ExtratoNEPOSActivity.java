/*
 * Downloads the user's NEPOS receipt statement and lists it, with a menu refresh and a detail
 * screen opened on tap. atualizarListaExtrato clears the overlays and calls baixarExtrato, which
 * starts a ConexaoExtratoNEPOS and then shows a cancelable loading dialog. The success callback
 * passes the list to an ExtratoNEPOSFragment through a bundle. The error callback shows the empty
 * layout and reacts to validation and unauthorized statuses, closing the screen on the latter.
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

import br.com.ralratro.mobitsplaza.adapters.ExtratoNEPOSAdapter;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoExtratoNEPOS;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.ReciboNEPOS;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;

import java.util.ArrayList;

public class ExtratoNEPOSActivity extends RalratroPlazaFragmentActivity implements ConexaoListener, ExtratoNEPOSFragment.OnReciboSelecionadoListener {

    public static final String EXTRATO = "extrato";

    /**
     * Protected, like carregando, so subclasses can reach the running download and its dialog.
     */
    protected ConexaoExtratoNEPOS conexaoNEPOS;
    private ArrayList<ReciboNEPOS> extrato;
    protected ProgressDialog carregando;
    private Cliente cliente;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.extrato_estacionamento);

        // Built once in onCreate and reused by every refresh.
        cliente = new Cliente(this);
        extrato = new ArrayList<>();

        preencherLayoutListaVazia();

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
            params.putString("categoria", truncarFirebase(getString(R.string.ga_recibos_estacionamento)));
            this.getmFirebaseAnalytics().logEvent("recarregar_lista", params);
            atualizarListaExtrato();

            return true;
        }

        return (super.onOptionsItemSelected(item));
    }

    @Override
    public void conexaoRetornouComSucesso(Conexao conexao) {
        // Assumes carregando was set by baixarExtrato, which creates the dialog right after
        // starting the connection that calls back here.
        if (carregando.isShowing())
            carregando.dismiss();

        // Unchecked cast: the connection's result is taken as an ArrayList of ReciboNEPOS.
        extrato = (ArrayList<ReciboNEPOS>) conexao.getResultado();

        listarExtrato();
    }

    @Override
    public void conexaoRetornouComErro(Conexao conexao) {
        if (carregando.isShowing())
            carregando.dismiss();

        // Every error shows the empty-list layout, even when a list was already loaded.
        exibirLayoutListaVazia(R.id.extrato_wrapper_layout, null);

        if (conexao.getErro().getStatus() == ErroConexaoException.ERRO_VALIDACAO) {
            // A validation error with an empty message falls back to the generic connection text;
            // otherwise the server's message is shown.
            if (conexao.getErro().getMensagem().equalsIgnoreCase("")) {
                Toast.makeText(ExtratoNEPOSActivity.this, R.string.erro_conexao_generico, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ExtratoNEPOSActivity.this, conexao.getErro().getMensagem(), Toast.LENGTH_SHORT).show();
            }
        }

        // An unauthorized status shows the session-expired toast, logs the failed reload, and
        // closes this screen.
        if (conexao.getErro().getStatus() == ErroConexaoException.NAO_AUTORIZADO) {
            Toast toast = Toast.makeText(this,
                    R.string.erro_sessao_expirada, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            Bundle params = new Bundle();
            params.putString("categoria", truncarFirebase(getString(R.string.ga_recibos_estacionamento)));
            params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
            params.putString("mensagem", truncarFirebase(getString(R.string.ga_sessao_expirada)));
            this.getmFirebaseAnalytics().logEvent("recarregar_lista", params);

            finish();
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
    public void onReciboSelecionado(ReciboNEPOS pagamento,
                                    int posicao, ExtratoNEPOSAdapter adapter) {
        Bundle params = new Bundle();
        params.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
        this.getmFirebaseAnalytics().logEvent("selecionar_item_na_lista", params);

        // The router supplies the activity registered for ReciboNEPOSActivity, and the receipt is
        // passed as the "recibo" extra.
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ReciboNEPOSActivity.class, true).getClass());
        intent.putExtra("recibo", pagamento);
        startActivity(intent);
    }

    private void atualizarListaExtrato() {
        // Unlike a first load, a refresh always clears both overlays before downloading.
        esconderLayoutSemInternet(R.id.extrato_wrapper_layout);
        esconderLayoutListaVazia();

        baixarExtrato();
    }

    private void baixarExtrato() {
        // With user id 0 nothing is requested and no dialog is shown.
        if (cliente.getIdUsuario() == 0) {
            return;
        }

        conexaoNEPOS = new ConexaoExtratoNEPOS(this, cliente);
        conexaoNEPOS.iniciar();

        // The dialog appears only after the connection has started, and cancelling it cancels that
        // connection.
        carregando = ProgressDialog.show(this, null, getString(R.string.carregando), true);
        carregando.setCancelable(true);
        carregando.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (conexaoNEPOS != null) {
                    conexaoNEPOS.cancelar();
                    conexaoNEPOS = null;
                }
            }
        });
    }

    private void listarExtrato() {
        // An empty result shows the empty layout and leaves any earlier fragment in place.
        if (extrato.size() == 0) {
            esconderLayoutSemInternet(null);
            exibirLayoutListaVazia(R.id.extrato_wrapper_layout, null);
            return;
        }

        ExtratoNEPOSFragment lista = (ExtratoNEPOSFragment) RalratroPlazaApplication.getRoteador()
                .encontrarFragmentQueCorrespondeA(ExtratoNEPOSFragment.class);

        Bundle b = new Bundle();
        b.putParcelableArrayList(EXTRATO, extrato);

        lista.setArguments(b);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.extrato_lista_frag, lista);

        // Allows state loss because the result can arrive after the activity has saved its state.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        if (this.conexaoNEPOS != null) {
            this.conexaoNEPOS.cancelar();
            this.conexaoNEPOS = null;
        }

        // The dialog is dismissed as well, so it is not left attached to a destroyed activity.
        if (carregando != null && carregando.isShowing())
            carregando.dismiss();

        super.onDestroy();
    }
}
