/*
 * Stores the login state as a one-line JSON object in a private app file. Setters overwrite the
 * whole file, and readers parse its first line and read one key. All methods share the static
 * fileContext, which only isLogged, setLoggedIn and setLoggedOut assign, so one of those must run
 * before either getter.
 */
package com.beltavik.modiApp.extras;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>LogingHelper</h1> Escribe y lee en un archivo el estado del usuario
 * 
 */
public class LogingHelper {

	private static final String FILENAME = "modi_data";
	private static Context fileContext;

	LogingHelper() {
	}

	public static Boolean isLogged(Context applicationContext) {
		fileContext = applicationContext;

		JSONObject jObject;
		try {
			// With no file, loadFromFile returns an empty string, the parse throws, and the method
			// falls through to false.
			jObject = new JSONObject(loadFromFile());
			String logged = jObject.getString("logged");
			if (logged.equals("true"))
				return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return false;
	}

	public static void setLoggedIn(Context applicationContext, String username,
			String urlImageProfile) {
		fileContext = applicationContext;

		// Los valores se escapan para que el JSON guardado siga siendo válido
		saveToFile("{" + "\"logged\":\"true\"," + "\"username\":"
				+ JSONObject.quote(String.valueOf(username)) + ","
				+ "\"urlImageProfile\":"
				+ JSONObject.quote(String.valueOf(urlImageProfile)) + "}");
	}

	public static void setLoggedOut(Context applicationContext) {
		fileContext = applicationContext;

		// The username and image keys are dropped here, so after this write both getters return
		// null.
		saveToFile("{\"logged\":\"false\"}");
	}

	public static String getUsername() {
		JSONObject jObject;
		try {
			jObject = new JSONObject(loadFromFile());

			if (jObject != null) {
				// getString throws when the key is absent, as after setLoggedOut, and the catch
				// makes the method return null.
				return jObject.getString("username");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getUrlImageProfile() {
		JSONObject jObject;
		try {
			jObject = new JSONObject(loadFromFile());

			if (jObject != null) {
				return jObject.getString("urlImageProfile");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static void saveToFile(String data) {
		try {
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
					fileContext.openFileOutput(FILENAME, Context.MODE_PRIVATE));
			outputStreamWriter.write(data);
			outputStreamWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static String loadFromFile() {
		String ret = "";

		try {
			BufferedReader inputReader = new BufferedReader(
					new InputStreamReader(fileContext.openFileInput(FILENAME)));
			ret = inputReader.readLine();
			inputReader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return ret;
	}

}
