/*
 * Extends the offer photo gallery. After the base class fills the layout, it wires the new-wish
 * button to send the selected photo's URL to the listener. It also hides the description area when
 * the offer has none.
 */
package br.com.ralratro.mobitsplaza.app;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class GaleriaFotosOfertaFragment extends
		br.com.ralratro.mobitsplaza.GaleriaFotosOfertaFragment {

	@Override
	protected View preencherTelaComGaleriaOferta(View layout) {
		View view = super.preencherTelaComGaleriaOferta(layout);
		Button desejoButton = (Button) layout
				.findViewById(R.id.oferta_bt_novo_desejo);
		desejoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The photo index is read from the gallery when the button is clicked, not when
				// the listener is set up.
				mListener.irParaNovoDesejo(GaleriaFotosOfertaFragment.this.oferta
								.getUrlFotos().get(
										GaleriaFotosOfertaFragment.this.galeria
												.getSelectedItemPosition()));
			}
		});

		LinearLayout descricao = (LinearLayout) layout
				.findViewById(R.id.oferta_descricao_wrapper);
		// Only a null description hides the wrapper. An empty string is still shown.
		if(oferta.getDescricao()==null){
			descricao.setVisibility(View.GONE);
		}
		return view;
	}

}
