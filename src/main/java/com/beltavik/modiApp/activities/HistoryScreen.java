/*
 * Loads the user's tickets through ApiModi and lists them as rows of alternating colour; tapping a
 * row opens its full ticket. The callback's onSuccess hands the array to printTickets, which
 * stores it in JSONArrayTickets, inflates one row per ticket and tags each clickable view with the
 * row's index. onClick reads that index back to fetch the ticket and passes it as a JSON string to
 * TicketScreen. The loading panel is hidden once all rows are built, or when onFailure reports an
 * error.
 */
package com.beltavik.modiApp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.beltavik.modiApp.R;
import com.beltavik.modiApp.apis.ApiModi;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryScreen extends Activity implements View.OnClickListener {


    private Intent i;
    private SharedPreferences sp;

    private NetworkImageView header;
    private ImageLoader imageLoader;
    private String dishesMenu;
    private String categoryName;
    private TextView currentCategory;
    private String headerURL;

    private ApiModi modi;
    /**
     * Kept from printTickets so onClick can turn a row's index tag back into its ticket; it is
     * null until the request succeeds.
     */
    private JSONArray JSONArrayTickets;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_screen);

        modi = new ApiModi(this);

        // Only onSuccess and onFailure touch the loading panel; onInternetFailure shows a toast
        // with the status code appended.
        modi.getTickets("tickets", new ApiModi.getTicketsCallback() {
            @Override
            public void onSuccess(JSONArray result) {
                printTickets(result);
            }

            @Override
            public void onFailure(VolleyError error) {
                Toast.makeText(getApplicationContext(), "No se encontraron tickets", Toast.LENGTH_SHORT).show();
                final RelativeLayout loading = (RelativeLayout) findViewById(R.id.loadingPanel);
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onInternetFailure(int statusCode) {
                Toast.makeText(getApplicationContext(), "No se encontró conexión a Internet" + statusCode, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        sp = getSharedPreferences("com.siteldisolutions.modi.MODIApp", Context.MODE_PRIVATE);
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer row index set in printTickets, turned back into an int through
        // its string form.
        final int id = Integer.parseInt(v.getTag().toString());

        switch (v.getId()) {
            // The date text and the show icon both open the same ticket.
            case R.id.ticketInfo:
            case R.id.showTicket:
                try {
                    // Any failure here, such as an index outside the array, is caught and its
                    // message shown as a toast.
                    JSONObject JSONTicket = JSONArrayTickets.getJSONObject(id);
                    Intent i = new Intent(HistoryScreen.this, TicketScreen.class);
                    i.putExtra("ticket", JSONTicket.toString());
                    startActivity(i);
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
    protected void printTickets(JSONArray ticketsArray) {
        try {

            JSONArrayTickets = ticketsArray;

            final LinearLayout scroll = (LinearLayout) findViewById(R.id.historyList);

            // Alternates per row: row 0 is white, row 1 grey, row 2 white again.
            boolean zebra = false;

            for (int i = 0; i < ticketsArray.length(); i++) {

                JSONObject ticket = ticketsArray.getJSONObject(i);

                // vista de la lista inyectada en el layout principal
                View newTicket = getLayoutInflater().inflate(R.layout.menu_history_list_inflate, null);
                TextView ticketInfo = (TextView) newTicket.findViewById(R.id.ticketInfo);
                // The restaurant field holds a JSON string, not an object, so it is parsed a
                // second time.
                JSONObject restaurant = new JSONObject(ticket.getString("restaurant"));

                // Takes the first ten characters of created; a shorter value throws, and the outer
                // catch turns that into an error toast, leaving earlier rows in place and the
                // loading panel visible.
                String info = ticket.getString("created").substring(0,10) + " " + restaurant.getString("nombre");
                ticketInfo.setText(info);
                ticketInfo.setTag(i);
                ImageView show = (ImageView) newTicket.findViewById(R.id.showTicket);
                show.setTag(i);

                if (zebra == true) {
                    newTicket.setBackgroundColor(Color.parseColor("#ededed"));
                } else {
                    newTicket.setBackgroundColor(Color.parseColor("#ffffff"));
                }

                scroll.addView(newTicket);

                if (zebra == false) {
                    zebra = true;
                } else {
                    zebra = false;
                }

                ticketInfo.setOnClickListener(this);
                show.setOnClickListener(this);
            }

            // Reached only when every ticket was added without error.
            final RelativeLayout loading = (RelativeLayout) findViewById(R.id.loadingPanel);
            loading.setVisibility(View.GONE);
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    //OnClick View Layouts
    public void showScanView(View v) {
        // These navigation handlers start their screens without passing any extras.
        Intent controlador = new Intent(this, ManagerQR.class);
        startActivity(controlador);
    }

    public void showDiscoverView(View v) {
        Intent discoverView = new Intent(this, DiscoverScreen.class);
        startActivity(discoverView);
    }

    public void showUserView (View v) {
        Intent userView = new Intent(this, UserScreen.class);
        startActivity(userView);
    }

    public void showTicketView(View v) {
        Intent orderView = new Intent(this, OrderScreen.class);
        startActivity(orderView);
    }

}
