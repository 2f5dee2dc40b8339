/*
 * Feeds list rows for four screens from parallel string lists: orders, history, favorite
 * restaurants and favorite dishes. Each constructor passes names to ArrayAdapter, so the row count
 * is names.size() and every other list it sets must be at least that long. The database field
 * picks which fields getView fills; -1, the default the orders constructor keeps, selects the
 * order layout of fields.
 */
package com.beltavik.modiApp.extras;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.beltavik.modiApp.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomAdapter extends ArrayAdapter<String> {
	Context context;
	ArrayList<String> names, prices, personal_texts,  notes, dates, uids, times_ordered;
	ArrayList<String> ids, extras;
	ArrayList<String> images;
	ArrayList<String> times;
	/**
	 * Holds one of Database's type constants; getView compares it against HISTORY_DATABASE,
	 * RESTAURANT_FAVORITE and DISH_FAVORITE, and against 3 directly when deciding whether to skip
	 * extras.
	 */
	int database = -1;

	//Constructor for the orders table
	public CustomAdapter(Context context, ArrayList<String> ids,
			ArrayList<String> names, ArrayList<String> prices,
			ArrayList<String> personal_texts, ArrayList<String> extras,
			ArrayList<String> images) {

		super(context, R.layout.order_inflate, names);
		this.context = context;
		this.names = names;
		this.prices = prices;
		this.personal_texts = personal_texts;
		this.ids = ids;
		this.extras = extras;
		this.images = images;

	}

	//Constructor for the history table
	public CustomAdapter(Context context, ArrayList<String> ids,
			ArrayList<String> names, ArrayList<String> prices,
			ArrayList<String> personal_text,ArrayList<String> dates,
			ArrayList<String> times_ordered
			, ArrayList<String> extras, ArrayList<String> images,
			int database) {

		super(context, R.layout.order_inflate, names);
		this.context = context;
		this.names = names;
		this.prices = prices;
		this.personal_texts = personal_text;
		this.ids = ids;
		this.dates = dates;
		this.times_ordered = times_ordered;
		this.extras = extras;
		this.images = images;
		this.database = database;
	}

	//This constructor will process an array with a "personal_text" parameter
	public CustomAdapter(Context context, ArrayList<String> ids,
			ArrayList<String> ids_dishes, ArrayList<String> names,
			ArrayList<String> personal_texts, ArrayList<String> dates,
			ArrayList<String> extras, ArrayList<String> images, int database) {

		super(context, R.layout.order_inflate, names);
		this.context = context;
		this.names = names;
		this.ids = ids;
		this.personal_texts = personal_texts;

		this.dates = dates;
		this.database = database;
		// Only the DISH_FAVORITE branch of getView reads uids, and the other constructors leave it
		// null, so this constructor is the one to pair with that type.
		uids = ids_dishes;
		this.extras = extras;
		this.images = images;

	}

	//Constructor for the favorite restaurants
	public CustomAdapter(Context context, ArrayList<String> ids,
			ArrayList<String> names, ArrayList<String> notes,
			ArrayList<String> dates, ArrayList<String> images, int database) {

		// Leaves prices and extras null; getView skips extras only when database is 3, so this
		// constructor needs RESTAURANT_FAVORITE.
		super(context, R.layout.order_inflate, names);
		this.context = context;
		this.names = names;
		this.ids = ids;
		this.notes = notes;
		this.dates = dates;
		this.images = images;
		this.database = database;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflate a new row only when there is none to reuse
		if (row == null) {

			row = inflater.inflate(R.layout.order_inflate, parent, false);

		}

		TextView name = (TextView) row.findViewById(R.id.name_order_label);
		TextView price = (TextView) row
				.findViewById(R.id.price_order_label);
		TextView personal_text = (TextView) row
				.findViewById(R.id.personal_text_order_label);
		TextView extra = (TextView) row
				.findViewById(R.id.extras_order_label);
		NetworkImageView image = (NetworkImageView) row
				.findViewById(R.id.orderImage);
		// Set on every bind so that a reused row shows the image for its current position.
		image.setImageUrl(images.get(position),
				VolleyCon.getInstance(getContext()).getImageLoader());

		name.setText(names.get(position).toString());

		// Here is where the extras will be splited to be set in the layout.
		String text = "Extras: ";
		// 3 is RESTAURANT_FAVORITE, whose rows carry no extras. Otherwise extras is a JSON array
		// of objects with "descripcion"; [{"descripcion":"queso"},{"descripcion":"salsa"}] gives
		// "Extras: 1.-queso 2.-salsa ". Malformed JSON is logged, and the text keeps whatever was
		// built before the failure.
		if (database != 3) {
			String extrasString = extras.get(position).toString();

			try {
				JSONArray extrasArray = new JSONArray(extrasString);
				for (int i = 0; i <= extrasArray.length() - 1; i++) {

					JSONObject obj = extrasArray.getJSONObject(i);
					String nameExtras = obj.getString("descripcion");

					text += (i + 1) + ".-" + nameExtras + " ";
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// Every mode needs ids; this value ends up as the row's untagged tag below.
		final String idString = ids.get(position).toString();

		if (database == -1) {
			price.setText("$" + prices.get(position).toString());
			personal_text.setText("'" + personal_texts.get(position).toString()
					+ "'");
			extra.setText(text);

			// This is for the history table
		} else if (database == Database.HISTORY_DATABASE) {
			price.setText("$" + prices.get(position).toString());
			personal_text.setText("'" + personal_texts.get(position).toString()
					+ "'");

			extra.setText(text + ", enviado el "
					+ dates.get(position).toString() + " a las "
					+ times_ordered.get(position));

		} else if (database == Database.RESTAURANT_FAVORITE) {

			// A null note is replaced by an empty string in the caller's list itself, so later
			// binds of this position see the empty string too.
			if (notes.get(position) == null) {
				notes.set(position, "");
			}

			personal_text.setText("'" + notes.get(position).toString() + "'");
			extra.setText("RestaurantID: " + idString
					+ "\n agregado a favoritos: " + dates.get(position).toString());

			//This is for the favorite dishes table
		} else if (database == Database.DISH_FAVORITE) {
			personal_text.setText("'" + personal_texts.get(position).toString()
					+ "'");
			extra.setText(text);
			// The dish id, which a short click on the row shows.
			row.setTag(R.id.key, uids.get(position));
		}

		// The plain tag holds the record id in every mode, while DISH_FAVORITE rows also carry the
		// dish id under R.id.key.
		row.setTag(idString);

		return row;

	}

}
