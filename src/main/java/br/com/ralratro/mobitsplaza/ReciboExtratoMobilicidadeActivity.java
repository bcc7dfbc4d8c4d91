/*
 * Shows a parking receipt passed as the ReciboMobilicidade extra under RECIBO. onCreate binds the
 * text views, then preencherDados copies the receipt's values into them, formatting the entry and
 * payment dates. Without the extra, the views keep their layout contents. onResume sends an
 * analytics screen view each time the screen becomes visible.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.model.ReciboMobilicidade;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.UtilData;

public class ReciboExtratoMobilicidadeActivity extends RalratroPlazaFragmentActivity {
	
	/**
	 * Intent extra key that callers must use to pass the ReciboMobilicidade.
	 */
	public static final String RECIBO 				= "recibo";
	private TextView reciboData;
	private TextView reciboValorPago;
	private TextView reciboNumeroTicket;
	private TextView reciboDataEntrada;
	private TextView reciboPermanencia;
	private TextView reciboDataPagamento;
	private TextView reciboMaquinaEntrada;
	private TextView reciboSerieRps;

	private ReciboMobilicidade recibo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recibo_extrato_mobilicidade);
		
		reciboData = (TextView) findViewById(R.id.recibo_data);
		reciboValorPago = (TextView) findViewById(R.id.recibo_valor_pago);
		reciboNumeroTicket = (TextView) findViewById(R.id.recibo_numero_ticket);
		reciboDataEntrada = (TextView) findViewById(R.id.recibo_data_entrada);
		reciboPermanencia = (TextView) findViewById(R.id.recibo_permanencia);
		reciboDataPagamento = (TextView) findViewById(R.id.recibo_data_pagamento);
		reciboMaquinaEntrada = (TextView) findViewById(R.id.recibo_maquina_entrada);
		reciboSerieRps = (TextView) findViewById(R.id.recibo_serie_rps);
		
		Intent intent = getIntent();
		if (intent != null) {
			this.recibo = intent.getParcelableExtra(RECIBO);
			// A missing receipt leaves every field unfilled instead of failing.
			if (recibo != null) {
				preencherDados();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsUtils.sendScreenView(this, getApplication().getString(R.string.ga_extrato));
	}
	
	private void preencherDados() {
		// The entry date appears twice: as a day-only date here and with the time in
		// reciboDataEntrada below.
		this.reciboData.setText(UtilData.formatarDataParaDDMMYYYY(recibo.getDataEntrada()));
		this.reciboValorPago.setText(recibo.getValorPago());
		this.reciboNumeroTicket.setText(recibo.getTicketId());
		this.reciboDataEntrada.setText(UtilData.formatarDataHoraParaDDMMYYYYHHMMSS(recibo.getDataEntrada()));
		this.reciboPermanencia.setText(recibo.getPermanencia());
		this.reciboDataPagamento.setText(UtilData.formatarDataHoraParaDDMMYYYYHHMMSS(recibo.getDataPagamento()));
		this.reciboMaquinaEntrada.setText(recibo.getInputMachine());
		this.reciboSerieRps.setText(recibo.getSerialRps());
	}
}
