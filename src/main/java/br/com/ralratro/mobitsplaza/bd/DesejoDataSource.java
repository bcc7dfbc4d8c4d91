/*
 * Reads and writes wish-list rows in the "desejos" table through one writable SQLiteDatabase held
 * in the db field. salvar chooses between update and insert by looking at the model's id. The
 * model-based incluir and atualizar copy every column except _id into ContentValues and pass them
 * to overloads that run the statement on db. buscar looks up one row by _id, while listar and
 * buscarUltimo read through getCursor in the default newest-first order. Each read copies cursor
 * columns into new DesejoBDModel objects. The public constructor calls open, and every other
 * method needs db to be set.
 */
package br.com.ralratro.mobitsplaza.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import br.com.ralratro.mobitsplaza.bd.DesejoBDModel.DesejoEntry;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoAtualizarEntidadeException;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoBuscarEntidadeException;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoExcluirEntidadeException;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoIncluirEntidadeException;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoListarEntidadesException;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoSalvarEntidadeException;

import java.util.ArrayList;

public class DesejoDataSource {

    private RalratroPlazaDBHelper dbHelper;
    /**
     * Shared by every method; it stays null until open runs.
     */
    private SQLiteDatabase db;

    public DesejoDataSource(Context context) {
        dbHelper = RalratroPlazaDBHelper.getHelperInstance(context);
        open();
    }

    /**
     * Leaves dbHelper and db unset, so open or any query on an instance built this way throws a
     * NullPointerException.
     */
    protected DesejoDataSource() {
    }

    public void open() throws SQLException {
        // Replaces db with the helper's writable database; calling it again simply fetches it
        // again.
        db = dbHelper.getWritableDatabase();
    }

    /**
     * An id of 0 means the model was never stored (AUTOINCREMENT ids start at 1), so it is
     * inserted and the new row id is returned. Any other id updates that row and returns the same
     * id, even if no row matched. The model's own id field is not changed, so a caller must use
     * the returned value. For example, a new model inserted as row 7 returns 7 but still reports
     * getId() == 0.
     */
    public long salvar(DesejoBDModel desejo) throws ErroAoSalvarEntidadeException {
        long id = desejo.getId();
        try {
            if (id != 0) {
                atualizar(desejo);
            } else {
                id = incluir(desejo);
            }
        } catch (ErroAoAtualizarEntidadeException e) {
            e.printStackTrace();
            throw new ErroAoSalvarEntidadeException();
        } catch (ErroAoIncluirEntidadeException e) {
            e.printStackTrace();
            throw new ErroAoSalvarEntidadeException();
        }
        return id;
    }

    /**
     * _ID is left out so SQLite assigns it. The Boolean flag goes in as 1 or 0. The model's
     * dataInsert is stored verbatim, and the NOT NULL column rejects a null value.
     */
    public long incluir(DesejoBDModel desejo)
                                        throws ErroAoIncluirEntidadeException {
        ContentValues values = new ContentValues();
        values.put(DesejoBDModel.DesejoEntry.LOJA_ID, desejo.getIdLoja());
        values.put(DesejoBDModel.DesejoEntry.LOJA_NOME, desejo.getNomeLoja());
        values.put(DesejoBDModel.DesejoEntry.LOJA_ALIMENTACAO, desejo.isLojaAlimentacao());
        values.put(DesejoBDModel.DesejoEntry.AREA_LOJA, desejo.getAreaLoja());
        values.put(DesejoBDModel.DesejoEntry.NOME_PRODUTO, desejo.getNomeProduto());
        values.put(DesejoBDModel.DesejoEntry.PRECO_PRODUTO, desejo.getPrecoProduto());
        values.put(DesejoBDModel.DesejoEntry.FOTO_PRODUTO, desejo.getFotoProduto());
        values.put(DesejoBDModel.DesejoEntry.THUMB_PRODUTO, desejo.getThumbProduto());
        values.put(DesejoBDModel.DesejoEntry.DESCRICAO, desejo.getDescricao());
        values.put(DesejoBDModel.DesejoEntry.DATA_INSERT, desejo.getDataInsert());
        return incluir(values);
    }

    public long incluir(ContentValues contentValues)
                        throws ErroAoIncluirEntidadeException {
        // SQLiteDatabase.insert reports a failed insert by returning -1 rather than throwing, and
        // salvar passes that -1 on to its caller.
        long id = db.insert(DesejoBDModel.DesejoEntry.TABLE_NAME, "", contentValues);
        return id;
    }

