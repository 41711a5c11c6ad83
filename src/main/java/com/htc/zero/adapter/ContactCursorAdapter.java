/*
 * Lists contacts from an asynchronous query and binds each row by hand in getView. The constructor
 * starts the query, excluding contacts already in OriginalCheckedItem, and QueryHandler installs
 * the resulting cursor. When OriginalCheckedItem is null, rows show no photo or button, and a
 * typed email address can appear as an extra last row. Otherwise each row gets a cached photo and
 * a toggle button, whose OnButtonClickListener calls addCheckedItem or removeCheckedItem. Those
 * calls change NewAddCheckedItem, keyed by contact id, and trigger a rebind. Photos come from a
 * MediaCacheManager set through setCacheManagerReference, with CacheDataProvider reading this
 * adapter's cursor and mMediaList.
 */
package com.htc.zero.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.SimpleCursorAdapter;

import com.htc.lib1.cc.widget.HtcImageButton;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.zero.R;
import com.htc.zero.activity.ContactPickerGeneric.ContactInfo;
import com.htc.zero.modules.util.CacheFeedItem;
import com.htc.zero.modules.util.GalleryBitmapDrawable;
import com.htc.zero.modules.util.GalleryBitmapDrawableHelper;
import com.htc.zero.modules.util.Log;
import com.htc.zero.modules.util.MediaCacheList;
import com.htc.zero.modules.util.MediaCacheManager;
import com.htc.zero.utils.ContentUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class ContactCursorAdapter extends SimpleCursorAdapter {
    private final String TAG = "[ContactCursorAdapter]";
    private Context parentContext;
    private Drawable mCheckIcon;
    private Drawable mAddIcon;
    /**
     * Null selects the mode without photos or buttons, where the typed email row may appear; when
     * set, its contacts are left out of the query.
     */
    public HashMap<String, ContactInfo> OriginalCheckedItem;
    /**
     * Contacts toggled on in this session, keyed by contact id; the row buttons read it to pick
     * their icon.
     */
    public HashMap<String, ContactInfo> NewAddCheckedItem = new HashMap<String, ContactInfo>();
    private QueryHandler mQueryHandler = null;
    private final int QUERY_TOKEN_GET_CURSOR = 5001;
    private String mCurrentEmailText = null;

    /**
     * Per-position photo items filled by CacheDataProvider and cleared on every
     * notifyDataSetChanged.
     */
    MediaCacheList<CacheFeedItem> mMediaList = new MediaCacheList<CacheFeedItem>();

    private MediaCacheManager<CacheFeedItem> mCacheManager = null;
    private CacheDataProvider mCacheProvider = null;

    public ContactCursorAdapter(Context context, int layout,
            HashMap<String, ContactInfo> inputCheckedItem) {
        // No initial cursor and empty from/to mappings, because getView binds all columns itself.
        // The cursor arrives later through changeCursor.
        super(context, layout, null, new String[] {}, new int[] {}, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        parentContext = context;
        OriginalCheckedItem = inputCheckedItem;
        mCheckIcon = parentContext.getResources().getDrawable(R.drawable.icon_invite_check);
        mAddIcon = parentContext.getResources().getDrawable(R.drawable.icon_invite_check);
        // The add icon is tinted white; the check icon has its filter cleared before use in
        // getView.
        mAddIcon.setColorFilter(parentContext.getResources().getColor(R.color.zero_share_white), PorterDuff.Mode.SRC_IN);       
        if(parentContext == null)
        {
            Log.w(TAG, "ContactCursorAdapter, parentContext is null");
            return;
        }
        
        ContentResolver resolver = parentContext.getContentResolver();
        
        if(resolver == null)
        {
            Log.w(TAG, "ContactCursorAdapter, ContentResolver is null");
            return;
        }
        
        String selectionwithanr = ContentUtils.getContactQuerySelection(parentContext);

        if(OriginalCheckedItem != null)
        {
            Collection<ContactInfo> c = OriginalCheckedItem.values();
            ArrayList<ContactInfo> infoArray = new ArrayList<ContactInfo>(c);
            if(infoArray != null)
            {
                for (int i = 0; i < infoArray.size(); i++) {
                    if (infoArray.get(i) != null) {
                        // Each checked contact adds one exclusion, using its contact id if present
                        // and otherwise its id. For example, checked ids 7 and 9 append " AND _id
                        // <> '7' AND _id <> '9'".
                        selectionwithanr += " AND _id <> '" + (infoArray.get(i).getContactId() != null ? infoArray.get(i).getContactId() : infoArray.get(i).getId()) + "'";
                    } 
                }
            }
        }

        mQueryHandler = new QueryHandler(this, resolver);
        // The query runs asynchronously, sorted case-insensitively by the primary sort key. Until
        // QueryHandler delivers the result, getCursor() is null and getCount returns 0.
        ContentUtils.startQueryContact(context, mQueryHandler, QUERY_TOKEN_GET_CURSOR,
                null, ContentUtils.CONTACT_COLUMNS, selectionwithanr, null,
                Contacts.SORT_KEY_PRIMARY + " COLLATE NOCASE ASC ");
    }

    @Override
    public String convertToString(Cursor cursor) {
        // Every row converts to an empty string, so anything that turns a chosen row into text
        // gets nothing.
        return "";
    }

    @Override
    public int getCount() {
        // +1 for inputting mail address
        int resultCount;
        Cursor aCursor = getCursor();
        if (aCursor == null) {
            resultCount = 0;
        } else if (OriginalCheckedItem == null && !getCurrentEmailText().isEmpty())
        {
            resultCount = getCursor().getCount() + 1;
        }
        else {
            resultCount = getCursor().getCount();
        }
        return resultCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) parentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.zero_contact_list_item, null);
        } else {
            v = convertView;
        }

        Cursor aCursor = getCursor();
        if (aCursor == null)
            return v;
        // Only the extra row can reach here, because getCount adds at most one position beyond the
        // cursor.
        if (position >= aCursor.getCount()) // input mail address case
        {
            ImageView userImageview = (ImageView) v.findViewById(R.id.icon);
            userImageview.setScaleType(ScaleType.CENTER_CROP);

            HtcListItem2LineText listItem = (HtcListItem2LineText) v.findViewById(R.id.listItem);
            HtcImageButton add_button = (HtcImageButton) v.findViewById(R.id.check_image_button);

            // reset the value to make sure value is updated correctly.
            listItem.setPrimaryText(getCurrentEmailText());
            // A recycled view may still show a contact's email, photo and button, so all three are
            // hidden explicitly.
            listItem.setSecondaryTextVisibility(View.GONE);
            userImageview.setVisibility(View.GONE);
            add_button.setVisibility(View.GONE);
        } else {
            aCursor.moveToPosition(position);

            // Child views are cached as view tags under their ids, so recycled rows skip
            // findViewById.
            ImageView userImageview = (ImageView) v.getTag(R.id.icon);
            if (userImageview == null) {
                userImageview = (ImageView) v.findViewById(R.id.icon);
                v.setTag(R.id.icon, userImageview);
            }

            if (userImageview != null) {
                if(OriginalCheckedItem == null)
                    userImageview.setVisibility(View.GONE);
                else
                {
                    // The position tag identifies which row this image view currently shows.
                    userImageview.setTag(position);

                    {
                        // do lazy caching
                        {
                            // Null when no cache manager is set; the helper then falls back to the
                            // no_photo_bg drawable.
                            GalleryBitmapDrawable bmpDrawable = getBitmap(position);
                            GalleryBitmapDrawableHelper.setDrawableToImageView(userImageview, bmpDrawable,
                                    R.drawable.no_photo_bg, null);
                        }
                    }
                }
            }

            HtcListItem2LineText listItem = (HtcListItem2LineText) v.getTag(R.id.listItem);
            if (listItem == null) {
                listItem = (HtcListItem2LineText) v.findViewById(R.id.listItem);
                v.setTag(R.id.listItem, listItem);
            }
            if (listItem != null) {
                listItem.setPrimaryText(aCursor.getString(aCursor.getColumnIndex(Contacts.DISPLAY_NAME)));
                listItem.setSecondaryText(aCursor
                        .getString(aCursor.getColumnIndex(CommonDataKinds.Email.ADDRESS)));
                listItem.setSecondaryTextVisibility(View.VISIBLE);
            }

            // get current contact id
            String aContactId = aCursor.getString(aCursor.getColumnIndex(Contacts._ID));
            Log.i(TAG, "Contact id:" + aContactId);

            HtcImageButton add_button = (HtcImageButton) v.findViewById(R.id.check_image_button);
            if(add_button != null)
            {
                if(OriginalCheckedItem == null)
                    add_button.setVisibility(View.GONE);
                else
                {
                    //tag button for checking
                    
                    final ContactInfo contactInfo=new ContactInfo();
                    contactInfo.setDisplayName(aCursor.getString(aCursor.getColumnIndex(Contacts.DISPLAY_NAME)));
                    contactInfo.setEmail(aCursor.getString(aCursor.getColumnIndex(CommonDataKinds.Email.ADDRESS)));
                    contactInfo.setContactId(aCursor.getString(aCursor.getColumnIndex(Contacts._ID)));
                    contactInfo.setPhotoUri(aCursor.getString(aCursor.getColumnIndex(Contacts.PHOTO_URI)));
                    
                    // The checked state is read once at bind time and captured in the listener
                    // below. The listener stays correct because each add or remove calls
                    // notifyDataSetChanged, which rebinds the rows with fresh listeners.
                    boolean isChecked=NewAddCheckedItem.containsKey(aContactId);
                    
                    if (isChecked) {
                        mCheckIcon.clearColorFilter();
                        add_button.setIconDrawable(mCheckIcon);
                    } else {
                        add_button.setIconDrawable(mAddIcon);
                    }                  
                    
                    add_button.setVisibility(View.VISIBLE);
                    add_button.setOnClickListener(new OnButtonClickListener(this, contactInfo,isChecked));
                }
            }
        }

        return v;
    }

    // remove a previously added item
    final void removeCheckedItem(String targetId) {
        this.NewAddCheckedItem.remove(targetId);

        // Calls this class's override, which also drops the cached photo items.
        notifyDataSetChanged();
    }

    final void addCheckedItem(String targetId, ContactInfo priData) {
        this.NewAddCheckedItem.put(targetId, priData);
        notifyDataSetChanged();
    }

    private GalleryBitmapDrawable getBitmap(int p)
    {
        if (mCacheManager == null)
            return null;

        return mCacheManager.getBitmap(p);
    }

    public String getCurrentEmailText() {
        return mCurrentEmailText != null ? mCurrentEmailText : "";
    }

    public void setCurrentEmailText(String text) {
        mCurrentEmailText = text;
    }

    @Override
    public void notifyDataSetChanged() {
        // Positions may refer to different contacts after a change, so cached items and the cache
        // manager's index table are reset before the list rebinds.
        if ( mMediaList != null ) {
            mMediaList.clear();
        }
        if ( mCacheManager != null ) {
            mCacheManager.resetIndexTable();
        }
        super.notifyDataSetChanged();
    }

    public void setCacheManagerReference(MediaCacheManager<CacheFeedItem> aCacheManager) {
        // Takes a manager only when none is set or a different one is passed.
        if ( mCacheManager == null || mCacheManager != aCacheManager ) {
            mCacheManager = aCacheManager;
            if ( aCacheManager != null ) {
                // The provider is created once per adapter and registered with the manager present
                // at that moment.
                if ( mCacheProvider == null ) {
                    mCacheProvider = new CacheDataProvider(this);
                    aCacheManager.setDataProvider(mCacheProvider);
                }
                // 9 on-screen items × 3 = 27.
                aCacheManager.setLQEnabled(mCacheProvider.getOnScreenItemSize() * 3);
            }
        }
    }
}
