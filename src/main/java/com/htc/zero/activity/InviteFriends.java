/*
 * Lets the user build a list of people to invite and returns that list to the caller. Every row of
 * the shown list is a one-entry SparseArray in mInviteFriendList. The selected people are mirrored
 * in mSelectedFriendList, and both lists keep the same order at the front, header row first, so
 * one index addresses a selected row in either list. People come from the intent's friend_list
 * extra, the auto-complete box and the contact picker. mCheckedItem tracks taken contacts for
 * query exclusion and for the picker. Done packs the selection into the result intent.
 */
package com.htc.zero.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.lib1.cc.widget.HtcAutoCompleteTextView;
import com.htc.lib1.cc.widget.HtcEditText;
import com.htc.lib1.cc.widget.HtcFooter;
import com.htc.lib1.cc.widget.HtcFooterTextButton;
import com.htc.lib1.cc.widget.HtcImageButton;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.cc.widget.IDividerController;
import com.htc.zero.R;
import com.htc.zero.activity.ContactPickerGeneric.ContactInfo;
import com.htc.zero.adapter.FriendsCursorAdapter;
import com.htc.zero.adapter.OnContactChangedListener;
import com.htc.zero.app.AppValues;
import com.htc.zero.modules.util.CacheFeedItem;
import com.htc.zero.modules.util.GalleryBitmapDrawable;
import com.htc.zero.modules.util.GalleryBitmapDrawableHelper;
import com.htc.zero.modules.util.MediaCacheManager;
import com.htc.zero.utils.ActionBarHelper;
import com.htc.zero.utils.ContentUtils;
import com.htc.zero.utils.collaborate.CollaborateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Invite friend activity.
 */
public class InviteFriends extends Activity {

	final static String TAG = "[" + AppValues.TAG + "][" + InviteFriends.class.getSimpleName() + "]";

	/** The Halo section divider type. */
	protected final static int TYPE_HALO_SECTION_DIVIDER = 1003;

	/** The section divider type constant. */
	protected final static int TYPE_SECTION_DIVIDER 	= 1001;

	/** The sub-title item type constant. */
	protected final static int TYPE_SUBTITLE			= 1002;

	/** The type friend with email id. */
	protected final static int TYPE_FRIEND						= 1004;

	/** The type contact with email id. */
	protected final static int TYPE_FRIEND_CONTACT				= 1005;

	/** The activity for result request code. */
	protected final static int ACTIVITY_REQUEST_TEXTEDITOR 		= 12310;

	/** The Constant ACTIIITY_REQUEST_CONTACT_PICKER. */
	protected final static int ACTIIITY_REQUEST_CONTACT_PICKER 	= 12311;

	private final String mEmailPatternString = "[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+)*" +
			"@(?:[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?";

    /**
     * Compiled from mEmailPatternString in onCreate; isEmailValid needs it, so validation cannot
     * run before onCreate.
     */
    private Pattern mEmailPattern;

    /**
     * Written by every non-null isValidEmail call and read by showInvalidEmailDialog, so the
     * dialog reflects the most recently checked string.
     */
    private boolean mIsMySelfEmail = false;
    private String mMyAccountId = null;

    /** The email edit text box. */
    HtcAutoCompleteTextView mCustomEmailTextbox;

    /** The description text. */
    HtcEditText mDescriptionTextbox;

    /** The Add contacts button . */
    private HtcImageButton mSelectFriend;

    /** The footer button Done. */
    HtcFooterTextButton mBtnDone;

    /** The footer button Cancel. */
    private HtcFooterTextButton mBtnCancel;

    /** The footer button Ok. */
    private HtcFooterTextButton mBtnOk;

    /** The footer containing cancel and done button. */
    HtcFooter mHtcFooter;

    /** The footer containing ok button. */
    HtcFooter mHtcOkFooter;

    /** The list view of invited. */
    HtcListView mListView;

    /** The Add contacts icon. */
    Drawable mAddIcon;

    /** The check icon. */
    Drawable mCheckIcon;
     
    /** The first visible index. */
    int mStartIndex = -1;
    
    /** The scroll state. */
    int mScrollState = -1;
    
    /** The pick contacts. */
    HashMap<String, ContactInfo> mCheckedItem = new HashMap<String, ContactInfo>();

    /**
     * Read from the "exclude_list" extra when the intent has one.
     */
    private ArrayList<ContactInfo> mExcludeList = new ArrayList<ContactInfo>();

    /** The list of following contacts. */
    ArrayList<ContactInfo> mFriendList = new ArrayList<ContactInfo>();

    /** The invited friend List. */
    ArrayList<SparseArray<Object>> mInviteFriendList = new ArrayList<SparseArray<Object>>();

    /** The selected invited friend list. */
    ArrayList<SparseArray<Object>> mSelectedFriendList = new  ArrayList<SparseArray<Object>>();

	private Context mContext;

	InviteFriendAdapter mAdapter;

	/**
	 * Supplies auto-complete suggestions from the contacts query set up in setupAutoCompleteText.
	 */
	FriendsCursorAdapter mAutoCompleteAdapter;

	private
	AutoCompleteTextWatcher mAutoCompleteTextWatcher;

	/**
	 * The title view.
	 * Its height is applied to the gap view once it has been laid out.
	 */

	View mTitleView;

