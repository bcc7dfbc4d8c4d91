/*
 * Carries the same data as TicketNEPOS, with identical fields, JSON keys, defaults and parcel
 * field order, but as a separate Parcelable type. The JSON constructor fills every field except
 * cartaoCriptografado and tipoCaptura, replacing each missing or null key with 0, empty text,
 * false or a null cards array. writeToParcel and readFromParcel agree on one field sequence, which
 * lets CREATOR recreate an equal object after a Parcelable hand-off.
 */
package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Values such as amounts, dates and durations are kept as raw strings, and none of the methods
 * here interpret them.
 */
public class TicketNTK implements Parcelable {

    private int idUsuario;
    private int idEc;
    private int tipoPagamentoAceito;
    private String codBarras;
    private String valorPago;
    private String valorPagamento;
    private String valorTotal;
    private String saidaAteData;
    private String saidaAteHora;
    private String dataEntrada;
    private String horaEntrada;
    private String dataHoraValidar;
    private String tempoPermanencia;
    private String idCardEstacionamento;
    private boolean cartaoPago;
    private boolean pagarCartao;
    /**
     * Holds the idCard value of each object in the JSON cards array, or null when that key is
     * missing or null. An object lacking idCard leaves 0 in its slot.
     */
    private int[] cards;
    /**
     * Only set through setCartaoCriptografado. The JSON constructor leaves it null.
     */
    private String cartaoCriptografado;
    /**
     * Stays 0 after JSON construction because no key is read for it, and it is written to the
     * parcel after cards.
     */
    private int tipoCaptura;
    private boolean pedeCpf;

    /**
     * JSON key names used by the JSON constructor. A key that does not match the incoming JSON
     * exactly is treated as absent and gets the default.
     */
    private static final String VALUE_ID_USUARIO = "idUsuario";
    private static final String VALUE_ID_EC = "idEc";
    private static final String VALUE_TIPO_PAGAMENTO_ACEITO = "tipoPagamentoAceito";
    private static final String VALUE_COD_BARRAS = "codBarras";
    private static final String VALUE_VALOR_PAGO = "valorPago";
    private static final String VALUE_VALOR_PAGAMENTO = "valorPagamento";
    private static final String VALUE_TOTAL = "valorTotal";
    private static final String VALUE_SAIDA_DATA = "saidaAteData";
    private static final String VALUE_SAIDA_HORA = "saidaAteHora";
    private static final String VALUE_DATA_ENTRADA = "dataEntrada";
    private static final String VALUE_HORA_ENTRADA = "horaEntrada";
    private static final String VALUE_DATA_HORA_VALIDAR = "dataHoraValidar";
    private static final String VALUE_TEMPO_PERMANENCIA = "tempoPermanencia";
    private static final String VALUE_ID_CARD_ESTACIONAMENTO = "idCardEstacionamento";
    private static final String VALUE_CARTAO_PAGO = "cartaoPago";
    private static final String VALUE_PAGAR_CARTAO = "pagarCartao";
    private static final String VALUE_PEDE_CPF = "pedeCpf";
    private static final String VALUE_CARDS = "cards";
    private static final String VALUE_ID_CARD = "idCard";

    public static final String TICKET_NTK = "ticketNTK";

    /**
     * Used by CREATOR to restore the fields in the order writeToParcel emitted them.
     */
    public TicketNTK(Parcel in) {
        readFromParcel(in);
    }

