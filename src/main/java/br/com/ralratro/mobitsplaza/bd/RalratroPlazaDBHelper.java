/*
 * Defines the app's SQLite schema (favoritos, desejos, estacionamentos, lojas) and how older
 * database files are migrated to it. Callers normally share one helper from getHelperInstance.
 * SQLiteOpenHelper calls onCreate for a new file and onUpgrade or onDowngrade when the stored
 * version differs from DATABASE_VERSION. onCreate builds the current layout directly, while
 * onUpgrade replays each version step guarded by oldVersion, so only the missing steps run. Both
 * paths must end up with the same columns.
 */
package br.com.ralratro.mobitsplaza.bd;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class RalratroPlazaDBHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "ralratro_plaza.db";

	/**
	 * Raising this runs onUpgrade on existing installs. Each change needs a new guarded block in
	 * onUpgrade and the same change in onCreate.
	 */
	public static final int DATABASE_VERSION = 12; 

	/**
	 * Created lazily. The synchronized accessor ensures that concurrent first calls create only
	 * one instance.
	 */
	private static RalratroPlazaDBHelper instance;

	public static synchronized RalratroPlazaDBHelper getHelperInstance(Context context) {
		if(instance == null) {
			instance = new RalratroPlazaDBHelper(context, DATABASE_NAME);
		}		
		return instance;
	}

	/**
	 * Cria sempre um novo helper, sem usar a instancia compartilhada.
	 * @param context
	 * @param databaseName
	 * @return
	 */
	@Deprecated
	public static synchronized RalratroPlazaDBHelper getHelperInstanceUnsafe(Context context, String databaseName) {
		// Builds a new helper on every call, for any database name, and never stores it in
		// instance.
		return new RalratroPlazaDBHelper(context, databaseName);
	}
	
	protected RalratroPlazaDBHelper(Context context, String database) {
		// Passes a null CursorFactory, so the default cursors are used, along with the current
		// schema version.
		super(context, database, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// In a new database, favoritos already has tipoLoja.
		db.execSQL("CREATE TABLE favoritos (_id INTEGER PRIMARY KEY ON CONFLICT ROLLBACK AUTOINCREMENT,loja_id INTEGER NOT NULL,nome TEXT NOT NULL,url_thumb TEXT TEXT NOT NULL,tipoLoja INTEGER )");
		db.execSQL("CREATE TABLE desejos (_id INTEGER PRIMARY KEY ON CONFLICT ROLLBACK AUTOINCREMENT,loja_id INTEGER NULL,loja_nome TEXT NULL,nome_produto TEXT NOT NULL,preco_produto TEXT NULL,foto_produto BLOB,descricao TEXT NULL,data_insert TEXT NOT NULL )");
		
		// ALTER TABLE appends these columns at the end, giving the same column order an upgraded
		// database gets.
		db.execSQL("ALTER TABLE desejos ADD COLUMN loja_alimentacao INTEGER");
		db.execSQL("ALTER TABLE desejos ADD COLUMN area_loja TEXT NULL");
		db.execSQL("ALTER TABLE desejos ADD COLUMN thumb_produto TEXT NULL");

		db.execSQL("CREATE TABLE estacionamentos (_id INTEGER PRIMARY KEY ON CONFLICT ROLLBACK AUTOINCREMENT,piso TEXT NOT NULL,data_insert TEXT NOT NULL )");
		// _id has no AUTOINCREMENT because LojaDataSource supplies the ids. ON CONFLICT ROLLBACK
		// means a duplicate _id rolls back the whole open transaction, including a batch started
		// by salvar(ArrayList).
		db.execSQL("CREATE TABLE lojas (_id INTEGER PRIMARY KEY ON CONFLICT ROLLBACK,nome TEXT NOT NULL,segmento TEXT NOT NULL,descricao TEXT NULL,url TEXT NULL,email TEXT NULL,imagem_url TEXT NULL,latitude FLOAT NULL,longitude FLOAT NULL,localizacao_piso_id INTEGER NULL,is_alimentacao INTEGER NOT NULL,tem_vitrine INTEGER NOT NULL,tem_promocao INTEGER NOT NULL,telefones TEXT NULL,pisos TEXT NULL )");

		db.execSQL("ALTER TABLE lojas ADD COLUMN onyo_ativo INTEGER DEFAULT 0");
		db.execSQL("ALTER TABLE lojas ADD COLUMN localizacao_piso_url TEXT NULL");
		db.execSQL("ALTER TABLE lojas ADD COLUMN tem_cupom INTEGER DEFAULT 0");
		db.execSQL("ALTER TABLE lojas ADD COLUMN area TEXT NULL");

		db.execSQL("ALTER TABLE lojas ADD COLUMN reserva_mesa_tipo TEXT NULL");
		db.execSQL("ALTER TABLE lojas ADD COLUMN reserva_mesa_url TEXT NULL");
		db.execSQL("ALTER TABLE lojas ADD COLUMN vitrine_parceiro_tipo TEXT NULL");
		db.execSQL("ALTER TABLE lojas ADD COLUMN vitrine_parceiro_url TEXT NULL");
	}

	/**
	 * <p>Versionamento:</p>
	 * <p> - version 1 : cria as tabelas </p>
	 * <p> - version 2 : + loja_alimentacao em desejos</p>
	 * <p> - version 3 : remove e recria a tabela lojas.</p>
	 * <p> - version 4 : apagar e recriar a tabela de favoritos</p>
	 * <p> - version 5 : adicionar a coluna de onyo ativo { true, false }</p>
	 * <p> - version 6 : adicionar a URL do mapa do piso.</p>
	 * <p> - version 9 : adicionar colunas de cupom e area em lojas, e area_loja em desejos</p>
	 * <p> - version 10 : adicionar coluna thumb_produto em desejos</p>
	 * <p> - version 11 : adicionar 4 novos campos da loja que armazenam os dados do parceiro</p>
	 * <p> - version 12 : adicionar coluna tipoLoja em favoritos</p>
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each block runs only if the file is older than that step. Example: upgrading from 5 to
		// 12 runs the <6, <9, <10, <11 and <12 blocks.
		if(oldVersion < 2) {
			db.execSQL("ALTER TABLE desejos ADD COLUMN loja_alimentacao INTEGER");
		}

		if(oldVersion < 3) {
			// All stored lojas rows are lost. The table is recreated in its version-3 layout, and
			// later blocks add the newer columns.
			db.execSQL("DROP TABLE IF EXISTS lojas");
			db.execSQL("CREATE TABLE lojas (_id INTEGER PRIMARY KEY ON CONFLICT ROLLBACK,nome TEXT NOT NULL,segmento TEXT NOT NULL,descricao TEXT NULL,url TEXT NULL,email TEXT NULL,imagem_url TEXT NULL,latitude FLOAT NULL,longitude FLOAT NULL,localizacao_piso_id INTEGER NULL,is_alimentacao INTEGER NOT NULL,tem_vitrine INTEGER NOT NULL,tem_promocao INTEGER NOT NULL,telefones TEXT NULL,pisos TEXT NULL )");
		}

		if(oldVersion < 4) {
			// Recreates favoritos with tipoLoja already included. An upgrade from 3 or below then
			// hits that column again in the <12 block.
			db.execSQL("DROP TABLE IF EXISTS favoritos"); 
			db.execSQL("CREATE TABLE favoritos (_id INTEGER PRIMARY KEY ON CONFLICT ROLLBACK AUTOINCREMENT,loja_id INTEGER NOT NULL,nome TEXT NOT NULL,url_thumb TEXT TEXT NOT NULL,tipoLoja INTEGER )");
		}

		if(oldVersion < 5) {
			db.execSQL("ALTER TABLE lojas ADD COLUMN onyo_ativo INTEGER DEFAULT 0");
		}
		
		if(oldVersion < 6) {
			db.execSQL("ALTER TABLE lojas ADD COLUMN localizacao_piso_url TEXT NULL");
		}
		
		// There are no steps for versions 7 or 8. A "duplicate column name" error is treated as
		// the column already existing; any other error is rethrown as a new SQLiteException.
		if(oldVersion < 9) {
			try {
				db.execSQL("ALTER TABLE lojas ADD COLUMN tem_cupom INTEGER DEFAULT 0");
			} catch(SQLiteException e){
				if(!e.getMessage().contains("duplicate column name"))
					throw new SQLiteException();
			}
			
			try {
				db.execSQL("ALTER TABLE desejos ADD COLUMN area_loja TEXT NULL");
			} catch(SQLiteException e){
				if(!e.getMessage().contains("duplicate column name"))
					throw new SQLiteException();
			}
			
			try {
				db.execSQL("ALTER TABLE lojas ADD COLUMN area TEXT NULL");
			} catch(SQLiteException e){
				if(!e.getMessage().contains("duplicate column name"))
					throw new SQLiteException();
			}
		}
		
		if(oldVersion < 10) {
			db.execSQL("ALTER TABLE desejos ADD COLUMN thumb_produto TEXT NULL");
		}

		if(oldVersion < 11) {
			db.execSQL("ALTER TABLE lojas ADD COLUMN reserva_mesa_tipo TEXT NULL");
			db.execSQL("ALTER TABLE lojas ADD COLUMN reserva_mesa_url TEXT NULL");
			db.execSQL("ALTER TABLE lojas ADD COLUMN vitrine_parceiro_tipo TEXT NULL");
			db.execSQL("ALTER TABLE lojas ADD COLUMN vitrine_parceiro_url TEXT NULL");
		}

		if(oldVersion < 12) {
			// Example: upgrading from 3 recreates favoritos with tipoLoja in the <4 block, so this
			// ALTER fails as a duplicate and is ignored.
			try {
				db.execSQL("ALTER TABLE favoritos ADD COLUMN tipoLoja INTEGER NULL");
			} catch(SQLiteException e){
				if(!e.getMessage().contains("duplicate column name"))
					throw new SQLiteException();
			}
		}

	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// With oldVersion at 12 or above, every oldVersion < n guard is false, so no statements
		// run. SQLiteOpenHelper then records the lower version.
		onUpgrade(db, oldVersion, newVersion);
	}
}
