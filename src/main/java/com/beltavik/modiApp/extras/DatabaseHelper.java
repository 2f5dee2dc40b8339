/*
 * Defines the SQLite file modi.db with four tables: pending orders, order history, favorite
 * restaurants and favorite dishes. SQLiteOpenHelper calls onCreate when the file has no schema and
 * onUpgrade when its stored version is below DATABASE_VERSION. Upgrading drops and recreates every
 * table, so saved rows are lost.
 */
package com.beltavik.modiApp.extras;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	// Nombre del archivo de la base de datos
	private static final String DATABASE_NAME = "modi.db";
	// Versión actual de la BD
	private final static int DATABASE_VERSION = 29;
	private static int database;

	/**
	 * SQLite does not enforce VARCHAR lengths, so longer values are still stored.
	 */
	private static final String CREATE_TABLE = "CREATE TABLE if not exists pedidos("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "platillo_id VARCHAR(23) NOT NULL,"
			+ "name VARCHAR(25) NOT NULL,"
			+ "url_image VARCHAR(150) NULL,"
			+ "price FLOAT NOT NULL,"
			+ "personal_text TEXT NULL,"
			+ "extras TEXT NULL" + ");";

	/**
	 * Same columns as pedidos plus date and time_ordered, which are NOT NULL, so each history
	 * insert must supply both.
	 */
	private static final String CREATE_TABLE_HISTORY = "CREATE TABLE if not exists historial("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "platillo_id VARCHAR(23) NOT NULL,"
			+ "name VARCHAR(25) NOT NULL,"
			+ "url_image VARCHAR(150) NULL,"
			+ "price FLOAT NOT NULL,"
			+ "personal_text TEXT NULL,"
			+ "date DATE NOT NULL,"
			+ "time_ordered TIME NOT NULL,"
			+ "extras TEXT NULL" + ");";
			
	private static final String CREATE_TABLE_FAVORITE_RESTAURANT = "CREATE TABLE if not exists favorite_restaurants("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "restaurant_id VARCHAR(23) NOT NULL,"
			+ "name VARCHAR(25) NOT NULL,"
			+ "url_image VARCHAR(150) NULL,"
			+ "date_added DATE NOT NULL,"
			+ "note TEXT NULL" + ");";
	
	private static final String CREATE_TABLE_FAVORITE_DISH = "CREATE TABLE if not exists favorite_dishes("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "platillo_id VARCHAR(23) NOT NULL,"
			+ "name VARCHAR(25) NOT NULL,"
			+ "url_image VARCHAR(150) NULL,"
			+ "date_added DATE NOT NULL,"
			+ "extras TEXT NULL,"
			+ "personal_text TEXT NULL" + ");";

	public DatabaseHelper(Context context, int db) {
		// A null factory gives default cursors; the version passed here decides whether onCreate
		// or onUpgrade runs on open.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		database = db;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
		db.execSQL(CREATE_TABLE_HISTORY);
		db.execSQL(CREATE_TABLE_FAVORITE_RESTAURANT);
		db.execSQL(CREATE_TABLE_FAVORITE_DISH);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Both version arguments are ignored: every upgrade drops all tables, however far apart
		// the versions are.
		db.execSQL("DROP TABLE IF EXISTS pedidos");
		db.execSQL("DROP TABLE IF EXISTS historial");
		db.execSQL("DROP TABLE IF EXISTS favorite_restaurants");
		db.execSQL("DROP TABLE IF EXISTS favorite_dishes");
		onCreate(db);
	}

}
