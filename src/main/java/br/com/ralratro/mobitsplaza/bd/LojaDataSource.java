/*
 * Reads and writes rows of the SQLite "lojas" table, turning each Loja into a ContentValues row
 * and back again. The public constructor gets the shared helper and opens a writable database into
 * db, which every other method uses. Saves go through salvar: it looks a row up by id and then
 * chooses either an update or an insert. Reads go through the getCursor variants, which can filter
 * by is_alimentacao and optionally by area, and preencherLoja rebuilds a Loja from the current
 * cursor row. listar and count reuse those same cursors.
 */
package br.com.ralratro.mobitsplaza.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import br.com.ralratro.mobitsplaza.exceptions.ErroAoBuscarEntidadeException;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoExcluirEntidadeException;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoListarEntidadesException;
import br.com.ralratro.mobitsplaza.model.Loja;
import br.com.ralratro.mobitsplaza.model.Onyo;
import br.com.ralratro.mobitsplaza.model.Piso;

import java.util.ArrayList;

public class LojaDataSource {

	// Database fields
	private SQLiteDatabase db;
	/**
	 * Holds the process-wide helper returned by getHelperInstance, so every data source shares one
	 * helper.
	 */
	private RalratroPlazaDBHelper dbHelper;

	public LojaDataSource(Context context) {
		dbHelper = RalratroPlazaDBHelper.getHelperInstance(context);
		// Opens the database here, so db can be used as soon as the constructor returns.
		open();
	}

	/**
	 * Leaves both db and dbHelper unset; open() and every query need them assigned first.
	 */
	protected LojaDataSource() {
	}

	public void open() throws SQLException {
		// On first use, getWritableDatabase may run the helper's onCreate or onUpgrade. It throws
		// SQLException if the file cannot be opened.
		db = dbHelper.getWritableDatabase();
	}

	public boolean salvar(ArrayList<Loja> lojas) {
		// All saves share one transaction. If any salvar(Loja) call throws, endTransaction runs
		// without setTransactionSuccessful and rolls back the whole batch. The method returns true
		// whenever the loop finishes; per-row results are not checked.
		db.beginTransaction();
		try {
			for(Loja l : lojas) {
				salvar(l);
			}
			db.setTransactionSuccessful();
		}
		finally {
			db.endTransaction();
		}
		return true;
	}

