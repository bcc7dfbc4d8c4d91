package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;

/**
 * About screen for the parking partner, with e-mail, phone and terms of use.
 */
public class SobreMobilicidadeActivity extends RalratroPlazaFragmentActivity {
	
	private static final String LETRA_V = "v";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sobre_mobilicidade);
    }

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsUtils.sendScreenView(this, getApplication().getString(R.string.ga_sobre_parceiro_estacionamento));
	}
	

	/**
	 * Método responsável por chamar o aplicativo de Email do Android.
	 * @param view {@code View} correspondente a {@code Button} que fora
	 * pressionado.
	 */
	public void enviarEmail(View view) {
		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncarFirebase(getString(R.string.ga_sobre_mobilicidade)));
		getmFirebaseAnalytics().logEvent("contato", bundle);
		// The address comes from resources, not from the view's tag.
		enviarEmail(getString(R.string.mobilicidade_email), "", "");
	}
	
	/**
	 * Método responsável por chamar o aplicativo de Telefone do Android.
	 * @param view {@code View} correspondente a {@code Button} que fora
	 * pressionado.
	 */
	public void ligar(View view) {
		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncarFirebase(getString(R.string.ga_sobre_mobilicidade)));
		bundle.putString("aplicativo", truncarFirebase(getString(R.string.ga_telefone)));
		getmFirebaseAnalytics().logEvent("abrir_aplicativo", bundle);
		// The phone number comes from the clicked view's tag.
		ligarParaNumero(view.getTag().toString());		
	}
	
	/**
	 * Método responsável por exibir os termos de uso.
	 * @param view {@code View} correspondente a {@code Button} que fora
	 * pressionado.
	 */
	public void irParaTermoDeUso(View view) {
		
		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncarFirebase(getString(R.string.ga_sobre_mobilicidade)));
		getmFirebaseAnalytics().logEvent("exibir_termos", bundle);
		
		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(TermoDeUsoActivity.class, true).getClass());
		// These extras are passed under the exact keys VERTERMO and URL, which the receiving
		// screen must read by the same names.
		intent.putExtra("VERTERMO", true);
		intent.putExtra("URL", getString(R.string.mobilicidade_url_termos_uso));
		startActivity(intent);
	}
   
}
