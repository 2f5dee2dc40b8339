/*
 * Shows either the favourite restaurants or the favourite dishes from the local Database in one
 * ListView, chosen by a position of 0 or 1. onStart takes the position from the arguments, or else
 * from saved state, and updateView starts the matching loader task. That task rebuilds its group
 * of parallel string lists from a cursor and wraps them in a CustomAdapter. When the loader
 * finishes, it installs the adapter and the item listeners on the host activity's favorites_list.
 * A long press opens an options dialog whose second item deletes the row from the database and
 * removes the same index from every list of its group before notifying the adapter.
 */
package com.beltavik.modiApp.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.beltavik.modiApp.R;
import com.beltavik.modiApp.extras.CustomAdapter;
import com.beltavik.modiApp.extras.Database;

import java.util.ArrayList;

public class ListFragment extends Fragment {
    static final String ARG_POSITION = "position";
    /**
     * -1 means no position has been chosen yet; onSaveInstanceState stores it so a recreated
     * fragment reloads the same list.
     */
    int currentPosition = -1;
    ListView favoritesList;
    CustomAdapter adapterRestaurant;
    CustomAdapter adapterDish;

    /**
     * Parallel lists for dishes: index n in each one describes the same favourite, so they must
     * always be added to and removed from together.
     */
    private ArrayList<String> uids;
    private ArrayList<String> names_dishes;
    private ArrayList<String> extras_dishes;
    private ArrayList<String> personal_texts_dishes;
    private ArrayList<String> platillos_id;
    private ArrayList<String> dates_dishes;
    private ArrayList<String> images_dishes;

