/*
 * Renders a ReciboNTK payment receipt passed in the Intent under RECIBO, mirroring the NEPOS
 * screen field for field. onCreate inflates recibo_ntk, binds twenty-one text views, stores the
 * receipt and calls preencherDados. That method writes each getter into its view, using
 * String.format to join date and time and to prefix money with "R$ ". onResume runs after onCreate
 * and reads the stored receipt's isComprovante flag to choose between the comprovante and extrato
 * analytics screen names.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.model.ReciboNTK;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;

public class ReciboNTKActivity extends RalratroPlazaFragmentActivity {

    /**
     * Extra key for the receipt Parcelable, shared by name with the NEPOS and Mobilicidade
     * screens.
     */
    public static final String RECIBO = "recibo";

    private ReciboNTK recibo;

    /**
     * The highlight views repeat the card number and exit-until time that the detail area shows
     * again below.
     */
    private TextView cartaoDestaque;
    private TextView saidaAteDestaque;
    private TextView nomeEstabelecimento;
    private TextView enderecoEstabelecimento;
    private TextView ccmEstabelecimento;
    private TextView cnpjEstabelecimento;
    private TextView ieEstabelecimento;
    private TextView rps;
    private TextView serie;
    private TextView operador;
    private TextView cartao;
    private TextView codBarra;
    private TextView dataPagamento;
    private TextView dataEntrada;
    private TextView saidaAte;
    private TextView periodoTotal;
    private TextView valorPago;
    private TextView valorTotal;
    private TextView gate2All;
    private TextView tId;
    private TextView numeroAutorizacao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // findViewById calls must follow setContentView; all ids below carry this layout's
        // recibo_ntk prefix.
        setContentView(R.layout.recibo_ntk);

        cartaoDestaque = (TextView) findViewById(R.id.recibo_ntk_cartao_destaque);
        saidaAteDestaque = (TextView) findViewById(R.id.recibo_ntk_saida_ate_destaque);
        nomeEstabelecimento = (TextView) findViewById(R.id.recibo_ntk_nome_estabelecimento);
        enderecoEstabelecimento =
                (TextView) findViewById(R.id.recibo_ntk_endereco_estabelecimento);
        ccmEstabelecimento = (TextView) findViewById(R.id.recibo_ntk_ccm_estabelecimento);
        cnpjEstabelecimento = (TextView) findViewById(R.id.recibo_ntk_cnpj_estabelecimento);
        ieEstabelecimento = (TextView) findViewById(R.id.recibo_ntk_ie_estabelecimento);
        rps = (TextView) findViewById(R.id.recibo_ntk_rps);
        serie = (TextView) findViewById(R.id.recibo_ntk_serie);
        operador = (TextView) findViewById(R.id.recibo_ntk_operador);
        cartao = (TextView) findViewById(R.id.recibo_ntk_cartao);
        codBarra = (TextView) findViewById(R.id.recibo_ntk_cod_barras);
        dataPagamento = (TextView) findViewById(R.id.recibo_ntk_data_pagamento);
        dataEntrada = (TextView) findViewById(R.id.recibo_ntk_data_entrada);
        saidaAte = (TextView) findViewById(R.id.recibo_ntk_saida_ate);
        periodoTotal = (TextView) findViewById(R.id.recibo_ntk_periodo_total);
        valorPago = (TextView) findViewById(R.id.recibo_ntk_valor_pago);
        valorTotal = (TextView) findViewById(R.id.recibo_ntk_valor_total);
        gate2All = (TextView) findViewById(R.id.recibo_ntk_gate2all);
        tId = (TextView) findViewById(R.id.recibo_ntk_tid);
        numeroAutorizacao = (TextView) findViewById(R.id.recibo_ntk_numero_autorizacao);

        // Filling happens in onCreate, so onResume later finds the receipt already stored.
        Intent intent = getIntent();
        if (intent != null) {
            recibo = intent.getParcelableExtra(RECIBO);
            preencherDados();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A true flag reports ga_comprovante_estacionamento and a false flag reports ga_extrato,
        // as on the other flag-based receipt screens.
        if (recibo.isComprovante()) {
            AnalyticsUtils.sendScreenView(this,
                    getApplication().getString(R.string.ga_comprovante_estacionamento));
        } else {
            AnalyticsUtils.sendScreenView(this,
                    getApplication().getString(R.string.ga_extrato));
        }
    }

    private void preencherDados() {
        // The same card number fills both cartaoDestaque and cartao.
        cartaoDestaque.setText(recibo.getNumeroCartao());
        saidaAteDestaque.setText(recibo.getSaidaAte());
        nomeEstabelecimento.setText(recibo.getNome());
        enderecoEstabelecimento.setText(recibo.getEndereco());
        ccmEstabelecimento.setText(recibo.getCcm());
        cnpjEstabelecimento.setText(recibo.getCnpj());
        ieEstabelecimento.setText(recibo.getIe());
        rps.setText(recibo.getNumeroRps());
        serie.setText(recibo.getSerie());
        operador.setText(recibo.getOperador());
        cartao.setText(recibo.getNumeroCartao());
        codBarra.setText(recibo.getCodBarras());
        // "%s %s" joins date and time with one space, giving the same text as the plain
        // concatenation used on the NEPOS screen.
        dataPagamento.setText(String.format("%s %s", recibo.getDataPagamento(),
                recibo.getHoraPagamento()));
        dataEntrada.setText(String.format("%s %s", recibo.getDataEntrada(),
                recibo.getHoraEntrada()));
        saidaAte.setText(recibo.getSaidaAte());
        periodoTotal.setText(recibo.getPeriodoTotal());
        // "R$ %s" prefixes the currency to the value text without reformatting it, so any decimals
        // come from the getter's string.
        valorPago.setText(String.format("R$ %s", recibo.getValorPago()));
        valorTotal.setText(String.format("R$ %s", recibo.getTotal()));
        gate2All.setText(recibo.getNomeGateway());
        // The TID label is fixed in code here, while the authorization number below still takes
        // its label from the recibo_ntk_numero_autorizacao resource.
        tId.setText(String.format("TID - %s", recibo.getTid()));
        numeroAutorizacao.setText(
                getString(R.string.recibo_ntk_numero_autorizacao, recibo.getCodAutorizacao()));
    }
}
