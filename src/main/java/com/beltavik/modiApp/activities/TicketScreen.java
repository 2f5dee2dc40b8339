/*
 * Shows one order ticket: onStart parses the ticket JSON passed in the launching intent, sets the
 * title from its creation stamp, then asks ApiModi for the restaurant's menu. When the menu
 * arrives, printDishes looks up each ticket dish in the menu by id, adds one striped row per match
 * and sums the matched prices into total. A failure at any stage is shown as a toast. The
 * remaining public methods open other screens.
 */
package com.beltavik.modiApp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltavik.modiApp.R;
import com.beltavik.modiApp.apis.ApiModi;

import org.json.JSONArray;
import org.json.JSONObject;

public class TicketScreen extends Activity {

	/**
	 * Menu categories, each holding an "articulos" array of dishes; it is set only in the menu
	 * callback, which then calls printDishes.
	 */
	private JSONArray menu;
	/**
	 * Ticket lines, each with an "id_producto" that is matched against the menu's "idplatillo".
	 */
	private JSONArray dishesTicket;
	private JSONObject ticket;
	private String title;
	private TextView currentCategory;
	private SharedPreferences sp;
	private ApiModi modi;
	/**
	 * Sum of matched dish prices. printDishes counts it again from 0.0.
	 */
	private Double total;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ticket_screen);
		modi = new ApiModi(this);
		total = 0.0;
	}

	@Override
	protected void onStart() {
		super.onStart();

		sp = getSharedPreferences("com.siteldisolutions.modi.MODIApp", Context.MODE_PRIVATE);
		Intent incomingIntent = getIntent();

		try {
			
			// The ticket arrives as a JSON string extra; its "comanda" and "restaurant" fields are
			// themselves JSON text and are parsed a second time below.
			ticket = new JSONObject(incomingIntent.getStringExtra("ticket"));

			dishesTicket = new JSONArray(ticket.getString("comanda"));
			
			TextView title_label = (TextView) findViewById(R.id.title_label);

			// The title is the first 10 characters of "created". A shorter string throws, and the
			// outer catch shows the error.
			title_label.setText(ticket.getString("created").substring(0, 10));
			
			// For a restaurant value of {"id":"12"} this yields 12; a non-numeric id throws
			// NumberFormatException into the outer catch.
			int restaurantID = Integer.parseInt(new JSONObject(ticket.getString("restaurant")).getString("id"));


				modi.getMenuByRestaurantID(restaurantID, "MENU",
				new ApiModi.getMenuByRestaurantIDCallback() {

					@Override
					public void onSuccess(JSONArray result) {

						try {

							// Only the first result entry is read; its "menu" field is a JSON
							// string holding the category array.
							String menuString = result
									.getJSONObject(0)
									.getString("menu");

							menu = new JSONArray(menuString);
							printDishes(dishesTicket);

						} catch (Exception ex) {
							Toast.makeText(getApplicationContext(),
									"Error: " + ex.getMessage(),
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(int statusCode) {
						Toast.makeText(getApplicationContext(),
								"No se encontró menú", Toast.LENGTH_SHORT)
								.show();
						findViewById(R.id.loadingPanel).setVisibility(
								View.GONE);// Desaparecer el progress bar
					}

					@Override
					public void onInternetFailure(int statusCode) {
						Toast.makeText(getApplicationContext(),
								"No se encontró conexión a Internet" + statusCode,
								Toast.LENGTH_SHORT).show();
						findViewById(R.id.loadingPanel).setVisibility(View.GONE);
					}
				});

		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
			findViewById(R.id.loadingPanel).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds the row list in three nested loops: ticket lines, menu categories, and the dishes in
	 * each category. A ticket line that matches dishes in two categories gets two rows and is
	 * counted twice; a line with no match adds nothing. Example: ticket ids 7 and 9 against a menu
	 * where only 7 exists, priced "45", give one white row and a label of "$ 45.0".
	 */
	protected void printDishes(JSONArray dishes){

		try {
		int dish_ticket_id, dish_menu_id;


			LinearLayout scroll = (LinearLayout) findViewById(R.id.item_list);
			// Cleared first, because this runs after every onStart.
			scroll.removeAllViews();
			total = 0.0;

			// Flips after each added row, so rows alternate white and light grey, starting with
			// white; unmatched lines do not advance it.
			boolean zebra = false;

			for(int i=0; i<dishes.length(); i++){

				JSONObject dish = dishes.getJSONObject(i);


				for(int cat = 0; cat<menu.length(); cat++){

				
				     JSONObject categoria = menu.getJSONObject(cat);
				     JSONArray platillosCategoria = categoria.getJSONArray("articulos");
				     
				     for(int plat=0; plat<platillosCategoria.length(); plat++){

					     JSONObject platillo = platillosCategoria.getJSONObject(plat);

					     dish_menu_id = platillo.getInt("idplatillo");
					     dish_ticket_id = dish.getInt("id_producto");

					     if(dish_ticket_id == dish_menu_id){


					     	View newdish = getLayoutInflater().inflate(R.layout.menu_ticket_list_inflate,null);

					     	TextView textDish = (TextView)newdish.findViewById(R.id.dish_label);
					    	textDish.setText(platillo.getString("descripcion"));

					    	TextView priceDish = (TextView)newdish.findViewById(R.id.dish_price_label);
					    	priceDish.setText(platillo.getString("precio"));	

					    	// The price text is shown as given, but the total uses its numeric
					    	// value, so a non-numeric price throws and ends the listing with a
					    	// toast.
					    	total += platillo.getDouble("precio");

					    	if(zebra == true){

				    	    	newdish.setBackgroundColor(Color.parseColor("#ededed"));
				    	    }
				    	    else{

				    	    	newdish.setBackgroundColor(Color.parseColor("#ffffff"));
				    	    	   
				    	    }
					     	
					     	scroll.addView(newdish);
					     	
					     	if(zebra == false){
				    	    	zebra = true;
				    	    }else{
				    	    	zebra = false;
				    	    }
		
					     }
					}
				}

			}

		
			TextView totalLabel = (TextView)findViewById(R.id.total_text);
			totalLabel.setText("$ "+total);
			findViewById(R.id.loadingPanel).setVisibility(View.GONE);

		}catch (Exception ex) {
			Toast.makeText(getApplicationContext(),
					"Error: " + ex.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Each navigation method takes the clicked View so it can serve as a layout click handler; the
	 * View itself is not read.
	 */
	public void showScanView(View v) {
		Intent controlador = new Intent(TicketScreen.this, ManagerQR.class);
		startActivity(controlador);
	}

	public void showDiscoverView(View v) {
		Intent discoverView = new Intent(TicketScreen.this, DiscoverScreen.class);
		startActivity(discoverView);
	}

	public void showUserView(View v) {
		Intent userView = new Intent(TicketScreen.this, UserScreen.class);
		startActivity(userView);
	}
	
	public void showTicketView(View v) {
		Intent orderView = new Intent(TicketScreen.this, OrderScreen.class);
		startActivity(orderView);
	}

}
