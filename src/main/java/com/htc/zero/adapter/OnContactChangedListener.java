package com.htc.zero.adapter;

import com.htc.zero.activity.ContactPickerGeneric.ContactInfo;

/**
 * Told when a contact or a typed address is picked from FriendsCursorAdapter's drop-down.
 */
public interface OnContactChangedListener {
    void onContactSelect(ContactInfo contact);

    void onContactUnselect(ContactInfo contact);
}
