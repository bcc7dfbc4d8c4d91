/*
 * Performs create, read, update and delete operations on the favoritos table through a writable
 * SQLiteDatabase, which the Context constructor obtains from RalratroPlazaDBHelper. Each
 * model-based method turns a FavoritoBDModel into ContentValues, or a selection on _ID or loja_id,
 * and hands it to an overload that calls the database directly. Reads map cursor columns back onto
 * new models by column name and close the cursor before returning. Every method uses the shared db
 * field, so open must have run first.
 */
package br.com.ralratro.mobitsplaza.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import br.com.ralratro.mobitsplaza.exceptions.ErroAoAtualizarEntidadeException;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoBuscarEntidadeException;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoExcluirEntidadeException;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoIncluirEntidadeException;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoListarEntidadesException;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoSalvarEntidadeException;

import java.util.ArrayList;
import java.util.List;

public class FavoritoDataSource {

    protected SQLiteDatabase db;
    private RalratroPlazaDBHelper dbHelper;

    /**
     * Opens the database immediately, so the instance is ready for queries once construction
     * returns.
     */
    public FavoritoDataSource(Context context) {
        dbHelper = RalratroPlazaDBHelper.getHelperInstance(context);
        open();
    }

    /**
     * Leaves dbHelper and db unset, so db must be assigned before any data method is called.
     */
    protected FavoritoDataSource() {

    }

    /**
     * Assigns the helper's writable database to db; calling it again simply reassigns the field.
     */
    public void open() throws SQLException {
        db = dbHelper.getWritableDatabase();
    }

    /**
     * An id of 0 means the row is not stored yet: it is inserted and the new row id is returned.
     * Any other id is updated in place and returned unchanged, e.g. id 5 updates row 5 and returns
     * 5. A failure in either branch is rethrown as ErroAoSalvarEntidadeException.
     */
    public long salvar(FavoritoBDModel favoritoBDModel) throws ErroAoSalvarEntidadeException {
        long retorno = favoritoBDModel.getId();

        try {
            if (retorno != 0) {
                atualizar(favoritoBDModel);
            } else {
                retorno = incluir(favoritoBDModel);
            }
        } catch (ErroAoAtualizarEntidadeException e) {
            e.printStackTrace();
            throw new ErroAoSalvarEntidadeException();
        } catch (ErroAoIncluirEntidadeException e) {
            e.printStackTrace();
            throw new ErroAoSalvarEntidadeException();
        }

        return retorno;
    }


    /**
     * Fills every column except _ID, so SQLite assigns the key.
     */
    public long incluir(FavoritoBDModel favoritoBDModel) throws ErroAoIncluirEntidadeException {
        ContentValues values = new ContentValues();
        values.put(FavoritoBDModel.FavoritoEntry.LOJA_ID, favoritoBDModel.getIdLoja());
        values.put(FavoritoBDModel.FavoritoEntry.NOME, favoritoBDModel.getNome());
        values.put(FavoritoBDModel.FavoritoEntry.URL_THUMB, favoritoBDModel.getUrlThumb());
        values.put(FavoritoBDModel.FavoritoEntry.TIPO_LOJA, favoritoBDModel.getTipoLoja());
        return incluir(values);
    }

    /**
     * Returns the result of SQLiteDatabase.insert, which is the new row id, or -1 when the insert
     * fails.
     */
    public long incluir(ContentValues values) throws ErroAoIncluirEntidadeException {
        return db.insert(FavoritoBDModel.FavoritoEntry.TABLE_NAME, "", values);
    }

    /**
     * Overwrites all four data columns of the row whose _ID equals the model's id, passed as a
     * bound argument; returns the number of rows changed, which is 0 when no row has that id.
     */
    public int atualizar(FavoritoBDModel favoritoBDModel) throws ErroAoAtualizarEntidadeException {
        ContentValues values = new ContentValues();
        values.put(FavoritoBDModel.FavoritoEntry.LOJA_ID, favoritoBDModel.getIdLoja());
        values.put(FavoritoBDModel.FavoritoEntry.NOME, favoritoBDModel.getNome());
        values.put(FavoritoBDModel.FavoritoEntry.URL_THUMB, favoritoBDModel.getUrlThumb());
        values.put(FavoritoBDModel.FavoritoEntry.TIPO_LOJA, favoritoBDModel.getTipoLoja());

        String selectionClause = FavoritoBDModel.FavoritoEntry._ID + "=?";
        String[] selectionArgs = {String.valueOf(favoritoBDModel.id)};

        return atualizar(values, selectionClause, selectionArgs);
    }

    public int atualizar(ContentValues values, String selectionClause, String[] selectionArgs) throws ErroAoAtualizarEntidadeException {
        return db.update(FavoritoBDModel.FavoritoEntry.TABLE_NAME, values, selectionClause, selectionArgs);
    }

    /**
     * Deletes at most one row because _ID is the primary key, and returns how many rows were
     * removed.
     */
    public int excluir(long id) throws ErroAoExcluirEntidadeException {
        String whereClause = FavoritoBDModel.FavoritoEntry._ID + "=?";
        String[] whereArgs = {String.valueOf(id)};

        return excluir(whereClause, whereArgs);
    }

    /**
     * Removes every favourite with the given store id; this can be more than one row, since
     * loja_id has no unique constraint.
     */
    public int excluirPorLoja(long id) throws ErroAoExcluirEntidadeException {
        String whereClause = FavoritoBDModel.FavoritoEntry.LOJA_ID + "=?";
        String[] whereArgs = {String.valueOf(id)};

        return excluir(whereClause, whereArgs);
    }

