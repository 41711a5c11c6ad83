/*
 * Activity that lets the user pick contacts from a searchable list and hands the picks back to its
 * caller. populateContactList builds a cursor adapter seeded from the intent's checked_item map.
 * The adapter's filter query reruns from the action bar search text and leaves out contacts that
 * were already checked on entry. Tapping a row toggles that contact in the adapter's
 * NewAddCheckedItem map and refreshes the Done label; Done returns that map under checked_item
 * with RESULT_OK, and Cancel returns RESULT_CANCELED. A MediaCacheManager loads photos, follows
 * the list's scroll state and first visible row, and pushes bitmaps back through a listener that
 * finds the matching row's tile image.
 */
package com.htc.zero.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;

import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.ActionBarSearch;
import com.htc.lib1.cc.widget.HtcFooterTextButton;
import com.htc.lib1.cc.widget.HtcImageButton;
import com.htc.lib1.cc.widget.HtcListItemTileImage;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.zero.R;
import com.htc.zero.adapter.ContactCursorAdapter;
import com.htc.zero.modules.util.CacheFeedItem;
import com.htc.zero.modules.util.GalleryBitmapDrawable;
import com.htc.zero.modules.util.GalleryBitmapDrawableHelper;
import com.htc.zero.modules.util.MediaCacheManager;
import com.htc.zero.modules.util.MediaCacheManager.BitmapUpdateListener;
import com.htc.zero.utils.ActionBarHelper;
import com.htc.zero.utils.ContentUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ContactPickerGeneric extends Activity
{
    static String TAG = "[ContactPickerGeneric]";
    ContactCursorAdapter mAdapter;
    private HtcFooterTextButton mCancelButton;
    private HtcConfigurationHelper mConfigHelper;
    HtcListView mContactList;
    private HtcFooterTextButton mDoneButton;
    /**
     * One-shot hook: on the first pre-draw after it is registered it unregisters itself. If the
     * list has rows and the cache exists, it then starts precaching from the first visible
     * position, so the first screen gets photos without waiting for a scroll.
     */
    ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener()
    {
        public boolean onPreDraw()
        {
            if (ContactPickerGeneric.this.mContactList != null)
            {
                ViewTreeObserver viewTreeObserver = ContactPickerGeneric.this.mContactList.getViewTreeObserver();
                if (viewTreeObserver != null)
                    viewTreeObserver.removeOnPreDrawListener(ContactPickerGeneric.this.mOnPreDrawListener);
            }
            if ((ContactPickerGeneric.this.mCacheManager != null) && (ContactPickerGeneric.this.mContactList != null) && (ContactPickerGeneric.this.mContactList.getCount() > 0))
            {
                int firstVisiblePosition = ContactPickerGeneric.this.mContactList.getFirstVisiblePosition();
                ContactPickerGeneric.this.mCacheManager.startPrecacheAt(firstVisiblePosition);
            }
            // Returning false cancels only this drawing pass; the listener is already removed, so
            // later frames draw normally.
            return false;
        }
    };
    /**
     * Last scroll state sent to the cache manager; -1 matches none of AbsListView's scroll states,
     * so the first onScrollStateChanged always forwards its state.
     */
    int mScrollState = -1;
    MediaCacheManager<CacheFeedItem> mCacheManager = null;
    /**
     * Receives photo events from the cache manager keyed by adapter position and maps each to an
     * on-screen row as child index = header count + (position - first visible position).
     */
    private BitmapUpdateListener mBitmapRetrieverListener = new BitmapUpdateListener()
    {
        public void onBitmapReleased(int index, int quality)
        {
            Log.i(ContactPickerGeneric.TAG, "onBitmapReleased: index: " + index + ", quality = " + quality);
            if (ContactPickerGeneric.this.mContactList != null)
            {
                int firstVisiblePosition = ContactPickerGeneric.this.mContactList.getFirstVisiblePosition();
                int lastVisiblePosition = ContactPickerGeneric.this.mContactList.getLastVisiblePosition();
                // Only rows now on screen are reset to the default contact photo. For example,
                // with first visible 10, last visible 18, index 12 and no headers, child 2 is
                // reset; index 20 is ignored.
                if ((index >= firstVisiblePosition) && (index <= lastVisiblePosition))
                {
                    int headerViewsCount = ContactPickerGeneric.this.mContactList.getHeaderViewsCount();
                    // A negative header count is clamped to 0 so it cannot shift the child index
                    // below the visible offset.
                    if (headerViewsCount < 0)
                        headerViewsCount = 0;
                    int childIndex = headerViewsCount + (index - firstVisiblePosition);
                    View childView = ContactPickerGeneric.this.mContactList.getChildAt(childIndex);
                    HtcListItemTileImage photoView = ContactPickerGeneric.this.findPhotoView(childView);
                    GalleryBitmapDrawableHelper.setResourceToTileImageView(photoView, R.drawable.contact_default_photo, null);
                }
            }
        }

        public void onBitmapUpdate(int index, GalleryBitmapDrawable bitmapDrawable, int arg2, int arg3, int arg4)
        {
            Log.d(ContactPickerGeneric.TAG, "onBitmapUpdate: index: " + index);
            // Null or corrupt drawables are dropped, so the row keeps whatever image it already
            // shows.
            if ((bitmapDrawable == null) || (bitmapDrawable.isCorrupt()))
            {
                Log.w(ContactPickerGeneric.TAG, "onBitmapUpdate: FAIL, bitmapDrawable = " + bitmapDrawable);
                return;
            }
            if (ContactPickerGeneric.this.mContactList == null)
                return;
            int visibleIndex = index - ContactPickerGeneric.this.mContactList.getFirstVisiblePosition();
            // Only the lower bound is checked here, unlike onBitmapReleased; a position past the
            // last visible row gives a child index beyond the list's children, for which
            // getChildAt returns null.
            if (visibleIndex < 0)
            {
                Log.d(ContactPickerGeneric.TAG, "onBitmapUpdate: childIndex < 0, firstVisibleIndex = " + ContactPickerGeneric.this.mContactList.getFirstVisiblePosition());
                return;
            }
            int headerViewsCount = ContactPickerGeneric.this.mContactList.getHeaderViewsCount();
            if (headerViewsCount < 0)
                headerViewsCount = 0;
            int childIndex = headerViewsCount + visibleIndex;
            View childView = ContactPickerGeneric.this.mContactList.getChildAt(childIndex);
            HtcListItemTileImage photoView = ContactPickerGeneric.this.findPhotoView(childView);
            GalleryBitmapDrawableHelper.setDrawableToTileImageView(photoView, bitmapDrawable, ImageView.ScaleType.CENTER_CROP);
        }
    };
    /**
     * Every scroll callback records the first visible row in mStartIndex. Each change of scroll
     * state forwards the new state to the cache manager and restarts precaching from that row.
     */
    AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener()
    {
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            if (firstVisibleItem != ContactPickerGeneric.this.mStartIndex)
                ContactPickerGeneric.this.mStartIndex = firstVisibleItem;
        }

        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            if (scrollState != ContactPickerGeneric.this.mScrollState)
            {
                // Read into a local once, so the null check and both calls use the same reference
                // even after onDestroy clears the field.
                MediaCacheManager cacheManager = ContactPickerGeneric.this.mCacheManager;
                if (cacheManager != null)
                {
                    cacheManager.setScrollState(scrollState);
                    cacheManager.startPrecacheAt(ContactPickerGeneric.this.mStartIndex);
                }
                ContactPickerGeneric.this.mScrollState = scrollState;
            }
        }
    };
    /**
     * First visible adapter position from the latest onScroll; -1 until the list reports one. It
     * is used as the start of precaching when the scroll state changes.
     */
    int mStartIndex = -1;

    /**
     * Order matters: the cache manager is built before the list gets its scroll listener, and
     * mContactList is looked up before populateContactList, which calls setAdapter on it.
     * updateButtonText runs last so the Done label shows the count of the seeded map.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        this.mConfigHelper = new HtcConfigurationHelper(this);
        this.mConfigHelper.onActivityCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        HtcConfigurationHelper.setContentViewCustomized(this, 2130903043);
        HtcConfigurationHelper.setIMEWindowBackground(this, true);
        setupActionBar();
        this.mDoneButton = ((HtcFooterTextButton)findViewById(2131755133));
        this.mDoneButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // The launching intent is reused as the result, so its other extras go back too,
                // and putExtra replaces the incoming checked_item with the adapter's current map.
                // Without a map the click does nothing and the picker stays open.
                Intent intent = ContactPickerGeneric.this.getIntent();
                if ((ContactPickerGeneric.this.mAdapter == null) || (ContactPickerGeneric.this.mAdapter.NewAddCheckedItem == null))
                    return;
                intent.putExtra("checked_item", ContactPickerGeneric.this.mAdapter.NewAddCheckedItem);
                ContactPickerGeneric.this.setResult(-1, intent);
                ContactPickerGeneric.this.finish();
            }
        });
        this.mCancelButton = ((HtcFooterTextButton)findViewById(2131755132));
        this.mCancelButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Cancel returns RESULT_CANCELED with no data and drops any picks made on this
                // screen.
                ContactPickerGeneric.this.setResult(0);
                ContactPickerGeneric.this.finish();
            }
        });
        // The guard keeps one cache manager per activity instance. It gets the bitmap listener
        // here, before any list callbacks can ask it for photos, and onDestroy releases it.
        if (this.mCacheManager == null)
        {
            this.mCacheManager = new MediaCacheManager(this, null, null);
            this.mCacheManager.setMaxDecodeLevel(2);
            this.mCacheManager.addCacheSet(118);
            if (this.mBitmapRetrieverListener != null)
                this.mCacheManager.setOnBitmapRetrieverListener(this.mBitmapRetrieverListener);
        }
        this.mContactList = ((HtcListView)findViewById(2131755130));
        if (this.mOnScrollListener != null)
            this.mContactList.setOnScrollListener(this.mOnScrollListener);
        populateContactList();
        updateButtonText();
    }

    /**
     * The activity's inflater calls this for each view it creates, so these steps can run many
     * times. They take effect only once the adapter or list exist: the adapter is given the cache
     * manager and the one-shot pre-draw listener is registered.
     */
    public View onCreateView(String name, Context context, AttributeSet attrs)
    {
        if (this.mAdapter != null)
            this.mAdapter.setCacheManagerReference(this.mCacheManager);
        if (this.mContactList != null)
        {
            ViewTreeObserver viewTreeObserver = this.mContactList.getViewTreeObserver();
            if ((viewTreeObserver != null) && (this.mOnPreDrawListener != null))
                viewTreeObserver.addOnPreDrawListener(this.mOnPreDrawListener);
        }
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Puts a search field in the centre of the action bar. Its text drives the adapter filter, and
     * losing focus hides the keyboard.
     */
    private void setupActionBar()
    {
        ActionBarSearch search = new ActionBarSearch(this);
        search.setClearIconVisibility(0);
        AutoCompleteTextView searchText = search.getAutoCompleteTextView();
        if (searchText != null)
        {
            searchText.setHint(R.string.contact_picker_search_hint);
            searchText.addTextChangedListener(new TextWatcher()
            {
                public void afterTextChanged(Editable editable)
                {
                }

                public void beforeTextChanged(CharSequence text, int start, int count, int after)
                {
                }

                // Each text change keeps the text for the adapter's email row and re-runs the
                // adapter filter through the FilterQueryProvider set in populateContactList.
                public void onTextChanged(CharSequence text, int start, int before, int count)
                {
                    if ((ContactPickerGeneric.this.mAdapter == null) || (ContactPickerGeneric.this.mAdapter.getFilter() == null))
                        return;
                    ContactPickerGeneric.this.mAdapter.setCurrentEmailText(text.toString());
                    ContactPickerGeneric.this.mAdapter.getFilter().filter(text);
                }
            });
            searchText.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                public void onFocusChange(View view, boolean hasFocus)
                {
                    // The keyboard is hidden only when the field loses focus; gaining focus is
                    // left to the system.
                    if (hasFocus)
                        return;
                    ContactPickerGeneric.this.hideSoftInput(view);
                }
            });
        }
        new ActionBarExt(this, getActionBar()).getCustomContainer().addCenterView(search);
        // Lets the action bar's back key act for this activity.
        ActionBarHelper.enableBackKey(this, true);
    }

    public void onResume()
    {
        super.onResume();
        // The cache restarts work paused in onPause before the configuration helper gets its
        // resume call.
        if (this.mCacheManager != null)
            this.mCacheManager.resume();
        this.mConfigHelper.onActivityResume();
    }

    public void onPause()
    {
        super.onPause();
        // Pausing the cache while the activity is not in front stops photo work; onResume restarts
        // it.
        if (this.mCacheManager != null)
            this.mCacheManager.pause();
    }

    public void onDestroy()
    {
        // Release runs before super.onDestroy. Nulling the field makes the listeners and lifecycle
        // methods, which all check mCacheManager for null, skip the cache afterwards.
        if (this.mCacheManager != null)
        {
            this.mCacheManager.release();
            this.mCacheManager = null;
        }
        super.onDestroy();
    }

    private void populateContactList()
    {
        // getSerializableExtra yields null when the caller sent no checked_item; the map, when
        // present, comes from an earlier Done result or the caller.
        this.mAdapter = new ContactCursorAdapter(this, 2130903070, (HashMap)getIntent().getSerializableExtra("checked_item"));
        this.mAdapter.setFilterQueryProvider(new FilterQueryProvider()
        {
            // Builds the filter query from the base contact selection plus a name-or-data1 match.
            // For constraint "ann" the first two args are "%ann%" for display_name and "%ann%@%"
            // for data1, so a data1 match needs the text somewhere before an @.
            public Cursor runQuery(CharSequence constraint)
            {
                String baseSelection = ContentUtils.getContactQuerySelection(ContactPickerGeneric.this);
                String selection = baseSelection + " AND (display_name like ? OR data1 like ?)";
                ArrayList<String> selectionArgs = new ArrayList<String>();
                selectionArgs.add("%" + constraint.toString() + "%");
                selectionArgs.add("%" + constraint.toString() + "%@%");
                // Exclude contacts that were already checked before opening the picker
                if ((ContactPickerGeneric.this.mAdapter != null) && (ContactPickerGeneric.this.mAdapter.OriginalCheckedItem != null))
                {
                    ArrayList originalItems = new ArrayList(ContactPickerGeneric.this.mAdapter.OriginalCheckedItem.values());
                    if (originalItems != null)
                        for (int i = 0; i < originalItems.size(); i++)
                        {
                            if (originalItems.get(i) == null)
                                continue;
                            selection = selection + " AND _id <> ?";
                            ContactInfo originalItem = (ContactInfo)originalItems.get(i);
                            // The contact id is preferred. The item's own id is used when no
                            // contact id was set, as with the items this picker builds in
                            // onItemClick.
                            String excludedId = originalItem.getContactId() != null ? originalItem.getContactId() : originalItem.getId();
                            selectionArgs.add(String.valueOf(excludedId));
                        }
                }
                // The argument list becomes the String[] that matches the placeholders in order,
                // and results are sorted by sort_key ignoring case.
                return ContentUtils.queryContact(ContactPickerGeneric.this, ContentUtils.CONTACT_COLUMNS, selection, selectionArgs.toArray(new String[selectionArgs.size()]), "sort_key COLLATE NOCASE ASC ");
            }
        });
        this.mContactList.setAdapter(this.mAdapter);
        this.mContactList.setTextFilterEnabled(true);
        this.mContactList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            // Moves the adapter cursor to the clicked position and toggles that row's _id in
            // NewAddCheckedItem. If the id is present it is removed; if absent, a ContactInfo is
            // added. The Done label is refreshed either way, but nothing changes when the cursor
            // or the map is missing.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                HtcImageButton checkButton = (HtcImageButton)view.findViewById(2131755221);
                if ((ContactPickerGeneric.this.mAdapter == null) || (ContactPickerGeneric.this.mAdapter.getCursor() == null))
                    return;
                Cursor cursor = ContactPickerGeneric.this.mAdapter.getCursor();
                cursor.moveToPosition(position);
                String contactId = cursor.getString(cursor.getColumnIndex("_id"));
                if (ContactPickerGeneric.this.mAdapter.NewAddCheckedItem == null)
                    return;
                if (ContactPickerGeneric.this.mAdapter.NewAddCheckedItem.containsKey(contactId))
                {
                    ContactPickerGeneric.this.mAdapter.NewAddCheckedItem.remove(contactId);
                    ContactPickerGeneric.this.updateButtonText();
                    return;
                }
                String displayName = cursor.getString(cursor.getColumnIndex("display_name"));
                String email = cursor.getString(cursor.getColumnIndex("data1"));
                String photoUri = cursor.getString(cursor.getColumnIndex("photo_uri"));
                // Built with the four-argument constructor, so getContactId is null and getId
                // holds the row's _id, with data1 stored as the email.
                ContactInfo contactInfo = new ContactInfo(contactId, displayName, email, photoUri);
                ContactPickerGeneric.this.mAdapter.NewAddCheckedItem.put(contactId, contactInfo);
                ContactPickerGeneric.this.updateButtonText();
            }
        });
    }

    final void updateButtonText()
    {
        // Without a checked map the label is left as it is.
        if ((this.mAdapter == null) || (this.mAdapter.NewAddCheckedItem == null))
            return;
        int checkedCount = this.mAdapter.NewAddCheckedItem.size();
        String buttonText = getString(R.string.contact_picker_done);
        // The label is the bare done string for no picks, and otherwise the string with the count
        // in parentheses; for example, three picks give the done text followed by "(3)".
        if (checkedCount > 0)
            buttonText = String.format("%s(%s)", new Object[] { buttonText, Integer.valueOf(this.mAdapter.NewAddCheckedItem.size()) });
        CharSequence currentText = this.mDoneButton.getText();
        // setText is skipped when the label is unchanged, so repeated toggles that end at the same
        // count do not reset the button text.
        if (!buttonText.equals(currentText))
            this.mDoneButton.setText(buttonText);
    }

    /**
     * Hides the keyboard using the view's window token; it does nothing when the input method
     * service or the view is null.
     */
    final void hideSoftInput(View view)
    {
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService("input_method");
        if ((inputMethodManager == null) || (view == null))
            return;
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Returns the tile image inside a list row. It returns null when the row is null, or when the
     * view found under that id is missing or not an HtcListItemTileImage.
     */
    final HtcListItemTileImage findPhotoView(View view)
    {
        Object photoView = null;
        if (view == null)
            return (HtcListItemTileImage) (photoView);
        View childView = view.findViewById(2131755304);
        if ((childView instanceof HtcListItemTileImage))
            photoView = (HtcListItemTileImage)childView;
        return (HtcListItemTileImage) (photoView);
    }

    /**
     * Serializable record of one picked contact, used as the value type of the checked maps passed
     * in and out through the checked_item extra. mId and mContactId are kept apart, and runQuery
     * prefers mContactId when excluding contacts.
     */
    public static class ContactInfo
      implements Serializable, Comparable<ContactInfo> {

        private String mId = null;

        /**
         * Drawable that onBitmapReleased also uses as the fallback photo.
         */
        public static final int DefaultImageId = R.drawable.contact_default_photo;
        private String mDisplayName = null;

        private String mEmail = null;
        private String mContactId = null;

        private String mPhotoUri = null;

        private int mType = 1005;
        private boolean mIsCheck = true;
        /**
         * Fixed so that instances serialized into intent extras stay readable while this value is
         * unchanged.
         */
        private static final long serialVersionUID = -5602202021088973849L;

        public ContactInfo() {}
        /**
         * The single-string form stores the text as both display name and email, with no ids or
         * photo.
         */
        public ContactInfo(String displayName) {
            this.mDisplayName = displayName;
            this.mEmail = displayName;
            this.mPhotoUri = null;
        }

        public ContactInfo(String id, String displayName, String email, String photoUri) {
            this.mId = id;
            this.mDisplayName = displayName;
            this.mEmail = email;
            this.mPhotoUri = photoUri;
        }

        public ContactInfo(String id, String displayName, String email, String photoUri, String contactId) {
            this.mId = id;
            this.mDisplayName = displayName;
            this.mEmail = email;
            this.mPhotoUri = photoUri;
            this.mContactId = contactId;
        }

        /**
         * Orders by mId when this object has one, and otherwise by mContactId; a missing id on the
         * side being compared gives -1. Ids compare as strings, so "12" sorts before "7".
         */
        public int compareTo(ContactInfo other) {
            if (getId() == null) {
                if ((getContactId() == null) || (other.getContactId() == null))
                    return -1;
                return getContactId().compareTo(other.getContactId());
            }
            if (other.getId() == null)
                return -1;
            return getId().compareTo(other.getId());
        }

        public String getDisplayName() {
            return this.mDisplayName;
        }

        public String getEmail() {
            return this.mEmail;
        }

        /**
         * Parses the stored string on each call and returns null when none is set;
         * getPhotoUriString returns the raw text instead.
         */
        public Uri getPhotoUri() {
            if (this.mPhotoUri != null)
                return Uri.parse(this.mPhotoUri);
            return null;
        }

        public String getPhotoUriString() {
            return this.mPhotoUri;
        }

        public int getType() {
            return this.mType;
        }

        public boolean getIsCheck() {
            return this.mIsCheck;
        }

        public void setId(String id) {
            this.mId = id;
        }

        public void setDisplayName(String displayName) {
            this.mDisplayName = displayName;
        }

        public void setEmail(String email) {
            this.mEmail = email;
        }

        public void setPhotoUri(String photoUri) {
            this.mPhotoUri = photoUri;
        }

        public void setType(int type) {
            this.mType = type;
        }

        public void setIsCheck(boolean isCheck) {
            this.mIsCheck = isCheck;
        }

        public String getContactId() {
            return this.mContactId;
        }

        public void setContactId(String contactId) {
            this.mContactId = contactId;
        }
        public String getId() {
            return this.mId;
        }
    }

}
