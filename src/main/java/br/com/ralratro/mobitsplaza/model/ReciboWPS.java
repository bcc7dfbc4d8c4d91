/*
 * Holds a parking payment receipt read from a JSON object and carries it between Android
 * components through a Parcel. The JSON constructor sends each value through its setter, so
 * millisecond timestamps become Date objects and integer amounts in hundredths become float
 * amounts in whole units. A missing or null key becomes an empty string, a zero timestamp or a
 * zero amount. writeToParcel and readFromParcel must keep the same field order, since a Parcel is
 * read back by position, and CREATOR is how Android rebuilds the object.
 */
package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper para o recibo de pagamento com WPS.
 */
public class ReciboWPS implements Parcelable {

    // region Constantes privadas - Valores do JSON
    private static final String VALUE_PREPAGO = "prepago";
    /**
     * These strings are the exact JSON key names that the JSON constructor looks up; editing one
     * changes which key is read, not which field it fills.
     */
    private static final String VALUE_TICKET = "ticket";
    private static final String VALUE_DATA = "data";
    private static final String VALUE_PERMANENCIA = "permanencia";
    private static final String VALUE_CNPJ_GARAGEM = "cnpjGaragem";
    private static final String VALUE_RPS = "rps";
    private static final String VALUE_CPF_CNPJ = "cpfCnpj";
    private static final String VALUE_LOGO_GARAGEM = "linkLogoGaragem";
    private static final String VALUE_ESTACIONAMENTO = "estaticonamento";
    private static final String VALUE_VALOR_PAGO = "valorPago";
    private static final String VALUE_COD_AUTORIZACAO = "codigoAutorizacao";
    private static final String VALUE_VALOR_DESCONTO = "valorDesconto";
    private static final String VALUE_NFSE_COD_VERIFICACAO = "nfseCodigoVerificacao";
    private static final String VALUE_NFSE_NUMERO = "nfseNumero";
    private static final String VALUE_NSU = "nsu";
    private static final String VALUE_NFSE_QR_CODE = "nfseQrCode";
    // endregion

    private String ticket;
    /**
     * Built from a millisecond timestamp; when the JSON lacks it, the value is the epoch Date(0),
     * not null.
     */
    private Date data;
    /**
     * Stored as a Date built from a long, like data, with the same zero default when the key is
     * missing or null.
     */
    private Date permanencia;
    private String cnpjGaragem;
    private String rps;
    private String cpfCnpj;
    private String linkLogoGaragem;
    private String estaticonamento;
    /**
     * Kept in whole currency units, while setValorPago receives the amount in hundredths.
     */
    private float valorPago;
    private boolean prepago;
    private float valorDesconto;
    private String codAutorizacao;
    private String nfseCodVerificacao;
    private String nfseNumero;
    private String nsu;
    private String nfseQrCode;

    /**
     * Leaves every object field null and every number zero, unlike the JSON constructor, which
     * fills defaults.
     */
    public ReciboWPS () {
    }