    public int excluir(String whereClause, String[] whereArgs) throws ErroAoExcluirEntidadeException {
        return db.delete(FavoritoBDModel.FavoritoEntry.TABLE_NAME, whereClause, whereArgs);
    }

    /**
     * Concatenates the id into the selection and runs a DISTINCT query; returns the matching row
     * mapped to a model, or null when no row has that id.
     */
    public FavoritoBDModel buscar(long id) throws ErroAoBuscarEntidadeException {
        Cursor cursor = db.query(true, FavoritoBDModel.FavoritoEntry.TABLE_NAME, FavoritoBDModel.colunas, FavoritoBDModel.FavoritoEntry._ID + "=" + id, null, null, null, null, null);
        FavoritoBDModel favoritoBDModel;
        int totalItensCursor = cursor.getCount();
        if (totalItensCursor > 0) {
            cursor.moveToFirst();
            favoritoBDModel = new FavoritoBDModel();
            favoritoBDModel.setId(cursor.getLong(cursor.getColumnIndex(FavoritoBDModel.FavoritoEntry._ID)));
            favoritoBDModel.setIdLoja(cursor.getInt(cursor.getColumnIndex(FavoritoBDModel.FavoritoEntry.LOJA_ID)));
            favoritoBDModel.setNome(cursor.getString(cursor.getColumnIndex(FavoritoBDModel.FavoritoEntry.NOME)));
            favoritoBDModel.setUrlThumb(cursor.getString(cursor.getColumnIndex(FavoritoBDModel.FavoritoEntry.URL_THUMB)));
            favoritoBDModel.setTipoLoja(cursor.getInt(cursor.getColumnIndex(FavoritoBDModel.FavoritoEntry.TIPO_LOJA)));

        } else {
            favoritoBDModel = null;
        }
        cursor.close();

        return favoritoBDModel;
    }

    /**
     * When several rows share the store id, only the first row the cursor yields is returned, and
     * the query requests no order; returns null when nothing matches.
     */
    public FavoritoBDModel buscarPorIdDaLoja(long id) throws ErroAoBuscarEntidadeException {
        Cursor cursor = db.query(true, FavoritoBDModel.FavoritoEntry.TABLE_NAME, FavoritoBDModel.colunas, FavoritoBDModel.FavoritoEntry.LOJA_ID + "=" + id, null, null, null, null, null);
        FavoritoBDModel favoritoBDModel;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            favoritoBDModel = new FavoritoBDModel();
            favoritoBDModel.setId(cursor.getLong(cursor.getColumnIndex(FavoritoBDModel.FavoritoEntry._ID)));
            favoritoBDModel.setIdLoja(cursor.getInt(cursor.getColumnIndex(FavoritoBDModel.FavoritoEntry.LOJA_ID)));
            favoritoBDModel.setNome(cursor.getString(cursor.getColumnIndex(FavoritoBDModel.FavoritoEntry.NOME)));
            favoritoBDModel.setUrlThumb(cursor.getString(cursor.getColumnIndex(FavoritoBDModel.FavoritoEntry.URL_THUMB)));
            favoritoBDModel.setTipoLoja(cursor.getInt(cursor.getColumnIndex(FavoritoBDModel.FavoritoEntry.TIPO_LOJA)));

        } else {
            favoritoBDModel = null;
        }

        cursor.close();
        return favoritoBDModel;
    }

    /**
     * Walks the cursor from getCursor in DEFAULT_SORT_ORDER and builds one model per row; an empty
     * table gives an empty list because moveToFirst returns false.
     */
    public List<FavoritoBDModel> listar() throws ErroAoListarEntidadesException {
        Cursor cursor = getCursor();

        List<FavoritoBDModel> favoritoBDModels = new ArrayList<>();
        FavoritoBDModel favoritoBDModel;

        if (cursor.moveToFirst()) {
            do {
                favoritoBDModel = new FavoritoBDModel();
                favoritoBDModel.setId(cursor.getLong(cursor.getColumnIndex(FavoritoBDModel.FavoritoEntry._ID)));
                favoritoBDModel.setIdLoja(cursor.getInt(cursor.getColumnIndex(FavoritoBDModel.FavoritoEntry.LOJA_ID)));
                favoritoBDModel.setNome(cursor.getString(cursor.getColumnIndex(FavoritoBDModel.FavoritoEntry.NOME)));
                favoritoBDModel.setUrlThumb(cursor.getString(cursor.getColumnIndex(FavoritoBDModel.FavoritoEntry.URL_THUMB)));
                favoritoBDModel.setTipoLoja(cursor.getInt(cursor.getColumnIndex(FavoritoBDModel.FavoritoEntry.TIPO_LOJA)));

                favoritoBDModels.add(favoritoBDModel);

            } while (cursor.moveToNext());

        }
        cursor.close();
        return favoritoBDModels;
    }


    /**
     * Runs a caller-built query against this data source's database; the caller chooses the
     * projection, filters, grouping and order, and must close the returned cursor.
     */
    public Cursor query(SQLiteQueryBuilder qb, String[] projection, String selection, String[] selectionArgs, String groupBy, String having, String sortOrder) {
        return qb.query(db, projection, selection, selectionArgs, groupBy, having, sortOrder);
    }

    /**
     * Returns all columns of every row sorted by DEFAULT_SORT_ORDER, or returns null in place of
     * propagating an SQLException; the caller owns the cursor and must close it.
     */
    public Cursor getCursor() {
        try {
            return db.query(
                    FavoritoBDModel.FavoritoEntry.TABLE_NAME,
                    FavoritoBDModel.colunas,
                    null,
                    null,
                    null,
                    null,
                    FavoritoBDModel.DEFAULT_SORT_ORDER,
                    null
            );
        } catch (SQLException e) {
            return null;
        }
    }


}
