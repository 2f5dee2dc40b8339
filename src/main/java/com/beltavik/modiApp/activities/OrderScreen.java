/*
 * Shows the order being built, which is kept as a JSON array string under the "pedidoActual" key
 * of the app's private preferences, and lets the user delete items, cancel the whole order or send
 * it. onStart rebuilds the item list from that string and enables the send button only when both a
 * table ("Mesa") and a restaurant ID are stored. Deleting an item rewrites the stored array and
 * redraws the list through loadCurrentOrder. Sending reduces each item to its product ID and
 * customization and posts the result through ApiModi; success clears the order keys and returns to
 * DiscoverScreen, while cancelling clears the same four keys and closes the screen.
 */
package com.beltavik.modiApp.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.beltavik.modiApp.R;
import com.beltavik.modiApp.apis.ApiModi;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderScreen extends Activity implements View.OnClickListener{

    /**
     * Backend client; sendCurrentTicket uses its createTicket call to submit the order.
     */
    private ApiModi apiModi;

    private Context context;
    /**
     * Handle on the preferences file that holds the current order, the table, the restaurant ID
     * and the nextID key; the other screens open the same file name.
     */
    private SharedPreferences sp;
    /**
     * Table and restaurant as read in the last onStart; sendCurrentTicket uses these copies rather
     * than reading preferences again, and Restaurante must parse as an int.
     */
    String Mesa;
    String Restaurante;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        apiModi = new ApiModi(this);
        setContentView(R.layout.order_screen);
        context = getApplicationContext();
        sp = context.getSharedPreferences(
                "com.siteldisolutions.modi.MODIApp", Context.MODE_PRIVATE);

        //Si no se ha definido valor, se lo iniciamos como un JSONArray vacío.
        if(sp.getString("pedidoActual","[]")==null){
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("pedidoActual","[]");
            editor.commit();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reopened and re-read on every start, so changes made to the stored order or table while
        // this screen was in the background are picked up.
        sp = getSharedPreferences(
                "com.siteldisolutions.modi.MODIApp", Context.MODE_PRIVATE);

        // Rebuilds the whole item list and the total from preferences each time the screen becomes
        // visible.
        loadCurrentOrder();

        TextView cancelOrderText = (TextView) findViewById(R.id.cancel_order);
        cancelOrderText.setOnClickListener(this);

        Mesa = sp.getString("Mesa",null);
        Restaurante = sp.getString("RestaurantID",null);
        //Activamos o desactivamos el botón de enviar pedido.
        Button orderButton = (Button) findViewById(R.id.order_buttonx);
        // Without both a table and a restaurant there is nowhere to send the order, so the send
        // button is disabled and dimmed to alpha 45 out of 255 and the cancel link is hidden.
        if(Mesa==null || Restaurante ==null){
            orderButton.setEnabled(false);
            orderButton.getBackground().setAlpha(45);
            cancelOrderText.setVisibility(View.INVISIBLE);

        }else{
            orderButton.setEnabled(true);
            orderButton.getBackground().setAlpha(255);
            cancelOrderText.setVisibility(View.VISIBLE);

        }
    }

    private void loadCurrentOrder(){
        // Each element is expected to have id, id_producto, platillo and precio fields; a missing
        // one throws JSONException, which the catch below only logs, so rows drawn before it stay
        // on screen and the total text is not updated.
        String pedidoActualJson = sp.getString("pedidoActual","[]");
        Log.d("Message", pedidoActualJson);
        // contador alternates between 1 and 2 to shade every other row: items 1, 3 and 5 get the
        // light grey background, while items 2 and 4 keep the layout's default.
        int contador = 1;
        // Running sum of prices, shown with Double's default text form: two items priced 10.5 and
        // 20 display as $30.5.
        Double total = 0.0;

        try {
            JSONArray pedidoActualJsonArray = new JSONArray(pedidoActualJson);
            Log.d("Tamaño de la lista: ", pedidoActualJsonArray.length() + "");

            final ScrollView scroll = (ScrollView) findViewById(R.id.order_list);

            final LinearLayout item_list = (LinearLayout) findViewById(R.id.item_list);
            // Cleared first because this method runs on every onStart and after each deletion;
            // without it the same rows would be appended again.
            item_list.removeAllViews();
            Log.d("RemoveAllViews", "Se remueven todas las vistas del item_list");

            for (int i = 0; i < pedidoActualJsonArray.length(); i++) {

                JSONObject pedidoJsonObject = pedidoActualJsonArray.getJSONObject(i);

                Log.d("idPlatillo: ", pedidoJsonObject.getString("id_producto"));
                Log.d("platillo: ", pedidoJsonObject.getString("platillo"));
                Log.d("precio: ", pedidoJsonObject.getString("precio"));
                // getDouble accepts either a JSON number or a numeric string, so precio may be
                // stored either way.
                total += pedidoJsonObject.getDouble("precio");
                Log.d("total: ", total + "");

                View ticket_view = getLayoutInflater().inflate(R.layout.menu_order_list_inflate,null);

                LinearLayout dish_cell = (LinearLayout) ticket_view
                        .findViewById(R.id.dish_linearlayout);
                if (contador == 1) {
                    dish_cell.setBackgroundColor(0xFFEDEDED);
                    contador = 2;
                } else {
                    contador = 1;
                }

                TextView dish_label = (TextView) ticket_view.findViewById(R.id.dish_label);
                dish_label.setText(pedidoJsonObject.getString("platillo"));

                TextView dish_price_label = (TextView) ticket_view
                        .findViewById(R.id.dish_price_label);
                dish_price_label.setText("$" + pedidoJsonObject.getString("precio"));

                ImageView btnDelete = (ImageView) ticket_view
                        .findViewById(R.id.btn_delete);
                // The tag carries the entry's own id field, not id_producto, and the delete dialog
                // matches entries on that same field.
                btnDelete.setTag(pedidoJsonObject.getString("id"));

                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d("El valor del tag", view.getTag().toString());
                        // Only asks for confirmation; the stored order changes in the dialog's
                        // positive button.
                        deleteOrderitem(view.getTag().toString());
                    }
                });

                item_list.addView(ticket_view);
            }

            final TextView total_text = (TextView) findViewById(R.id.total_text);
            total_text.setText("$"+total);

            scroll.addView(item_list);

        } catch (Exception e) {
            Log.d("Error", "Error en loadCurrentOrder: "+e);
        }
    }

    /**
     * After confirmation, removes the stored entries whose id matches, writes the array back under
     * the same key and redraws the list.
     */
    public void deleteOrderitem(final String id){

        new AlertDialog.Builder(this)
                .setTitle("Eliminar producto")
                .setMessage("¿Desea eliminar el producto de su  pedido?")

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton("Eliminar", new DialogInterface.OnClickListener() {
                    // JSONArray.remove exists only from API level 19, which is what the annotation
                    // declares.
                    @Override
                    @TargetApi(19)
                    public void onClick(DialogInterface dialog, int which) {

                        try {
                            // Reads the order from preferences rather than from the drawn rows, so
                            // the stored string stays the one source of the order.
                            JSONArray pedidoActualJsonArray=new JSONArray(sp.getString("pedidoActual","[]"));

                            for(int i=0;i<pedidoActualJsonArray.length();i++){
                                JSONObject pedidoJsonObject=pedidoActualJsonArray.getJSONObject(i);

                                if(pedidoJsonObject.getString("id").equals(id)){
                                    Log.d("El id eliminado", pedidoJsonObject.getString("id"));
                                    pedidoActualJsonArray.remove(i);
                                }
                            }

                            // commit writes to disk before returning; the in-memory value that
                            // loadCurrentOrder reads next is already updated either way.
                            SharedPreferences.Editor editor=sp.edit();
                            editor.remove("pedidoActual");
                            editor.putString("pedidoActual", pedidoActualJsonArray.toString());
                            editor.commit();

                            loadCurrentOrder();

                        } catch (Exception e) {
                            Log.d("Error: ", e + "");
                        }

                    }
                })

                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })

                .show();
    }

    /**
     * Takes a View so it can serve as a layout click handler; it only confirms and leaves the
     * request to sendCurrentTicket.
     */
    public void sendOrder(View v){
        new AlertDialog.Builder(this)
                .setTitle("Enviar pedido")
                .setMessage("Este pedido será enviado para aprovación por el restaurant.")

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton("Enviar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        sendCurrentTicket();

                    }
                })

                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })

                .show();
    }

    /**
     * Builds the request body from the stored order: an entry such as
     * {"id":"3","id_producto":"7","platillo":"Taco","precio":"30","personalizacion":"sin cebolla"}
     * is sent as {"id_producto":7,"personalizacion":"sin cebolla"}, dropping name and price.
     */
    public void sendCurrentTicket(){
        Toast.makeText(getApplicationContext(), "Enviando orden", Toast.LENGTH_SHORT).show();
        try {
            // If any entry lacks id_producto or personalizacion, the exception is caught below and
            // no request is made.
            JSONArray pedidoActualJsonArray=new JSONArray(sp.getString("pedidoActual","[]"));
            JSONArray pedido = new JSONArray();
            for(int i=0;i<pedidoActualJsonArray.length();i++){
                JSONObject pedidoJsonObject = pedidoActualJsonArray.getJSONObject(i);
                JSONObject platillo = new JSONObject();
                platillo.put("id_producto",pedidoJsonObject.getInt("id_producto"));
                platillo.put("personalizacion",pedidoJsonObject.getString("personalizacion"));
                pedido.put(platillo);
            }
            // A null or non-numeric restaurant ID throws NumberFormatException here, which the
            // catch below logs, so nothing is sent.
            apiModi.createTicket(Integer.parseInt(Restaurante), Mesa, pedido.toString(), "",
                    new ApiModi.createTicketCallback() {
                        @Override
                        public void onSuccess(JSONObject result) {

                            Toast.makeText(getApplicationContext(), "Su orden ha sido enviada", Toast.LENGTH_SHORT).show();

                            // Clears the order and the table and restaurant pairing, so the next
                            // onStart shows an empty list with the send button disabled.
                            SharedPreferences.Editor editor = sp.edit();
                            editor.remove("nextID");
                            editor.remove("pedidoActual");
                            editor.remove("RestaurantID");
                            editor.remove("Mesa");
                            editor.commit();

                            Intent discover = new Intent(context, DiscoverScreen.class);
                            // REORDER_TO_FRONT brings an existing DiscoverScreen forward instead
                            // of stacking a new copy; this screen then finishes.
                            discover.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(discover);

                            finish();
                        }

                        @Override
                        public void onFailure(VolleyError error) {
                            // The stored order is left in place, so the user can send it again.
                            Log.d("Error: ","Hubo un error al envíar el pedido.");
                        }

                        @Override
                        public void onInternetFailure(int code) {
                            // The numeric code is appended directly after the message text, with
                            // no separator.
                            Toast.makeText(getApplicationContext(), "No se encontró conexión a Internet" + code, Toast.LENGTH_SHORT).show();
                        }
                    });
        }catch (Exception e){
            Log.d("Error: ", e + "");
        }

    }
    @Override
    public void onClick(View v) {
        // Only the cancel link is registered with this listener, in onStart.
        switch (v.getId()){
            case R.id.cancel_order:
                new AlertDialog.Builder(this)
                        .setTitle("Cancelar pedido")
                        .setMessage("Este pedido será cancelado y se perderá la elección de platillos. ¿Está seguro?")

                        // Specifying a listener allows you to take an action before dismissing the dialog.
                        // The dialog is automatically dismissed when a dialog button is clicked.
                        .setPositiveButton("Sí, Cancelar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // Removes the same four keys as a successful send; apply updates
                                // memory at once and writes to disk in the background.
                                SharedPreferences.Editor editor = sp.edit();
                                editor.remove("nextID");
                                editor.remove("pedidoActual");
                                editor.remove("RestaurantID");
                                editor.remove("Mesa");
                                editor.apply();

                                finish();
                            }
                        })

                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })

                        .show();
                break;
        }
    }
    /**
     * Navigation handlers taking a View; each starts another screen on top of this one without
     * finishing it.
     */
    public void showScanView(View v)
    {
        Intent controlador = new Intent(this, ManagerQR.class);
        startActivity(controlador);
    }


    public void showDiscoverView(View v)
    {
        Intent discoverView = new Intent(this, DiscoverScreen.class);
        startActivity(discoverView);
    }

    public void showUserView(View v)
    {
        Intent userView = new Intent(this, UserScreen.class);
        startActivity(userView);
    }

    /**
     * Does nothing here; in PerfilScreen the same handler opens OrderScreen, which is this screen.
     */
    public void showTicketView(View v)
    {
    }

}
