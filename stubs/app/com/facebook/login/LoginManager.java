/*
 * Stand-in for the Facebook SDK's LoginManager (stubs/, not the real SDK). A sign-in service is
 * not rebuilt here: it signs nobody in, and says so with the permissions that were asked for.
 */
package com.facebook.login;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Toast.makeText(activity, "Facebook no disponible (" + TextUtils.join(", ", permissions) + ")",
                Toast.LENGTH_SHORT).show();
    }

    public void logOut() {
    }
}
