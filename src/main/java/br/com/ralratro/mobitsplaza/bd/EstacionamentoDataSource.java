/*
 * Keeps the current parking spot in the "estacionamentos" table. salvar empties the table before
 * it inserts, so after a save succeeds exactly one row remains. buscarUltimoInserido reads a row
 * back through getCursor's newest-first order. A writable database is fetched at construction, and
 * every statement runs on the shared db field.
 */
package br.com.ralratro.mobitsplaza.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import br.com.ralratro.mobitsplaza.exceptions.ErroAoExcluirEntidadeException;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoIncluirEntidadeException;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoListarEntidadesException;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoSalvarEntidadeException;

public class EstacionamentoDataSource {

    /**
     * Set by open; every statement in this class runs on it.
     */
    protected SQLiteDatabase db;
    private RalratroPlazaDBHelper dbHelper;

    public EstacionamentoDataSource(Context context) {
        dbHelper = RalratroPlazaDBHelper.getHelperInstance(context);
        open();
    }

    protected EstacionamentoDataSource() {
    }

    public void open() throws SQLException {
        db = dbHelper.getWritableDatabase();
    }

    // Mantém apenas o último registro: apaga todos antes de incluir
    public long salvar(EstacionamentoBDModel desejo) throws ErroAoSalvarEntidadeException {
        // This id is returned only if the insert throws; otherwise the insert's result replaces
        // it, which is -1 when SQLite rejects the row. The delete runs first and outside the try
        // block, so a failed insert leaves the table empty.
        long id = desejo.getId();
        excluirTodos();
        try {
            id = incluir(desejo);
        } catch (ErroAoIncluirEntidadeException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Deletes every row by passing a null where clause. A failure is only printed, so salvar goes
     * on to the insert.
     */
    private void excluirTodos() {
        try {
            excluir(null, null);
        } catch (ErroAoExcluirEntidadeException e) {
            e.printStackTrace();
        }
    }

    /**
     * _ID is left for SQLite to assign. Both columns are NOT NULL, so a null floor or timestamp
     * makes the insert return -1.
     */
    public long incluir(EstacionamentoBDModel desejo)
            throws ErroAoIncluirEntidadeException {
        ContentValues values = new ContentValues();
        values.put(EstacionamentoBDModel.EstacionamentoEntry.PISO, desejo.getPiso());
        values.put(EstacionamentoBDModel.EstacionamentoEntry.DATA_INSERT, desejo.getDataInsert());
        return incluir(values);
    }

    public long incluir(ContentValues contentValues)
            throws ErroAoIncluirEntidadeException {
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        long id = db.insert(EstacionamentoBDModel.EstacionamentoEntry.TABLE_NAME, "", contentValues);
        return id;
    }

    public int excluir(long id)
            throws ErroAoExcluirEntidadeException {
        // Returns 0 when no row has this id.
        return excluir(EstacionamentoBDModel.EstacionamentoEntry._ID + "=?", new String[]{String.valueOf(id)});
    }

    /**
     * A null where clause deletes every row in the table.
     */
    public int excluir(String where, String[] whereArgs)
            throws ErroAoExcluirEntidadeException {
        int linhasAfetadas = db.delete(EstacionamentoBDModel.EstacionamentoEntry.TABLE_NAME, where, whereArgs);
        return linhasAfetadas;
    }



    /**
     * Reads the first row of the newest-first cursor, or returns null when nothing is saved.
     * Because salvar keeps one row, this is normally the only row.
     */
    public EstacionamentoBDModel buscarUltimoInserido() throws ErroAoListarEntidadesException {
        EstacionamentoBDModel estacionamento = null;
        Cursor cursor = getCursor();
        if (cursor.moveToFirst()) {
            estacionamento = new EstacionamentoBDModel();
            estacionamento.setId(cursor.getLong(cursor.getColumnIndex(EstacionamentoBDModel.EstacionamentoEntry._ID)));
            estacionamento.setPiso(cursor.getString(cursor.getColumnIndex(EstacionamentoBDModel.EstacionamentoEntry.PISO)));
            estacionamento.setDataInsert(cursor.getString(cursor.getColumnIndex(EstacionamentoBDModel.EstacionamentoEntry.DATA_INSERT)));
        }
        cursor.close();
        return estacionamento;
    }

    /**
     * Runs a caller-built SQLiteQueryBuilder on this source's database. The caller must close the
     * returned cursor.
     */
    public Cursor query(	SQLiteQueryBuilder qb,
                                                                                   String[] projection,
                                                                                   String selection, String[] selectionArgs,
                                                                                   String groupBy, String having, String sortOrder) {
        return qb.query(db, projection, selection, selectionArgs, groupBy, having, sortOrder);
    }

    /**
     * Every column in DEFAULT_SORT_ORDER. Returns null instead of a cursor when SQLite throws
     * SQLException, and the caller must close any cursor it receives.
     */
    public Cursor getCursor()  {
        try {
            return db.query(EstacionamentoBDModel.EstacionamentoEntry.TABLE_NAME,
                    EstacionamentoBDModel.colunas, null, null, null, null,
                    EstacionamentoBDModel.DEFAULT_SORT_ORDER, null);
        } catch (SQLException e) {
            return null;
        }
    }
}
