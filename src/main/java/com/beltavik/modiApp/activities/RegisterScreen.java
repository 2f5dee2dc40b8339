/*
 * Registers a new account and then logs in with the same name and password, so the user arrives on
 * DiscoverScreen already signed in. registerUser checks that all four fields are filled and the
 * passwords match, shows a progress dialog, calls ApiModi.register and, from its success callback,
 * ApiModi.logIn. A successful login stores the token and profile fields in the preferences file
 * that PerfilScreen reads, then replaces the task with DiscoverScreen. Each failure shows a toast
 * and closes the progress dialog.
 */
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

public class RegisterScreen extends Activity {

    private ApiModi modi;
    private ProgressDialog progressDialog;
    private SharedPreferences sp;
    /**
     * Passed to DiscoverScreen as the session extra.
     */
    private static final int MODI_LOGIN = 1;

    private TextView nameText,emailText,passText,passText2;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_screen);

        nameText = (TextView) findViewById(R.id.user_edit_text2);
        emailText = (TextView) findViewById(R.id.email_edit_text);
        passText = (TextView) findViewById(R.id.pass_edit_text);
        passText2 = (TextView) findViewById(R.id.password_verify_edit_text);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Preferences and client are set up in onStart, and registerUser relies on both.
        sp = getSharedPreferences(
                "com.siteldisolutions.modi.MODIApp", Context.MODE_PRIVATE);
        modi =  new ApiModi(this);
    }

    private void loginSuccess(String username, String urlImage,int session){
        Intent discover = new Intent(this, DiscoverScreen.class);
        discover.putExtra("username",username);
        discover.putExtra("url_user_image",urlImage);
        discover.putExtra("session",session);
        // NEW_TASK together with CLEAR_TASK empties the back stack, so Back from DiscoverScreen
        // does not return to registration.
        discover.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(discover);
        finish();
    }

    public void registerUser(View v){

        // Read once into finals so the nested callbacks can use them after this method returns.
        final String pass1 = passText.getText().toString(),pass2 = passText2.getText().toString(),name = nameText.getText().toString(),emailTemp = emailText.getText().toString();

        // The empty checks use exact equality, so a field holding only spaces counts as filled.
        if (name.equals("") || pass1.equals("") || pass2.equals("") || emailTemp.equals("")){
            Toast.makeText(this,"Ingrese la información requerida",Toast.LENGTH_SHORT).show();
        }else if (pass1.equals(pass2)) {

            // Every path below dismisses this dialog, success before it leaves the screen through
            // loginSuccess.
            progressDialog =  ProgressDialog.show(this,"","Iniciando sesión...",true);


            modi.register(name, pass1, emailTemp, "Register", new ApiModi.registerCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    // Una vez registrado, logueamos al usuario.
                    modi.logIn(name, pass1, "LoginRegister", new ApiModi.logInCallback() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            try {
                                SharedPreferences.Editor e = sp.edit();
                                e.putString("token",result.getString("token"));
                                // apellido, genero, birthday and urlImagen start empty;
                                // PerfilScreen shows these values.
                                e.putString("name",nameText.getText().toString());
                                e.putString("apellido","");
                                e.putString("email",emailText.getText().toString());
                                e.putString("genero","");
                                e.putString("birthday","");
                                e.putString("urlImagen","");

                                // commit writes the file before returning, ahead of the switch to
                                // DiscoverScreen.
                                e.commit();

                                // Proceso exitoso. Cerramos RegisterScreen e iniciamos DiscoverScreen
                                progressDialog.dismiss();
                                loginSuccess(nameText.getText().toString(),"",MODI_LOGIN);
                                finish();

                            } catch (Exception e) {
                                // Reached when the login result has no token string; nothing has
                                // been saved then, because commit comes after the token read.
                                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                            }
                        }

                        @Override
                        public void onFailure(int code) {
                            // Registration already succeeded at this point, so only the login step
                            // failed.
                            Toast.makeText(getApplicationContext(), "Error Intente de nuevo", Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onInternetFailure(int code) {
                            Toast.makeText(getApplicationContext(), "No se encontró conexión a Internet" + code, Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }
                    });
                }

                @Override
                public void onFailure(int code) {
                    Toast.makeText(getApplicationContext(), "Error al registrar", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }

                @Override
                public void onInternetFailure(int code) {
                    Toast.makeText(getApplicationContext(), "No se encontró conexión a Internet" + code, Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            });



        }else{
            Toast.makeText(getApplicationContext(), "Las contraseñas no concuerdan", Toast.LENGTH_SHORT).show();
        }
    }
}
