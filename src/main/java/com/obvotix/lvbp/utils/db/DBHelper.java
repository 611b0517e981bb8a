/*
 * Wraps a SQLiteOpenHelper for the local database lbpv.db at schema version 1, whose onCreate
 * builds eleven tables the first time a writable or readable database is requested. Callers may
 * open() to hold a writable handle, take handles from the two getters, and close() to close the
 * helper. clearTable empties one table and then closes the handle it used.
 */
package com.obvotix.lvbp.utils.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Classe que maneja la base de datos del Cliente
 */
public class DBHelper {
	/**
	 * File name of the database in the app's database directory; changing it starts a new, empty
	 * database.
	 */
	private static final String DATABASE_NAME = "lbpv.db";
	/**
	 * Version stored in the database file; the helper compares the two to choose between onCreate
	 * and onUpgrade.
	 */
	private static final int DATABASE_VERSION = 1;					
	private DatabaseHelper mDbHelper;
	/**
	 * Set only by open(); close() checks it to decide whether to close anything.
	 */
	private SQLiteDatabase mDb;		
	
	public DBHelper(Context context){
		mDbHelper = new DatabaseHelper(context);
	}		
	
	/**
	 * The database opened here is kept in mDb; close() closes the helper's database, which a
	 * getter may have reopened since.
	 */
	public DBHelper open() throws Exception {
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}		
	
	public SQLiteDatabase getWriteableDatabase() {
		return mDbHelper.getWritableDatabase();
	}
	
	public SQLiteDatabase getReadableDatabase() {
		return mDbHelper.getReadableDatabase();
	}
	
	
	/**
	 * The table name is concatenated into the SQL, so it must be a real table name; closing
	 * afterwards also closes handles got earlier from the getters, since the helper returns the
	 * same cached database.
	 */
	public void clearTable(String table) throws Exception {
		try {
			SQLiteDatabase db = getWriteableDatabase();
			db.execSQL("DELETE FROM " + table);
			db.close();
		} catch (Exception ex) {
			throw ex;
		}
	}	
	
	public void close() throws Exception {
		// If open() was never called, nothing is closed, even when a getter has opened the
		// database.
		if (mDb != null) {
			mDbHelper.close();
		}
	}		

