/*
 * Shows the signed-in user's profile from the shared preferences file: the name and surname joined
 * with a space, email, gender and birthday fill the edit fields, and the stored image URL, if any,
 * is fetched through the shared Volley image loader and passed through
 * ImageProfileHandler.getEllipseBitmap before display. The fields are refilled on every onStart,
 * and the show methods open the other screens.
 */
package com.beltavik.modiApp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.beltavik.modiApp.R;
import com.beltavik.modiApp.extras.ImageProfileHandler;
import com.beltavik.modiApp.extras.VolleyCon;

public class PerfilScreen extends Activity {

    private SharedPreferences sp;
    private EditText nombre,email,birthDay,genero;
    private ImageView userImage;

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.perfil_screen);

        // Keeps the soft keyboard closed when the screen opens even though the fields are
        // editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onStart() {
        super.onStart();
        sp = getSharedPreferences(
                "com.siteldisolutions.modi.MODIApp", Context.MODE_PRIVATE);
        nombre = (EditText) findViewById(R.id.editName);
        email = (EditText) findViewById(R.id.editEmail);
        birthDay = (EditText) findViewById(R.id.editFecha);
        genero = (EditText) findViewById(R.id.editGenero);
        userImage = (ImageView) findViewById(R.id.userImage);

        // RegisterScreen stores apellido as an empty string, so a newly registered user named Ana
        // is shown as "Ana " with one trailing space.
        String name = sp.getString("name",null);
        String apellido = sp.getString("apellido",null);
        name = name + " " + apellido;
        nombre.setText(name);
        email.setText(sp.getString("email",null));
        genero.setText(sp.getString("genero",null));
        birthDay.setText(sp.getString("birthday",null));

        String urlImage = sp.getString("urlImagen",null);
        // With no stored URL nothing is loaded and the ImageView keeps what the layout gives it.
        if (urlImage != null){
            ImageLoader mImageLoader = VolleyCon.getInstance(this).getImageLoader();
            mImageLoader.get(urlImage, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a failed load the bundled profile drawable is shown, processed with
                    // argument 1 instead of the 15 used for downloaded images.
                    userImage.setImageBitmap(ImageProfileHandler.getEllipseBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.profile),1));
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley's ImageLoader first calls onResponse with a null bitmap when the
                    // image is not cached, then again once it arrives, so the null call is
                    // skipped.
                    if (response.getBitmap() != null) {
                        Bitmap imageBitmap = ImageProfileHandler.getEllipseBitmap(response.getBitmap(),15);
                        userImage.setImageBitmap(imageBitmap);
                    }
                }
            });
        }
    }

    /**
     * Navigation handlers taking a View; each opens another screen on top of this one.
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

    public void showTicketView(View v)
    {
        Intent orderView = new Intent(this, OrderScreen.class);
        startActivity(orderView);
    }
}
