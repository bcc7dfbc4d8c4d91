/*
 * Holds a payment receipt as plain strings, filled from one of two JSON layouts and passed between
 * Android components as a Parcelable. The JSON constructor reads a nested layout with three
 * sub-objects. setReciboDePagamento reads a flat layout, whose establishment keys carry an
 * "Estabelecimento" suffix and which also supplies pan. The comprovante flag records which of the
 * two routines filled the object last. writeToParcel and readFromParcel stream twenty-two strings
 * in one fixed order.
 */
package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ReciboNEPOS implements Parcelable {

    /**
     * Most of these keys serve both layouts: the constructor looks them up inside sub-objects, and
     * setReciboDePagamento looks them up at the top level. The three sub-object names, along with
     * nome, endereco, cnpj and ie, are used only by the constructor, and pan is read only by
     * setReciboDePagamento.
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
    private static final String VALUE_OPERADOR = "operador";
    private static final String VALUE_SERIE = "serie";
    private static final String VALUE_NUMERO_RPS = "numeroRps";
    private static final String VALUE_DATA_ENTRADA = "dataEntrada";
    private static final String VALUE_HORA_ENTRADA = "horaEntrada";
    private static final String VALUE_DATA_PAGAMENTO = "dataPagamento";
    private static final String VALUE_HORA_PAGAMENTO = "horaPagamento";
    private static final String VALUE_PERIODO_TOTAL = "periodoTotal";
    private static final String VALUE_SAIDA_ATE = "saidaAte";
    private static final String VALUE_VALOR_PAGO = "valorPago";
    private static final String VALUE_TOTAL = "total";
    private static final String VALUE_NOME_GATEWAY = "nomeGateway";
    private static final String VALUE_PAN = "pan";

    /**
     * These are the flat-layout replacements for nome, endereco, cnpj and ie. ccm keeps its plain
     * key in both layouts.
     */
    private static final String VALUE_NOME_ESTABELECIMENTO = "nomeEstabelecimento";
    private static final String VALUE_ENDERECO_ESTABELECIMENTO = "enderecoEstabelecimento";
    private static final String VALUE_CNPJ_ESTABELECIMENTO = "cnpjEstabelecimento";
    private static final String VALUE_IE_ESTABELECIMENTO = "ieEstabelecimento";

    /**
     * Neither JSON routine nor the parcel methods touch response or mensagem, so they change only
     * through their setters.
     */
    private boolean response;
    /**
     * Holds false after the JSON constructor and true after setReciboDePagamento. The no-arg and
     * parcel constructors leave it at false.
     */
    private boolean comprovante;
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
    /**
     * Dates, times and amounts are kept as the text received, and nothing in this class parses or
     * checks their format.
     */
    private String dataEntrada;
    private String horaEntrada;
    private String dataPagamento;
    private String horaPagamento;
    private String periodoTotal;
    private String saidaAte;
    private String valorPago;
    private String total;
    private String nomeGateway;
    private String pan;
    private String mensagem;

    /**
     * All strings start null and both flags start false.
     */
    public ReciboNEPOS() {
    }

    /**
     * CREATOR uses this, and it restores only the twenty-two strings that writeToParcel wrote.
     */
    public ReciboNEPOS(Parcel dados) {
        readFromParcel(dados);
    }

    /**
     * A sub-object that is missing or JSON null is replaced by an empty JSONObject, so every field
     * under it falls to "" instead of throwing. A sub-key that holds a non-object value makes
     * getJSONObject throw JSONException, which reaches the caller.
     */
    public ReciboNEPOS(JSONObject jsonObject) throws JSONException {
        JSONObject jsonObjectEstabelecimento, jsonObjectTransacao, jsonObjectComprovante;

        if (!jsonObject.isNull(VALUE_ESTABELECIMENTO)) {
            jsonObjectEstabelecimento = jsonObject.getJSONObject(VALUE_ESTABELECIMENTO);
        } else {
            jsonObjectEstabelecimento = new JSONObject();
        }

        // For {"estabelecimento":{"nome":"X"}} this gives nome "X", while endereco, cnpj, ccm and
        // ie all become "".
        if (!jsonObjectEstabelecimento.isNull(VALUE_NOME)) {
            setNome(jsonObjectEstabelecimento.getString(VALUE_NOME));
        } else {
            setNome("");
        }
        if (!jsonObjectEstabelecimento.isNull(VALUE_ENDERECO)) {
            setEndereco(jsonObjectEstabelecimento.getString(VALUE_ENDERECO));
        } else {
            setEndereco("");
        }
        if (!jsonObjectEstabelecimento.isNull(VALUE_CNPJ)) {
            setCnpj(jsonObjectEstabelecimento.getString(VALUE_CNPJ));
        } else {
            setCnpj("");
        }
        if (!jsonObjectEstabelecimento.isNull(VALUE_CCM)) {
            setCcm(jsonObjectEstabelecimento.getString(VALUE_CCM));
        } else {
            setCcm("");
        }
        if (!jsonObjectEstabelecimento.isNull(VALUE_IE)) {
            setIe(jsonObjectEstabelecimento.getString(VALUE_IE));
        } else {
            setIe("");
        }

        // Only the authorization code and tid come from this sub-object.
        if (!jsonObject.isNull(VALUE_TRANSACOES_CREDITO)) {
            jsonObjectTransacao = jsonObject.getJSONObject(VALUE_TRANSACOES_CREDITO);
        } else {
            jsonObjectTransacao = new JSONObject();
        }

        if (!jsonObjectTransacao.isNull(VALUE_COD_AUTORIZACAO)) {
            setCodAutorizacao(jsonObjectTransacao.getString(VALUE_COD_AUTORIZACAO));
        } else {
            setCodAutorizacao("");
        }
        if (!jsonObjectTransacao.isNull(VALUE_TID)) {
            setTid(jsonObjectTransacao.getString(VALUE_TID));
        } else {
            setTid("");
        }

        // The remaining receipt fields come from this sub-object. pan is not among them, so after
        // this constructor pan stays null.
        if (!jsonObject.isNull(VALUE_COMPROVANTE_PAGAMENTO)) {
            jsonObjectComprovante = jsonObject.getJSONObject(VALUE_COMPROVANTE_PAGAMENTO);
        } else {
            jsonObjectComprovante = new JSONObject();
        }

        if (!jsonObjectComprovante.isNull(VALUE_COD_BARRAS)) {
            setCodBarras(jsonObjectComprovante.getString(VALUE_COD_BARRAS));
        } else {
            setCodBarras("");
        }
        if (!jsonObjectComprovante.isNull(VALUE_NUMERO_CARTAO)) {
            setNumeroCartao(jsonObjectComprovante.getString(VALUE_NUMERO_CARTAO));
        } else {
            setNumeroCartao("");
        }
        if (!jsonObjectComprovante.isNull(VALUE_SERIE)) {
            setSerie(jsonObjectComprovante.getString(VALUE_SERIE));
        } else {
            setSerie("");
        }
        if (!jsonObjectComprovante.isNull(VALUE_NUMERO_RPS)) {
            setNumeroRps(jsonObjectComprovante.getString(VALUE_NUMERO_RPS));
        } else {
            setNumeroRps("");
        }
        if (!jsonObjectComprovante.isNull(VALUE_OPERADOR)) {
            setOperador(jsonObjectComprovante.getString(VALUE_OPERADOR));
        } else {
            setOperador("");
        }
        if (!jsonObjectComprovante.isNull(VALUE_DATA_ENTRADA)) {
            setDataEntrada(jsonObjectComprovante.getString(VALUE_DATA_ENTRADA));
        } else {
            setDataEntrada("");
        }
        if (!jsonObjectComprovante.isNull(VALUE_HORA_ENTRADA)) {
            setHoraEntrada(jsonObjectComprovante.getString(VALUE_HORA_ENTRADA));
        } else {
            setHoraEntrada("");
        }
        if (!jsonObjectComprovante.isNull(VALUE_DATA_PAGAMENTO)) {
            setDataPagamento(jsonObjectComprovante.getString(VALUE_DATA_PAGAMENTO));
        } else {
            setDataPagamento("");
        }
        if (!jsonObjectComprovante.isNull(VALUE_HORA_PAGAMENTO)) {
            setHoraPagamento(jsonObjectComprovante.getString(VALUE_HORA_PAGAMENTO));
        } else {
            setHoraPagamento("");
        }
        if (!jsonObjectComprovante.isNull(VALUE_PERIODO_TOTAL)) {
            setPeriodoTotal(jsonObjectComprovante.getString(VALUE_PERIODO_TOTAL));
        } else {
            setPeriodoTotal("");
        }
        if (!jsonObjectComprovante.isNull(VALUE_SAIDA_ATE)) {
            setSaidaAte(jsonObjectComprovante.getString(VALUE_SAIDA_ATE));
        } else {
            setSaidaAte("");
        }
        if (!jsonObjectComprovante.isNull(VALUE_VALOR_PAGO)) {
            setValorPago(jsonObjectComprovante.getString(VALUE_VALOR_PAGO));
        } else {
            setValorPago("");
        }
        if (!jsonObjectComprovante.isNull(VALUE_TOTAL)) {
            setTotal(jsonObjectComprovante.getString(VALUE_TOTAL));
        } else {
            setTotal("");
        }
        if (!jsonObjectComprovante.isNull(VALUE_NOME_GATEWAY)) {
            setNomeGateway(jsonObjectComprovante.getString(VALUE_NOME_GATEWAY));
        } else {
            setNomeGateway("");
        }
        // Marks the object as filled from the nested layout.
        setComprovante(false);
    }

    /**
     * Reads every field, pan included, from one top-level object and overwrites whatever the
     * constructor or an earlier call stored. An absent key gives "". No sub-objects are read here,
     * so an object in the nested shape would leave every field as "".
     */
    public void setReciboDePagamento(JSONObject jsonObject) throws JSONException {

        // The establishment fields use the suffixed keys, so the name comes from
        // "nomeEstabelecimento" and not from "nome".
        if (!jsonObject.isNull(VALUE_NOME_ESTABELECIMENTO)) {
            setNome(jsonObject.getString(VALUE_NOME_ESTABELECIMENTO));
        } else {
            setNome("");
        }
        if (!jsonObject.isNull(VALUE_ENDERECO_ESTABELECIMENTO)) {
            setEndereco(jsonObject.getString(VALUE_ENDERECO_ESTABELECIMENTO));
        } else {
            setEndereco("");
        }
        if (!jsonObject.isNull(VALUE_CNPJ_ESTABELECIMENTO)) {
            setCnpj(jsonObject.getString(VALUE_CNPJ_ESTABELECIMENTO));
        } else {
            setCnpj("");
        }
        // ccm is the only establishment field whose key is the same in both layouts.
        if (!jsonObject.isNull(VALUE_CCM)) {
            setCcm(jsonObject.getString(VALUE_CCM));
        } else {
            setCcm("");
        }
        if (!jsonObject.isNull(VALUE_IE_ESTABELECIMENTO)) {
            setIe(jsonObject.getString(VALUE_IE_ESTABELECIMENTO));
        } else {
            setIe("");
        }
        if (!jsonObject.isNull(VALUE_COD_AUTORIZACAO)) {
            setCodAutorizacao(jsonObject.getString(VALUE_COD_AUTORIZACAO));
        } else {
            setCodAutorizacao("");
        }
        if (!jsonObject.isNull(VALUE_TID)) {
            setTid(jsonObject.getString(VALUE_TID));
        } else {
            setTid("");
        }
        if (!jsonObject.isNull(VALUE_COD_BARRAS)) {
            setCodBarras(jsonObject.getString(VALUE_COD_BARRAS));
        } else {
            setCodBarras("");
        }
        if (!jsonObject.isNull(VALUE_NUMERO_CARTAO)) {
            setNumeroCartao(jsonObject.getString(VALUE_NUMERO_CARTAO));
        } else {
            setNumeroCartao("");
        }
        if (!jsonObject.isNull(VALUE_SERIE)) {
            setSerie(jsonObject.getString(VALUE_SERIE));
        } else {
            setSerie("");
        }
        if (!jsonObject.isNull(VALUE_NUMERO_RPS)) {
            setNumeroRps(jsonObject.getString(VALUE_NUMERO_RPS));
        } else {
            setNumeroRps("");
        }
        if (!jsonObject.isNull(VALUE_OPERADOR)) {
            setOperador(jsonObject.getString(VALUE_OPERADOR));
        } else {
            setOperador("");
        }
        if (!jsonObject.isNull(VALUE_DATA_ENTRADA)) {
            setDataEntrada(jsonObject.getString(VALUE_DATA_ENTRADA));
        } else {
            setDataEntrada("");
        }
        if (!jsonObject.isNull(VALUE_HORA_ENTRADA)) {
            setHoraEntrada(jsonObject.getString(VALUE_HORA_ENTRADA));
        } else {
            setHoraEntrada("");
        }
        if (!jsonObject.isNull(VALUE_DATA_PAGAMENTO)) {
            setDataPagamento(jsonObject.getString(VALUE_DATA_PAGAMENTO));
        } else {
            setDataPagamento("");
        }
        if (!jsonObject.isNull(VALUE_HORA_PAGAMENTO)) {
            setHoraPagamento(jsonObject.getString(VALUE_HORA_PAGAMENTO));
        } else {
            setHoraPagamento("");
        }
        if (!jsonObject.isNull(VALUE_PERIODO_TOTAL)) {
            setPeriodoTotal(jsonObject.getString(VALUE_PERIODO_TOTAL));
        } else {
            setPeriodoTotal("");
        }
        if (!jsonObject.isNull(VALUE_SAIDA_ATE)) {
            setSaidaAte(jsonObject.getString(VALUE_SAIDA_ATE));
        } else {
            setSaidaAte("");
        }
        if (!jsonObject.isNull(VALUE_VALOR_PAGO)) {
            setValorPago(jsonObject.getString(VALUE_VALOR_PAGO));
        } else {
            setValorPago("");
        }
        if (!jsonObject.isNull(VALUE_TOTAL)) {
            setTotal(jsonObject.getString(VALUE_TOTAL));
        } else {
            setTotal("");
        }
        if (!jsonObject.isNull(VALUE_NOME_GATEWAY)) {
            setNomeGateway(jsonObject.getString(VALUE_NOME_GATEWAY));
        } else {
            setNomeGateway("");
        }
        // This path is the only place pan is read.
        if (!jsonObject.isNull(VALUE_PAN)) {
            setPan(jsonObject.getString(VALUE_PAN));
        } else {
            setPan("");
        }
        // Marks the object as filled from the flat layout, which lets callers tell the two sources
        // apart.
        setComprovante(true);
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the twenty-two text fields in a fixed order that readFromParcel must repeat. A null
     * string is written as null and read back as null, so a pan left null survives the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.nome);
        dest.writeString(this.endereco);
        dest.writeString(this.cnpj);
        dest.writeString(this.ccm);
        dest.writeString(this.ie);
        dest.writeString(this.codAutorizacao);
        dest.writeString(this.tid);
        dest.writeString(this.codBarras);
        dest.writeString(this.numeroCartao);
        dest.writeString(this.serie);
        dest.writeString(this.numeroRps);
        dest.writeString(this.operador);
        dest.writeString(this.dataEntrada);
        dest.writeString(this.horaEntrada);
        dest.writeString(this.dataPagamento);
        dest.writeString(this.horaPagamento);
        dest.writeString(this.periodoTotal);
        dest.writeString(this.saidaAte);
        dest.writeString(this.valorPago);
        dest.writeString(this.total);
        dest.writeString(this.nomeGateway);
        dest.writeString(this.pan);

    }

    /**
     * Reads by position, so adding or moving a field means changing both methods at the same
     * place. Otherwise every later field gets the wrong value.
     */
    private void readFromParcel(Parcel dados) {
        this.nome = dados.readString();
        this.endereco = dados.readString();
        this.cnpj = dados.readString();
        this.ccm = dados.readString();
        this.ie = dados.readString();
        this.codAutorizacao = dados.readString();
        this.tid = dados.readString();
        this.codBarras = dados.readString();
        this.numeroCartao = dados.readString();
        this.serie = dados.readString();
        this.numeroRps = dados.readString();
        this.operador = dados.readString();
        this.dataEntrada = dados.readString();
        this.horaEntrada = dados.readString();
        this.dataPagamento = dados.readString();
        this.horaPagamento = dados.readString();
        this.periodoTotal = dados.readString();
        this.saidaAte = dados.readString();
        this.valorPago = dados.readString();
        this.total = dados.readString();
        this.nomeGateway = dados.readString();
        this.pan = dados.readString();
    }

    /**
     * Android looks up this public static field by name to unmarshal instances, and newArray only
     * allocates the typed array.
     */
    public static final Parcelable.Creator<ReciboNEPOS> CREATOR = new Parcelable.Creator<ReciboNEPOS>() {

        @Override
        public ReciboNEPOS createFromParcel(Parcel in) {
            return new ReciboNEPOS(in);
        }

        @Override
        public ReciboNEPOS[] newArray(int size) {
            return new ReciboNEPOS[size];
        }
    };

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
     * Only its setter assigns this value, and nothing in this class reads it.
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
     * After the JSON constructor alone this returns null, because only setReciboDePagamento reads
     * pan.
     */
    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    /**
     * Tells callers which JSON layout last filled the receipt: false for the nested one, true for
     * the flat one.
     */
    public boolean isComprovante() {
        return comprovante;
    }

    public void setComprovante(boolean comprovante) {
        this.comprovante = comprovante;
    }
}
