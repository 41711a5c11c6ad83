/*
 * Wraps a Collaborator and a collaboration id, exposing owner checks, a display name and indexed
 * access to the collaborator's share list. Each accessor that reads the collaborator first checks
 * it for null; when it is null, the accessor logs a warning and returns false, null or 0 instead
 * of throwing.
 */
package com.htc.videohighlights.util;

import android.text.TextUtils;
import android.util.Log;

import com.htc.zero.library.collaborate.Collaborator;
import com.htc.zero.library.collaborate.MediaItem;

import java.util.List;

public class MediaItemCollection {

    public static final String TAG = MediaItemCollection.class.getSimpleName();

    private final Collaborator mCollaborator;
    private final String mCollaborateId;

    public MediaItemCollection(Collaborator collaborator, String collaborateId) {
        mCollaborator = collaborator;
        mCollaborateId = collaborateId;
    }

    public String getCollaborateId() {
        return mCollaborateId;
    }

    /**
     * Returns false when there is no collaborator.
     */
    public boolean isAccountOwner() {
        boolean isAccountOwner  = false;
        if (mCollaborator == null) {
            Log.w(TAG, "isAccountOwner, mCollaborator is null");
        } else {
            isAccountOwner = mCollaborator.isAccountOwner();
        }
        return isAccountOwner;
    }

    public boolean isCollaborationHost() {
        boolean isCollaborationHost  = false;

        if (mCollaborator == null) {
            Log.w(TAG, "isCollaborationHost, mCollaborator is null");
        } else {
            // A host is a collaborator whose status equals "owner" exactly; the comparison is
            // case-sensitive.
            isCollaborationHost = mCollaborator.getStatus().equals("owner");
        }
        return isCollaborationHost;
    }

    public String getName() {
        String name  = null;
        if (mCollaborator == null) {
            Log.w(TAG, "getName, mCollaborator is null");
        } else {
            // A last name gets a leading space only when present. For example, "Ann" and "Lee"
            // give "Ann Lee", an empty first name with "Lee" gives " Lee", and two empty names
            // give "".
            String firstName = TextUtils.isEmpty(mCollaborator.getFirstName()) ? "" : mCollaborator.getFirstName();
            String lastName = (TextUtils.isEmpty(mCollaborator.getLastName()) ? "" : " " + mCollaborator.getLastName());
            name = String.format("%s%s", firstName, lastName);
        }
        return name;
    }

    public int getItemCount() {
        int itemCount = 0;
        if (mCollaborator == null) {
            Log.w(TAG, "getItemCount, mCollaborator is null");
        } else {
            // A null share list counts as zero items, the same as an empty one.
            if (mCollaborator.getShareList() != null) {
                itemCount = mCollaborator.getShareList().size();
            }
        }
        return itemCount;
    }

    public MediaItem getItem(int index) {
        MediaItem mediaItem = null;
        if (mCollaborator == null) {
            Log.w(TAG, "getItem, mCollaborator is null, index: " + index);
        } else {
            List<MediaItem> shareList = mCollaborator.getShareList();
            if (shareList == null) {
                Log.w(TAG, "getItem, shareList is null, index: " + index);
            } else {
                // An out-of-range index, for example 3 in a list of size 3 or -1, is logged and
                // yields null instead of throwing.
                if (index < 0 || shareList.size() <= index) {
                    Log.w(TAG, "getItem, illegal index: " + index);
                } else {
                    mediaItem = shareList.get(index);
                }
            }
        }
        return mediaItem;
    }

    public Collaborator getRelatedCollaborator() {
        return mCollaborator;
    }

}
