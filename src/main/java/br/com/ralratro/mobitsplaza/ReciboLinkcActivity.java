/*
 * Shows a parking receipt received as a Parcelable extra under RECIBO_LINKC. onCreate inflates the
 * layout, binds the views into fields, reads the receipt and calls preencherDados once to fill
 * text and toggle rows. The receipt field is shared by every method. onResume, which runs after
 * onCreate, reads its isComprovante flag to pick the analytics screen name, and the same flag
 * chooses which date row is visible. Optional rows are hidden when their value is null or empty,
 * and the NFC-e button calls abrirNfce, which passes the receipt's QR code value to abrirUrl.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.model.ReciboLinkc;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;

public class ReciboLinkcActivity extends RalratroPlazaFragmentActivity {

    /**
     * Intent extra key under which callers must put the receipt Parcelable before starting this
     * screen.
     */
    public static final String RECIBO_LINKC = "recibo_linkc";

    /**
     * Receipt read from the launching Intent in onCreate and reused by onResume and abrirNfce.
     */
    private ReciboLinkc recibo;

    private TextView ticket;
    private TextView valorPago;
    private TextView dataEntrada;
    private LinearLayout dataPagamentoLayout;
    private TextView dataPagamento;
    private LinearLayout dataSaidaAteLayout;
    private TextView dataSaidaAte;
    private TextView permanencia;
    private TextView cpfCnpj;
    private TextView rps;
    private Button botaoVerNfce;
    private TextView contingencia;
    /**
     * preencherDados hides or shows each wrapper layout as a unit, depending on whether the
     * matching receipt field is null or empty.
     */
    private LinearLayout permanenciaWrapper;
    private LinearLayout cpfCnpjWrapper;
    private LinearLayout rpsWrapper;
    private LinearLayout contingenciaWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recibo_linkc);

        // Views must be bound after setContentView, because findViewById searches the layout that
        // call inflated.
        ticket = (TextView) findViewById(R.id.recibo_numero_ticket);
        valorPago = (TextView) findViewById(R.id.recibo_valor_pago);
        dataEntrada = (TextView) findViewById(R.id.recibo_data_entrada);
        dataPagamentoLayout =
                (LinearLayout) findViewById(R.id.recibo_data_pagamento_layout);
        dataPagamento =
                (TextView) findViewById(R.id.recibo_data_pagamento);
        dataSaidaAteLayout =
                (LinearLayout) findViewById(R.id.recibo_data_saida_ate_layout);
        dataSaidaAte = (TextView) findViewById(R.id.recibo_data_saida_ate);
        permanencia = (TextView) findViewById(R.id.recibo_permanencia);
        cpfCnpj = (TextView) findViewById(R.id.recibo_cpf_cnpj);
        rps = (TextView) findViewById(R.id.recibo_rps);
        botaoVerNfce = (Button) findViewById(R.id.botao_ver_nfce);
        contingencia = (TextView) findViewById(R.id.recibo_contingencia);
        permanenciaWrapper =
                (LinearLayout) findViewById(R.id.recibo_permanencia_wrapper);
        cpfCnpjWrapper =
                (LinearLayout) findViewById(R.id.recibo_cpf_cnpj_wrapper);
        rpsWrapper = (LinearLayout) findViewById(R.id.recibo_rps_wrapper);
        contingenciaWrapper =
                (LinearLayout) findViewById(R.id.recibo_contingencia_wrapper);

        // The receipt is read and the views are filled here in onCreate, so the field is already
        // set when onResume reads isComprovante.
        Intent intent = getIntent();
        if (intent != null) {
            recibo = intent.getParcelableExtra(RECIBO_LINKC);
            preencherDados();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // A true flag reports the ga_comprovante_estacionamento screen and a false flag reports
        // ga_extrato; preencherDados uses the same flag to choose the visible date row.
        if (recibo.isComprovante()) {
            AnalyticsUtils.sendScreenView(this,
                    getApplication().getString(R.string.ga_comprovante_estacionamento));
        } else {
            AnalyticsUtils.sendScreenView(this,
                    getApplication().getString(R.string.ga_extrato));
        }
    }

    /**
     * Public and taking a View, so it can serve as a click handler for botaoVerNfce.
     * preencherDados shows that button only when the QR code value is non-empty.
     */
    public void abrirNfce(View view) {
        abrirUrl(recibo.getQrCodeNfce());
    }

    private void preencherDados() {
        ticket.setText(recibo.getTicket());
        // The value goes through Double.valueOf and is formatted with two decimals in the default
        // locale, so 12.5 shows as "R$ 12.50", or "R$ 12,50" where the locale uses a decimal
        // comma.
        valorPago.setText("R$ " + String.format("%.02f", Double.valueOf(recibo.getValorPago())));
        dataEntrada.setText(recibo.getDataEntrada());

        // Exactly one of the two date rows is visible: a comprovante shows the exit-until date,
        // any other receipt shows the payment date, and the unused row is set to GONE.
        if (recibo.isComprovante()) {
            dataSaidaAteLayout.setVisibility(View.VISIBLE);
            dataSaidaAte.setText(recibo.getDataSaidaAte());
            dataPagamentoLayout.setVisibility(View.GONE);
        } else {
            dataPagamentoLayout.setVisibility(View.VISIBLE);
            dataPagamento.setText(recibo.getDataPagamento());
            dataSaidaAteLayout.setVisibility(View.GONE);
        }

        // Each optional row follows the same rule: it is shown with its text when the value is
        // non-null and non-empty, and otherwise set to GONE so it takes no space.
        if (recibo.getPermanencia() != null && !recibo.getPermanencia().isEmpty()) {
            permanenciaWrapper.setVisibility(View.VISIBLE);
            permanencia.setText(recibo.getPermanencia());
        } else {
            permanenciaWrapper.setVisibility(View.GONE);
        }

        if (recibo.getCpfCnpj() != null && !recibo.getCpfCnpj().isEmpty()) {
            cpfCnpjWrapper.setVisibility(View.VISIBLE);
            cpfCnpj.setText(recibo.getCpfCnpj());
        } else {
            cpfCnpjWrapper.setVisibility(View.GONE);
        }

        if (recibo.getRps() != null && !recibo.getRps().isEmpty()) {
            rpsWrapper.setVisibility(View.VISIBLE);
            rps.setText(recibo.getRps());
        } else {
            rpsWrapper.setVisibility(View.GONE);
        }

        if (recibo.getContingencia() != null && !recibo.getContingencia().isEmpty()) {
            contingenciaWrapper.setVisibility(View.VISIBLE);
            // Only the exact string "0" maps to the "nao" text; any other non-empty value, for
            // example "1", shows the "sim" text.
            if (recibo.getContingencia().equals("0")) {
                contingencia.setText(getString(R.string.nao));
            } else {
                contingencia.setText(getString(R.string.sim));
            }
        } else {
            contingenciaWrapper.setVisibility(View.GONE);
        }

        // The button has no text to fill; only its visibility depends on whether a QR code value
        // exists for abrirNfce to open.
        if (recibo.getQrCodeNfce() != null && !recibo.getQrCodeNfce().isEmpty()) {
            botaoVerNfce.setVisibility(View.VISIBLE);
        } else {
            botaoVerNfce.setVisibility(View.GONE);
        }
    }
}