    /**
     * For every key, isNull treats both an absent key and an explicit JSON null as missing, so the
     * default is stored. Values org.json can convert are accepted, so "idUsuario": "5" becomes 5.
     * Unconvertible values throw JSONException, and no object is produced.
     */
    public TicketNTK(JSONObject object) throws JSONException {
        if (!object.isNull(VALUE_ID_USUARIO)) {
            setIdUsuario(object.getInt(VALUE_ID_USUARIO));
        } else setIdUsuario(0);
        if (!object.isNull(VALUE_ID_EC)) {
            setIdEc(object.getInt(VALUE_ID_EC));
        } else setIdEc(0);
        if (!object.isNull(VALUE_TIPO_PAGAMENTO_ACEITO)) {
            setTipoPagamentoAceito(object.getInt(VALUE_TIPO_PAGAMENTO_ACEITO));
        } else setTipoPagamentoAceito(0);
        // getString returns the text form of any non-null value, so a number such as 987 is stored
        // as "987".
        if (!object.isNull(VALUE_COD_BARRAS)) {
            setCodBarras(object.getString(VALUE_COD_BARRAS));
        } else setCodBarras("");
        if (!object.isNull(VALUE_VALOR_PAGO)) {
            setValorPago(object.getString(VALUE_VALOR_PAGO));
        } else setValorPago("");
        if (!object.isNull(VALUE_VALOR_PAGAMENTO)) {
            setValorPagamento(object.getString(VALUE_VALOR_PAGAMENTO));
        } else setValorPagamento("");
        if (!object.isNull(VALUE_TOTAL)) {
            setValorTotal(object.getString(VALUE_TOTAL));
        } else setValorTotal("");
        if (!object.isNull(VALUE_SAIDA_DATA)) {
            setSaidaAteData(object.getString(VALUE_SAIDA_DATA));
        } else setSaidaAteData("");
        if (!object.isNull(VALUE_SAIDA_HORA)) {
            setSaidaAteHora(object.getString(VALUE_SAIDA_HORA));
        } else setSaidaAteHora("");
        if (!object.isNull(VALUE_DATA_ENTRADA)) {
            setDataEntrada(object.getString(VALUE_DATA_ENTRADA));
        } else setDataEntrada("");
        if (!object.isNull(VALUE_HORA_ENTRADA)) {
            setHoraEntrada(object.getString(VALUE_HORA_ENTRADA));
        } else setHoraEntrada("");
        if (!object.isNull(VALUE_DATA_HORA_VALIDAR)) {
            setDataHoraValidar(object.getString(VALUE_DATA_HORA_VALIDAR));
        } else setDataHoraValidar("");
        if (!object.isNull(VALUE_TEMPO_PERMANENCIA)) {
            setTempoPermanencia(object.getString(VALUE_TEMPO_PERMANENCIA));
        } else setTempoPermanencia("");
        if (!object.isNull(VALUE_ID_CARD_ESTACIONAMENTO)) {
            setIdCardEstacionamento(object.getString(VALUE_ID_CARD_ESTACIONAMENTO));
        } else setIdCardEstacionamento("");
        // Absent or null flags default to false, while a value that is not a boolean throws
        // JSONException.
        if (!object.isNull(VALUE_CARTAO_PAGO)) {
            setCartaoPago(object.getBoolean(VALUE_CARTAO_PAGO));
        } else setCartaoPago(false);
        if (!object.isNull(VALUE_PAGAR_CARTAO)) {
            setPagarCartao(object.getBoolean(VALUE_PAGAR_CARTAO));
        } else setPagarCartao(false);
        if (!object.isNull(VALUE_PEDE_CPF)) {
            setPedeCpf(object.getBoolean(VALUE_PEDE_CPF));
        } else setPedeCpf(false);
        // The int array is sized from the JSON array before the loop, and getJSONObject throws
        // when an element is not an object. For example, [{"idCard":2},{}] yields {2, 0}, because
        // the empty object leaves the slot at Java's default.
        if (!object.isNull(VALUE_CARDS)) {
            JSONArray array = object.getJSONArray(VALUE_CARDS);
            int[] cards = new int[array.length()];

            for (int u = 0; u < array.length(); u++) {
                JSONObject cObj = array.getJSONObject(u);
                if (!cObj.isNull(VALUE_ID_CARD)) {
                    cards[u] = cObj.getInt(VALUE_ID_CARD);
                }
            }
            // An empty JSON array gives a zero-length array, which callers can tell apart from the
            // null used when the key is missing.
            setCards(cards);
        } else setCards(null);
    }

    public String getSaidaAteHora() {
        return saidaAteHora;
    }

    public void setSaidaAteHora(String saidaAteHora) {
        this.saidaAteHora = saidaAteHora;
    }

    public String getDataHoraValidar() {
        return dataHoraValidar;
    }

    public void setDataHoraValidar(String dataHoraValidar) {
        this.dataHoraValidar = dataHoraValidar;
    }

    public String getSaidaAteData() {
        return saidaAteData;
    }

    public void setSaidaAteData(String saidaAteData) {
        this.saidaAteData = saidaAteData;
    }

    public String getValorPago() {
        return valorPago;
    }

    public void setValorPago(String valorPago) {
        this.valorPago = valorPago;
    }

    public String getCodBarras() {
        return codBarras;
    }

    public void setCodBarras(String codBarras) {
        this.codBarras = codBarras;
    }

    public String getIdCardEstacionamento() {
        return idCardEstacionamento;
    }

    public void setIdCardEstacionamento(String idCardEstacionamento) {
        this.idCardEstacionamento = idCardEstacionamento;
    }

    public String getTempoPermanencia() {
        return tempoPermanencia;
    }

    public void setTempoPermanencia(String tempoPermanencia) {
        this.tempoPermanencia = tempoPermanencia;
    }

    public String getValorPagamento() {
        return valorPagamento;
    }

    public void setValorPagamento(String valorPagamento) {
        this.valorPagamento = valorPagamento;
    }

    public String getHoraEntrada() {
        return horaEntrada;
    }

    public void setHoraEntrada(String horaEntrada) {
        this.horaEntrada = horaEntrada;
    }

