/*
 * Wraps one SQLite helper per instance, chosen by a type constant: orders, history, favorite
 * restaurants or favorite dishes. Save methods insert rows built from ContentValues, get methods
 * return open cursors over a fixed column list, and delete methods remove rows by _ID, by
 * restaurant id or all at once. Each method names its table directly and works through the helper
 * picked at construction.
 */
package com.beltavik.modiApp.extras;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.Time;

import java.util.ArrayList;

public class Database implements DatabaseContract {
	private DatabaseHelper helper;
	private Context context;
	/**
	 * Static, so it holds the type of whichever Database was constructed most recently, shared by
	 * all instances.
	 */
	private static int database;

	public static final int ORDER_DATABASE = 1;
	public static final int HISTORY_DATABASE = 2;
	public static final int RESTAURANT_FAVORITE = 3;
	public static final int DISH_FAVORITE = 4;

	/**
	 * Cursors from getFromPedidos have their columns in this order, _ID at index 0 through
	 * URL_IMAGE at 6, so reordering the array shifts any positional reads.
	 */
	private static final String[] COLUMNS = new String[] { DatabaseContract._ID,
			DatabaseContract.NAME, DatabaseContract.PRICE,
			DatabaseContract.PERSONAL_TEXT, DatabaseContract.PLATILLO_ID,
			DatabaseContract.EXTRAS, DatabaseContract.URL_IMAGE };

	/**
	 * History adds date and time_ordered at indexes 5 and 6, pushing extras and url_image to 7 and
	 * 8.
	 */
	private static final String[] COLUMNS_HISTORY = new String[] {
			DatabaseContract._ID, DatabaseContract.NAME, DatabaseContract.PRICE,
			DatabaseContract.PERSONAL_TEXT, DatabaseContract.PLATILLO_ID,
			DatabaseContract.DATE_HISTORY, DatabaseContract.TIME_ORDERED_HISTORY,
			DatabaseContract.EXTRAS, DatabaseContract.URL_IMAGE };
	private static final String[] COLUMNS_RESTAURANT_FAVORITE = new String[] {
			DatabaseContract._ID, DatabaseContract.RESTAURANT_ID_FAVORITE,
			DatabaseContract.NAME_FAVORITE_RESTAURANT,
			DatabaseContract.NOTE_FAVORITE_RESTAURANT,
			DatabaseContract.DATE_ADDED_FAVORITE_RESTAURANT,
			DatabaseContract.URL_IMAGE_FAVORITE_RESTAURANT, };

	private static final String[] COLUMNS_DISHES_FAVORITE = new String[] {
			DatabaseContract._ID, DatabaseContract.PLATILLO_ID_FAVORITE,
			DatabaseContract.NAME_FAVORITE_DISH,
			DatabaseContract.PERSONAL_TEXT_FAVORITE_DISH,
			DatabaseContract.DATE_ADDED_FAVORITE_DISH,
			DatabaseContract.EXTRAS_FAVORITE,
			DatabaseContract.URL_IMAGE_FAVORITE_DISH, };

	/**
	 * Single-column projection for getRestaurant, which only needs to count matches.
	 */
	private static final String[] COLUMN = new String[] { DatabaseContract.RESTAURANT_ID_FAVORITE, };

	// Here we initialize the constructor

	public Database(Context context, int database) {

		this.context = context;
		Database.database = database;
		// Any other type leaves helper null, and every later method then fails on its first line.
		if (database == ORDER_DATABASE) {
			this.helper = new DatabaseHelper(context, ORDER_DATABASE);
		} else if (database == HISTORY_DATABASE) {
			this.helper = new DatabaseHelper(context, HISTORY_DATABASE);
		} else if (database == RESTAURANT_FAVORITE) {
			this.helper = new DatabaseHelper(context, RESTAURANT_FAVORITE);
		} else if (database == DISH_FAVORITE) {
			this.helper = new DatabaseHelper(context, DISH_FAVORITE);
		}

	}

