/*
 * Names the four tables and their columns for Database and its helper; BaseColumns supplies _ID,
 * the "_id" key that the deletes and projections use.
 */
package com.beltavik.modiApp.extras;

import android.provider.BaseColumns;

//it is the DB architecture with all the names of the tables and columns
public interface DatabaseContract extends BaseColumns{

	/**
	 * pedidos is the order table and historial the history table, and the last two hold favorites,
	 * one for each of Database's four type constants.
	 */
	public static final String TABLE_NAME = "pedidos";
	public static final String TABLE_NAME_HISTORY = "historial";
	public static final String TABLE_NAME_FAVORITE_RESTAURANT = "favorite_restaurants";
	public static final String TABLE_NAME_FAVORITE_DISH = "favorite_dishes";

	public static final String NAME = "name";
	public static final String PRICE = "price";
	public static final String PERSONAL_TEXT = "personal_text";
	public static final String PLATILLO_ID = "platillo_id";
	public static final String EXTRAS = "extras";
	public static final String URL_IMAGE = "url_image";
	
	/**
	 * The per-table constants repeat the base names, so NAME, NAME_HISTORY and NAME_FAVORITE_DISH
	 * all mean the column "name" and are interchangeable.
	 */
	public static final String NAME_HISTORY = "name";
	public static final String PRICE_HISTORY = "price";
	public static final String PERSONAL_TEXT_HISTORY = "personal_text";
	public static final String PLATILLO_ID_HISTORY = "platillo_id";
	public static final String DATE_HISTORY = "date";
	/**
	 * TIME_HISTORY is "time", a different column from time_ordered, which is the one Database
	 * writes and reads.
	 */
	public static final String TIME_HISTORY = "time";
	public static final String TIME_ORDERED_HISTORY = "time_ordered";
	public static final String EXTRAS_HISTORY = "extras";
	public static final String URL_IMAGE_HISTORY = "url_image";
	
	public static final String RESTAURANT_ID_FAVORITE = "restaurant_id";
	public static final String NAME_FAVORITE_RESTAURANT = "name";
	public static final String NOTE_FAVORITE_RESTAURANT = "note";
	public static final String DATE_ADDED_FAVORITE_RESTAURANT = "date_added";
	public static final String URL_IMAGE_FAVORITE_RESTAURANT = "url_image";
	
	/**
	 * Dish favorites reuse platillo_id, the same column name under which the order and history
	 * tables store dish ids.
	 */
	public static final String PLATILLO_ID_FAVORITE = "platillo_id";
	public static final String NAME_FAVORITE_DISH = "name";
	public static final String PERSONAL_TEXT_FAVORITE_DISH = "personal_text";
	public static final String DATE_ADDED_FAVORITE_DISH = "date_added";
	public static final String EXTRAS_FAVORITE = "extras";
	public static final String URL_IMAGE_FAVORITE_DISH = "url_image";
}
