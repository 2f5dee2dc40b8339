package com.beltavik.modiApp.apis;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltavik.modiApp.extras.VolleyCon;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the MODI cloud server. Every request goes through VolleyCon's queue with the tag the
 * caller passes, and carries the stored token when there is one. A reply with an HTTP error goes
 * to the callback's onFailure, no reply at all (no connection, time-out) to onInternetFailure.
 */
public class ApiModi {
    /**
     * The server's address: the system property modi.server, by default the production server.
     */
    public static final String MODI_CLOUD_SERVER = System.getProperty("modi.server",
            "http://api-server.example:80/api/");
    /**
     * Passed to onInternetFailure, since no reply means no HTTP status.
     */
    private static final int NO_RESPONSE = -1;

    private Context context;
    private SharedPreferences sp;

    public interface Callback<T> {
        void onSuccess(T result);

        void onInternetFailure(int statusCode);
    }

    /**
     * Told only the HTTP status of a refused request.
     */
    public interface StatusCallback<T> extends Callback<T> {
        void onFailure(int statusCode);
    }

    /**
     * Given the whole error of a refused request.
     */
    public interface ErrorCallback<T> extends Callback<T> {
        void onFailure(VolleyError error);
    }

    public interface registerCallback extends StatusCallback<JSONObject> {
    }

    public interface logInCallback extends StatusCallback<JSONObject> {
    }

    public interface getRestaurantByIDCallback extends StatusCallback<JSONObject> {
    }

    public interface getMenuByRestaurantIDCallback extends StatusCallback<JSONArray> {
    }

    public interface getRestaurantTimesCallback extends ErrorCallback<JSONArray> {
    }

    public interface markFavoriteCallback extends ErrorCallback<JSONObject> {
    }

    public interface unmarkFavoriteCallback extends ErrorCallback<JSONObject> {
    }

    public interface setRestaurantRankCallback extends ErrorCallback<JSONObject> {
    }

    public interface getRestaurantRankCallback extends ErrorCallback<JSONArray> {
    }

    public interface getTicketsCallback extends ErrorCallback<JSONArray> {
    }

    public interface createTicketCallback extends ErrorCallback<JSONObject> {
    }

    public ApiModi(Context context) {
        this.context = context;
        sp = context.getSharedPreferences("com.siteldisolutions.modi.MODIApp", Context.MODE_PRIVATE);
    }

    public void register(String username, String password, String email, String tag,
                         registerCallback callback) {
        sendObject(Request.Method.POST, "users/register/",
                body("username", username, "password", password, "email", email), tag, callback);
    }

    /**
     * The reply holds the session's "token", and the user's "username" and "email".
     */
    public void logIn(String username, String password, String tag, logInCallback callback) {
        sendObject(Request.Method.POST, "users/login/",
                body("username", username, "password", password), tag, callback);
    }

    /**
     * Ends the session here: the stored token and profile are gone, so the next start opens
     * LoginActivity.
     */
    public void logOut() {
        sp.edit().clear().commit();
    }

    public void getRestaurantByID(int id, String tag, getRestaurantByIDCallback callback) {
        sendObject(Request.Method.GET, "restaurants/" + id + "/", null, tag, callback);
    }

    public void getRestaurantTimes(String id, String tag, getRestaurantTimesCallback callback) {
        sendArray(Request.Method.GET, "restaurants/" + id + "/times/", tag, callback);
    }

    public void markFavorite(String id, String tag, markFavoriteCallback callback) {
        sendObject(Request.Method.POST, "restaurants/" + id + "/favorite/", null, tag, callback);
    }

    public void unmarkFavorite(String id, String tag, unmarkFavoriteCallback callback) {
        sendObject(Request.Method.DELETE, "restaurants/" + id + "/favorite/", null, tag, callback);
    }

    public void setRestaurantRank(String id, int rank, String tag, setRestaurantRankCallback callback) {
        sendObject(Request.Method.POST, "restaurants/" + id + "/rank/", body("rating", rank), tag,
                callback);
    }

    /**
     * The reply is [{"rating": n}] with the user's own rank, or [] when there is none.
     */
    public void getRestaurantRank(String id, String tag, getRestaurantRankCallback callback) {
        sendArray(Request.Method.GET, "restaurants/" + id + "/rank/", tag, callback);
    }

    public void getTickets(String tag, getTicketsCallback callback) {
        sendArray(Request.Method.GET, "tickets/", tag, callback);
    }

    /**
     * The reply is [{"menu": text}], the text being the JSON of the menu's categories.
     */
    public void getMenuByRestaurantID(int id, String tag, getMenuByRestaurantIDCallback callback) {
        sendArray(Request.Method.GET, "restaurants/" + id + "/menu/", tag, callback);
    }

    /**
     * comanda is the JSON text of the dishes, [{"id_producto": n, "personalizacion": text}].
     */
    public void createTicket(int restaurantID, String table, String comanda, String tag,
                             createTicketCallback callback) {
        sendObject(Request.Method.POST, "tickets/",
                body("restaurant", restaurantID, "mesa", table, "comanda", comanda), tag, callback);
    }

    private static JSONObject body(Object... keysAndValues) {
        JSONObject body = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                body.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            // Only thrown for a null key or a non-finite number, which no caller passes.
        }
        return body;
    }

    private void sendObject(int method, String path, JSONObject body, String tag,
                            Callback<JSONObject> callback) {
        VolleyCon.getInstance(context).addToRequestQueue(new JsonObjectRequest(method,
                MODI_CLOUD_SERVER + path, body, listener(callback), errorListener(callback)) {
            @Override
            public Map<String, String> getHeaders() {
                return headers();
            }
        }, tag);
    }

    private void sendArray(int method, String path, String tag, Callback<JSONArray> callback) {
        VolleyCon.getInstance(context).addToRequestQueue(new JsonArrayRequest(method,
                MODI_CLOUD_SERVER + path, listener(callback), errorListener(callback)) {
            @Override
            public Map<String, String> getHeaders() {
                return headers();
            }
        }, tag);
    }

    private Map<String, String> headers() {
        Map<String, String> headers = new HashMap<String, String>();
        String token = sp.getString("token", null);
        if (token != null) {
            headers.put("Authorization", "Token " + token);
        }
        return headers;
    }

    private static <T> Response.Listener<T> listener(final Callback<T> callback) {
        return new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                callback.onSuccess(response);
            }
        };
    }

    private static Response.ErrorListener errorListener(final Callback<?> callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse == null) {
                    callback.onInternetFailure(NO_RESPONSE);
                } else if (callback instanceof StatusCallback) {
                    ((StatusCallback<?>) callback).onFailure(error.networkResponse.statusCode);
                } else {
                    ((ErrorCallback<?>) callback).onFailure(error);
                }
            }
        };
    }
}
