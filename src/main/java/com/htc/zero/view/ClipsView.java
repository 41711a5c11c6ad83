package com.htc.zero.view;

import android.text.TextUtils;
import android.util.Log;

import com.htc.zero.library.collaborate.Collaborator;
import com.htc.zero.library.collaborate.MediaItem;

import java.util.List;

public class ClipsView {

    public enum ViewMode {
        ViewModeCollaboration,
        ViewModeChronological
    }

    /**
     * Wraps one collaborator, which may be null. Every getter then logs and returns a neutral
     * value (false, null, 0 or null) instead of throwing.
     */
    public static class MediaItemCollection {

        private static final String TAG = MediaItemCollection.class.getSimpleName();

        private final Collaborator mCollaborator;
        private final String mCollaborateId;

        public MediaItemCollection(Collaborator collaborator, String collaborateId) {
            mCollaborator = collaborator;
            mCollaborateId = collaborateId;
        }

        public String getCollaborateId() {
            return mCollaborateId;
        }

        public boolean isAccountOwner() {
            boolean isAccountOwner = false;
            if (null == mCollaborator) {
                Log.w(TAG, "isAccountOwner, mCollaborator is null");
            } else {
                isAccountOwner = mCollaborator.isAccountOwner();
            }
            return isAccountOwner;
        }

        public String getName() {
            String name = null;
            if (null == mCollaborator) {
                Log.w(TAG, "getName, mCollaborator is null");
            } else {
                // Missing names become "" rather than "null", joined by one space. Only a first
                // name "Ann" gives "Ann ", and neither name gives " ".
                name = String.format("%s %s", (TextUtils.isEmpty(mCollaborator.getFirstName()) ? "" : mCollaborator
                        .getFirstName()), (TextUtils.isEmpty(mCollaborator.getLastName()) ? "" : mCollaborator
                        .getLastName()));
            }
            return name;
        }

        public int getItemCount() {
            int count = 0;
            if (null == mCollaborator) {
                Log.w(TAG, "getItemCount, mCollaborator is null");
            } else {
                // A null share list counts as zero items.
                if (null != mCollaborator.getShareList()) {
                    count = mCollaborator.getShareList().size();
                }
            }
            return count;
        }

        public MediaItem getItem(int index) {
            MediaItem mediaItem = null;
            if (null == mCollaborator) {
                Log.w(TAG, "getItem, mCollaborator is null, index: " + index);
            } else {
                List<MediaItem> shareList = mCollaborator.getShareList();
                if (null == shareList) {
                    Log.w(TAG, "getItem, shareList is null, index: " + index);
                } else {
                    // Out-of-range indexes, negatives included, return null instead of throwing.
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
}
