/*
 * Builds the project a video edit works on: it reloads a stored project by id or creates a new
 * one, attaches the media queries that define its feed, runs those queries and returns the project
 * in the result. The setters must all be called before taskExecute, which reads the fields
 * directly. Before the queries are assembled, updateDefaultQueryParams fills two static fallbacks
 * once per class load. The SQL fallback may block until a MediaManager callback arrives. A failed
 * feed query does not fail the task: the result is still SUCCESS, and the error is attached as a
 * NoContentException.
 */
package com.htc.zeroediting.task;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.htc.lib1.mediamanager.MediaManager;
import com.htc.videohighlights.util.Constants;
import com.htc.zeroediting.database.CollectionQueryParams;
import com.htc.zeroediting.database.SqlQueryParams;
import com.htc.zeroediting.exception.NoContentException;
import com.htc.zeroediting.playlist.SelectFrontGenerator;
import com.htc.zeroediting.util.CommonUtils;
import com.htc.zeroediting.util.ProjectQueryParam;
import com.htc.zeroediting.util.ZeroEditingConstants;

import java.util.Arrays;

public class TaskLoadProject extends BaseTask {
    static final String TAG = TaskLoadProject.class.getSimpleName();
    /**
     * Newest capture first, with ties broken by display name descending; shared by the backup,
     * additional and default SQL queries.
     */
    private static final String SORT = "datetaken desc, _display_name desc";
    /**
     * Shared by all instances and created lazily on first use; it replaces caller collection
     * params that fail isValid.
     */
    private static CollectionQueryParams sDefaultCollectionQueryParams;
    /**
     * Written from inside the MediaManager callback and read by useDefaultSqlQueryIfNotValid; it
     * is built only while it is still null.
     */
    static SqlQueryParams sDefaultSqlQueryParams;
    /**
     * Inputs copied from the setters; taskExecute does not null-check them itself, and only the
     * target and backup params are passed through isValid.
     */
    private String mProjectId;
    private int mCollectionSourceType;
    private String mCollectionType;
    private String mCollectionId;
    private Uri mMediaProviderUri;
    private String mSelect;
    private String[] mSelectArgs;
    private Uri mAdditionUri;
    private String mAdditionSelect;
    private String[] mAdditionSelectArgs;

