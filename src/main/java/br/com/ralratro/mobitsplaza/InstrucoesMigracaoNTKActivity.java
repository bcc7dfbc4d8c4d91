/*
 * Explains a migration step and, when the user continues, links the locally stored NTK data to the
 * user's account on the server. A continue click logs an analytics event, shows a progress dialog
 * that cannot be cancelled, and starts ConexaoVincularNTKConta with the saved cookie, the NTK JSON
 * and the notification token. This activity is the connection's listener. On success it saves the
 * returned Cliente. If the client id is 0 it opens account registration; otherwise it stores the
 * response cookie and finishes. Every success or error outcome is logged as a "login_concluido"
 * event, and onDestroy cancels a pending request and hides the dialog.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.conexao.ConexaoVincularNTKConta;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.ContaUtil;

public class InstrucoesMigracaoNTKActivity extends RalratroPlazaFragmentActivity implements ConexaoListener {

    /**
     * Request code for the registration screen; onActivityResult handles only results that carry
     * this code.
     */
    private static final int LOGIN_REQUEST_CODE = 1;
    private TextView cancelar;
    private Button concluir;
    /**
     * Created each time a link request starts and null before the first one, which is why
     * onDestroy checks for null before hiding it.
     */
    protected ProgressDialog carregando;


    /**
     * Kept so onDestroy can cancel a request still in flight; onDestroy also clears it.
     */
    private ConexaoVincularNTKConta conexaoVincularNTKConta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instrucao_migracao_ntk);

        cancelar = (TextView)findViewById(R.id.instrucao_migracao_ntk_cancelar);
        concluir = (Button)findViewById(R.id.instrucao_migracao_ntk_proximo);

        concluir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                concluir();
            }
        });

        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelar();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, so returning to this screen from another one counts as a new
        // screen view.
        AnalyticsUtils.sendScreenView(this,getString(R.string.ga_instrucao_migracao_parceiro_estacionamento));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK is passed on to the caller. Any other result still closes the screen, and the
        // caller then gets Android's default RESULT_CANCELED unless a result was set earlier.
        if (requestCode == LOGIN_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
            }
            finish();
        }
    }

    @Override
    public void conexaoRetornouComSucesso(Conexao conexao) {

        // The dialog is hidden first, so every outcome below leaves it dismissed.
        esconderCarregando();

        Cliente cliente = (Cliente) conexao.getResultado();

        // The client is saved before the branch, so a result with id 0 is stored as well.
        cliente.salvar(this);

        // An id of 0 takes the registration path: failure is logged with the "account does not
        // exist" message, the NTK JSON is cleared, and registration is opened before this screen
        // finishes.
        if (cliente.getIdCliente() == 0) {
            Bundle bundle = new Bundle();
            bundle.putString("categoria",truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
            bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
            bundle.putString("mensagem", truncarFirebase(getString(R.string.ga_cliente_conta_shopping_nao_existente)));
            getmFirebaseAnalytics().logEvent("login_concluido",bundle);
            irParaCadastro();
            finish();
        }
        else {
            Bundle bundle = new Bundle();
            bundle.putString("categoria",truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
            bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
            getmFirebaseAnalytics().logEvent("login_concluido",bundle);
            // Only the branch with an existing client stores the cookie returned by the
            // connection.
            ContaUtil.setCookie(this, conexao.getCookie());
            finish();
        }
    }

    @Override
    public void conexaoRetornouComErro(Conexao conexao) {
        esconderCarregando();

        // When the status is NAO_FOI_POSSIVEL_CRIAR, the server's own message is shown in a long
        // toast. Every other error gets a generic short toast. The screen stays open in both
        // cases, so the user can try again.
        if (conexao.getErro().getStatus() == ErroConexaoException.NAO_FOI_POSSIVEL_CRIAR) {
            Toast.makeText(this, conexao.getErro().getMensagem(), Toast.LENGTH_LONG).show();
            Bundle bundle = new Bundle();
            bundle.putString("categoria",truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
            bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
            bundle.putString("mensagem", truncarFirebase(getString(R.string.ga_erro_cliente_ja_existente)));
            getmFirebaseAnalytics().logEvent("login_concluido",bundle);
        }
        else {
            Bundle bundle = new Bundle();
            bundle.putString("categoria",truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
            bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
            bundle.putString("mensagem", truncarFirebase(getString(R.string.ga_erro_no_login_conta_shopping)));
            getmFirebaseAnalytics().logEvent("login_concluido",bundle);
            Toast.makeText(this, R.string.erro_conexao_conta, Toast.LENGTH_SHORT).show();
        }
    }

    private void cancelar() {
        Bundle bundle = new Bundle();
        bundle.putString("categoria",truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
        getmFirebaseAnalytics().logEvent("cancelar_tutorial",bundle);
        // The RESULT_CANCELED set here tells the caller that the user left the tutorial.
        setResult(RESULT_CANCELED);
        finish();
    }

    private void concluir() {
        Bundle bundle = new Bundle();
        bundle.putString("categoria",truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
        getmFirebaseAnalytics().logEvent("exibir_tutorial_iniciado",bundle);
        this.iniciarConexaoVincularNTKConta();
    }

    private void iniciarConexaoVincularNTKConta() {
        // The dialog is indeterminate and cannot be cancelled, so the user cannot act while the
        // request runs. It is dismissed only by a callback or by onDestroy.
        this.carregando = ProgressDialog.show(this, null, getString(R.string.autenticando), true);
        this.carregando.setCancelable(false);

        // The cookie is passed at construction, and the NTK JSON and token are set before
        // iniciar(), which starts the request.
        conexaoVincularNTKConta = new ConexaoVincularNTKConta(this, ContaUtil.getCookie(this));
        conexaoVincularNTKConta.setNTKJson(ContaUtil.getJsonNTK(this));
        conexaoVincularNTKConta.setToken(RalratroPlazaApplication.getTokenNotificacao(this));
        conexaoVincularNTKConta.iniciar();

    }

    /**
     * Logs "exibir_termos" and opens the terms screen chosen by the router, with a URL made from
     * base_url plus the terms page path.
     */
    private void irParaTermoDeUso() {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
        getmFirebaseAnalytics().logEvent("exibir_termos",bundle);
        Intent intent = new Intent(getApplicationContext(),
                RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(TermoDeUsoActivity.class,true).getClass());
        intent.putExtra("VERTERMO", true);
        intent.putExtra("URL", getString(R.string.base_url) + "/docs/termos_conta_shopping.html");
        startActivity(intent);
    }

    /**
     * carregando must not be null here. The callbacks run only after
     * iniciarConexaoVincularNTKConta has created it, and onDestroy checks for null first.
     */
    private void esconderCarregando() {
        if(carregando.isShowing()) carregando.dismiss();
    }

    private void irParaCadastro() {

        // The stored NTK JSON is cleared before the user is sent to registration.
        ContaUtil.limparJsonNTK(this);

        // The router resolves the concrete class for CadastroContaActivity, and the CADASTRO_NTK
        // extra marks this as an NTK registration.
        Intent intent = new Intent(InstrucoesMigracaoNTKActivity.this,
                RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(CadastroContaActivity.class, true).getClass());
        intent.putExtra(CadastroContaActivity.CADASTRO_NTK, true);
        startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    @Override
    protected void onDestroy()
    {
        // A request still pending is cancelled, and the reference is dropped before the activity
        // is destroyed.
        if (conexaoVincularNTKConta != null)
        {
            conexaoVincularNTKConta.cancelar();
            conexaoVincularNTKConta = null;
        }
        if (carregando != null)
        {
            esconderCarregando();
        }
        super.onDestroy();
    }
}
