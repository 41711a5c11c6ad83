/*
 * Passes picker selection events on to ContentPickerActivity. A single-item change logs the
 * selected and total counts and refreshes the deselect-all menu item. A multiple-item event is
 * only logged.
 */
package com.htc.videohighlights;

import android.util.Log;

import com.htc.videohighlights.fragment.picker.ContentPicker;
import com.htc.videohighlights.fragment.picker.BasePicker.PickerListener;

import java.util.List;

class ContentPickerSelectionListener implements PickerListener
{
	final ContentPickerActivity activity;
	final ContentPicker picker;

	  ContentPickerSelectionListener(ContentPickerActivity paramContentPickerActivity)
	  {
	    this.activity = paramContentPickerActivity;
	    // mBasePicker is read once, here, so the activity's picker must already exist when
	    // createPickerListener builds this listener.
	    this.picker = ((ContentPicker)this.activity.mBasePicker);
	  }

	  public void onSingleItemSelect(String paramString1, String paramString2, Object[] paramArgs)
	  {
	    Log.d(ContentPickerActivity.TAG, paramString1 + ", onSingleItemSelect, select = " + this.picker.getSelecteditemCount() + " , all = " + this.picker.getAllItemsCount());
	    // Runs after each single-item change so the deselect-all item tracks whether anything is
	    // still selected.
	    this.activity.updatMenu(this.picker);
	  }

	  public void onMultipleItemsSelect(String paramString, List<String> paramList, Object[] paramArgs)
	  {
	    Log.d(ContentPickerActivity.TAG, paramString + ", onMultipleItemsSelect = " + paramList);
	  }
	}
