/*
 * Describes the SQLite table that stores favourites and carries one favourite row between Android
 * components. The static strings create, drop and migrate the table and supply the projection and
 * default ordering used by a data source. The instance fields mirror the five columns. Instances
 * are flattened into a Parcel field by field, and CREATOR rebuilds them by reading the fields back
 * in the order they were written.
 */
package br.com.ralratro.mobitsplaza.bd;

import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

public class FavoritoBDModel implements Parcelable {

    /**
     * Column names for the favoritos table; BaseColumns contributes _ID, which serves as the
     * primary key column.
     */
    public static class FavoritoEntry implements BaseColumns {
        public static final String TABLE_NAME = "favoritos";
        public static final String LOJA_ID = "loja_id";
        public static final String NOME = "nome";
        public static final String URL_THUMB = "url_thumb";
        public static final String TIPO_LOJA = "tipoLoja";
    }

    /**
     * _ID uses AUTOINCREMENT, so SQLite assigns ids from 1 upward and never reuses them, which
     * lets an id of 0 mean a row not yet stored; tipoLoja is the only nullable column.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + FavoritoEntry.TABLE_NAME + " (" +
                    FavoritoEntry._ID + " INTEGER" + " PRIMARY KEY ON CONFLICT ROLLBACK AUTOINCREMENT," +
                    FavoritoEntry.LOJA_ID + " INTEGER" + " NOT NULL," +
                    FavoritoEntry.NOME + " TEXT" + " NOT NULL," +
                    FavoritoEntry.URL_THUMB + " TEXT" + " TEXT" + " NOT NULL," +
                    FavoritoEntry.TIPO_LOJA + " INTEGER" +
                    " )";

    public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + FavoritoEntry.TABLE_NAME;

    /**
     * Adds tipoLoja as a nullable INTEGER to a favoritos table that does not have it yet; tables
     * made with the create statement above already include it.
     */
    public static final String SQL_MIGRATION_ADD_COLUMN_TIPO_LOJA =
            "ALTER TABLE " + FavoritoEntry.TABLE_NAME + " ADD COLUMN " + FavoritoEntry.TIPO_LOJA + " INTEGER" + " NULL";

    /**
     * Orders by name ascending, and rows with equal names by store id descending, e.g. two rows
     * with the same name and loja_id 3 and 7 come out with 7 first.
     */
    public static final String DEFAULT_SORT_ORDER = FavoritoEntry.NOME + " ASC, " + FavoritoEntry.LOJA_ID + " DESC ";
    /**
     * Readers look columns up by name with getColumnIndex, so reordering this projection does not
     * change what they read.
     */
    public static final String[] colunas = {FavoritoEntry._ID, FavoritoEntry.LOJA_ID, FavoritoEntry.NOME, FavoritoEntry.URL_THUMB, FavoritoEntry.TIPO_LOJA};

    protected long id;
    protected int idLoja;
    protected String nome;
    protected String urlThumb;
    protected int tipoLoja;


    public FavoritoBDModel() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes long, int, string, string, int; the Parcel constructor must read in exactly this
     * order, or fields would receive one another's values.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeInt(idLoja);
        parcel.writeString(nome);
        parcel.writeString(urlThumb);
        parcel.writeInt(tipoLoja);
    }

    public static final Parcelable.Creator<FavoritoBDModel> CREATOR = new Parcelable.Creator<FavoritoBDModel>() {
        public FavoritoBDModel createFromParcel(Parcel in) {
            return new FavoritoBDModel(in);
        }

        public FavoritoBDModel[] newArray(int size) {
            return new FavoritoBDModel[size];
        }
    };

    private FavoritoBDModel(Parcel parcel) {
        id = parcel.readLong();
        idLoja = parcel.readInt();
        nome = parcel.readString();
        urlThumb = parcel.readString();
        tipoLoja = parcel.readInt();
    }


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getIdLoja() {
        return idLoja;
    }

    public void setIdLoja(int idLoja) {
        this.idLoja = idLoja;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getUrlThumb() {
        return urlThumb;
    }

    public void setUrlThumb(String urlThumb) {
        // Stores an empty string in place of null, so a thumbnail set through here never breaks
        // the NOT NULL constraint on url_thumb when it is inserted or updated.
        if (urlThumb == null) {
            this.urlThumb = "";
        } else {
            this.urlThumb = urlThumb;
        }
    }

    public int getTipoLoja() {
        return tipoLoja;
    }

    public void setTipoLoja(int tipoLoja) {
        this.tipoLoja = tipoLoja;
    }
}
