package br.com.ralratro.mobitsplaza;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;

/**
 * Termos de uso num WebView.
 *
 * Extras: "URL", uma página do app (file:///android_asset/...) ou do servidor (http/https), e
 * "VERTERMO": true só exibe os termos, sem os botões de aceitar e recusar.
 *
 * Sem VERTERMO: aceitar devolve RESULT_OK; recusar ou voltar devolve RESULT_CANCELED (os
 * PagarTicket*Activity gravam o aceite no OK e desmarcam "salvar cartão" no CANCELED).
 */
public class TermoDeUsoActivity extends RalratroPlazaFragmentActivity {

	public static final String URL = "URL";
	public static final String VERTERMO = "VERTERMO";

	private WebView webView;
	private TextView mensagem;
	private View botoes;
	private boolean somenteVisualizar;
	private boolean paginaCarregada;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.termo_de_uso);

		String url = null;
		Intent intent = getIntent();
		if (intent != null) {
			url = intent.getStringExtra(URL);
			somenteVisualizar = intent.getBooleanExtra(VERTERMO, false);
		}

		webView = (WebView) findViewById(R.id.termo_de_uso_webview);
		mensagem = (TextView) findViewById(R.id.termo_de_uso_mensagem);
		botoes = findViewById(R.id.termo_de_uso_botoes);
		Button aceitar = (Button) findViewById(R.id.termo_de_uso_aceitar);
		Button recusar = (Button) findViewById(R.id.termo_de_uso_recusar);

		botoes.setVisibility(somenteVisualizar ? View.GONE : View.VISIBLE);
		// Accepting is only possible once the terms have been shown.
		aceitar.setEnabled(false);

		aceitar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aceitar();
			}
		});
		recusar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recusar();
			}
		});

		if (url == null || url.trim().equalsIgnoreCase("")) {
			Toast.makeText(this, R.string.erro_conexao_inesperado, Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		webView.getSettings().setJavaScriptEnabled(true);
		// file:///android_asset pages load without file-system access, so it stays off.
		webView.getSettings().setAllowFileAccess(false);

		webView.setWebViewClient(new TermoWebViewClient(aceitar));

		mensagem.setText(R.string.carregando);
		mensagem.setVisibility(View.VISIBLE);
		webView.loadUrl(url.trim());
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsUtils.sendScreenView(this, getString(R.string.ga_termo_de_uso));
	}

	@Override
	public void onBackPressed() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			return;
		}
		if (!somenteVisualizar) {
			registrarEvento(false);
		}
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.stopLoading();
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	private void aceitar() {
		registrarEvento(true);
		setResult(RESULT_OK, new Intent());
		finish();
	}

	private void recusar() {
		registrarEvento(false);
		setResult(RESULT_CANCELED);
		finish();
	}

	private void registrarEvento(boolean aceitou) {
		Bundle params = new Bundle();
		params.putString("sucesso", truncarFirebase(getString(aceitou ? R.string.ga_sucesso_sim : R.string.ga_sucesso_nao)));
		getmFirebaseAnalytics().logEvent("aceitar_termos_concluido", params);
	}

	private class TermoWebViewClient extends WebViewClient {

		private final Button aceitar;

		TermoWebViewClient(Button aceitar) {
			this.aceitar = aceitar;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (!paginaCarregada) {
				// The first page arrived: the terms can be accepted.
				paginaCarregada = true;
				aceitar.setEnabled(true);
			}
			if (mensagem != null && view.getVisibility() == View.VISIBLE) {
				mensagem.setVisibility(View.GONE);
			}
		}

		/**
		 * The newer overload forwards here only for the page itself, not for a missing image or
		 * style sheet, so overriding this one is enough on every API level.
		 */
		@Override
		@SuppressWarnings("deprecation")
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			exibirErro();
		}

		private void exibirErro() {
			paginaCarregada = true;
			aceitar.setEnabled(false);
			if (webView != null) {
				webView.setVisibility(View.GONE);
			}
			mensagem.setVisibility(View.VISIBLE);
			mensagem.setText(RalratroPlazaApplication.temInternet()
					? R.string.termo_de_uso_erro_carregar : R.string.sem_internet_lista);
		}
	}
}
