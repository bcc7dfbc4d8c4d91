/*
 * Holds the printable fields of a payment receipt as strings and fills them from one of two JSON
 * layouts. The JSON constructor reads three nested sections (establishment, credit transaction,
 * payment proof) and clears the comprovante flag. setReciboDePagamento reads the same data from
 * one flat object, uses suffixed keys for the establishment fields, also reads pan, and sets the
 * flag. In both paths a missing or JSON-null key becomes an empty string rather than null. Android
 * components pass the object as a Parcelable that writes and reads 22 strings in one fixed order;
 * the two booleans and mensagem are not part of that order.
 */
package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ReciboNTK implements Parcelable {

    /**
     * Keys for the nested layout read by the JSON constructor. Most of the leaf keys are reused
     * unchanged as top-level keys by setReciboDePagamento.
     */
    private static final String VALUE_ESTABELECIMENTO = "estabelecimento";
    private static final String VALUE_NOME = "nome";
    private static final String VALUE_ENDERECO = "endereco";
    private static final String VALUE_CNPJ = "cnpj";
    private static final String VALUE_CCM = "ccm";
    private static final String VALUE_IE = "ie";
    private static final String VALUE_TRANSACOES_CREDITO = "transacoesCredito";
    private static final String VALUE_COD_AUTORIZACAO = "codAutorizacao";
    private static final String VALUE_TID = "tid";
    private static final String VALUE_COMPROVANTE_PAGAMENTO = "comprovantePagamento";
    private static final String VALUE_COD_BARRAS = "codBarras";
    private static final String VALUE_NUMERO_CARTAO = "numeroCartao";
    private static final String VALUE_SERIE = "serie";
    private static final String VALUE_NUMERO_RPS = "numeroRps";
    private static final String VALUE_OPERADOR = "operador";
    private static final String VALUE_DATA_ENTRADA = "dataEntrada";
    private static final String VALUE_HORA_ENTRADA = "horaEntrada";
    private static final String VALUE_DATA_PAGAMENTO = "dataPagamento";
    private static final String VALUE_HORA_PAGAMENTO = "horaPagamento";
    private static final String VALUE_PERIODO_TOTAL = "periodoTotal";
    private static final String VALUE_SAIDA_ATE = "saidaAte";
    private static final String VALUE_VALOR_PAGO = "valorPago";
    private static final String VALUE_NOME_GATEWAY = "nomeGateway";
    private static final String VALUE_TOTAL = "total";
    /**
     * Read only by setReciboDePagamento; the JSON constructor never looks for it.
     */
    private static final String VALUE_PAN = "pan";
    /**
     * Flat-layout keys used only by setReciboDePagamento, where establishment data sits beside the
     * payment fields instead of inside an "estabelecimento" object. ccm has no suffixed form and
     * keeps VALUE_CCM in both layouts.
     */
    private static final String VALUE_ENDERECO_ESTABELECIMENTO = "enderecoEstabelecimento";
    private static final String VALUE_CNPJ_ESTABELECIMENTO = "cnpjEstabelecimento";
    private static final String VALUE_IE_ESTABELECIMENTO = "ieEstabelecimento";
    private static final String VALUE_NOME_ESTABELECIMENTO = "nomeEstabelecimento";


    /**
     * Every text field starts null. Both JSON paths replace an absent or null value with "", so a
     * null here means the field was never parsed, was set to null through its setter, or is pan
     * after the constructor path.
     */
    private String nome;
    private String endereco;
    private String cnpj;
    private String ccm;
    private String ie;
    private String codAutorizacao;
    private String tid;
    private String codBarras;
    private String numeroCartao;
    private String serie;
    private String numeroRps;
    private String operador;
    private String dataEntrada;
    private String horaEntrada;
    private String dataPagamento;
    private String horaPagamento;
    private String periodoTotal;
    private String saidaAte;
    private String valorPago;
    private String total;
    private String nomeGateway;
    /**
     * response and mensagem are only written through their setters; neither JSON path nor the
     * parcel code touches them.
     */
    private boolean response;
    private String mensagem;
    /**
     * Filled only by setReciboDePagamento; after the JSON constructor it stays null, not "".
     */
    private String pan;
    /**
     * False after the JSON constructor and true after setReciboDePagamento, so it records which
     * layout last filled the instance. Calling setReciboDePagamento on a constructed instance
     * flips it to true.
     */
    private boolean comprovante;

    /**
     * Leaves every string null and both flags false until a setter or setReciboDePagamento fills
     * them.
     */
    public ReciboNTK() {
    }

    /**
     * Used by CREATOR; all state comes from readFromParcel, which must read in exactly the order
     * writeToParcel writes.
     */
    public ReciboNTK(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Throws JSONException when a section key holds something other than an object, for example
     * "estabelecimento": "x", because getJSONObject rejects it. A wholly empty input object is
     * accepted and yields "" in every parsed field.
     */
    public ReciboNTK(JSONObject jsonObject) throws JSONException {
        JSONObject estabelecimento;
        // isNull is true both for an absent key and for JSON null. Using an empty object in that
        // case lets each field check below fall through to "" instead of failing.
        if (!jsonObject.isNull(VALUE_ESTABELECIMENTO)) {
            estabelecimento = jsonObject.getJSONObject(VALUE_ESTABELECIMENTO);
        } else {
            estabelecimento = new JSONObject();
        }

        if (!estabelecimento.isNull(VALUE_NOME)) {
            // getString turns non-string scalars into text, so {"nome": 123} stores "123".
            // Example: {"estabelecimento":{"nome":"A"}} gives nome "A" and "" for endereco, cnpj,
            // ccm and ie.
            setNome(estabelecimento.getString(VALUE_NOME));
        } else {
            setNome("");
        }

        if (!estabelecimento.isNull(VALUE_ENDERECO)) {
            setEndereco(estabelecimento.getString(VALUE_ENDERECO));
        } else {
            setEndereco("");
        }

        if (!estabelecimento.isNull(VALUE_CNPJ)) {
            setCnpj(estabelecimento.getString(VALUE_CNPJ));
        } else {
            setCnpj("");
        }

        if (!estabelecimento.isNull(VALUE_CCM)) {
            setCcm(estabelecimento.getString(VALUE_CCM));
        } else {
            setCcm("");
        }

        if (!estabelecimento.isNull(VALUE_IE)) {
            setIe(estabelecimento.getString(VALUE_IE));
        } else {
            setIe("");
        }

        // The credit transaction section gets the same empty-object fallback; only codAutorizacao
        // and tid are read from it.
        JSONObject transacoesCredito;
        if (!jsonObject.isNull(VALUE_TRANSACOES_CREDITO)) {
            transacoesCredito = jsonObject.getJSONObject(VALUE_TRANSACOES_CREDITO);
        } else {
            transacoesCredito = new JSONObject();
        }

        if (!transacoesCredito.isNull(VALUE_COD_AUTORIZACAO)) {
            setCodAutorizacao(transacoesCredito.getString(VALUE_COD_AUTORIZACAO));
        } else {
            setCodAutorizacao("");
        }

        if (!transacoesCredito.isNull(VALUE_TID)) {
            setTid(transacoesCredito.getString(VALUE_TID));
        } else {
            setTid("");
        }

        // The payment proof section supplies the remaining fourteen fields, from codBarras through
        // nomeGateway, each with the same absent-or-null-to-"" rule.
        JSONObject comprovantePagamento;
        if (!jsonObject.isNull(VALUE_COMPROVANTE_PAGAMENTO)) {
            comprovantePagamento = jsonObject.getJSONObject(VALUE_COMPROVANTE_PAGAMENTO);
        } else {
            comprovantePagamento = new JSONObject();
        }

        if (!comprovantePagamento.isNull(VALUE_COD_BARRAS)) {
            setCodBarras(comprovantePagamento.getString(VALUE_COD_BARRAS));
        } else {
            setCodBarras("");
        }

        if (!comprovantePagamento.isNull(VALUE_NUMERO_CARTAO)) {
            setNumeroCartao(comprovantePagamento.getString(VALUE_NUMERO_CARTAO));
        } else {
            setNumeroCartao("");
        }

        if (!comprovantePagamento.isNull(VALUE_SERIE)) {
            setSerie(comprovantePagamento.getString(VALUE_SERIE));
        } else {
            setSerie("");
        }

        if (!comprovantePagamento.isNull(VALUE_NUMERO_RPS)) {
            setNumeroRps(comprovantePagamento.getString(VALUE_NUMERO_RPS));
        } else {
            setNumeroRps("");
        }

        if (!comprovantePagamento.isNull(VALUE_OPERADOR)) {
            setOperador(comprovantePagamento.getString(VALUE_OPERADOR));
        } else {
            setOperador("");
        }

        if (!comprovantePagamento.isNull(VALUE_DATA_ENTRADA)) {
            setDataEntrada(comprovantePagamento.getString(VALUE_DATA_ENTRADA));
        } else {
            setDataEntrada("");
        }

        if (!comprovantePagamento.isNull(VALUE_HORA_ENTRADA)) {
            setHoraEntrada(comprovantePagamento.getString(VALUE_HORA_ENTRADA));
        } else {
            setHoraEntrada("");
        }

        if (!comprovantePagamento.isNull(VALUE_DATA_PAGAMENTO)) {
            setDataPagamento(comprovantePagamento.getString(VALUE_DATA_PAGAMENTO));
        } else {
            setDataPagamento("");
        }

        if (!comprovantePagamento.isNull(VALUE_HORA_PAGAMENTO)) {
            setHoraPagamento(comprovantePagamento.getString(VALUE_HORA_PAGAMENTO));
        } else {
            setHoraPagamento("");
        }

        if (!comprovantePagamento.isNull(VALUE_PERIODO_TOTAL)) {
            setPeriodoTotal(comprovantePagamento.getString(VALUE_PERIODO_TOTAL));
        } else {
            setPeriodoTotal("");
        }

        if (!comprovantePagamento.isNull(VALUE_SAIDA_ATE)) {
            setSaidaAte(comprovantePagamento.getString(VALUE_SAIDA_ATE));
        } else {
            setSaidaAte("");
        }
        // valorPago and total are both kept as the text received; nothing here parses or compares
        // them as numbers.
        if (!comprovantePagamento.isNull(VALUE_VALOR_PAGO)) {
            setValorPago(comprovantePagamento.getString(VALUE_VALOR_PAGO));
        } else {
            setValorPago("");
        }

        if (!comprovantePagamento.isNull(VALUE_TOTAL)) {
            setTotal(comprovantePagamento.getString(VALUE_TOTAL));
        } else {
            setTotal("");
        }

        if (!comprovantePagamento.isNull(VALUE_NOME_GATEWAY)) {
            setNomeGateway(comprovantePagamento.getString(VALUE_NOME_GATEWAY));
        } else {
            setNomeGateway("");
        }

        // Marks the instance as built from the nested layout. pan is not touched, so it stays null
        // on a fresh instance.
        setComprovante(false);
    }

    /**
     * Fills the receipt from one flat object and overwrites all 22 text fields, including pan, but
     * leaves response and mensagem alone. A null argument fails with NullPointerException on the
     * first isNull call. Example: {"nomeEstabelecimento":"A","ccm":"1"} gives nome "A", ccm "1",
     * "" for every other text field, and comprovante true.
     */
    public void setReciboDePagamento(JSONObject comprovantePagamento) throws JSONException {
        // The establishment keys differ from the nested layout: a plain "nome" key in this object
        // is ignored, and only "nomeEstabelecimento" is read.
        if (!comprovantePagamento.isNull(VALUE_NOME_ESTABELECIMENTO)) {
            setNome(comprovantePagamento.getString(VALUE_NOME_ESTABELECIMENTO));
        } else {
            setNome("");
        }

        if (!comprovantePagamento.isNull(VALUE_ENDERECO_ESTABELECIMENTO)) {
            setEndereco(comprovantePagamento.getString(VALUE_ENDERECO_ESTABELECIMENTO));
        } else {
            setEndereco("");
        }

        if (!comprovantePagamento.isNull(VALUE_CNPJ_ESTABELECIMENTO)) {
            setCnpj(comprovantePagamento.getString(VALUE_CNPJ_ESTABELECIMENTO));
        } else {
            setCnpj("");
        }

        // ccm is read with the same unsuffixed key as in the nested layout.
        if (!comprovantePagamento.isNull(VALUE_CCM)) {
            setCcm(comprovantePagamento.getString(VALUE_CCM));
        } else {
            setCcm("");
        }

        if (!comprovantePagamento.isNull(VALUE_IE_ESTABELECIMENTO)) {
            setIe(comprovantePagamento.getString(VALUE_IE_ESTABELECIMENTO));
        } else {
            setIe("");
        }

        // From here on the keys match the leaf keys of the nested layout, read directly from the
        // top level rather than from a section.
        if (!comprovantePagamento.isNull(VALUE_COD_AUTORIZACAO)) {
            setCodAutorizacao(comprovantePagamento.getString(VALUE_COD_AUTORIZACAO));
        } else {
            setCodAutorizacao("");
        }

        if (!comprovantePagamento.isNull(VALUE_TID)) {
            setTid(comprovantePagamento.getString(VALUE_TID));
        } else {
            setTid("");
        }

        if (!comprovantePagamento.isNull(VALUE_COD_BARRAS)) {
            setCodBarras(comprovantePagamento.getString(VALUE_COD_BARRAS));
        } else {
            setCodBarras("");
        }

        if (!comprovantePagamento.isNull(VALUE_NUMERO_CARTAO)) {
            setNumeroCartao(comprovantePagamento.getString(VALUE_NUMERO_CARTAO));
        } else {
            setNumeroCartao("");
        }

        if (!comprovantePagamento.isNull(VALUE_SERIE)) {
            setSerie(comprovantePagamento.getString(VALUE_SERIE));
        } else {
            setSerie("");
        }

        if (!comprovantePagamento.isNull(VALUE_NUMERO_RPS)) {
            setNumeroRps(comprovantePagamento.getString(VALUE_NUMERO_RPS));
        } else {
            setNumeroRps("");
        }

        if (!comprovantePagamento.isNull(VALUE_OPERADOR)) {
            setOperador(comprovantePagamento.getString(VALUE_OPERADOR));
        } else {
            setOperador("");
        }

        if (!comprovantePagamento.isNull(VALUE_DATA_ENTRADA)) {
            setDataEntrada(comprovantePagamento.getString(VALUE_DATA_ENTRADA));
        } else {
            setDataEntrada("");
        }

        if (!comprovantePagamento.isNull(VALUE_HORA_ENTRADA)) {
            setHoraEntrada(comprovantePagamento.getString(VALUE_HORA_ENTRADA));
        } else {
            setHoraEntrada("");
        }

        if (!comprovantePagamento.isNull(VALUE_DATA_PAGAMENTO)) {
            setDataPagamento(comprovantePagamento.getString(VALUE_DATA_PAGAMENTO));
        } else {
            setDataPagamento("");
        }

        if (!comprovantePagamento.isNull(VALUE_HORA_PAGAMENTO)) {
            setHoraPagamento(comprovantePagamento.getString(VALUE_HORA_PAGAMENTO));
        } else {
            setHoraPagamento("");
        }

        if (!comprovantePagamento.isNull(VALUE_PERIODO_TOTAL)) {
            setPeriodoTotal(comprovantePagamento.getString(VALUE_PERIODO_TOTAL));
        } else {
            setPeriodoTotal("");
        }

        if (!comprovantePagamento.isNull(VALUE_SAIDA_ATE)) {
            setSaidaAte(comprovantePagamento.getString(VALUE_SAIDA_ATE));
        } else {
            setSaidaAte("");
        }
        if (!comprovantePagamento.isNull(VALUE_VALOR_PAGO)) {
            setValorPago(comprovantePagamento.getString(VALUE_VALOR_PAGO));
        } else {
            setValorPago("");
        }

        if (!comprovantePagamento.isNull(VALUE_TOTAL)) {
            setTotal(comprovantePagamento.getString(VALUE_TOTAL));
        } else {
            setTotal("");
        }

        if (!comprovantePagamento.isNull(VALUE_NOME_GATEWAY)) {
            setNomeGateway(comprovantePagamento.getString(VALUE_NOME_GATEWAY));
        } else {
            setNomeGateway("");
        }

        // The only place pan is read from JSON.
        if (!comprovantePagamento.isNull(VALUE_PAN)) {
            setPan(comprovantePagamento.getString(VALUE_PAN));
        } else {
            setPan("");
        }

        // Setting the flag here distinguishes this layout from the constructor path for any caller
        // that checks isComprovante.
        setComprovante(true);
    }


    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public String getCnpj() {
        return cnpj;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public String getCcm() {
        return ccm;
    }

    public void setCcm(String ccm) {
        this.ccm = ccm;
    }

    public String getIe() {
        return ie;
    }

    public void setIe(String ie) {
        this.ie = ie;
    }

    public String getCodAutorizacao() {
        return codAutorizacao;
    }

    public void setCodAutorizacao(String codAutorizacao) {
        this.codAutorizacao = codAutorizacao;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getCodBarras() {
        return codBarras;
    }

    public void setCodBarras(String codBarras) {
        this.codBarras = codBarras;
    }

    public String getNumeroCartao() {
        return numeroCartao;
    }

    public void setNumeroCartao(String numeroCartao) {
        this.numeroCartao = numeroCartao;
    }

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public String getNumeroRps() {
        return numeroRps;
    }

    public void setNumeroRps(String numeroRps) {
        this.numeroRps = numeroRps;
    }

    public String getOperador() {
        return operador;
    }

    public void setOperador(String operador) {
        this.operador = operador;
    }

    public String getDataEntrada() {
        return dataEntrada;
    }

    public void setDataEntrada(String dataEntrada) {
        this.dataEntrada = dataEntrada;
    }

    public String getHoraEntrada() {
        return horaEntrada;
    }

    public void setHoraEntrada(String horaEntrada) {
        this.horaEntrada = horaEntrada;
    }

    public String getDataPagamento() {
        return dataPagamento;
    }

    public void setDataPagamento(String dataPagamento) {
        this.dataPagamento = dataPagamento;
    }

    public String getHoraPagamento() {
        return horaPagamento;
    }

    public void setHoraPagamento(String horaPagamento) {
        this.horaPagamento = horaPagamento;
    }

    public String getPeriodoTotal() {
        return periodoTotal;
    }

    public void setPeriodoTotal(String periodoTotal) {
        this.periodoTotal = periodoTotal;
    }

    public String getSaidaAte() {
        return saidaAte;
    }

    public void setSaidaAte(String saidaAte) {
        this.saidaAte = saidaAte;
    }

    public String getValorPago() {
        return valorPago;
    }

    public void setValorPago(String valorPago) {
        this.valorPago = valorPago;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getNomeGateway() {
        return nomeGateway;
    }

    public void setNomeGateway(String nomeGateway) {
        this.nomeGateway = nomeGateway;
    }

    /**
     * Stays false unless setResponse is called; parsing and parcelling never change it.
     */
    public boolean isResponse() {
        return response;
    }

    public void setResponse(boolean response) {
        this.response = response;
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    /**
     * Null after the JSON constructor path, "" or a value after setReciboDePagamento.
     */
    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    /**
     * Reads false on any copy rebuilt from a parcel, whichever layout filled the original.
     */
    public boolean isComprovante() {
        return comprovante;
    }

    public void setComprovante(boolean comprovante) {
        this.comprovante = comprovante;
    }

    /**
     * Zero declares that the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these 22 writes is the parcel format: readFromParcel must mirror it one for
        // one, or every later value lands in the wrong field. writeString accepts null, so an
        // unparsed instance still parcels.
        dest.writeString(nome);
        dest.writeString(endereco);
        dest.writeString(cnpj);
        dest.writeString(ccm);
        dest.writeString(ie);
        dest.writeString(codAutorizacao);
        dest.writeString(tid);
        dest.writeString(codBarras);
        dest.writeString(numeroCartao);
        dest.writeString(serie);
        dest.writeString(numeroRps);
        dest.writeString(operador);
        dest.writeString(dataEntrada);
        dest.writeString(horaEntrada);
        dest.writeString(dataPagamento);
        dest.writeString(horaPagamento);
        dest.writeString(periodoTotal);
        dest.writeString(saidaAte);
        dest.writeString(valorPago);
        dest.writeString(total);
        dest.writeString(nomeGateway);
        // pan is written last. A null pan from the constructor path comes back as null, not "".
        dest.writeString(pan);
    }

    /**
     * Reads the strings back in write order. response, mensagem and comprovante are not in the
     * parcel, so the rebuilt copy has false, null and false for them.
     */
    private void readFromParcel(Parcel in) {
        nome = in.readString();
        endereco = in.readString();
        cnpj = in.readString();
        ccm = in.readString();
        ie = in.readString();
        codAutorizacao = in.readString();
        tid = in.readString();
        codBarras = in.readString();
        numeroCartao = in.readString();
        serie = in.readString();
        numeroRps = in.readString();
        operador = in.readString();
        dataEntrada = in.readString();
        horaEntrada = in.readString();
        dataPagamento = in.readString();
        horaPagamento = in.readString();
        periodoTotal = in.readString();
        saidaAte = in.readString();
        valorPago = in.readString();
        total = in.readString();
        nomeGateway = in.readString();
        pan = in.readString();
    }

    /**
     * Android finds this field by name when it rebuilds a ReciboNTK from a Parcel, so it has to
     * stay a public static final field named CREATOR.
     */
    public static final Parcelable.Creator<ReciboNTK> CREATOR = new Parcelable.Creator<ReciboNTK>() {
        @Override
        public ReciboNTK createFromParcel(Parcel source) {
            // Each call builds a new instance from the parcel's current read position.
            return new ReciboNTK(source);
        }

        @Override
        public ReciboNTK[] newArray(int size) {
            // Returns an array of nulls for the framework to fill when it unparcels a typed array.
            return new ReciboNTK[size];
        }
    };
}
