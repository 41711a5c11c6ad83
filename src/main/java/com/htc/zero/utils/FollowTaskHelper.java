/*
 * Runs follow-related server requests off the main thread and reports each outcome to a listener.
 * BaseAsyncTask shows a non-cancelable spinner before the work and offers dismissSpinner and
 * notifyListener for the completion step, which passes a TaskResult to the listener together with
 * both user ids. Follow, unfollow and cancel use the FollowTask and UnfollowTask classes, while
 * grant and ignore post to a server path here. The load-profile variants chain a blocking read of
 * the user's profile after a successful follow or unfollow.
 */
package com.htc.zero.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.zero.R;
import com.htc.zero.app.AppValues;
import com.htc.zero.cls.ProfileItem;
import com.htc.zero.gateway.ProfileGatewayImpl;
import com.htc.zero.gateway.ProfileListener;
import com.htc.zero.task.ZeroRequestTask;
import com.htc.zero.utils.settings.ZeroSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowTaskHelper {
    static final String TAG = "[" + AppValues.TAG + "][" + FollowTaskHelper.class.getSimpleName() + "]";
    /** How long a task waits for the server's answer. */
    static final long TIMEOUT_MS = 30000;
    /**
     * Execute follow task.
     * @param followerId the user id which will follow others
     * @param followeeId the user id which will be followed
     * @param context
     * @param listener
     */
    public static void executeFollowTask(String followerId, String followeeId, Context context, OnFollowTaskCompleteListener listener) {
        // Must be called on the main thread, as AsyncTask.execute requires, since onPreExecute
        // builds a dialog.
        new FollowTask(followerId, followeeId, context, listener).execute();
    }

    /**
     * Execute unfollow task.
     * @param followerId the user id which will unfollow others
     * @param followeeId the user id which will be unfollowed
     * @param context
     * @param listener
     */
    public static void executeUnfollowTask(String followerId, String followeeId, Context context, OnFollowTaskCompleteListener listener) {
        new UnfollowTask(followerId, followeeId, context, listener).execute();
    }

    /**
     * Cancels a follow request not yet accepted: the server drops it as it drops a followee.
     */
    public static void executeCancelRequestTask(String followerId, String followeeId, Context context, OnFollowTaskCompleteListener listener) {
        // Reuses UnfollowTask, so the listener sees the same result shape as for an unfollow.
        new UnfollowTask(followerId, followeeId, context, listener).execute();
    }

    /**
     * Grants followerId's request to follow followeeId (me): the server makes it a follower.
     */
    public static void executeGrantRequestTask(String followerId, String followeeId, Context context, OnFollowTaskCompleteListener listener) {
        executeRequestAnswerTask("follow/grant/", followerId, followeeId, context, listener);
    }

    /**
     * Ignores followerId's request to follow followeeId (me): the server drops it.
     */
    public static void executeIgnoreRequestTask(String followerId, String followeeId, Context context, OnFollowTaskCompleteListener listener) {
        executeRequestAnswerTask("follow/ignore/", followerId, followeeId, context, listener);
    }

    /** Posts {"targetId": followerId} to the server path; success is a 200 answer. */
    static void executeRequestAnswerTask(final String path, String followerId, String followeeId, Context context, OnFollowTaskCompleteListener listener) {
        // followerId becomes the targetId that is sent, while followeeId only travels back to the
        // listener.
        new BaseAsyncTask(followerId, followeeId, context, listener) {
            @Override
            protected TaskResult doInBackground(Void... params) {
                TaskResult result = new TaskResult();
                try {
                    // The URL is the server URI from settings with the path appended, for example
                    // ending in follow/grant/.
                    ZeroRequestTask.Response response = new ZeroRequestTask.Builder(mContext,
                            ZeroSettings.getInstance(mContext).getServerUri() + path,
                            new JSONObject().put("targetId", mFollowerId).toString()).setMethod(0).build().getResponse();
                    result.setStatus(response.getStatusCode());
                    // Any status other than 200 counts as a failure but is kept in the result. A
                    // JSONException leaves the defaults: not successful, status -1.
                    result.setIsSuccess(response.getStatusCode() == 200);
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(TaskResult result) {
                // Runs on the main thread, so the spinner is gone before the listener runs.
                dismissSpinner();
                notifyListener(result);
            }
        }.execute();
    }

    /**
     * Follows, then reads the follower's own profile so that the result's data holds its new
     * "following_count" (-1 when the profile could not be read).
     */
    public static void executeFollowAndLoadProfileTask(String followerId, String followeeId, Context context, OnFollowTaskCompleteListener listener) {
        new FollowTask(followerId, followeeId, context, listener) {
            @Override
            protected TaskResult doInBackground(Void... params) {
                return loadMyProfile(mContext, super.doInBackground(params));
            }
        }.execute();
    }

    /**
     * Same as executeFollowAndLoadProfileTask but after an unfollow; the result's data holds the
     * new following_count, or -1.
     */
    public static void executeUnfollowAndLoadProfileTask(String followerId, String followeeId, Context context, OnFollowTaskCompleteListener listener) {
        new UnfollowTask(followerId, followeeId, context, listener) {
            @Override
            protected TaskResult doInBackground(Void... params) {
                return loadMyProfile(mContext, super.doInBackground(params));
            }
        }.execute();
    }

    /**
     * Runs on the background thread and blocks it until the profile listener answers or TIMEOUT_MS
     * passes. A failed task is returned untouched, with no data.
     */
    static TaskResult loadMyProfile(Context context, TaskResult result) {
        if (result.isSuccess()) {
            final Bundle data = new Bundle();
            data.putInt("following_count", -1);
            // The lock is taken before the request starts, so a callback on another thread cannot
            // notify before wait begins. wait releases the lock while it waits.
            synchronized (data) {
                ProfileGatewayImpl.getInstance(context).getMyProfile(new ProfileListener() {
                    @Override
                    public void onComplete(ProfileItem profile) {
                        synchronized (data) {
                            if (profile != null) {
                                // Only a non-null profile updates the count. Errors and server
                                // messages just wake the waiter, leaving -1.
                                data.putInt("following_count", profile.getFollowingCount());
                            }
                            data.notify();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        synchronized (data) {
                            data.notify();
                        }
                    }

                    @Override
                    public void onServerMessage(int serverCode, String serverMessage) {
                        synchronized (data) {
                            data.notify();
                        }
                    }
                });
                try {
                    // Returns after at most 30000 ms even without a callback, and the count then
                    // stays -1.
                    data.wait(TIMEOUT_MS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so later code on this thread can see it.
                    Thread.currentThread().interrupt();
                }
            }
            result.setData(data);
        }
        return result;
    }

    /**
     * Holds the ids, context and listener shared by every follow task. The context must be able to
     * host a dialog, since onPreExecute shows one from it.
     */
    abstract static class BaseAsyncTask extends AsyncTask<Void, Void, TaskResult> {
        protected final String mFollowerId;
        protected final String mFolloweeId;
        protected final Context mContext;
        protected final OnFollowTaskCompleteListener mOnTaskCompleteListener;
        private HtcProgressDialog mSpinnerDialog;

        protected BaseAsyncTask(String followerId, String followeeId, Context context,
                OnFollowTaskCompleteListener listener) {
            mFollowerId = followerId;
            mFolloweeId = followeeId;
            mContext = context;
            mOnTaskCompleteListener = listener;
        }

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the user cannot dismiss it while the request runs.
            mSpinnerDialog = new HtcProgressDialog(mContext);

            mSpinnerDialog.setMessage(mContext.getString(R.string.loading));
            mSpinnerDialog.setIndeterminate(true);
            mSpinnerDialog.setCancelable(false);
            mSpinnerDialog.show();
        }

        protected void dismissSpinner() {
            // An IllegalArgumentException from dismiss is caught and logged rather than thrown.
            try {
                if (mSpinnerDialog != null && mSpinnerDialog.isShowing()) {
                    mSpinnerDialog.dismiss();
                }
            } catch (IllegalArgumentException iae) {
                Log.e(TAG, iae.getMessage(), iae);
            }
        }

        protected void notifyListener(TaskResult result) {
            // A null listener is allowed, and the result is then dropped.
            if (mOnTaskCompleteListener != null) {
                mOnTaskCompleteListener.onComplete(mFollowerId, mFolloweeId, result);
            }
        }

    }

    /**
     * Holder of the task result.
     */
    public static class TaskResult {
        public boolean mIsSuccess;
        public int mStatus;

        public Bundle mBundle;

        /**
         * The defaults mean failure (not successful, status -1, no data) until a task sets them.
         */
        public TaskResult() {
            mIsSuccess = false;
            mStatus = -1;
            mBundle = null;
        }

        public boolean isSuccess() {
            return mIsSuccess;
        }

        public void setIsSuccess(boolean isSuccess) {
            mIsSuccess = isSuccess;
        }

        public void setStatus(int status) {
            mStatus = status;
        }

        public int getStatus() {
            return mStatus;
        }

        public Bundle getData() {
            return mBundle;
        }

        public void setData(Bundle bundle) {
            mBundle = bundle;
        }
    }
}