	// This is to save into the pedidos table

	public void saveToPedidos(String id, String name, String price,
			String personalText, String extras, String images) {

		SQLiteDatabase db = helper.getWritableDatabase();

		ContentValues values = new ContentValues();

		// The dish id passed as id goes into platillo_id; _ID is left to the table.
		values.put(DatabaseContract.PLATILLO_ID, id);

		values.put(DatabaseContract.NAME, name);

		values.put(DatabaseContract.PRICE, price);

		values.put(DatabaseContract.PERSONAL_TEXT, personalText);

		values.put(DatabaseContract.EXTRAS, extras);

		values.put(DatabaseContract.URL_IMAGE, images);

		db.insert(DatabaseContract.TABLE_NAME, null, values);

	}

	// This is to get tuples from pedidos table
	public Cursor getFromPedidos() {

		SQLiteDatabase db = helper.getReadableDatabase();

		// The cursor is returned open; closing it is left to the caller.
		Cursor cursor = db.query(DatabaseContract.TABLE_NAME, COLUMNS, null,
				null, null, null, null);

		return cursor;
	}

	// This is to save into the historial table

	public void saveToHistory(ArrayList<String> id, ArrayList<String> name,
			ArrayList<String> price, ArrayList<String> personal_text,

			ArrayList<String> extras, ArrayList<String> images) {
		SQLiteDatabase db = helper.getWritableDatabase();

		ContentValues values = new ContentValues();

		// The clock is read once, before the loop, so every dish in one call shares one date
		// (year-month-day) and one time, such as 14:05:09.
		Time t = new Time();
		t.setToNow();

		String date = t.format("%Y-%m-%d");
		String time = t.format("%H:%M:%S");

		// One ContentValues is reused; each pass overwrites the same eight keys, so no value
		// carries over from the previous dish. The lists are parallel, and each must be at least
		// id.size() long. An empty id list inserts nothing.
		for (int i = 0; i <= id.size() - 1; i++) {
			values.put(DatabaseContract.PLATILLO_ID, id.get(i));

			values.put(DatabaseContract.NAME, name.get(i));

			values.put(DatabaseContract.PRICE, price.get(i));

			values.put(DatabaseContract.PERSONAL_TEXT, personal_text.get(i));

			values.put(DatabaseContract.DATE_HISTORY, date);

			values.put(DatabaseContract.TIME_ORDERED_HISTORY, time);

			values.put(DatabaseContract.EXTRAS, extras.get(i));

			values.put(DatabaseContract.URL_IMAGE, images.get(i));

			db.insert(DatabaseContract.TABLE_NAME_HISTORY, null, values);

		}

	}

	// This is to get tuples from historial table
	public Cursor getFromHistory() {

		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor cursor = db.query(DatabaseContract.TABLE_NAME_HISTORY,
				COLUMNS_HISTORY, null, null, null, null, null);

		return cursor;
	}

	// This is to save into the favorite_restaurants table

	public boolean saveRestaurantToFavorite(String id, String name,
			String url_image) {
		SQLiteDatabase db = helper.getWritableDatabase();

		ContentValues values = new ContentValues();

		Time t = new Time();
		t.setToNow();

		String date = t.format("%Y-%m-%d");

		// The note column is not written, so a new favorite has a null note, which CustomAdapter
		// shows as an empty string.
		values.put(DatabaseContract.NAME_FAVORITE_RESTAURANT, name);
		values.put(DatabaseContract.RESTAURANT_ID_FAVORITE, id);
		values.put(DatabaseContract.DATE_ADDED_FAVORITE_RESTAURANT, date);
		values.put(DatabaseContract.URL_IMAGE_FAVORITE_RESTAURANT, url_image);

		// If the insert failed then return false
		if (db.insert(DatabaseContract.TABLE_NAME_FAVORITE_RESTAURANT, null,
				values) == -1) {

			// insert returns -1 on error and the new row id otherwise, so the boolean reports
			// whether a row was stored.
			return false;

			// Return true if everything went ok
		} else {

			return true;
		}

	}

