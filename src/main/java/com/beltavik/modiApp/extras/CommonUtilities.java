package com.beltavik.modiApp.extras;

import android.content.Context;
import android.content.Intent;

public final class CommonUtilities {

	// give your server registration url here
	public static final String SERVER_URL = "http://192.168.5.103/index_GCM.php"; 

	// Google project id
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Receivers must register for this exact action to get displayMessage broadcasts.
	 */
	public static final String DISPLAY_MESSAGE_ACTION = "com.beltavik.modi.DISPLAY_MESSAGE";

	public static final String EXTRA_MESSAGE = "message";

	/**
	 * Notifies UI to display a message.
	 * 
	 * @param context
	 *            application's context.
	 * @param message
	 *            message to be displayed.
	 */
	static void displayMessage(Context context, String message) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		// The text travels in the EXTRA_MESSAGE extra. The broadcast is sent without a permission,
		// so any registered receiver gets it.
		context.sendBroadcast(intent);
	}

}
