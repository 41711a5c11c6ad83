/*
 * Turns the launching activity's intent into one snapshot of editing input: which app started the
 * editor, which media rows to query, which items to preselect, and the shared Session. setCurrent
 * classifies the intent by testing extras and actions in a fixed order and stores the result in a
 * static slot that getCurrent returns, so it must run before other code reads that slot. Sessions
 * are looked up by a token carried in the intent, in a small static LRU cache, so launches with
 * the same token share one Session. Event values and clip selection go through the session's
 * project.
 */
package com.htc.videohighlights.fragment;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.LruCache;

import com.google.gson.Gson;
import com.htc.videohighlights.util.Session;
import com.htc.zero.Shoebox;
import com.htc.zero.library.collaborate.CollaborateEvent;
import com.htc.zeroediting.util.CommonUtils;
import com.htc.zeroediting.task.VideoEditorProject;
import com.htc.zeroediting.util.ZeroEditingConstants;

import java.util.ArrayList;
import java.util.Arrays;

public class FragmentInput {
    
    private final static String TAG = FragmentInput.class.getSimpleName();
    
    private Session mSession;
    
    /**
     * WHERE filter for original uri
     */
    private String mWhere;
    
    /**
     * Arguments bound to the ? placeholders of mWhere. Null in the Prism case, where mWhere holds
     * a URI string instead of a filter.
     */
    private String[] mWhereArgs;
    
    private String mCollectionId;
    
    private String mCollectionType;
    
    /**
     * WHERE filter for addition uri
     */
    private String mAdditionWhere;
    
    private String[] mAdditionWhereArgs;
    
    private String mEventId;
    
    /**
     * Ids to preselect: one id parsed from the data URI for create view, or up to 16 GC ids.
     * removePreSelectUris hands them out once.
     */
    private String[] mPreSelectUris;
    
    /**
     * Media database URI
     */
    private Uri mMediaProviderUri = ZeroEditingConstants.MEDIA_MANAGER_URI;
    
    /**
     * Addition database URI to get addtion resources
     */
    private Uri mAddtionUri = ZeroEditingConstants.MEDIA_MANAGER_URI;
    
    /**
     * -1 until set. Prism uses -9999, and album edit reads it from the collection bundle.
     */
    private int mCollectionSourceType = -1;
    
    private FromApp mFromApp;
    
    /**
     * Keeps up to 10 sessions keyed by token, evicting the least recently used, so a token seen
     * again after eviction gets a fresh Session.
     */
    private static final LruCache<String, Session> sSessionCache =  new LruCache<String, Session>(10);
    
    private static int mActivityHashCode = -1;

    /**
     * Last parsed input. Each setCurrent call replaces it, with null if there was no intent.
     */
    private static FragmentInput sCurrent;

    /**
     * Parsed by Gson from the "collaborate_event" JSON extra; null when that extra is absent.
     */
    private CollaborateEvent mCollaborateEvent;
    
    public enum FromApp {
        PRISM,
        GALLERY_COLLECTION_EDIT,
        GALLERY_CREATE_VIEW,
        ZERO_DRAFT,
        ZERO_NEW_FEED,
        GC,
    }

