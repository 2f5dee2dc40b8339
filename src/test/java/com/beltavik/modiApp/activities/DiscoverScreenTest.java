/*
 * Drives DiscoverScreen against the local API server that Screens starts. Its four rows of
 * restaurants fill from the server one tag at a time. A tap on a restaurant image, or a scanned
 * code, starts RestaurantScreen with that restaurant's id as a string. A stopped server leads to
 * the connection-error toast and leaves the rows empty. Rows arrive asynchronously, so each check
 * first waits on the main looper through waitFor.
 */
package com.beltavik.modiApp.activities;

import static com.beltavik.modiApp.Screens.next;
import static com.beltavik.modiApp.Screens.open;
import static com.beltavik.modiApp.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltavik.modiApp.R;
import com.beltavik.modiApp.Screens;
import com.google.zxing.client.android.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class DiscoverScreenTest {

    @Before
    public void startServer() throws Exception {
        // Screens.server starts the server only once per run; here it just makes sure the server
        // is up and that modi.server points at it.
        Screens.server();
    }

    private static String name(LinearLayout row, int position) {
        return ((TextView) row.getChildAt(position).findViewById(R.id.restaurantNamePreview)).getText().toString();
    }

    @Test
    public void eachRowShowsTheRestaurantsOfItsTagAndATapOpensOne() throws Exception {
        DiscoverScreen discover = open(DiscoverScreen.class);
        LinearLayout popular = (LinearLayout) discover.findViewById(R.id.linear_layout1);
        // The popular row is filled after a reply, so the assertions wait until it holds all three
        // restaurants.
        waitFor(() -> popular.getChildCount() == 3);
        assertEquals("La Terraza", name(popular, 0));
        assertEquals("Café Central", name(popular, 2));
        assertEquals(View.VISIBLE, popular.getChildAt(0).findViewById(R.id.badge).getVisibility());
        assertEquals(View.INVISIBLE, popular.getChildAt(1).findViewById(R.id.badge).getVisibility());
        // The other rows ask the server for their own tag (seed.json's "tags").
        LinearLayout ads = (LinearLayout) discover.findViewById(R.id.linear_layout2);
        LinearLayout recent = (LinearLayout) discover.findViewById(R.id.linear_layout3);
        LinearLayout recommended = (LinearLayout) discover.findViewById(R.id.linear_layout4);
        // Each of the other three rows loads on its own request, so the wait covers all of them
        // before any count is checked.
        waitFor(() -> ads.getChildCount() > 0 && recent.getChildCount() > 0 && recommended.getChildCount() > 0);
        assertEquals(1, ads.getChildCount());
        assertEquals("La Terraza", name(ads, 0));
        assertEquals(2, recent.getChildCount());
        assertEquals("Pizzería Napoli", name(recent, 0));
        assertEquals("Café Central", name(recent, 1));
        assertEquals(1, recommended.getChildCount());
        assertEquals("Pizzería Napoli", name(recommended, 0));

        // Opened without extras (as SplashScreen opens it): they are passed on as null.
        recent.getChildAt(0).findViewById(R.id.imgnet).performClick();
        Intent restaurant = next(discover);
        assertEquals(RestaurantScreen.class.getName(), restaurant.getComponent().getClassName());
        // The first recent restaurant, Pizzería Napoli, is passed on with its id 2 as a string.
        assertEquals("2", restaurant.getStringExtra("restaurantTagID"));
        assertNull(restaurant.getStringExtra("username"));
    }

    @Test
    public void scannedCodeOpensThatRestaurant() throws Exception {
        DiscoverScreen discover = open(DiscoverScreen.class);
        discover.findViewById(R.id.scan_button).performClick();
        Intent scan = next(discover);
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        // Feeds back the capture screen's result with the decoded text 3 under the extra Decoded;
        // DiscoverScreen passes it on unchanged as the restaurant id.
        shadowOf(discover).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("Decoded", "3"));
        Intent restaurant = next(discover);
        assertEquals(RestaurantScreen.class.getName(), restaurant.getComponent().getClassName());
        assertEquals("3", restaurant.getStringExtra("restaurantTagID"));
    }

    @Test
    public void serverDownShowsTheErrorToast() throws Exception {
        ApiServer server = Screens.server();
        // The server is shared by every test in the run, so the finally block starts it again even
        // when an assertion fails.
        server.stop();
        try {
            DiscoverScreen discover = open(DiscoverScreen.class);
            waitFor(() -> "Error al conectar con el servidor, intente más tarde".equals(ShadowToast.getTextOfLatestToast()));
            // A failed request adds no restaurant to the popular row.
            assertEquals(0, ((LinearLayout) discover.findViewById(R.id.linear_layout1)).getChildCount());
        } finally {
            server.start();
        }
    }
}
