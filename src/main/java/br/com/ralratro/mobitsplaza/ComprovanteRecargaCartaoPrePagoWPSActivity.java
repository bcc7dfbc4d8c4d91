/*
 * Shows a recharge receipt for a prepaid parking card passed as the "cartao_pre_pago" parcelable
 * extra. onCreate loads the layout, reads the card, binds the three text views and fills them
 * through preencherTelaComprovante. onResume reports the screen view to analytics.
 */
package br.com.ralratro.mobitsplaza;

import android.os.Bundle;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.model.CartaoPrePagoWPS;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;

public class ComprovanteRecargaCartaoPrePagoWPSActivity extends RalratroPlazaFragmentActivity {
	
	private TextView numeroCartao;
	private TextView nomeTitular;
	private TextView comprovanteRecarga;
	
	/**
	 * Set only in onCreate, before preencherTelaComprovante reads it.
	 */
	private CartaoPrePagoWPS cartaoPrePago;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comprovante_recarga_cartao_wps);
		
		if (getIntent() != null) {
			Bundle extras = getIntent().getExtras();
			// The extra is read before the views are bound, and both must be ready before the fill
			// method runs.
			cartaoPrePago = (CartaoPrePagoWPS) extras.getParcelable("cartao_pre_pago");
			numeroCartao = (TextView) findViewById(R.id.comprovante_numero_cartao_pre_pago);
			nomeTitular = (TextView) findViewById(R.id.comprovante_titular_cartao_pre_pago);
			comprovanteRecarga = (TextView) findViewById(R.id.comprovante_texto);
			preencherTelaComprovante();
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Envia medição de view para google analytics
        AnalyticsUtils.sendScreenView(this, 
                getApplication().getString(R.string.ga_comprovante_recarga_cartao_estacionamento));
	}
	
	/**
	 * Card number and receipt text are copied as they are; only the holder name has a fallback.
	 */
	private void preencherTelaComprovante() {
		numeroCartao.setText(cartaoPrePago.getNumeroCartao());
		comprovanteRecarga.setText(cartaoPrePago.getComprovante());
		
		// A null or empty holder name shows the nao_informado text instead of leaving the view
		// blank.
		if (cartaoPrePago.getNomeTitular() != null && !cartaoPrePago.getNomeTitular().isEmpty()) {
			nomeTitular.setText(cartaoPrePago.getNomeTitular());
		}
		else {
			nomeTitular.setText(getString(R.string.nao_informado));
		}
	}

}
