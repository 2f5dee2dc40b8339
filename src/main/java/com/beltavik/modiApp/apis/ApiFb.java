/*
 * Wraps Facebook login for one Activity: logIn asks the SDK's LoginManager for email and
 * public_profile read permissions, logOut ends that session, and the getters return stored fields,
 * with the picture URL built from userID.
 */
package com.beltavik.modiApp.apis;

import android.app.Activity;

import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

public class ApiFb { 
	 String name,email,userID;
	 public String username = "wtf?";
	Activity activity;
	
	public ApiFb(Activity activity){
		 this.activity = activity;
		
	}
	
	public void logIn() {

		List<String> permissions = new ArrayList<String>();

		permissions.add("email");
		permissions.add("public_profile");

		LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
	}
	
	public String getUserName(){
		
		return username;
		
	}
	
	public String getUserID(){
		
		return userID;
		
	}
	
	public void logOut(){
		LoginManager.getInstance().logOut();
	}
	
	public String getEmail(){
		
		return email;
	}
	
	public String getImageProfileURL(){
		return "https://graph.facebook.com/"+userID+"/picture?type=large";
	}
	
}