    /**
     * A null activity or a missing intent yields null and also clears the current input.
     */
    public synchronized static FragmentInput setCurrent(Activity activity) {

        FragmentInput input = null;

        Intent intent = null;
        if (activity != null) {
            intent = activity.getIntent();
        }
        Log.d(TAG, " intent:" + CommonUtils.parseIntentInfo(intent));

        if (intent != null) {
            input = new FragmentInput();

            input.mSession = obtainSession(intent);
            input.mCollaborateEvent = new Gson().fromJson(intent.getStringExtra("collaborate_event"), CollaborateEvent.class);

            // Branches are tested in this order and the first match wins. For example, an intent
            // with both the Prism extra and project_id is treated as Prism.
            if (intent.hasExtra("collection_type_prism")) {
                Log.d(TAG, "Prism case");
                input.mFromApp = FromApp.PRISM;
                // Missing extras become the string "-1", giving the event id "_PRISM_EVENT_-1".
                input.mCollectionType = Integer.toString(intent.getIntExtra("collection_type_prism",
                        -1));
                input.mCollectionId = Integer.toString(intent.getIntExtra("collection_id_prism", -1));
                input.mEventId = "_PRISM_EVENT_" + input.mCollectionId;
                input.mCollectionSourceType = -9999;
                input.mWhere = Shoebox.Rank.rankUri().withCollection(input.mCollectionType,
                        input.mCollectionId).build().toString();
                input.mWhereArgs = null;

            } else if ("com.htc.album.action.CREATE_VIEW".equals(intent.getAction())
					|| "com.htc.videohighlight.intent.action.EDIT_GOOGLE_PHOTOS".equals(intent.getAction())) {
				Log.d(TAG, "Album Create View/Google photos case " + intent.getAction());
                input.mFromApp = FromApp.GALLERY_CREATE_VIEW;
                if (intent.getData() != null) {
                    // The last path segment of the data URI is the row id. Only a positive id is
                    // preselected and copied to additional_id for the block below.
                    long id = ContentUris.parseId(intent.getData());
                    if (id > 0L) {
                        String idString = String.valueOf(id);
                        input.mPreSelectUris = new String[] {
                                idString
                        };
                        intent.putExtra("additional_id", idString);
                    }
                    // Clearing the data means a later setCurrent with the same intent preselects
                    // nothing, but it still finds additional_id.
                    intent.setData(null);
                } else {
                    Log.w(TAG, "Create View case but intent.getData() is null");
                }

                // Read even when no data URI came, so a caller can pass additional_id directly.
                String addtionId = intent.getStringExtra("additional_id");
                if (addtionId != null) {
					// Google Photos ids are looked up in the media provider, and album ids in the
					// media manager.
					if ("com.htc.videohighlight.intent.action.EDIT_GOOGLE_PHOTOS".equals(intent.getAction())) {
						input.mAddtionUri = ZeroEditingConstants.MEDIA_PROVIDER_URI;
					} else {
						input.mAddtionUri = ZeroEditingConstants.MEDIA_MANAGER_URI;
					}
                    // Filter that matches the single row whose _id equals the additional id.
                    input.mAdditionWhere = "_id = ?";
                    input.mAdditionWhereArgs = new String[] {
                        addtionId
                    };
                }
            } else if (intent.hasExtra("key_bundle_collection")) {
                Log.d(TAG, "Album Edit case");
                input.mFromApp = FromApp.GALLERY_COLLECTION_EDIT;
                Bundle bundle = intent.getBundleExtra("key_bundle_collection");
                Log.d(TAG, "mCollectionBundle: " + CommonUtils.parseBundleInfo(bundle));
                if (bundle != null) {
                    input.mEventId = bundle.getString("bkey_collection_id");
                    Bundle whereParams = bundle.getBundle("bkey_collection_where_params");
                    if (whereParams != null) {
                        input.mWhere = whereParams.getString("key_files_where");
                        input.mWhereArgs = whereParams.getStringArray("key_files_args");
                        // Replaces the default media manager URI with whatever the bundle holds,
                        // which is null if the key is missing.
                        input.mMediaProviderUri = (Uri)whereParams.get("key_files_uri");
                    }
                    // Falls back to 0 if the bundle lacks this key.
                    input.mCollectionSourceType = bundle.getInt("bkey_collection_source_type");
                    input.mCollectionType = bundle.getString("bkey_collection_type");
                    input.mCollectionId = bundle.getString("bkey_collection_id");
                }
			} else if ("com.htc.videohighlight.intent.action.EDIT_FROM_GC".equals(intent.getAction())) {
                Log.d(TAG, "GC case");
				input.mFromApp = FromApp.GC;
				if (intent.hasExtra("GC_DOWNLOADED_FILE_ID_LIST")) {
                    ArrayList<String> gcSelections = intent.getStringArrayListExtra("GC_DOWNLOADED_FILE_ID_LIST");
                    if (gcSelections != null && gcSelections.size() > 0) {
                        // Longer lists keep only their first 16 entries. For example, 20 ids keep
                        // indices 0 to 15, copied out of the sublist view.
                        if (gcSelections.size() > 16) {
                            Log.d(TAG, " gcSelections.size() : " + gcSelections.size() + ", only keep "+16+" item");
                            gcSelections = new ArrayList<String>(
                                    gcSelections.subList(0, Math.min(gcSelections.size(), 16)));
                        }
                        input.mPreSelectUris = gcSelections.toArray(new String[gcSelections.size()]);
                    }
					// Removing the extra makes the list one-shot: a later setCurrent on the same
					// intent leaves mPreSelectUris null.
					intent.removeExtra("GC_DOWNLOADED_FILE_ID_LIST");
                }
            } else if (intent.hasExtra("project_id")) {
                Log.d(TAG, "Open Draft case");
                input.mFromApp = FromApp.ZERO_DRAFT;
                // The draft's project id serves as the event id. No query filters are set.
                input.mEventId = intent.getStringExtra("project_id");

            } else {
                Log.d(TAG, "New Feed case");
                // Fallback when nothing above matched. Only the source and session are set.
                input.mFromApp = FromApp.ZERO_NEW_FEED;
            }
            Log.d(TAG, "setCurrent(): " + input.toString());
        }
        sCurrent = input;
        return input;
    }

    public static FragmentInput getCurrent() {
        return sCurrent;
    }

    public CollaborateEvent getCollaborateEvent() {
        return mCollaborateEvent;
    }

