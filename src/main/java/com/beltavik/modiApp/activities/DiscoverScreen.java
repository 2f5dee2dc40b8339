/*
 * Fills the discover screen with four rows of restaurant previews and sends taps on to the
 * restaurant, user and QR-scan screens. onCreate starts one RequestRestaurants task per request
 * tag. Each task fetches a JSON array from the server on a background thread, then, back on the UI
 * thread, inflates one preview per restaurant into the layout its tag selects and tags the logo
 * with the restaurant id. onClick reads that tag and forwards it, together with the launch
 * intent's username, image url and session, which are kept in the field i. The GoogleApiClient
 * built in onCreate is connected and given a view action in onStart, then ended and disconnected
 * in onStop.
 */
package com.beltavik.modiApp.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.zxing.client.android.CaptureActivity;
import com.beltavik.modiApp.R;
import com.beltavik.modiApp.apis.ApiModi;
import com.beltavik.modiApp.extras.JsonRequest;
import com.beltavik.modiApp.extras.VolleyCon;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Discover screen. The extras it was launched with (username, url_user_image, session) are passed on
 * to the user, discover and restaurant screens.
 */
public class DiscoverScreen extends Activity implements View.OnClickListener {
    /**
     * Base url of the server; RequestRestaurants appends "restaurants/?format=json&tag=" and the
     * request tag to it.
     */
    private static final String MODI_CLOUD_SERVER = ApiModi.MODI_CLOUD_SERVER;
    /**
     * Each request tag is sent as the tag query value, and onPostExecute also compares it by
     * identity to pick which of the four linear layouts receives the results.
     */
    public static final String POPULAR_RESTAURANTS_REQUEST = "popular_restaurants";
    public static final String ADS_RESTAURANTS_REQUEST = "ads_restaurants";
    public static final String RECENT_RESTAURANTS_REQUEST = "recent_restaurants";
    public static final String RECOMMENDED_RESTAURANTS_REQUEST = "recommended_restaurants";

    /*ATRIBUTOS*/
    private Intent i;
    /**
     * Static, so one value is shared by every instance of this screen; it is applied to preview
     * names and, by setFonts, to TextViews.
     */
    private static Typeface type_bold;

    /**
     * Built in onCreate, connected in onStart and disconnected in onStop, so it must exist before
     * onStart runs.
     */
    private GoogleApiClient client;

    /*METODOS*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_screen);
        // Kept so that showUserView, showDiscoverView and onClick can read its extras. A screen
        // opened without extras passes them on as null and 0.
        i = getIntent();
        if (i != null) {
            if(i.getExtras() != null) {
                String name = (String) i.getExtras().get("username");
                Toast.makeText(this, name, Toast.LENGTH_SHORT).show();
            }
        }
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        // Four independent tasks, one per row; each writes only into its own layout, so the order
        // in which they finish does not change the result.
        new RequestRestaurants().execute(POPULAR_RESTAURANTS_REQUEST);
        new RequestRestaurants().execute(ADS_RESTAURANTS_REQUEST);
        new RequestRestaurants().execute(RECENT_RESTAURANTS_REQUEST);
        new RequestRestaurants().execute(RECOMMENDED_RESTAURANTS_REQUEST);
    }


    @TargetApi(14)
    private void hideNavigationBar() {
        // Dims the system bars with the low-profile flag, which needs API 14.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Launches the zxing scanner in QR mode; request code 0 is the one onActivityResult checks
     * for.
     */
    public void startScan(View v) {
        Intent qr = new Intent(this, CaptureActivity.class);
        qr.putExtra("SCAN_MODE", "QR_CODE_MODE");
        qr.putExtra("PROMPT_MESSAGE", "MODI QR");
        startActivityForResult(qr, 0);
    }

    /**
     * Forwards the three extras from the intent this screen was launched with; REORDER_TO_FRONT
     * brings an existing UserScreen in the task forward instead of stacking a new one.
     */
    public void showUserView (View v) {
        Intent userView = new Intent(this, UserScreen.class);
        userView.putExtra("url_user_image", i.getStringExtra("url_user_image"));
        userView.putExtra("username", i.getStringExtra("username"));
        userView.putExtra("session",i.getIntExtra("session", 0));
        userView.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(userView);
    }

