/*
 * Holds one wish-list item (a product, optionally linked to a store) and defines the SQLite schema
 * of the "desejos" table that stores it. The static strings give the column names, the projection
 * used by every read, the default ordering, the create and drop statements, and three ALTER TABLE
 * statements that add the thumbnail, food-store flag and store-area columns. DesejoDataSource
 * fills instances from cursors and turns them into ContentValues through the getters and setters.
 * As a Parcelable, an instance can be passed between Android components: writeToParcel and the
 * private Parcel constructor must handle the fields in the same order.
 */
package br.com.ralratro.mobitsplaza.bd;

import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

public class DesejoBDModel implements Parcelable {

    /**
     * Strings in this zero-padded, year-first pattern sort as text in the same order as in time,
     * so the DESC ordering on the TEXT data_insert column puts the newest row first when stored
     * values follow it.
     */
    public static final String DATA_BD = "yyyy-MM-dd HH:mm:ss";
    public static final String DATA_NORMAL = "dd/MM/yyyy HH:mm:ss";

    /**
     * A new model's idLoja is already 0, and incluir writes that 0 as-is, so a wish without a
     * store is stored with loja_id 0 rather than NULL.
     */
    public static final int SEM_LOJA = 0;

    protected long id;
    protected int idLoja;
    protected String nomeLoja;
    /**
     * Stored as an int: the Parcel gets 1 or 0 and is read back with == 1, while the data source
     * reads the column with != 0.
     */
    protected boolean lojaAlimentacao;
    protected String areaLoja;
    protected String nomeProduto;
    protected String precoProduto;
    /**
     * Both byte arrays may be null: Parcel.writeByteArray accepts null and createByteArray gives
     * null back.
     */
    protected byte[] fotoProduto;
    protected byte[] thumbProduto;
    protected String descricao;
    protected String dataInsert;

    /**
     * Projection for every DesejoDataSource read; it lists the three columns added by the
     * migrations, so a query only runs on a table that has all of them.
     */
    public static String[] colunas = { DesejoEntry._ID,
                                                    DesejoEntry.LOJA_ID,
                                                    DesejoEntry.LOJA_NOME,
                                                    DesejoEntry.LOJA_ALIMENTACAO,
                                                    DesejoEntry.AREA_LOJA,
                                                    DesejoEntry.NOME_PRODUTO,
                                                    DesejoEntry.PRECO_PRODUTO,
                                                    DesejoEntry.FOTO_PRODUTO,
                                                    DesejoEntry.THUMB_PRODUTO,
                                                    DesejoEntry.DESCRICAO,
                                                    DesejoEntry.DATA_INSERT
                                                };

    /**
     * Newest data_insert first, with ties broken by product name A to Z. For example, "Bolsa" and
     * "Anel" saved in the same second come out as "Anel" then "Bolsa". buscarUltimo takes the
     * first row of this order.
     */
    public static final String DEFAULT_SORT_ORDER = " " + DesejoEntry.DATA_INSERT +" DESC, "+DesejoEntry.NOME_PRODUTO +" ASC ";

    /**
     * Creates only the original eight columns; loja_alimentacao, area_loja and thumb_produto exist
     * only after the migration statements below have run. ON CONFLICT ROLLBACK makes a clashing
     * _id undo the whole surrounding transaction, and AUTOINCREMENT keeps SQLite from reusing the
     * id of a deleted row.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + DesejoEntry.TABLE_NAME + " (" +
                    DesejoEntry._ID + " INTEGER PRIMARY KEY ON CONFLICT ROLLBACK AUTOINCREMENT," +
                    DesejoEntry.LOJA_ID + " INTEGER NULL," +
                    DesejoEntry.LOJA_NOME + " TEXT NULL," +
                    DesejoEntry.NOME_PRODUTO + " TEXT NOT NULL," +
                    DesejoEntry.PRECO_PRODUTO + " TEXT NULL," +
                    DesejoEntry.FOTO_PRODUTO + " BLOB," +
                    DesejoEntry.DESCRICAO + " TEXT NULL," +
                    DesejoEntry.DATA_INSERT + " TEXT NOT NULL" +
                    " )";

    public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + DesejoEntry.TABLE_NAME;

    /**
     * Added as a nullable column, so rows that already exist get NULL for the thumbnail.
     */
    public static final String SQL_MIGRATION_ADD_COLUMN_THUMB_PRODUTO =
            "ALTER TABLE " + DesejoEntry.TABLE_NAME + " ADD COLUMN " + DesejoEntry.THUMB_PRODUTO + " TEXT NULL";

