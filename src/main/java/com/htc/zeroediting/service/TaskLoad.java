/*
 * Loads or builds a video editing project for an event. taskExecute assembles media queries,
 * starts a highlight-rank request and a media query, and the query callbacks then run LoadProject.
 * LoadProject merges the saved project's settings with the requested ones, decides whether to load
 * or regenerate, drives the generator and submits the result. Invalid query parameters fall back
 * to static defaults, and a static RequestMediaItem lets a new load cancel an unfinished earlier
 * query. Two monitors carry results between threads: mLoadingEditorBySqlLock for the highlight
 * rank map and mGenerateLock for the generator outcome.
 */
package com.htc.zeroediting.service;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.htc.lib1.mediamanager.MediaManager;
import com.htc.lib1.mediamanager.MediaManager.onHideSQLWhereStringCallbackListener;
import com.htc.media.aggregator.MediaSource.REQUEST_SCOPE;
import com.htc.media.aggregator.MediaSource.Service;
import com.htc.media.aggregator.feed.Feed;
import com.htc.media.aggregator.feed.Item;
import com.htc.media.aggregator.service.RequestItem;
import com.htc.media.aggregator.service.ServiceRequestCallback;
import com.htc.media.aggregator.service.local.CollectionQueryParams;
import com.htc.media.aggregator.service.local.QueryParams;
import com.htc.media.aggregator.service.local.SqlQueryParams;
import com.htc.videohighlights.fragment.FragmentInput;
import com.htc.videohighlights.fragment.picker.ThemeMapping;
import com.htc.videohighlights.util.Constants;
import com.htc.zeroediting.framework.AudioTrack;
import com.htc.zeroediting.framework.MediaImageItem;
import com.htc.zeroediting.framework.MediaItem;
import com.htc.zeroediting.framework.MediaVideoItem;
import com.htc.zeroediting.framework.VideoEngine;
import com.htc.zeroediting.framework.VideoEngineUtils;
import com.htc.zeroediting.generator.GenerateResult;
import com.htc.zeroediting.generator.ZeroGeneratorInterface;
import com.htc.zeroediting.generator.ZeroGeneratorInterface.ErrorCode;
import com.htc.zeroediting.generator.ZeroGeneratorInterface.Task;
import com.htc.zeroediting.generator.ZeroGeneratorListener;
import com.htc.zeroediting.kuato.KuatoGenerator;
import com.htc.zeroediting.mediafilter.MediaFilter;
import com.htc.zeroediting.mediafilter.SupportCode;
import com.htc.zeroediting.playlist.kuato.BasePlaylistGenerator;
import com.htc.zeroediting.playlist.kuato.HavingShoeboxRankGenerator;
import com.htc.zeroediting.playlist.kuato.SelectFrontGenerator;
import com.htc.zeroediting.playlist.kuato.ShoeboxRankGenerator;
import com.htc.zeroediting.playlist.kuato.SortType;
import com.htc.zeroediting.util.CommonUtils;
import com.htc.zeroediting.util.ExpansionFileUtils;
import com.htc.zeroediting.util.ExpansionFileUtils.ResultCode;
import com.htc.zeroediting.util.ExpansionFileUtils.SuccessCode;
import com.htc.zeroediting.util.FileUtils;
import com.htc.zeroediting.util.MediaItemUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The setters must be called before taskExecute runs. Results reach the base class through
 * submitResult, either directly when setup fails or from LoadProject once both media queries have
 * finished.
 */
public class TaskLoad extends BaseTask {

    final static String TAG = TaskLoad.class.getSimpleName();

    /**
     * Sort order for every SQL query built in this class: newest datetaken first, with ties broken
     * by display name in descending order.
     */
    private static final String SORT = "datetaken desc, _display_name desc";

    /**
     * Shared by all instances and built lazily once. useDefaultIfNotValid substitutes it for an
     * invalid SQL query.
     */
    static SqlQueryParams sDefaultSqlQueryParams = null;
    /**
     * Shared default for an invalid collection query. It is created once by
     * updateDefaultCollectionQueryParams.
     */
    private static CollectionQueryParams sDefaultCollectionQueryParams = null;
    /**
     * Most recent media query across all instances, kept so that taskExecute can cancel it if it
     * has not completed.
     */
    private static RequestMediaItem sLastRequestMediaItem = null;

    /**
     * The value -9999 selects the SQL-only path, which has no collection query and no backup
     * query.
     */
    private int mCollectionSourceType;
    private String mCollectionType;
    private String mCollectionId;
    private Uri mMediaProviderUri;
    private String mWhere;
    private String[] mValues;
    /**
     * The addition uri, where and values form an extra SQL query whose items are appended after
     * the target items in mergeFeed.
     */
    private Uri mAdditionUri;
    private String mAdditionWhere;
    private String[] mAdditionValues;
    /**
     * LoadProject forces this to true when the event id is empty, and the value is written into
     * the project on GENERATE.
     */
    boolean mIsTempPreview;
    long mRequestId;
    String mEventId;
    String mTitle;
    String mTheme;
    /**
     * Media item ids chosen for the video. When null, LoadProject takes them from the saved
     * project, or failing that builds them with generatePlaylist.
     */
    String[] mUserSelectedUris;
    String mUserSelectedMusic;
    /**
     * The music bounds are in milliseconds. LoadProject clamps the end to the track duration and
     * applies the bounds only when end > start >= 0.
     */
    long mMusicStartTimeMs;
    long mMusicEndTimeMs;
    boolean mAudioMute;

    /**
     * Monitor for handing mHighlightRankMap from HighlightCallback to the thread running
     * LoadProject.
     */
    final Object mLoadingEditorBySqlLock = new Object();
    /**
     * Monitor guarding mGeneratorStatus, mGeneratorErrorCode and mGenerateResult between the
     * generator listener and the waiting load.
     */
    final Object mGenerateLock = new Object();

    /**
     * Stays null until HighlightCallback delivers a map. That map is empty after an error or a
     * cancel.
     */
    HashMap<String, Item> mHighlightRankMap;
    final private HighlightCallback mHighlightCallback = new HighlightCallback(this);
    ZeroGeneratorListenerImpl mGeneratorListener = new ZeroGeneratorListenerImpl();
    /**
     * Holds one of the GENERATOR_STATUS_* values. It is reset under mGenerateLock before each
     * start, so a value still at RESET after the wait means a timeout.
     */
    int mGeneratorStatus = 0;
    private static final int GENERATOR_STATUS_RESET = 0;
    private static final int GENERATOR_STATUS_SUCCESS = 1;
    private static final int GENERATOR_STATUS_FAIL = -1;
    /**
     * Stays UNKNOWN when the wait times out, and that value then ends up in the
     * GenerationException message.
     */
    ErrorCode mGeneratorErrorCode = ErrorCode.UNKNOWN;
    GenerateResult mGenerateResult;

