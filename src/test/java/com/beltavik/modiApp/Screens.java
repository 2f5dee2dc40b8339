package com.beltavik.modiApp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import stubserver.ApiServer;

/**
 * Test helpers: the stand-in API server (one for the whole run, modi.server pointed at it), the
 * app's preferences, waiting for replies on the main looper, and following started screens.
 */
public final class Screens {
    private static ApiServer server;
    private static String base;

    public static synchronized ApiServer server() throws Exception {
        if (server == null) {
            server = new ApiServer();
            base = server.start();
            System.setProperty("modi.server", base);
        }
        return server;
    }

    /** Signs the app's package, as an installed app is signed (SplashScreen logs its digest). */
    public static void signPackage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("30820122300d06092a")};
    }

    public static String serverAddress() throws Exception {
        server();
        return base;
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.siteldisolutions.modi.MODIApp", Context.MODE_PRIVATE);
    }

    /** Lets the main looper run until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 2000 && !met; i++) {
            TimeUnit.MILLISECONDS.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            met = condition.getAsBoolean();
        }
        assertTrue("timed out", met);
    }

    /** The screen that activity starts next, once it has started one. */
    public static Intent next(Activity activity) throws InterruptedException {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Starts the screen the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** A registered user with a stored token, as after signing in. */
    public static void signIn(String name) throws Exception {
        register(name);
        JSONObject login = new JSONObject(post("users/login/", "{\"username\":\"" + name + "\",\"password\":\"pw\"}"));
        prefs().edit().putString("token", login.getString("token")).putString("name", name).commit();
    }

    /** A user registered on the server with the password "pw". */
    public static void register(String name) throws Exception {
        server();
        post("users/register/", "{\"username\":\"" + name + "\",\"password\":\"pw\",\"email\":\"" + name + "@mail.com\"}");
    }

    /** The server's answer to a GET of path, with the stored token. */
    public static String get(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        connection.setRequestProperty("Authorization", "Token " + prefs().getString("token", ""));
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Whether the image view shows the drawable resource. */
    public static boolean shows(View image, int drawable) {
        return shadowOf(((android.widget.ImageView) image).getDrawable()).getCreatedFromResId() == drawable;
    }

    private static String post(String path, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The texts of the visible TextViews (and buttons) below view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence shown = text.length() > 0 ? text : ((TextView) view).getHint();
            if (shown != null) {
                texts.add(shown.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
