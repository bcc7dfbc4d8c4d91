/*
 * Presents the Onyo app and offers either to install it from the store or to close the screen.
 * onCreate fills the description by formatting the presentation string with the mall's full name,
 * then attaches the listeners built by cancelarIntervencao and instalarOnyo to the two text views.
 * The install listener logs an 'abrir_aplicativo' event, passes both store URLs to
 * MetodosCompartilhados.abrirAppLoja and finishes; the cancel listener only finishes.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import br.com.ralratro.mobitsplaza.componente.TextViewCustomFont;
import br.com.ralratro.mobitsplaza.util.MetodosCompartilhados;

public class IntervencaoOnyoActivity extends RalratroPlazaFragmentActivity {

	private TextViewCustomFont descricaoTextView;
	private TextViewCustomFont cancelarIntervencao;
	private TextViewCustomFont instalarOnyo;
	/**
	 * Holds this activity for the install listener, where this refers to the anonymous listener
	 * instead.
	 */
	private Activity activity;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intervencao_onyo);

		activity = this;

		descricaoTextView = (TextViewCustomFont) findViewById(R.id.descricao_onyo);
		// The mall name fills the first format placeholder of the presentation string.
		String descricao = String.format(getString(R.string.apresentacao_onyo_descricao), getString(R.string.nome_extenso_shopping));
		descricaoTextView.setText(descricao);
		cancelarIntervencao = (TextViewCustomFont) findViewById(R.id.cancelar_intervencao_onyo);
		cancelarIntervencao.setOnClickListener(cancelarIntervencao());

		instalarOnyo = (TextViewCustomFont) findViewById(R.id.instalar_onyo);
		instalarOnyo.setOnClickListener(instalarOnyo());
	}

	public View.OnClickListener cancelarIntervencao() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
	}

	public View.OnClickListener instalarOnyo() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Envia o fluxo para o FA
				Bundle params = new Bundle();
				params.putString("categoria", truncarFirebase(getString(R.string.ga_onyo)));
				params.putString("aplicativo", truncarFirebase(getString(R.string.ga_loja_de_apps)));
				params.putString("origem", truncarFirebase(getString(R.string.ga_tela_inicial)));
				getmFirebaseAnalytics().logEvent("abrir_aplicativo", params);

				new MetodosCompartilhados(activity).abrirAppLoja(getString(R.string.url_onyo_market), getString(R.string.url_onyo_google_play));

				// Finishes right after the store request, so the user does not come back to this
				// screen.
				finish();
			}

		};

	}

}
