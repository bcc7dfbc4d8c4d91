package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Mobilicidade parking ticket. Unlike TicketNTK it has no JSON constructor:
 * ConexaoConsultarTicketMobilicidade fills it from the "TicketContent" of /CheckTicket
 * (dateTimeEntry, dateTimeLimit, debitValue) and takes the code from the request. The dates and the
 * amount are kept as the service's text. It goes to PagarTicketMobilicidadeActivity as a
 * Parcelable extra.
 */
public class TicketMobilicidade implements Parcelable {

    private String codigoTicket;
    private String dataEntrada;
    private String dataSaida;
    private String valorTotal;

    public TicketMobilicidade() {

    }

    public TicketMobilicidade(Parcel in) {
        readFromParcel(in);
    }

    public String getCodigoTicket() {
        return codigoTicket;
    }

    public void setCodigoTicket(String codigoTicket) {
        this.codigoTicket = codigoTicket;
    }

    public String getDataEntrada() {
        return dataEntrada;
    }

    public void setDataEntrada(String dataEntrada) {
        this.dataEntrada = dataEntrada;
    }

    public void setDataSaida(String dataSaida) {
        this.dataSaida = dataSaida;
    }

    public String getValorTotal() {
        return valorTotal;
    }

    public void setValorTotal(String valorTotal) {
        this.valorTotal = valorTotal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match readFromParcel field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(codigoTicket);
        dest.writeString(dataEntrada);
        dest.writeString(dataSaida);
        dest.writeString(valorTotal);
    }

    private void readFromParcel(Parcel in) {
        codigoTicket = in.readString();
        dataEntrada = in.readString();
        dataSaida = in.readString();
        valorTotal = in.readString();
    }

    public static final Parcelable.Creator<TicketMobilicidade> CREATOR = new Parcelable.Creator<TicketMobilicidade>() {
        @Override
        public TicketMobilicidade createFromParcel(Parcel in) {
            return new TicketMobilicidade(in);
        }

        @Override
        public TicketMobilicidade[] newArray(int size) {
            return new TicketMobilicidade[size];
        }
    };
}
