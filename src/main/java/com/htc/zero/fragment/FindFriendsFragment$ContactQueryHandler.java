/*
 * Handles the result of the contact query started by asyncQueryContact. It gathers the non-null
 * values of the data1 column into a list and sends that list to ServerApi.getSuggestFriends, whose
 * answer arrives at the fragment's mOnFriendsListReadyListener. A null or empty cursor ends
 * loading and shows the friends-not-found dialog instead. asyncQueryContact always passes token 0,
 * and no other token is handled.
 */
package com.htc.zero.fragment;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.util.Log;

import com.htc.zero.gateway.ServerApi;

import java.util.ArrayList;

class FindFriendsFragment$ContactQueryHandler extends AsyncQueryHandler {
    public FindFriendsFragment$ContactQueryHandler(FindFriendsFragment fragment, ContentResolver cr) {
        super(cr);
        this.fragment = fragment;
    }

    final FindFriendsFragment fragment;
    protected void onQueryComplete(final int token, final Object cookie, final Cursor cursor) {
        // Results that arrive after onDetach has cleared mActivity are dropped.
        if (fragment.mActivity != null) {
            if (cursor == null) {
                fragment.hideLoadingViews();
                fragment.showFriendsNotFoundDialog();
                return;
            }
            switch (token) {
                case 0:
                    int count = cursor.getCount();
                    Log.d(FindFriendsFragment.TAG, "onQueryComplete: getCount() = " + count);
                    if (count <= 0) {
                        cursor.close();
                        fragment.hideLoadingViews();
                        fragment.showFriendsNotFoundDialog();
                    }
                    else {
                        String email = null;

                        ArrayList<String> list = new ArrayList<String>(cursor.getCount());
                        cursor.moveToFirst();

                        // data1 is the column read as the address; when the projection lacks it,
                        // the method closes the cursor and returns.
                        int emailAddrIdx = cursor.getColumnIndex("data1");
                        if (emailAddrIdx < 0) {
                            Log.d(FindFriendsFragment.TAG, "onQueryComplete: emailAddrIdx < 0");
                            cursor.close();
                            return;
                        }

                        // Walks exactly count rows from the first and skips null addresses, so the
                        // list can be shorter than count: 5 rows with 1 null give a list of 4.
                        for (int i = 0; i < count; i++) {
                            email = cursor.getString(emailAddrIdx);
                            if (email != null) {
                                list.add(email);
                            }
                            cursor.moveToNext();
                        }
                        cursor.close();

                        Log.d(FindFriendsFragment.TAG, "onQueryComplete: list.size() = " + list.size());
                        ServerApi.getInstance(fragment.mActivity).getSuggestFriends(list, fragment.mOnFriendsListReadyListener);
                    }
                    break;
            }

        }
    }
}