    /**
     * Overwrites every column of the row whose _id matches the model, data_insert included. The
     * model must therefore still carry the original timestamp, or the row moves within the default
     * ordering.
     */
    public int atualizar(DesejoBDModel desejo)
                        throws ErroAoAtualizarEntidadeException {
        ContentValues values = new ContentValues();
        values.put(DesejoBDModel.DesejoEntry.LOJA_ID, desejo.getIdLoja());
        values.put(DesejoBDModel.DesejoEntry.LOJA_NOME, desejo.getNomeLoja());
        values.put(DesejoBDModel.DesejoEntry.LOJA_ALIMENTACAO, desejo.isLojaAlimentacao());
        values.put(DesejoBDModel.DesejoEntry.AREA_LOJA, desejo.getAreaLoja());
        values.put(DesejoBDModel.DesejoEntry.NOME_PRODUTO, desejo.getNomeProduto());
        values.put(DesejoBDModel.DesejoEntry.PRECO_PRODUTO, desejo.getPrecoProduto());
        values.put(DesejoBDModel.DesejoEntry.FOTO_PRODUTO, desejo.getFotoProduto());
        values.put(DesejoBDModel.DesejoEntry.THUMB_PRODUTO, desejo.getThumbProduto());
        values.put(DesejoBDModel.DesejoEntry.DESCRICAO, desejo.getDescricao());
        values.put(DesejoBDModel.DesejoEntry.DATA_INSERT, desejo.getDataInsert());
        return atualizar(values, DesejoBDModel.DesejoEntry._ID + "=?", new String[]{String.valueOf(desejo.getId())});
    }

    public int atualizar (ContentValues contentValues, String where, String[] whereArgs)
                        throws ErroAoAtualizarEntidadeException {
        // Number of rows changed; 0 when the where clause matches nothing.
        int linhasAfetadas = db.update(DesejoBDModel.DesejoEntry.TABLE_NAME, contentValues, where, whereArgs);
        return linhasAfetadas;
    }

    public int excluir(long id)
                        throws ErroAoExcluirEntidadeException {
        // Returns 0 when no row has this id.
        return excluir(DesejoBDModel.DesejoEntry._ID + "=?", new String[]{String.valueOf(id)});
    }

    /**
     * A null where clause deletes every row in the table.
     */
    public int excluir(String where, String[] whereArgs)
            throws ErroAoExcluirEntidadeException {
        int linhasAfetadas = db.delete(DesejoBDModel.DesejoEntry.TABLE_NAME, where, whereArgs);
        return linhasAfetadas;
    }

