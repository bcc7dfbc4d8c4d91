/*
 * Displays a ReciboMobilicidade receipt taken from the launching Intent under RECIBO. onCreate
 * inflates the layout, binds five text views, and fills them through preencherDados only when both
 * the Intent and the receipt are non-null; otherwise the views keep their layout content. Both
 * date fields pass through UtilData formatting, while the value, ticket and duration are shown
 * exactly as received. onResume reports the same analytics screen on every visit.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.model.ReciboMobilicidade;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.UtilData;

public class ReciboMobilicidadeActivity extends RalratroPlazaFragmentActivity {

    /**
     * Extra key callers use for the receipt Parcelable; ReciboNEPOSActivity and ReciboNTKActivity
     * use the same "recibo" string.
     */
    public static final String RECIBO = "recibo";
    private ReciboMobilicidade recibo;

    private TextView valorPagoTextView;
    private TextView numTicketTextView;
    private TextView dataSaidaAteTextView;
    private TextView dataPagamentoTextView;
    private TextView permanenciaTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recibo_mobilicidade);

        valorPagoTextView = (TextView) findViewById(R.id.recibo_valor_pago);
        numTicketTextView = (TextView) findViewById(R.id.recibo_numero_ticket);
        dataSaidaAteTextView = (TextView) findViewById(R.id.recibo_data_saida_ate);
        dataPagamentoTextView = (TextView) findViewById(R.id.recibo_data_pagamento);
        permanenciaTextView = (TextView) findViewById(R.id.recibo_permanencia);

        Intent intent = getIntent();
        if (intent != null) {
            recibo = intent.getParcelableExtra(RECIBO);
            if (recibo != null) {
                preencherDados();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // There is no comprovante/extrato split here, so each resume is reported under the
        // comprovante screen name.
        AnalyticsUtils.sendScreenView(this,
                getApplication().getString(R.string.ga_comprovante_estacionamento));
    }

    private void preencherDados() {
        dataSaidaAteTextView
                .setText(
                        UtilData.formatarDataHoraParaDDMMYYYYHHMMSS(recibo.getDataSaidaAte()));
        dataPagamentoTextView
                .setText(
                        UtilData.formatarDataHoraParaDDMMYYYYHHMMSS(recibo.getDataPagamento()));
        // The value is set without a currency prefix or number formatting, so it appears exactly
        // as the getter returns it.
        valorPagoTextView.setText(recibo.getValorPago());
        numTicketTextView.setText(recibo.getTicketId());
        permanenciaTextView.setText(recibo.getPermanencia());
    }
}
