/*
 * Hosts the add-query flow in a single frame that starts with fragmentSwitchAdd. Back depends on
 * the static page flag: when it is 1, page is reset to 0 and fragmentSwitchAdd is swapped back
 * into the frame; otherwise MainActivity is started and this screen closes. The static FlashCard
 * list is emptied on every Back.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class activityAddQuery extends FragmentActivity {
	/**
	 * Static, so its contents outlive this activity instance; it is cleared in onBackPressed.
	 */
	public static ArrayList<FlashCard> arrayList = new ArrayList<FlashCard>();
	static int page=0;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setTheme(app.getTheme(getApplicationContext()));		
		setContentView(R.layout.activity_add_query);		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Only on a fresh start; after recreation the fragment manager restores the existing
		// fragment, and adding again would stack a second copy.
		if (arg0 == null) ft.add(R.id.activity_add_query_frm, new fragmentSwitchAdd() );							
		ft.commit();
	}	
		
	@Override
	public void onBackPressed() {
		if(page==1)
		{
			page=0;
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.activity_add_query_frm, new fragmentSwitchAdd() );							
			ft.commit();
			
		}
		else
		{
			Intent intent = new Intent(getApplicationContext(),MainActivity.class);
			startActivity(intent);
			super.onBackPressed();
		}			
			
		// Runs on both branches, so the list is cleared whichever path back took.
		arrayList.clear();
	}


	/**
	 * Wrapping the base context lets the Calligraphy library apply its fonts to views this
	 * activity inflates.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}


}
