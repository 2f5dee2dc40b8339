package com.beltavik.modiApp.extras;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;

/**
 * Blocking request for a JSON array, to be made on an AsyncTask's background thread.
 */
public class JsonRequest {
    private static final int TIMEOUT_MS = 10000;

    /**
     * The JSON array at url, or null on any failure (no connection, an HTTP error, or a body that
     * is not a JSON array).
     */
    public JSONArray syncJsonArrayReq(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            try {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(connection.getInputStream(), "UTF-8"));
                StringBuilder body = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    body.append(line);
                }
                return new JSONArray(body.toString());
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
