/*
 * Shows the loyalty-program rules page in a WebView and returns the user's accept or decline
 * choice to the caller. When the caller set the K_LOGAR extra, accepting sends the acceptance to
 * the server through ConexaoAceitarRegulamentoFidelidade, and this activity, as its
 * ConexaoListener, gets the success or error callback. Otherwise accepting just returns RESULT_OK
 * so the caller can carry on. Each decision logs a Firebase event with a sim or nao success flag.
 * The progress dialog and connection are created together only on the logged-in accept path, and
 * onDestroy releases them.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoAceitarRegulamentoFidelidade;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.ContaUtil;

public class AceiteRegulamentoFidelidadeActivity extends RalratroPlazaFragmentActivity implements ConexaoListener {

    public static final String K_CADASTRAR = "cadastrar";
    public static final String K_LOGAR = "logar";

    private WebView webView;
    private ProgressDialog carregando;
    private ConexaoAceitarRegulamentoFidelidade conexao;

    /**
     * Set from the K_LOGAR extra and decides whether accepting needs a server call; it stays false
     * when there is no intent or no extra.
     */
    private boolean isLogado = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aceite_regulamento_fidelidade);

        final Intent i = getIntent();
        if (i != null) {
            isLogado = i.getBooleanExtra(K_LOGAR, false);
        }

        // The regulations page is served by the API base URL, with the plataforma=android query
        // asking for the Android version of the page.
        final String url = RalratroPlazaApplication.getBaseURL() + "/api/v1/fidelidade/regulamento?plataforma=android";

        webView = (WebView) findViewById(R.id.aceite_regulamento_webview);
        // JavaScript and DOM storage are on for the page; wide viewport with overview mode fits it
        // to the screen width, and pinch zoom stays available without the on-screen zoom buttons.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);

        // Loading the URL in the same view and returning true keeps followed links inside this
        // WebView instead of handing them to an external browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.sendScreenView(this, getString(R.string.ga_aceite_regulamento_fidelidade));
    }

    /**
     * Back counts as a decline: it logs nao and finishes without setting a result, so the caller
     * receives the default RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        final Bundle params = new Bundle();
        params.putString("categoria", truncarFirebase(getString(R.string.ga_fidelidade)));
        params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
        getmFirebaseAnalytics().logEvent("exibir_termos_concluido", params);

        finish();
    }

    /**
     * The server result is cast to Cliente and saved before RESULT_OK is returned, so the caller
     * can rely on the stored customer being up to date.
     */
    @Override
    public void conexaoRetornouComSucesso(final Conexao conexao) {
        if (carregando.isShowing()) {
            carregando.dismiss();
        }

        final Bundle params = new Bundle();
        params.putString("categoria", truncarFirebase(getString(R.string.ga_fidelidade)));
        params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
        getmFirebaseAnalytics().logEvent("exibir_termos_concluido", params);

        final Cliente c = (Cliente) conexao.getResultado();
        c.salvar(this);

        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void conexaoRetornouComErro(final Conexao conexao) {
        if (carregando.isShowing()) {
            carregando.dismiss();
        }

        // Se erro for de Token Expiration, deslogar usuário
        if (conexao.getErro().getStatus() == ErroConexaoException.NAO_AUTORIZADO) {

            // On NAO_AUTORIZADO the stored cookie is cleared, and the caller gets RESULT_CANCELED
            // with sessaoExpirada set to true so it can react to the logout; this branch logs
            // aceitar_termos_concluido rather than exibir_termos_concluido.
            Toast.makeText(this, R.string.erro_sessao_expirada, Toast.LENGTH_SHORT).show();

            final Bundle params = new Bundle();
            params.putString("categoria", truncarFirebase(getString(R.string.ga_fidelidade)));
            params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
            getmFirebaseAnalytics().logEvent("aceitar_termos_concluido", params);

            ContaUtil.limparCookie(this);

            final Intent i = new Intent();
            i.putExtra("sessaoExpirada", true);
            setResult(Activity.RESULT_CANCELED, i);
            finish();
            return;
        }

        // Any other error leaves the activity open, so the user can press accept again and start a
        // new request.
        Toast.makeText(this, getResources().getText(R.string.erro_conexao_fidelidade), Toast.LENGTH_SHORT).show();

        final Bundle params = new Bundle();
        params.putString("categoria", truncarFirebase(getString(R.string.ga_fidelidade)));
        params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
        getmFirebaseAnalytics().logEvent("exibir_termos_concluido", params);
    }

    /**
     * With isLogado the result comes later through the connection callbacks; without it no request
     * is made and RESULT_OK is returned at once.
     */
    public void aceitarTermo(final View v) {
        if(isLogado) {
            iniciarConexaoAceitarRegulamento();
        } else {
            final Bundle params = new Bundle();
            params.putString("categoria", truncarFirebase(getString(R.string.ga_fidelidade)));
            params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
            getmFirebaseAnalytics().logEvent("exibir_termos_concluido", params);

            setResult(Activity.RESULT_OK, new Intent());
            finish();
        }
    }

    /**
     * Declining behaves like back: it logs nao and finishes with the default RESULT_CANCELED.
     */
    public void recusarTermo(final View v) {
        final Bundle params = new Bundle();
        params.putString("categoria", truncarFirebase(getString(R.string.ga_fidelidade)));
        params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
        getmFirebaseAnalytics().logEvent("exibir_termos_concluido", params);

        finish();
    }

    /**
     * The dialog cannot be cancelled, so the user waits until a callback or onDestroy dismisses
     * it; the request carries the stored session cookie.
     */
    private void iniciarConexaoAceitarRegulamento() {
        carregando = ProgressDialog.show(this, null, getString(R.string.carregando), true);
        carregando.setCancelable(false);

        conexao = new ConexaoAceitarRegulamentoFidelidade(this, ContaUtil.getCookie(this));
        conexao.iniciar();
    }

    /**
     * Cancels any pending request and dismisses a visible dialog so that neither outlives the
     * activity.
     */
    @Override
    protected void onDestroy() {
        if (conexao != null) {
            conexao.cancelar();
            conexao = null;
        }
        if (carregando != null && carregando.isShowing()) {
            carregando.dismiss();
        }
        super.onDestroy();
    }

}
