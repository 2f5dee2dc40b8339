package com.beltavik.modiApp.activities;

import android.app.Activity;
import android.os.Bundle;

import com.beltavik.modiApp.R;

//This is the class to indicate that this option is not available yet
public class UnderConstruction extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No state or actions, only the layout.
		setContentView(R.layout.under_construction);
	}

}
