/*
 * Dialog fragment that inflates the rating layout into an AlertDialog and creates an ApiModi
 * client for the hosting activity. printRate stores a rating and redraws five star images, filling
 * each star whose position is at or below the value; rate has an empty body.
 */
package com.beltavik.modiApp.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.beltavik.modiApp.R;
import com.beltavik.modiApp.apis.ApiModi;

public class Rating extends DialogFragment{

    /**
     * Star images from first to fifth; printRate uses them directly, so they must be assigned
     * before it runs.
     */
    ImageView r1,r2,r3,r4,r5;
    float rating;
    ApiModi modi;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        modi = new ApiModi(getActivity());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.rating,null);

        builder.setView(view);
        return builder.create();
    }

    public  void rate(){
    }
    /**
     * All five stars are reset to empty before filling, so a lower rating clears the higher stars.
     * Fractions round down: 3.7 fills the first three and 0.5 fills none.
     */
    private void printRate(float rate){
        rating = rate;
        r1.setImageDrawable(getResources().getDrawable(R.drawable.rating_empty));
        r2.setImageDrawable(getResources().getDrawable(R.drawable.rating_empty));
        r3.setImageDrawable(getResources().getDrawable(R.drawable.rating_empty));
        r4.setImageDrawable(getResources().getDrawable(R.drawable.rating_empty));
        r5.setImageDrawable(getResources().getDrawable(R.drawable.rating_empty));

        if (rate>=1){
            r1.setImageDrawable(getResources().getDrawable(R.drawable.rating_full));
        }

        if (rate>=2){
            r2.setImageDrawable(getResources().getDrawable(R.drawable.rating_full));
        }

        if (rate>=3){
            r3.setImageDrawable(getResources().getDrawable(R.drawable.rating_full));
        }

        if (rate>=4){
            r4.setImageDrawable(getResources().getDrawable(R.drawable.rating_full));
        }

        if (rate>=5){
            r5.setImageDrawable(getResources().getDrawable(R.drawable.rating_full));
        }
    }
}
