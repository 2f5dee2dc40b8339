/*
 * Shows one restaurant's profile, chosen by the numeric id passed in the "restaurantTagID" extra.
 * onCreate asks ApiModi for the restaurant and hands the JSON reply to setScreen. setScreen fills
 * the views, draws the rating stars, requests the schedule and wires the favourite box, and each
 * later network reply updates the screen from its own callback. Tapping any of the five screen
 * stars opens a rating dialog that loads a stored rank and can send a new one. The show* handlers
 * open other screens; the scan, user and ticket ones first read the preferences loaded in onStart
 * to stop guest users.
 */
package com.beltavik.modiApp.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.beltavik.modiApp.R;
import com.beltavik.modiApp.apis.ApiModi;
import com.beltavik.modiApp.extras.Database;
import com.beltavik.modiApp.extras.VolleyCon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestaurantScreen extends Activity implements View.OnClickListener{

	/**
	 * Restaurant id exactly as received in the intent extra. It is sent as a string to most
	 * ApiModi calls and to the Database, and parsed to int for getRestaurantByID and MenuScreen.
	 */
	private String restaurant;
	private Intent i;
	private ApiModi modi;
	private String id;
	private String image_url;
	private String nameString;
	private String phoneString;
	private String addressString;
	private String horarioString;
	private String emailString;
	/**
	 * Pieces of the "geopin" string split on commas, e.g. "a,b" gives {"a", "b"}. It stays null
	 * until setScreen has read that field, so a map opened before the restaurant loads gets a null
	 * extra.
	 */
	private String [] geopin;
	/**
	 * Passed to MapScreen as the "map_option" extra by showRestaurantMap.
	 */
	private static final int RESTAURANT_MAP = 2;
	/**
	 * Loaded in onStart from the same preferences file SplashScreen uses; the guest checks read
	 * its "name" entry.
	 */
	private SharedPreferences sp;
	/**
	 * Banner URL from the "cabecera" field, forwarded to MenuScreen as "headerImg". It is null
	 * until setScreen has read it.
	 */
	String bannerImage;
	
	ImageView r1,r2,r3,r4,r5; // Image view's en pantalla para calificar
	Button savebtn; //Boton guardar
	Dialog custom; //cuadro de calificación
	/**
	 * Sent through Math.round. Each new dialog sets it back to 0, and Save sends nothing until a
	 * star of that dialog is tapped.
	 */
	float calif = 0; //calificación
	
    private GoogleApiClient client;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.restaurant_screen);
		
		i = getIntent();
		// The extra must hold a decimal integer string. Integer.parseInt below throws
		// NumberFormatException otherwise, including when the extra is missing.
		restaurant = i.getStringExtra("restaurantTagID");
		modi = new ApiModi(this);
		
		
		
		//Atributos del restaurante		
		modi.getRestaurantByID(Integer.parseInt(restaurant), "RESTAURANTE",
				
			new ApiModi.getRestaurantByIDCallback() {
					
				// The whole screen waits for this reply, because setScreen is the only place where
				// the views, star listeners, schedule request and favourite box are set up.
				@Override
				public void onSuccess(JSONObject result) {
					setScreen(result);
				}
					
				@Override
				public void onFailure(int statusCode) {
					Toast.makeText(
							getApplicationContext(),
							"Error garrafal: " + statusCode, Toast.LENGTH_SHORT).show();
				}
					
				@Override
				public void onInternetFailure(int statusCode) {
					Toast.makeText(getApplicationContext(),
							"No se encontró conexión a Internet" + statusCode,
							Toast.LENGTH_SHORT).show();
				}
			});
		
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}

	@Override
	protected void onStart() {
	    super.onStart();

		// Loaded here rather than in onCreate. onStart runs before the user can click anything, so
		// the show*View checks find it set.
		sp = getSharedPreferences("com.siteldisolutions.modi.MODIApp",
					Context.MODE_PRIVATE);
	}
	
	/**
	 * Reading "cabecera" comes first and sits in the outer try: if that key is missing, the
	 * JSONException skips everything after it, including the star views, the schedule request and
	 * the favourite listener. The later fields sit in an inner try that swallows any exception, so
	 * a missing key there only stops the reads that follow it.
	 */
	public void setScreen(JSONObject result) {
		try {
			NetworkImageView banner = (NetworkImageView)findViewById(R.id.restaurantBanner);
			TextView name = (TextView)findViewById(R.id.restaurant_name_text);
			TextView description = (TextView)findViewById(R.id.restaurant_description_text);
			TextView address = (TextView)findViewById(R.id.address_restaurant);
			TextView telefono = (TextView)findViewById(R.id.telefono_text);
			final TextView labeltelefono = (TextView)findViewById(R.id.telefono_restaurant);
			
			ImageLoader imageLoader = VolleyCon.getInstance(this).getImageLoader();
			// The default header is set as the background, so it shows behind the network image
			// until the URL loads, or for good if it never does.
			banner.setBackgroundResource(R.drawable.default_header);
			bannerImage = result.getString("cabecera");
			banner.setImageUrl(bannerImage, imageLoader); //Cargar la imagen de cabecera
			
			Button menu = (Button)findViewById(R.id.menu_button); //Zona o boton de menu
			CheckBox fav = (CheckBox)findViewById(R.id.favorite_restaurant); 
			
			r1 = (ImageView) findViewById(R.id.r1);
			r1.setOnClickListener(this);
			r2 = (ImageView) findViewById(R.id.r2);
			r2.setOnClickListener(this);
			r3 = (ImageView) findViewById(R.id.r3);
			r3.setOnClickListener(this);
			r4 = (ImageView) findViewById(R.id.r4);
			r4.setOnClickListener(this);
			r5 = (ImageView) findViewById(R.id.r5);
			r5.setOnClickListener(this);
			
			final TextView horario = (TextView)findViewById(R.id.horario_text);
			final TextView labelhorario = (TextView)findViewById(R.id.horario_restaurant);
			
			
			try {
				
				
				// nameString and image_url are read first, so the local favourite entry can still
				// be built when a later key such as "geopin" is missing.
				nameString = result.getString("nombre");
				image_url = result.getString("logo");
				geopin = result.getString("geopin").split(",");
				String interior = result.getString("numeroInt");
				// For calle "Calle A", numeroExt "12" and an empty numeroInt this gives "Calle A
				// #12"; with numeroInt "3" it gives "Calle A #12 int. 3".
				addressString = result.getString("calle")+" #"+result.getString("numeroExt")+
						(interior.isEmpty() ? "" :" int. "+interior);				
				
				phoneString = result.getString("telefono");
				// Both the number and its label are set only for a non-empty "telefono"; otherwise
				// the two views keep what the layout gives them.
				if((phoneString != null) && !(phoneString.equalsIgnoreCase(""))){					
					telefono.setText(phoneString); //Tel
					labeltelefono.setText("Teléfono");
				}
				
				// The menu button is only ever made visible here, never hidden, so when "menu" is
				// false its visibility is whatever the layout sets.
				if(result.getBoolean("menu")){
					menu.setVisibility(View.VISIBLE);
				}
				
				// The box is checked before its listener is attached further down, so showing the
				// server's state does not send a mark or unmark request.
				fav.setChecked(result.getBoolean("favorite"));
				// "rating" is read as a long and widened to float; printRate then fills one star
				// per whole point.
				printRate(result.getLong("rating"));
				address.setText(addressString); //Direccion
				name.setText(nameString); //Nombre
				description.setText(result.getString("descripcion")); //Descripcion
				id = result.getString("id");
				
			
				
			}catch (Exception nojsonMap){
			}
			
			// This runs inside setScreen, so the schedule is requested only after the restaurant
			// itself has loaded.
			modi.getRestaurantTimes(restaurant, "horario", new ApiModi.getRestaurantTimesCallback() {
				
				@Override
				public void onSuccess(JSONArray result) {
					
					String hr="";
					// Each entry adds "dias" and then "de horaIni a horaFin" on a new line, e.g.
					// dias "L-V" with 9:00 and 18:00 gives "L-V\nde 9:00 a 18:00\n". An entry
					// missing a key shows a toast and is left out, while the others still print.
					for (int iter = 0; iter <= result.length() - 1; iter++) {
						try {
							JSONObject o = result.getJSONObject(iter);
							hr+=o.getString("dias") + "\nde "+ o.getString("horaIni") +" a "+ o.getString("horaFin") +"\n";
						}catch ( Exception exx) {
							Toast.makeText(getApplicationContext(), exx.getMessage(), Toast.LENGTH_LONG).show();
						}						
					}
					// hr is still the starting literal when nothing was appended, so the "Horario"
					// label is set only once an entry has printed. The text view is set either
					// way, to an empty string for an empty array.
					if(hr!=""){						
						labelhorario.setText("Horario");
					}
					
					horario.setText(hr);
				}
				
				@Override
				public void onFailure(VolleyError error) {
					Toast.makeText(getApplicationContext(), error.getMessage()+". status: "+error.networkResponse.statusCode, Toast.LENGTH_LONG).show();							
				}
				
				@Override
				public void onInternetFailure(int statusCode) {
					Toast.makeText(
							getApplicationContext(),
							"No se encontró conexión a Internet" + statusCode, Toast.LENGTH_SHORT).show();					
				}
			});
			
			

			// Each toggle by the user sends a mark or unmark request. Success and failure replies
			// are ignored; only a missing connection is reported.
			fav.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked){
						modi.markFavorite(restaurant,"fav", new ApiModi.markFavoriteCallback() {
							
							@Override
							public void onSuccess(JSONObject result) {
								
							}
							
							@Override
							public void onFailure(VolleyError error) {
								
							}
							
							@Override
							public void onInternetFailure(int statusCode) {
								Toast.makeText(
										getApplicationContext(),
										"No se encontró conexión a Internet" + statusCode, Toast.LENGTH_SHORT).show();
								
							}
						});
					}else {
						modi.unmarkFavorite(restaurant,"unfav", new ApiModi.unmarkFavoriteCallback() {
							
							@Override
							public void onSuccess(JSONObject result) {
								
								
							}
							
							@Override
							public void onFailure(VolleyError error) {
								
								
							}
							
							@Override
							public void onInternetFailure(int statusCode) {
								Toast.makeText(
										getApplicationContext(),
										"No se encontró conexión a Internet" + statusCode, Toast.LENGTH_SHORT).show();
								
							}
						});
					}
					
				}
			});
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Resets all five screen stars to empty, then fills star k whenever rate >= k. For example, 3
	 * fills r1 to r3, 0 leaves every star empty and 7 fills all five. It needs r1 to r5 already
	 * found, which setScreen does before calling it.
	 */
	private void printRate(float rate){
		r1.setImageDrawable(getResources().getDrawable(R.drawable.rating_empty));
		r2.setImageDrawable(getResources().getDrawable(R.drawable.rating_empty));
		r3.setImageDrawable(getResources().getDrawable(R.drawable.rating_empty));
		r4.setImageDrawable(getResources().getDrawable(R.drawable.rating_empty));
		r5.setImageDrawable(getResources().getDrawable(R.drawable.rating_empty));
		if(rate >= 1){
			r1.setImageDrawable(getResources().getDrawable(R.drawable.rating_full));
		}if(rate >= 2){
			r2.setImageDrawable(getResources().getDrawable(R.drawable.rating_full));
		}if(rate >= 3){
			r3.setImageDrawable(getResources().getDrawable(R.drawable.rating_full));
		}if(rate >= 4){
			r4.setImageDrawable(getResources().getDrawable(R.drawable.rating_full));
		}if(rate >= 5){
			r5.setImageDrawable(getResources().getDrawable(R.drawable.rating_full));	
		}
	}
	
	/**
	 * restaurantID is parsed again from the intent extra. headerImg is null if setScreen has not
	 * yet read "cabecera".
	 */
	public void showMenu(View v){
		Intent menu = new Intent(this, MenuScreen.class);
		menu.putExtra("restaurantID", Integer.parseInt(restaurant));
		menu.putExtra("headerImg", bannerImage);
		startActivity(menu);
	}
	
	/**
	 * Called by the favourite box after its listener has told the server: the local favourites
	 * table follows the box.
	 */
	public void addFavorite(View v) {
		Database favorites = new Database(this, Database.RESTAURANT_FAVORITE);
		// The view must be the CheckBox, or the cast throws. Its state at call time decides
		// between saving and deleting. nameString and image_url are null if setScreen has not read
		// them.
		if (((CheckBox) v).isChecked()) {
			favorites.saveRestaurantToFavorite(restaurant, nameString, image_url);
		} else {
			favorites.deleteRestaurant(restaurant);
		}
	}
	
	public void showRestaurantMap(View v){
		
		Intent map = new Intent(this, MapScreen.class);
		map.putExtra("map_option", RESTAURANT_MAP);
		map.putExtra("restaurant_location", geopin);
		startActivity(map);
	}
	
	/**
	 * "guest".equals puts the literal first, so a missing "name" (null) does not count as a guest
	 * and the scanner opens. showUserView and showTicketView repeat this same dialog.
	 */
	public void showScanView(View v) {
		if("guest".equals(sp.getString("name", null))){
			new AlertDialog.Builder(this)
			.setTitle("Registro necesario.")
			.setMessage(
					"Para utilizar esta característica necesitas ser un usuario registrado.")
			.setPositiveButton("Registrarte",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Registering goes through a logout and then opens LoginActivity with
							// NEW_TASK and CLEAR_TASK. Together these drop the existing back
							// stack, so the login screen is the only activity left.
							modi.logOut();

							Intent intent = new Intent(
									getApplicationContext(),
									LoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
						}
					}).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		} else {
			Intent controlador = new Intent(this,
					ManagerQR.class);
			startActivity(controlador);
		}
	}	
	
	public void showDiscoverView(View v) {
		final Intent discoverView = new Intent(this, DiscoverScreen.class);
		startActivity(discoverView);
	}
	
	/**
	 * Same guest gate as showScanView; only the target screen differs.
	 */
	public void showUserView(View v) {
		if("guest".equals(sp.getString("name", null))){
			new AlertDialog.Builder(this)
			.setTitle("Registro necesario.")
			.setMessage(
					"Para utilizar esta característica necesitas ser un usuario registrado.")
			.setPositiveButton("Registrarte",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							modi.logOut();

							Intent intent = new Intent(
									getApplicationContext(),
									LoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
						}
					}).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		} else {			
			Intent userView = new Intent(this, UserScreen.class);
			startActivity(userView);
		}
	}
	
	/**
	 * Same guest gate as showScanView; only the target screen differs.
	 */
	public void showTicketView(View v) {
		if("guest".equals(sp.getString("name", null))){
			new AlertDialog.Builder(this)
			.setTitle("Registro necesario.")
			.setMessage(
					"Para utilizar esta característica necesitas ser un usuario registrado.")
			.setPositiveButton("Registrarte",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							modi.logOut();
							Intent intent = new Intent(
									getApplicationContext(),
									LoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
						}
					}).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		} else {
			Intent screen = new Intent(this, OrderScreen.class);
			startActivity(screen);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case(R.id.r1):
		case(R.id.r2):
		case(R.id.r3):
		case(R.id.r4):
		case(R.id.r5):
			// A fresh Dialog is built on each tap. custom and calif are fields, so the Save
			// listener reads the latest dialog and the latest star choice.
			custom = new Dialog(RestaurantScreen.this);
			calif = 0;
			custom.setContentView(R.layout.rating); //Se usa este layout para crear la votación
			savebtn = (Button)custom.findViewById(R.id.rating_accept); //Guardar cuando voto
			// Image view's del cuadro de calificación
			final ImageView s1 = (ImageView)custom.findViewById(R.id.r1);			
			final ImageView s2 = (ImageView)custom.findViewById(R.id.r2);
			final ImageView s3 = (ImageView)custom.findViewById(R.id.r3);
			final ImageView s4 = (ImageView)custom.findViewById(R.id.r4);
			final ImageView s5 = (ImageView)custom.findViewById(R.id.r5);
			
			custom.setTitle("Calificar restaurante");
			savebtn.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
					// A Save with no star tapped in this dialog just closes it.
					if (calif < 1) {
						custom.dismiss();
						return;
					}
					modi.setRestaurantRank(restaurant, Math.round(calif), "rank", new ApiModi.setRestaurantRankCallback() {						
						@Override
						public void onSuccess(JSONObject result) {
						}						
						@Override
						public void onFailure(VolleyError error) {
						}						
						@Override
						public void onInternetFailure(int statusCode) {
							Toast.makeText(
									getApplicationContext(),
									"No se encontró conexión a Internet" + statusCode, Toast.LENGTH_SHORT).show();							
						}
					});
					// The dialog is dismissed in the Save handler itself, not in a callback, so it
					// closes whatever the reply turns out to be.
					custom.dismiss();
				}
			});

			// Tapping star k fills stars 1 through k, empties the rest and sets calif to k. For
			// example, s3 gives full, full, full, empty, empty and calif 3, and a later tap
			// overwrites both.
			s1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					s1.setImageDrawable(getResources().getDrawable(R.drawable.rating_full));
					s2.setImageDrawable(getResources().getDrawable(R.drawable.rating_empty));
					s3.setImageDrawable(getResources().getDrawable(R.drawable.rating_empty));
					s4.setImageDrawable(getResources().getDrawable(R.drawable.rating_empty));
					s5.setImageDrawable(getResources().getDrawable(R.drawable.rating_empty));
					calif = 1;
				}
			});
	
			s2.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
					s1.setImageDrawable(getResources().getDrawable(R.drawable.rating_full));
					s2.setImageDrawable(getResources().getDrawable(R.drawable.rating_full));
					s3.setImageDrawable(getResources().getDrawable(R.drawable.rating_empty));
					s4.setImageDrawable(getResources().getDrawable(R.drawable.rating_empty));
					s5.setImageDrawable(getResources().getDrawable(R.drawable.rating_empty));
					calif = 2;
				}
			});
	
			s3.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
					s1.setImageDrawable(getResources().getDrawable(R.drawable.rating_full));
					s2.setImageDrawable(getResources().getDrawable(R.drawable.rating_full));
					s3.setImageDrawable(getResources().getDrawable(R.drawable.rating_full));
					s4.setImageDrawable(getResources().getDrawable(R.drawable.rating_empty));
					s5.setImageDrawable(getResources().getDrawable(R.drawable.rating_empty));
					calif = 3;
				}
			});
	
			s4.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
					s1.setImageDrawable(getResources().getDrawable(R.drawable.rating_full));
					s2.setImageDrawable(getResources().getDrawable(R.drawable.rating_full));
					s3.setImageDrawable(getResources().getDrawable(R.drawable.rating_full));
					s4.setImageDrawable(getResources().getDrawable(R.drawable.rating_full));
					s5.setImageDrawable(getResources().getDrawable(R.drawable.rating_empty));
					calif = 4;
				}
			});
	
			s5.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
					s1.setImageDrawable(getResources().getDrawable(R.drawable.rating_full));
					s2.setImageDrawable(getResources().getDrawable(R.drawable.rating_full));
					s3.setImageDrawable(getResources().getDrawable(R.drawable.rating_full));
					s4.setImageDrawable(getResources().getDrawable(R.drawable.rating_full));
					s5.setImageDrawable(getResources().getDrawable(R.drawable.rating_full));
					calif = 5;
				}
			});
			
			custom.show();
					
			// Requested after show, so the dialog first shows the layout's stars. When the reply
			// arrives it repaints the stars but does not touch calif, so Save sends only a star
			// tapped in this dialog.
			modi.getRestaurantRank(restaurant, "rank", new ApiModi.getRestaurantRankCallback() {				
				
				@Override
				public void onSuccess(JSONArray result) {
					// Takes "rating" from the first array element. An empty array or a missing key
					// is caught and leaves rate at 0, which empties all five stars; [{"rating":4}]
					// fills s1 to s4.
					float rate = 0;
					try {
						rate = result.getJSONObject(0).getLong("rating");	
					} catch(Exception e) {
						
					}
					s1.setImageDrawable(getResources().getDrawable(R.drawable.rating_empty));
					s2.setImageDrawable(getResources().getDrawable(R.drawable.rating_empty));
					s3.setImageDrawable(getResources().getDrawable(R.drawable.rating_empty));
					s4.setImageDrawable(getResources().getDrawable(R.drawable.rating_empty));
					s5.setImageDrawable(getResources().getDrawable(R.drawable.rating_empty));
					if(rate >= 1){
						s1.setImageDrawable(getResources().getDrawable(R.drawable.rating_full));
					}if(rate >= 2){
						s2.setImageDrawable(getResources().getDrawable(R.drawable.rating_full));
					}if(rate >= 3){
						s3.setImageDrawable(getResources().getDrawable(R.drawable.rating_full));
					}if(rate >= 4){
						s4.setImageDrawable(getResources().getDrawable(R.drawable.rating_full));
					}if(rate >= 5){
						s5.setImageDrawable(getResources().getDrawable(R.drawable.rating_full));	
					}
				}
				
				@Override
				public void onFailure(VolleyError error) {					
					
				}
				
				@Override
				public void onInternetFailure(int statusCode) {
					Toast.makeText(
							getApplicationContext(),
							"No se encontró conexión a Internet" + statusCode, Toast.LENGTH_SHORT).show();
				}
			});
			break;
		}
	}
}
