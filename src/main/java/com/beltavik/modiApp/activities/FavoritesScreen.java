/*
 * Shows one favourites list fragment in favorites_container, and lets two click handlers switch
 * which list it shows by calling updateView on that same instance.
 */
package com.beltavik.modiApp.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.beltavik.modiApp.R;

/**
 * Hosts ListFragment: the favourite restaurants, or the favourite dishes.
 */
public class FavoritesScreen extends FragmentActivity {

    private ListFragment list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorites_screen);
        list = (ListFragment) getSupportFragmentManager().findFragmentById(R.id.favorites_container);
        // A fragment restored by the fragment manager after a configuration change is found above
        // and reused, so a new one, starting at position 0, is only added when there is none.
        if (list == null) {
            list = new ListFragment();
            Bundle args = new Bundle();
            args.putInt(ListFragment.ARG_POSITION, 0);
            list.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.favorites_container, list).commit();
        }
    }

    public void showFavoriteRestaurants(View v) {
        list.updateView(0);
    }

    public void showFavoriteDishes(View v) {
        list.updateView(1);
    }
}