	/**
	 * Callback for the auto-complete adapter. It returns true only for a non-empty valid address;
	 * a non-empty invalid address shows the invalid-email dialog, and an empty string returns
	 * false without a dialog.
	 */
	private com.htc.zero.adapter.InvalidMailChecker mCheckInvalidMail = new com.htc.zero.adapter.InvalidMailChecker() {
		@Override
		public boolean isMailInvilid(String strMail) {
		    boolean bDismiss = false;
		    if(!strMail.isEmpty()) {
		        if (!isValidEmail(strMail) && !TextUtils.isEmpty(strMail)) {
		            showInvalidEmailDialog();
		        } else {
		            bDismiss = true;
		        }
		    }
		    return bDismiss;
		}

		@Override
		public void disMissDropDown() {
			if (mCustomEmailTextbox != null) {
				mCustomEmailTextbox.dismissDropDown();
			}
		}
    };

	private OnContactChangedListener mOnContactChangedListender = new OnContactChangedListener() {
	    @Override
	    public void onContactSelect(ContactInfo contact) {
	        // Checked contacts are keyed by contact id. The stored copy has a null id, which the
	        // adapter treats as a contact rather than a followee.
	        if(!mCheckedItem.containsKey(contact.getContactId())){
	            mCheckedItem.put(contact.getContactId(), new ContactInfo(null, contact.getDisplayName(), contact.getEmail(), contact.getPhotoUriString(), contact.getContactId() ));
	        }

	        // Insertion order matters here. The contact goes in at the selected count; then, if
	        // the selection was empty, the header goes in front. Starting from empty lists, the
	        // contact goes in at 0 and the header at 0, giving [header, contact] in both lists.
	        addToInviteFriendList((Object) contact, TYPE_FRIEND_CONTACT, mSelectedFriendList.size());
	        if (mSelectedFriendList.size() <= 0) {
	            addToInviteFriendList(R.string.my_FMI_invited_contacts, TYPE_SECTION_DIVIDER);
	            addToSelectedFriendList(R.string.my_FMI_invited_contacts, TYPE_SECTION_DIVIDER);
	        }
	        addToSelectedFriendList((Object) contact, TYPE_FRIEND_CONTACT);
	        mAdapter.notifyDataSetChanged();
	        // Passes the selection to the auto-complete adapter, then clears the box.
	        mAutoCompleteAdapter.updateChedkedFriend(mSelectedFriendList);

	        mCustomEmailTextbox.dismissDropDown();
	        mCustomEmailTextbox.setText("");
	    }

	    @Override
	    public void onContactUnselect(ContactInfo contact) {
	        mCheckedItem.remove(contact.getContactId());
	        // Only the first selected contact that compares equal is removed, and the loop stops
	        // there because the list has just changed.
	        for (int position = 0, len = mSelectedFriendList.size(); position < len; position++) {
	            ContactInfo item = (ContactInfo) mSelectedFriendList.get(position).get(TYPE_FRIEND_CONTACT);
	            if (item != null && item.compareTo(contact) == 0) {
	                removeSelectedFriendList(position);
	                mAdapter.notifyDataSetChanged();
	                mAutoCompleteAdapter.updateChedkedFriend(mSelectedFriendList);
	                mCustomEmailTextbox.dismissDropDown();
	                mCustomEmailTextbox.setText("");
	                break;
	            }
	        }
	    }
    };

