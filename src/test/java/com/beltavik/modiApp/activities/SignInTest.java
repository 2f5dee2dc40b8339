/*
 * Robolectric tests of the account screens: sign-in, register, log-out, the user menu, guest
 * entry, the profile, LogingHelper's stored state and the Facebook button. Each test types into
 * EditTexts and clicks buttons. It then checks the next started activity and the token, name and
 * email values read back through prefs(). A refusal is proven by the latest toast together with no
 * activity being started. Screens.register and Screens.signIn prepare an account or session before
 * a screen opens.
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
import android.widget.EditText;
import android.widget.TextView;

import com.beltavik.modiApp.R;
import com.beltavik.modiApp.Screens;
import com.beltavik.modiApp.apis.ApiFb;
import com.beltavik.modiApp.extras.LogingHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void startServer() throws Exception {
        Screens.server();
    }

    /**
     * The cast assumes the id names an EditText; setting the text triggers nothing until a button
     * is clicked.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void waitForToast(String text) throws InterruptedException {
        // This polls for the toast, which is needed where the message follows a server reply;
        // checks made on the device show their toast at once.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signInStoresTheSessionAndOpensDiscover() throws Exception {
        // The lina account is created first, and the login below depends on it.
        Screens.register("lina");
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.user_edit_text, "lina");
        type(login, R.id.pass_edit_text, "pw");
        login.findViewById(R.id.login_button).performClick();

        assertEquals(DiscoverScreen.class.getName(), next(login).getComponent().getClassName());
        // Only the length is checked: 32 characters, the length of a UUID string with its four
        // dashes removed (36 - 4), which is how ApiServer.logIn makes tokens.
        assertEquals(32, prefs().getString("token", "").length());
        assertEquals("lina@mail.com", prefs().getString("email", null));
    }

    @Test
    public void wrongPasswordAndEmptyFieldAreRefused() throws Exception {
        Screens.register("marco");
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.user_edit_text, "marco");
        // With only the user name filled, the empty password is refused on the device with an
        // immediate toast, so no wait is needed.
        login.findViewById(R.id.login_button).performClick();
        assertEquals("Ingrese la información requerida", ShadowToast.getTextOfLatestToast());

        type(login, R.id.pass_edit_text, "wrong");
        // A wrong password has to be refused by the server, so this toast comes later and is
        // waited for.
        login.findViewById(R.id.login_button).performClick();
        waitForToast("Usuario o contraseña incorrectos");
        assertNull(prefs().getString("token", null));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginLinksToRegister() {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.register_button).performClick();
        assertEquals(RegisterScreen.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The email is built from the name and the first password is always "secreto"; passing any
     * other pass2 tests the mismatch check.
     */
    private static RegisterScreen fillRegister(String name, String pass2) {
        RegisterScreen register = open(RegisterScreen.class);
        type(register, R.id.user_edit_text2, name);
        type(register, R.id.email_edit_text, name + "@correo.mx");
        type(register, R.id.pass_edit_text, "secreto");
        type(register, R.id.password_verify_edit_text, pass2);
        register.findViewById(R.id.register_button).performClick();
        return register;
    }

    @Test
    public void registerSignsInAndOpensDiscover() throws Exception {
        RegisterScreen register = fillRegister("nora", "secreto");
        assertEquals(DiscoverScreen.class.getName(), next(register).getComponent().getClassName());
        assertEquals("nora", prefs().getString("name", null));
        assertEquals("nora@correo.mx", prefs().getString("email", null));
        assertEquals(32, prefs().getString("token", "").length());
    }

    @Test
    public void registerRefusesDifferentPasswordsAndTakenNames() throws Exception {
        // Passwords that do not match are caught on the device, so the toast is checked without
        // waiting.
        fillRegister("olga", "otro");
        assertEquals("Las contraseñas no concuerdan", ShadowToast.getTextOfLatestToast());

        // pablo is registered first, so the second attempt with that name is refused by the server
        // and its toast must be waited for.
        Screens.register("pablo");
        RegisterScreen register = fillRegister("pablo", "secreto");
        waitForToast("Error al registrar");
        assertNull(prefs().getString("token", null));
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void logoutClearsTheSessionAndOpensLogin() throws Exception {
        Screens.signIn("rosa");
        UserScreen user = open(UserScreen.class);
        assertEquals("rosa", ((TextView) user.findViewById(R.id.userName_text)).getText().toString());
        // After the click both token and name are gone and LoginActivity is the next screen.
        user.findViewById(R.id.logout_label).performClick();

        assertEquals(LoginActivity.class.getName(), next(user).getComponent().getClassName());
        assertNull(prefs().getString("token", null));
        assertNull(prefs().getString("name", null));
    }

    @Test
    public void userScreenButtonsOpenTheirScreens() {
        UserScreen user = open(UserScreen.class);
        // The two arrays pair up by index: the i-th button must start the i-th screen, so their
        // order and lengths must match.
        int[] buttons = {R.id.history_button, R.id.profile_button, R.id.favorites_button, R.id.scan_button,
                R.id.discover_button, R.id.ticket_button};
        Class<?>[] screens = {HistoryScreen.class, PerfilScreen.class, FavoritesScreen.class, ManagerQR.class,
                DiscoverScreen.class, OrderScreen.class};
        for (int i = 0; i < buttons.length; i++) {
            user.findViewById(buttons[i]).performClick();
            // getNextStartedActivity takes one intent off the queue, so each click is checked
            // before the next one.
            assertEquals(screens[i].getName(), shadowOf(user).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void guestIsAskedToRegisterBeforeScanning() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.guest_button).performClick();
        assertEquals(DiscoverScreen.class.getName(), next(login).getComponent().getClassName());
        // The guest entry stores the name "guest" and still goes to Discover.
        assertEquals("guest", prefs().getString("name", null));

        // The details are not waited for here, because only the scan button's refusal is checked.
        RestaurantScreen restaurant = open(new android.content.Intent(RuntimeEnvironment.getApplication(),
                RestaurantScreen.class).putExtra("restaurantTagID", "1"));
        restaurant.findViewById(R.id.scan_button).performClick();
        assertEquals("Registro necesario.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(shadowOf(restaurant).getNextStartedActivity());
    }

    @Test
    public void profileShowsWhatWasStored() {
        prefs().edit().putString("name", "Sara").putString("apellido", "Ruiz").putString("email", "sara@mail.com")
                .putString("genero", "F").putString("birthday", "1990-05-01").commit();
        PerfilScreen profile = open(PerfilScreen.class);
        // The name field joins name and apellido with one space: "Sara" and "Ruiz" give "Sara
        // Ruiz".
        assertEquals("Sara Ruiz", ((EditText) profile.findViewById(R.id.editName)).getText().toString());
        assertEquals("sara@mail.com", ((EditText) profile.findViewById(R.id.editEmail)).getText().toString());
        assertEquals("F", ((EditText) profile.findViewById(R.id.editGenero)).getText().toString());
        assertEquals("1990-05-01", ((EditText) profile.findViewById(R.id.editFecha)).getText().toString());
    }

    @Test
    public void logingHelperKeepsTheLoginState() {
        // getUsername and getUrlImageProfile take no context yet must return what was stored with
        // one.
        LogingHelper.setLoggedIn(RuntimeEnvironment.getApplication(), "tomas", "http://img/t.png");
        assertTrue(LogingHelper.isLogged(RuntimeEnvironment.getApplication()));
        assertEquals("tomas", LogingHelper.getUsername());
        assertEquals("http://img/t.png", LogingHelper.getUrlImageProfile());

        LogingHelper.setLoggedOut(RuntimeEnvironment.getApplication());
        assertFalse(LogingHelper.isLogged(RuntimeEnvironment.getApplication()));
        assertNull(LogingHelper.getUsername());
    }

    @Test
    public void facebookLoginAsksForEmailAndPublicProfile() {
        // The toast lists the permissions in the order they were asked for, so this shows logIn
        // asks for email and then public_profile.
        new ApiFb(open(LoginActivity.class)).logIn();
        assertEquals("Facebook no disponible (email, public_profile)", ShadowToast.getTextOfLatestToast());
    }
}
