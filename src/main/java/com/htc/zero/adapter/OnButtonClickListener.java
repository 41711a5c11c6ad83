/*
 * Toggles one contact in ContactCursorAdapter's new-checked set when its row button is clicked.
 * The add-or-remove choice comes from the checked state captured when the row was bound, not from
 * the adapter's current state.
 */
package com.htc.zero.adapter;

import android.view.View;

import com.htc.zero.R;
import com.htc.zero.activity.ContactPickerGeneric.ContactInfo;

/**
 * Click listener for the ZERO add button.<br>
 */
class OnButtonClickListener implements android.view.View.OnClickListener {

    final ContactCursorAdapter adapter;
    private ContactInfo mInfo = null;
    private boolean mChecked = false;

    public OnButtonClickListener(ContactCursorAdapter adapter, ContactInfo info, boolean checked) {
        super();
        this.adapter = adapter;
        this.mInfo = info;
        this.mChecked = checked;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the row's check button id is handled; clicks from any other view are ignored.
            case R.id.check_image_button:
                  if(mChecked)
                  {
                      adapter.removeCheckedItem(mInfo.getContactId());
                  }
                  else
                  {
                      // The contact id is the key, so adding the same contact twice keeps one
                      // entry.
                      adapter.addCheckedItem(mInfo.getContactId(),mInfo);
                      
                  }
                break;
        }
    }
}
