package com.htc.opensense.album.plugin;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;

public class TabUIFragmentBase extends Fragment {

	private Context mPackageContext = null;
	public void setPackageContext(Context context)
	{
		mPackageContext = context;
	}
	/**
	 * Inflates through the context given to setPackageContext; returns null until that has been
	 * called.
	 */
	public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
		if(mPackageContext == null) return null;
		else return (LayoutInflater)(mPackageContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
	}
		
	/**
	 * Empty by default; subclasses override it to receive the UI handler.
	 */
	public void onUIHandlerReady(UIHandler handler){
		//should implement in derived class
	}
	
	/**
	 * Both key hooks return false by default; subclasses override them when they handle keys.
	 */
	public boolean onUIKeyDown(int keyCode, KeyEvent event){
		//implement in derived class if necessary
		return false; 
	}

	public boolean onUIKeyUp(int keyCode, KeyEvent event){
		//implement in derived class if necessary
		return false;
	}
}