    public TaskLoad(ApiService apiService) {
        super(apiService);
    }

    public void setIsTempPreview(boolean isTempPreview) {
        mIsTempPreview = isTempPreview;
    }

    public void setRequestId(long requestId) {
        mRequestId = requestId;
    }

    /**
     * Keeps only the first of several ';'-separated ids, so "a;b" becomes "a". An id without ';'
     * and a null id are stored as given.
     */
    public void setEventId(String eventId) {

        if (eventId != null) {
            String[] splitEventIds = eventId.split(";");
            if (splitEventIds.length >= 2) {
                Log.d(TAG, "Pick first eventId: " + splitEventIds[0] + " from " + eventId);
                eventId = splitEventIds[0];
            }
        }
        mEventId = eventId;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setValues(String[] values) {
        mValues = values;
    }

    public void setCollectionSourceType(int collectionSourceType) {
        mCollectionSourceType = collectionSourceType;
    }

    public void setCollectionType(String collectionType) {
        mCollectionType = collectionType;
    }

    public void setCollectionId(String collectionId) {
        mCollectionId = collectionId;
    }

    public void setAdditionUri(Uri additionUri) {
        mAdditionUri = additionUri;
    }

    public void setAdditionWhere(String additionWhere) {
        mAdditionWhere = additionWhere;
    }

    public void setAdditionValues(String[] additionValues) {
        mAdditionValues = additionValues;
    }

    public void setTheme(String theme) {
        this.mTheme = theme;
    }

    public void setUserSelectedUris(String[] userSelectedUris) {
        this.mUserSelectedUris = userSelectedUris;
    }

    public void setUserSelectedMusic(String userSelectedMusic) {
        this.mUserSelectedMusic = userSelectedMusic;
    }

    public void setMusicStartTimeMs(long mMusicStartTimeMs) {
        this.mMusicStartTimeMs = mMusicStartTimeMs;
    }

    public void setMusicEndTimeMs(long mMusicEndTimeMs) {
        this.mMusicEndTimeMs = mMusicEndTimeMs;
    }

    public void setMediaProviderUri(Uri mediaProviderUri) {
        mMediaProviderUri = mediaProviderUri;
    }

    public void setWhere(String where) {
        mWhere = where;
    }

    public void setAudioMute(boolean audioMute) {
        this.mAudioMute = audioMute;
    }

    /**
     * Runs the setup steps in order: resources, default params, query params, the highlight
     * request, cancelling the previous query, and the new query. Any exception goes straight to an
     * ERROR result, and nothing further is loaded.
     */
    @Override
    protected void taskExecute() {

        try {

            // ensure all resources are ready
            final ResultCode res = ExpansionFileUtils.checkAndExtractObb(mApiService.getContext());
            if (!(res instanceof SuccessCode)) {
                throw new Exception("check and extract obb fail by: " + res);
            }

            Log.d(TAG, "collectionSourceType = " + mCollectionSourceType);
            Log.d(TAG, "collectionType = " + mCollectionType);
            Log.d(TAG, "collectionId = " + mCollectionId);
            Log.d(TAG, "mediaProviderUri = " + mMediaProviderUri);
            Log.d(TAG, "where = " + mWhere);
            Log.d(TAG, "values = " + mValues);
            Log.d(TAG, "additionUri = " + mAdditionUri);
            Log.d(TAG, "additionWhere = " + mAdditionWhere);

            // This must run before useDefaultIfNotValid, which reads the static defaults. It may
            // block while waiting for the MediaManager callback.
            updateDefaultQueryParams();

            QueryParams targetQueryParams = null;
            QueryParams backupQueryParams = null;

            // query by SQL only, without collection and backup
            if (mCollectionSourceType == -9999) {
                targetQueryParams = useDefaultIfNotValid(new SqlQueryParams(mMediaProviderUri, null,
                    mWhere, mValues, SORT));
            }
            else {
                // The collection query is the target, and the caller's SQL query is kept as a
                // backup that runs only if the target fails.
                targetQueryParams = useDefaultIfNotValid(new CollectionQueryParams(
                        mCollectionSourceType, mCollectionType, mCollectionId));
                backupQueryParams = useDefaultIfNotValid(new SqlQueryParams(mMediaProviderUri, null,
                    mWhere, mValues, SORT));
            }

            // The addition query skips useDefaultIfNotValid. An invalid addition therefore yields
            // an empty feed in queryAdditionItems instead of the default media set.
            QueryParams additionQueryParams = new SqlQueryParams(mAdditionUri, null, mAdditionWhere,
                    mAdditionValues, SORT);

            Log.d(TAG, "targetQueryParams: " + targetQueryParams);
            Log.d(TAG, "additionQueryParams: " + additionQueryParams);


            // The highlight request is started before the media query, and its result arrives
            // through mHighlightCallback. LoadProject waits up to one second for it and otherwise
            // continues without ranks.
            mApiService.getMediaSource().request(Service.Highlight, null, REQUEST_SCOPE.GLOBAL,
                mHighlightCallback);

            // cancel last task before start new one
            if (sLastRequestMediaItem != null) {
                // Only an unfinished query is cancelled. A completed one is simply replaced below.
                if (!sLastRequestMediaItem.isQueryCompleted()) {
                    sLastRequestMediaItem.cancel();
                    sLastRequestMediaItem = null;
                }
            }

            // This query replaces the static reference, so the next taskExecute, from any
            // instance, can cancel it.
            sLastRequestMediaItem = new RequestMediaItem(targetQueryParams, backupQueryParams,
                    additionQueryParams);
            sLastRequestMediaItem.query();
        } catch (Exception e) {
            Log.w(TAG, null, e);
            submitResult(TaskResultCode.ERROR, e);
        }
    }

    @Override
    protected void postTaskExecute() {
        // getTaskResult().obj is the project passed to submitResult by LoadProject. It can be null
        // when loading failed before a project existed.
        for (final ApiServiceListener listener : mApiService.getListener()) {
            listener.onVideoEditorLoaded((VideoEditorProject) getTaskResult().obj, mRequestId,
                getTaskResult().ex);
        }
    }

    /**
     * The project directory is the projects root plus the SHA-512 hash of the event id from
     * FileUtils. The same event id always maps to the same path, which is how a saved project is
     * found again.
     */
    static String generateProjectPath(String eventId) throws IOException {
        String result = FileUtils.getProjectsRootDir()
                + (File.separator + FileUtils.hashStringBySHA512(eventId, null));
        return result;
    }

    /**
     * With keep true, only ids found in the set are kept; with keep false, those ids are removed,
     * and input order is preserved. For uris [a,b,c] and set {b}, keep true gives [b] and keep
     * false gives [a,c]. A null or empty array or set returns the input array as it is.
     */
    static String[] filterUserSelectUri(String[] userSelectUri, Set<String> mediaItemIdSet,
            boolean keep) {

        if (userSelectUri != null && userSelectUri.length > 0 && mediaItemIdSet != null
                && mediaItemIdSet.size() > 0) {

            final ArrayList<String> resultList = new ArrayList<String>(userSelectUri.length);

            for (final String mediaItemId : userSelectUri) {
                if (mediaItemIdSet.contains(mediaItemId) == keep) {
                    resultList.add(mediaItemId);
                }
            }

            return resultList.toArray(new String[resultList.size()]);
        }
        return userSelectUri;

    }

    /**
     * Builds an id-to-item map, then walks userSelectUri so the result follows the selection
     * order. Ids with no matching item are dropped, and null input gives null. When items share an
     * id, the last one wins.
     */
    static List<Item> convertUserSelectUriToItemList(List<Item> itemList, String[] userSelectUri) {

        List<Item> result = null;

        if (userSelectUri != null && itemList != null) {

            final HashMap<String, Item> uriItemsMap = new HashMap<String, Item>();
            for (final Item item : itemList) {
                uriItemsMap.put(item.getId(), item);
            }

            result = new ArrayList<>(userSelectUri.length);

            for (final String mediaItemUri : userSelectUri) {
                final Item item = uriItemsMap.get(mediaItemUri);
                if (item != null) {
                    result.add(item);
                }
            }
        }

        return result;
    }

    /**
     * Produces ids in list order, and a null list gives null. LoadProject feeds the generated
     * playlist through here to get the initial selection.
     */
    static String[] convertItemListToUserSelectUri(List<Item> itemList) {

        String[] result = null;

        if (itemList != null) {
            result = new String[itemList.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = itemList.get(i).getId();
            }
        }

        return result;
    }

    /**
     * Works on a copy so that filter removes unsupported items without changing the caller's list,
     * which LoadProject still uses in full. Returns null when the input or the filtered list is
     * empty.
     */
    final List<Item> generatePlaylist(List<Item> itemList) {

        Log.d(TAG, "+++ generatePlaylist()");

        List<Item> result = null;

        if (itemList != null && itemList.size() > 0) {

            List<Item> sourceList = new ArrayList<Item>(itemList);
            // filter mutates sourceList in place, which is why its return value is not needed.
            TaskLoad.filter(sourceList);

            if (sourceList != null && sourceList.size() > 0) {

                final BasePlaylistGenerator generator;

                // The first matching event kind picks the generator, so the order of these checks
                // matters. Any event matching none of them uses ShoeboxRankGenerator.
                if (FragmentInput.isNewCollabrationEvent(mEventId)) {
                    Log.d(TAG, "Create new Feed case, use SelectFrontGenerator");
                    generator = new SelectFrontGenerator();
                } else if (FragmentInput.isPrismEvent(mEventId)) {
                    Log.d(TAG, "Prism case, use HavingShoeboxRankGenerator");
                    generator = new HavingShoeboxRankGenerator();
                } else if (FragmentInput.isNewEventFromGC(mEventId)) {
                    Log.d(TAG, "GC case, use SelectFrontGenerator");
                    generator = new SelectFrontGenerator();
                } else if (FragmentInput.isAlbumCreateView(mEventId)){
                    Log.d(TAG,"Album Create View case, use SelectFrontGenerator");
                    generator = new SelectFrontGenerator();
                }else {
                    Log.d(TAG, "Gallery case, use ShoeboxRankGenerator");
                    generator = new ShoeboxRankGenerator();
                }

                result = generator.setItemList(sourceList).setSortType(SortType.CHRONOLOGICAL)
                        .generate();

                Log.d(TAG, "--- generatePlaylist() - playList size: " + (result != null ? result.size() : null));
            } else {
                Log.w(TAG, "after filter, source list is empty");
            }
        } else {
            Log.w(TAG, "itemList is empty");
        }

        return result;
    }

    /**
     * Collects rejects first and removes them afterwards, because removing while iterating the
     * same list would throw ConcurrentModificationException. Any item whose support code is not
     * IS_SUPPORT is removed.
     */
    private static List<Item> filter(List<Item> list) {

        Log.d(TAG, "+++ filter() - list.size(): " + (list != null ? list.size() : null));

        if (list != null) {

            List<Item> removeList = new ArrayList<Item>();
            for (final Item item : list) {
                if (item.getSupportCode() != SupportCode.IS_SUPPORT) {
                    removeList.add(item);
                }
            }
            if (removeList.size() > 0) {
                Log.d(TAG, "removeList.size(): " + removeList.size());
                list.removeAll(removeList);
            }

            Log.d(TAG, "--- filter() - list.size(): " + (list != null ? list.size() : null));
        }

        return list;
    }

    private void updateDefaultQueryParams() throws InterruptedException {

        updateDefaultCollectionQueryParams();
        updateDefaultSqlQueryParams();
    }

    /**
     * Built only once and never rebuilt, so every later instance reuses it.
     */
    private void updateDefaultCollectionQueryParams() {
        if (sDefaultCollectionQueryParams == null) {
            sDefaultCollectionQueryParams = new CollectionQueryParams(
                    0, "collection_all_media",
                    "collection_all_media");
        }
    }

    /**
     * If getAlbumHideSQLWhereString returns true, this thread waits on a local lock until the
     * callback builds the params and notifies. If it returns false, the plain SQL_ALL_MEDIA filter
     * against MEDIA_PROVIDER_URI is used. The lock is held from the call until wait releases it,
     * so a callback on another thread cannot notify before the wait begins.
     */
    private void updateDefaultSqlQueryParams() throws InterruptedException {

        if (sDefaultSqlQueryParams == null) {

            final Object lock = new Object();

            final onHideSQLWhereStringCallbackListener mmpListener = new onHideSQLWhereStringCallbackListener() {

                @Override
                public void onHideSQLWhereStringCallback(String where) {

                    Log.d(TAG, "[updateDefaultSqlQueryParams] MMP callback - where: " + where);

                    StringBuilder whereBuilder = new StringBuilder();

                    // Appends a fixed filter on the media_type, favorite and htc_type columns to
                    // SQL_ALL_MEDIA.
                    whereBuilder.append(Constants.SQL_ALL_MEDIA).append(" AND ").append("( ( ( media_type=1 AND (favorite IS NULL OR favorite&64>>6=0 OR (favorite&64>>6=1 AND favorite&128>>7=1)) AND (htc_type IS NULL OR htc_type&2=0) AND (favorite IS NULL OR favorite&16>>4=0 OR (favorite&16>>4=1 AND favorite&32>>5=1))AND (htc_type IS NULL OR htc_type&2048>>11=0 OR (htc_type&2048>>11=1 AND htc_type&4096>>12=1)) ) OR  ( media_type=3 AND (favorite IS NULL OR favorite&64=0) ) ) ) ");

                    // The clause from MediaManager is negated and joined with AND. A null clause
                    // adds no exclusion.
                    if (where!=null) {
                        whereBuilder.append(" AND NOT ").append(where);
                    }

                    // Once the MediaManager callback has run, queries go to MEDIA_MANAGER_URI
                    // instead of MEDIA_PROVIDER_URI.
                    sDefaultSqlQueryParams = new SqlQueryParams(ZeroEditingApi.MEDIA_MANAGER_URI,
                        null, whereBuilder.toString(), null, SORT);

                    synchronized (lock) {
                        lock.notify();
                    }

                }
            };
            synchronized (lock) {
                if (MediaManager.getAlbumHideSQLWhereString(mApiService.getContext(),
                    mmpListener, null)) {
                    Log.d(TAG, "[updateDefaultSqlQueryParams] hasMMP. Wait for MMP callback");
                    lock.wait();
                } else {
                    Log.d(TAG, "[updateDefaultSqlQueryParams] No MMP");
                    sDefaultSqlQueryParams = new SqlQueryParams(ZeroEditingApi.MEDIA_PROVIDER_URI,
                        null, Constants.SQL_ALL_MEDIA, null, SORT);
                }
            }
        }
    }

    /**
     * A null query is returned as null, and a valid one is returned unchanged. An invalid one is
     * replaced by the static default of the same kind, which can itself be null if it has not been
     * built.
     */
    private QueryParams useDefaultIfNotValid(QueryParams queryParams) {

        if (queryParams != null && !queryParams.isValid()) {

            Log.d(TAG, "params is not valid. " + queryParams);

            if (queryParams instanceof SqlQueryParams) {
                queryParams = sDefaultSqlQueryParams;
            } else if (queryParams instanceof CollectionQueryParams) {
                queryParams = sDefaultCollectionQueryParams;
            }
        }

        return queryParams;
    }

    /**
     * Every outcome (load, error or cancel) delivers a map, so a LoadProject waiting on
     * mLoadingEditorBySqlLock can always be woken.
     */
    private static final class HighlightCallback implements ServiceRequestCallback<Feed> {

        final private TaskLoad taskLoad;

        HighlightCallback(TaskLoad taskLoad) {
            this.taskLoad = taskLoad;
        }

        @Override
        public void onLoad(RequestItem<Feed> request, Feed feed) {
            Log.d(TAG, "HighlightCallback.onLoad()");

            // Keyed by item id so LoadProject can copy each highlight rank onto the query item
            // with the same id.
            final HashMap<String, Item> highlightRankMap = new HashMap<String, Item>();
            for (final Item item : feed.getItems()) {
                highlightRankMap.put(item.getId(), item);
            }

            wakeUpWaitHighlightRankThread(highlightRankMap);
        }

        @Override
        public void onError(RequestItem<Feed> request, Exception e) {
            Log.d(TAG, "HighlightCallback.onError()", e);

            wakeUpWaitHighlightRankThread(new HashMap<String, Item>());
        }

        @Override
        public void onCancel(RequestItem<Feed> request) {
            Log.d(TAG, "HighlightCallback.onCancel()");

            wakeUpWaitHighlightRankThread(new HashMap<String, Item>());
        }

        /**
         * The map is assigned and notifyAll is called under the same lock LoadProject checks, so a
         * waiting loader sees the new map when it wakes.
         */
        private void wakeUpWaitHighlightRankThread(HashMap<String, Item> highlightRankMap) {
            synchronized (taskLoad.mLoadingEditorBySqlLock) {
                taskLoad.mHighlightRankMap = highlightRankMap;
                taskLoad.mLoadingEditorBySqlLock.notifyAll();
            }
        }
    }

    /**
     * Writes the outcome into the outer fields under mGenerateLock and calls notifyAll to end the
     * bounded wait in LoadProject.
     */
    private class ZeroGeneratorListenerImpl implements ZeroGeneratorListener {

        @Override
        public void onError(ErrorCode errorCode) {
            Log.d(TAG, "[ZeroGeneratorListenerImpl] onError code = " + errorCode);

            synchronized (mGenerateLock) {
                mGeneratorStatus = GENERATOR_STATUS_FAIL;
                mGeneratorErrorCode = errorCode;
                Log.d(TAG, "[onError] notifyAll++");
                mGenerateLock.notifyAll();
                Log.d(TAG, "[onError] notifyAll--");
            }
        }

        @Override
        public void onStop(GenerateResult generateResult) {
            Log.d(TAG, "[ZeroGeneratorListenerImpl] onStop");

            synchronized (mGenerateLock) {
                mGeneratorStatus = GENERATOR_STATUS_SUCCESS;
                mGenerateResult = generateResult;
                Log.d(TAG, "[onReady] notifyAll++");
                mGenerateLock.notifyAll();
                Log.d(TAG, "[onReady] notifyAll--");
            }
        }
    }

    /**
     * Runs the addition query and the target query, falling back to the backup query when the
     * target fails. Each outcome fills a Result slot and calls handleResult, which runs
     * LoadProject once both slots are set.
     */
    private class RequestMediaItem {

        QueryParams targetQueryParams;
        QueryParams backupQueryParams;
        QueryParams additionQueryParams;
        /**
         * Holds the outcome of either the target query or, after a failure, the backup query.
         */
        Result target = new Result();
        Result addition = new Result();

        RequestItem<Feed> targetRequest;
        RequestItem<Feed> backupRequest;
        RequestItem<Feed> additionRequest;

        RequestMediaItem(QueryParams targetQueryParams, QueryParams backupQueryParams,
                QueryParams additionQueryParams) {
            this.targetQueryParams = targetQueryParams;
            this.backupQueryParams = backupQueryParams;
            this.additionQueryParams = additionQueryParams;
        }

        /**
         * Two requests are equal when all three query params match according to
         * CommonUtils.equals.
         */
        @Override
        public boolean equals(Object obj) {

            boolean result = false;

            if (obj instanceof RequestMediaItem) {
                RequestMediaItem data = (RequestMediaItem) obj;
                result = (CommonUtils.equals(targetQueryParams, data.targetQueryParams)
                        && CommonUtils.equals(backupQueryParams, data.backupQueryParams) && CommonUtils
                            .equals(additionQueryParams, data.additionQueryParams));
            }

            return result;
        }

        /**
         * The addition query runs first. When it is invalid its slot is filled at once, so a later
         * target outcome alone completes the pair.
         */
        public void query() {
            queryAdditionItems();
            queryTargetItems();
        }

        private void queryAdditionItems() {

            // An invalid addition counts as complete with an empty Feed, and no request is made.
            if (additionQueryParams != null && additionQueryParams.isValid()) {
                ServiceRequestCallback<Feed> callback = new ThreadAdapter(
                        new ServiceRequestCallback<Feed>() {

                            @Override
                            public void onLoad(RequestItem<Feed> request, Feed feed) {
                                Log.d(TAG, "onLoad() - queryAdditionItems success");
                                addition.set(feed, null);
                                handleResult();
                            }

                            @Override
                            public void onError(RequestItem<Feed> request, Exception e) {
                                Log.d(TAG, "onError() - queryAdditionItems fail", e);
                                addition.set(null, e);
                                handleResult();
                            }

                            @Override
                            public void onCancel(RequestItem<Feed> request) {
                            }
                        });
                try {
                    // If request() throws, the error goes through the same callback so it is
                    // handled like an asynchronous failure. additionRequest is still unassigned in
                    // that case.
                    additionRequest = mApiService.getMediaSource().request(Service.LocalFile,
                            additionQueryParams, REQUEST_SCOPE.GLOBAL, callback);
                } catch (Exception e) {
                    callback.onError(additionRequest, e);
                }

            } else {
                Log.d(TAG, "additionQueryParams is invalid");
                addition.set(new Feed(), null);
            }
        }

        /**
         * Unlike the other queries, a failure here starts the backup query instead of going to
         * handleResult.
         */
        private void queryTargetItems() {

            ServiceRequestCallback<Feed> callback = new ThreadAdapter(
                    new ServiceRequestCallback<Feed>() {

                        @Override
                        public void onLoad(RequestItem<Feed> request, Feed feed) {
                            Log.d(TAG, "onLoad() - queryTargetItems success");

                            target.set(feed, null);
                            handleResult();
                        }

                        @Override
                        public void onError(RequestItem<Feed> request, Exception e) {
                            Log.d(TAG, "onError() - queryTargetItems fail", e);

                            target.set(null, e);
                            queryBackupItems();
                        }

                        @Override
                        public void onCancel(RequestItem<Feed> request) {
                        }
                    });
            try {

                // A null or invalid target is thrown on purpose so that it reaches onError and
                // triggers the backup query.
                if (targetQueryParams == null || !targetQueryParams.isValid()) {
                    throw new Exception("queryTargetItems fail, targetQueryParams is invalid");
                }

                targetRequest = mApiService.getMediaSource().request(Service.LocalFile,
                        targetQueryParams, REQUEST_SCOPE.GLOBAL, callback);
            }
            catch (Exception e) {
                callback.onError(targetRequest, e);
            }
        }

        /**
         * When the backup is invalid or missing, the target slot keeps its error and handleResult
         * proceeds with that failure.
         */
        final void queryBackupItems() {
            Log.d(TAG, "queryBackupItems");

            if (backupQueryParams != null && backupQueryParams.isValid()) {
                // reset

                target.reset();

                // query
                ServiceRequestCallback<Feed> callback = new ThreadAdapter(
                        new ServiceRequestCallback<Feed>() {

                            @Override
                            public void onLoad(RequestItem<Feed> request, Feed feed) {
                                Log.d(TAG, "onLoad() - queryBackupItems success");
                                target.set(feed, null);
                                handleResult();
                            }

                            @Override
                            public void onError(RequestItem<Feed> request, Exception e) {
                                Log.d(TAG, "onError() - queryBackupItems fail", e);
                                target.set(null, e);
                                handleResult();
                            }

                            @Override
                            public void onCancel(RequestItem<Feed> request) {
                            }
                        });
                try {
                    backupRequest = mApiService.getMediaSource().request(Service.LocalFile,
                            backupQueryParams, REQUEST_SCOPE.GLOBAL, callback);
                }
                catch (Exception e) {
                    callback.onError(backupRequest, e);
                }
            } else {
                Log.w(TAG, "queryBackupItems fail, backupQueryParams is invalid");
                handleResult();
            }
        }

        /**
         * Both the target slot, or the backup result stored in it, and the addition slot must be
         * filled.
         */
        public boolean isQueryCompleted() {

            final boolean isTargetComplete = target.isSet();
            final boolean isAdditionComplete = addition.isSet();

            Log.d(TAG, "isQueryCompleted() - target.isSet(): " + isTargetComplete
                        + "  addition.isSet(): " + isAdditionComplete);

            return isTargetComplete && isAdditionComplete;
        }

        /**
         * The target's exception takes precedence over the addition's. If either slot holds an
         * error, nothing is merged, and LoadProject still runs with a feed that has no items
         * added.
         */
        public void handleResult() {
            Log.d(TAG, "+++ handleResult()");

            if (isQueryCompleted()) {
                Feed feed = new Feed();

                final Exception exception = target.exception != null ? target.exception
                        : addition.exception;

                if (exception == null) {
                    mergeFeed(feed, target.feed);
                    mergeFeed(feed, addition.feed);
                }

                // Runs synchronously on the thread delivering the callback, which ThreadAdapter
                // routes through postRunnable.
                final Runnable r = new LoadProject(feed);
                r.run();
            }
        }

        /**
         * Target items are added before addition items, so the target order comes first. The
         * online-content flag is set if any merged feed has online content.
         */
        private void mergeFeed(Feed feed, Feed addition) {

            if (feed != null && addition != null) {

                feed.addItems(addition.getItems());
                if (addition.hasOnlineContent()) {
                    feed.setHasOnlineContent(true);
                }
            }
        }

        /**
         * Cancels every request that was started, and each field is null for a request that was
         * never made.
         */
        public void cancel() {

            if (targetRequest != null) {
                targetRequest.cancel();
            }

            if (additionRequest != null) {
                additionRequest.cancel();
            }

            if (backupRequest != null) {
                backupRequest.cancel();
            }
        }

        /**
         * A set-once slot holding either a feed or an exception. Setting it again without reset,
         * or setting both values to null, throws a RuntimeException.
         */
        private class Result {

            Feed feed;
            Exception exception;

            void reset() {
                feed = null;
                exception = null;
            }

            void set(Feed feed, Exception exception) {

                if (this.feed != null || this.exception != null) {
                    throw new RuntimeException("Call reset before set");
                }

                if (feed == null && exception == null) {
                    throw new RuntimeException("No result be set");
                }
                this.feed = feed;
                this.exception = exception;
            }

            boolean isSet() {
                return (this.feed != null || this.exception != null);
            }

            @Override
            public String toString() {
                final StringBuilder builder = new StringBuilder();

                builder.append("feed: ").append(this.feed).append("  excption: ")
                        .append(this.exception);

                return builder.toString();
            }
        }

        /**
         * Wraps a callback so each event is re-posted through the base task's postRunnable instead
         * of being handled on the thread that delivered it.
         */
        private class ThreadAdapter implements ServiceRequestCallback<Feed> {

            ServiceRequestCallback<Feed> callback;

            ThreadAdapter(ServiceRequestCallback<Feed> callback) {
                this.callback = callback;
            }

            @Override
            public void onLoad(final RequestItem<Feed> request, final Feed feed) {
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoad(request, feed);
                    }
                });
            }

