/*
 * Signs a user in to the parking partner account and links it to the app's own customer account.
 * onClickLogin checks that email and password are not empty, then starts ConexaoLoginNTK. On
 * success, that connection's result string is passed to ConexaoVincularNTKConta, together with the
 * stored cookie and notification token. The Cliente it returns is saved, and the user is either
 * sent to registration or the activity finishes with RESULT_OK and a "tokenUsuario" extra. Every
 * connection reports back through the two ConexaoListener callbacks, which dismiss the shared
 * progress dialog and log Firebase events; onDestroy cancels any connection still held.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoEnviarSenhaNTK;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.conexao.ConexaoLoginNTK;
import br.com.ralratro.mobitsplaza.conexao.ConexaoVincularNTKConta;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.ContaUtil;

public class LoginNTKActivity extends RalratroPlazaFragmentActivity
        implements ConexaoListener {

    /**
     * Request code used when opening registration from irParaCadastro; onActivityResult acts only
     * when this code comes back with RESULT_OK.
     */
    private static final int LOGIN_REQUEST_CODE = 1;

    /**
     * Progress dialog shared by all three connections; each iniciar method replaces it with a new
     * non-cancelable one, and the callbacks dismiss whichever is current.
     */
    protected ProgressDialog carregando;

    /**
     * Validation message built by dadosComErro and shown as a toast by onClickLogin; it is reset
     * on every check.
     */
    private String erro;
    private EditText email;
    private EditText senha;

    /**
     * The connections are kept in fields only so onDestroy can cancel any that are still pending.
     */
    private ConexaoLoginNTK conexaoLogin;
    private ConexaoEnviarSenhaNTK conexaoRecuperarSenha;
    private ConexaoVincularNTKConta conexaoVincularNTKConta;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.login_ntk);

        email = (EditText)findViewById(R.id.login_ntk_email);
        senha = (EditText)findViewById(R.id.login_ntk_senha);
    }

    @Override
    protected void onResume () {
        super.onResume();

        // An empty stored cookie reports the plain partner login screen name; any stored cookie
        // reports the screen name for linking to an existing session.
        if (ContaUtil.getCookie(this).equalsIgnoreCase("")) {
            AnalyticsUtils.sendScreenView(this, this.getString(R.string.ga_login_conta_parceiro_estacionamento));
        }
        else {
            AnalyticsUtils.sendScreenView(this, this.getString(R.string.ga_login_para_vinculo_parceiro_estacionamento));
        }
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Registration finished successfully, so this activity returns the now-stored cookie as
        // "tokenUsuario", the same result the direct link path gives.
        if (requestCode == LOGIN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra( "tokenUsuario", ContaUtil.getCookie(this));
            this.setResult(Activity.RESULT_OK, intent);
            this.finish();
        }
    }

    @Override
    public void conexaoRetornouComSucesso(Conexao conexao) {
        // Every connection opens the progress dialog before starting, so it is closed first,
        // whatever the connection type.
        esconderCarregando();

        if (conexao instanceof ConexaoLoginNTK) {
            // Login does not finish the flow: its result string goes on as JSON to the link step,
            // which opens a new progress dialog and reports back here as ConexaoVincularNTKConta.
            iniciarConexaoVincularNTKConta((String) conexao.getResultado());

            Bundle params = new Bundle();
            params.putString("categoria", truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
            params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));

            getmFirebaseAnalytics().logEvent("login_concluido", params);
        }

        if (conexao instanceof ConexaoEnviarSenhaNTK) {

            Bundle params = new Bundle();
            params.putString("categoria", truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
            params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));

            getmFirebaseAnalytics().logEvent("recuperar_senha_concluido", params);

            Toast toast = Toast.makeText(this,
                    R.string.instrucoes_enviadas_por_email,
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        if (conexao instanceof ConexaoVincularNTKConta) {
            // The client is saved before the id is checked, so it is stored locally whichever
            // branch follows.
            Cliente cliente = (Cliente)conexao.getResultado();
            cliente.salvar(LoginNTKActivity.this);

            // An id of 0 counts as a failed login for analytics and opens registration; that
            // activity's result comes back through onActivityResult.
            if (cliente.getIdCliente() == 0) {
                Bundle params = new Bundle();
                params.putString("categoria", truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
                params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));

                getmFirebaseAnalytics().logEvent("login_concluido", params);
                irParaCadastro();
            }
            else {
                Bundle params = new Bundle();
                params.putString("categoria", truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
                params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));

                getmFirebaseAnalytics().logEvent("login_concluido", params);

                // The stored cookie is replaced only when the link response carried a non-empty
                // one; otherwise the existing cookie is what goes back as "tokenUsuario".
                if (conexao.getCookie() != null
                        && !conexao.getCookie().equalsIgnoreCase("")) {
                    ContaUtil.setCookie(LoginNTKActivity.this, conexao.getCookie());
                }

                Intent intent = new Intent();
                intent.putExtra("tokenUsuario", ContaUtil.getCookie(this));
                setResult(Activity.RESULT_OK, intent);
                LoginNTKActivity.this.finish();
            }
        }
    }

    @Override
    public void conexaoRetornouComErro(Conexao conexao) {
        esconderCarregando();

        if (conexao instanceof ConexaoVincularNTKConta) {
            // NAO_FOI_POSSIVEL_CRIAR shows the server message as a long toast and returns early,
            // so none of the status-based dialogs below appear for it.
            if (conexao.getErro().getStatus() == ErroConexaoException.NAO_FOI_POSSIVEL_CRIAR) {
                Bundle params = new Bundle();
                params.putString("categoria", truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
                params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
                params.putString("mensagem", truncarFirebase(conexao.getErro().getMensagem()));

                getmFirebaseAnalytics().logEvent("login_concluido", params);
                Toast.makeText(this, conexao.getErro().getMensagem(), Toast.LENGTH_LONG).show();

                return;
            }

            Bundle params = new Bundle();
            params.putString("categoria", truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
            params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));

            getmFirebaseAnalytics().logEvent("vinculo_login_concluido", params);
        }

        else if (conexao instanceof ConexaoLoginNTK) {

            Bundle params = new Bundle();
            params.putString("categoria", truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
            params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));

            getmFirebaseAnalytics().logEvent("login_concluido", params);
        }

        else if (conexao instanceof ConexaoEnviarSenhaNTK) {
            Bundle params = new Bundle();
            params.putString("categoria", truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
            params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
            // The recovery failure message records the error status through a formatted string
            // resource.
            params.putString("mensagem", truncarFirebase(getString(R.string.ga_nao_foi_possivel_obter_accesstoken, conexao.getErro().getStatus())));

            getmFirebaseAnalytics().logEvent("recuperar_senha_concluido", params);
        }

        // After the per-type logging, the error status alone picks the feedback: a fixed
        // invalid-credentials dialog, a dialog with the server's validation message, or, for any
        // other status, a short connection-error toast.
        if (conexao.getErro().getStatus() == ErroConexaoException.NAO_AUTORIZADO) { //USUÁRIO OU SENHA INVALIDOS
            (new AlertDialog.Builder(LoginNTKActivity.this))
                    .setMessage(getString(R.string.erro_usuario_senha_invalido))
                    .setPositiveButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                // Empty handler: the OK button only closes the dialog.
                                @Override
                                public void onClick(DialogInterface dialog,	int which) {
                                }
                            })
                    .create().show();
        }
        else if (conexao.getErro().getStatus() == ErroConexaoException.ERRO_VALIDACAO) {
            (new AlertDialog.Builder(LoginNTKActivity.this))
                    .setMessage(conexao.getErro().getMensagem())
                    .setPositiveButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,	int which) {
                                }
                            })
                    .create().show();
        }
        else {
            Toast.makeText(LoginNTKActivity.this,
                    R.string.erro_conexao_conta,
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void onClickEsqueciSenha(View view) {
        // The fragment is shown under a fixed tag, and the analytics event is logged after it.
        EsqueciMinhaSenhaNTKDialogFragment.newInstance().show(getSupportFragmentManager(), "EsqueciMinhaSenhaNTKDialogFragment");

        Bundle params = new Bundle();
        params.putString("categoria", truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));

        getmFirebaseAnalytics().logEvent("recuperar_senha", params);
    }

    public void onClickLogin (View view) {

        Bundle params = new Bundle();
        params.putString("categoria", truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));

        // "login_iniciado" is logged before validation, so it is sent even when empty fields stop
        // the login.
        getmFirebaseAnalytics().logEvent("login_iniciado", params);

        if (dadosComErro()) {
            Toast toast = Toast.makeText(this, erro, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        iniciarConexaoLogin();
    }

    /**
     * Returns true when either field is empty and leaves the combined message in erro; for
     * example, both fields empty gives the email message, a newline, then the password message.
     */
    private boolean dadosComErro(){
        erro = "";
        boolean encontrouErro = false;
        if(email.length() == 0) {
            // A newline is added only when erro already has text, so a single message never starts
            // with a blank line.
            if(!erro.equalsIgnoreCase("")) erro+="\n";
            erro += getString(R.string.email_vazio);
            encontrouErro = true;
        }
        if(senha.length() == 0) {
            if(!erro.equalsIgnoreCase("")) erro+="\n";
            erro += getString(R.string.senha_vazio);
            encontrouErro = true;
        }

        return encontrouErro;
    }

    /**
     * Expects carregando to have been created by one of the iniciar methods; onDestroy checks for
     * null before calling this.
     */
    private void esconderCarregando() {
        if(carregando.isShowing())
            carregando.dismiss();
    }

    /**
     * Starts password recovery for the given address behind a non-cancelable dialog; the outcome
     * arrives in the callbacks as ConexaoEnviarSenhaNTK.
     */
    public void iniciarConexaoEsqueciMinhaSenha(String email){
        carregando = ProgressDialog.show(this, null, getString(R.string.autenticando), true);
        carregando.setCancelable(false);

        conexaoRecuperarSenha = new ConexaoEnviarSenhaNTK(LoginNTKActivity.this, email);
        conexaoRecuperarSenha.iniciar();
    }

    private void iniciarConexaoLogin(){
        carregando = ProgressDialog.show(this, null, getString(R.string.autenticando), true);
        carregando.setCancelable(false);

        // Email and password are read from the fields at the moment the login starts.
        conexaoLogin = new ConexaoLoginNTK(LoginNTKActivity.this, email.getText().toString(), senha.getText().toString());
        conexaoLogin.iniciar();
    }

    private void iniciarConexaoVincularNTKConta(String ntkJson){
        carregando = ProgressDialog.show(this, null, getString(R.string.autenticando), true);
        carregando.setCancelable(false);

        // The link request carries the stored cookie, which may be empty, plus the login JSON and
        // the notification token, set before iniciar.
        conexaoVincularNTKConta = new ConexaoVincularNTKConta(this,  ContaUtil.getCookie(this));
        conexaoVincularNTKConta.setNTKJson(ntkJson);
        conexaoVincularNTKConta.setToken(RalratroPlazaApplication.getTokenNotificacao(this));
        conexaoVincularNTKConta.iniciar();
    }

    private void irParaCadastro() {
        // The router picks the concrete activity for CadastroContaActivity; the intent targets the
        // class of the instance it returns, and CADASTRO_NTK marks this registration.
        Intent intent = new Intent(this, RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(CadastroContaActivity.class, true).getClass());
        intent.putExtra(CadastroContaActivity.CADASTRO_NTK, true);

        startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    @Override
    public void onDestroy(){
        // Each pending connection is cancelled and its field cleared before the activity is torn
        // down.
        if(conexaoLogin != null){
            conexaoLogin.cancelar();
            conexaoLogin = null;
        }
        if(conexaoRecuperarSenha != null){
            conexaoRecuperarSenha.cancelar();
            conexaoRecuperarSenha = null;
        }
        if(conexaoVincularNTKConta != null){
            conexaoVincularNTKConta.cancelar();
            conexaoVincularNTKConta = null;
        }

        // carregando stays null until the first connection starts, hence the check.
        if(carregando != null)
            esconderCarregando();

        super.onDestroy();
    }
}
