/*
 * Exercises FavoritesScreen and the local Database behind it. It covers saving a restaurant and a
 * dish from their own screens and deleting one row by long press. It also covers reloading after a
 * row vanished from the database, a background load that ends after its list fragment was removed,
 * and recreating a list fragment built without arguments. Last, it checks how CustomAdapter
 * renders order and history rows. Where a test concerns only the list, Database rows are written
 * directly. Every list check waits on the main looper until the adapter has the expected count and
 * first name.
 */
package com.beltavik.modiApp.activities;

import static com.beltavik.modiApp.Screens.open;
import static com.beltavik.modiApp.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beltavik.modiApp.R;
import com.beltavik.modiApp.Screens;
import com.beltavik.modiApp.extras.CustomAdapter;
import com.beltavik.modiApp.extras.Database;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        Screens.server();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The favourites list once it shows count rows, the first one named first. */
    private static ListView list(FavoritesScreen screen, int count, String first) throws InterruptedException {
        ListView list = (ListView) screen.findViewById(R.id.favorites_list);
        // Comparing the first row's name as well means a stale adapter with the same count as the
        // expected list cannot end the wait early.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count
                && first.equals(text(row(list, 0), R.id.name_order_label)));
        return list;
    }

    private static View row(ListView list, int position) {
        // getView with no convertView builds a fresh row from the adapter, so the checks do not
        // depend on the ListView having laid out its children.
        return list.getAdapter().getView(position, null, list);
    }

    private static void delete(ListView list, int position) {
        // Calls the long-click listener directly, with position used as both position and id. It
        // then picks the dialog item at index 1, which removes the row.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Idling runs the work the deletion posted to the main looper, so the list is already
        // updated when it is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savedRestaurantAndDishShowInFavorites() throws Exception {
        Screens.signIn("yolanda");
        RestaurantScreen restaurant = RestaurantScreenTest.openRestaurant("2");
        ((CheckBox) restaurant.findViewById(R.id.favorite_restaurant)).performClick();

        MenuScreen menu = open(new Intent(context, MenuScreen.class).putExtra("restaurantID", 2));
        LinearLayout dishes = (LinearLayout) menu.findViewById(R.id.menu_list);
        waitFor(() -> dishes.getChildCount() == 5);
        // Child 2 of the five is Cuatro quesos; a long click on a dish saves it as a favourite and
        // confirms it with a toast.
        dishes.getChildAt(2).performLongClick();
        assertEquals("Cuatro quesos guardado en favoritos", ShadowToast.getTextOfLatestToast());

        UserScreen user = open(UserScreen.class);
        user.findViewById(R.id.favorites_button).performClick();
        // The button only starts FavoritesScreen through an intent, so the test opens that intent
        // itself.
        FavoritesScreen favorites = open(shadowOf(user).getNextStartedActivity());
        ListView restaurants = list(favorites, 1, "Pizzería Napoli");
        // The extras line of a restaurant row begins with its id, here 2, followed by a line
        // break.
        assertTrue(text(row(restaurants, 0), R.id.extras_order_label).startsWith("RestaurantID: 2\n"));

        favorites.findViewById(R.id.favorite_dishes_button).performClick();
        ListView list = list(favorites, 1, "Cuatro quesos");
        // populateItems lays out the ListView's children so that performItemClick has a view to
        // click; the toast then shows the dish's product id, 202.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        assertEquals("202", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingOneOfTwoDishesKeepsTheOther() throws Exception {
        Database database = new Database(context, Database.DISH_FAVORITE);
        database.saveDishToFavorite("101", "Sopa de tortilla", "sin queso", "", "[]");
        database.saveDishToFavorite("103", "Enchiladas verdes", "picantes", "", "[]");
        FavoritesScreen favorites = open(FavoritesScreen.class);
        favorites.findViewById(R.id.favorite_dishes_button).performClick();
        ListView list = list(favorites, 2, "Sopa de tortilla");
        // The second row's tag is kept so that, after the deletion, the test can show the
        // surviving row still carries its own tag and not one shifted from another record.
        String secondId = (String) row(list, 1).getTag();

        delete(list, 0);
        View left = row(list(favorites, 1, "Enchiladas verdes"), 0);
        // The kept dish still shows its note in quotes and keeps its row tag; the tag under
        // R.id.key holds its product id, 103.
        assertEquals("'picantes'", text(left, R.id.personal_text_order_label));
        assertEquals(secondId, left.getTag());
        assertEquals("103", left.getTag(R.id.key));

        // Loaded again from the database.
        FavoritesScreen again = open(FavoritesScreen.class);
        // A newly opened screen reads the database again, which shows the deletion was stored and
        // not only removed from the adapter.
        again.findViewById(R.id.favorite_dishes_button).performClick();
        list(again, 1, "Enchiladas verdes");
    }

    @Test
    public void deletingOneOfTwoRestaurantsKeepsTheOther() throws Exception {
        Database database = new Database(context, Database.RESTAURANT_FAVORITE);
        database.saveRestaurantToFavorite("3", "Café Central", "");
        database.saveRestaurantToFavorite("1", "La Terraza", "");
        FavoritesScreen favorites = open(FavoritesScreen.class);
        ListView list = list(favorites, 2, "Café Central");
        String secondId = (String) row(list, 1).getTag();

        delete(list, 0);
        View left = row(list(favorites, 1, "La Terraza"), 0);
        assertEquals(secondId, left.getTag());
        // getRestaurant reports whether an id is stored: after deleting Café Central (3), only La
        // Terraza (1) remains.
        assertTrue(database.getRestaurant("1"));
        assertEquals(false, database.getRestaurant("3"));

        // Loaded again from the database.
        list(open(FavoritesScreen.class), 1, "La Terraza");
    }

    @Test
    public void reloadAfterTheLastFavouriteIsGoneShowsNoRows() throws Exception {
        Database database = new Database(context, Database.RESTAURANT_FAVORITE);
        database.saveRestaurantToFavorite("3", "Café Central", "");
        FavoritesScreen favorites = open(FavoritesScreen.class);
        ListView list = list(favorites, 1, "Café Central");
        // Unmarked on its own screen (RestaurantScreen.addFavorite) while the list was open.
        database.deleteRestaurant("3");

        // Pressing the restaurants button reloads from the database. With no rows left, the screen
        // shows the No hay registros toast and clears the adapter instead of keeping the stale
        // row.
        favorites.findViewById(R.id.favorite_restaurants_button).performClick();
        waitFor(() -> "No hay registros".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(list.getAdapter());
    }

    @Test
    public void loadThatEndsAfterTheListLeftIsDropped() throws Exception {
        // A paused executor holds AsyncTask background work until runAll. The load's background
        // part finishes before the fragment is removed, but its result, posted to the main looper,
        // runs only at the idle after the removal.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        FavoritesScreen favorites = open(FavoritesScreen.class);
        FragmentManager fragments = favorites.getSupportFragmentManager();
        Fragment list = fragments.findFragmentById(R.id.favorites_container);
        background.runAll();
        fragments.beginTransaction().remove(list).commit();
        fragments.executePendingTransactions();
        // The test has no assertion: it passes as long as delivering the result to the removed
        // fragment throws nothing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listWithoutArgumentsShowsTheSameListWhenRecreated() throws Exception {
        new Database(context, Database.DISH_FAVORITE).saveDishToFavorite("101", "Sopa de tortilla", "", "", "[]");
        ActivityController<FavoritesScreen> screen = Robolectric.buildActivity(FavoritesScreen.class).setup();
        // This fragment is made with the no-argument constructor and so has no arguments;
        // updateView(1) then shows the dish favourites.
        ListFragment bare = new ListFragment();
        screen.get().getSupportFragmentManager().beginTransaction().replace(R.id.favorites_container, bare).commit();
        screen.get().getSupportFragmentManager().executePendingTransactions();
        bare.updateView(1);
        list(screen.get(), 1, "Sopa de tortilla");

        // Recreating the activity rebuilds the fragment from saved state; the same dish list must
        // come back.
        screen.recreate();
        list(screen.get(), 1, "Sopa de tortilla");
    }

    @Test
    public void adapterShowsOrderAndHistoryRowsAndTheDatabaseDeletes() {
        String extras = "[{\"descripcion\":\"A\"},{\"descripcion\":\"B\"}]";
        Database orders = new Database(context, Database.ORDER_DATABASE);
        orders.saveToPedidos("101", "Sopa de tortilla", "45.5", "sin queso", extras, "");
        orders.saveToPedidos("102", "Guacamole", "60", "", "[]", "");
        Cursor c = orders.getFromPedidos();
        assertTrue(c.moveToFirst());
        // Builds an adapter from columns 0, 1, 2, 3, 5 and 6 of the first order row. Its first row
        // shows the price with a dollar sign, the note in single quotes, and each extra's
        // descripcion numbered from 1.
        View order = new CustomAdapter(context, list(c.getString(0)), list(c.getString(1)), list(c.getString(2)),
                list(c.getString(3)), list(c.getString(5)), list(c.getString(6))).getView(0, null, null);
        assertEquals("$45.5", text(order, R.id.price_order_label));
        assertEquals("'sin queso'", text(order, R.id.personal_text_order_label));
        assertEquals("Extras: 1.-A 2.-B ", text(order, R.id.extras_order_label));

        Database history = new Database(context, Database.HISTORY_DATABASE);
        history.saveToHistory(list("101"), list("Sopa de tortilla"), list("45.5"), list("sin queso"), list(extras), list(""));
        Cursor h = history.getFromHistory();
        assertTrue(h.moveToFirst());
        // The history constructor takes columns 7 and 8 as well, plus the HISTORY_DATABASE flag.
        // With these, the extras line ends with the date and time the order was sent.
        View sent = new CustomAdapter(context, list(h.getString(0)), list(h.getString(1)), list(h.getString(2)),
                list(h.getString(3)), list(h.getString(5)), list(h.getString(6)), list(h.getString(7)),
                list(h.getString(8)), Database.HISTORY_DATABASE).getView(0, null, null);
        assertEquals("$45.5", text(sent, R.id.price_order_label));
        assertTrue(text(sent, R.id.extras_order_label).matches(
                "Extras: 1\\.-A 2\\.-B , enviado el \\d{4}-\\d\\d-\\d\\d a las \\d\\d:\\d\\d:\\d\\d"));

        // deleteRecord removes one order by the id in column 0, leaving the other;
        // deleteAllInTable then empties the table.
        orders.deleteRecord(c.getString(0), Database.TABLE_NAME);
        assertEquals(1, orders.getFromPedidos().getCount());
        orders.deleteAllInTable(Database.TABLE_NAME);
        assertEquals(0, orders.getFromPedidos().getCount());
    }

    /**
     * Returns a growable list of the given values, the list form that CustomAdapter and
     * saveToHistory take.
     */
    private static ArrayList<String> list(String... values) {
        return new ArrayList<>(Arrays.asList(values));
    }
}
