package com.beltavik.modiApp.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.beltavik.modiApp.R;
import com.beltavik.modiApp.apis.ApiModi;

import org.json.JSONObject;

/**
 * Sign-in screen. A signed-in user, or a guest, goes on to DiscoverScreen as a fresh task; a new
 * user goes to RegisterScreen.
 */
public class LoginActivity extends Activity {

    private ApiModi modi;
    private ProgressDialog progressDialog;
    private SharedPreferences sp;
    /**
     * Sent as the "session" extra to DiscoverScreen after a successful login.
     */
    private static final int MODI_LOGIN = 1;

    private TextView nameText, passText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen);

        nameText = (TextView) findViewById(R.id.user_edit_text);
        passText = (TextView) findViewById(R.id.pass_edit_text);
        sp = getSharedPreferences("com.siteldisolutions.modi.MODIApp", Context.MODE_PRIVATE);
        modi = new ApiModi(this);
    }

    private void loginSuccess(String username, String urlImage, int session) {
        Intent discover = new Intent(this, DiscoverScreen.class);
        discover.putExtra("username", username);
        discover.putExtra("url_user_image", urlImage);
        discover.putExtra("session", session);
        // The back stack is emptied, so Back from DiscoverScreen cannot return to the login.
        discover.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(discover);
        finish();
    }

    public void logIn(View v) {
        final String name = nameText.getText().toString(), pass = passText.getText().toString();

        if (name.equals("") || pass.equals("")) {
            Toast.makeText(this, "Ingrese la información requerida", Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog = ProgressDialog.show(this, "", "Iniciando sesión...", true);

        modi.logIn(name, pass, "Login", new ApiModi.logInCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // The same profile keys RegisterScreen stores, the e-mail from the server.
                    SharedPreferences.Editor e = sp.edit();
                    e.putString("token", result.getString("token"));
                    e.putString("name", name);
                    e.putString("apellido", "");
                    e.putString("email", result.optString("email"));
                    e.putString("genero", "");
                    e.putString("birthday", "");
                    e.putString("urlImagen", "");
                    e.commit();

                    progressDialog.dismiss();
                    loginSuccess(name, "", MODI_LOGIN);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int code) {
                Toast.makeText(getApplicationContext(), "Usuario o contraseña incorrectos", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }

            @Override
            public void onInternetFailure(int code) {
                Toast.makeText(getApplicationContext(), "No se encontró conexión a Internet" + code, Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        });
    }

    public void showRegisterView(View v) {
        startActivity(new Intent(this, RegisterScreen.class));
    }

    /**
     * A guest has the name "guest" and no token; RestaurantScreen asks a guest to register before
     * scanning, the user screen and the order.
     */
    public void enterAsGuest(View v) {
        sp.edit().putString("name", "guest").commit();
        loginSuccess("guest", "", 0);
    }
}