	/**
	 * onCreate runs only when the database file has no schema version yet.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
			
		DatabaseHelper (Context context){
			super(context, DATABASE_NAME, null, DATABASE_VERSION);	        
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			 
		     try
		     {		    	 		    	 		    	 		 		    		 
		    	 // One builder is reused; setLength(0) before each statement discards the previous
		    	 // SQL.
		    	 StringBuilder sb = new StringBuilder(2048);	    	 	 
		    	 	    	 
		    	 sb.setLength(0);
		    	 sb.append("CREATE TABLE IF NOT EXISTS fechas(");
		    	 sb.append("id TEXT PRIMARY KEY, ");
		    	 sb.append("fecha TEXT");
		    	 sb.append(");");
		    	 db.execSQL(sb.toString());
		    	 
		    	 sb.setLength(0);
		    	 sb.append("CREATE TABLE IF NOT EXISTS ayuda(");
		    	 sb.append("_id TEXT PRIMARY KEY, ");
		    	 sb.append("titulo TEXT,");
		    	 sb.append("texto TEXT");
		    	 sb.append(");");
		    	 db.execSQL(sb.toString());
		    	 
		    	 sb.setLength(0);
		    	 // The composite key allows one row per temporada and periodo pair.
		    	 sb.append("CREATE TABLE IF NOT EXISTS temporada_periodo(temporada TEXT, periodo TEXT, PRIMARY KEY(temporada, periodo));");
		    	db.execSQL(sb.toString());	
		    	 
		    	sb.setLength(0);
		    	 // No primary key, so the same id can be stored more than once.
		    	 sb.append("CREATE TABLE IF NOT EXISTS parametro (");
		    	 sb.append("id TEXT, ");
		    	 sb.append("valor TEXT");
		    	 sb.append(");");	    	 
		    	 db.execSQL(sb.toString());
		    	 
		    	 sb.setLength(0);
		    	 sb.append("CREATE TABLE IF NOT EXISTS usuario(");
		    	 // AUTOINCREMENT keeps row ids from being reused after deletes.
		    	 sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
		    	 sb.append("email TEXT,");
		    	 sb.append("temporada TEXT,");
		    	 sb.append("periodo TEXT,");
		    	 sb.append("in_update TEXT,");
		    	 sb.append("f_ing TEXT,");
		    	 sb.append("in_activo TEXT,");
		    	 sb.append("f_ing_trivia TEXT");
		    	 sb.append(");");	    	 
		    	 db.execSQL(sb.toString());
		    	 
		    	 sb.setLength(0);
		    	 sb.append("CREATE TABLE IF NOT EXISTS equipo (");
		    	 sb.append("_id integer  primary key,");
		    	 sb.append("nombre TEXT  NULL,");
		    	 sb.append("nombre_corto TEXT  NULL,");
		    	 sb.append("logo BLOB  NULL");
		    	 sb.append(");");			    	 
		    	 db.execSQL(sb.toString());
		    	 
		    	 sb.setLength(0);
		    	 sb.append("CREATE TABLE IF NOT EXISTS equipo_temporada (");		    	 
		    	 sb.append("id_equipo integer,");
		    	 sb.append("temporada TEXT, ");
		    	 sb.append("periodo TEXT, ");
		    	 sb.append("PRIMARY KEY(id_equipo, temporada, periodo),");
		    	 // SQLite enforces this reference only when foreign keys are turned on for the
		    	 // connection.
		    	 sb.append("FOREIGN KEY (id_equipo) REFERENCES equipo(_id)");
		    	 sb.append(");");			    	 
		    	 db.execSQL(sb.toString());	
		    	 		    	

		    	 sb.setLength(0);
		    	 sb.append("CREATE TABLE IF NOT EXISTS posicion_equipo(");
		    	 sb.append("_id INTEGER PRIMARY KEY,");
		    	 sb.append("nombre TEXT, ");
		    	 sb.append("ju TEXT, ");
		    	 sb.append("gan TEXT, ");
		    	 sb.append("per TEXT, ");
		    	 sb.append("dif TEXT");
		    	 sb.append(");");	    	 
		    	 db.execSQL(sb.toString());		    	 
		    	 
		    	 sb.setLength(0);
		    	 sb.append("CREATE TABLE IF NOT EXISTS tipo_jugador (");
		    	 sb.append("_id INTEGER PRIMARY KEY, "); 
		    	 sb.append("nombre TEXT");
		    	 sb.append(");");	    	 
		    	 db.execSQL(sb.toString());
		    	 	
		    	 
		    	 sb.setLength(0);
		    	 sb.append("CREATE TABLE IF NOT EXISTS dimension_tipo_jugador (");
		    	 sb.append("idTipoJugador INTEGER,");
		    	 sb.append("id INTEGER,");
		    	 sb.append("nombre TEXT,");		    	 
		    	 sb.append("siglas TEXT,");
		    	 sb.append("campo TEXT,");
		    	 // Values of id are unique only within one idTipoJugador.
		    	 sb.append("PRIMARY KEY (idTipoJugador,id)");		    	 
		    	 sb.append(");");	    	 
		    	 db.execSQL(sb.toString());		    	 
		    	 
		    	 sb.setLength(0);
		    	 sb.append("CREATE TABLE IF NOT EXISTS nota (");
		    	 sb.append("_id INTEGER PRIMARY KEY,");
		    	 sb.append("titulo TEXT,");
		    	 sb.append("texto TEXT,");
		    	 sb.append("fuente TEXT,");
		    	 sb.append("fecha_ingreso TEXT");
		    	 sb.append(");");
		    	 db.execSQL(sb.toString());
		    	 
		     }catch (SQLiteException ex) {
		         // A failing statement skips the remaining CREATEs; the error is only logged and
		         // onCreate returns normally, so the version is still recorded with a partial
		         // schema.
		         Log.v("DatabaseHelper.onCreate", ex.getMessage());	         
		     }	    		
		 }
		 
		/**
		 * Empty body: a version bump would leave existing tables as they are and add no new ones.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {		     	            
		 
		 }		
		
	}		
}
