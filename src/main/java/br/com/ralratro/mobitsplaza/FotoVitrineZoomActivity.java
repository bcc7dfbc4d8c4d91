/*
 * Shows one photo full screen in a zoomable WebView. The asset HTML template foto_vitrine.html is
 * loaded and its image placeholder is replaced with the photo's location. The photo path comes
 * from the URL_FOTO extra, and EH_DA_INTERNET picks whether it is prefixed with the server base
 * URL or with the local asset root. Without a URL extra the activity finishes at once. The
 * progress indicator is hidden when the page finishes loading, and the WebView is destroyed after
 * a delay once the activity is destroyed.
 */
package br.com.ralratro.mobitsplaza;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.com.ralratro.mobitsplaza.conexao.ConexaoRalratroPlaza;

import java.io.InputStream;

public class FotoVitrineZoomActivity extends RalratroPlazaFragmentActivity {

    public static final String ICONE_UP = "iconeUp";
    public static final String TITULO = "titulo";
    public static final String URL_FOTO = "urlFoto";
    public static final String EH_DA_INTERNET = "eh da internet";

    private static final String FOTO_VITRINE_HTML = "foto_vitrine.html";
    private static final String ENCODING = "utf-8";
    private static final String TEXT_HTML = "text/html";
    /**
     * Placeholder inside the HTML template; String.replace swaps every occurrence for the image
     * source.
     */
    private static final String ID_SRC_IMG = "$srcImg";

    private WebView webView;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foto_simples_com_zoom);

        Intent intent = getIntent();
        if (intent != null) {

            String url = intent.getStringExtra(URL_FOTO);
            // Defaults to true, so callers that send only URL_FOTO get the server base URL prefix.
            boolean isInternet = intent.getBooleanExtra(EH_DA_INTERNET, true);
            if (url != null) {


                String pagina = "";

                try {
                    // Reads the whole template into one buffer sized by available() and decodes it
                    // with the platform default charset.
                    InputStream is = getAssets().open(FOTO_VITRINE_HTML);
                    int size = is.available();
                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    is.close();
                    pagina = new String(buffer);
                    if (isInternet) {
                        pagina = pagina.replace(ID_SRC_IMG, ConexaoRalratroPlaza.getBaseUrl() + url);
                    } else {
                        pagina = pagina.replace(ID_SRC_IMG, "file:///android_asset/" + url);
                    }

                } catch (Exception e) {
                    String tag = FilmeActivity.class.getName();
                    String errorMessage = getResources().getString(R.string.erro_asset_html_foto_zoom);
                    Log.e(tag, errorMessage);
                    e.printStackTrace();
                    // Any failure while reading or substituting is logged, and the WebView then
                    // loads an empty page instead of crashing.
                    pagina = "";
                }

                webView = (WebView) findViewById(R.id.webview_simples_zoom);

                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setDefaultTextEncodingName(ENCODING);
                // JavaScript and the encoding are set before the page is loaded; the encoding
                // passed here is the one just configured.
                webView.loadDataWithBaseURL("", pagina, TEXT_HTML, webView.getSettings().getDefaultTextEncodingName(), null);
                webView.setBackgroundColor(Color.TRANSPARENT);
                webView.getSettings().setSupportZoom(true);
                webView.getSettings().setBuiltInZoomControls(true);
                webView.getSettings().setDisplayZoomControls(false);
                webView.setVerticalScrollBarEnabled(false);
                webView.setHorizontalScrollBarEnabled(false);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);

                webView.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // The spinner stays visible until the WebView reports that the page has
                        // finished.
                        findViewById(R.id.foto_vitrine_zoom_progress).setVisibility(View.GONE);

                        super.onPageFinished(view, url);
                    }

                });

            } else {
                // A missing photo URL leaves nothing to show, so the activity closes; a null
                // intent skips both branches and leaves the layout as inflated.
                finish();
            }
        }
    }

    @Override
    public void onDestroy() {
       super.onDestroy();

        if(webView != null) {

            // webView.destroy() runs on a Handler one second after onDestroy instead of
            // immediately; webView is only assigned when a URL was supplied.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    webView.destroy();
                }
            }, 1000);

        }
    }

}