    /**
     * Declared without a default, so rows that already exist hold NULL here.
     */
    public static final String SQL_MIGRATION_ADD_COLUMN_LOJA_ALIMENTACAO =
            "ALTER TABLE " + DesejoEntry.TABLE_NAME + " ADD COLUMN " + DesejoEntry.LOJA_ALIMENTACAO +
                    " INTEGER";

    public static final String SQL_MIGRATION_ADD_COLUMN_AREA_LOJA =
            "ALTER TABLE " + DesejoEntry.TABLE_NAME + " ADD COLUMN " + DesejoEntry.AREA_LOJA + " TEXT NULL";

    /**
     * Column and table names. _ID ("_id") comes from BaseColumns and is the row key used by every
     * update, delete and lookup.
     */
    public static final class DesejoEntry implements BaseColumns {

        public static final String TABLE_NAME = "desejos";
        public static final String LOJA_ID = "loja_id";
        public static final String LOJA_NOME = "loja_nome";
        public static final String LOJA_ALIMENTACAO = "loja_alimentacao";
        public static final String AREA_LOJA = "area_loja";
        public static final String NOME_PRODUTO = "nome_produto";
        public static final String PRECO_PRODUTO = "preco_produto";
        public static final String FOTO_PRODUTO = "foto_produto";
        public static final String THUMB_PRODUTO = "thumb_produto";

        public static final String DESCRICAO = "descricao";
        public static final String DATA_INSERT = "data_insert";
    }

    public DesejoBDModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of the writes is the wire format: the Parcel constructor reads in exactly this
     * order, so any field added, moved or removed must change both places together.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.id);
        parcel.writeInt(this.idLoja);
        parcel.writeString(this.nomeLoja);
        parcel.writeInt(lojaAlimentacao ? 1 : 0);
        parcel.writeString(this.areaLoja);
        parcel.writeString(this.nomeProduto);
        parcel.writeString(this.precoProduto);
        parcel.writeByteArray(this.fotoProduto);
        parcel.writeByteArray(this.thumbProduto);
        parcel.writeString(this.descricao);
        parcel.writeString(this.dataInsert);
    }

    /**
     * Used only through CREATOR to rebuild an instance from a Parcel.
     */
    private DesejoBDModel(Parcel parcel) {
        this.id = parcel.readLong();
        this.idLoja = parcel.readInt();
        this.nomeLoja = parcel.readString();
        this.lojaAlimentacao = parcel.readInt() == 1;
        this.areaLoja = parcel.readString();
        this.nomeProduto = parcel.readString();
        this.precoProduto = parcel.readString();
        this.fotoProduto = parcel.createByteArray();
        this.thumbProduto = parcel.createByteArray();
        this.descricao = parcel.readString();
        this.dataInsert = parcel.readString();
    }

    /**
     * Android needs this static field to recreate DesejoBDModel objects, and arrays of them, from
     * a Parcel.
     */
    public static final Creator<DesejoBDModel> CREATOR = new Creator<DesejoBDModel>() {
        @Override
        public DesejoBDModel createFromParcel(Parcel parcel) {
            return new DesejoBDModel(parcel);
        }

        @Override
        public DesejoBDModel[] newArray(int i) {
            return new DesejoBDModel[i];
        }
    };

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

    public String getNomeLoja() {
        return nomeLoja;
    }

    public void setNomeLoja(String nomeLoja) {
        this.nomeLoja = nomeLoja;
    }

    public boolean isLojaAlimentacao() {
        return lojaAlimentacao;
    }

    public void setLojaAlimentacao(boolean lojaAlimentacao) {
        this.lojaAlimentacao = lojaAlimentacao;
    }

    public String getAreaLoja() {
        return areaLoja;
    }

    public void setAreaLoja(String areaLoja) {
        this.areaLoja = areaLoja;
    }

    public String getNomeProduto() {
        return nomeProduto;
    }

    public void setNomeProduto(String nomeProduto) {
        this.nomeProduto = nomeProduto;
    }

    public String getPrecoProduto() {
        return precoProduto;
    }

    public void setPrecoProduto(String precoProduto) {
        this.precoProduto = precoProduto;
    }

    public byte[] getFotoProduto() {
        return fotoProduto;
    }

    public void setFotoProduto(byte[] fotoProduto) {
        this.fotoProduto = fotoProduto;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getDataInsert() {
        return dataInsert;
    }

    public void setDataInsert(String dataInsert) {
        this.dataInsert = dataInsert;
    }

    public byte[] getThumbProduto() {
        return thumbProduto;
    }

    public void setThumbProduto(byte[] thumbProduto) {
        this.thumbProduto = thumbProduto;
    }
}
