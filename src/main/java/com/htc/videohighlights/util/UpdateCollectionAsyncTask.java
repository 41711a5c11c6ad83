/*
 * Re-fetches the highlight collection named by intent extras on a background thread. On the main
 * thread it compares that collection's total count with the one held by FragmentInput. When the
 * counts differ, it stores the new collection in FragmentInput and the intent, then asks the
 * fragment to reload the project. The fragment is held weakly, so the task does not keep it alive,
 * and both phases bail out if it has been collected.
 */
package com.htc.videohighlights.util;

import android.content.Intent;
import android.os.AsyncTask;

import com.htc.videohighlight.mediacollection.VHMediaCollectionManager;
import com.htc.videohighlight.mediacollection.VideoHighlightCollection;
import com.htc.videohighlights.fragment.FragmentInput;
import com.htc.videohighlights.fragment.MainPageFragment;

import java.lang.ref.WeakReference;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Async task for reloading the highlight collection content, and updating the project when the content was changed.
 *
 */
public class UpdateCollectionAsyncTask extends AsyncTask<Void, Void, VideoHighlightCollection> {
    /**
     * A weak reference used to refer to the fragment instance
     */
    private final WeakReference<MainPageFragment> mVideoHighlightFragmentReference;

    /**
     * The intent which contains the parameter to create a highlight project
     */
    private final Intent mIntent;

    protected static final Logger LOG = Logger.getLogger(UpdateCollectionAsyncTask.class.getName());

    public UpdateCollectionAsyncTask(MainPageFragment fragment, Intent intent) {
        this.mVideoHighlightFragmentReference = new WeakReference<MainPageFragment>(fragment);
        this.mIntent = intent;
    }

    @Override
    protected VideoHighlightCollection doInBackground(Void... params) {
        // The fragment supplies the package context for the collection manager, so the lookup is
        // skipped when the fragment is gone.
        MainPageFragment videoHighlightFragment = mVideoHighlightFragmentReference.get();
        if (videoHighlightFragment != null) {
            VHMediaCollectionManager vhman = new VHMediaCollectionManager(videoHighlightFragment.getPackageContext());
            // The source type defaults to -1 when the extra is absent, whereas type and id are
            // both required for a lookup.
            int sourcetype = mIntent.getIntExtra("collection_source_type", -1);
            String collectionType = mIntent.getStringExtra("collection_type");
            String collectionId = mIntent.getStringExtra("collection_id");

            if (collectionType != null && collectionId != null) {
                VideoHighlightCollection collection = vhman.getVideoHighlightCollection(sourcetype, collectionType, collectionId, null);
                return collection;
            } else {
                LOG.log(Level.INFO, "No collection information in intent: " + mIntent);
                return null;
            }
        } else {
            LOG.log(Level.WARNING, "Fragment was null in doInBackground()");
            return null;
        }

    }

    @Override
    protected void onPostExecute(VideoHighlightCollection collection) {
        VideoHighlightCollection current = FragmentInput.getCurrent().getCollection();
        MainPageFragment videoHighlightFragment = mVideoHighlightFragmentReference.get();
        // Nothing changes when there is no current collection, the fragment is gone, or the lookup
        // returned null.
        if (current == null || videoHighlightFragment == null || collection == null) {
            LOG.log(Level.WARNING, "Fragment was null in onPostExecute(): " + videoHighlightFragment);
            return;
        }

        // Only the total counts are compared. For example, 5 against 6 triggers a reload, while 5
        // against 5 counts as unchanged even if the items differ.
        if (current.getTotalCount() != collection.getTotalCount()) {
            // Both copies are updated before reloadProject runs, so anything it reads from
            // FragmentInput or the intent sees the new collection.
            FragmentInput.getCurrent().setCollection(collection);
            mIntent.putExtra("collection_data", collection);

            videoHighlightFragment.reloadProject();

            LOG.log(Level.INFO, "Current collection's contents were changed: " + collection);
        } else {
            LOG.log(Level.INFO, "No content changes in current collection: " + collection);
        }
    }

}
