/*
 * Asks the user to accept a parking partner's terms and register the account with that partner,
 * then returns the session cookie to the caller. The authorize button follows the terms checkbox.
 * autorizar shows a progress dialog that cannot be cancelled and starts
 * ConexaoCadastroMobilicidade with the stored cookie. On success the Cliente is saved, and the
 * activity returns RESULT_OK with the cookie as "tokenUsuario". Errors branch by status: an
 * expired session clears the cookie and opens login, an existing client opens an alert screen, and
 * anything else shows a toast. Login, the alert and partner login all use LOGIN_REQUEST_CODE, so
 * RESULT_OK from any of them also returns the cookie.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoCadastroMobilicidade;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.ContaUtil;

public class IntervencaoMobilicidadeActivity extends RalratroPlazaFragmentActivity implements ConexaoListener {

    /**
     * Shared by the login, existing-client alert and partner login screens; onActivityResult does
     * not tell them apart.
     */
    private static final int LOGIN_REQUEST_CODE = 1;

    private TextView termoDeUsoTextView;
    private Button autorizarButton;
    private CheckBox termoCheckBox;

    /**
     * Created only by autorizar and null until then, which is why onDestroy checks it before
     * hiding.
     */
    protected ProgressDialog carregando;

    /**
     * Holds the current registration request so onDestroy can cancel it.
     */
    protected ConexaoCadastroMobilicidade conexao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intervencao_mobilicidade);

        termoDeUsoTextView = (TextView) findViewById(R.id.intervencao_termo);
        autorizarButton = (Button) findViewById(R.id.intervencao_autorizar);
        termoCheckBox = (CheckBox) findViewById(R.id.intervencao_termo_check);

        termoDeUsoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                irParaTermoDeUso();
            }
        });

        termoCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On every checkbox click the button's enabled state is set to match the box; the
                // state before the first click comes from the layout.
                autorizarButton.setEnabled(termoCheckBox.isChecked());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.sendScreenView(this,getString(R.string.ga_intervencao_parceiro_estacionamento));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than OK leave this screen open, so the user can try again or go back.
        if (requestCode == LOGIN_REQUEST_CODE && resultCode == RESULT_OK) {
            Intent output = new Intent();
            // The cookie is read when the result arrives, so it holds any session created by the
            // child screen.
            output.putExtra("tokenUsuario", ContaUtil.getCookie(this));
            setResult(RESULT_OK, output);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving with back is logged as a failed link before super.onBackPressed closes the
        // screen.
        Bundle bundle = new Bundle();
        bundle.putString("categoria",truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
        bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
        getmFirebaseAnalytics().logEvent("vinculo_login_concluido",bundle);
        super.onBackPressed();
    }

    private void irParaTermoDeUso() {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
        getmFirebaseAnalytics().logEvent("exibir_termos",bundle);
        Intent intent = new Intent(getApplicationContext(),
                RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(TermoDeUsoActivity.class,true).getClass());
        intent.putExtra("VERTERMO", true);
        // The terms URL comes from a string resource and is passed with the "VERTERMO" flag.
        intent.putExtra("URL", getString(R.string.mobilicidade_url_termos_uso));
        startActivity(intent);
    }

    private void irParaLogin() {
        Intent intent = new Intent(getApplicationContext(),
                RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(CadastrarContaActivity.class, true).getClass());
        // Opened after the cookie has been cleared, so the user signs in again; a successful login
        // is handled by onActivityResult.
        startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    private void irParaAlertaClienteExistente() {
        Intent intent = new Intent(getApplicationContext(),
                RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(AlertaClienteExistenteMobilicidadeActivity.class,true).getClass());
        startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    /**
     * Takes a View so it can be used as a click handler; onCreate does not wire it. Its event uses
     * the ga_estacionamento category, not ga_parceiro_estacionamento.
     */
    public void autorizar(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
        getmFirebaseAnalytics().logEvent("autorizar_parceiro",bundle);

        // Cannot be cancelled while the request runs. It is dismissed in either callback or in
        // onDestroy.
        carregando = ProgressDialog.show(IntervencaoMobilicidadeActivity.this, null, getString(R.string.cadastrando), true);
        carregando.setCancelable(false);

        // Each call builds a new connection from the cookie stored now and assigns it to the
        // field.
        conexao = new ConexaoCadastroMobilicidade(this, ContaUtil.getCookie(this));
        conexao.iniciar();
    }

    public void irParaLoginMobilicidade(View v) {
        Intent intent = new Intent(getApplicationContext(),
                RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(LoginMobilicidadeActivity.class,true).getClass());
        startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    @Override
    public void conexaoRetornouComSucesso(Conexao conexao) {
        esconderCarregando();

        Bundle bundle = new Bundle();
        bundle.putString("categoria",truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
        bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
        getmFirebaseAnalytics().logEvent("vinculo_login_concluido",bundle);

        // The returned client is saved before the result is set, and the cookie sent back is read
        // after that save.
        Cliente cliente = (Cliente) conexao.getResultado();
        cliente.salvar(this);

        Intent output = new Intent();
        output.putExtra("tokenUsuario", ContaUtil.getCookie(this));
        setResult(RESULT_OK, output);
        finish();

    }

    @Override
    public void conexaoRetornouComErro(Conexao conexao) {
        esconderCarregando();
        // NAO_AUTORIZADO is tested first: a toast reports the expired session, the cookie is
        // cleared, and login opens.
        if (conexao.getErro().getStatus() == ErroConexaoException.NAO_AUTORIZADO) {
            Toast.makeText(IntervencaoMobilicidadeActivity.this, R.string.erro_sessao_expirada, Toast.LENGTH_SHORT).show();
            ContaUtil.limparCookie(this);
            irParaLogin();
        }
        else if (conexao.getErro().getStatus() == ErroConexaoException.NAO_FOI_POSSIVEL_CRIAR) {

            Bundle bundle = new Bundle();
            bundle.putString("categoria",truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
            bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
            getmFirebaseAnalytics().logEvent("vinculo_login_concluido",bundle);
            // This branch shows no toast; the alert screen it opens shares LOGIN_REQUEST_CODE, so
            // RESULT_OK from it returns the cookie.
            irParaAlertaClienteExistente();
        }
        else {
            Toast.makeText(IntervencaoMobilicidadeActivity.this, R.string.erro_conexao_conta, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * carregando must not be null; the callbacks run only after autorizar has created it, and
     * onDestroy checks for null first.
     */
    private void esconderCarregando() {
        if(carregando.isShowing()) carregando.dismiss();
    }

    @Override
    public void onDestroy() {
        // Cancels a registration request still pending and drops the reference before the activity
        // is destroyed.
        if (conexao != null) {
            conexao.cancelar();
            conexao = null;
        }
        if (carregando != null) esconderCarregando();
        super.onDestroy();
    }
}
