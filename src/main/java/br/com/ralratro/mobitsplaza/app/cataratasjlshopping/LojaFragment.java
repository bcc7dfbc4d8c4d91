/*
 * Overrides the store screen's hook for the map button so that it hides the button instead of
 * setting it up.
 */
package br.com.ralratro.mobitsplaza.app.cataratasjlshopping;

import android.view.View;
import android.widget.ImageView;

public class LojaFragment extends br.com.ralratro.mobitsplaza.LojaFragment {

	@Override
	protected void inicializarBotaoPlanta(View view) {
		ImageView plantaButton = (ImageView) view.findViewById(R.id.bt_ir_planta_loja);
		plantaButton.setVisibility(View.GONE);
	}
}
