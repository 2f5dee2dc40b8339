/*
 * Robolectric tests that open RestaurantScreen for a restaurant id and check its details and
 * opening times, the favourite box, the star-rating dialog and the hand-off to the map.
 * openRestaurant is the shared entry point. It puts the id in the "restaurantTagID" extra, opens
 * the screen through Screens.open and polls until the name view holds text, so the assertions
 * never run against an unloaded screen. Within each test, changes made on the server and in the
 * local Database carry from one step to the next, so the order of the clicks matters.
 */
package com.beltavik.modiApp.activities;

import static com.beltavik.modiApp.Screens.get;
import static com.beltavik.modiApp.Screens.next;
import static com.beltavik.modiApp.Screens.open;
import static com.beltavik.modiApp.Screens.shows;
import static com.beltavik.modiApp.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.beltavik.modiApp.R;
import com.beltavik.modiApp.Screens;
import com.beltavik.modiApp.extras.Database;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RestaurantScreenTest {

    @Before
    public void startServer() throws Exception {
        // This runs before every test, and the server reads through get below expect it to have
        // run.
        Screens.server();
    }

    /**
     * The cast throws ClassCastException if the id does not name a TextView.
     */
    private static String text(RestaurantScreen screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static RestaurantScreen openRestaurant(String id) throws Exception {
        RestaurantScreen screen = open(new Intent(RuntimeEnvironment.getApplication(), RestaurantScreen.class)
                .putExtra("restaurantTagID", id));
        // The name view gaining text is the sign that the details arrived; waitFor polls until
        // then, and any view read before this point would still be empty.
        waitFor(() -> text(screen, R.id.restaurant_name_text).length() > 0);
        return screen;
    }

    @Test
    public void showsTheRestaurantAndItsTimes() throws Exception {
        RestaurantScreen screen = openRestaurant("1");
        assertEquals("La Terraza", text(screen, R.id.restaurant_name_text));
        assertEquals("Av. Reforma #120 int. B", text(screen, R.id.address_restaurant));
        assertEquals("5551234567", text(screen, R.id.telefono_text));
        assertEquals("Cocina mexicana con vista al parque.", text(screen, R.id.restaurant_description_text));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.menu_button).getVisibility());
        // Rating 4.5 (ranks 4 and 5) shows four full stars.
        assertTrue(shows(screen.findViewById(R.id.r4), R.drawable.rating_full));
        assertTrue(shows(screen.findViewById(R.id.r5), R.drawable.rating_empty));

        // The opening times arrive apart from the details, so they need their own wait: a loaded
        // name does not mean horario_text is filled.
        waitFor(() -> text(screen, R.id.horario_text).length() > 0);
        // Each day range and its hours take one line each, and every line ends in a newline, the
        // last one too.
        assertEquals("Lun-Vie\nde 9:00 a 18:00\nSab-Dom\nde 10:00 a 16:00\n", text(screen, R.id.horario_text));
        assertEquals("Horario", text(screen, R.id.horario_restaurant));
    }

    @Test
    public void favouriteBoxMarksAndUnmarksOnTheServerAndLocally() throws Exception {
        // The session is set up before the screen opens, so the clicks below act for a known user.
        Screens.signIn("vero");
        RestaurantScreen screen = openRestaurant("1");
        CheckBox favorite = (CheckBox) screen.findViewById(R.id.favorite_restaurant);
        assertFalse(favorite.isChecked());
        // The local favourites table is opened directly to check that the click writes there as
        // well as to the server.
        Database local = new Database(RuntimeEnvironment.getApplication(), Database.RESTAURANT_FAVORITE);

        favorite.performClick();
        // The local row is checked only once the server shows the mark, so the test expects both
        // writes to be done by then.
        waitFor(() -> favoriteOnServer());
        assertTrue(local.getRestaurant("1"));
        // A freshly opened screen must read the mark back as checked, not carry it over from the
        // clicked instance.
        assertTrue(((CheckBox) openRestaurant("1").findViewById(R.id.favorite_restaurant)).isChecked());

        // A second click on the same box unmarks it, and the wait now polls for the flag to turn
        // false.
        favorite.performClick();
        waitFor(() -> !favoriteOnServer());
        assertFalse(local.getRestaurant("1"));
    }

    /**
     * Checked exceptions become AssertionError, so a failed fetch or parse fails the test instead
     * of reading as false.
     */
    private static boolean favoriteOnServer() {
        try {
            return new JSONObject(get("restaurants/1/")).getBoolean("favorite");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void savedRatingComesBackAsTheUsersRankAndMovesTheRating() throws Exception {
        Screens.signIn("wendy");
        RestaurantScreen screen = openRestaurant("2");
        assertTrue(shows(screen.findViewById(R.id.r3), R.drawable.rating_full));
        assertTrue(shows(screen.findViewById(R.id.r4), R.drawable.rating_empty));

        // Tapping any star on the screen only opens the dialog; the saved value comes from the
        // dialog's own r5, not from r1.
        screen.findViewById(R.id.r1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.r5).performClick();
        dialog.findViewById(R.id.rating_accept).performClick();
        waitFor(() -> {
            try {
                // The saved rank is compared as exact text, so the reply must have no spaces or
                // extra fields.
                return get("restaurants/2/rank/").equals("[{\"rating\":5}]");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        screen.findViewById(R.id.r2).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // The new dialog loads the user's saved rank, so its fifth star fills only once that fetch
        // returns.
        waitFor(() -> shows(again.findViewById(R.id.r5), R.drawable.rating_full));
        // A star tapped in a dialog that was closed unsaved is not sent by the next dialog's Save.
        again.findViewById(R.id.r2).performClick();
        again.cancel();
        // A third dialog is opened and saved without any star being tapped in it.
        screen.findViewById(R.id.r3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rating_accept).performClick();
        // Nothing can be observed when no request is made, so the test sleeps a fixed 200 ms
        // before checking that the rank is still 5.
        Thread.sleep(200);
        assertEquals("[{\"rating\":5}]", get("restaurants/2/rank/"));

        // Ranks 3 and 5: the rating is now 4.
        RestaurantScreen reopened = openRestaurant("2");
        assertTrue(shows(reopened.findViewById(R.id.r4), R.drawable.rating_full));
        assertTrue(shows(reopened.findViewById(R.id.r5), R.drawable.rating_empty));
    }

    @Test
    public void mapShowsTheRestaurantsCoordinates() throws Exception {
        RestaurantScreen screen = openRestaurant("1");
        screen.findViewById(R.id.map_button).performClick();
        // Opening the map intent is expected to send straight on to a geo VIEW intent and to
        // finish MapScreen itself.
        MapScreen map = open(next(screen));
        Intent geo = next(map);
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // The same coordinate pair appears twice, once as the geo position and once as the q=
        // query.
        assertEquals("geo:19.4326,-99.1332?q=19.4326,-99.1332", geo.getData().toString());
        assertTrue(map.isFinishing());
    }
}
