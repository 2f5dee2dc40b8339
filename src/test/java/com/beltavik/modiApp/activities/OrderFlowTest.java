/*
 * Covers the ordering path through several screens. MenuScreen adds tapped dishes to the current
 * order, kept in preferences as a JSON array under pedidoActual. ManagerQR stores a scanned
 * restaurant and table, or refuses a malformed code. OrderScreen lists, totals, deletes, cancels
 * and sends the order; HistoryScreen and TicketScreen then show the sent order as read back from
 * the server. Tests set up state by writing preferences before a screen opens. A dialog is
 * confirmed by pressing its positive button and idling the main looper.
 */
package com.beltavik.modiApp.activities;

import static com.beltavik.modiApp.Screens.next;
import static com.beltavik.modiApp.Screens.open;
import static com.beltavik.modiApp.Screens.prefs;
import static com.beltavik.modiApp.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltavik.modiApp.R;
import com.beltavik.modiApp.Screens;
import com.google.zxing.client.android.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderFlowTest {
    /**
     * Three dishes in the same fields MenuScreen writes. Their prices sum to 45.5 + 120 + 25 =
     * 190.5, the total checked on the order and ticket screens.
     */
    private static final String ORDER = "[{\"id\":1,\"id_producto\":101,\"platillo\":\"Sopa de tortilla\",\"precio\":45.5,\"personalizacion\":\"\"},"
            + "{\"id\":2,\"id_producto\":104,\"platillo\":\"Mole poblano\",\"precio\":120,\"personalizacion\":\"\"},"
            + "{\"id\":3,\"id_producto\":105,\"platillo\":\"Agua de jamaica\",\"precio\":25,\"personalizacion\":\"\"}]";

    @Before
    public void startServer() throws Exception {
        Screens.server();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted, so the screen has changed before the assertions
        // run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void menuListsCategoriesAndATapAddsTheDishToTheOrder() throws Exception {
        MenuScreen menu = open(new Intent(RuntimeEnvironment.getApplication(), MenuScreen.class)
                .putExtra("restaurantID", 1).putExtra("headerImg", ""));
        LinearLayout list = (LinearLayout) menu.findViewById(R.id.menu_list);
        // Eight children: the Entradas header at 0 with dishes at 1 and 2, Platos fuertes at 3
        // with 4 and 5, and Bebidas at 6 with its dish at 7.
        waitFor(() -> list.getChildCount() == 8);
        assertEquals("Entradas", text(list.getChildAt(0)));
        assertEquals("Platos fuertes", text(list.getChildAt(3)));
        assertEquals("Bebidas", text(list.getChildAt(6)));
        assertEquals("$60", text(list.getChildAt(2).findViewById(R.id.dish_price_label)));

        // Child 2 is Guacamole and child 7 is Agua de jamaica, so the order gets them in that
        // sequence.
        list.getChildAt(2).performClick();
        list.getChildAt(7).performClick();
        assertEquals("Agua de jamaica agregado a su pedido", ShadowToast.getTextOfLatestToast());
        JSONArray order = new JSONArray(prefs().getString("pedidoActual", null));
        assertEquals(2, order.length());
        JSONObject guacamole = order.getJSONObject(0);
        // Entries are numbered from 1 in the sequence they were added, independent of the product
        // id: Guacamole gets 1 with product 102, and the second dish gets 2.
        assertEquals(1, guacamole.getInt("id"));
        assertEquals(102, guacamole.getInt("id_producto"));
        assertEquals("Guacamole", guacamole.getString("platillo"));
        assertEquals(60, guacamole.getDouble("precio"), 0);
        assertEquals("", guacamole.getString("personalizacion"));
        assertEquals(2, order.getJSONObject(1).getInt("id"));
    }

    /**
     * Opening ManagerQR starts the capture screen at once. After the scan result is fed back, the
     * manager finishes whether or not the code was accepted.
     */
    private static ManagerQR scan(String code) throws Exception {
        ManagerQR manager = open(ManagerQR.class);
        Intent capture = next(manager);
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        shadowOf(manager).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("Decoded", code));
        assertTrue(manager.isFinishing());
        return manager;
    }

    @Test
    public void scannedTableIsStoredAndOpensItsRestaurant() throws Exception {
        // A code of the form restaurant,table: "2,7" stores restaurant 2 and table 7 as strings,
        // then opens restaurant 2.
        Intent restaurant = next(scan("2,7"));
        assertEquals(RestaurantScreen.class.getName(), restaurant.getComponent().getClassName());
        assertEquals("2", restaurant.getStringExtra("restaurantTagID"));
        assertEquals("2", prefs().getString("RestaurantID", null));
        assertEquals("7", prefs().getString("Mesa", null));
    }

    @Test
    public void codeThatIsNotATableIsRefused() throws Exception {
        // Each code fails in its own way: "hola" has no comma, "x,3" has a non-numeric restaurant,
        // and "3," has an empty table.
        for (String code : new String[]{"hola", "x,3", "3,"}) {
            ManagerQR manager = scan(code);
            assertEquals("Código QR no válido", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(manager).getNextStartedActivity());
        }
        // None of the refused codes stored a restaurant or a table.
        assertNull(prefs().getString("RestaurantID", null));
        assertNull(prefs().getString("Mesa", null));
    }

    @Test
    public void orderListsItsDishesAndDeletesOne() throws Exception {
        prefs().edit().putString("pedidoActual", ORDER).commit();
        OrderScreen screen = open(OrderScreen.class);
        LinearLayout items = (LinearLayout) screen.findViewById(R.id.item_list);
        assertEquals(3, items.getChildCount());
        assertEquals("Mole poblano", text(items.getChildAt(1).findViewById(R.id.dish_label)));
        // The total is the sum of the three ORDER prices, 190.5.
        assertEquals("$190.5", text(screen.findViewById(R.id.total_text)));
        // No table scanned: the order cannot be sent nor cancelled.
        assertFalse(screen.findViewById(R.id.order_buttonx).isEnabled());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.cancel_order).getVisibility());

        // Deletes the second dish, Mole poblano, after the confirmation dialog.
        items.getChildAt(1).findViewById(R.id.btn_delete).performClick();
        confirm();
        assertEquals(2, items.getChildCount());
        assertEquals("Agua de jamaica", text(items.getChildAt(1).findViewById(R.id.dish_label)));
        // Removing Mole poblano (120) leaves 45.5 + 25 = 70.5, and the stored array shrinks to two
        // entries as well.
        assertEquals("$70.5", text(screen.findViewById(R.id.total_text)));
        assertEquals(2, new JSONArray(prefs().getString("pedidoActual", null)).length());
    }

    @Test
    public void cancellingDropsTheOrderAndTheTable() throws Exception {
        prefs().edit().putString("pedidoActual", ORDER).putString("RestaurantID", "1").putString("Mesa", "4").commit();
        OrderScreen screen = open(OrderScreen.class);
        // With a restaurant and table stored, the send button is enabled.
        assertTrue(screen.findViewById(R.id.order_buttonx).isEnabled());
        screen.findViewById(R.id.cancel_order).performClick();
        confirm();
        // Cancelling clears both the order and the table from preferences and closes the screen.
        assertNull(prefs().getString("pedidoActual", null));
        assertNull(prefs().getString("Mesa", null));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void sentOrderIsATicketInTheHistory() throws Exception {
        // signIn stores the user's token in preferences before the order is sent.
        Screens.signIn("ximena");
        prefs().edit().putString("pedidoActual", ORDER).putString("RestaurantID", "1").putString("Mesa", "4").commit();
        OrderScreen order = open(OrderScreen.class);
        order.findViewById(R.id.order_buttonx).performClick();
        confirm();
        // After sending, the screen starts DiscoverScreen and removes the order and the restaurant
        // from preferences.
        assertEquals(DiscoverScreen.class.getName(), next(order).getComponent().getClassName());
        assertNull(prefs().getString("pedidoActual", null));
        assertNull(prefs().getString("RestaurantID", null));

        HistoryScreen history = open(HistoryScreen.class);
        LinearLayout tickets = (LinearLayout) history.findViewById(R.id.historyList);
        waitFor(() -> tickets.getChildCount() == 1);
        // The ticket row reads the local date as yyyy-MM-dd, then the restaurant name, here La
        // Terraza for restaurant 1.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today + " La Terraza", text(tickets.getChildAt(0).findViewById(R.id.ticketInfo)));
        assertEquals(View.GONE, history.findViewById(R.id.loadingPanel).getVisibility());

        tickets.getChildAt(0).findViewById(R.id.ticketInfo).performClick();
        // The controller is kept so that the ticket can later be driven through its lifecycle.
        ActivityController<TicketScreen> shown = Robolectric.buildActivity(TicketScreen.class, next(history)).setup();
        TicketScreen ticket = shown.get();
        LinearLayout dishes = (LinearLayout) ticket.findViewById(R.id.item_list);
        waitFor(() -> ticket.findViewById(R.id.loadingPanel).getVisibility() == View.GONE);
        assertEquals(3, dishes.getChildCount());
        assertEquals("Sopa de tortilla", text(dishes.getChildAt(0).findViewById(R.id.dish_label)));
        // Dish prices on the ticket have no dollar sign, while the total is prefixed with "$ " and
        // a space, unlike the order screen's $190.5.
        assertEquals("120", text(dishes.getChildAt(1).findViewById(R.id.dish_price_label)));
        assertEquals(today, text(ticket.findViewById(R.id.title_label)));
        assertEquals("$ 190.5", text(ticket.findViewById(R.id.total_text)));

        // Back on the ticket after leaving it: onStart prints it again, in place of the old rows.
        View first = dishes.getChildAt(0);
        // Leaving and coming back runs onStart again. The wait ends once the rows have been
        // replaced, and the count staying at 3 shows the old rows were cleared, not added to.
        shown.pause().stop().start().resume();
        waitFor(() -> dishes.getChildCount() != 3 || dishes.getChildAt(0) != first);
        assertEquals(3, dishes.getChildCount());
        assertEquals("$ 190.5", text(ticket.findViewById(R.id.total_text)));
    }
}
