package br.com.ralratro.mobitsplaza;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import br.com.ralratro.mobitsplaza.componente.TypefaceSpan;

/**
 * Activity usada para exibir o conteúdo de um site através de uma WebView.
 */
public class ExibirSiteActivity extends RalratroPlazaFragmentActivity {

	public static final String TITULO_PAGINA = "titulo";
	public static final String URL = "url";
	private static final String HTTP = "http://";
	private static final String WWW = "www";
	private static final String PDF = "pdf";
	private static final String LEITOR_PDF_URL = "http://docs.google.com/gview?embedded=true&url=";
	/**
	 * Alpha out of 255 used for a disabled button, roughly half opacity.
	 */
	private static final int ESMAECER_OPACITY = 125;
	private static final int MAX_OPACITY = 255;
	
	protected boolean veioDePush; // indica se esta activity foi iniciada a partir de uma notificação push.
	protected String url; // url para ser exibida no webview.
	protected WebView webView;
	protected ProgressBar progressBar;
	private ImageView btVoltar, btProximo;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestIndeterminateProgress();
		setContentView(R.layout.webview_simples);
		
		// recuperar o webview e a barra de progresso.
		webView = (WebView) findViewById(R.id.webview_exibicao);
		progressBar = (ProgressBar) findViewById(R.id.webview_progress_nota);
		// WebChromeClient reports progress from 0 to 100, so the bar uses the same range.
		progressBar.setMax(100);
		
		btVoltar = (ImageView) findViewById(R.id.webview_bt_voltar);
		btProximo = (ImageView) findViewById(R.id.webview_bt_proximo);
		// Both buttons start disabled because there is no history until the first page finishes.
		desligarBt(btVoltar);
		desligarBt(btProximo);
		
		Intent intent = getIntent();
		if (intent != null) {
			url = intent.getStringExtra(URL);
			
			// arquivos pdf são abertos pelo leitor de pdf.
			if(!url.toLowerCase().startsWith(ExibirSiteActivity.LEITOR_PDF_URL) && urlTemExtensaoPDF(url.toLowerCase())) {
				url = ExibirSiteActivity.LEITOR_PDF_URL + url;
			}

			if (url.toLowerCase().startsWith(WWW)) {
				url = HTTP + url;
			}
			
			intent.getStringExtra("textoNotificacao");

			veioDePush = intent.getBooleanExtra("veioDePush", false);
			
			String titulo = intent.getStringExtra(TITULO_PAGINA);
			if (titulo != null)
				preencherTitulo(titulo);
			
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setDisplayZoomControls(false);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setDomStorageEnabled(true);
			
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Every link loads in this same view, which keeps navigation inside the screen
					// instead of handing it to another app.
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					progressBar.setProgress(100);
					progressBar.setVisibility(View.GONE);
					// The history changes only when a page completes, so the buttons are refreshed
					// here.
					inicializarBotoes();
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(0);
				}
			});

			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
					progressBar.setProgress(newProgress);
				}

				@Override
				public void onReceivedTitle(WebView view, String title) {

				}
			});
			
			webView.loadUrl(url);
		}
		
		if (veioDePush) {
			Bundle params = new Bundle();
			params.putString("categoria", truncarFirebase(getString(R.string.ga_notificacao)));
			getmFirebaseAnalytics().logEvent("abrir_notificacao", params);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	    // The WebView is resumed together with the activity, and onPause pauses it before the
	    // activity.
	    webView.onResume();
	}

	public void voltarPagina(View view) {
		webView.goBack();
	}

	public void proximaPagina(View view) {
		webView.goForward();
	}

	public void atualizarPagina(View view) {
		webView.reload();
	}
	
	protected void inicializarBotoes() {
        if (webView.canGoBack() == true) {
            ligarBt(btVoltar);
        } else {
            desligarBt(btVoltar);
        }
        if (webView.canGoForward() == true) {
            ligarBt(btProximo);
        } else {
            desligarBt(btProximo);
        }
    }
	
	// métodos internos.
	
	protected void preencherTitulo(String titulo) {
		String fonte = getString(R.string.fonte_titulo_actionbar);
		
		// pré-configurar o título que será usado na action bar.
		if (!TextUtils.isEmpty(fonte)) {
			if (getResources().getBoolean(R.bool.capitalize_title_actionbar)) {
				titulo = titulo.toUpperCase();
			}
			SpannableString ss = new SpannableString(titulo);
			ss.setSpan(new TypefaceSpan(this, fonte), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			getSupportActionBar().setTitle(ss);
		} else {
			getSupportActionBar().setTitle(titulo);
		}
	}
	
	private void desligarBt(ImageView botao) {
        botao.setEnabled(false);
        // The alpha is set on the background drawable, so the button dims instead of disappearing.
        botao.getBackground().setAlpha(ESMAECER_OPACITY);
    }
	
	private void ligarBt(ImageView botao) {
        botao.setEnabled(true);
        botao.getBackground().setAlpha(MAX_OPACITY);
    }
	
	public static boolean urlTemExtensaoPDF(String url) {
		String ext = "";

		// Only the text after the last dot counts: "a.pdf" gives true, "a.pdf?x=1" gives "pdf?x=1"
		// and so false, and a dot at index 0 or no dot at all gives an empty extension.
		int i = url.lastIndexOf('.');

		if (i > 0) {
			ext = url.substring(i + 1);
		}
		
		return ext.equals(PDF);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();	
		if (webView != null) {
		    // new Handler() binds to the looper of the calling main thread, so destroy runs on the
		    // UI thread one second after onDestroy.
		    new Handler().postDelayed(new Runnable(){
		    	@Override
		        public void run(){
		    	                webView.destroy();
		    	             }
		    }, 1000);
		}
	}
	
	@Override
	protected void onPause() {
		webView.onPause();
		super.onPause();
	}
}
