package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;

/**
 * About screen that shows the app version and links to the site, the store rating page and
 * contact.
 */
public class SobreActivity extends RalratroPlazaFragmentActivity {
	
	/**
	 * This is prefixed to the version name, so "2.3" displays as "v2.3".
	 */
	private static final String LETRA_V = "v";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sobre);
    	
    	String versao = "";
		// If the package lookup fails, versao stays empty and the label shows just "v".
		try {
			versao = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
    	((TextView)findViewById(R.id.sobre_versao)).setText(LETRA_V+versao);
    }

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsUtils.sendScreenView(this, getApplication().getString(R.string.ga_sobre));
	}
	
	/**
	 * Método responsável por ir para o SITE da RalratroPlaza.
	 * @param view {@code View} correspondente a {@code Button} que fora
	 * pressionado.
	 */
	public void irParaSite(View view) {

		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncarFirebase(getString(R.string.ga_sobre)));
		bundle.putString("mini_browser", truncarFirebase(getString(R.string.ga_sucesso_sim)));
		getmFirebaseAnalytics().logEvent("abrir_navegador", bundle);
		abrirUrl(getString(R.string.url_site_ralratro_plaza));

	}
	
	/**
	 * Método responsável por abrir a página de avaliação do Google Play.
	 * @param view {@code View} correspondente a {@code Button} que fora
	 * pressionado.
	 */
	public void irParaPaginaDeAvaliacao(View view) {

		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncarFirebase(getString(R.string.ga_sobre)));
		bundle.putString("aplicativo", truncarFirebase(getString(R.string.ga_loja_de_apps)));
		getmFirebaseAnalytics().logEvent("abrir_aplicativo", bundle);

	    // The store link is the fixed prefix from resources followed by this app's package name.
	    Intent intencao = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_fixa_avaliacao_google_play) + getPackageName()));
		intencao.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
	    startActivity(intencao);
	}
	
	/**
	 * Método responsável por abrir a tela de contato.
	 * @param view {@code View} correspondente a {@code Button} que fora
	 * pressionado.
	 */
	public void enviarEmail(View view) {
		// The router picks the concrete contact activity class.
		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ContatoActivity.class, true).getClass());
		startActivity(intent);
	}
   
}
