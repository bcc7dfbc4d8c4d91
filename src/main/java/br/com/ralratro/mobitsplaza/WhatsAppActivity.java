package br.com.ralratro.mobitsplaza;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;

/**
 * Conversa de WhatsApp com um serviço do shopping (ListaServicosShoppingAdapter, extra
 * "telefone").
 *
 * Com o WhatsApp instalado a conversa abre direto (MetodosCompartilhados.abrirWhatsApp) e a tela
 * termina sem aparecer. Sem ele, a tela diz que o WhatsApp não está instalado e oferece instalá-lo
 * pela loja, como IntervencaoOnyoActivity faz com o app da Onyo; de volta da loja com o app
 * instalado, o botão passa a abrir a conversa.
 */
public class WhatsAppActivity extends RalratroPlazaFragmentActivity {

	public static final String TELEFONE = "telefone";

	private static final String WHATSAPP_MARKET = "market://details?id=com.whatsapp";
	private static final String WHATSAPP_GOOGLE_PLAY = "https://play.google.com/store/apps/details?id=com.whatsapp";

	private String telefone;
	private TextView mensagem;
	private Button botaoPrincipal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		telefone = getIntent() != null ? getIntent().getStringExtra(TELEFONE) : null;

		if (savedInstanceState == null && isWhatsappInstalado()) {
			if (abrirConversa()) {
				finish();
				return;
			}
		}

		setContentView(R.layout.whatsapp);

		TextView numero = (TextView) findViewById(R.id.whatsapp_telefone);
		numero.setText(telefone);
		mensagem = (TextView) findViewById(R.id.whatsapp_mensagem);
		botaoPrincipal = (Button) findViewById(R.id.whatsapp_botao);

		findViewById(R.id.whatsapp_cancelar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		botaoPrincipal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isWhatsappInstalado()) {
					if (abrirConversa()) {
						finish();
					}
				} else {
					instalarWhatsApp();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsUtils.sendScreenView(this, getString(R.string.ga_whatsapp_intervencao));

		// The user may come back from the store with WhatsApp installed.
		if (botaoPrincipal != null) {
			if (isWhatsappInstalado()) {
				mensagem.setText(R.string.whatsapp_mensagem_instalado);
				botaoPrincipal.setText(R.string.whatsapp_abrir_conversa);
			} else {
				mensagem.setText(R.string.erro_whatsapp_nao_instalado);
				botaoPrincipal.setText(R.string.whatsapp_instalar);
			}
		}
	}

	/**
	 * @return false when WhatsApp could not take the chat, so the screen stays open.
	 */
	private boolean abrirConversa() {
		try {
			abrirWhatsApp(telefone);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.whatsapp_erro_abrir, Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	private void instalarWhatsApp() {
		Bundle params = new Bundle();
		params.putString("categoria", truncarFirebase(getString(R.string.ga_whatsapp)));
		params.putString("aplicativo", truncarFirebase(getString(R.string.ga_loja_de_apps)));
		getmFirebaseAnalytics().logEvent("abrir_aplicativo", params);

		try {
			abrirAppLoja(WHATSAPP_MARKET, WHATSAPP_GOOGLE_PLAY);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.whatsapp_erro_abrir, Toast.LENGTH_SHORT).show();
		}
	}
}