    /**
     * Only the prepago key is required: getBoolean throws JSONException if it is missing or not
     * boolean. Every other key falls back to a default.
     */
    public ReciboWPS(JSONObject vaga) throws JSONException {
        this.setPrepago(vaga.getBoolean(VALUE_PREPAGO));

        // isNull is true both for an absent key and for an explicit JSON null, so both cases end
        // up as the empty string.
        if (!vaga.isNull(VALUE_TICKET)) {
            this.setTicket(vaga.getString(VALUE_TICKET));
        } else {
            this.setTicket("");
        }

        if (!vaga.isNull(VALUE_DATA)) {
            // getLong throws JSONException if the value cannot be read as a number, which aborts
            // the whole construction.
            this.setData(vaga.getLong(VALUE_DATA));
        } else {
            // Zero gives Date(0), so getData never returns null on an object built from JSON.
            this.setData(0);
        }

        if (!vaga.isNull(VALUE_PERMANENCIA)) {
            this.setPermanencia(vaga.getLong(VALUE_PERMANENCIA));
        } else {
            this.setPermanencia(0);
        }

        if (!vaga.isNull(VALUE_CNPJ_GARAGEM)) {
            this.setCnpjGaragem(vaga.getString(VALUE_CNPJ_GARAGEM));
        } else {
            this.setCnpjGaragem("");
        }

        if (!vaga.isNull(VALUE_RPS)) {
            this.setRps(vaga.getString(VALUE_RPS));
        } else {
            this.setRps("");
        }

        if (!vaga.isNull(VALUE_CPF_CNPJ)) {
            this.setCpfCnpj(vaga.getString(VALUE_CPF_CNPJ));
        } else {
            this.setCpfCnpj("");
        }

        if (!vaga.isNull(VALUE_LOGO_GARAGEM)) {
            this.setLinkLogoGaragem(vaga.getString(VALUE_LOGO_GARAGEM));
        } else {
            this.setLinkLogoGaragem("");
        }

        if (!vaga.isNull(VALUE_ESTACIONAMENTO)) {
            this.setEstaticonamento(vaga.getString(VALUE_ESTACIONAMENTO));
        } else {
            this.setEstaticonamento("");
        }

        if (!vaga.isNull(VALUE_VALOR_PAGO)) {
            // The JSON amount is in hundredths and is read with getInt, which truncates a
            // fractional number. For example, 1250 becomes 12.5 in the setter.
            this.setValorPago(vaga.getInt(VALUE_VALOR_PAGO));
        } else {
            this.setValorPago(0);
        }

        if (!vaga.isNull(VALUE_VALOR_DESCONTO)) {
            this.setValorDesconto(vaga.getInt(VALUE_VALOR_DESCONTO));
        } else {
            this.setValorDesconto(0);
        }

        if (!vaga.isNull(VALUE_COD_AUTORIZACAO)) {
            this.setCodAutorizacao(vaga.getString(VALUE_COD_AUTORIZACAO));
        } else {
            this.setCodAutorizacao("");
        }

        if (!vaga.isNull(VALUE_NFSE_COD_VERIFICACAO)) {
            this.setNfseCodVerificacao(vaga.getString(VALUE_NFSE_COD_VERIFICACAO));
        } else {
            this.setNfseCodVerificacao("");
        }

        if (!vaga.isNull(VALUE_NFSE_NUMERO)) {
            this.setNfseNumero(vaga.getString(VALUE_NFSE_NUMERO));
        } else {
            this.setNfseNumero("");
        }

        if (!vaga.isNull(VALUE_NSU)) {
            this.setNsu(vaga.getString(VALUE_NSU));
        } else {
            this.setNsu("");
        }

        if (!vaga.isNull(VALUE_NFSE_QR_CODE)) {
            this.setNfseQrCode(vaga.getString(VALUE_NFSE_QR_CODE));
        } else {
            this.setNfseQrCode("");
        }
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public Date getPermanencia() {
        return permanencia;
    }

    /**
     * Takes epoch milliseconds and wraps them in a new Date.
     */
    public void setPermanencia(long permanencia) {
        this.permanencia = new Date(permanencia);
    }

    public Date getData() {
        return data;
    }

    public void setData(long data) {
        this.data = new Date(data);
    }

    public String getCnpjGaragem() {
        return cnpjGaragem;
    }

    public void setCnpjGaragem(String cnpjGaragem) {
        this.cnpjGaragem = cnpjGaragem;
    }

    public float getValorPago() {
        return valorPago;
    }

    /**
     * Dividing by the float literal 100.f keeps the cents, since integer division would drop them.
     * For example, 1999 becomes 19.99f. The setter and getter use different scales.
     */
    public void setValorPago(int valorPago) {
        this.valorPago = valorPago / 100.f;
    }

    public String getRps() {
        return rps;
    }

    public void setRps(String rps) {
        this.rps = rps;
    }

    public String getCpfCnpj() {
        return cpfCnpj;
    }

    public void setCpfCnpj(String cpfCnpj) {
        this.cpfCnpj = cpfCnpj;
    }

    public String getLinkLogoGaragem() {
        return linkLogoGaragem;
    }

    public void setLinkLogoGaragem(String linkLogoGaragem) {
        this.linkLogoGaragem = linkLogoGaragem;
    }

    public String getEstaticonamento() {
        return estaticonamento;
    }

    public void setEstaticonamento(String estaticonamento) {
        this.estaticonamento = estaticonamento;
    }

    public boolean isPrepago() {
        return prepago;
    }

    public void setPrepago(boolean prepago) {
        this.prepago = prepago;
    }

    public float getValorDesconto() {
        return valorDesconto;
    }

    /**
     * Uses the same hundredths-to-units scaling as setValorPago. For example, 300 becomes 3.0f.
     */
    public void setValorDesconto(int valorDesconto) {
        this.valorDesconto = valorDesconto / 100.f;
    }

    public String getCodAutorizacao() {
        return codAutorizacao;
    }

    public void setCodAutorizacao(String codAutorizacao) {
        this.codAutorizacao = codAutorizacao;
    }

    public String getNfseCodVerificacao() {
        return nfseCodVerificacao;
    }

    public void setNfseCodVerificacao(String nfseCodVerificacao) {
        this.nfseCodVerificacao = nfseCodVerificacao;
    }

    public String getNfseNumero() {
        return nfseNumero;
    }

    public void setNfseNumero(String nfseNumero) {
        this.nfseNumero = nfseNumero;
    }

    public String getNsu() {
        return nsu;
    }

    public void setNsu(String nsu) {
        this.nsu = nsu;
    }

    public String getNfseQrCode() {
        return nfseQrCode;
    }

    public void setNfseQrCode(String nfseQrCode) {
        this.nfseQrCode = nfseQrCode;
    }

    @Override
    public int describeContents() {
        // Returns zero because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.ticket);
        out.writeString(this.rps);
        out.writeString(this.cpfCnpj);
        out.writeString(this.linkLogoGaragem);
        out.writeString(this.estaticonamento);
        out.writeString(this.cnpjGaragem);
        // A null Date is written as 0, so after a round trip it comes back as Date(0) rather than
        // null.
        out.writeLong(this.permanencia == null ? 0 : this.permanencia.getTime());
        out.writeLong(this.data == null ? 0 : this.data.getTime());
        out.writeFloat(this.valorPago);
        // The boolean is written as one byte, 1 or 0, and readFromParcel treats any non-zero byte
        // as true.
        out.writeByte((byte)( this.prepago ? 1 : 0 ));
        out.writeFloat(this.valorDesconto);
        out.writeString(this.codAutorizacao);
        out.writeString(this.nfseCodVerificacao);
        out.writeString(this.nfseNumero);
        out.writeString(this.nsu);
        out.writeString(this.nfseQrCode);
    }

    /**
     * Used by CREATOR when Android rebuilds the object from a Parcel.
     */
    public ReciboWPS(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        this.ticket = in.readString();
        this.rps = in.readString();
        this.cpfCnpj = in.readString();
        this.linkLogoGaragem = in.readString();
        this.estaticonamento = in.readString();
        this.cnpjGaragem = in.readString();
        // Always creates a Date, so permanencia and data are never null after unparcelling.
        this.permanencia = new Date(in.readLong());
        this.data = new Date(in.readLong());
        this.valorPago = in.readFloat();
        this.prepago = (in.readByte() != 0);
        this.valorDesconto = in.readFloat();
        this.codAutorizacao = in.readString();
        this.nfseCodVerificacao = in.readString();
        this.nfseNumero = in.readString();
        this.nsu = in.readString();
        this.nfseQrCode = in.readString();
    }

    /**
     * Android looks up this static field by the name CREATOR. newArray returns an array whose
     * slots are all null.
     */
    public static final Parcelable.Creator<ReciboWPS> CREATOR = new Parcelable.Creator<ReciboWPS>() {
        public ReciboWPS createFromParcel(Parcel in) {
            return new ReciboWPS(in);
        }

        public ReciboWPS[] newArray(int size) {
            return new ReciboWPS[size];
        }
    };
}
