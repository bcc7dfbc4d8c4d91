/*
 * Fetches the customer's loyalty statement over the network and shows it in a fragment. The screen
 * closes on failure or when the user cancels the wait. onCreate starts the request through
 * baixarExtrato, and a cancelable progress dialog covers it. The ConexaoListener callbacks then
 * dismiss that dialog and either save the returned Cliente and place ExtratoFidelidadeFragment, or
 * show an error toast and finish. The fields conexao and carregando are shared with onDestroy,
 * which cancels a pending request and dismisses a visible dialog.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoExtratoFidelidade;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.ContaUtil;

public class ExtratoFidelidadeActivity extends RalratroPlazaFragmentActivity implements ConexaoListener {

    protected ConexaoExtratoFidelidade conexao;
    protected ProgressDialog carregando;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.extrato_fidelidade);
        baixarExtrato();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.sendScreenView(this, getString(R.string.ga_extrato_fidelidade));
    }

    @Override
    public void conexaoRetornouComSucesso(Conexao conexao) {
        // Both callbacks check the connection type and ignore any other Conexao that reports to
        // this listener.
        if (conexao instanceof ConexaoExtratoFidelidade) {
            if (carregando.isShowing())
                carregando.dismiss();

            Cliente cliente = (Cliente) conexao.getResultado();
            // Saved before the fragment is placed; the fragment receives no arguments and builds
            // its own Cliente from the activity context.
            cliente.salvar(this);
            exibirExtrato();
        }
    }

    @Override
    public void conexaoRetornouComErro(Conexao conexao) {
        if (conexao instanceof ConexaoExtratoFidelidade) {
            if (carregando.isShowing())
                carregando.dismiss();

            // An empty server message falls back to the generic loyalty connection error string.
            if (!conexao.getErro().getMensagem().equals("")) {
                Toast.makeText(ExtratoFidelidadeActivity.this,
                        conexao.getErro().getMensagem(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ExtratoFidelidadeActivity.this,
                        R.string.erro_conexao_fidelidade, Toast.LENGTH_SHORT).show();
            }
            finish();
        }
    }

    private void baixarExtrato() {
        // The request carries the session cookie obtained from ContaUtil.
        conexao = new ConexaoExtratoFidelidade(this, ContaUtil.getCookie(this));
        conexao.iniciar();

        carregando = ProgressDialog.show(this, null, getString(R.string.carregando), true);
        carregando.setCancelable(true);
        carregando.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the wait closes the whole screen; onDestroy then cancels the request
                // still in flight.
                finish();
            }
        });
    }

    private void exibirExtrato() {
        ExtratoFidelidadeFragment fragment = (ExtratoFidelidadeFragment) RalratroPlazaApplication.getRoteador().encontrarFragmentQueCorrespondeA(ExtratoFidelidadeFragment.class);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.extrato_frag, fragment);
        // The result may arrive after the activity state is saved, when a plain commit would throw
        // IllegalStateException.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        if (conexao != null) {
            conexao.cancelar();
            conexao = null;
        }
        if (carregando != null && carregando.isShowing())
            carregando.dismiss();
        super.onDestroy();
    }
}