    private View.OnClickListener mFooterButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        	// Nothing happens without a launching intent; the result is written into that same
        	// intent.
        	Intent data = getIntent();
        	if (data != null) {
            	if (view.getId() == R.id.done) {

                	String email = "";
                	if (mCustomEmailTextbox != null && mCustomEmailTextbox.getText() != null) {
                		email = mCustomEmailTextbox.getText().toString();
                	}

            		// The typed text must be empty or valid; otherwise the dialog is shown and the
            		// activity stays open.
            		if (!(isValidEmail(email) || TextUtils.isEmpty(email))) {
            			showInvalidEmailDialog();
            			return ;
            		}

                    if (mFriendList == null) {
                    	mFriendList = new ArrayList<ContactInfo>();
                    }

                    // add friends to list.
                    for (int position = 0, len = mSelectedFriendList.size(); position < len; position++) {
                    	// Header rows carry neither key and are skipped, and a row's contact key
                    	// is read before its friend key.
                    	SparseArray<Object> item = mSelectedFriendList.get(position);
                        ContactInfo contact = (ContactInfo) item.get(TYPE_FRIEND_CONTACT);
                        if (contact != null) {
							mFriendList.add(contact);
                        } else {
                        	contact = (ContactInfo) item.get(TYPE_FRIEND);
                        	if (contact != null) {
								mFriendList.add(contact);
                        	}
                        }
                    }

                    // adding custom email.
                    if (isValidEmail(email) && !isEmailAlreadyInList(email)) {
                    	// The typed address becomes a contact whose name, email and contact id are
                    	// all the address. The duplicate check also sees the people just copied
                    	// into mFriendList.
                    	mFriendList.add(new ContactInfo(null, email, email, null, email));
                    }

                	if (mDescriptionTextbox == null || mDescriptionTextbox.getText() == null) {
						setResult(Activity.RESULT_CANCELED, data);
						finish();
					}
                	if(mSelectedFriendList == null) {
						setResult(Activity.RESULT_CANCELED, data);
						finish();
					}
                	if (mFriendList.size() <= 0) {
						setResult(Activity.RESULT_CANCELED, data);
						finish();
					}

					// With an "event_id" extra the result carries no data; otherwise the list and
					// the description are attached.
					if (data.hasExtra("event_id")) {
						setResult(Activity.RESULT_OK);
					} else {
						data.putExtra("friend_list", mFriendList);
						data.putExtra("title", mDescriptionTextbox.getText().toString());
						setResult(Activity.RESULT_OK, data);
					}
                } else if (view.getId() == R.id.cancel) {
                    setResult(Activity.RESULT_CANCELED, data);
                } else if (view.getId() == R.id.ok) {
                	// OK returns success with an empty list, which differs from Cancel's cancelled
                	// result.
                	List<ContactInfo> emptyList = new ArrayList<ContactInfo>();
                	data.putExtra("friend_list", (Serializable) emptyList);
                	setResult(Activity.RESULT_OK, data);
                }

	            // Every button path except the invalid-address return ends here.
	            finish();
        	}
        }
    };

    private View.OnFocusChangeListener mDescriptionFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Gaining focus hands editing to the text editor activity along with the current text
            // and cursor, and its reply arrives in onActivityResult. onResume clears focus, so the
            // box must be focused again before the editor reopens.
            if (hasFocus) {
                Intent intent = new Intent("com.htc.zero.TEXT_EDITOR");
                intent.putExtra("request_code", 303);
                if (mDescriptionTextbox != null && mDescriptionTextbox.getText() != null) {
                    intent.putExtra("prefill_text", mDescriptionTextbox.getText().toString());
                    intent.putExtra("selection_position", mDescriptionTextbox.getSelectionStart());
                }
                startActivityForResult(intent, ACTIVITY_REQUEST_TEXTEDITOR);
            }
        }
    };

	/**
	 * For first visible item optimization.
	 * Removes itself and starts precaching at the first visible item.
	 */
	ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public boolean onPreDraw() {
			if (mListView != null) {
				ViewTreeObserver observer = mListView.getViewTreeObserver();
				if (observer != null) {
					observer.removeOnPreDrawListener(mOnPreDrawListener);
				}
			}

			if (mCacheManager != null && mListView != null) {
				int itemCount = mListView.getCount();
				// An empty list starts no precache.
				if (itemCount > 0) {
					int startIndex = mListView.getFirstVisiblePosition();
					Log.i(TAG, "mCacheManager.startPrecacheAt(" + startIndex + ")");
					mCacheManager.startPrecacheAt(startIndex);
				}
			}

			// Returning true lets the pending frame draw.
			return true;
		}
	};

	/** For media cache handling optimization. */
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// The first visible row is only recorded here; precaching restarts from it when the
			// scroll state changes.
			if (firstVisibleItem != mStartIndex) {
				mStartIndex = firstVisibleItem;
				Log.d(TAG, "[mOnScrollListener][onScroll]: mStartIndex: " + mStartIndex);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Repeated reports of the same scroll state are ignored.
			if (scrollState != mScrollState) {

				MediaCacheManager<CacheFeedItem> cacheMgr = mCacheManager;
				if (cacheMgr != null) {
					cacheMgr.setScrollState(scrollState);
					cacheMgr.startPrecacheAt(mStartIndex);
				}

				mScrollState = scrollState;
				Log.d(TAG, "[mOnScrollListener][onScrollStateChanged]: " + mScrollState);
			}
		}

	};

	/**
	 * Null until onCreate and again after onDestroy, so its uses in these files check for null
	 * first.
	 */
	MediaCacheManager<CacheFeedItem> mCacheManager = null;
	private HtcConfigurationHelper mConfigHelper;

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	mConfigHelper = new HtcConfigurationHelper(this);
        mConfigHelper.onActivityCreate(savedInstanceState);
        super.onCreate(savedInstanceState);

        {
			HtcConfigurationHelper.setContentViewCustomized(this, R.layout.activity_friend_invite);
			HtcConfigurationHelper.setIMEWindowBackground(this, true);
		}

        setupActionBar();
        // The footer is set up before the friend_list extra is read, so addToSelectedFriendList
        // can already set the Done label.
        setupFooter();

        mCheckIcon = getResources().getDrawable(R.drawable.mz_btn_circle_check_h);
        mAddIcon = getResources().getDrawable(R.drawable.mz_btn_circle_add_h);

        /* Set up the media cache manager */
        mContext = getApplicationContext();
        if (mCacheManager == null) {
			mCacheManager = new MediaCacheManager<CacheFeedItem>(mContext, null, null);
			// Decode level 2 and cache set 118 match the set id that CacheDataProvider reports.
			// The manager stays paused until onResume resumes it.
			mCacheManager.setMaxDecodeLevel(2);
			mCacheManager.addCacheSet(118);
			mCacheManager.setOnBitmapRetrieverListener(mBitmapRetrieverListener);
			mCacheManager.pause();        		//pause by default
		}

        mEmailPattern = Pattern.compile(mEmailPatternString);

        mCheckedItem = new HashMap<String, ContactInfo>();

        mFriendList = new ArrayList<ContactInfo>();
        if (getIntent().hasExtra("exclude_list")) {
            mExcludeList = (ArrayList<ContactInfo>) getIntent().getSerializableExtra("exclude_list");
        }

        if (getIntent().hasExtra("friend_list")) {
        	ArrayList<ContactInfo> followees = (ArrayList<ContactInfo>) getIntent().getSerializableExtra("friend_list");

            // A non-empty list gets the "Invited People" header first, in both lists.
            if (followees.size() > 0) {
	            addToInviteFriendList("Invited People", TYPE_SECTION_DIVIDER);
	            addToSelectedFriendList("Invited People", TYPE_SECTION_DIVIDER);
            }

            for (int position = 0; position < followees.size(); position++) {
                ContactInfo followee = followees.get(position);
                if (followee != null) {
                    // An id marks a followee row; otherwise a contact id marks a contact row,
                    // which is also checked. Entries with neither are dropped.
                    if (followee.getId() != null) {
                        addToInviteFriendList((Object) followee, TYPE_FRIEND);
                        addToSelectedFriendList((Object) followee, TYPE_FRIEND);
                    } else if (followee.getContactId() != null) {
                        addToInviteFriendList((Object) followee, TYPE_FRIEND_CONTACT);
                        addToSelectedFriendList((Object) followee, TYPE_FRIEND_CONTACT);
                        mCheckedItem.put(followee.getContactId() , followee);
                    }
                }
            }
        }

        setupTitle();
        setupAutoCompleteText();             // set up auto-complete email entries.
        setupRecipientButton();           // set up Add contacts button.
        setupInviteFriendListView();   // set up followee listview.
        mTitleView = findViewById(R.id.container);
        // Once the title view has a height, apply it to the gap view.
        if (mTitleView != null) {
        	// The gap below the title is sized only once the title has a real height; a zero
        	// height keeps the listener registered for the next layout pass.
        	mTitleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        		@SuppressWarnings("deprecation")
				@Override
        		public void onGlobalLayout() {
        			if ((mTitleView == null) || (mTitleView.getHeight() == 0)) {
        				//Note: sometimes mTitleView.getHeight() is 0, it will cause next onGlobalLayout.
        			} else {
        	        	ViewTreeObserver observer = mTitleView.getViewTreeObserver();
        	        	if (observer != null) {
        	        		// removeOnGlobalLayoutListener exists from Jelly Bean on, and older
        	        		// releases use the deprecated name.
        	        		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        	        			observer.removeOnGlobalLayoutListener(this);
        	        		} else {
        	        			observer.removeGlobalOnLayoutListener(this);
        	        		}
        	        	}
        	        	// Match the gap height to the title view height.
        	        	findViewById(R.id.invite_friend_gap).getLayoutParams().height = mTitleView.getHeight();
        			}
        		}
        	});
        }
    }

	/** {@inheritDoc} */
    @Override
    public void onResume() {
        super.onResume();
        mConfigHelper.onActivityResume();

        if (mDescriptionTextbox != null) {
            mDescriptionTextbox.clearFocus();
        }
        // Cache decoding runs only while the activity is resumed, and onPause pauses it again.
        if (mCacheManager != null) {
			mCacheManager.resume();
		}
        if (mHtcOkFooter != null) {
            mHtcOkFooter.setVisibility(View.GONE);
        }
    }

    /** {@inheritDoc} */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCacheManager != null) {
			// Later null checks on the manager then skip cache work.
			mCacheManager.release();
			mCacheManager = null;
		}
	}

    /** {@inheritDoc} **/
    @Override
    protected void onPause() {
        super.onPause();
        if (mCacheManager != null) {
			mCacheManager.pause();
		}
    }

    /** {@inheritDoc} **/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	// A null result intent is ignored entirely, including the call to super.onActivityResult.
    	if (intent != null) {
	        switch(requestCode) {
	        case ACTIVITY_REQUEST_TEXTEDITOR: {
	            if (Activity.RESULT_OK == resultCode) {
	                Bundle extras = intent.getExtras();
	                if (extras != null && mDescriptionTextbox != null) {
	                    String description = "";
	                    // A reply without "return_text" clears the description.
	                    if (extras.containsKey("return_text")) {
	                        description = extras.getString("return_text");
	                    }
	                    mDescriptionTextbox.setText(description);
	                }
	            }
	            break;
	        }
	        case ACTIIITY_REQUEST_CONTACT_PICKER: {
	            if (Activity.RESULT_OK == resultCode) {
	                // The picker sends back the whole checked map. It is merged into mCheckedItem,
	                // and each returned contact not already checked is added as a selected row.
	                HashMap<String, ContactInfo> includeContactInfo = (HashMap<String, ContactInfo>) intent.getSerializableExtra("checked_item");
                    if (includeContactInfo != null) {
						ArrayList<ContactInfo> contact = new ArrayList<ContactInfo>();
						// Example: if {A} is checked and the picker returns {A, B}, only B becomes
						// a row and mCheckedItem becomes {A, B}. Keys missing from the reply stay
						// checked, and their rows stay.
						for (String key : includeContactInfo.keySet()) {
							if (mCheckedItem == null || !mCheckedItem.containsKey(key)) {
								contact.add(includeContactInfo.get(key));
							}
						}
						if (mCheckedItem != null) {
							mCheckedItem.putAll(includeContactInfo);
						}
						copyToFriendList(contact);

						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
					}
	            }
	            break;
	        }
	        default: {
	            break;
	        }
	        }
	        super.onActivityResult(requestCode, resultCode, intent);
	    }
    }

    /**
     * Sets up the description title.
     */
    private void setupTitle() {
        mDescriptionTextbox = (HtcEditText) findViewById(R.id.invite_friend_description);
        if (mDescriptionTextbox != null) {
            mDescriptionTextbox.setOnFocusChangeListener(mDescriptionFocusChangeListener);

            // Set up the description
            Intent intent = getIntent();
            if (intent != null) {
                String description = "";
                // The prefix is added unless "need_prefix_rmx" is false or the title already
                // starts with it. A title "Party" then becomes the prefix plus " Party", cut to
                // its first 2200 characters.
                boolean needPrefix = intent.getBooleanExtra("need_prefix_rmx", true);
                if (intent.hasExtra("title")) {
                    description = intent.getStringExtra("title");
                }
                String prefix = mContext.getString(R.string.my_FMI_invite_friend_prefix_rmx);

                if (needPrefix) {
					if (!isContainRmxPrefix(prefix, description)) {
						description = prefix + " " + description;
						if (description.length() > 2200) {
							description = description.substring(0, 2200);
						}
						mDescriptionTextbox.setText(description);
					} else {
						mDescriptionTextbox.setText(description);
					}
				} else {
					mDescriptionTextbox.setText(description);
				}
            }
        }
    }

    /**
     * Sets up the auto-complete email address text box.
     */
    private void setupAutoCompleteText() {
        mAutoCompleteAdapter = new FriendsCursorAdapter(this, R.layout.friend_invite_autocomplete_item, null);
        mAutoCompleteAdapter.setFilterQueryProvider(new FilterQueryProvider() {

            @Override
            public Cursor runQuery(CharSequence constraint) {

                String []projection = ContentUtils.CONTACT_COLUMNS;
                String sortOrder = "sort_key COLLATE NOCASE ASC ";
                String selection = ContentUtils.getContactQuerySelection(InviteFriends.this);
                // The constraint matches the start of the display name, or an email value that
                // starts with the constraint and contains "@".
                selection += " AND (display_name like ? OR data1 like ?)";
                // Excluded contact ids are passed as selection arguments.
                ArrayList<String> excludedIds = new ArrayList<String>();
                                
                if(mCheckedItem.size() > 0){
                    ArrayList<ContactInfo> contactList = new ArrayList<ContactInfo>(mCheckedItem.values());
                    if( contactList != null){
                        for(int i=0; i<contactList.size(); i++){
                            if(contactList.get(i) != null) {
                                // Each checked contact appends one placeholder, and the arguments
                                // follow the same order: the two patterns, then the ids. Two
                                // checked contacts give four "?" and the arguments [c%, c%@%, id1,
                                // id2].
                                selection += " AND _id <> ?";
                                excludedIds.add(String.valueOf(contactList.get(i).getContactId()));
                            }
                        }
                    }
                }

                ArrayList<String> selectionArgs = new ArrayList<String>();
                selectionArgs.add(constraint.toString() + "%");
                selectionArgs.add(constraint.toString() + "%@%");
                selectionArgs.addAll(excludedIds);
                
                return ContentUtils.queryContact(InviteFriends.this, projection, selection, selectionArgs.toArray(new String[selectionArgs.size()]), sortOrder);
            }
        });

        mAutoCompleteAdapter.setOnContactChangedListender(mOnContactChangedListender);
        mAutoCompleteAdapter.setCheckInvalidMail(mCheckInvalidMail);
        mAutoCompleteTextWatcher = new AutoCompleteTextWatcher(this);

        mCustomEmailTextbox = (HtcAutoCompleteTextView) findViewById(R.id.invite_friend_email_address);
        // Suggestions start after one typed character.
        mCustomEmailTextbox.setThreshold(1);
        mCustomEmailTextbox.setAdapter(mAutoCompleteAdapter);
        mCustomEmailTextbox.addTextChangedListener(mAutoCompleteTextWatcher);

    	ViewGroup.LayoutParams params = mCustomEmailTextbox.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mCustomEmailTextbox.setLayoutParams(params);

        mCustomEmailTextbox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mAutoCompleteAdapter != null) {
                	Cursor c = mAutoCompleteAdapter.getCursor();
                    if (c != null && mAdapter != null) {
                        // Positions at or past the cursor count are rows the cursor does not back,
                        // so the address is read from the row's primary text.
                        if (position >= c.getCount()) {
                            if (view != null) {
                                HtcListItem2LineText text = (HtcListItem2LineText) view.findViewById(R.id.composer_autocomplete_item_text);
                                if (text != null) {
                                    String email = text.getPrimaryText();
                                    if (email != null) {
                                    	if (isValidEmail(email)) {
                                            if (!isEmailAlreadyInList(email)) {
                                                // The address is stored under type key 0. The
                                                // adapter gives that row the item layout without
                                                // filling in a name or photo, and the row stays
                                                // outside the selection.
                                                addToInviteFriendList((Object) new ContactInfo(email), 0);
                                            }
                                            mAdapter.notifyDataSetChanged();
                                        } else {
                                            showInvalidEmailDialog();
                                            mCustomEmailTextbox.setText(email);
                                            mCustomEmailTextbox.setSelection(email.length());
                                        }
                                    }
                                }
                            }
                        } else {
                            c.moveToPosition(position);

                            String uri =  c.getString(c.getColumnIndex("_id"));
							// Cursor rows are keyed by their _id, and an already checked contact
							// is ignored.
							if (!mCheckedItem.containsKey(uri)) {
								String displayName = c.getString(c.getColumnIndex("display_name"));
								String strEmail = c.getString(c.getColumnIndex("data1"));
								String uriPhoto = c.getString(c.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));

								mCheckedItem.put(uri, new ContactInfo(uri, displayName, strEmail, uriPhoto));
								addToInviteFriendList((Object) new ContactInfo(uri, displayName, strEmail, uriPhoto), 0);
								mAdapter.notifyDataSetChanged();
								mAutoCompleteAdapter.notifyDataSetChanged();
							}
						}
                    }
                }
            }
        });

    	mCustomEmailTextbox.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				if (view == null || view.getText() == null) {
					return false;
				}

				String email = view.getText().toString();

				// A valid address that is not yet listed is added like a checked contact, keyed in
				// mCheckedItem by the address itself.
				if (isValidEmail(email)) {
					boolean isExistInList = isEmailAlreadyInList(email);

					if (!isExistInList) {
						ContactInfo contact = new ContactInfo();
						contact = new ContactInfo(null, email, email, null, email);

						if (!mCheckedItem.containsKey(email)) {
								mCheckedItem.put(email, contact);
						}

						addToInviteFriendList((Object) contact, TYPE_FRIEND_CONTACT, mSelectedFriendList.size());
						if (mSelectedFriendList.size() <= 0) {
						    addToInviteFriendList(R.string.my_FMI_invited_contacts, TYPE_SECTION_DIVIDER);
						    addToSelectedFriendList(R.string.my_FMI_invited_contacts, TYPE_SECTION_DIVIDER);
						}
						addToSelectedFriendList((Object) contact, TYPE_FRIEND_CONTACT);
						mAdapter.notifyDataSetChanged();
                        mAutoCompleteAdapter.updateChedkedFriend(mSelectedFriendList);

                        mCustomEmailTextbox.dismissDropDown();
                        mCustomEmailTextbox.setText("");
					}

					// The box is cleared for any valid address, listed or not. The editor action
					// is consumed in every case except a missing view or text.
					view.setText("");
                    mAdapter.notifyDataSetChanged();

				} else {
					showInvalidEmailDialog();
				}

				return true;
			}
    	});
    }

    /**
     * Sets up the "Select Friend" button on the layout.
     */
    private void setupRecipientButton() {
    	// The button width is a fixed share of the screen width.
    	final float fPlusButtonWidthByRatio = 0.147F;
		// The width is 14.7% of the screen width, truncated: a 1080 px screen gives 158 px.
		int width = (int) (getApplicationContext().getResources().getDisplayMetrics().widthPixels * fPlusButtonWidthByRatio);
        mSelectFriend = (HtcImageButton) findViewById(R.id.invite_friend_select_friend_button);
        LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        mSelectFriend.setLayoutParams(params);

        mSelectFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				try {
					// A failure to launch the picker is logged rather than propagated.
					selectFromContact();
				} catch (Exception e) {
					Log.e(TAG, "[Exception]::" + e.getMessage(), e);
				}
            }
        });
    }

    /**
     * Sets up the followee list view.
     */
    private void setupInviteFriendListView() {
    	mListView = (HtcListView) findViewById(R.id.invite_friend_listview);

		// Attach the adapter to a ListView.
		mAdapter = new InviteFriendAdapter(this, mContext);
		mListView.setAdapter(mAdapter);

		mListView.setOnScrollListener(mOnScrollListener);

		mListView.setDividerController(new IDividerController() {
			@Override
			public int getDividerType(int position) {
				// Section dividers and subtitles get type 0, other items type 1.
				int type = 0;

				InviteFriendAdapter adapter = mAdapter;
				if (adapter != null) {
					SparseArray<Object> contact = (SparseArray<Object>) adapter.getItem(position);
					// A halo divider falls into the item case, and with no adapter the type stays
					// 0.
					if (contact.get(TYPE_SECTION_DIVIDER) != null
							|| contact.get(TYPE_SUBTITLE) != null) {
						type = 0;
					} else {
						type = 1;
					}
				}

				return type;
			}
		});

		// Registers the listener that starts the first precache when the list first draws.
		addPreDrawHandle();
    }

    /**
     * Sets up the footer.
     */
    private void setupFooter() {
    	// Footer containing save and Cancel button.
        if (mHtcFooter == null) {
            // Buttons are looked up once. Both footers start hidden and are shown as the selection
            // changes.
            mHtcFooter = (HtcFooter) findViewById(R.id.invite_friends_footer_done_cancel);
            mBtnDone = ((HtcFooterTextButton) findViewById(R.id.done));
            mBtnDone.setOnClickListener(mFooterButtonClickListener);
            mBtnCancel = ((HtcFooterTextButton) findViewById(R.id.cancel));
            mBtnCancel.setOnClickListener(mFooterButtonClickListener);
        }

        if (mHtcFooter != null) {
            mHtcFooter.setVisibility(View.GONE);
        }

        // Footer containing OK button.
        if (mHtcOkFooter == null) {
        	mHtcOkFooter = (HtcFooter) findViewById(R.id.invite_friends_footer_ok);
        	mHtcFooter.setVisibility(View.GONE);
        	mBtnOk = ((HtcFooterTextButton) findViewById(R.id.ok));
            mBtnOk.setOnClickListener(mFooterButtonClickListener);
        }

        if (mHtcOkFooter != null) {
            mHtcOkFooter.setVisibility(View.GONE);
        }
    }

    /**
     * Checks whether the <code>text</code> is started with <code>prefix</code>.
     */
    private boolean isContainRmxPrefix(String prefix, String text) {
		// Returns false when either string is null.
		return (text != null) && (prefix != null) && text.startsWith(prefix);
	}

    /**
     * Check if a given string is valid email id
     */
    final boolean isValidEmail(String email) {
    	// Null gives false and leaves mIsMySelfEmail unchanged. Otherwise the address must match
    	// the pattern and differ from the user's own account.
    	boolean result = false;
    	if (email != null) {
            boolean emailValid = isEmailValid(email);
            mIsMySelfEmail = isEmailMyself(email);

            if (emailValid && !mIsMySelfEmail) {
            	result = true;
            }
    	}
    	return result;
    }

    /**
     * Display Invalid email address dialog.
     */
    final void showInvalidEmailDialog() {
        // isSelf is copied before showing, so the own-address text appears when the last checked
        // address was the user's own.
        InvalidEmailDialog dialog = new InvalidEmailDialog(this);
        dialog.isSelf = mIsMySelfEmail;
        dialog.show(getFragmentManager(), "invalid_email");
    }

    /**
     * Check whether email id is alreay existing in list.
     */
    final boolean isEmailAlreadyInList(String email) {
    	// Case-insensitive. Searches mFriendList, which gains entries only in the Done handler,
    	// and the selected rows.
    	boolean result = false;
    	if (mFriendList != null) {
            for (ContactInfo friend : mFriendList) {
				if (friend != null && friend.getEmail() != null) {
					if (friend.getEmail().equalsIgnoreCase(email)) {
						result = true;
						break;
					}
				}
			}
    	}

    	if (!result && mSelectedFriendList != null) {
    		for (SparseArray<Object> item : mSelectedFriendList) {
    			ContactInfo friend = (ContactInfo) item.get(TYPE_FRIEND_CONTACT);
    			if (friend == null) {
    				friend = (ContactInfo) item.get(TYPE_FRIEND);
    			}
    			if (friend != null && friend.getEmail() != null && friend.getEmail().equalsIgnoreCase(email)) {
    				result = true;
    				break;
    			}
    		}
    	}

    	return result;
    }

    /**
     * The ContactInfo class or string object.
     *
     * @param obj the ContactInfo class or string object.
     * @param type item view type.
     */
    final void addToInviteFriendList(Object obj, int type) {
    	// Each row map holds a single key, the row type, mapped to the person or the header label.
    	SparseArray<Object> map = new SparseArray<Object>();
        map.put(type, obj);

        if(type == TYPE_SECTION_DIVIDER) {
        	// Add Header at first position
        	mInviteFriendList.add(0 , map);
        } else  {
            mInviteFriendList.add(map);
        }
    }

	final void addToInviteFriendList(Object obj, int type, int position) {
		SparseArray<Object> map = new SparseArray<Object>();
		map.put(type, obj);

		if (type == TYPE_SECTION_DIVIDER) {
			// Add Header at first position
			mInviteFriendList.add(0, map);
		} else {
			// position must be between 0 and the list size. Callers pass the selected count, so
			// the row lands right after the selected block.
			mInviteFriendList.add(position, map);
		}
	}

	final void removeFromInviteFriendList(int position) {
    	mInviteFriendList.remove(position);
    }

    /**
     * Adds the to selected friend list and the footer.
     *
     * @param obj the ContactInfo class or string object.
     * @param type the item view type.
     */
    final void addToSelectedFriendList(Object obj, int type) {
    	SparseArray<Object> map = new SparseArray<Object>();
        map.put(type, obj);

        if (type == TYPE_SECTION_DIVIDER) {
        	// Add Header at first position
        	mSelectedFriendList.add(0, map);
        } else {
            mSelectedFriendList.add(map);
        }
        
        // Show the selected friend count on the done button.
        if (mHtcFooter != null && mBtnDone != null && mSelectedFriendList.size() > 1) {
            String DONE_TEXT = getString(R.string.my_FMI_invite_done);
        	String email = "";
            if( mCustomEmailTextbox != null && mCustomEmailTextbox.getText() != null ) {
            	email = mCustomEmailTextbox.getText().toString();
            }

            if (isValidEmail(email)) {
            	mBtnDone.setText(DONE_TEXT + "(" + mSelectedFriendList.size() + ")");
            } else {
            	mBtnDone.setText(DONE_TEXT + "(" + (mSelectedFriendList.size() - 1) + ")");
            }
        	mHtcFooter.setVisibility(View.VISIBLE);
        	mHtcOkFooter.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the selected friend list item and footer.
     *
     * @param position the position.
     */
    final void removeSelectedFriendList(int position) {
    	SparseArray<Object> selectedItem = mSelectedFriendList.get(position);
		ContactInfo contact = (ContactInfo) selectedItem.get(TYPE_FRIEND);
		if (contact != null) {
			// A followee row is appended to the end of the list before its index is removed, so it
			// stays visible as unselected; a contact row disappears.
			mInviteFriendList.add(selectedItem);
		}
		mSelectedFriendList.remove(position);
		// Selected rows and invite rows share indices, so the same position is removed from both
		// lists.
		mInviteFriendList.remove(position);
        if (mSelectedFriendList.size() == 1) {// remove "Contact" title
        	// Example: removing A from [header, A] leaves [header], which is then removed from
        	// both lists as well.
        	mSelectedFriendList.remove(0);
        	mInviteFriendList.remove(0);
        }

        if (mHtcFooter != null && mBtnDone != null) {
        	String email = "";
        	if (mCustomEmailTextbox.getText() != null) {
        		email = mCustomEmailTextbox.getText().toString();
        	}
        	boolean isEmailValid = isValidEmail(email);
            String DONE_TEXT = getString(R.string.my_FMI_invite_done);
            // Any remaining selection includes the header, so the size minus one is the number of
            // people, and a valid typed address adds one.
            if (mSelectedFriendList.size() > 0) {
            	// show 'done' Footer.
            	if (isEmailValid) {
            		mBtnDone.setText(DONE_TEXT + "(" + mSelectedFriendList.size() + ")");
            	} else {
            		mBtnDone.setText(DONE_TEXT + "(" + (mSelectedFriendList.size() - 1) + ")");
            	}
            	mHtcFooter.setVisibility(View.VISIBLE);
        		mHtcOkFooter.setVisibility(View.GONE);
            } else {
            	// With nothing selected, a valid typed address still shows "(1)" and leaves the
            	// footers as they were.
            	if (isEmailValid) {
					mBtnDone.setText(DONE_TEXT + "(1)");
				} else if (TextUtils.isEmpty(email)) { // Nothing typed in the email box: show the OK footer.
					mHtcFooter.setVisibility(View.GONE);
					mHtcOkFooter.setVisibility(View.VISIBLE);
				} else { // Email is invalid: hide both footers.
					mHtcFooter.setVisibility(View.GONE);
					mHtcOkFooter.setVisibility(View.GONE);
				}
            }
        }
    }

    /**
     * Copy to friend list.
     *
     * @param contactList the friend list.
     */
	private void copyToFriendList(ArrayList<ContactInfo> contactList) {
        if(contactList != null) {
            for (int position = 0; position < contactList.size(); position++) {
                SparseArray<Object> map = new SparseArray<Object>();

                ContactInfo contactinfo = contactList.get(position);
                // Clearing the id makes the adapter treat the person as a contact and match it by
                // email.
                contactinfo.setId(null);
                map.put(TYPE_FRIEND_CONTACT, contactinfo);

                addToInviteFriendList(contactinfo, TYPE_FRIEND_CONTACT, mSelectedFriendList.size());
				if (mSelectedFriendList.size() <= 0) {
                    addToInviteFriendList(R.string.my_FMI_invited_contacts, TYPE_SECTION_DIVIDER);
                    addToSelectedFriendList(R.string.my_FMI_invited_contacts, TYPE_SECTION_DIVIDER);
                }
                addToSelectedFriendList(contactinfo, TYPE_FRIEND_CONTACT);

                // The list is notified once per contact, so each insertion is redrawn and the
                // auto-complete adapter receives the growing selection.
                mAdapter.notifyDataSetChanged();
                mAutoCompleteAdapter.updateChedkedFriend(mSelectedFriendList);
            }
        }
    }

    /**
     * Sets up the action bar.
     */
    private void setupActionBar() {
        ActionBarHelper.setActionBarTitle(this, R.string.friend_invite_title);
        ActionBarHelper.enableBackKey(this, true);
    }

    /**
     * Start a new activity which will allow the user to select contact.
     */
    final void selectFromContact() {
    	Intent intent = new Intent(this, ContactPickerGeneric.class);
        // The current checked map is sent to the picker, and the map it returns is merged in
        // onActivityResult.
        intent.putExtra("checked_item", mCheckedItem);
        startActivityForResult(intent, ACTIIITY_REQUEST_CONTACT_PICKER);
    }

    /**
     * Validates email.
     */
    private boolean isEmailValid(String email) {
		Matcher matcher = mEmailPattern.matcher(email);
		return matcher.matches();
	}

	private boolean isEmailMyself(String email) {
        // Exact, case-sensitive comparison with the user's account; with no account the address is
        // never treated as the user's own.
        return CollaborateUtils.getMyAccount(this) != null && email.compareTo(CollaborateUtils.getMyAccount(this)) == 0;
    }

	/**
	 * Find view holder.
	 *
	 * @param view the view
	 *
	 * @return the image view
	 */
	final ImageView findPhotoView(View view) {
		ImageView imageView = null;

		if (view != null) {
			// Looks up the icon_or_indicator_ic child; the result is null when the view is null or
			// that child is not an ImageView.
			View icon = view.findViewById(R.id.icon_or_indicator_ic);
			if (icon instanceof ImageView) {
				imageView = (ImageView) icon;
			}
		}
		return imageView;
	}

	/**
	 * Adds pre-draw handler to restart on-screen cache operation.
	 */
	final void addPreDrawHandle() {
		Log.d(TAG, "addPreDrawHandle()");
		if (mOnPreDrawListener != null && mListView != null) {
			ViewTreeObserver observer = mListView.getViewTreeObserver();
			if (observer != null) {
				observer.addOnPreDrawListener(mOnPreDrawListener);
			}
		}
	}

    /* Bitmap retriever listener for captured/unloaded Bitmap notification */
	private com.htc.zero.modules.util.MediaCacheManager.BitmapUpdateListener mBitmapRetrieverListener = new com.htc.zero.modules.util.MediaCacheManager.BitmapUpdateListener() {
		@Override
		public void onBitmapReleased(int index, int quality) {
			Log.i(TAG, "onBitmapReleased: index: " + index + ", quality = " + quality);
			// reset the photo to default picture.
			if (mListView != null) {
				int firstVisibleIndex = mListView.getFirstVisiblePosition();
				int lastVisibleIndex = mListView.getLastVisiblePosition();
				// Bitmaps released for rows that are off screen need no view change.
				if ((index < firstVisibleIndex) || (index > lastVisibleIndex)) {
					return;
				}

				int iHeaderViewsCount = mListView.getHeaderViewsCount();
				if (iHeaderViewsCount < 0) {
					iHeaderViewsCount = 0;
				}

				// Maps the list index to a child view: with first visible 5, index 7 and no
				// headers, the child is 2.
				View v = mListView.getChildAt(iHeaderViewsCount + (index - firstVisibleIndex));
				ImageView imageView = findPhotoView(v);
				// The row falls back to the my_bg_card placeholder.
				GalleryBitmapDrawableHelper.setResourceToImageView(imageView, R.drawable.my_bg_card, null);
			}
		}

		@Override
		public void onBitmapUpdate(int index, GalleryBitmapDrawable bitmapDrawable, int previousIndex, int previousTransType, int currentTransType) {
			Log.d(TAG, "onBitmapUpdate: index: " + index);
			// Null or corrupt bitmaps are skipped, and the current image stays.
			if ((bitmapDrawable == null) || bitmapDrawable.isCorrupt()) {
				Log.w(TAG, "onBitmapUpdate: FAIL, bitmapDrawable = " + bitmapDrawable);
				return;
			}
			if (mListView != null) {

				int childIndex = index - mListView.getFirstVisiblePosition();
				// Rows above the first visible one have no child view.
				if (childIndex < 0) {
					Log.d(TAG, "onBitmapUpdate: childIndex < 0, firstVisibleIndex = " + mListView.getFirstVisiblePosition());
					return;
				}
				int iHeaderViewsCount = mListView.getHeaderViewsCount();
				if (iHeaderViewsCount < 0) {
					iHeaderViewsCount = 0;
				}
				View v = mListView.getChildAt(iHeaderViewsCount + childIndex);
				// Past the last child getChildAt yields null, and findPhotoView then returns null.
				ImageView imageView = findPhotoView(v);

				GalleryBitmapDrawableHelper.setDrawableToImageView(imageView, bitmapDrawable, ImageView.ScaleType.CENTER_CROP);
				// Redraws the visible rows after the image changes.
				mListView.invalidateViews();
			}
		}
	};
}
