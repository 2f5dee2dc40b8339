package com.beltavik.modiApp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;

/**
 * Scans the QR code of a table, "<restaurantId>,<table>": the restaurant and the table are stored
 * as "RestaurantID" and "Mesa", which OrderScreen sends the order for, and the restaurant opens.
 */
public class ManagerQR extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent qr = new Intent(this, CaptureActivity.class);
            qr.putExtra("SCAN_MODE", "QR_CODE_MODE");
            qr.putExtra("PROMPT_MESSAGE", "MODI QR");
            startActivityForResult(qr, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            String[] code = data.getStringExtra("Decoded").split(",");
            if (code.length == 2 && code[0].matches("\\d+") && !code[1].isEmpty()) {
                getSharedPreferences("com.siteldisolutions.modi.MODIApp", Context.MODE_PRIVATE).edit()
                        .putString("RestaurantID", code[0]).putString("Mesa", code[1]).commit();
                Intent restaurant = new Intent(this, RestaurantScreen.class);
                restaurant.putExtra("restaurantTagID", code[0]);
                startActivity(restaurant);
            } else {
                Toast.makeText(getApplicationContext(), "Código QR no válido", Toast.LENGTH_SHORT).show();
            }
        }
        // Cancelled or done, back to the screen the scan was started from.
        finish();
    }
}