    /**
     * Parallel lists for restaurants, kept aligned by index in the same way as the dish lists.
     */
    private ArrayList<String> names_restaurant;
    private ArrayList<String> notes_restaurant;
    private ArrayList<String> ids;
    private ArrayList<String> restaurants_id;
    private ArrayList<String> dates_restaurant;
    private ArrayList<String> images_restaurant;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restored here, but onStart uses it only when the fragment has no arguments.
            currentPosition = savedInstanceState.getInt(ARG_POSITION);
        }


        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        Bundle args = getArguments();

        // Arguments win over the saved position; if they lack ARG_POSITION, Bundle.getInt yields 0
        // and the restaurant list loads.
        if (args != null) {
            updateView(getArguments().getInt(ARG_POSITION));
        } else if (currentPosition != -1) {
            updateView(currentPosition);
        }
    }

    public void updateView(int position) {
        // Any value other than 0 or 1 is stored but loads nothing, leaving the list as it was.
        currentPosition = position;

        if (position == 0) {
            new LoadFavoritesRestaurants().execute();
        }
        else if (position == 1) {
            new LoadFavoritesDishes().execute();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARG_POSITION, currentPosition);
    }

    private void showOptionsDish(final int index, final String itemID) {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle("Opciones");
        // Both dialogs use the same items array; the index of the chosen item arrives as which.
        b.setItems(R.array.dish_order_options_items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                execOptionDish(index, which, itemID);
            }
        });
        b.show();
    }

    private void showOptionsRestaurant(final int index, final String itemID) {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle("Opciones");
        b.setItems(R.array.dish_order_options_items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                execOptionRestaurant(index, which, itemID);
            }
        });
        b.show();
    }

    /**
     * Option 0 does nothing and option 1 deletes; any other option falls to the empty default.
     */
    private void execOptionDish(int index, int option, String itemID) {
        switch (option) {
            case 0:
                break;
            case 1:
                Database delete_dish = new Database(getActivity(), Database.DISH_FAVORITE);
                // The tag of the long-pressed view is the row's _id.
                delete_dish.deleteRecord(itemID, Database.TABLE_NAME_FAVORITE_DISH);
                // Example: deleting index 2 removes element 2 from all seven dish lists, so
                // element 3 of each shifts to 2 and the lists stay aligned with the adapter's
                // positions.
                uids.remove(index);
                personal_texts_dishes.remove(index);
                images_dishes.remove(index);
                platillos_id.remove(index);
                names_dishes.remove(index);
                extras_dishes.remove(index);
                dates_dishes.remove(index);
                adapterDish.notifyDataSetChanged();
                break;
            default:
        }
    }

    private void execOptionRestaurant(int index, int option, String itemID) {
        switch (option) {
            case 0:
                break;
            case 1:
                Database delete_restaurant = new Database(getActivity(), Database.RESTAURANT_FAVORITE);
                // The database row is deleted by the restaurant id of the long-pressed row before
                // the in-memory lists are trimmed.
                delete_restaurant.deleteRestaurant(restaurants_id.get(index));
                // The lists are trimmed only after restaurants_id.get(index) was read for the
                // delete above.
                ids.remove(index);
                images_restaurant.remove(index);
                restaurants_id.remove(index);
                names_restaurant.remove(index);
                notes_restaurant.remove(index);
                dates_restaurant.remove(index);
                adapterRestaurant.notifyDataSetChanged();
                break;
            default:
        }
    }

    public class LoadFavoritesDishes extends AsyncTask<Void, Void, CustomAdapter> {
        @Override
        protected CustomAdapter doInBackground(Void... params) {
            // Each run replaces the lists with new ones, so a reload never appends to old rows.
            uids = new ArrayList<String>();
            names_dishes = new ArrayList<String>();
            extras_dishes = new ArrayList<String>();
            personal_texts_dishes = new ArrayList<String>();
            platillos_id = new ArrayList<String>();
            dates_dishes = new ArrayList<String>();
            images_dishes = new ArrayList<String>();

            Database load_favorites = new Database(getActivity(), Database.DISH_FAVORITE);
            Cursor c = load_favorites.getFromFavoriteDishes();

            // For an empty cursor the field is set to null and returned, which leads to the "No hay
            // registros" toast and an empty list.
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    // Cursor columns 0 to 6 are read in this order; the adapter then receives
                    // dates before extras, not in column order.
                    uids.add(c.getString(0));
                    platillos_id.add(c.getString(1));
                    names_dishes.add(c.getString(2));
                    personal_texts_dishes.add(c.getString(3));
                    dates_dishes.add(c.getString(4));
                    extras_dishes.add(c.getString(5));
                    images_dishes.add(c.getString(6));
                }
                // The adapter takes the same mode as the Database above, as the restaurant path does.
                adapterDish = new CustomAdapter(getActivity(), uids, platillos_id, names_dishes, personal_texts_dishes, dates_dishes, extras_dishes, images_dishes, Database.DISH_FAVORITE);
            } else {
                adapterDish = null;
            }
            c.close();
            return adapterDish;
        }

        @Override
        protected void onPostExecute(CustomAdapter result) {
            super.onPostExecute(result);
            // Looked up in the host activity, so a load that ends after the fragment left it is
            // dropped.
            if (getActivity() == null) {
                return;
            }
            // The list is found through the host activity, so both loaders share and reconfigure
            // the same ListView.
            favoritesList = (ListView) getActivity().findViewById(R.id.favorites_list);
            if (result != null) {
                favoritesList.setAdapter(result);

                favoritesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
                        // A short tap shows the value stored under R.id.key on the row view.
                        Toast.makeText(getActivity(), v.getTag(R.id.key).toString(), Toast.LENGTH_LONG).show();
                    }
                });

                favoritesList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> arg0, View v, int index, long arg3) {
                        // Returning true consumes the long press, so no short-click toast follows
                        // it.
                        showOptionsDish(index, v.getTag().toString());
                        return true;
                    }
                });
            } else {
                // Clearing the adapter removes whichever list was shown before.
                favoritesList.setAdapter(null);
                Toast.makeText(getActivity(), "No hay registros", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public class LoadFavoritesRestaurants extends AsyncTask<Void, Void, CustomAdapter> {
        @Override
        protected CustomAdapter doInBackground(Void... params) {
            // Same replace-on-reload rule as the dish loader, applied to the six restaurant lists.
            names_restaurant = new ArrayList<String>();
            notes_restaurant = new ArrayList<String>();
            ids = new ArrayList<String>();
            restaurants_id = new ArrayList<String>();
            dates_restaurant = new ArrayList<String>();
            images_restaurant = new ArrayList<String>();

            Database load_favorites = new Database(getActivity(), Database.RESTAURANT_FAVORITE);
            Cursor c = load_favorites.getFromFavoriteRestaurants();

            // Same empty-cursor rule as the dish loader: null is returned.
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    // Column 0 goes to ids, which is not given to the adapter but is trimmed with
                    // the other lists on delete.
                    ids.add(c.getString(0));
                    restaurants_id.add(c.getString(1));
                    names_restaurant.add(c.getString(2));
                    notes_restaurant.add(c.getString(3));
                    dates_restaurant.add(c.getString(4));
                    images_restaurant.add(c.getString(5));
                }
                // The adapter shows each row's restaurant id and tags the row with it.
                adapterRestaurant = new CustomAdapter(getActivity(), restaurants_id, names_restaurant, notes_restaurant, dates_restaurant, images_restaurant, Database.RESTAURANT_FAVORITE);
            } else {
                adapterRestaurant = null;
            }
            c.close();
            return adapterRestaurant;
        }

        @Override
        protected void onPostExecute(CustomAdapter result) {
            super.onPostExecute(result);
            if (getActivity() == null) {
                return;
            }
            favoritesList = (ListView) getActivity().findViewById(R.id.favorites_list);
            if(result != null) {
                favoritesList.setAdapter(result);
                // Restaurant rows have no dish id to show on a short click, so the dish loader's
                // click listener is dropped and its long-click listener replaced.
                favoritesList.setOnItemClickListener(null);
                favoritesList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> arg0, View v, int index, long arg3) {
                        // index is the row position used to trim the lists, and the row's tag is
                        // passed on as itemID.
                        showOptionsRestaurant(index, v.getTag().toString());
                        return true;
                    }
                });
            }
            else {
                favoritesList.setAdapter(null);
                Toast.makeText(getActivity(), "No hay registros", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
