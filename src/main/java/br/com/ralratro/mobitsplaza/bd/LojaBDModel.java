/*
 * Defines the schema of the lojas SQLite table: its column names, a projection over all of them,
 * the create and drop statements, and ALTER TABLE strings that add newer columns to an existing
 * table. Nothing here runs SQL; the strings are meant for the code that creates or upgrades the
 * database. The create statement declares fifteen columns. Each of the eight remaining names in
 * the projection is added by exactly one of the migration strings.
 */
package br.com.ralratro.mobitsplaza.bd;

import android.provider.BaseColumns;

public class LojaBDModel {

    // TABELA DE Lojas
    public static final class LojaEntry implements BaseColumns {
        /**
         * Column names for the lojas table; BaseColumns supplies _ID.
         */
        public static final String TABLE_NAME = "lojas";
        public static final String NOME = "nome";
        public static final String SEGMENTO = "segmento";
        public static final String DESCRICAO = "descricao";
        public static final String URL = "url";
        public static final String EMAIL = "email";
        public static final String IMAGEM_URL = "imagem_url";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String LOCALIZACAO_PISO_ID = "localizacao_piso_id";
        public static final String IS_ALIMENTACAO = "is_alimentacao";
        public static final String TEM_VITRINE = "tem_vitrine";
        public static final String TEM_PROMOCAO = "tem_promocao";
        public static final String TELEFONES = "telefones";
        public static final String PISOS = "pisos";
        public static final String ONYO_ATIVO = "onyo_ativo";
        public static final String LOCALIZACAO_PISO_URL = "localizacao_piso_url";
        public static final String TEM_CUPOM = "tem_cupom";
        public static final String AREA = "area";
        public static final String RESERVA_MESA_TIPO = "reserva_mesa_tipo";
        public static final String RESERVA_MESA_URL = "reserva_mesa_url";
        public static final String VITRINE_PARCEIRO_TIPO = "vitrine_parceiro_tipo";
        public static final String VITRINE_PARCEIRO_URL = "vitrine_parceiro_url";
    }

    /**
     * Projection over all twenty-three columns with _ID first; reading with it requires every
     * migration column to be present in the table.
     */
    public static String[] colunas = {
            LojaEntry._ID,
            LojaEntry.NOME,
            LojaEntry.SEGMENTO,
            LojaEntry.DESCRICAO,
            LojaEntry.URL,
            LojaEntry.EMAIL,
            LojaEntry.IMAGEM_URL,
            LojaEntry.LATITUDE,
            LojaEntry.LONGITUDE,
            LojaEntry.LOCALIZACAO_PISO_ID,
            LojaEntry.IS_ALIMENTACAO,
            LojaEntry.TEM_VITRINE,
            LojaEntry.TEM_PROMOCAO,
            LojaEntry.TELEFONES,
            LojaEntry.PISOS,
            LojaEntry.ONYO_ATIVO,
            LojaEntry.LOCALIZACAO_PISO_URL,
            LojaEntry.TEM_CUPOM,
            LojaEntry.AREA,
            LojaEntry.RESERVA_MESA_TIPO,
            LojaEntry.RESERVA_MESA_URL,
            LojaEntry.VITRINE_PARCEIRO_TIPO,
            LojaEntry.VITRINE_PARCEIRO_URL
    };

    // Creates
    private static final String INTEGER = " INTEGER";
    /**
     * Each type constant starts with a space, so it can be appended directly after a column name
     * when the SQL strings are built.
     */
    private static final String TEXT = " TEXT";
    private static final String FLOAT = " FLOAT";

    /**
     * The text migrations add nullable columns, so rows that existed before the upgrade hold NULL
     * in them.
     */
    public static final String SQL_MIGRATION_ADD_COLUMN_VITRINE_PARCEIRO_TIPO =
            "ALTER TABLE " + LojaBDModel.LojaEntry.TABLE_NAME +
                    " ADD COLUMN " + LojaBDModel.LojaEntry.VITRINE_PARCEIRO_TIPO + TEXT + " NULL";

    public static final String SQL_MIGRATION_ADD_COLUMN_VITRINE_PARCEIRO_URL =
            "ALTER TABLE " + LojaBDModel.LojaEntry.TABLE_NAME +
                    " ADD COLUMN " + LojaBDModel.LojaEntry.VITRINE_PARCEIRO_URL + TEXT + " NULL";

