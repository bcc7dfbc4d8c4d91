/*
 * Shows a parking payment receipt for a Ticket passed as the "ticket" parcelable extra. onCreate
 * loads the layout, reads the ticket, binds the three text views and fills them through
 * preencherTicket. onResume reports the screen view to analytics.
 */
package br.com.ralratro.mobitsplaza;

import android.os.Bundle;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.model.Ticket;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.UtilData;

public class ComprovantePagamentoEstacionamentoActivity extends RalratroPlazaFragmentActivity {
	
	private TextView numeroTicket;
	private TextView comprovantePagamento;
	private TextView dataSaida;
	
	/**
	 * Set only in onCreate, before preencherTicket reads it.
	 */
	private Ticket ticket;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comprovante_pagamento_estacionamento);
		
		if (getIntent() != null) {
			// The views are bound before preencherTicket runs, because it writes into them.
			Bundle extras = getIntent().getExtras();
			ticket = (Ticket) extras.getParcelable("ticket");
			numeroTicket = (TextView) findViewById(R.id.comprovante_numero_ticket);
			comprovantePagamento = (TextView) findViewById(R.id.comprovante_texto);
			dataSaida = (TextView) findViewById(R.id.comprovante_hora_de_saida);
			preencherTicket();
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Envia medição de view para google analytics
        AnalyticsUtils.sendScreenView(this, 
                getApplication().getString(R.string.ga_comprovante_estacionamento));
	}
	
	/**
	 * Number and receipt text are copied as they are. The exit time is written only when present,
	 * formatted as day, month, year, hours and minutes; otherwise the view keeps its layout text.
	 */
	private void preencherTicket() {
		numeroTicket.setText(ticket.getNumeroTicket());
		comprovantePagamento.setText(ticket.getComprovante());
		if (ticket.getDataHoraSaida() != null) {
			dataSaida.setText(UtilData.formatarDataHoraParaDDMMYYYYHHMM(ticket.getDataHoraSaida()));
		}
	}
}
