/*
 * Runs a sign-in screen for a parking partner account and links it to the local account. Email and
 * password are checked, encrypted with RSA along with an app key, and sent as a login request. On
 * success, a second request links the returned data to the account of the stored cookie. That
 * result either saves the client and returns the cookie to the caller as "tokenUsuario", or opens
 * registration for result. Password recovery sends its own encrypted request. All three requests
 * report to the ConexaoListener callbacks, which branch on connection type and share one progress
 * dialog field, and reiniciarConexao can resend login or recovery.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoEnviarSenhaMobilicidade;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.conexao.ConexaoLoginMobilicidade;
import br.com.ralratro.mobitsplaza.conexao.ConexaoVincularMobilicidadeConta;
import br.com.ralratro.mobitsplaza.crypt.CipherRSA;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.ContaUtil;

public class LoginMobilicidadeActivity extends RalratroPlazaFragmentActivity implements ConexaoListener, GerenciadorErrosMobilicidade.GerenciadorMobilicidadeListener {

    /**
     * Request code for the registration screen opened by irParaCadastro; onActivityResult acts
     * only on this code combined with RESULT_OK.
     */
    private static final int LOGIN_REQUEST_CODE = 1;

    private EditText emailEditText;
    private EditText senhaEditText;

    /**
     * Message text rebuilt by each dadosComErro call and shown by entrar when validation fails.
     */
    private String erro;
    /**
     * One field shared by every request: each show replaces the reference, so esconderCarregando
     * can only dismiss the most recent dialog.
     */
    private ProgressDialog carregando;

    private ConexaoEnviarSenhaMobilicidade conexaoRecuperarSenha;
    private ConexaoLoginMobilicidade conexaoLogin;
    private ConexaoVincularMobilicidadeConta conexaoVincularMobilicidadeConta;

    /**
     * Kept so reiniciarConexao can resend recovery to the same address the user last submitted.
     */
    private String emailRecuperarSenha;

    private GerenciadorErrosMobilicidade gerenciadorErrosMobilicidade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_mobilicidade);

        emailEditText = (EditText) findViewById(R.id.login_mobilicidade_email);
        senhaEditText = (EditText) findViewById(R.id.login_mobilicidade_senha);

        gerenciadorErrosMobilicidade =

                new GerenciadorErrosMobilicidade(this, this);

        // A missing extra gives setText(null), which leaves the field empty and editable; a
        // non-empty address is locked so login uses exactly that email.
        if (getIntent() != null) {
            emailEditText.setText(getIntent().getStringExtra("emailmobilicidade"));
            if (emailEditText.getText().length() > 0) {
                emailEditText.setEnabled(false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // An empty stored cookie is tracked as a plain partner login, a non-empty one as a login
        // made to link to an existing account.
        if (ContaUtil.getCookie(this).equalsIgnoreCase("")) {
            AnalyticsUtils.sendScreenView(this, getString(R.string.ga_login_conta_parceiro_estacionamento));
        } else {
            AnalyticsUtils.sendScreenView(this, getString(R.string.ga_login_para_vinculo_parceiro_estacionamento));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Registration succeeded, so the cookie it stored is handed back to the caller and this
        // screen closes as well.
        if (requestCode == LOGIN_REQUEST_CODE && resultCode == RESULT_OK) {

            Intent intentRetorno = new Intent();
            intentRetorno.putExtra("tokenUsuario", ContaUtil.getCookie(this));
            setResult(RESULT_OK, intentRetorno);
            finish();
        }

    }

    @Override
    public void conexaoRetornouComSucesso(Conexao conexao) {
        // For a login success this dialog is hidden and iniciarConexaoVincularMobilicidadeConta
        // immediately shows a new one.
        esconderCarregando();

        gerenciadorErrosMobilicidade.limpar();

        if (conexao instanceof ConexaoLoginMobilicidade) {
            // The login result is cast to String and passed as the JSON for the linking request;
            // the analytics event is logged after that request starts.
            iniciarConexaoVincularMobilicidadeConta((String) conexao.getResultado());



            Bundle params = new Bundle();

            params.putString("categoria", truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
            params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));

            getmFirebaseAnalytics().logEvent("login_concluido", params);
        } else if (conexao instanceof ConexaoVincularMobilicidadeConta) {
            Cliente cliente = (Cliente) conexao.getResultado();
            // The client is saved before its id is checked, so even an id of 0 is stored.
            cliente.salvar(this);

            // An id of 0 opens registration instead of finishing; its outcome comes back through
            // onActivityResult with LOGIN_REQUEST_CODE.
            if (cliente.getIdCliente() == 0) {
                Bundle params = new Bundle();

                params.putString("categoria", truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
                params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));

                getmFirebaseAnalytics().logEvent("login_concluido", params);


                irParaCadastro();
            } else {
                Bundle params = new Bundle();

                params.putString("categoria", truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
                params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));

                getmFirebaseAnalytics().logEvent("vinculo_login_concluido", params);
                // The stored cookie is replaced only by a non-empty response cookie; otherwise the
                // existing one is returned below.
                if (conexao.getCookie() != null && !conexao.getCookie().equalsIgnoreCase("")) {
                    ContaUtil.setCookie(this, conexao.getCookie());
                }

                Intent intentRetorno = new Intent();
                intentRetorno.putExtra("tokenUsuario", ContaUtil.getCookie(this));
                setResult(RESULT_OK, intentRetorno);
                finish();
            }
        } else if (conexao instanceof ConexaoEnviarSenhaMobilicidade) {

            Bundle params = new Bundle();

            params.putString("categoria", truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
            params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));

            getmFirebaseAnalytics().logEvent("recuperar_senha_concluido", params);


            // Recovery success only shows this message; the screen stays open for the user to log
            // in.
            Toast toast = Toast.makeText(this, R.string.instrucoes_enviadas_por_email, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    public void conexaoRetornouComErro(Conexao conexao) {
        // Login and recovery errors decide on the progress dialog themselves, since the error
        // manager may still be working; other types hide it at once.
        if (conexao instanceof ConexaoLoginMobilicidade) {
            tratarErroConexaoLoginMobilicidade(conexao);
        } else if (conexao instanceof ConexaoEnviarSenhaMobilicidade) {
            tratarErroConexaoEnviarSenhaMobilicidade(conexao);
        } else {
            esconderCarregando();
            if (conexao instanceof ConexaoVincularMobilicidadeConta) {
                tratarErroConexaoVincularMobilicidadeConta(conexao);
            } else {
                Toast.makeText(this, R.string.erro_conexao_conta, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void reiniciarConexao(Conexao conexao) {
        // Login restarts with whatever the fields hold now, while recovery reuses
        // emailRecuperarSenha rather than reading the field.
        if (conexao instanceof ConexaoLoginMobilicidade) {
            iniciarConexaoLogin();
        }

        if (conexao instanceof ConexaoEnviarSenhaMobilicidade) {
            iniciarConexaoEsqueciMinhaSenha(emailRecuperarSenha);
        }
    }

    /**
     * Builds a Firebase event whose category, success and message values are each passed through
     * truncarFirebase first.
     */
    public void sendEventLabel(String acao, String categoria, String sucesso, String mensagemErro) {
        Bundle params = new Bundle();

        params.putString("categoria", truncarFirebase(categoria));
        params.putString("sucesso", truncarFirebase(sucesso));
        params.putString("mensagem", truncarFirebase(mensagemErro));

        getmFirebaseAnalytics().logEvent(acao, params);
    }

    public void sendEventDimension(String acao, String dimensaoNome, String dimensaoConteudo) {
    }

    public void exibirErro(String mensagem) {
        Toast toast = Toast.makeText(this, mensagem, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Only opens the dialog prefilled with the current email text; the request itself is sent by
     * iniciarConexaoEsqueciMinhaSenha.
     */
    public void recuperarSenha(View view) {
        Bundle params = new Bundle();

        params.putString("categoria", truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));

        getmFirebaseAnalytics().logEvent("recuperar_senha", params);
        EsqueciMinhaSenhaMobilicidadeDialogFragment esqueciMinhaSenhaDialogFragment = EsqueciMinhaSenhaMobilicidadeDialogFragment.newInstance();
        esqueciMinhaSenhaDialogFragment.setEmail(emailEditText.getText().toString());
        esqueciMinhaSenhaDialogFragment.show(getSupportFragmentManager(), "EsqueciMinhaSenhaMobilicidadeDialogFragment");
    }

    public void entrar(View view) {
        Bundle params = new Bundle();

        params.putString("categoria", truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));

        getmFirebaseAnalytics().logEvent("login_iniciado", params);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        // On failure nothing is sent and no dialog is shown; erro holds one or two lines.
        if (dadosComErro()) {
            Toast toast = Toast.makeText(this, erro, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            // Not cancelable, so it stays until a callback or an error path calls
            // esconderCarregando.
            carregando = ProgressDialog.show(this, null,
                    getString(R.string.autenticando), true);
            carregando.setCancelable(false);
            iniciarConexaoLogin();
        }
    }

    /**
     * Example: both fields empty gives erro = email_vazio + "\n" + senha_vazio and true; only the
     * password empty gives senha_vazio with no leading newline.
     */
    private boolean dadosComErro() {
        erro = "";

        boolean retorno = false;

        // length() counts characters, so input made only of spaces passes this check.
        if (emailEditText.length() == 0) {
            if (!erro.equalsIgnoreCase("")) {
                erro += "\n";
            }
            erro += getString(R.string.email_vazio);
            retorno = true;
        }
        if (senhaEditText.length() == 0) {
            if (!erro.equalsIgnoreCase("")) {
                erro += "\n";
            }
            erro += getString(R.string.senha_vazio);
            retorno = true;
        }

        return retorno;
    }

    public void iniciarConexaoEsqueciMinhaSenha(String email) {
        emailRecuperarSenha = email;

        carregando = ProgressDialog.show(this, null,
                getString(R.string.enviando), true);
        carregando.setCancelable(false);

        try {
            // The plaintext is a key=value string joined by "&" and encrypted with the public key
            // from CipherRSA.getPublicKey; any exception while encrypting or starting the request
            // lands in the catch.
            String criptografados = CipherRSA.encryptData("email=" + email
                    + "&appKey=" + getString(R.string.mobilicidade_api_key), CipherRSA.getPublicKey(this));

            conexaoRecuperarSenha = new ConexaoEnviarSenhaMobilicidade(this, this, criptografados);
            conexaoRecuperarSenha.iniciar();
        } catch (Exception e) {
            // No request is in flight after a failure here, so the dialog shown above must be
            // hidden before the error toast.
            esconderCarregando();

            Toast toast = Toast.makeText(this, R.string.erro_criptografar_dados, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            e.printStackTrace();
        }
    }

    private void iniciarConexaoLogin() {
        try {
            // Same payload layout as recovery plus password; the email is also given to the
            // connection as its own argument.
            String criptografados = CipherRSA.encryptData("email=" + emailEditText.getText().toString() + "&" +
                            "password=" + senhaEditText.getText().toString() + "&" +
                            "appKey=" + getString(R.string.mobilicidade_api_key)
                    , CipherRSA.getPublicKey(this));

            conexaoLogin = new ConexaoLoginMobilicidade(this, this, emailEditText.getText().toString(), criptografados);
            conexaoLogin.iniciar();
        } catch (Exception e) {
            esconderCarregando();

            Toast toast = Toast.makeText(this, R.string.erro_criptografar_dados, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            e.printStackTrace();
        }
    }

    private void iniciarConexaoVincularMobilicidadeConta(String mobilicidadeJson) {
        // Linking uses the currently stored cookie and the app's notification token; the dialog is
        // hidden again in either callback.
        carregando = ProgressDialog.show(this, null,
                getString(R.string.autenticando), true);
        carregando.setCancelable(false);
        conexaoVincularMobilicidadeConta =
                new ConexaoVincularMobilicidadeConta(this, ContaUtil.getCookie(this));
        conexaoVincularMobilicidadeConta.setMobilicidadeJson(mobilicidadeJson);
        conexaoVincularMobilicidadeConta.setToken(RalratroPlazaApplication.getTokenNotificacao(this));
        conexaoVincularMobilicidadeConta.iniciar();
    }

    private void irParaCadastro() {

        // The router picks the concrete class matching CadastroContaActivity, and the
        // CADASTRO_MOBILICIDADE flag is set to true for it.
        Intent intent = new Intent(LoginMobilicidadeActivity.this, RalratroPlazaApplication.getRoteador()
                .encontrarActivityQueCorrespondeA(CadastroContaActivity.class, true).getClass());
        intent.putExtra(CadastroContaActivity.CADASTRO_MOBILICIDADE, true);
        startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    private void tratarErroConexaoLoginMobilicidade(Conexao conexao) {
        // Only the codes 4 and -1 are distinguished here; any other value means the manager
        // finished handling the error itself.
        int retornoTratamento = gerenciadorErrosMobilicidade.tratarErroAccessToken(conexao, getString(R.string.ga_erro_no_login_mobilicidade));

        // 4: the error manager is still handling the connection
        if (retornoTratamento == 4) {
            return;
        }

        // Reached for every code except 4, so the login dialog is hidden whether or not the
        // manager handled the error.
        esconderCarregando();

        // -1: error not handled by the error manager
        if (retornoTratamento != -1) {
            return;
        }

        exibirErro(conexao.getErro().getMensagem());

        // NAO_ENCONTRADO opens CadastrarContaActivity with startActivity, not for result, so its
        // outcome never reaches onActivityResult and this screen stays open.
        if (conexao.getErro().getStatus() == ErroConexaoException.NAO_ENCONTRADO) {
            Bundle params = new Bundle();

            params.putString("categoria", truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
            params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));

            getmFirebaseAnalytics().logEvent("login_concluido", params);

            Intent intent = new Intent(LoginMobilicidadeActivity.this, RalratroPlazaApplication.getRoteador()
                    .encontrarActivityQueCorrespondeA(CadastrarContaActivity.class, true).getClass());
            startActivity(intent);
        } else {
            Bundle params = new Bundle();

            params.putString("categoria", truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
            params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
            params.putString("mensagem", truncarFirebase(conexao.getErro().getMensagem()));

            getmFirebaseAnalytics().logEvent("login_concluido", params);
        }
    }

    private void tratarErroConexaoVincularMobilicidadeConta(Conexao conexao) {
        // Only REQUISICAO_COM_ERRO and NAO_FOI_POSSIVEL_CRIAR log an event and show the server
        // message; other statuses show nothing beyond the already hidden dialog.
        if (conexao.getErro().getStatus() == ErroConexaoException.REQUISICAO_COM_ERRO) {

            Bundle params = new Bundle();

            params.putString("categoria", truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
            params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));

            getmFirebaseAnalytics().logEvent("vinculo_login_concluido", params);
            Toast.makeText(this, conexao.getErro().getMensagem(), Toast.LENGTH_LONG).show();
        } else if (conexao.getErro().getStatus() == ErroConexaoException.NAO_FOI_POSSIVEL_CRIAR) {

            Bundle params = new Bundle();

            params.putString("categoria", truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
            params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));

            getmFirebaseAnalytics().logEvent("vinculo_login_concluido", params);
            Toast.makeText(this, conexao.getErro().getMensagem(), Toast.LENGTH_LONG).show();
        }
    }

    private void tratarErroConexaoEnviarSenhaMobilicidade(Conexao conexao) {
        // Unlike login, the dialog is hidden before the manager runs, so a recovery still being
        // handled shows no progress.
        esconderCarregando();



        int retornoTratamento = gerenciadorErrosMobilicidade.tratarErroAccessToken(conexao, getString(R.string.ga_erro_no_login_mobilicidade));

        if (retornoTratamento != -1) {
            return;
        }

        Bundle params = new Bundle();

        params.putString("categoria", truncarFirebase(getString(R.string.ga_parceiro_estacionamento)));
        params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
        // The numeric error status is placed into a formatted string resource for the message
        // parameter.
        params.putString("mensagem", truncarFirebase(getString(R.string.ga_nao_foi_possivel_obter_accesstoken, conexao.getErro().getStatus())));

        getmFirebaseAnalytics().logEvent("recuperar_senha_concluido", params);


        Toast.makeText(this, conexao.getErro().getMensagem(), Toast.LENGTH_LONG).show();

    }

    private void esconderCarregando() {
        // The null check covers error paths reached before any dialog was shown; isShowing avoids
        // dismissing one twice.
        if (carregando != null && carregando.isShowing()) {
            carregando.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Each request still referenced is cancelled and cleared, then the manager's own
        // connection, and the dialog is dismissed before super.onDestroy.
        if(conexaoLogin != null){
            conexaoLogin.cancelar();
            conexaoLogin = null;
        }

        if(conexaoRecuperarSenha != null){
            conexaoRecuperarSenha.cancelar();
            conexaoRecuperarSenha = null;
        }

        if(conexaoVincularMobilicidadeConta != null){
            conexaoVincularMobilicidadeConta.cancelar();
            conexaoVincularMobilicidadeConta = null;
        }

        if(gerenciadorErrosMobilicidade != null){
            gerenciadorErrosMobilicidade.cancelarConexaoRenovarUsuario();
        }

        esconderCarregando();

        super.onDestroy();
    }
}