            @Override
            public void onError(final RequestItem<Feed> request, final Exception e) {

                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(request, e);
                    }
                });
            }

            @Override
            public void onCancel(final RequestItem<Feed> request) {
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCancel(request);
                    }
                });
            }
        }
    }

    /**
     * Merges the saved project with the request, decides between LOAD and GENERATE, runs the
     * generator, then saves and submits the project. Failures are wrapped, and the project, when
     * one exists, is still saved.
     */
    class LoadProject implements Runnable {

        private Feed result;

        LoadProject(Feed result) {
            this.result = result;
        }

        @Override
        public final void run() {

            VideoEditorProject videoProject = null;
            Exception resultException = null;

            try {

                List<Item> itemList = result.getItems();

                Log.d(TAG, "mEventId = " + mEventId);
                Log.d(TAG, "mTheme = " + mTheme);
                Log.d(TAG, "mTitle = " + mTitle);
                Log.d(TAG, "mIsTempPreview = " + mIsTempPreview);
                Log.d(TAG, "mRequestId = " + mRequestId);
                Log.d(TAG, "mUserSelectedUris = " + mUserSelectedUris);
                Log.d(TAG, "mUserSelectedMusic = " + mUserSelectedMusic);
                Log.d(TAG, "mMusicStartTimeMs = " + mMusicStartTimeMs);
                Log.d(TAG, "mMusicEndTimeMs = " + mMusicEndTimeMs);
                Log.d(TAG, "mAudioMute = " + mAudioMute);

                // check temp project
                String projectPath;
                // An empty event id forces a temporary preview with a random path, so no saved
                // project is found for it.
                if (!TextUtils.isEmpty(mEventId)) {
                    projectPath = generateProjectPath(mEventId);
                } else {
                    mIsTempPreview = true;
                    projectPath = generateProjectPath("radom&no save: " + Math.random());
                }

                Log.d(TAG, "projectPath = " + projectPath);

                // A missing or unreadable project file is only logged and treated as having no
                // saved project.
                try {
                    videoProject = VideoEditorProject.fromXml(projectPath);
                } catch (Exception e) {
                    Log.w(TAG, "VideoEditorProject.fromXml() fail by " + e);
                }


                // Defaults used when there is no saved project: smart trim is on and video audio
                // is muted.
                boolean isConfigChange = false;
                boolean isNeedSmartTrim = true;
                boolean isVideoAudioMute = true;

                // reuse settings of the saved project
                if (videoProject != null) {


                    // Request values take precedence; saved values fill only the fields the
                    // request left null or empty.
                    if (mUserSelectedUris == null) {
                        mUserSelectedUris = videoProject.getUserSelectedUris();
                        Log.d(TAG, "use project userSelectedUris = "
                                + Arrays.toString(mUserSelectedUris));
                    }

                    // check theme
                    if (TextUtils.isEmpty(mTheme)) {
                        if (TextUtils.isEmpty(videoProject.getZTheme())) {
                            mTheme = ThemeMapping.getRandomThemeUri();
                            Log.d(TAG, "random pick theme: " + mTheme);
                            isConfigChange = true;
                        } else {
                            mTheme = videoProject.getZTheme();
                            Log.d(TAG, "use project theme = " + mTheme);
                        }
                    } else {
                        isConfigChange = !mTheme.equals(videoProject.getZTheme());
                        if (isConfigChange) {
                            Log.d(TAG, "detect theme changed = " + mTheme);
                        }
                    }

                    // check title
                    if (mTitle == null) {
                        mTitle = videoProject.getTitle();
                        Log.d(TAG, "use project title = " + mTitle);
                    } else if (!mTitle.equals(videoProject.getTitle())) {
                        Log.d(TAG, "detect title changed = " + mTitle);
                        isConfigChange = true;
                    }

                    // check music
                    if (mUserSelectedMusic == null) {
                        mUserSelectedMusic = videoProject.getUserSelectedMusic();
                        mMusicStartTimeMs = videoProject.getMusicStartTime();
                        mMusicEndTimeMs = videoProject.getMusicEndTime();
                        Log.d(TAG, "use project music = " + mUserSelectedMusic + "  start time = " + mMusicStartTimeMs + "  end time = " + mMusicEndTimeMs);
                    }

                    // Video-audio mute and smart trim always come from the saved project. The
                    // request's mAudioMute is a separate flag passed to the generator.
                    isVideoAudioMute = videoProject.getVideoAudioMute();
                    Log.d(TAG, "use project videoAudioMute = " + isVideoAudioMute);

                    isNeedSmartTrim = videoProject.isSmartTrim();
                    Log.d(TAG, "use smartTrim = " + isNeedSmartTrim);
                }

                Map<String, Item> highlightRankMap;
                // If the highlight map has not arrived, this waits at most one second once and
                // then uses an empty map. A callback arriving after two seconds therefore leaves
                // every item unranked.
                synchronized (mLoadingEditorBySqlLock) {

                    highlightRankMap = mHighlightRankMap;

                    if (highlightRankMap==null) {
                        mLoadingEditorBySqlLock.wait(TimeUnit.SECONDS.toMillis(1));
                        highlightRankMap = (mHighlightRankMap != null? mHighlightRankMap : new HashMap<String, Item>());
                    }
                }

                // update support code and rank.
                final Set<String> mediaItemIdSet = new HashSet<String>();
                for (final Item item : itemList) {
                    mediaItemIdSet.add(item.getId());
                    // The support code is recomputed for every item, and generatePlaylist's filter
                    // depends on these values.
                    item.setSupportCode(MediaFilter.getInstance(mApiService.getContext()).getSupportCode(item));

                    final Item highlightRankItem = highlightRankMap.get(item.getId());
                    if (highlightRankItem != null) {
                        item.setRank(highlightRankItem.getRank());
                    }
                }

                // generate playlist
                if (mUserSelectedUris == null) {
                    mUserSelectedUris = convertItemListToUserSelectUri(generatePlaylist(itemList));
                }

                // check user selected uri valid
                boolean isUserSelectUriMissing = false;
                // Drops ids missing from the query. For example, a saved selection [a,b,c] with
                // query ids {a,c} becomes [a,c] and marks the selection as missing items.
                if (mUserSelectedUris != null) {
                    Log.d(TAG, "before check userSelectedUris: " + Arrays.toString(mUserSelectedUris));
                    String[] res = filterUserSelectUri(mUserSelectedUris, mediaItemIdSet, true);
                    if (!Arrays.equals(mUserSelectedUris, res)) {
                        isUserSelectUriMissing = true;
                        mUserSelectedUris = res;
                        Log.d(TAG, "detect userSelectedUris missing");
                    }

                    Log.d(TAG, "after check userSelectedUris: " + Arrays.toString(mUserSelectedUris));
                }

                // check user selected music valid
                boolean isUserSelectMusicValid = true;
                // A music path whose file no longer exists is cleared, and this forces
                // regeneration.
                if (mUserSelectedMusic != null) {
                    File musicFile = new File(mUserSelectedMusic);
                    if (!musicFile.exists()) {
                        isUserSelectMusicValid = false;
                        mUserSelectedMusic = null;
                    }
                }

                // The first true reason is the one logged, and any of them leads to GENERATE. A
                // saved, valid project with the same theme, title, selection and music times and
                // an existing script file is LOADed.
                final boolean isProjectChanged;
                if (isConfigChange) {
                    Log.d(TAG, "[" + "projectChanged" + "] " + "true by " + "configChange is true");
                    isProjectChanged = true;
                } else if (isUserSelectUriMissing) {
                    Log.d(TAG, "[" + "projectChanged" + "] " + "true by " + "isUserSelectUriMissing is true");
                    isProjectChanged = true;
                } else if (!isUserSelectMusicValid) {
                    Log.d(TAG, "[" + "projectChanged" + "] " + "true by " + "isUserSelectMusicValid is false");
                    isProjectChanged = true;
                } else if (TextUtils.isEmpty(mTheme)) {
                    Log.d(TAG, "[" + "projectChanged" + "] " + "true by " + "theme is empty");
                    isProjectChanged = true;
                } else if (videoProject == null) {
                    Log.d(TAG, "[" + "projectChanged" + "] " + "true by " + "videoProject is null");
                    isProjectChanged = true;
                } else if (!videoProject.isValid()) {
                    Log.d(TAG, "[" + "projectChanged" + "] " + "true by " + "videoProject.isValid() == false");
                    isProjectChanged = true;
                } else if (!Arrays.equals(videoProject.getUserSelectedUris(), mUserSelectedUris)) {
                    Log.d(TAG, "[" + "projectChanged" + "] " + "true by " + "userSelectUri changed");
                    isProjectChanged = true;
                } else if (mMusicStartTimeMs != videoProject.getMusicStartTime() ||
                       mMusicEndTimeMs != videoProject.getMusicEndTime()) {
                    Log.d(TAG, "[" + "projectChanged" + "] " + "true by " + "musicStartTimeMs or musicEndTimeMs changed");
                    isProjectChanged = true;
                } else if (!VideoEngineUtils.isScriptFileExists(projectPath)) {
                    Log.d(TAG, "[" + "projectChanged" + "] " + "true by " + "script file missing");
                    isProjectChanged = true;
                } else {
                    isProjectChanged = false;
                }

                Log.d(TAG, "[" + "projectChanged" + "] " + "final result: " + isProjectChanged);

                // load video project
                if (videoProject == null) {
                    videoProject = new VideoEditorProject(projectPath);
                }
                try {

                    Task task;
                    // GENERATE writes the current settings into the project, while LOAD leaves the
                    // project's stored settings untouched.
                    if (isProjectChanged) {
                        task = Task.GENERATE;
                        videoProject.setLastSavedTime(System.currentTimeMillis());
                        videoProject.setUserSelectedUris(mUserSelectedUris);
                        videoProject.setUserSelectedMusic(mUserSelectedMusic);
                        videoProject.setMusicStartTime(mMusicStartTimeMs);
                        videoProject.setMusicEndTime(mMusicEndTimeMs);
                        videoProject.setVideoAudioMute(isVideoAudioMute);

                        videoProject.setZTheme(mTheme);
                        videoProject.setTitle(mTitle);
                        videoProject.setTemporalProject(mIsTempPreview);
                        videoProject.setSmartTrim(isNeedSmartTrim);
                    } else {
                        task = Task.LOAD;
                    }

                    // ready to generate
                    if (isCanceled()) {
                        throw new AbortGenerationException();
                    } else if (itemList.size() <= 0) {
                        throw new NoContentException();
                    } else {

                        // Items follow the order of mUserSelectedUris, so ids not present in
                        // itemList are dropped here.
                        final List<Item> generateItemList = convertUserSelectUriToItemList(itemList, mUserSelectedUris);
                        if (generateItemList == null || generateItemList.size() <= 0) {
                            throw new PlaylistException("Empty play list");
                        }

                        Set<String> invalidItemSet = null;
                        final List<MediaItem> mediaItems = new ArrayList<MediaItem>(generateItemList.size());
                        for (final Item item : generateItemList) {

                            final MediaItem mediaItem;

                            // An item is treated as invalid when its type is neither image nor
                            // video, or when building its media item throws. It is then recorded
                            // in MediaFilter, its support code is refreshed, and it is skipped.
                            try {
                                if (MediaItemUtils.isImageMimeType(item.getMimeType())) {
                                    mediaItem = new MediaImageItem(item.getLink());
                                } else if (MediaItemUtils.isVideoMimeType(item.getMimeType())) {
                                    mediaItem = new MediaVideoItem(item.getLink());
                                } else {
                                    throw new RuntimeException("unknow mime type");
                                }
                            } catch (Exception e) {
                                Log.w(TAG, "Fail to create media item: " + item, e);
                                if (invalidItemSet == null) {
                                    invalidItemSet = new HashSet<String>();
                                }
                                invalidItemSet.add(item.getId());

                                MediaFilter.getInstance(mApiService.getContext()).addInvalidMediaItemId(item.getId());
                                item.setSupportCode(MediaFilter.getInstance(mApiService.getContext()).getSupportCode(item));

                                continue;
                            }

                            mediaItem.setID(item.getId());
                            mediaItem.setWidth(item.getWidth());
                            mediaItem.setHeight(item.getHeight());
                            mediaItems.add(mediaItem);
                        }

                        // remove invalid id from user selected.
                        if (invalidItemSet != null) {
                            mUserSelectedUris = filterUserSelectUri(mUserSelectedUris, invalidItemSet, false);
                            videoProject.setUserSelectedUris(mUserSelectedUris);
                            Log.d(TAG, "mUserSelectedUris after remove invalid media item: " + Arrays.toString(mUserSelectedUris));

                            if (task == Task.LOAD) {
                                task = Task.GENERATE;
                            }
                        }




                        if (mediaItems.size() <= 0) {
                            throw new PlaylistException("empty play list after create media item");
                        } else {

                            final AudioTrack inputAudioTrack;
                            // The end time is clamped to the track duration. For example, start
                            // 5000 and end 300000 on a 180000 ms track becomes 5000 to 180000. An
                            // end of 0 stays 0, which is not greater than the start, so no bounds
                            // are set.
                            if (mUserSelectedMusic != null) {

                                inputAudioTrack = new AudioTrack(mUserSelectedMusic);

                                mMusicEndTimeMs = Math.min(mMusicEndTimeMs, inputAudioTrack.getDuration());
                                if (mMusicStartTimeMs >= 0 && mMusicEndTimeMs > mMusicStartTimeMs) {
                                    inputAudioTrack.setExtractBoundaries(mMusicStartTimeMs, mMusicEndTimeMs);
                                }
                            } else {
                                inputAudioTrack = null;
                            }

                            /*
                             * now generate video
                             */
                            final ZeroGeneratorInterface zeroGen = mApiService.getGenerator();
                            // The listener must be set before startProcess, because its callbacks
                            // are the only way the waiting loop learns the outcome. The last
                            // argument to resetProcess is the negation of isNeedSmartTrim.
                            zeroGen.setListener(mGeneratorListener);
                            zeroGen.resetProcess(projectPath, mediaItems, task, mTheme, inputAudioTrack, mAudioMute, isVideoAudioMute, mTitle, !isNeedSmartTrim);

                            final int mStatus;
                            final GenerateResult mResult;
                            final ErrorCode mErrorCode;
                            // The reset and startProcess happen while holding mGenerateLock. The
                            // listener synchronizes on the same lock, so an outcome reported from
                            // another thread is recorded only after wait releases it.
                            synchronized (mGenerateLock) {

                                mGeneratorStatus = GENERATOR_STATUS_RESET;
                                mGeneratorErrorCode = ErrorCode.UNKNOWN;
                                mGenerateResult = null;

                                mApiService.getGenerator().startProcess();

                                Log.d(TAG, "[startProcess] Befort wait");
                                // Waits at most 15000 ms. A status still at RESET is treated as a
                                // timeout, which stops the generator and, for KuatoGenerator,
                                // kills its process.
                                mGenerateLock.wait(15000);
                                Log.d(TAG, "[startProcess] After wait");

                                mStatus = mGeneratorStatus;
                                mErrorCode = mGeneratorErrorCode;
                                mResult = mGenerateResult;

                                if (mStatus == GENERATOR_STATUS_RESET) {
                                    Log.d(TAG, "detect generator timeout");
                                    zeroGen.stopProcess();
                                    if (zeroGen instanceof KuatoGenerator) {
                                        ((KuatoGenerator) zeroGen).killProcess();
                                    }
                                }
                            }

                            // Anything other than success with a non-null videoEngine becomes a
                            // GenerationException carrying the recorded error code, which is
                            // UNKNOWN after a timeout.
                            if (mStatus != GENERATOR_STATUS_SUCCESS || mResult == null
                                    || mResult.videoEngine == null) {
                                throw new GenerationException("Generation fails with error code: " + mErrorCode);
                            } else {

                                final VideoEngine videoEngine = mResult.videoEngine;
                                videoProject.setVideoEngine(videoEngine);
                                videoProject.setProjectDuration(videoEngine.getDuration());

                                String audio = null;
                                long audioBeginTime = 0;
                                long audioEndTime = 0;

                                if (videoEngine.getAudioTrack() != null) {
                                    audio = videoEngine.getAudioTrack().getFilename();
                                    audioBeginTime = videoEngine.getAudioTrack().getBoundaryBeginTime();
                                    audioEndTime = videoEngine.getAudioTrack().getBoundaryEndTime();
                                }

                                // On GENERATE, the project stores the theme and music the engine
                                // actually used. Engine music is kept apart from the user's
                                // selected music.
                                if (task == Task.GENERATE) {
                                    videoProject.setZTheme(videoEngine.getTheme());
                                    videoProject.setEngineSelectedMusic(audio);
                                    videoProject.setMusicStartTime(audioBeginTime);
                                    videoProject.setMusicEndTime(audioEndTime);
                                }

                                for (final ApiServiceListener listener : mApiService.getListener()) {
                                    // Listeners receive the start time and the start plus the
                                    // video duration. For example, start 5000 with a 30000 ms
                                    // video gives 5000 to 35000.
                                    listener.onMusicTimeReady(audioBeginTime, audioBeginTime + videoEngine.getDuration());
                                }
                            }
                        }
                    }
                } catch (AbortGenerationException e) {
                    Log.w(TAG, "load abort", e);
                    resultException = e;
                } catch (NoContentException e) {
                    Log.w(TAG, "no content", e);
                    resultException = e;
                } catch (PlaylistException e) {
                    Log.w(TAG, "load fail by: " + e, e);

                    resultException = new LoadProjectException(e);

                    if (videoProject != null) {
                        videoProject.setUserSelectedUris(null);
                        videoProject.invalidate();
                    }

                } catch (GenerationException e) {
                    Log.w(TAG, "load fail by engine: " + e, e);

                    resultException = new LoadProjectException(e);

                    if (videoProject != null) {
                        videoProject.setUserSelectedUris(null);
                        videoProject.setUserSelectedMusic(null);
                        videoProject.setMusicStartTime(0);
                        videoProject.setMusicEndTime(0);
                        videoProject.invalidate();
                    }
                }

            } catch (Exception e) {
                Log.w(TAG, "load fail by: " + e, e);
                resultException = new LoadProjectException(e);
            }

            // The service gets the project even when loading failed, and a non-null project is
            // saved with the feed and media source attached.
            mApiService.setProject(videoProject);

            if (videoProject != null) {
                videoProject.setEventFeed(result);
                videoProject.setMediaSource(mApiService.getMediaSource());
                ApiServiceGateway.saveProject(mApiService, videoProject);
            }


            // The outcome is ERROR whenever an exception was recorded, and the project is still
            // passed along for postTaskExecute to report.
            submitResult(resultException == null ? TaskResultCode.SUCCESS : TaskResultCode.ERROR,
                    videoProject, resultException, null);
        }
    }
}
