/*
 * Builds a receipt record from a JSON response and carries it between Android components as a
 * Parcelable. The JSON constructor accepts two spellings for the ticket id and for the paid value,
 * and it turns three date strings into Date objects with one pattern. It replaces missing text
 * values with "". writeToParcel and readFromParcel stream the same eight values in the same order,
 * so a change to one needs the same change to the other.
 */
package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.ralratro.mobitsplaza.util.UtilData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ReciboMobilicidade implements Parcelable {

    /**
     * These are the keys read by the JSON constructor. The _ALT keys are fallbacks, used only when
     * the primary key is missing or JSON null.
     */
    private static final String VALUE_SERIAL_RPS = "serialRps";
    private static final String VALUE_TICKET_ID = "ticketID";
    private static final String VALUE_TICKET_ID_ALT = "idTicket";
    private static final String VALUE_VALOR_PAGO = "payedValue";
    private static final String VALUE_VALOR_PAGO_ALT = "PayedValue";
    private static final String VALUE_DATA_ENTRADA = "dateTimeEntry";
    private static final String VALUE_DATA_SAIDA_ATE = "dateTimeLimit";
    private static final String VALUE_PERMANENCIA = "stay";
    private static final String VALUE_INPUT_MACHINE = "inputMachine";
    private static final String VALUE_DATA_PAGAMENTO = "payDate";

    /**
     * Text fields filled from JSON hold "" rather than null when their key is absent, while the
     * three Date fields stay null instead.
     */
    private String ticketId;
    private String valorPago;
    private String serialRps;
    private Date dataEntrada;
    private Date dataSaidaAte;
    private Date dataPagamento;
    /**
     * Only its setter assigns this field, and neither the JSON constructor nor the parcel path
     * touches it.
     */
    private String cartaoCriptografado;
    private String permanencia;
    private String inputMachine;

    /**
     * Leaves every field null, so callers fill the receipt through the setters.
     */
    public ReciboMobilicidade() {
    }

    /**
     * CREATOR uses this to rebuild an instance from a parcel produced by writeToParcel.
     */
    public ReciboMobilicidade(Parcel dados) {
        readFromParcel(dados);
    }

    /**
     * isNull is true both for a missing key and for an explicit JSON null, so either case takes
     * the fallback branch. getString turns a numeric value into its text, so 12.5 becomes "12.5".
     */
    public ReciboMobilicidade(JSONObject jsonObject) throws JSONException {
        // With {"ticketID":"A","idTicket":"B"} the result is "A", with {"idTicket":"B"} alone it
        // is "B", and with neither key it is "".
        if (!jsonObject.isNull(VALUE_TICKET_ID)) {
            this.ticketId = jsonObject.getString(VALUE_TICKET_ID);
        } else if (!jsonObject.isNull(VALUE_TICKET_ID_ALT)) {
            this.ticketId = jsonObject.getString(VALUE_TICKET_ID_ALT);
        } else {
            this.ticketId = "";
        }

        // This is the same two-key lookup as the ticket id. The keys differ only in the case of
        // the first letter, and JSON keys are case-sensitive.
        if (!jsonObject.isNull(VALUE_VALOR_PAGO)) {
            this.valorPago = jsonObject.getString(VALUE_VALOR_PAGO);
        } else if (!jsonObject.isNull(VALUE_VALOR_PAGO_ALT)) {
            this.valorPago = jsonObject.getString(VALUE_VALOR_PAGO_ALT);
        } else {
            this.valorPago = "";
        }

        if (!jsonObject.isNull(VALUE_SERIAL_RPS)) {
            this.serialRps = jsonObject.getString(VALUE_SERIAL_RPS);
        } else {
            this.serialRps = "";
        }

        // Expects a two-digit day and month, a four-digit year, then 24-hour hours, minutes and
        // seconds. The formatter is lenient by default, so out-of-range parts roll over instead of
        // failing, and it reads the time in the device's default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        if (!jsonObject.isNull(VALUE_DATA_ENTRADA)) {
            // A string that does not match the pattern is only logged. The field then stays null,
            // the same as when the key is absent.
            try {
                this.dataEntrada = simpleDateFormat.parse(jsonObject.getString(VALUE_DATA_ENTRADA));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (!jsonObject.isNull(VALUE_DATA_SAIDA_ATE)) {
            try {
                this.dataSaidaAte = simpleDateFormat.parse(jsonObject.getString(VALUE_DATA_SAIDA_ATE));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (!jsonObject.isNull(VALUE_DATA_PAGAMENTO)) {
            try {
                this.dataPagamento = simpleDateFormat.parse(jsonObject.getString(VALUE_DATA_PAGAMENTO));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The stay is kept as the raw text received and is not parsed.
        if (!jsonObject.isNull(VALUE_PERMANENCIA)) {
            this.permanencia = jsonObject.getString(VALUE_PERMANENCIA);
        } else {
            this.permanencia = "";
        }
        if (!jsonObject.isNull(VALUE_INPUT_MACHINE)) {
            this.inputMachine = jsonObject.getString(VALUE_INPUT_MACHINE);
        } else {
            this.inputMachine = "";
        }
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes five strings and three longs in this exact order, which differs from the field
     * declaration order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ticketId);
        dest.writeString(this.serialRps);
        dest.writeString(this.valorPago);
        // A null date is written as 0, and readFromParcel reads 0 back as null.
        dest.writeLong((this.dataEntrada != null) ? this.dataEntrada.getTime() : 0);
        dest.writeLong((this.dataSaidaAte != null) ? this.dataSaidaAte.getTime() : 0);
        dest.writeString(this.permanencia);
        dest.writeString(this.inputMachine);
        dest.writeLong((this.dataPagamento != null) ? this.dataPagamento.getTime() : 0);
    }

    /**
     * Reads by position, so each read must match the type and place of its write. A mismatch
     * shifts every later field.
     */
    private void readFromParcel(Parcel dados) {
        this.ticketId = dados.readString();
        this.serialRps = dados.readString();
        this.valorPago = dados.readString();
        this.dataEntrada = UtilData.dataOuNull(dados.readLong());
        this.dataSaidaAte = UtilData.dataOuNull(dados.readLong());
        this.permanencia = dados.readString();
        this.inputMachine = dados.readString();
        this.dataPagamento = UtilData.dataOuNull(dados.readLong());
    }

    /**
     * Android looks up this public static field by name to unmarshal instances, and newArray only
     * allocates the typed array.
     */
    public static final Parcelable.Creator<ReciboMobilicidade> CREATOR = new Parcelable.Creator<ReciboMobilicidade>() {

        @Override
        public ReciboMobilicidade createFromParcel(Parcel in) {
            return new ReciboMobilicidade(in);
        }

        @Override
        public ReciboMobilicidade[] newArray(int size) {
            return new ReciboMobilicidade[size];
        }
    };

    public String getSerialRps() {
        return serialRps;
    }

    public void setSerialRps(String serialRps) {
        this.serialRps = serialRps;
    }

    public String getValorPago() {
        return valorPago;
    }

    public void setValorPago(String valorPago) {
        this.valorPago = valorPago;
    }

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public Date getDataEntrada() {
        return dataEntrada;
    }

    public void setDataEntrada(Date dataEntrada) {
        this.dataEntrada = dataEntrada;
    }

    public Date getDataSaidaAte() {
        return dataSaidaAte;
    }

    public void setDataSaidaAte(Date dataSaidaAte) {
        this.dataSaidaAte = dataSaidaAte;
    }

    public String getCartaoCriptografado() {
        return cartaoCriptografado;
    }

    public void setCartaoCriptografado(String cartaoCriptografado) {
        this.cartaoCriptografado = cartaoCriptografado;
    }

    public String getPermanencia() {
        return permanencia;
    }

    public void setPermanencia(String permanencia) {
        this.permanencia = permanencia;
    }

    public String getInputMachine() {
        return inputMachine;
    }

    public void setInputMachine(String inputMachine) {
        this.inputMachine = inputMachine;
    }

    public Date getDataPagamento() {
        return dataPagamento;
    }

    public void setDataPagamento(Date dataPagamento) {
        this.dataPagamento = dataPagamento;
    }
}
