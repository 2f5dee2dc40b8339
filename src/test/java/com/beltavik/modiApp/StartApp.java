package com.beltavik.modiApp;

import android.app.Activity;

import com.beltavik.modiApp.activities.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start where its host is Robolectric (README): starts the stand-in API server, points
 * modi.server at it, launches SplashScreen, lets the main looper run until the screen it opens is
 * started, starts that screen as Android would, and prints its class and visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("MODI cloud server (stand-in): " + Screens.serverAddress());
        Screens.signPackage();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Activity screen = Screens.open(Screens.next(splash));
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : Screens.texts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
