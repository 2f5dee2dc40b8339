package com.beltavik.modiApp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.facebook.login.LoginManager;
import com.beltavik.modiApp.R;
import com.beltavik.modiApp.apis.ApiModi;
import com.beltavik.modiApp.extras.ImageProfileHandler;
import com.beltavik.modiApp.extras.VolleyCon;

// This the user view
//It shows the information about the user like his picture
//and his name
//There are also options to log out, see the history, the profile, the orders, discover and scan

public class UserScreen extends Activity {

	private TextView userName;
	private ImageView userImage;
	private SharedPreferences sp;
	private Intent incomingIntent;
	private ApiModi modi;
	private static Typeface type_Light, type_bold;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_screen);
		userImage = (ImageView) findViewById(R.id.userImage);
		userName = (TextView) findViewById(R.id.userName_text);
		modi = new ApiModi(this);

	}

	/**
	 * Name and picture are reread from preferences on every start, so changes made on other
	 * screens show on return.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		sp = getSharedPreferences("com.siteldisolutions.modi.MODIApp", Context.MODE_PRIVATE);
		// With no stored "name", the label shows empty.
		userName.setText(sp.getString("name", null));
		
		incomingIntent = getIntent();

		String urlImage = sp.getString("urlImagen", null);

		// Without a stored image URL, the layout's own image stays.
		if (urlImage != null) {
			ImageLoader imageLoader = VolleyCon.getInstance(this)
					.getImageLoader();

			imageLoader.get(urlImage, new ImageLoader.ImageListener() {

				@Override
				public void onErrorResponse(VolleyError error) {

					userImage
							.setImageBitmap(ImageProfileHandler.getEllipseBitmap(
									BitmapFactory.decodeResource(
											getResources(), R.drawable.profile),
									1));

				}

				@Override
				public void onResponse(ImageLoader.ImageContainer response,
						boolean isImmediate) {

					// Volley can call onResponse first with a null bitmap, before the real load
					// finishes. The check skips that call.
					if (response.getBitmap() != null) {

						Bitmap bm = ImageProfileHandler.getEllipseBitmap(
								response.getBitmap(), 15);
						userImage.setImageBitmap(bm);

					}

				}
			});

		}

	}

	/**
	 * Sets the static typefaces on the fixed labels, and on Buttons nested one level inside
	 * LinearLayout children of user_main_layout.
	 */
	private void setFonts() {

		TextView welcome = (TextView) findViewById(R.id.welcome_text);
		TextView username = (TextView) findViewById(R.id.userName_text);
		Button logout = (Button) findViewById(R.id.logout_label);

		logout.setTypeface(type_Light);
		welcome.setTypeface(type_Light);
		username.setTypeface(type_bold);

		ViewGroup vg1 = (ViewGroup) findViewById(R.id.user_main_layout);

		// At i == getChildCount(), getChildAt returns null, which fails instanceof, so the last
		// pass does nothing.
		for (int i = 0; i <= vg1.getChildCount(); i++) {
			View child = vg1.getChildAt(i);
			if (child instanceof LinearLayout) {
				ViewGroup vg2 = (LinearLayout) child;
				for (int k = 0; k <= vg2.getChildCount(); k++) {
					View child2 = vg2.getChildAt(k);
					if (child2 instanceof Button) {
						Button b1 = (Button) child2;
						b1.setTypeface(type_Light);
					}
				}

			}

		}

	}

	// This is the logout method, it logs out from the API and from Facebook
	public void logout(View v) {
		// Signs out of both the API and Facebook before showing login.
		modi.logOut();
		LoginManager.getInstance().logOut();
		Intent intent = new Intent(this, LoginActivity.class);
		// CLEAR_TASK with NEW_TASK empties the back stack, so Back cannot return to signed-in
		// screens.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	// It takes you to the history screen (HistoryScreen)
	public void showHistory(View v) {
		Intent history = new Intent(UserScreen.this, HistoryScreen.class);
		startActivity(history);
	}

	// It takes you to the profile screen (PerfilScreen)
	public void showProfileView(View v) {
		Intent profile = new Intent(UserScreen.this, PerfilScreen.class);
		startActivity(profile);
	}

	// It takes you to the favourite restaurants and dishes (FavoritesScreen)
	public void showFavoritesView(View v) {
		Intent favorites = new Intent(UserScreen.this, FavoritesScreen.class);
		startActivity(favorites);
	}

	// It takes you to the scan view (ManagerQR)
	public void showScanView(View v) {
		Intent controlador = new Intent(UserScreen.this, ManagerQR.class);
		startActivity(controlador);
	}

	// It takes you to the Discover Screen (DiscoverScreen)
	public void showDiscoverView(View v) {
		Intent discoverView = new Intent(UserScreen.this, DiscoverScreen.class);
		startActivity(discoverView);
	}

	// It won't do anything because its the user screen
	public void showUserView(View v) {

	}

	// It takes you to the orders/ticket screen (OrderScreen)
	public void showTicketView(View v) {
		Intent orderView = new Intent(UserScreen.this, OrderScreen.class);
		startActivity(orderView);
	}

}