	/**
	 * Inserts or updates by id. The result is the new row id from an insert, or -1 if the insert
	 * fails. It stays 0 on the update path, and also when the lookup throws, because that
	 * exception is only printed. Example: id 7 already stored gives an update and returns 0; a new
	 * id 8 is inserted and returns 8.
	 */
	public long salvar(Loja loja) {
		long result = 0;
		try {
			if (buscar(loja.getIdLoja()) != null) {
				atualizar(loja);
			} else {
				result = incluir(loja);
			}
		} catch (ErroAoBuscarEntidadeException e){
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Insere uma loja no banco de dados.
	 * 
	 * @param loja
	 * @return
	 */
	public long incluir(Loja loja) {
		ContentValues values = new ContentValues();

		// The id comes from the Loja rather than from the database. An insert with an existing _id
		// breaks the primary key, which is why salvar checks buscar first.
		values.put("_id", loja.getIdLoja());
		values.put("nome", loja.getNome());
		values.put("segmento", loja.getSegmento());
		values.put("descricao", loja.getDescricao());
		values.put("url", loja.getUrl());
		values.put("email", loja.getEmail());
		values.put("imagem_url", loja.getUrlImagem());
		values.put("latitude", loja.getLatitude());
		values.put("longitude", loja.getLongitude());
		values.put("localizacao_piso_id", loja.getIdPisoLocalizacao());
		// ContentValues stores booleans as 1 or 0. preencherLoja reads them back as int != 0, and
		// the filters in this class compare against "1" or "0".
		values.put("is_alimentacao", loja.isAlimentacao());
		values.put("tem_vitrine", loja.isVitrine());
		values.put("tem_promocao", loja.isPromocao());

		// Phones and floors are stored as single strings. preencherLoja parses them back with
		// Loja.parsearTelefones and Loja.parsearPisos, so both sides must use the same format.
		values.put("telefones", loja.getTelefonesEmString());
		values.put("pisos", loja.getPisosParaBD());

		
		values.put("reserva_mesa_tipo", loja.getReservaMesaTipo());
		values.put("reserva_mesa_url", loja.getReservaMesaUrl());
		
		values.put("vitrine_parceiro_tipo", loja.getVitrineTipo());
		values.put("vitrine_parceiro_url", loja.getVitrineUrl());
		
		// With no Onyo, onyo_ativo is left out of the row and the column default of 0 applies.
		if(loja.getOnyo() != null) {
			values.put("onyo_ativo", loja.getOnyo().isAtivo());
		}
		
		values.put("localizacao_piso_url", loja.getUrlPisoLocalizacao());
		
		values.put("tem_cupom", loja.isTemCupom());
		values.put("area", loja.getArea());
		
		return incluir(values);
	}

	/**
	 * Insere uma loja diretamente a partir dos valores.
	 * 
	 * @param values
	 * @return
	 */
	private long incluir(ContentValues values) {
		// insert does not throw on failure; it returns -1. On success it returns the rowid, which
		// for this table equals _id.
		long result = db.insert("lojas", "", values);
		return result;
	}

	/**
	 * Atualiza uma loja no banco de dados.
	 * Baseado no _id
	 * 
	 * @param loja
	 * @return
	 */
	public int atualizar(Loja loja) {
		// Uses the same column mapping as incluir(Loja). Any column added to one must also be
		// added to the other.
		ContentValues values = new ContentValues();

		values.put("_id", loja.getIdLoja());
		values.put("nome", loja.getNome());
		values.put("segmento", loja.getSegmento());
		values.put("descricao", loja.getDescricao());
		values.put("url", loja.getUrl());
		values.put("email", loja.getEmail());
		values.put("imagem_url", loja.getUrlImagem());
		values.put("latitude", loja.getLatitude());
		values.put("longitude", loja.getLongitude());
		values.put("localizacao_piso_id", loja.getIdPisoLocalizacao());
		values.put("is_alimentacao", loja.isAlimentacao());
		values.put("tem_vitrine", loja.isVitrine());
		values.put("tem_promocao", loja.isPromocao());
		values.put("telefones", loja.getTelefonesEmString());
		values.put("pisos", loja.getPisosParaBD());

		values.put("reserva_mesa_tipo", loja.getReservaMesaTipo());
		values.put("reserva_mesa_url", loja.getReservaMesaUrl());
		
		values.put("vitrine_parceiro_tipo", loja.getVitrineTipo());
		values.put("vitrine_parceiro_url", loja.getVitrineUrl());
		
		// With no Onyo, onyo_ativo is not in values, so the stored flag keeps its current value.
		Onyo onyo = loja.getOnyo();
		if(onyo != null) {
			values.put("onyo_ativo", onyo.isAtivo());
		}
		
		values.put("localizacao_piso_url", loja.getUrlPisoLocalizacao());
		
		values.put("tem_cupom", loja.isTemCupom());
		values.put("area", loja.getArea());
		
		// Returns the number of rows changed: 1 when the id exists, 0 when it does not.
		return atualizar(values, "_id=?", new String[] { String.valueOf(loja.getIdLoja()) });
	}

	/**
	 * Runs a general update on lojas. Each ? in where is bound, in order, to an entry of
	 * whereArgs.
	 */
	public int atualizar(ContentValues values, String where, String[] whereArgs) {
		int result = db.update("lojas", values, where, whereArgs);
		return result;
	}

	/**
	 * Remove todas as lojas da tabela.
	 * 
	 * 
	 * @return
	 * @throws ErroAoExcluirEntidadeException
	 */
	public int excluirTodasAsLojas() throws ErroAoExcluirEntidadeException {
		// The where clause "1" matches every row and makes SQLite report how many rows were
		// deleted.
		int result = db.delete("lojas", "1", null);
		return result;
	}

	/**
	 * Remove todas as lojas de alimentacao ou nao
	 * @param isAlimentacao
	 * @return
	 * @throws ErroAoExcluirEntidadeException
	 */
	public int excluirTodasAsLojas(boolean isAlimentacao) throws ErroAoExcluirEntidadeException {
		// The flag is turned into "1" or "0" to match how the booleans are stored.
		int result = db.delete("lojas", 
				"is_alimentacao=?", new String[]{ Integer.valueOf(isAlimentacao?1:0).toString() });
		return result;
	}

	/**
	 * Fornece um cursor para iterar em todas as lojas do banco
	 * @return
	 */
	public Cursor getCursor() {
		try {
			Cursor cursor = db.query("lojas",
					LojaBDModel.colunas, null, null, null, null, " nome ASC, pisos ASC ", null);
			return cursor;
		} catch (SQLException e) {
			// Returns null on SQLException instead of throwing.
			return null;
		}
	}

	/**
	 * Fornece um cursor para iterar em todas as lojas do banco condicionadas a isAlimentacao
	 * @return
	 */
	public Cursor getCursor(boolean isAlimentacao) {
		int p = isAlimentacao?1:0;
		try {
		    // distinct=true with no ORDER BY, so the rows come back in whatever order SQLite
		    // gives.
		    Cursor cursor = db.query(true,
					"lojas", LojaBDModel.colunas,
					"is_alimentacao=?",
					new String[]{ Integer.valueOf(p).toString() },
					null, null, null, null);
			return cursor;
		} catch (SQLException e) {
			return null;
		}
	}

	/**
	 * Lista todas as lojas salvas
	 * @return
	 */
	public ArrayList<Loja> listar(boolean isAlimentacao) throws ErroAoListarEntidadesException {
		Cursor cursor = getCursor(isAlimentacao);

		ArrayList<Loja> lojas = new ArrayList<Loja>();
		
		// moveToFirst returns false on an empty result, which leaves the list empty.
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				Loja loja = preencherLoja(cursor);
				lojas.add(loja);
				cursor.moveToNext();
			}
		}
		
		cursor.close();
		
		return lojas;
	}

