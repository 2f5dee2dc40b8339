/*
 * Shows a splash screen whose background and icon depend on the current hour, logs the app's
 * signing key hashes, then opens the next screen after half a second. splashScreen runs before the
 * timer is scheduled because it loads the preferences and the stored token that the timer task
 * reads. With no token the task wipes the preferences and opens LoginActivity, otherwise it opens
 * DiscoverScreen, and it finishes the splash either way.
 */
package com.beltavik.modiApp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.beltavik.modiApp.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;
import java.util.TimerTask;

public class SplashScreen extends Activity {

	Timer timer;
	SharedPreferences sp;	
	String token;
	private static final long DELAY_TIME = 500l;
    
    private static ImageView desayuno;
    private static ImageView comida;
    private static ImageView cena;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);		
				
		try {
			PackageInfo info = getPackageManager().getPackageInfo("com.beltavik.modiApp", PackageManager.GET_SIGNATURES);
			
			// Each signing signature is hashed with SHA and logged in Base64. Lookup errors are
			// only logged, and startup goes on.
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {			
			Log.d("Malaaaa:", "Mall");		
		} catch (NoSuchAlgorithmException e) {
			Log.d("Malaaaa2:", "Mall2");
		}
		
		desayuno = (ImageView)findViewById(R.id.splash_desayuno);
		comida = (ImageView)findViewById(R.id.splash_comida);
		cena = (ImageView)findViewById(R.id.splash_cena);
				
		splashScreen();		
		
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				
				Intent i;
				if(token == null){
					// With no stored token, every preference, including "name", is cleared with a
					// synchronous commit before the login screen opens.
					SharedPreferences.Editor spe = sp.edit();
					spe.clear();
					spe.commit();					
					i = new Intent(SplashScreen.this , LoginActivity.class);
				} else {
					i = new Intent(SplashScreen.this , DiscoverScreen.class);
				}
								
				startActivity(i);
				finish();	
			}
		};
		timer = new Timer();
		timer.schedule(task, DELAY_TIME);
	}
	
	private void splashScreen() {
		sp = getSharedPreferences("com.siteldisolutions.modi.MODIApp",
				Context.MODE_PRIVATE);
		Time time = new Time();
		time.setToNow();
		int hr = Integer.valueOf(time.format("%H"));
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.splash_layout);
		// The three bands cover every hour from 0 to 23, so exactly one branch runs: 09 takes the
		// first, 14 the second, and 23 or 02 the third.
		if (hr >= 4 && hr <= 13) {
			layout.setBackgroundColor(Color.parseColor("#92C03D"));
			desayuno.setVisibility(View.VISIBLE);
		} else if (hr >= 14 && hr <= 19) {
			comida.setVisibility(View.VISIBLE);
			layout.setBackgroundColor(Color.parseColor("#E64F24"));
		} else if (hr >= 20 || hr <= 3) {
			layout.setBackgroundColor(Color.parseColor("#3C144E"));
			cena.setVisibility(View.VISIBLE);						
		}		
		token = sp.getString("token", null);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Cancelling after super finishes the activity stops a task that has not yet run from
		// starting the next screen.
		timer.cancel();
	}
}
