/*
 * Asks the user to confirm removing a selected row after a long press in the invite list. The
 * adapter sets position_clicked before showing the dialog, and the value is saved and restored
 * across recreation. On confirmation the row is dropped from the activity's selected list and
 * invite list, and the list is redrawn.
 */
package com.htc.zero.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;

import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.zero.R;
import com.htc.zero.activity.ContactPickerGeneric.ContactInfo;
import com.htc.zero.utils.CommonUtils;

@SuppressLint("ValidFragment")
public class ConfirmDeleteDialog extends DialogFragment {
	public int position_clicked;
	private
	final InviteFriends activity;

	/**
	 * The framework uses this constructor when it recreates the fragment; onCreateDialog then
	 * falls back to the hosting activity.
	 */
	public ConfirmDeleteDialog() {
		this.activity = null;
	}

	public ConfirmDeleteDialog(InviteFriends activity) {
		this.activity = activity;
	}

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// After recreation the saved index replaces the field's default of 0.
			position_clicked = savedInstanceState.getInt("position_clicked", position_clicked);
		}
		final InviteFriends activity = this.activity != null ? this.activity : (InviteFriends) getActivity();

		HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(getActivity());
        builder.setTitle(R.string.my_zero_confirm);
        builder.setMessage(R.string.my_FMI_confirm_remove);

        builder.setPositiveButton(CommonUtils.toUpperCase(activity.getApplicationContext(),getString(R.string.my_zero_remove)), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	if(activity.mSelectedFriendList != null){
            		// position_clicked is an invite-list index. Selected rows sit at the same
            		// indices at the front of the invite list, so the same index also addresses
            		// mSelectedFriendList.
            		SparseArray<Object> selectedItem = activity.mSelectedFriendList.get(position_clicked);
            		if(selectedItem != null && activity.mCheckedItem != null){
            		    ContactInfo contact = (ContactInfo) selectedItem.get(InviteFriends.TYPE_FRIEND_CONTACT);
            		    if (contact != null && contact.getId() != null) {
	        			   // The checked-map entry keyed by the contact's getId() is dropped
	        			   // first, while the row can still be read.
	        			   activity.mCheckedItem.remove(contact.getId());
            		    }
        			   activity.removeSelectedFriendList(position_clicked);
        			   if(activity.mAdapter != null) {
        			       activity.mAdapter.notifyDataSetChanged();
        			   }
            		}
            	}
            }
		});
		builder.setNegativeButton(CommonUtils.toUpperCase(activity.getApplicationContext(),getString(R.string.my_zero_cancel)),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User cancelled the dialog
					}
				});
		// Create the AlertDialog object and return it
		return builder.create();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("position_clicked", position_clicked);
	}
}
