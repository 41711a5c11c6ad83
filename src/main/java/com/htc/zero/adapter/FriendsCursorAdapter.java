/*
 * Shows device contacts as a pick list, with an optional extra last row for a typed email address.
 * The constructor starts an asynchronous contact query through QueryHandler, and when it completes
 * the result cursor is swapped into the adapter; until then getCount reports zero. getView binds
 * each cursor row, marks it selected when its contact id appears in the checked list passed to
 * updateChedkedFriend, and attaches a listener that reports select or unselect to the
 * OnContactChangedListener. The extra row appears only when no original checked map was given and
 * email text is set; tapping it can report a contact built from that address.
 */
package com.htc.zero.adapter;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.SimpleCursorAdapter;

import com.htc.lib1.cc.widget.HtcImageButton;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListItemTileImage;
import com.htc.zero.R;
import com.htc.zero.activity.ContactPickerGeneric.ContactInfo;
import com.htc.zero.app.AppValues;
import com.htc.zero.modules.util.CacheFeedItem;
import com.htc.zero.modules.util.Log;
import com.htc.zero.modules.util.MediaCacheList;
import com.htc.zero.utils.ContentUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class FriendsCursorAdapter extends SimpleCursorAdapter {
    static final String            TAG                                = "[" + AppValues.TAG + "][" + FriendsCursorAdapter.class.getSimpleName() + "]";
    
    /**
     * Tags the contact query so that onQueryComplete only applies cursors coming from this query.
     */
    private final int              QUERY_TOKEN_GET_CURSOR             = 5001;
    /**
     * Only its null-ness is read here: when it is null, getCount may add the email row.
     */
    public HashMap<String, ContactInfo> OriginalCheckedItem           = null;                                                                        // hash
                                                                                                                                                  // map
                                                                                                                                                  // for
                                                                                                                                                  // original
                                                                                                                                                  // checked
                                                                                                                                                  // item
    LayoutInflater                 mInflater                          = null;
    Context                        mContext                           = null;
    /**
     * Cleared on every notifyDataSetChanged; nothing else in this class reads it.
     */
    private MediaCacheList<CacheFeedItem> mMediaList                  = new MediaCacheList<CacheFeedItem>();
    private FriendsCursorAdapter.QueryHandler mQueryHandler           = null;
    private String                 mCurrentEmailText                  = null;
    /**
     * Each entry is a SparseArray whose key 1005 holds a ContactInfo; updateChedkedFriend replaces
     * the whole list reference.
     */
    private ArrayList<SparseArray<Object>> mCheckedFriendList         = new ArrayList<SparseArray<Object>>();
    InvalidMailChecker             mCheckInvalidMail                  = null;
    OnContactChangedListener       mOnContactChangedListender         = null;
    
    public FriendsCursorAdapter(Context contwxt, int layout, HashMap<String, ContactInfo> originalCheckedItem) {
        // Starts with a null cursor and empty from/to mappings because getView binds every row
        // itself instead of relying on column-to-view mapping.
        super(contwxt, layout, null, new String[] {}, new int[] {}, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        mContext = contwxt;
        OriginalCheckedItem = originalCheckedItem;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ContentResolver cr = mContext.getContentResolver();
        // Without a resolver no query starts, the cursor stays null and the list shows no rows.
        if (cr == null) {
            Log.w(TAG, "FriendsCursorAdapter, ContentResolver is null");
        } else {
            String selection = ContentUtils.getContactQuerySelection(mContext);
            Log.i(TAG, "selection:" + selection);
            mQueryHandler = new QueryHandler(cr);
            // Sorts on the primary sort key case-insensitively, so for example "adam" comes before
            // "Bob" instead of after it.
            ContentUtils.startQueryContact(mContext, 
                              mQueryHandler, QUERY_TOKEN_GET_CURSOR,
                              null, 
                              ContentUtils.CONTACT_COLUMNS, 
                              selection, 
                              null,  
                              ContactsContract.Contacts.SORT_KEY_PRIMARY + " COLLATE NOCASE ASC ");
        }
    }

    public void setOnContactChangedListender(
            OnContactChangedListener listener) {
        mOnContactChangedListender = listener;
    }

    public void setCheckInvalidMail(InvalidMailChecker check) {
        mCheckInvalidMail = check;
    }

    @Override
    public int getCount() {
        Cursor data = getCursor();
        if (data == null) {
            return 0;
        } else if (OriginalCheckedItem == null 
                   && !getCurrentEmailText().isEmpty()) {
            return data.getCount() + 1;
        }
        return data.getCount();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // bind the value with one unique cell (view)
        boolean selected = false;
        // Fetches the inflater again if it is missing, so rows can still be created.
        if (mInflater == null) {
            mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Log.w(TAG, "getView: mInflater == null");
        }
        // Inflates a row only when no recycled view is passed in; otherwise the recycled row is
        // rebound.
        if (view == null) {
            view = mInflater.inflate(R.layout.friends_list_item_check2, null);
        }
        Cursor c = getCursor();

        if (c == null) {
            Log.w(TAG, "getView: Cursor == null");
            return view;
        }

        // Child views are cached as tags under their own ids, so recycled rows skip the
        // findViewById lookup.
        HtcListItemTileImage imageTile = (HtcListItemTileImage) view
                .getTag(R.id.left_tile_image);
        if (imageTile == null) {
            imageTile = (HtcListItemTileImage) view
                    .findViewById(R.id.left_tile_image);
            view.setTag(R.id.left_tile_image, imageTile);
        }
        // The tile image and the check button are hidden on every row this adapter binds.
        imageTile.setVisibility(View.GONE);

        HtcListItem2LineText name_mail = (HtcListItem2LineText) view
                .getTag(R.id.item2_text);
        if (name_mail == null) {
            name_mail = (HtcListItem2LineText) view.findViewById(R.id.item2_text);
            view.setTag(R.id.item2_text, name_mail);
        }

        HtcImageButton button = (HtcImageButton) view
                .getTag(R.id.list_check_button);
        if (button == null) {
            button = (HtcImageButton) view.findViewById(R.id.list_check_button);
            view.setTag(R.id.list_check_button, button);
        }
        button.setVisibility(View.GONE);

        // Positions at or past the cursor count can only be the extra email row that getCount
        // added.
        if(position >= c.getCount()) {
            name_mail.setPrimaryText(getCurrentEmailText());
            name_mail.setSecondaryTextVisibility(View.GONE);
            button.setVisibility(View.GONE);
            view.setOnClickListener(new OnMailBoxClickListener(getCurrentEmailText()));
        }else {
            c.moveToPosition(position);
            String name = c.getString(c.getColumnIndex((ContactsContract.Data.DISPLAY_NAME)));
            name_mail.setPrimaryText(name);
            
            String contactEmail = c.getString(c.getColumnIndex(ContactsContract.Contacts.Data.DATA1));
            name_mail.setSecondaryText(contactEmail);
            ContactInfo contactSelected = null;
            String contactId = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
            // Compares contact ids case-insensitively against each checked entry, and reuses the
            // stored ContactInfo on a match so that an unselect reports that same object.
            if (mCheckedFriendList != null && mCheckedFriendList.size() > 0) {
                // check the current cell is been selected or not
                for (int i = 0; i < mCheckedFriendList.size(); i++) {
                    // key 1005 holds the checked contact's info
                    contactSelected = (ContactInfo) mCheckedFriendList.get(i).get(1005);
                    if(contactSelected!=null){
                        // re-check the previous checked cells
                        if (contactSelected.getContactId().equalsIgnoreCase(contactId)) {
                            selected = true;
                            break;
                        }
                    }
                }
                // no match: build a fresh entry below
                if (!selected) {
                    // Without this reset, a row with no match would keep the info of the last
                    // checked entry from the loop.
                    contactSelected = null;
                }
            }
            if (contactSelected == null) {
                contactSelected = new ContactInfo();
                contactSelected.setDisplayName(c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
                contactSelected.setEmail(c.getString(c.getColumnIndex(ContactsContract.Contacts.Data.DATA1)));
                contactSelected.setContactId(contactId);
                String thumbUri = c.getString(c.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
                contactSelected.setPhotoUri(thumbUri);
            }
            // The listener captures the selection state at bind time; it only changes when the row
            // is bound again, for example after updateChedkedFriend.
            view.setOnClickListener(new OnSelectButtonClickListener(contactSelected, selected));

        }

        return view;
    }

    @Override
    public String convertToString(Cursor cursor) {
        // Every row converts to an empty string, so a text field filled from this adapter gets no
        // text from a picked row.
        return "";
    }

    @Override
    public void notifyDataSetChanged() {
        
        // The media cache is cleared before the superclass notifies observers, so rebinding rows
        // do not see stale entries.
        if (mMediaList != null)
            mMediaList.clear();
        super.notifyDataSetChanged();
        
    }
    
    /**
     * A null email text is mapped to "", so getCount and the email row can call isEmpty and
     * display it without a null check.
     */
    public String getCurrentEmailText() {
        return mCurrentEmailText!=null?mCurrentEmailText:"";
    }

    public void setCurrentEmailText(String currentEmailText) {
        mCurrentEmailText = currentEmailText;
    }

    /**
     * Runs the contact query off the calling thread and delivers the result through
     * onQueryComplete.
     */
    class QueryHandler extends AsyncQueryHandler {
        
        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            Log.i(TAG, "onQueryComplete: " + token);
            switch (token) {
                case QUERY_TOKEN_GET_CURSOR:
                    // changeCursor also closes the previous cursor, so each completed query
                    // replaces the last one without leaking it.
                    changeCursor(cursor);
                    break;
            }
        }
    }

    class OnSelectButtonClickListener implements View.OnClickListener {
        private ContactInfo mContactInfo = null;
        private boolean mSelected = false;
        public OnSelectButtonClickListener(ContactInfo info, boolean selected) {
            mContactInfo = info;
            mSelected = selected;
        }

        @Override
        public void onClick(View v) {
            // The state captured at bind time decides which callback fires; a click does nothing
            // when no listener is set.
            if (mSelected) {
                if (mOnContactChangedListender != null) {
                    mOnContactChangedListender.onContactUnselect(mContactInfo);
                    Log.i(TAG, "Unselect contact " + mContactInfo.getContactId());
                }
            } else {
                if (mOnContactChangedListender != null) {
                    mOnContactChangedListender.onContactSelect(mContactInfo);
                    Log.i(TAG, "Select contact " + mContactInfo.getContactId());
                }
            }
        }
    };

    class OnMailBoxClickListener implements View.OnClickListener {
        private String mMail = null;

        public OnMailBoxClickListener(String mail) {
            mMail = mail;
        }

        @Override
        public void onClick(View v) {
            // Empty text does nothing; otherwise the checker must be set and its isMailInvilid
            // must return true before anything happens.
            if (!mMail.isEmpty() 
                && mCheckInvalidMail != null 
                && mCheckInvalidMail.isMailInvilid(mMail)) {
                if (mOnContactChangedListender != null) {
                    ContactInfo info = new ContactInfo(null, mMail, mMail, null, mMail);
                    mOnContactChangedListender.onContactSelect(info);
                    Log.i(TAG, "Select contact " + info.getContactId());
                }
                // The dropdown is dismissed whenever the checker accepts the address, even when no
                // listener is set to receive the contact.
                mCheckInvalidMail.disMissDropDown();
            }
        }
    };

    /**
     * Notifies right away so visible rows rebind and recompute their selected state from the new
     * list.
     */
    public void updateChedkedFriend(
            ArrayList<SparseArray<Object>> mCheckedFriendList2) {
        mCheckedFriendList = mCheckedFriendList2;
        notifyDataSetChanged();
    }
    
}