    public static final String SQL_MIGRATION_ADD_COLUMN_AREA =
            "ALTER TABLE " + LojaBDModel.LojaEntry.TABLE_NAME +
                    " ADD COLUMN " + LojaBDModel.LojaEntry.AREA + TEXT + " NULL";

    public static final String SQL_MIGRATION_ADD_COLUMN_RESERVA_MESA_TIPO =
            "ALTER TABLE " + LojaBDModel.LojaEntry.TABLE_NAME +
                    " ADD COLUMN " + LojaBDModel.LojaEntry.RESERVA_MESA_TIPO + TEXT + " NULL";

    public static final String SQL_MIGRATION_ADD_COLUMN_RESERVA_MESA_URL =
            "ALTER TABLE " + LojaBDModel.LojaEntry.TABLE_NAME +
                    " ADD COLUMN " + LojaBDModel.LojaEntry.RESERVA_MESA_URL + TEXT + " NULL";


    /**
     * The integer flag migrations use DEFAULT 0, so rows that existed before the upgrade read as 0
     * instead of NULL.
     */
    public static final String SQL_MIGRATION_ADD_COLUMN_TEM_CUPOM =
            "ALTER TABLE " + LojaBDModel.LojaEntry.TABLE_NAME +
                    " ADD COLUMN " + LojaBDModel.LojaEntry.TEM_CUPOM + INTEGER + " DEFAULT 0";

    public static final String SQL_MIGRATION_ADD_COLUMN_TEM_ONYO =
            "ALTER TABLE " + LojaBDModel.LojaEntry.TABLE_NAME +
                    " ADD COLUMN " + LojaBDModel.LojaEntry.ONYO_ATIVO + INTEGER + " DEFAULT 0";

    public static final String SQL_MIGRATION_ADD_COLUMN_LOCALIZACAO_PISO_URL =
            "ALTER TABLE " + LojaBDModel.LojaEntry.TABLE_NAME +
                    " ADD COLUMN " + LojaBDModel.LojaEntry.LOCALIZACAO_PISO_URL + TEXT + " NULL";


    /**
     * Sorts by name, then by pisos. Because pisos is TEXT, floors compare as strings, e.g. '10'
     * sorts before '2'.
     */
    public static final String DEFAULT_SORT_ORDER =
            " " + LojaEntry.NOME + " ASC, " + LojaEntry.PISOS + " ASC ";

    /**
     * _ID has no AUTOINCREMENT, so ids come from the inserted values or from SQLite's rowid. Under
     * ON CONFLICT ROLLBACK, inserting an existing _ID aborts the statement and rolls back any open
     * transaction. Apart from _ID, is_alimentacao, tem_vitrine and tem_promocao are the only NOT
     * NULL integer columns.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + LojaEntry.TABLE_NAME + " (" +
                    LojaEntry._ID + INTEGER + " PRIMARY KEY ON CONFLICT ROLLBACK," +
                    LojaEntry.NOME + TEXT + " NOT NULL," +
                    LojaEntry.SEGMENTO + TEXT + " NOT NULL," +
                    LojaEntry.DESCRICAO + TEXT + " NULL," +
                    LojaEntry.URL + TEXT + " NULL," +
                    LojaEntry.EMAIL + TEXT + " NULL," +
                    LojaEntry.IMAGEM_URL + TEXT + " NULL," +
                    LojaEntry.LATITUDE + FLOAT + " NULL," +
                    LojaEntry.LONGITUDE + FLOAT + " NULL," +
                    LojaEntry.LOCALIZACAO_PISO_ID + INTEGER + " NULL," +
                    LojaEntry.IS_ALIMENTACAO + INTEGER + " NOT NULL," +
                    LojaEntry.TEM_VITRINE + INTEGER + " NOT NULL," +
                    LojaEntry.TEM_PROMOCAO + INTEGER + " NOT NULL," +
                    LojaEntry.TELEFONES + TEXT + " NULL," +
                    LojaEntry.PISOS + TEXT + " NULL" +
                    " )";

    // Delete
    public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + LojaEntry.TABLE_NAME;
}