	/**
	 * Lista todas as lojas salvas
	 * @return
	 */
	public ArrayList<Loja> listar(boolean isAlimentacao, String area) throws ErroAoListarEntidadesException {
		// Works like listar(boolean) but also filters on area.
		Cursor cursor = getCursor(isAlimentacao, area);

		ArrayList<Loja> lojas = new ArrayList<Loja>();
		
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				Loja loja = preencherLoja(cursor);
				lojas.add(loja);
				cursor.moveToNext();
			}
		}
		
		cursor.close();
		
		return lojas;
	}

	/**
	 * Contagem da quantidade de lojas no banco.
	 * @return
	 * @throws ErroAoListarEntidadesException
	 */
	public int count() throws ErroAoListarEntidadesException {
		Cursor cursor = getCursor();
		// getCount runs the full ordered query; only the row count is used.
		int result = cursor.getCount();
		cursor.close();
		return result;
	}

	/**
	 * Contagem da quantidade de lojas no banco
	 * @return
	 * @throws ErroAoListarEntidadesException
	 */
	public int count(boolean isAlimentacao) throws ErroAoListarEntidadesException {
		Cursor c = getCursor(isAlimentacao);
		int result = c.getCount();
		c.close();
		return result;
	}

	/**
	 * Contagem da quantidade de lojas no banco
	 * @return
	 * @throws ErroAoListarEntidadesException
	 */
	public int count(boolean isAlimentacao, String area) throws ErroAoListarEntidadesException {
		Cursor c = getCursor(isAlimentacao, area);
		int result = c.getCount();
		c.close();
		return result;
	}

	/**
	 * Busca uma loja baseada no ID passado
	 * @param id
	 * @return
	 * @throws ErroAoBuscarEntidadeException
	 */
	public Loja buscar(long id) throws ErroAoBuscarEntidadeException {
		Loja loja = null;
		// _id is the primary key, so this query returns at most one row.
		Cursor cursor = db.query(true,
				"lojas",
				LojaBDModel.colunas,
				"_id=?",
				new String[] { Long.valueOf(id).toString() },
				null, null, null, null);
		
		// No rows gives null, which salvar reads as "not stored yet".
		if (cursor.getCount() > 0) {
			// Retorna a primeira loja encontrada.
			cursor.moveToFirst();
			loja = preencherLoja(cursor);
			cursor.close();
		} else {
			cursor.close();
			loja = null;
		}

		return loja;
	}

	private Loja preencherLoja(Cursor cursor) {
		Loja loja = new Loja();

		// The stored _id is read as a long and narrowed to int for setIdLoja.
		loja.setIdLoja(Long.valueOf(
				cursor.getLong(cursor.getColumnIndex("_id")))
				.intValue());
		loja.setNome(cursor.getString(cursor.getColumnIndex("nome")));
		loja.setSegmento(cursor.getString(cursor.getColumnIndex("segmento")));
		loja.setDescricao(cursor.getString(cursor.getColumnIndex("descricao")));
		loja.setUrl(cursor.getString(cursor.getColumnIndex("url")));
		loja.setEmail(cursor.getString(cursor.getColumnIndex("email")));
		loja.setUrlImagem(cursor.getString(cursor.getColumnIndex("imagem_url")));
		loja.setLatitude(cursor.getFloat(cursor.getColumnIndex("latitude")));
		loja.setLongitude(cursor.getFloat(cursor.getColumnIndex("longitude")));
		loja.setReservaMesaTipo(cursor.getString(cursor.getColumnIndex("reserva_mesa_tipo")));
		loja.setReservaMesaUrl(cursor.getString(cursor.getColumnIndex("reserva_mesa_url")));
		loja.setVitrineTipo(cursor.getString(cursor.getColumnIndex("vitrine_parceiro_tipo")));
		loja.setVitrineUrl(cursor.getString(cursor.getColumnIndex("vitrine_parceiro_url")));

		
		// The floor id is taken from the first parsed piso, not from the stored
		// localizacao_piso_id column. Example: if the pisos parse to floors 2 and 3,
		// idPisoLocalizacao becomes 2. An empty list leaves it at the Loja default.
		ArrayList<Piso> pisos = Loja.parsearPisos(
				cursor.getString(cursor.getColumnIndex("pisos")));
		loja.setPisos(pisos);
		
		if(pisos.size() > 0) {
			loja.setIdPisoLocalizacao(pisos.get(0).getIdPiso());
		}
		
		loja.setTelefones(Loja.parsearTelefones(
				cursor.getString(cursor.getColumnIndex("telefones"))));
		
		// Any nonzero stored value means true. A NULL column reads as 0, which means false.
		loja.setAlimentacao(
				cursor.getInt(cursor.getColumnIndex("is_alimentacao"))!= 0 );
		loja.setPromocao(
				cursor.getInt(cursor.getColumnIndex("tem_promocao"))!= 0 );
		loja.setVitrine(
				cursor.getInt(cursor.getColumnIndex("tem_vitrine"))!= 0 );		
		
		// An Onyo is always attached, even when the saved Loja had none; in that case ativo comes
		// from the default of 0.
		Onyo onyo = new Onyo();
		onyo.setAtivo(
				cursor.getInt(cursor.getColumnIndex("onyo_ativo"))!= 0 );		
		loja.setOnyo(onyo);
		
		loja.setUrlPisoLocalizacao(
				cursor.getString(cursor.getColumnIndex("localizacao_piso_url")));

		loja.setTemCupom(
				cursor.getInt(cursor.getColumnIndex("tem_cupom"))!= 0 );
		loja.setArea(cursor.getString(cursor.getColumnIndex("area")));

		return loja;
	}

	/**
	 * area is matched by equality, so rows whose area is NULL never match. Like the other
	 * getCursor variants, this returns null on SQLException.
	 */
	public Cursor getCursor(boolean isAlimentacao, String area) {
		int p = isAlimentacao?1:0;
		try {
		    Cursor cursor = db.query(true,
					"lojas", LojaBDModel.colunas,
					"is_alimentacao=? AND area=?",
					new String[]{ Integer.valueOf(p).toString(), area },
					null, null, null, null);
		    
			return cursor;
		} catch (SQLException e) {
			return null;
		}
	}

	/**
	 * Deletes only the rows that match both the flag and the area, and returns how many were
	 * removed.
	 */
	public int excluirTodasAsLojas(boolean isAlimentacao, String area) throws ErroAoExcluirEntidadeException {
		int result = db.delete("lojas", 
				"is_alimentacao=? AND area=?",
				new String[]{ Integer.valueOf(isAlimentacao?1:0).toString(), area });
		return result;
	}

	/**
	 * Also requires reserva_mesa_url to be neither NULL nor empty. Rows of the same flag and area
	 * without a reservation URL are kept.
	 */
	public int excluirTodasAsLojasComReservaMesa(boolean isAlimentacao, String area) throws ErroAoExcluirEntidadeException {
		int result = db.delete("lojas", 
				"is_alimentacao=? AND "
				+"area=? AND "
				+"reserva_mesa_url!= '' AND reserva_mesa_url IS NOT NULL",
				new String[]{ Integer.valueOf(isAlimentacao?1:0).toString(), area });
		return result;
	}

}
