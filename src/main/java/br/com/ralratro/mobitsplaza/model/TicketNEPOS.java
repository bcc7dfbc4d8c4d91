/*
 * Holds a flat record of ids, text values, flags and a list of card ids, which can be filled from
 * a JSON object or from an Android Parcel and is then read or changed through getters and setters.
 * The JSON constructor reads each key only when it is present and not JSON null. Otherwise it
 * stores a fixed default (0, empty text, false, or a null cards array), so that path leaves no
 * null strings behind. writeToParcel and readFromParcel share one fixed field order, which lets
 * CREATOR rebuild an equal instance on the receiving side of a Parcelable hand-off.
 */
package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Amounts, dates and times are kept exactly as the text the JSON supplied, and no parsing or
 * arithmetic on them happens in this class.
 */
public class TicketNEPOS implements Parcelable {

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
     * Card ids taken from the idCard member of each object in the JSON cards array. This is null
     * when the cards key is missing or null, and an element without idCard leaves 0 at its index.
     */
    private int[] cards;
    /**
     * Only the setter assigns this, and the JSON constructor never reads it, so it stays null
     * until a caller sets it.
     */
    private String cartaoCriptografado;
    /**
     * Not read from JSON, so it is 0 after the JSON constructor; it travels through the parcel as
     * the last int.
     */
    private int tipoCaptura;
    private boolean pedeCpf;

    /**
     * Key names used by the JSON constructor. A key spelled differently from the incoming JSON is
     * treated as absent and silently gets the default value.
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

    public static final String TICKET_NEPOS = "ticketNEPOS";

    /**
     * Rebuilds an instance from a parcel written by writeToParcel; CREATOR calls this.
     */
    public TicketNEPOS(Parcel in) {
        readFromParcel(in);
    }

    /**
     * isNull is true both for a missing key and for a key holding JSON null, so either case yields
     * the default. Values are coerced where org.json can do so: "idEc": "12" becomes 12. A value
     * that cannot be converted, such as "abc" for an int, throws JSONException and aborts
     * construction.
     */
    public TicketNEPOS(JSONObject object) throws JSONException {
        if (!object.isNull(VALUE_ID_USUARIO)) {
            setIdUsuario(object.getInt(VALUE_ID_USUARIO));
        } else setIdUsuario(0);
        if (!object.isNull(VALUE_ID_EC)) {
            setIdEc(object.getInt(VALUE_ID_EC));
        } else setIdEc(0);
        if (!object.isNull(VALUE_TIPO_PAGAMENTO_ACEITO)) {
            setTipoPagamentoAceito(object.getInt(VALUE_TIPO_PAGAMENTO_ACEITO));
        } else setTipoPagamentoAceito(0);
        // getString also accepts non-text values and stores their text form, so a numeric barcode
        // 123 is kept as "123".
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
        // Missing or null flags become false. A value getBoolean cannot read as a boolean throws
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
        // The result array is sized from the JSON array length up front. getJSONObject throws if
        // an element is not an object. For example, [{"idCard":4},{"idCard":null},{"idCard":9}]
        // gives {4, 0, 9}, with the middle slot keeping Java's default 0.
        if (!object.isNull(VALUE_CARDS)) {
            JSONArray array = object.getJSONArray(VALUE_CARDS);
            int[] cards = new int[array.length()];

            for (int u = 0; u < array.length(); u++) {
                JSONObject cObj = array.getJSONObject(u);
                if (!cObj.isNull(VALUE_ID_CARD)) {
                    cards[u] = cObj.getInt(VALUE_ID_CARD);
                }
            }
            // An empty JSON array gives a zero-length array, which stays distinct from the null
            // stored for a missing key.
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

    public boolean isPagarCartao() {
        return pagarCartao;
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
     * Returns the stored array itself, so changes the caller makes to it show up in this object.
     */
    public int[] getCards() {
        return cards;
    }

    /**
     * Stores the given reference as is. Null is allowed and survives parceling as null.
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
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * The sequence of writes here is the parcel format. readFromParcel must read the same types in
     * the same order, so adding, removing or moving a field means editing both methods together;
     * otherwise every later field is read from the wrong position.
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
        // Each boolean is written as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (cartaoPago ? 1 : 0));
        dest.writeByte((byte) (pagarCartao ? 1 : 0));
        dest.writeByte((byte) (pedeCpf ? 1 : 0));
        // writeIntArray stores the length before the elements, or -1 for a null array, so null
        // cards come back as null.
        dest.writeIntArray(cards);
        dest.writeInt(tipoCaptura);
    }

    /**
     * Mirrors writeToParcel: each read consumes the next value in sequence, so this order has to
     * match that method exactly.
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
        // Any non-zero byte reads back as true.
        cartaoPago = in.readByte() != 0;
        pagarCartao = in.readByte() != 0;
        pedeCpf = in.readByte() != 0;
        // createIntArray allocates a fresh array from the stored length, or returns null when -1
        // was written.
        cards = in.createIntArray();
        tipoCaptura = in.readInt();
    }

    /**
     * Required by Parcelable. Android calls createFromParcel to rebuild an instance and newArray
     * to allocate typed arrays.
     */
    public static final Parcelable.Creator<TicketNEPOS> CREATOR = new Parcelable.Creator<TicketNEPOS>() {
        @Override
        public TicketNEPOS createFromParcel(Parcel in) {
            return new TicketNEPOS(in);
        }

        @Override
        public TicketNEPOS[] newArray(int size) {
            // The returned array holds only nulls until the caller fills it.
            return new TicketNEPOS[size];
        }
    };
}
