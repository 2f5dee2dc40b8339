/*
 * Robolectric tests of where SplashScreen sends the user, plus checks that Rating and
 * UnderConstruction inflate their layouts. Each splash is built through its full lifecycle with
 * setup(). Its next started intent then shows the route: LoginActivity without a stored token,
 * DiscoverScreen with one. Screens.server and Screens.signPackage run before each test.
 */
package com.beltavik.modiApp.activities;

import static com.beltavik.modiApp.Screens.next;
import static com.beltavik.modiApp.Screens.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;


import com.beltavik.modiApp.R;
import com.beltavik.modiApp.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Before
    public void signPackage() throws Exception {
        Screens.server();
        Screens.signPackage();
    }

    @Test
    public void withoutTokenOpensLoginAndClearsPreferences() throws Exception {
        // A pedidoActual value is planted so the test can see preferences being wiped on the path
        // with no token.
        prefs().edit().putString("pedidoActual", "[]").commit();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // One picture for the hour: breakfast, lunch or dinner.
        int shown = 0;
        // Exactly one of the three meal pictures must be visible, whatever hour the test runs at.
        for (int picture : new int[]{R.id.splash_desayuno, R.id.splash_comida, R.id.splash_cena}) {
            shown += splash.findViewById(picture).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(1, shown);
        assertEquals(LoginActivity.class.getName(), next(splash).getComponent().getClassName());
        assertNull(prefs().getString("pedidoActual", null));
    }

    @Test
    public void withTokenOpensDiscoverScreen() throws Exception {
        // With a token stored the splash keeps it, so the wipe happens only on the path with no
        // token.
        prefs().edit().putString("token", "abc").commit();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(DiscoverScreen.class.getName(), next(splash).getComponent().getClassName());
        assertEquals("abc", prefs().getString("token", null));
    }

    @Test
    public void ratingDialogShowsItsLayout() {
        UnderConstruction host = Robolectric.buildActivity(UnderConstruction.class).setup().get();
        new Rating().show(host.getFragmentManager(), "rating");
        // DialogFragment.show commits a fragment transaction that runs on the main looper; idling
        // the looper makes the dialog exist before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.rating_accept));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.r5));
    }

    @Test
    public void underConstructionShowsItsLayout() {
        UnderConstruction screen = Robolectric.buildActivity(UnderConstruction.class).setup().get();
        assertNotNull(screen.findViewById(R.id.under_construction_text));
    }
}