    /**
     * Reuses the intent's session_token, or builds one from the current time in milliseconds and
     * writes it back into the intent. A later call on the same intent then finds the same cached
     * Session.
     */
    private static Session obtainSession(Intent intent) {
        String session_token = null;
        
        if (intent.hasExtra("session_token")) {
            session_token = intent.getStringExtra("session_token");
        } else {
            session_token = "session:" + System.currentTimeMillis();
            intent.putExtra("session_token", session_token);
        }

        Session session = sSessionCache.get(session_token);
        if (session == null) {
            Log.d(TAG, "new session");
            session = new Session(session_token);
            sSessionCache.put(session_token, session);
        }
        
        return session;
    }

    public Session getSession() {
        return mSession;
    }
    public Uri getMediaProviderUri() {
        return mMediaProviderUri;
    }

    public Uri getAdditonUri() {
        return mAddtionUri;
    }

    public int getCollectionSourceType() {
        return mCollectionSourceType;
    }
    
    public String getCollectionType() {
        return mCollectionType;
    }
    
    public String getCollectionID() {
        return mCollectionId;
    }

    public boolean isFromAlbumCollectionEdit() {
        return mFromApp == FromApp.GALLERY_COLLECTION_EDIT;
    }

    public boolean isFromZeroNewFeed() {
        return mFromApp == FromApp.ZERO_NEW_FEED;
    }
    
    public boolean isFromZeroDraft() {
        return mFromApp == FromApp.ZERO_DRAFT;
    }
    
    public boolean isFromZero() {
        // True for both Zero sources, a new feed or a reopened draft.
        return isFromZeroNewFeed() || isFromZeroDraft();
    }

    public String getEventId() {
        return mEventId;
    }

    public String getWhere() {
        return mWhere;
    }

    public String getAdditionWhere() {
        return mAdditionWhere;
    }

    public String[] getWhereArgs() {
        return mWhereArgs;
    }
    
    public String[] getAdditionWhereArgs() {
        return mAdditionWhereArgs;
    }

    /**
     * Hands out the preselection once. Later calls return null until setCurrent builds a new
     * input.
     */
    public String[] removePreSelectUris() {
        String[] uris = mPreSelectUris;
        mPreSelectUris = null;
        return uris;
    }

    public boolean isAutoSaveEvent() {
        boolean result = false;
        // Only Prism and album collection edit auto-save. Every other source, or none, gives
        // false.
        if (mFromApp != null) {
            switch (mFromApp) {
                case PRISM:
                case GALLERY_COLLECTION_EDIT:
                    result = true;
                    break;
                
                case GALLERY_CREATE_VIEW:
                case ZERO_DRAFT:
                case ZERO_NEW_FEED:
                case GC:
                default:
                    result = false;
                    break;
            }
        }
        
        return result;
    }
    
    /**
     * A value of the event (the session's project) by its index: 1 music, 2 clip uris, 3 title,
     * 7 theme. Other indices, or no project yet, give null.
     */
    public Object getEventValue(int index) {
        VideoEditorProject project = (mSession != null) ? mSession.project : null;
        if (project == null) {
            return null;
        }
        switch (index) {
            case 1:
                return project.getUserSelectedMusic();
            case 2:
                return project.getUserSelectedUris();
            case 3:
                return project.getTitle();
            case 7:
                return project.getTheme();
            default:
                return null;
        }
    }

    /** Sets the clips of the event (the session's project), when there is one. */
    public void setUserSelectedUris(String[] uris) {
        if (mSession != null && mSession.project != null) {
            mSession.project.setUserSelectedUris(uris);
        }
    }

    /** The calling app: "gallery" for the album cases, else the lower-case FromApp name. */
    public String getFromApp() {
        if (mFromApp == FromApp.GALLERY_COLLECTION_EDIT || mFromApp == FromApp.GALLERY_CREATE_VIEW) {
            return "gallery";
        }
        // For example, ZERO_DRAFT yields "zero_draft" and GC yields "gc". The result is null when
        // no source was set.
        return (mFromApp != null) ? mFromApp.name().toLowerCase() : null;
    }

    @Override
    public String toString() {
        // One "name: value" line per field, with arrays expanded, for the log in setCurrent.
        String str = "";
        str += "mEventId: " + mEventId + "\n"; 
        str += "mMediaProviderUri: " + mMediaProviderUri + "\n";
        str += "mWhere: " + mWhere + "\n";
        str += "mWhereArgs: " + Arrays.toString(mWhereArgs) + "\n";
        str += "mAddtionUri: " + mAddtionUri + "\n";
        str += "mAdditionWhere: " + mAdditionWhere + "\n";
        str += "mAdditionWhereArgs: " + Arrays.toString(mAdditionWhereArgs) + "\n";
        str += "mCollectionSourceType: " + mCollectionSourceType + "\n";
        str += "mCollectionType: " + mCollectionType + "\n";
        str += "mCollectionId: " + mCollectionId + "\n";
        str += "mFromApp: " + mFromApp + "\n";
        str += "mActivityHashCode: " + mActivityHashCode + "\n";
        str += "mPreSelectUris: " + Arrays.toString(mPreSelectUris) + "\n";
        return str;
    }
}
