/*
 * Bridges the library player to the editor. init and setListener keep their own copies of the
 * context and the listener, which load needs for the gateway and for its asynchronous callback.
 * load only starts the project load and returns at once. The result arrives later through
 * ZeroEngineCallback, which stores the project that getProjectInfo then reads.
 */
package com.htc.lib1.videohighlights;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.htc.media.aggregator.feed.Item;
import com.htc.zero.library.collaborate.PlayListItem;
import com.htc.zero.utils.collaborate.ShareUtils;
import com.htc.zeroediting.ZeroEditingPreviewPlayerImpl;
import com.htc.zeroediting.ZeroEditingPreviewPlayerListenerLibApi;
import com.htc.zeroediting.task.VideoEditorProject;
import com.htc.zeroediting.task.ZeroEngineCallback;
import com.htc.zeroediting.task.ZeroEngineGateway;
import com.htc.zeroediting.task.ZeroEngineResult;
import com.htc.zeroediting.task.ZeroEngineResultCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The library's preview player, on the editor's ZeroEditingPreviewPlayerImpl. load(Bundle) loads a
 * Gallery collection ("key_bundle_collection") as the editor loads it; once the project is built
 * the listener hears onLoad and callback 1001 (analysis complete), and getProjectInfo() answers
 * the project's play list (EXTRA_STREAM) and title.
 */
public class VideoHighlightsProxyPlayer extends ZeroEditingPreviewPlayerImpl {
    private static final String TAG = VideoHighlightsProxyPlayer.class.getSimpleName();

    private Context mContext;
    private ZeroEditingPreviewPlayerListenerLibApi mListener;

    @Override
    public int init(Object clientId, Context context) {
        // Kept before calling super because load passes it to the gateway; until init runs,
        // mContext is null.
        mContext = context;
        return super.init(clientId, context);
    }

    @Override
    public void setListener(ZeroEditingPreviewPlayerListenerLibApi listener) {
        // A private copy that load's callback reads to report errors and completion.
        mListener = listener;
        super.setListener(listener);
    }

    @Override
    public int load(Bundle extras) {
        // Missing extras and a missing collection both fail at once with FAILED, before any
        // asynchronous work starts.
        Bundle collection = extras != null ? extras.getBundle("key_bundle_collection") : null;
        if (collection == null) {
            Log.w(TAG, "load, no key_bundle_collection");
            return FAILED;
        }
        String where = null;
        String[] whereArgs = null;
        // The provider URI from the extras is the default; a key_files_uri in the collection's
        // where-params replaces it.
        Uri uri = extras.getParcelable("LOAD_MEDIA_PROVIDER_URI");
        Bundle whereParams = collection.getBundle("bkey_collection_where_params");
        if (whereParams != null) {
            where = whereParams.getString("key_files_where");
            // Without where-params, both the selection and its arguments stay null.
            whereArgs = whereParams.getStringArray("key_files_args");
            if (whereParams.containsKey("key_files_uri")) {
                uri = (Uri) whereParams.get("key_files_uri");
            }
        }
        // The same collection id is passed as both the first and the fourth argument.
        String collectionId = collection.getString("bkey_collection_id");
        ZeroEngineGateway.getInstance(mContext).loadProject(collectionId, collection.getInt("bkey_collection_source_type"),
                collection.getString("bkey_collection_type"), collectionId, uri, where, whereArgs, null, null, null,
                new ZeroEngineCallback() {
                    @Override
                    public void onCallback(ZeroEngineResult result) {
                        // On failure or an empty result, the listener, if any, gets onError and no
                        // project is set by this call.
                        if (result.code != ZeroEngineResultCode.SUCCESS || result.obj == null) {
                            Log.w(TAG, "load collection fail: " + result);
                            if (mListener != null) {
                                mListener.onError(ERROR_PORJECT_LOADING_FAILURE);
                            }
                            return;
                        }
                        // The project is stored before any listener is told, so onLoad and
                        // callback 1001 can already query it.
                        setVideoProject((VideoEditorProject) result.obj);
                        if (mListener instanceof VideoHighlightsPlayerListener) {
                            ((VideoHighlightsPlayerListener) mListener).onLoad();
                        }
                        // A plain listener gets only callback 1001. A
                        // VideoHighlightsPlayerListener gets onLoad first, then 1001 as well.
                        if (mListener != null) {
                            mListener.onCallback(1001, null);
                        }
                    }
                });
        // SUCCESS means the load was started, not that it finished.
        return SUCCESS;
    }

    /**
     * The loaded project's clips, in the order the project selected them, as the share reads them.
     */
    @Override
    public Bundle getProjectInfo() {
        VideoEditorProject project = getVideoProject();
        // With no project yet, or a project without a feed, the result is null rather than an
        // empty bundle.
        if (project == null || project.getEventFeed() == null) {
            return null;
        }
        String[] selected = project.getUserSelectedUris();
        // A null selection keeps every feed item. Otherwise only the items whose id is listed are
        // kept, in the feed's own order, and each one costs a linear search of the list.
        List<String> ids = selected != null ? Arrays.asList(selected) : null;
        ArrayList<PlayListItem> playList = new ArrayList<PlayListItem>();
        for (Item item : project.getEventFeed().getItems()) {
            if (ids == null || ids.contains(item.getId())) {
                // Seconds become whole milliseconds by truncation: 2.5 s gives 2500 and 0.0009 s
                // gives 0. The value is passed twice, each time after a 0.
                int duration = (int) (item.getDuration() * 1000);
                playList.add(new PlayListItem(item.getLink(), 0, duration, 0, duration));
            }
        }
        Bundle info = new Bundle();
        // The list travels as JSON under EXTRA_STREAM, and the "title" key is set only when the
        // project has a title.
        info.putString(Intent.EXTRA_STREAM, ShareUtils.toJson(playList));
        if (project.getTitle() != null) {
            info.putString("title", project.getTitle());
        }
        return info;
    }
}