    /**
     * Same forwarding as showUserView, aimed at this class; with REORDER_TO_FRONT an instance
     * already in the task is moved to the front.
     */
    public void showDiscoverView(View v) {
        Intent discoverView = new Intent(this, DiscoverScreen.class);
        discoverView.putExtra("url_user_image", i.getStringExtra("url_user_image"));
        discoverView.putExtra("username", i.getStringExtra("username"));
        discoverView.putExtra("session", i.getIntExtra("session", 0));
        discoverView.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(discoverView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan started by startScan (request code 0) is handled; cancelled scans
        // and other request codes start nothing.
        if(resultCode == Activity.RESULT_OK && requestCode == 0) {
            // The decoded QR text becomes the restaurant tag id; unlike onClick, the user extras
            // are not forwarded here.
            String qrString = data.getStringExtra("Decoded");
            Intent restaurant = new Intent(this, RestaurantScreen.class);
            restaurant.putExtra("restaurantTagID", qrString);
            startActivity(restaurant);
        }
    }

    private void setFonts () {
        // Only the direct children of main_layout are visited, so TextViews nested inside child
        // groups keep their typeface.
        ViewGroup vg1 = (ViewGroup) findViewById(R.id.main_layout);

        //ITERA EN CADA CHILD DE vg1
        for (int i = 0; i <= vg1.getChildCount(); i++) {
            View child = vg1.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView)child).setTypeface((type_bold));
            }
        }
    }

    @Override
    public void onClick(View v) {
        //AGREGAR ANIMACION
        Intent restaurant = new Intent(this, RestaurantScreen.class);
        // The tag is the restaurant id that onPostExecute put on the tapped NetworkImageView, the
        // only view this listener is registered on.
        restaurant.putExtra("restaurantTagID", v.getTag().toString());
        restaurant.putExtra("url_user_image", i.getStringExtra("url_user_image"));
        restaurant.putExtra("username", i.getStringExtra("username"));
        restaurant.putExtra("session", i.getIntExtra("session", 0));
        startActivity(restaurant);
    }

    @Override
    public void onStart() {
        super.onStart();

        // App Indexing API
        client.connect();
        // This action must match the one passed to end in onStop, so both methods build it from
        // the same title and uris.
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "HomeScreen Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.beltavik.modi.activities/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();

        // App Indexing API
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "HomeScreen Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.beltavik.modi.activities/http/host/path")
        );
        // end is called while the client is still connected; disconnect follows it.
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }

    /**
     * AsyncTask para realizar la peticion de informacion de restaurantes, la peticion puede hacerse
     * por POPULARES, ADS, RECOMENDADOS O RECIENTES
     */
    public class RequestRestaurants extends AsyncTask<String, Void, JSONArray> {
        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs after the
         * background step, so each task instance remembers which row it fills.
         */
        private String requestTag;
        @Override
        protected JSONArray doInBackground(String... params) {
            List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
            requestTag = params[0]; //VALOR QUE DETERMINA LA ZONA DONDE SE CREARAN LAS VISTAS
            queryParams.add(new BasicNameValuePair("tag", requestTag));
            JsonRequest jsonRequest = new JsonRequest();
            // Example: for POPULAR_RESTAURANTS_REQUEST the url is the server base followed by
            // "restaurants/?format=json&tag=popular_restaurants"; the single pair in queryParams
            // supplies only that name and value, unencoded.
            String url = (MODI_CLOUD_SERVER + "restaurants" + "/?format=json&" + queryParams.get(0).getName() + "="
                    + queryParams.get(0).getValue());
            // Blocking call, allowed here because doInBackground runs off the UI thread; a null
            // result is turned into the error toast in onPostExecute.
            return jsonRequest.syncJsonArrayReq(url);
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            if (result != null) {
                super.onPostExecute(result);
                LinearLayout parentLayout = null;

                // Strings are compared with ==, so a tag matches only when it is the very constant
                // object, as it is for the four tasks started in onCreate; any other tag leaves
                // parentLayout null.
                if (requestTag == POPULAR_RESTAURANTS_REQUEST)
                    parentLayout = (LinearLayout) findViewById(R.id.linear_layout1);
                else if (requestTag == ADS_RESTAURANTS_REQUEST)
                    parentLayout = (LinearLayout) findViewById(R.id.linear_layout2);
                else if (requestTag == RECENT_RESTAURANTS_REQUEST)
                    parentLayout = (LinearLayout) findViewById(R.id.linear_layout3);
                else if (requestTag == RECOMMENDED_RESTAURANTS_REQUEST)
                    parentLayout = (LinearLayout) findViewById(R.id.linear_layout4);

                LayoutInflater layoutInflater = getLayoutInflater(); // Para poder inflar desde adentro de un AsyncTask
                try {
                    // Previews are added one at a time, so a JSONException on, say, the third
                    // restaurant stops the loop with the first two previews already shown and the
                    // rest skipped.
                    for (int i = 0; i <= result.length() - 1; i++) {
                        // inflate the view
                        View view = layoutInflater.inflate(R.layout.restaurant_preview_inflate, parentLayout, false);

                        /**
                         * referencias del inflate: LAYOUT - NetworkImageView - TextView
                         */
                        NetworkImageView networkImageView = (NetworkImageView) view.findViewById(R.id.imgnet);
                        ImageView badge = (ImageView) view.findViewById(R.id.badge);
                        TextView restaurantName = (TextView) view.findViewById(R.id.restaurantNamePreview);
                        restaurantName.setTypeface(type_bold);
                        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.relative_layout1);

                        /**
                         * ImageLoader de Volley obtenido del singleton VolleyCon
                         */
                        final ImageLoader imageLoader = VolleyCon.getInstance(getApplicationContext()).getImageLoader();
                        JSONObject jsonObject_restaurant = result.getJSONObject(i); //recupera obj del arreglo
                        String logo = jsonObject_restaurant.getString("logo"); //obtenemos path url de las imagenes
                        networkImageView.setImageUrl(logo, imageLoader); //desplegamos la imagen en el compDER

                        //SI EL RESTAURANTE ESA ADHERIDO AL SERVICIO POS MUESTRA UNA LINDA M EN LA IMAGEN
                        if ("true".equals(jsonObject_restaurant.getString("posClient"))){
                            // The badge is made visible only when posClient reads as the string
                            // "true"; any other value leaves it as the inflated layout has it.
                            badge.setVisibility(View.VISIBLE);
                        }
                        //id restaurante asignado a la imagen
                        networkImageView.setTag(jsonObject_restaurant.getString("id"));
                        //se tegistra el nombre en el textview
                        restaurantName.setText(jsonObject_restaurant.getString("name"));
                        //se inyecta la vista en el layout principal
                        parentLayout.addView(relativeLayout);
                        // Registered only on the logo image, so a tap on the image opens the
                        // restaurant but a tap on the name does not.
                        networkImageView.setOnClickListener(DiscoverScreen.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else
                Toast.makeText(DiscoverScreen.this, "Error al conectar con el servidor, intente más tarde", Toast.LENGTH_SHORT).show();
        }
    }
}
