/*
 * Renders a ReciboNEPOS payment receipt passed in the Intent under RECIBO. onCreate inflates
 * recibo_nepos, binds twenty-one text views, stores the receipt and calls preencherDados. That
 * method copies each getter into a view with light formatting: date and time are joined by a
 * space, money gets an "R$ " prefix, and the TID and authorization code are placed into string
 * resources. onResume runs later and uses the stored receipt's isComprovante flag to pick the
 * analytics screen name.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.model.ReciboNEPOS;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;

public class ReciboNEPOSActivity extends RalratroPlazaFragmentActivity {

    /**
     * Extra key for the receipt Parcelable, the same string that ReciboNTKActivity and
     * ReciboMobilicidadeActivity read.
     */
    public static final String RECIBO = "recibo";

    private ReciboNEPOS recibo;

    /**
     * The two highlight views repeat values that also appear in the detail area: the card number
     * and the exit-until time.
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

        // Binding must follow setContentView; every id used below carries this layout's
        // recibo_nepos prefix.
        setContentView(R.layout.recibo_nepos);

        cartaoDestaque = (TextView) findViewById(R.id.recibo_nepos_cartao_destaque);
        saidaAteDestaque = (TextView) findViewById(R.id.recibo_nepos_saida_ate_destaque);
        nomeEstabelecimento = (TextView) findViewById(R.id.recibo_nepos_nome_estabelecimento);
        enderecoEstabelecimento =
                (TextView) findViewById(R.id.recibo_nepos_endereco_estabelecimento);
        ccmEstabelecimento = (TextView) findViewById(R.id.recibo_nepos_ccm_estabelecimento);
        cnpjEstabelecimento = (TextView) findViewById(R.id.recibo_nepos_cnpj_estabelecimento);
        ieEstabelecimento = (TextView) findViewById(R.id.recibo_nepos_ie_estabelecimento);
        rps = (TextView) findViewById(R.id.recibo_nepos_rps);
        serie = (TextView) findViewById(R.id.recibo_nepos_serie);
        operador = (TextView) findViewById(R.id.recibo_nepos_operador);
        cartao = (TextView) findViewById(R.id.recibo_nepos_cartao);
        codBarra = (TextView) findViewById(R.id.recibo_nepos_cod_barras);
        dataPagamento = (TextView) findViewById(R.id.recibo_nepos_data_pagamento);
        dataEntrada = (TextView) findViewById(R.id.recibo_nepos_data_entrada);
        saidaAte = (TextView) findViewById(R.id.recibo_nepos_saida_ate);
        periodoTotal = (TextView) findViewById(R.id.recibo_nepos_periodo_total);
        valorPago = (TextView) findViewById(R.id.recibo_nepos_valor_pago);
        valorTotal = (TextView) findViewById(R.id.recibo_nepos_valor_total);
        gate2All = (TextView) findViewById(R.id.recibo_nepos_gate2all);
        tId = (TextView) findViewById(R.id.recibo_nepos_tid);
        numeroAutorizacao = (TextView) findViewById(R.id.recibo_nepos_numero_autorizacao);

        // Filling happens in onCreate, so the receipt is already stored when onResume reads its
        // flag.
        Intent intent = getIntent();
        if (intent != null) {
            recibo = intent.getParcelableExtra(RECIBO);
            preencherDados();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The analytics split matches the LinkC screen: true reports ga_comprovante_estacionamento
        // and false reports ga_extrato.
        if (recibo.isComprovante()) {
            AnalyticsUtils.sendScreenView(this,
                    getApplication().getString(R.string.ga_comprovante_estacionamento));
        } else {
            AnalyticsUtils.sendScreenView(this,
                    getApplication().getString(R.string.ga_extrato));
        }
    }

    private void preencherDados() {
        // The card number feeds both cartaoDestaque and cartao, so the highlighted and detailed
        // values always match.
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
        // Date and time arrive as separate strings and are concatenated with a single space
        // between them.
        dataPagamento.setText(recibo.getDataPagamento() + " " + recibo.getHoraPagamento());
        dataEntrada.setText(recibo.getDataEntrada() + " " + recibo.getHoraEntrada());
        saidaAte.setText(recibo.getSaidaAte());
        periodoTotal.setText(recibo.getPeriodoTotal());
        // Values are concatenated as received, so any decimal formatting must already be in the
        // getter's string; "12,50" becomes "R$ 12,50".
        valorPago.setText("R$ " + recibo.getValorPago());
        valorTotal.setText("R$ " + recibo.getTotal());
        gate2All.setText(recibo.getNomeGateway());
        // The TID and authorization code become format arguments of string resources named
        // recibo_ntk_*, which the NTK screen also uses, so the surrounding label text comes from
        // resources.
        tId.setText(getString(R.string.recibo_ntk_tid, recibo.getTid()));
        numeroAutorizacao.setText(
                getString(R.string.recibo_ntk_numero_autorizacao, recibo.getCodAutorizacao()));
    }
}
