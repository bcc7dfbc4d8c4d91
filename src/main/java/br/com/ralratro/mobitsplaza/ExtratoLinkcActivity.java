/*
 * Loads the user's receipts over the network and lists them in ExtratoLinkcFragment, or shows the
 * empty-list layout when none come back or the request fails. onCreate and the refresh menu item
 * both go through atualizarListaExtrato. That method hides the no-internet and empty layouts
 * before baixarExtrato starts a request behind a cancelable progress dialog. The ConexaoListener
 * callbacks dismiss the dialog and either hand the received list to listarExtrato or show the
 * empty state. A tapped receipt comes back through OnReciboSelecionadoListener and opens the
 * receipt screen.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.adapters.ExtratoLinkcAdapter;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoExtratoLinkc;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.ReciboLinkc;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;

import java.util.ArrayList;

public class ExtratoLinkcActivity extends RalratroPlazaFragmentActivity implements ConexaoListener, ExtratoLinkcFragment.OnReciboSelecionadoListener {

    /**
     * Argument key under which the receipt list is handed to ExtratoLinkcFragment.
     */
    public static final String EXTRATO_LINKC = "extrato_linkc";

    private Cliente cliente;
    private ArrayList<ReciboLinkc> extrato;


    protected ConexaoExtratoLinkc conexaoLinkc;

    protected ProgressDialog carregando;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.extrato_estacionamento);
        cliente = new Cliente(this);
        extrato = new ArrayList<ReciboLinkc>();
        // The empty-list layout is prepared before the first request, which hides it again at
        // once.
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
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_bt_atualizar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == R.id.menu_bt_atualizar) {
            Bundle bundle = new Bundle();
            // Both analytics events tag the same category, passed through truncarFirebase before
            // logging.
            bundle.putString("categoria", truncarFirebase(getString(R.string.ga_recibos_estacionamento)));
            getmFirebaseAnalytics().logEvent("recarregar_lista", bundle);
            atualizarListaExtrato();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int idImgListaVazia() {
        return R.drawable.sem_notas;
    }

    @Override
    protected int idTextoListaVazia(){
        return R.string.nao_ha_pagamento_extrato;
    }

    @Override
    public void onReciboSelecionado(ReciboLinkc recibo, int posicaoInicial, ExtratoLinkcAdapter adapter) {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_recibos_estacionamento)));
        getmFirebaseAnalytics().logEvent("selecionar_item_na_lista", bundle);
        // The router returns an activity instance; only its class is used, to target the Intent.
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ReciboLinkcActivity.class, true).getClass());
        // The receipt travels under the key recibo_linkc, which the receiving screen has to read.
        intent.putExtra("recibo_linkc", recibo);
        startActivity(intent);

    }
    @Override
    public void conexaoRetornouComSucesso(Conexao conexao) {
        if (carregando.isShowing())
            carregando.dismiss();
        // Unchecked cast: the result is taken to be an ArrayList of ReciboLinkc and replaces the
        // previous list.
        extrato = (ArrayList<ReciboLinkc>) conexao.getResultado();
        listarExtrato();
    }

    @Override
    public void conexaoRetornouComErro(Conexao conexao) {
        if (carregando.isShowing())
            carregando.dismiss();
        // A failed request shows the same empty layout as an empty result, with no error message.
        exibirLayoutListaVazia(R.id.extrato_wrapper_layout, null);
    }

    private void atualizarListaExtrato() {
        esconderLayoutSemInternet(R.id.extrato_wrapper_layout);
        esconderLayoutListaVazia();
        baixarExtrato();
    }

    private void baixarExtrato() {
        // This request is keyed by the client's UUId rather than by a session cookie.
        conexaoLinkc = new ConexaoExtratoLinkc(this, cliente.getUUId());
        conexaoLinkc.iniciar();

        carregando = ProgressDialog.show(this, null, getString(R.string.carregando), true);
        carregando.setCancelable(true);
        carregando.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling only stops the request; the activity stays open, unlike the loyalty
                // statement screen.
                if (conexaoLinkc != null) {
                    conexaoLinkc.cancelar();
                    conexaoLinkc = null;
                }
            }
        });
    }

    private void listarExtrato() {
        // An empty list never builds a fragment, so this method only hands ExtratoLinkcFragment a
        // non-empty list.
        if (extrato.size() == 0){
            esconderLayoutSemInternet(null);
            exibirLayoutListaVazia(R.id.extrato_wrapper_layout, null);
            return;
        }
        ExtratoLinkcFragment fragment = (ExtratoLinkcFragment) RalratroPlazaApplication.getRoteador().encontrarFragmentQueCorrespondeA(ExtratoLinkcFragment.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(EXTRATO_LINKC, extrato);
        // No posicaoInicial is put in the bundle, so the fragment starts with no preselected row.
        fragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.extrato_lista_frag, fragment);
        // Allows committing after state is saved, since the callback can arrive then; a plain
        // commit would throw.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        if (carregando != null && carregando.isShowing())
            carregando.dismiss();
        if (conexaoLinkc != null) {
            conexaoLinkc.cancelar();
            conexaoLinkc = null;
        }
        super.onDestroy();
    }
}
