/*
 * Holds a saved parking spot: the floor as text, plus the time it was stored. It also defines the
 * schema of the "estacionamentos" table. dataInsert is expected in the DATA_BD_ATUAL pattern;
 * getDataNormal and getTempoNormal parse it and reformat it as day/month/year or hour:minute for
 * display, returning a fallback text when parsing fails. As a Parcelable, it writes and reads id,
 * floor and timestamp in the same order.
 */
package br.com.ralratro.mobitsplaza.bd;

import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EstacionamentoBDModel implements Parcelable {

    /**
     * The pattern dataInsert must follow for both display getters to parse it.
     */
    public static final String DATA_BD_ATUAL = "yyyy-MM-dd HH:mm:ss";
    public static final String DATA_NORMAL = "dd/MM/yyyy";
    public static final String TEMPO_NORMAL = "HH:mm";
    private static final String ERRO_PARSER_DATA = "Erro ao parsear a data";

    protected long id;
    protected String piso;
    protected String dataInsert;

    public static String[] colunas = { EstacionamentoEntry._ID,
            EstacionamentoEntry.PISO,
            EstacionamentoEntry.DATA_INSERT
    };

    /**
     * Newest first, so the first row of getCursor is the most recent save.
     */
    public static final String DEFAULT_SORT_ORDER = EstacionamentoEntry.DATA_INSERT +" DESC ";

    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + EstacionamentoEntry.TABLE_NAME + " (" +
                    EstacionamentoEntry._ID + " INTEGER PRIMARY KEY ON CONFLICT ROLLBACK AUTOINCREMENT," +
                    EstacionamentoEntry.PISO + " TEXT NOT NULL," +
                    EstacionamentoEntry.DATA_INSERT + " TEXT NOT NULL" +
                    " )";

    public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + EstacionamentoEntry.TABLE_NAME;

    public static final class EstacionamentoEntry implements BaseColumns {

        public static final String TABLE_NAME = "estacionamentos";
        public static final String PISO = "piso";
        public static final String DATA_INSERT = "data_insert";
    }

    public EstacionamentoBDModel() {
    }

    /**
     * Reads in the same order writeToParcel writes: id, then piso, then dataInsert.
     */
    public EstacionamentoBDModel(Parcel parcel) {
        this.id = parcel.readLong();
        this.piso = parcel.readString();
        this.dataInsert = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.id);
        parcel.writeString(this.piso);
        parcel.writeString(this.dataInsert);
    }

    /**
     * Parses dataInsert and keeps only hours and minutes, so seconds are dropped rather than
     * rounded; a stored "… 14:05:59" shows as "14:05". Only ParseException is caught, so
     * dataInsert must not be null.
     */
    public String getTempoNormal(){
        SimpleDateFormat formatter = new SimpleDateFormat(DATA_BD_ATUAL, new Locale ("pt", "BR"));
        Date data;
        try {
            data = formatter.parse(dataInsert);
        } catch (ParseException e) {
            Log.e(EstacionamentoBDModel.class.getSimpleName(), ERRO_PARSER_DATA);
            e.printStackTrace();
            return "tempo indisponível";
        }
        formatter = new SimpleDateFormat(TEMPO_NORMAL, new Locale ("pt", "BR"));
        return formatter.format(data);
    }

    /**
     * Same parse as getTempoNormal, but keeps only the day, month and year part for display.
     */
    public String getDataNormal(){
        SimpleDateFormat formatter = new SimpleDateFormat(DATA_BD_ATUAL, new Locale ("pt", "BR"));
        Date data;
        try {
            data = formatter.parse(dataInsert);
        } catch (ParseException e) {
            Log.e(EstacionamentoBDModel.class.getSimpleName(), ERRO_PARSER_DATA);
            e.printStackTrace();
            return "data indisponível";
        }
        formatter = new SimpleDateFormat(DATA_NORMAL, new Locale ("pt", "BR"));
        return formatter.format(data);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPiso() {
        return piso;
    }

    public void setPiso(String piso) {
        this.piso = piso;
    }

    public String getDataInsert() {
        return dataInsert;
    }

    public void setDataInsert(String dataInsert) {
        this.dataInsert = dataInsert;
    }

    public static final Creator<EstacionamentoBDModel> CREATOR = new Creator<EstacionamentoBDModel>() {
        @Override
        public EstacionamentoBDModel createFromParcel(Parcel parcel) {
            return new EstacionamentoBDModel(parcel);
        }

        @Override
        public EstacionamentoBDModel[] newArray(int i) {
            return new EstacionamentoBDModel[i];
        }
    };
}
