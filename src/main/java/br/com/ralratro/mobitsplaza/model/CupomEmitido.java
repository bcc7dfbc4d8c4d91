/*
 * Models an issued coupon, one use of a Cupom with its own code, dates and status, built from a
 * server JSON object or from a Parcel. Each JSON key the constructor reads is optional except
 * "id", and the three dates share one yyyy-MM-dd formatter. cupom and urlQrCode are never set from
 * JSON and must be supplied through setters. writeToParcel and readFromParcel follow one fixed
 * field order that must stay in step, and equality and hashing rely on id alone.
 */
package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.ralratro.mobitsplaza.util.UtilData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CupomEmitido implements Parcelable {

    private int id;

    private Date dataFim;

    private String codigo;

    private Cupom cupom;

    private String statusTemporal;

    private String urlQrCode;

    private Date dataEmitido;

    private Date dataUtilizado;

    private String infoCliente;

    public CupomEmitido() {

    }

    /**
     * Only "id" is required, and getInt throws JSONException without it; unlike in Cupom, a
     * missing "data_fim" is tolerated here.
     */
    public CupomEmitido(JSONObject jCupomEmitido) throws JSONException {
        this.id = jCupomEmitido.getInt("id");

        // DateFormat.parse ignores text after the matched date, so a value with a time part keeps
        // only the day, at midnight in the default time zone; a value that does not parse is only
        // logged and leaves its field null.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        if (!jCupomEmitido.isNull("data_fim")) {
            try {
                this.dataFim = formatter.parse(jCupomEmitido.getString("data_fim"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (!jCupomEmitido.isNull("codigo")) {
            this.codigo = jCupomEmitido.getString("codigo");
        }

        if (!jCupomEmitido.isNull("status_temporal")) {
            this.statusTemporal = jCupomEmitido.getString("status_temporal");
        }

        if (!jCupomEmitido.isNull("emitido_em")) {
            try {
                this.dataEmitido = formatter.parse(jCupomEmitido.getString("emitido_em"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (!jCupomEmitido.isNull("utilizado_em")) {
            try {
                this.dataUtilizado = formatter.parse(jCupomEmitido.getString("utilizado_em"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (!jCupomEmitido.isNull("info_cliente")) {
            this.infoCliente = jCupomEmitido.getString("info_cliente");
        }

    }

    public CupomEmitido(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        // A null date goes out as 0, and readFromParcel decides per field whether 0 comes back as
        // null.
        dest.writeLong(this.dataFim != null ? this.dataFim.getTime() : 0);
        dest.writeString(this.codigo);
        // The nested Cupom is written through its own writeToParcel, so its parcel layout must
        // also stay intact for this one to read back.
        dest.writeParcelable(this.cupom, flags);
        dest.writeString(this.statusTemporal);
        dest.writeString(this.urlQrCode);
        dest.writeLong(this.dataEmitido != null ? this.dataEmitido.getTime() : 0);
        dest.writeLong(this.dataUtilizado != null ? this.dataUtilizado.getTime() : 0);
        dest.writeString(this.infoCliente);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CupomEmitido> CREATOR = new Parcelable.Creator<CupomEmitido>() {
        public CupomEmitido createFromParcel(Parcel in) {
            return new CupomEmitido(in);
        }

        public CupomEmitido[] newArray(int size) {
            return new CupomEmitido[size];
        }

    };

    @Override
    public boolean equals(Object o) {
        // super.equals is identity; failing that, any CupomEmitido with the same id is equal,
        // including subclass instances, unlike Cupom, which also requires the exact class.
        return super.equals(o)
                || (o != null && o instanceof CupomEmitido && this.getId() == ((CupomEmitido) o)
                .getId());
    }

    @Override
    public int hashCode() {
        // Matches equals, which compares only id.
        return this.getId();
    }

    /**
     * A dataFim that was null before parcelling comes back as a Date at the epoch, not null.
     */
    private void readFromParcel(Parcel in) {
        this.id = in.readInt();
        this.dataFim = new Date(in.readLong());
        this.codigo = in.readString();
        this.cupom = (Cupom) in.readParcelable(Cupom.class.getClassLoader());
        this.statusTemporal = in.readString();
        this.urlQrCode = in.readString();
        this.dataEmitido = UtilData.dataOuNull(in.readLong());
        this.dataUtilizado = UtilData.dataOuNull(in.readLong());
        this.infoCliente = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getDataFim() {
        return dataFim;
    }

    public void setDataFim(Date dataFim) {
        this.dataFim = dataFim;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public Cupom getCupom() {
        return cupom;
    }

    public void setCupom(Cupom cupom) {
        this.cupom = cupom;
    }

    public String getStatusTemporal() {
        return statusTemporal;
    }

    public void setStatusTemporal(String statusTemporal) {
        this.statusTemporal = statusTemporal;
    }

    public String getUrlQrCode() {
        return urlQrCode;
    }

    public void setUrlQrCode(String urlQrCode) {
        this.urlQrCode = urlQrCode;
    }

    public Date getDataEmitido() {
        return dataEmitido;
    }

    public void setDataEmitido(Date dataEmitido) {
        this.dataEmitido = dataEmitido;
    }

    public Date getDataUtilizado() {
        return dataUtilizado;
    }

    public void setDataUtilizado(Date dataUtilizado) {
        this.dataUtilizado = dataUtilizado;
    }

    public String getInfoCliente() {
        return infoCliente;
    }
}
