/*
 * Shows the loyalty card screen for a Cliente built from this activity: plan, holder name and CPF,
 * plus an expiry row that appears only when a validity value exists. onCreate binds the views
 * before preencherCartao fills them, so the fill must stay after the findViewById calls. Each
 * onResume sends a screen view to analytics.
 */
package br.com.ralratro.mobitsplaza;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;

public class MeuCartaoActivity extends RalratroPlazaFragmentActivity {
	
	private TextView plano, titular, cpf, validade, tituloValidade;
	
	private Cliente cliente;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meu_cartao_fidelidade);
		
		plano = (TextView) findViewById(R.id.meu_cartao_plano);
		titular = (TextView) findViewById(R.id.meu_cartao_titular);
		cpf = (TextView) findViewById(R.id.meu_cartao_cpf);
		validade = (TextView) findViewById(R.id.meu_cartao_validade);
		
		preencherCartao();
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();		
		
		AnalyticsUtils.sendScreenView(this, getApplication().getString(R.string.ga_cartao_fidelidade));

	}
	
	private void preencherCartao() {
		
		cliente = new Cliente(this);
		
		plano.setText(cliente.getModalidade());
		titular.setText(cliente.getNome());		
		cpf.setText(cliente.getCPF());
		
		View validadeLayout = findViewById(R.id.validadeLayout);
		
		// A null or empty validity hides the whole row with GONE, so no blank label or leftover
		// space remains. Otherwise the text is set and the row is made visible again.
		if (cliente.getValidade() != null && !cliente.getValidade().isEmpty()) {
			
			validadeLayout.setVisibility(View.VISIBLE); 
			validade.setText(cliente.getValidade());

		} else {
			
			validadeLayout.setVisibility(View.GONE);

		}

	}
	
}
