/*
 * Fetches one restaurant's menu from the server and builds it as views: a title for each category,
 * then one inflated row for each dish. Each row's listeners work on that dish's JSON object,
 * captured when the row is built. The current order lives in shared preferences as JSON text, so
 * each add reads the whole list, appends to it and writes it back.
 */
package com.beltavik.modiApp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.beltavik.modiApp.R;
import com.beltavik.modiApp.apis.ApiModi;
import com.beltavik.modiApp.extras.Database;
import com.beltavik.modiApp.extras.VolleyCon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The menu of the restaurant in the "restaurantID" extra, category by category. A tap on a dish
 * adds it to the current order ("pedidoActual"); a long press saves it to the favourite dishes.
 */
public class MenuScreen extends Activity {

    private SharedPreferences sp;
    private ApiModi modi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_screen);
        sp = getSharedPreferences("com.siteldisolutions.modi.MODIApp", Context.MODE_PRIVATE);
        modi = new ApiModi(this);
        Intent i = getIntent();

        NetworkImageView header = (NetworkImageView) findViewById(R.id.menu_header);
        // The background stays behind the network image, so the default header shows until the
        // image loads.
        header.setBackgroundResource(R.drawable.default_header);
        header.setImageUrl(i.getStringExtra("headerImg"), VolleyCon.getInstance(this).getImageLoader());

        // A missing "restaurantID" extra gives 0, so the request goes to restaurants/0/menu/.
        // Volley delivers the callbacks on the main thread, which lets printMenu add views
        // directly.
        modi.getMenuByRestaurantID(i.getIntExtra("restaurantID", 0), "MENU",
                new ApiModi.getMenuByRestaurantIDCallback() {
                    @Override
                    public void onSuccess(JSONArray result) {
                        // An empty reply array, a missing "menu" key or bad menu text all end in
                        // the catch below. So does a bad category inside printMenu, which keeps
                        // the rows it had already added.
                        try {
                            // "menu" holds the JSON text of the categories.
                            printMenu(new JSONArray(result.getJSONObject(0).getString("menu")));
                        } catch (JSONException ex) {
                            Toast.makeText(getApplicationContext(), "Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode) {
                        Toast.makeText(getApplicationContext(), "No se encontró menú", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onInternetFailure(int statusCode) {
                        // ApiModi passes -1 here, since there was no reply, so the toast text ends
                        // in "-1".
                        Toast.makeText(getApplicationContext(), "No se encontró conexión a Internet" + statusCode, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Expects [{"nombre", "articulos": [{"idplatillo", "descripcion", "precio"}]}]. Rows are
     * appended to whatever menu_list already holds.
     */
    private void printMenu(JSONArray menu) throws JSONException {
        LinearLayout list = (LinearLayout) findViewById(R.id.menu_list);

        for (int cat = 0; cat < menu.length(); cat++) {
            JSONObject categoria = menu.getJSONObject(cat);
            TextView title = new TextView(this);
            title.setText(categoria.getString("nombre"));
            title.setTextSize(20);
            list.addView(title);

            JSONArray articulos = categoria.getJSONArray("articulos");
            for (int plat = 0; plat < articulos.length(); plat++) {
                final JSONObject platillo = articulos.getJSONObject(plat);
                // Passing list with attachToRoot false gives the row its layout params; it is
                // added at the end of the loop.
                View dish = getLayoutInflater().inflate(R.layout.menu_ticket_list_inflate, list, false);
                ((TextView) dish.findViewById(R.id.dish_label)).setText(platillo.getString("descripcion"));
                ((TextView) dish.findViewById(R.id.dish_price_label)).setText("$" + platillo.getString("precio"));
                dish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addToOrder(platillo);
                    }
                });
                dish.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        saveToFavorites(platillo);
                        // Returning true consumes the long press, so the tap listener does not
                        // also add the dish to the order.
                        return true;
                    }
                });
                list.addView(dish);
            }
        }
    }

    /**
     * Appends {id, id_producto, platillo, precio, personalizacion} to "pedidoActual", the id taken
     * from the "nextID" counter, which OrderScreen matches to delete one entry.
     */
    private void addToOrder(JSONObject platillo) {
        // Example: with no "pedidoActual" and no "nextID" stored, the first dish gets id 1 and
        // nextID becomes 2. The next dish gets id 2. This method only ever raises the counter.
        try {
            JSONArray pedido = new JSONArray(sp.getString("pedidoActual", "[]"));
            int id = sp.getInt("nextID", 1);
            JSONObject item = new JSONObject();
            item.put("id", id);
            // A missing or non-numeric "idplatillo" throws here, before anything is stored.
            item.put("id_producto", platillo.getInt("idplatillo"));
            item.put("platillo", platillo.getString("descripcion"));
            // The price is copied as it came, number or string.
            item.put("precio", platillo.get("precio"));
            item.put("personalizacion", "");
            pedido.put(item);
            // The list and the counter are written in one commit, so they stay in step.
            sp.edit().putString("pedidoActual", pedido.toString()).putInt("nextID", id + 1).commit();
            Toast.makeText(this, platillo.getString("descripcion") + " agregado a su pedido", Toast.LENGTH_SHORT).show();
        } catch (JSONException ex) {
            Toast.makeText(this, "Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void saveToFavorites(JSONObject platillo) {
        Database database = new Database(this, Database.DISH_FAVORITE);
        // optString gives "" for a missing key, so a favourite is saved even when fields are
        // absent.
        database.saveDishToFavorite(platillo.optString("idplatillo"), platillo.optString("descripcion"), "", "", "[]");
        Toast.makeText(this, platillo.optString("descripcion") + " guardado en favoritos", Toast.LENGTH_SHORT).show();
    }
}
