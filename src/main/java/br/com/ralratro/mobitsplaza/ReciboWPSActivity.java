/*
 * Shows one parking receipt that arrives as a Parcelable in the launching Intent under the RECIBO
 * key. onCreate binds every text view and row wrapper first, then reads the receipt and calls
 * preencherDados to fill the screen. Optional rows such as discount, CPF/CNPJ, RPS and the NFS-e
 * fields are shown or hidden depending on whether the receipt carries a value for them. The QR
 * code button appears only when a QR code value exists, and abrirNotaFiscal opens that value as a
 * URL.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.model.ReciboWPS;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.UtilData;

public class ReciboWPSActivity extends RalratroPlazaFragmentActivity {

	/**
	 * Intent extra key under which the caller must put the ReciboWPS Parcelable.
	 */
	public static final String RECIBO = "recibo";
	private TextView ticket, valorPago, dataEntrada, dataPagamento, cnpjEstabelecimento, cpfCnpj, valorOriginal, rps, valorDesconto;
	private TextView nfseNumero, nsu, codAutorizacao, nfseCodVerificacao;
	private Button btnQrCode;
	/**
	 * Each wrapper is the whole row (label plus value) for an optional field, so hiding it removes
	 * the label too.
	 */
	private LinearLayout wrapperCpfCnpj, wrapperDesconto, wrapperRps, wrapperNfseNumero, wrapperNsu, wrapperCodAutorizacao, wrapperNfseCodVerificacao;
	private ReciboWPS recibo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recibo_wps);
		
		ticket = (TextView) findViewById(R.id.recibo_numero_ticket);
		valorPago = (TextView) findViewById(R.id.recibo_valor_pago);
		dataEntrada = (TextView) findViewById(R.id.recibo_data_entrada);
		dataPagamento = (TextView) findViewById(R.id.recibo_data_pagamento);
		cnpjEstabelecimento = (TextView) findViewById(R.id.recibo_cnpj_estabelecimento);
		cpfCnpj = (TextView) findViewById(R.id.recibo_cpf_cnpj);
		rps = (TextView) findViewById(R.id.recibo_rps);
		valorOriginal = (TextView) findViewById(R.id.recibo_valor_original);
		valorDesconto = (TextView) findViewById(R.id.recibo_valor_desconto);
		nfseNumero = (TextView) findViewById(R.id.recibo_nfse_numero);
		nsu = (TextView) findViewById(R.id.recibo_nsu);
		codAutorizacao = (TextView) findViewById(R.id.recibo_cod_autorizacao);
		nfseCodVerificacao = (TextView) findViewById(R.id.recibo_nfse_cod_verificacao);
		btnQrCode = (Button) findViewById(R.id.btn_recibo_nfse_qr_code);
		
		// wrapper dos campos do recibo
		wrapperDesconto = (LinearLayout) findViewById(R.id.wrapper_desconto);
		wrapperRps = (LinearLayout) findViewById(R.id.wrapper_recibo_rps);
		wrapperCpfCnpj = (LinearLayout) findViewById(R.id.wrapper_recibo_cpf_cnpj);
		wrapperNfseNumero = (LinearLayout) findViewById(R.id.wrapper_recibo_nfse_numero);
		wrapperNsu = (LinearLayout) findViewById(R.id.wrapper_recibo_nsu);
		wrapperCodAutorizacao = (LinearLayout) findViewById(R.id.wrapper_recibo_cod_autorizacao);
		wrapperNfseCodVerificacao = (LinearLayout) findViewById(R.id.wrapper_recibo_nfse_cod_verificacao);
		
		// Every view lookup above must run before preencherDados, because filling the screen
		// writes straight into these fields.
		Intent intent = getIntent();
		if (intent != null) {
			// The receipt stays in a field so that abrirNotaFiscal can read its QR code value
			// later, when the button is tapped.
			recibo = intent.getParcelableExtra(RECIBO);
			this.preencherDados();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, not only on creation, so returning to this screen counts as a new
		// screen view under the ga_extrato label.
		AnalyticsUtils.sendScreenView(this, this.getApplication().getString(R.string.ga_extrato));
	}
	
	private void preencherDados() {
		ticket.setText(recibo.getTicket());
		// String.format uses the device's default locale with two decimals, so a value of 12.5
		// prints as "R$ 12,50" under a Brazilian locale and as "R$ 12.50" under an English one.
		valorPago.setText("R$ " + String.format("%.02f", recibo.getValorPago()));
		dataEntrada.setText(UtilData.formatarDataHoraParaDDMMYYYYHHMM(recibo.getPermanencia()));
		dataPagamento.setText(UtilData.formatarDataHoraParaDDMMYYYYHHMM((recibo.getData())));
		cnpjEstabelecimento.setText(recibo.getCnpjGaragem());
		
		// The discount row is made visible only when the discount is strictly positive; this
		// method never hides it, so a zero discount leaves the row as the layout defines it.
		if (recibo.getValorDesconto() > 0) {
			// The original price is rebuilt from the receipt rather than read from it: paid 10.00
			// plus discount 2.50 gives an original of 12.50.
			final float valorOriginalCalculado = recibo.getValorPago() + recibo.getValorDesconto();
			
			valorDesconto.setText("R$ " + String.format("%.02f", recibo.getValorDesconto()));
			valorOriginal.setText("R$ " + String.format("%.02f", valorOriginalCalculado));
			wrapperDesconto.setVisibility(View.VISIBLE);
		}
		
		// A CPF/CNPJ that is null, empty or the literal "0" counts as absent, and its row is
		// hidden.
		if (recibo.getCpfCnpj() != null && !recibo.getCpfCnpj().isEmpty() && !"0".equals(recibo.getCpfCnpj())) {
			cpfCnpj.setText(recibo.getCpfCnpj());
			wrapperCpfCnpj.setVisibility(View.VISIBLE);
		} else {
			wrapperCpfCnpj.setVisibility(View.GONE);
		}
		
		// The five string fields share one rule: the row is hidden when the value is null or
		// empty, and otherwise the text is set and the row is shown.
		this.controlarApresentacaoCampoString(recibo.getRps(), rps, wrapperRps);
		this.controlarApresentacaoCampoString(recibo.getCodAutorizacao(), codAutorizacao, wrapperCodAutorizacao);
		this.controlarApresentacaoCampoString(recibo.getNfseCodVerificacao(), nfseCodVerificacao, wrapperNfseCodVerificacao);
		this.controlarApresentacaoCampoString(recibo.getNfseNumero(), nfseNumero, wrapperNfseNumero);
		this.controlarApresentacaoCampoString(recibo.getNsu(), nsu, wrapperNsu);
		
		// The button's visibility follows the same null-or-empty test that guards the URL which
		// abrirNotaFiscal opens.
		if (recibo.getNfseQrCode() != null && !recibo.getNfseQrCode().isEmpty()) {
			btnQrCode.setVisibility(View.VISIBLE);
		} else {
			btnQrCode.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sets the text only in the visible case, so a hidden row keeps whatever text the layout gave
	 * it.
	 */
	private void controlarApresentacaoCampoString(final String valor, final TextView campoTexto, final LinearLayout wrapper) {
		if (valor == null || valor.isEmpty()) {
			wrapper.setVisibility(View.GONE);
		} else {
			campoTexto.setText(valor);
			wrapper.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Takes a View so it can act as a click handler, and passes the receipt's QR code string to
	 * abrirUrl unchanged.
	 */
	public void abrirNotaFiscal(final View v) {
		this.abrirUrl(recibo.getNfseQrCode());
	}
}