    public String getValorTotal() {
        return valorTotal;
    }

    public void setValorTotal(String valorTotal) {
        this.valorTotal = valorTotal;
    }

    public String getDataEntrada() {
        return dataEntrada;
    }

    public void setDataEntrada(String dataEntrada) {
        this.dataEntrada = dataEntrada;
    }

    public int getIdEc() {
        return idEc;
    }

    public void setIdEc(int idEc) {
        this.idEc = idEc;
    }

    public int getTipoPagamentoAceito() {
        return tipoPagamentoAceito;
    }

    public void setTipoPagamentoAceito(int tipoPagamentoAceito) {
        this.tipoPagamentoAceito = tipoPagamentoAceito;
    }

    public int getIdUsuario() {
        return idUsuario;
    }

    public void setIdUsuario(int idUsuario) {
        this.idUsuario = idUsuario;
    }


    public void setPagarCartao(boolean pagarCartao) {
        this.pagarCartao = pagarCartao;
    }

    public boolean isCartaoPago() {
        return cartaoPago;
    }

    public void setCartaoPago(boolean cartaoPago) {
        this.cartaoPago = cartaoPago;
    }

    public boolean isPedeCpf() {
        return pedeCpf;
    }

    public void setPedeCpf(boolean pedeCpf) {
        this.pedeCpf = pedeCpf;
    }

    /**
     * Returns the internal array, not a copy, so edits through it change this object's state.
     */
    public int[] getCards() {
        return cards;
    }

    /**
     * Keeps the reference as passed. Null is accepted and is preserved across parceling.
     */
    public void setCards(int[] cards) {
        this.cards = cards;
    }

    public String getCartaoCriptografado() {
        return cartaoCriptografado;
    }

    public void setCartaoCriptografado(String chave) {
        this.cartaoCriptografado = chave;
    }

    public int getTipoCaptura() {
        return tipoCaptura;
    }

    public void setTipoCaptura(int tipoCaptura) {
        this.tipoCaptura = tipoCaptura;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are included in the parcel.
        return 0;
    }

    /**
     * Defines the parcel layout. readFromParcel must read the same types in this exact order, and
     * any field change has to be made in both methods, or all following fields are misread.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(idUsuario);
        dest.writeInt(idEc);
        dest.writeInt(tipoPagamentoAceito);
        dest.writeString(codBarras);
        dest.writeString(valorPago);
        dest.writeString(valorPagamento);
        dest.writeString(valorTotal);
        dest.writeString(saidaAteData);
        dest.writeString(saidaAteHora);
        dest.writeString(dataEntrada);
        dest.writeString(horaEntrada);
        dest.writeString(dataHoraValidar);
        dest.writeString(tempoPermanencia);
        dest.writeString(idCardEstacionamento);
        // Booleans are stored as single bytes, 1 for true and 0 for false.
        dest.writeByte((byte) (cartaoPago ? 1 : 0));
        dest.writeByte((byte) (pagarCartao ? 1 : 0));
        dest.writeByte((byte) (pedeCpf ? 1 : 0));
        // writeIntArray writes the length first, or -1 for null, so the reader can restore a null
        // or sized array.
        dest.writeIntArray(cards);
        dest.writeInt(tipoCaptura);
    }

    /**
     * Mirrors writeToParcel, with each call taking the next value in the parcel, so the sequence
     * has to match that method.
     */
    private void readFromParcel(Parcel in) {
        idUsuario = in.readInt();
        idEc = in.readInt();
        tipoPagamentoAceito = in.readInt();
        codBarras = in.readString();
        valorPago = in.readString();
        valorPagamento = in.readString();
        valorTotal = in.readString();
        saidaAteData = in.readString();
        saidaAteHora = in.readString();
        dataEntrada = in.readString();
        horaEntrada = in.readString();
        dataHoraValidar = in.readString();
        tempoPermanencia = in.readString();
        idCardEstacionamento = in.readString();
        // A byte other than 0 is read as true.
        cartaoPago = in.readByte() != 0;
        pagarCartao = in.readByte() != 0;
        pedeCpf = in.readByte() != 0;
        // createIntArray builds a new array of the recorded length, or returns null when -1 was
        // written.
        cards = in.createIntArray();
        tipoCaptura = in.readInt();
    }

    /**
     * Required by Parcelable. Android uses createFromParcel to rebuild a TicketNTK and newArray to
     * create typed arrays.
     */
    public static final Parcelable.Creator<TicketNTK> CREATOR = new Parcelable.Creator<TicketNTK>() {
        @Override
        public TicketNTK createFromParcel(Parcel in) {
            return new TicketNTK(in);
        }

        @Override
        public TicketNTK[] newArray(int size) {
            // The new array's elements are all null until the caller fills them.
            return new TicketNTK[size];
        }
    };
}