	// This is to get tuples from favorite_restaurants table
	public Cursor getFromFavoriteRestaurants() {

		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor cursor = db
				.query(DatabaseContract.TABLE_NAME_FAVORITE_RESTAURANT,
						COLUMNS_RESTAURANT_FAVORITE, null, null, null, null,
						null);

		return cursor;
	}

	// This is to save into the favorite_dishes table

	public boolean saveDishToFavorite(String id, String name,
			String personalText, String image, String extra) {
		SQLiteDatabase db = helper.getWritableDatabase();

		ContentValues values = new ContentValues();

		Time t = new Time();
		t.setToNow();

		String date = t.format("%Y-%m-%d");

		// Follows the same result rule as saveRestaurantToFavorite; here the row also keeps the
		// personal text and the extras JSON that the adapter parses back.
		values.put(DatabaseContract.PLATILLO_ID_FAVORITE, id);
		values.put(DatabaseContract.NAME_FAVORITE_DISH, name);
		values.put(DatabaseContract.PERSONAL_TEXT_FAVORITE_DISH, personalText);
		values.put(DatabaseContract.EXTRAS_FAVORITE, extra);
		values.put(DatabaseContract.DATE_ADDED_FAVORITE_DISH, date);
		values.put(DatabaseContract.URL_IMAGE_FAVORITE_DISH, image);

		// If the insert failed then return false
		if (db.insert(DatabaseContract.TABLE_NAME_FAVORITE_DISH, null, values) == -1) {

			return false;

			// Return true if everything went ok
		} else {

			return true;
		}

	}

	// This is to get tuples from favorite_dishes table
	public Cursor getFromFavoriteDishes() {

		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor cursor = db.query(DatabaseContract.TABLE_NAME_FAVORITE_DISH,
				COLUMNS_DISHES_FAVORITE, null, null, null, null, null);

		return cursor;
	}

	// This is to delete a tuple from the database
	public void deleteRecord(String itemID, String tableName) {
		// tableName goes in as the table identifier, not as a bound argument, so it should be one
		// of DatabaseContract's table constants; itemID is bound through the ? placeholder.
		SQLiteDatabase db = helper.getWritableDatabase();
		// deleting records
		db.delete(tableName, DatabaseContract._ID + "=?",
				new String[] { String.valueOf(itemID) });

	}
	
	//This deletes a Restaurant from de database
	public void deleteRestaurant(String restaurantID){
		// Matches on restaurant_id rather than _ID, so every row saved for that restaurant is
		// removed at once.
		SQLiteDatabase db = helper.getWritableDatabase();
		// deleting records
		db.delete(DatabaseContract.TABLE_NAME_FAVORITE_RESTAURANT, DatabaseContract.RESTAURANT_ID_FAVORITE
				+ "=?", new String[] { String.valueOf(restaurantID) });
		
	}
	//This gets the Restaurant from the database
	public boolean getRestaurant(String restaurantID) {
		// Answers whether the restaurant is already a favorite; the cursor is closed on both paths
		// before returning.
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query(DatabaseContract.TABLE_NAME_FAVORITE_RESTAURANT,
				COLUMN, DatabaseContract.RESTAURANT_ID_FAVORITE + "=?",
				new String[] { String.valueOf(restaurantID) }, null, null, null);
		// If it finds any records then return true
		if (cursor.getCount() > 0) {

			cursor.close();
			return true;

		}

		cursor.close();
		return false;
	}

	// This deletes all the records from the database
	public void deleteAllInTable(String tableName) {
		// A null where clause deletes every row but keeps the table.
		SQLiteDatabase db = helper.getWritableDatabase();
		// deleting records from the specific table
		db.delete(tableName, null, null);
	}

}