    public DesejoBDModel buscar(long id)
                        throws ErroAoBuscarEntidadeException {
        DesejoBDModel desejo = null;
        // The id is a long turned into text, so the filter is a plain number comparison. DISTINCT
        // has no effect here because _id is unique.
        Cursor cursor = db.query(true, DesejoEntry.TABLE_NAME, DesejoBDModel.colunas, DesejoEntry._ID + "=" + id, null, null, null, null, null);
        // With no match the cursor is still closed, and null is returned.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            desejo = new DesejoBDModel();
            desejo.setId(cursor.getLong(cursor.getColumnIndex(DesejoEntry._ID)));
            desejo.setIdLoja(cursor.getInt(cursor.getColumnIndex(DesejoEntry.LOJA_ID)));
            desejo.setNomeLoja(cursor.getString(cursor.getColumnIndex(DesejoEntry.LOJA_NOME)));
            // The flag column holds 1 or 0, so any non-zero value reads as true.
            desejo.setLojaAlimentacao(cursor.getInt(cursor.getColumnIndex(DesejoEntry.LOJA_ALIMENTACAO)) != 0);
            desejo.setAreaLoja(cursor.getString(cursor.getColumnIndex(DesejoEntry.AREA_LOJA)));
            desejo.setNomeProduto(cursor.getString(cursor.getColumnIndex(DesejoEntry.NOME_PRODUTO)));
            desejo.setPrecoProduto(cursor.getString(cursor.getColumnIndex(DesejoEntry.PRECO_PRODUTO)));
            desejo.setFotoProduto(cursor.getBlob(cursor.getColumnIndex(DesejoEntry.FOTO_PRODUTO)));
            desejo.setThumbProduto(cursor.getBlob(cursor.getColumnIndex(DesejoEntry.THUMB_PRODUTO)));
            desejo.setDescricao(cursor.getString(cursor.getColumnIndex(DesejoEntry.DESCRICAO)));
            desejo.setDataInsert(cursor.getString(cursor.getColumnIndex(DesejoEntry.DATA_INSERT)));
        }
        cursor.close();
        return desejo;
    }

    /**
     * Returns a new list in DEFAULT_SORT_ORDER, or an empty list when the table has no rows.
     */
    public ArrayList<DesejoBDModel> listar ()
                                    throws ErroAoListarEntidadesException {
        Cursor cursor = getCursor();
        ArrayList<DesejoBDModel> desejos = new ArrayList<DesejoBDModel>();
        DesejoBDModel desejo;
        if (cursor.moveToFirst()) {
            do {
                desejo = new DesejoBDModel();
                desejo.setId(cursor.getLong(cursor.getColumnIndex(DesejoEntry._ID)));
                desejo.setIdLoja(cursor.getInt(cursor.getColumnIndex(DesejoEntry.LOJA_ID)));
                desejo.setNomeLoja(cursor.getString(cursor.getColumnIndex(DesejoEntry.LOJA_NOME)));
                desejo.setLojaAlimentacao(cursor.getInt(cursor.getColumnIndex(DesejoEntry.LOJA_ALIMENTACAO)) != 0);
                desejo.setAreaLoja(cursor.getString(cursor.getColumnIndex(DesejoEntry.AREA_LOJA)));
                desejo.setNomeProduto(cursor.getString(cursor.getColumnIndex(DesejoEntry.NOME_PRODUTO)));
                desejo.setPrecoProduto(cursor.getString(cursor.getColumnIndex(DesejoEntry.PRECO_PRODUTO)));
                desejo.setFotoProduto(cursor.getBlob(cursor.getColumnIndex(DesejoEntry.FOTO_PRODUTO)));
                desejo.setThumbProduto(cursor.getBlob(cursor.getColumnIndex(DesejoEntry.THUMB_PRODUTO)));
                desejo.setDescricao(cursor.getString(cursor.getColumnIndex(DesejoEntry.DESCRICAO)));
                desejo.setDataInsert(cursor.getString(cursor.getColumnIndex(DesejoEntry.DATA_INSERT)));
                desejos.add(desejo);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return desejos;
    }

    /**
     * Takes only the first row of the newest-first order, so it returns the wish with the latest
     * data_insert, or null when the table is empty.
     */
    public DesejoBDModel buscarUltimo()
                                    throws ErroAoListarEntidadesException {
        DesejoBDModel desejo = null;
        Cursor cursor = getCursor();
        if (cursor.moveToFirst()) {
            desejo = new DesejoBDModel();
            desejo.setId(cursor.getLong(cursor.getColumnIndex(DesejoEntry._ID)));
            desejo.setIdLoja(cursor.getInt(cursor.getColumnIndex(DesejoEntry.LOJA_ID)));
            desejo.setNomeLoja(cursor.getString(cursor.getColumnIndex(DesejoEntry.LOJA_NOME)));
            desejo.setLojaAlimentacao(cursor.getInt(cursor.getColumnIndex(DesejoEntry.LOJA_ALIMENTACAO)) != 0);
            desejo.setAreaLoja(cursor.getString(cursor.getColumnIndex(DesejoEntry.AREA_LOJA)));
            desejo.setNomeProduto(cursor.getString(cursor.getColumnIndex(DesejoEntry.NOME_PRODUTO)));
            desejo.setPrecoProduto(cursor.getString(cursor.getColumnIndex(DesejoEntry.PRECO_PRODUTO)));
            desejo.setFotoProduto(cursor.getBlob(cursor.getColumnIndex(DesejoEntry.FOTO_PRODUTO)));
            desejo.setThumbProduto(cursor.getBlob(cursor.getColumnIndex(DesejoEntry.THUMB_PRODUTO)));
            desejo.setDescricao(cursor.getString(cursor.getColumnIndex(DesejoEntry.DESCRICAO)));
            desejo.setDataInsert(cursor.getString(cursor.getColumnIndex(DesejoEntry.DATA_INSERT)));
        }
        cursor.close();
        return desejo;
    }

    /**
     * Runs a caller-built SQLiteQueryBuilder against this source's database. The caller owns the
     * returned cursor and must close it.
     */
    public Cursor query(	SQLiteQueryBuilder qb,
                            String[] projection,
                            String selection, String[] selectionArgs,
                            String groupBy, String having, String sortOrder) {
        return qb.query(db, projection, selection, selectionArgs, groupBy, having, sortOrder);
    }

    /**
     * Every column in DEFAULT_SORT_ORDER. The caller must close the returned cursor, and gets null
     * instead of a cursor when SQLite throws SQLException.
     */
    public Cursor getCursor()  {
        try {
            return db.query(DesejoBDModel.DesejoEntry.TABLE_NAME,
                            DesejoBDModel.colunas, null, null, null, null,
                            DesejoBDModel.DEFAULT_SORT_ORDER, null);
        } catch (SQLException e) {
            return null;
        }
    }
}