    public void setProjectId(String projectId) {
        mProjectId = projectId;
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
    public void setMediaProviderUri(Uri mediaProviderUri) {
        mMediaProviderUri = mediaProviderUri;
    }
    public void setSelect(String select) {
        mSelect = select;
    }
    public void setSelectArgs(String[] selectArgs) {
        mSelectArgs = selectArgs;
    }
    public void setAdditionUri(Uri additionUri) {
        mAdditionUri = additionUri;
    }
    public void setAdditionSelect(String additionSelect) {
        mAdditionSelect = additionSelect;
    }
    public void setAdditionSelectArgs(String[] additionSelectArgs) {
        mAdditionSelectArgs = additionSelectArgs;
    }

    @Override
    protected ZeroEngineResult taskExecute() throws InterruptedException {
        VideoEditorProject videoProject = null;
        {
            Log.d(TAG, "mProjectId = " + mProjectId);
            // An empty or null id skips loading and gets a throwaway id with a random suffix, so
            // videoProject stays null and a new project is created below.
            if (TextUtils.isEmpty(mProjectId)) {
                mProjectId = "random&no save: " + Math.random();
            } else {
                // May return null, for example when nothing is stored under this id, and then a
                // new project is created with the same id.
                videoProject = ZeroEngineUtils.loadProject(getContext(), mProjectId);
            }
        }
        final boolean isNewProject;
        {
            // isNewProject later decides whether a default selection is generated; a reloaded
            // project keeps its stored selection.
            if (videoProject == null) {
                Log.d(TAG, "create new project");
                videoProject = new VideoEditorProject(mProjectId);
                isNewProject = true;
            } else {
                isNewProject = false;
            }
        }
        ProjectQueryParam projectQueryParam = new ProjectQueryParam();
        {
            Log.d(TAG, "collectionSourceType = " + mCollectionSourceType);
            Log.d(TAG, "collectionType = " + mCollectionType);
            Log.d(TAG, "collectionId = " + mCollectionId);
            Log.d(TAG, "mediaProviderUri = " + mMediaProviderUri);
            Log.d(TAG, "select = " + mSelect);
            Log.d(TAG, "selectArgs = " + Arrays.toString(mSelectArgs));
            Log.d(TAG, "additionUri = " + mAdditionUri);
            Log.d(TAG, "additionSelect = " + mAdditionSelect);
            Log.d(TAG, "additionSelectArgs = " + Arrays.toString(mAdditionSelectArgs));

            // This call must come before the validity checks below, because they substitute the
            // static defaults it creates; it may block the task thread.
            updateDefaultQueryParams();

            // A source type of -9999 turns off the target query completely; any other value goes
            // through the validity check and can fall back to the default collection.
            if (mCollectionSourceType == -9999) {
                projectQueryParam.mTargetQueryParams = null;
            } else {
                projectQueryParam.mTargetQueryParams = useDefaultCollectionQueryIfNotValid(new CollectionQueryParams(mCollectionSourceType, mCollectionType, mCollectionId));
            }
            // Built from the caller's URI, selection and args; if isValid rejects it, the shared
            // default SQL query is used instead.
            projectQueryParam.mBackupQueryParams = useDefaultSqlQueryIfNotValid(new SqlQueryParams(mMediaProviderUri, null, mSelect, mSelectArgs, SORT));
            // The additional query is passed on without a validity check or fallback.
            projectQueryParam.mAdditionalQueryParams = new SqlQueryParams(mAdditionUri, null, mAdditionSelect, mAdditionSelectArgs, SORT);
            Log.d(TAG, "projectQueryParam: " + projectQueryParam);
            // The params are stored on the project before the query runs, so the returned project
            // carries them even if the query fails.
            videoProject.setProjectQueryParam(projectQueryParam);
        }
        NoContentException error = null;
        {
            // Any exception from building or running QueryFeed is wrapped as a NoContentException,
            // and the project is still returned.
            try {
                videoProject.setFeed(new QueryFeed(getContext(), projectQueryParam.mTargetQueryParams, projectQueryParam.mBackupQueryParams, projectQueryParam.mAdditionalQueryParams).query());
            } catch (Exception e) {
                Log.w(TAG, "query feed fail: " + e, e);
                error = new NoContentException(e);
            }
            // Only a new project that has a feed gets an initial selection, generated from its
            // feed items with SelectFrontGenerator.
            if (isNewProject && videoProject.getEventFeed() != null) {
                videoProject.setUserSelectedUris(CommonUtils.generateUserSelectedUris(videoProject.getEventFeed().getItems(), new SelectFrontGenerator()));
            }
        }
        ZeroEngineResult.Builder resultBuilder = new ZeroEngineResult.Builder();
        {
            // The result code is SUCCESS even when error is set, so callers must check the
            // attached exception to detect a failed feed query.
            resultBuilder.setResultCode(ZeroEngineResultCode.SUCCESS);
            resultBuilder.setObject(videoProject);
            if (error != null) {
                resultBuilder.setException(error);
            }
        }
        return resultBuilder.build();
    }
    private void updateDefaultQueryParams() throws InterruptedException {
        // The collection default is pure construction; only the SQL default can wait on a
        // callback.
        updateDefaultCollectionQueryParams();
        updateDefaultSqlQueryParams();
    }
    private void updateDefaultCollectionQueryParams() {
        if (sDefaultCollectionQueryParams == null) {
            // Source type 0, with the all-media constant for both the type and the id.
            sDefaultCollectionQueryParams = new CollectionQueryParams(0, "collection_all_media", "collection_all_media");
        }
    }
    private void updateDefaultSqlQueryParams() throws InterruptedException {
        // The lookup runs only once; later tasks reuse the stored value without waiting.
        if (sDefaultSqlQueryParams == null) {
            final Object latch = new Object();
            // The latch lock is held while the callback is registered, so the callback's own
            // synchronized block cannot notify before latch.wait below has released the lock.
            synchronized (latch) {
                if (MediaManager.getAlbumHideSQLWhereString(getContext(), new MediaManager.onHideSQLWhereStringCallbackListener() {
                    @Override
                    public void onHideSQLWhereStringCallback(String sqlWhere) {
                        Log.d(TAG, "[updateDefaultSqlQueryParams] MMP callback - where: " + sqlWhere);
                        StringBuilder where = new StringBuilder();
                        where.append(Constants.SQL_ALL_MEDIA).append(" AND ").append("( ( ( media_type=1 AND (favorite IS NULL OR favorite&64>>6=0 OR (favorite&64>>6=1 AND favorite&128>>7=1)) AND (htc_type IS NULL OR htc_type&2=0) AND (favorite IS NULL OR favorite&16>>4=0 OR (favorite&16>>4=1 AND favorite&32>>5=1))AND (htc_type IS NULL OR htc_type&2048>>11=0 OR (htc_type&2048>>11=1 AND htc_type&4096>>12=1)) ) OR  ( media_type=3 AND (favorite IS NULL OR favorite&64=0) ) ) ) ");
                        // When MediaManager supplies a hidden-album clause, it is appended as AND
                        // NOT so those rows are excluded from the all-media filter.
                        if (sqlWhere != null) {
                            where.append(" AND NOT ").append(sqlWhere);
                        }
                        // With a callback, the default query goes to the MediaManager URI; without
                        // one, it goes to the media provider URI.
                        sDefaultSqlQueryParams = new SqlQueryParams(ZeroEditingConstants.MEDIA_MANAGER_URI, null, where.toString(), null, SORT);
                        synchronized (latch) {
                            latch.notify();
                        }
                    }
                }, null)) {
                    // A true return means the callback will deliver the clause later, so the
                    // thread waits here until notify.
                    Log.d(TAG, "[updateDefaultSqlQueryParams] hasMMP. Wait for MMP callback");
                    latch.wait();
                } else {
                    Log.d(TAG, "[updateDefaultSqlQueryParams] No MMP");
                    // A false return leaves only the plain all-media selection on the provider
                    // URI, with no hidden-album filter.
                    sDefaultSqlQueryParams = new SqlQueryParams(ZeroEditingConstants.MEDIA_PROVIDER_URI, null, Constants.SQL_ALL_MEDIA, null, SORT);
                }
            }
        }
    }

    /**
     * Returns null for null input, the shared default for input that fails isValid, and the input
     * unchanged otherwise.
     */
    private CollectionQueryParams useDefaultCollectionQueryIfNotValid(CollectionQueryParams collectionQueryParams) {
        if (collectionQueryParams == null) {
            collectionQueryParams = null;
        } else if (!collectionQueryParams.isValid()) {
            collectionQueryParams = sDefaultCollectionQueryParams;
        }
        return collectionQueryParams;
    }
    /**
     * Same rule as the collection version: null stays null, invalid input becomes the shared
     * default SQL query, and valid input is returned as is.
     */
    private SqlQueryParams useDefaultSqlQueryIfNotValid(SqlQueryParams sqlQueryParams) {
        if (sqlQueryParams == null) {
            sqlQueryParams = null;
        } else if (!sqlQueryParams.isValid()) {
            sqlQueryParams = sDefaultSqlQueryParams;
        }
        return sqlQueryParams;
    }

}
