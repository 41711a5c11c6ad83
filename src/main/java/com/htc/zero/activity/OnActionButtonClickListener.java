/*
 * Toggles one person in or out of the selection when the row's action button is clicked. The
 * invite list keeps the selected rows at its front, header first, in the same order as
 * mSelectedFriendList, so a row position below the selected count means the row is selected.
 * Selecting moves the row to the end of the selected block and adds the header when the selection
 * was empty. Every path finishes by redrawing the list and passing the selection to the
 * auto-complete adapter.
 */
package com.htc.zero.activity;

import android.util.SparseArray;
import android.view.View;

import com.htc.zero.R;
import com.htc.zero.activity.ContactPickerGeneric.ContactInfo;

class OnActionButtonClickListener implements View.OnClickListener {
	private
	final InviteFriends activity;
	private final int mPosition;
    private final ContactInfo mContact;
    public OnActionButtonClickListener(InviteFriends activity, ContactInfo contact, int position) {
    	this.activity = activity;
        mPosition = position;
        mContact = contact;
    }

    @Override
	public void onClick(View v) {
    	// Example: with invite [H, A, B] and selected [H, A], clicking A at 1 deselects it, while
    	// clicking B at 2 takes the branches below.
    	if(mPosition < activity.mSelectedFriendList.size()){
    		ContactInfo item = (ContactInfo) activity.mSelectedFriendList.get(mPosition).get(InviteFriends.TYPE_FRIEND_CONTACT);
    		if(item != null  ){
    			activity.mCheckedItem.remove(item.getContactId());
    		}
    		activity.removeSelectedFriendList(mPosition);
    	} else if( mContact.getId() != null ) {
            boolean bFind = false;
            int position = 0;
            for (int k = 0; k < activity.mSelectedFriendList.size(); k++) {
            	ContactInfo contact = (ContactInfo) activity.mSelectedFriendList.get(k).get(InviteFriends.TYPE_FRIEND);
				if( contact != null  ){
					if(contact.getId().equals(mContact.getId())){
						bFind = true;
						position = k;
						break;
					}
	            }
			}
            if( bFind ) {
	           activity.removeSelectedFriendList(position);
            }
            else {
               SparseArray<Object> map = new SparseArray<Object>();
               map.put(InviteFriends.TYPE_FRIEND, mContact);
	           // Example: with invite [H, A, B, C] and selected [H, A], clicking C at 3 first
	           // gives [H, A, B], then inserting at 2 gives [H, A, C, B], and selected becomes [H,
	           // A, C].
	           activity.removeFromInviteFriendList(mPosition);
               activity.addToInviteFriendList((Object)mContact, InviteFriends.TYPE_FRIEND, activity.mSelectedFriendList.size());
               // With an empty selection the person goes in at 0, and the header then goes in
               // front of it in both lists.
               if(activity.mSelectedFriendList.size() <= 0){
                   activity.addToInviteFriendList(R.string.my_FMI_invited_contacts, InviteFriends.TYPE_SECTION_DIVIDER);
                   activity.addToSelectedFriendList(R.string.my_FMI_invited_contacts, InviteFriends.TYPE_SECTION_DIVIDER);
               }
               activity.addToSelectedFriendList((Object)mContact, InviteFriends.TYPE_FRIEND);
            }
    	} else if( mContact.getEmail() != null ) {
            boolean bFind = false;
            int position = 0;
            for (int k = 0; k < activity.mSelectedFriendList.size(); k++) {
            	ContactInfo contact = (ContactInfo) activity.mSelectedFriendList.get(k).get(InviteFriends.TYPE_FRIEND_CONTACT);
				if( contact != null  ){
					if(contact.getEmail().equals(mContact.getEmail())){
						bFind = true;
						position = k;
						break;
					}
	            }
			}
            if( bFind ) {
	           activity.removeSelectedFriendList(position);
            }
            else {
                activity.removeFromInviteFriendList(mPosition);
                activity.addToInviteFriendList((Object)mContact, InviteFriends.TYPE_FRIEND_CONTACT, activity.mSelectedFriendList.size());
                if(activity.mSelectedFriendList.size() <= 0){
                    // This path labels the header with a literal string, while the friend path
                    // uses a string resource id.
                    activity.addToInviteFriendList("Invited People", InviteFriends.TYPE_SECTION_DIVIDER);
                    activity.addToSelectedFriendList("Invited People", InviteFriends.TYPE_SECTION_DIVIDER);
                }
                activity.addToSelectedFriendList((Object)mContact, InviteFriends.TYPE_FRIEND_CONTACT);
            }

    	}
		// Runs after every branch so the row views and the cache index match the new order.
		activity.mAdapter.notifyDataSetChanged();
        activity.mAutoCompleteAdapter.updateChedkedFriend(activity.mSelectedFriendList);
	}
}
