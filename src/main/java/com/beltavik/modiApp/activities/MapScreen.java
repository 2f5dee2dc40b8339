package com.beltavik.modiApp.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Shows the restaurant's location, the "restaurant_location" extra (latitude, longitude), in the
 * device's map app.
 */
public class MapScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] location = getIntent().getStringArrayExtra("restaurant_location");
        String pin = location[0].trim() + "," + location[1].trim();
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + pin + "?q=" + pin)));
        finish();
    }
}
