/*
 * Picker listener of RemoveClipsSelectActivity. A single-item selection logs how many items the
 * picker has selected out of the total, then has the activity rebuild its menu from that picker.
 * Multiple-item selection logs only the list of ids.
 */
package com.htc.videohighlights;

import android.util.Log;

import com.htc.videohighlights.fragment.picker.BaseContentPicker;
import com.htc.videohighlights.fragment.picker.BasePicker.PickerListener;

import java.util.List;

class   RemoveClipsSelectionListener
  implements PickerListener
{
final RemoveClipsSelectActivity activity;
/**
 * Typed as BaseContentPicker, so the cast accepts any content picker the activity holds.
 */
final BaseContentPicker picker;

RemoveClipsSelectionListener(RemoveClipsSelectActivity paramRemoveClipsSelectActivity)
{
	this.activity = paramRemoveClipsSelectActivity;
	// Captured at construction, so mBasePicker must be set before createPickerListener runs.
	this.picker = ((BaseContentPicker)this.activity.mBasePicker);
}

public void onSingleItemSelect(String paramString, String paramString2, Object[] paramArrayOfObject)
{
	// The counts come from the picker captured at construction and are not fetched from the
	// activity again.
	Log.d(this.activity.TAG, paramString + ", onSingleItemSelect, select = " + this.picker.getSelecteditemCount() + " , all = " + this.picker.getAllItemsCount());
  // Only single selection refreshes the menu; multiple selection is just logged.
  this.activity.updatMenu(this.picker);
}

public void onMultipleItemsSelect(String paramString, List<String> paramList, Object[] paramArrayOfObject)
{
	Log.d(this.activity.TAG, paramString + ", onMultipleItemsSelect = " + paramList);
}

}
