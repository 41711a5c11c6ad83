/*
 * Loads a feed by combining a main query with an optional additional query. query() first runs the
 * additional SQL query, then the target collection query. A backup SQL query replaces the target
 * result when the target parameters are invalid or the query throws. Each step records either a
 * feed or an exception in a Result. query() then rethrows one failure or merges both feeds into a
 * new one.
 */
package com.htc.zeroediting.task;

import android.content.Context;
import android.util.Log;

import com.htc.media.aggregator.feed.Feed;
import com.htc.zeroediting.database.CollectionQuery;
import com.htc.zeroediting.database.CollectionQueryParams;
import com.htc.zeroediting.database.SqlQuery;
import com.htc.zeroediting.database.SqlQueryParams;
import com.htc.zeroediting.util.CommonUtils;

import lombok.SneakyThrows;

public class QueryFeed {

    private static final String TAG = QueryFeed.class.getSimpleName();
    private Context mContext;
    private CollectionQueryParams mTargetQueryParams;
    private SqlQueryParams mBackupQueryParams;
    private SqlQueryParams mAdditionQueryParams;

    /**
     * Keeps the application context rather than the one passed in.
     */
    QueryFeed(Context context, CollectionQueryParams queryParams,
            SqlQueryParams backupQueryParams, SqlQueryParams additionQueryParams) {
        mContext = context.getApplicationContext();
        mTargetQueryParams = queryParams;
        mBackupQueryParams = backupQueryParams;
        mAdditionQueryParams = additionQueryParams;
    }

    /**
     * Two queries are equal when all three parameter sets match under CommonUtils.equals. The
     * context is not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof QueryFeed) {
            QueryFeed qF = (QueryFeed)obj;
            if (CommonUtils.equals(this.mTargetQueryParams, qF.mTargetQueryParams) &&
                    CommonUtils.equals(this.mBackupQueryParams, qF.mBackupQueryParams) &&
                    CommonUtils.equals(this.mAdditionQueryParams, qF.mAdditionQueryParams)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lombok's SneakyThrows lets the checked Exception below propagate without a throws clause.
     */
    @SneakyThrows
    public Feed query() {
        Result queryAdditionResult = queryAdditionItems();
        Result queryResult = queryTargetItems();
        Feed feed = new Feed();
        // An error from the target or backup query wins over the additional query's error. Both
        // queries have already run before either error is thrown.
        Exception e = (queryResult.exception != null) ? queryResult.exception
                : queryAdditionResult.exception ;
        if (e != null) {
            throw e;
        }
        // Target items go in before additional items. The merged feed is marked as having online
        // content if either source had it.
        mergeFeed(feed, queryResult.feed);
        mergeFeed(feed, queryAdditionResult.feed);
        return feed;
    }

    // /////////////////////
    // addition queryParams
    // /////////////////////
    private Result queryAdditionItems() {
        Result result = new Result();
        // Missing or invalid parameters are not an error here. They yield an empty feed, so the
        // merge adds nothing.
        if (mAdditionQueryParams != null && mAdditionQueryParams.isValid()) {
            try {
                result.set(SqlQuery.query(mContext, mAdditionQueryParams), null);
            } catch (Exception e) {
                result.set(null, e);
            }
        } else {
            Log.d(TAG, "additionQueryParams is invalid");
            result.set(new Feed(), null);
        }
        return result;
    }

    // /////////////////////
    // target queryParams
    // /////////////////////
    private Result queryTargetItems() {
        Log.d(TAG, "queryTargetItems");
        Result result = null;
        try {
            result = new Result();
            // Thrown here so that invalid parameters take the same backup path as a failed query.
            if (mTargetQueryParams == null || !mTargetQueryParams.isValid()) {
                throw new Exception("queryTargetItems fail, targetQueryParams is invalid");
            }
            result.set(CollectionQuery.query(mContext, mTargetQueryParams), null);
        } catch (Exception e) {
            Log.w(TAG, "queryTargetItems fail", e);
            // The Result returned by the backup replaces this one, so the empty Result created
            // above is discarded.
            result = queryBackupItems();
        }
        return result;
    }

    // //////////////////////
    // backup queryParams
    // //////////////////////
    private Result queryBackupItems() {
        Log.d(TAG, "queryBackupItems");
        Result result = new Result();
        try {
            // With no usable backup the exception is recorded in the Result, and query() rethrows
            // it.
            if (mBackupQueryParams == null || !mBackupQueryParams.isValid()) {
                throw new Exception("queryBackupItems fail, backupQueryParams is invalid");
            }
            result.set(SqlQuery.query(mContext, mBackupQueryParams), null);
        } catch (Exception e) {
            result.set(null, e);
        }
        return result;
    }

    private void mergeFeed(Feed newFeed, Feed sourceFeed) {
        // Null feeds are skipped. A failed Result leaves feed null, but query() throws before
        // merging in that case.
        if (newFeed != null && sourceFeed != null) {
            newFeed.addItems(sourceFeed.getItems());
            if (sourceFeed.hasOnlineContent()) {
                newFeed.setHasOnlineContent(true);
            }
        }
    }

    /**
     * Holds one outcome, either a feed or an exception, and it can be set once.
     */
    private static class Result {
        Feed feed;
        Exception exception;

        void set(Feed mFeed, Exception e) {
            // Rejects a second set on the same Result, and a call with neither a feed nor an
            // exception.
            checkAndReset(mFeed, e);
            feed = mFeed;
            exception = e;
        }

        private void checkAndReset(Feed mFeed, Exception e) {
            if (feed != null || exception != null) {
                throw new RuntimeException("Call reset before set");
            } else if (mFeed == null && e == null) {
                throw new RuntimeException("No result be set");
            }
        }

        @Override
        public String toString() {
            return "feed: " + feed + "  excption: " + exception;
        }
    }
}
