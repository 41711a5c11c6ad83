/*
 * Reads profiles and a profile's feed pages from the server, each through a ZeroRequestAysncTask
 * run on the shared thread pool. Profile reads send no body and pass the raw reply to ProfileItem.
 * Feed reads send a small JSON body to one shared URL, and the body decides whether the first page
 * or a later page is returned. Every failure on the feed path, whether a transport error, a parse
 * error or a denied access right, reaches the listener as onDataReady(null). The listener is
 * therefore always called once per feed request, whatever the outcome.
 */
package com.htc.zero.gateway;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.htc.zero.app.AppValues;
import com.htc.zero.cls.ProfileItem;
import com.htc.zero.task.ZeroRequestAysncTask;
import com.htc.zero.task.ZeroRequestCallback;
import com.htc.zero.utils.LogUtils;
import com.htc.zero.utils.collaborate.FeedUtils;
import com.htc.zero.utils.settings.ZeroSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton; each method builds its own request, and no state is shared between calls
 * besides the application context.
 */
public class ProfileGatewayImpl implements ProfileGateway {

    static final String TAG = "[" + AppValues.TAG + "][" + ProfileGatewayImpl.class.getSimpleName() + "]";

    private static ProfileGateway instance = null;
    private Context mContext = null;

    /**
     * Storing only the application context keeps the long-lived singleton from holding on to an
     * Activity.
     */
    private ProfileGatewayImpl(Context context){
        mContext = context.getApplicationContext();
    }

    /**
     * Synchronized so concurrent first calls create only one instance; later context arguments are
     * ignored.
     */
    public synchronized static ProfileGateway getInstance(Context context){
        if(instance == null){
            instance = new ProfileGatewayImpl(context);
        }
        return instance;
    }

    @Override
    public void getMyProfile(final ProfileListener listener){
        String url = ZeroSettings.getInstance(mContext).getServerUri() + "profile/me/";

            // Uses method code 1 with a null body; the feed calls below use code 0 with a JSON
            // body.
            ZeroRequestAysncTask zeroRequestTask = new ZeroRequestAysncTask.Builder(mContext, url,  null, new ZeroRequestCallback() {

                @Override
                public void onSuccess(String response) {

                    Log.d(TAG, "response ::" + response);

                    // Parsing of the reply happens inside ProfileItem; this callback does not
                    // check the reply first.
                    ProfileItem item = new ProfileItem(response);
                    listener.onComplete(item);
                }

                @Override
                public void onError(int errorCode, String response) {
                    listener.onError(errorCode, response);
                    Log.e(TAG, "errorCode:: " + errorCode);
                    Log.e(TAG, "error:: " + response);
                }

                @Override
                public void onServerMessage(int serverCode, String serverMessage) {
                    if (listener != null) {
                        listener.onServerMessage(serverCode, serverMessage);
                    }
                }
            }).setMethod(1)
              .build();

            zeroRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void getProfile(String profileCode, final ProfileListener listener){
        // profileCode becomes a path segment, so "abc" gives <server>profile/abc/.
        String url = ZeroSettings.getInstance(mContext).getServerUri() + "profile/" + profileCode + "/";

        ZeroRequestAysncTask zeroRequestTask = new ZeroRequestAysncTask.Builder(mContext, url, null, new ZeroRequestCallback() {

            @Override
            public void onSuccess(String response) {

                Log.d(TAG, "response ::" + response);

                ProfileItem item = new ProfileItem(response);
                listener.onComplete(item);
            }

            @Override
            public void onError(int errorCode, String response) {
                listener.onError(errorCode, response);
                Log.e(TAG, "errorCode:: " + errorCode);
                Log.e(TAG, "error:: " + response);
            }

            @Override
            public void onServerMessage(int serverCode, String serverMessage) {
                if (listener != null) {
                    listener.onServerMessage(serverCode, serverMessage);
                }
            }
        }).setMethod(1)
        .build();

        zeroRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void getHeadFeeds(String profileCode, final FeedListener listener) {
        // Head and next pages share this URL; only the body differs, holding itemsPerPage here and
        // nextPageCode in getNextFeeds.
        String url = ZeroSettings.getInstance(mContext).getServerUri() + "profile/clb/" + profileCode + "/";

        JSONObject json = null;

        try
        {
            json = new JSONObject();
            // Page size comes from CollaborateGatewayImpl, so both gateways request the same
            // number of items per page.
            json.put("itemsPerPage", CollaborateGatewayImpl.DEFAULT_FEEDS_PER_PAGE);
        }
        catch (JSONException e)
        {
            // json is assigned before put, so even if put fails, an object still exists to
            // serialize below.
            e.printStackTrace();
        }

        ZeroRequestAysncTask zeroRequestTask = new ZeroRequestAysncTask.Builder(mContext, url, json.toString(), new ZeroRequestCallback() {

            @Override
            public void onSuccess(String response) {

                Log.d(TAG, "response ::" + response);

                try {
                    JSONObject jsonObjectResult = new JSONObject(response);
                    // A missing has_access_right counts as granted; only an explicit false yields
                    // null data.
                    boolean hasAccessRight = jsonObjectResult.optBoolean("has_access_right", true);

                    if (hasAccessRight) {
                        listener.onDataReady(FeedUtils.getFeedData(response));
                    } else {
                        listener.onDataReady(null);
                    }

                } catch (Exception ex) {
                    LogUtils.printException(TAG, ex);
                    listener.onDataReady(null);
                }
            }

            @Override
            public void onError(int errorCode, String response) {

                // Transport errors are reported the same way as a denied access right: null data,
                // with the code only logged.
                listener.onDataReady(null);
                Log.e(TAG, "errorCode:: " + errorCode);
                Log.e(TAG, "error:: " + response);
            }

            @Override
            public void onServerMessage(int serverCode, String serverMessage) {
                if (listener != null) {
                    listener.onServerMessage(serverCode, serverMessage);
                }
            }
        }).setMethod(0)
        .build();

        zeroRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void getNextFeeds(String profileCode, String nextPageCode, final FeedListener listener) {
        String url = ZeroSettings.getInstance(mContext).getServerUri() + "profile/clb/" + profileCode + "/";

        JSONObject json = null;

        try
        {
            json = new JSONObject();
            // JSONObject.put with a null value removes the key, so a null nextPageCode sends an
            // empty object.
            json.put("nextPageCode", nextPageCode);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        ZeroRequestAysncTask zeroRequestTask = new ZeroRequestAysncTask.Builder(mContext, url, json.toString(), new ZeroRequestCallback() {

            @Override
            public void onSuccess(String response) {

                Log.d(TAG, "response ::" + response);

                try {
                    JSONObject jsonObjectResult = new JSONObject(response);
                    // Same rule as the first page: a missing flag means access is granted.
                    boolean hasAccessRight = jsonObjectResult.optBoolean("has_access_right", true);

                    if (hasAccessRight) {
                        listener.onDataReady(FeedUtils.getFeedData(response));
                    } else {
                        listener.onDataReady(null);
                    }
                } catch (Exception ex) {
                    LogUtils.printException(TAG, ex);
                    listener.onDataReady(null);
                }
            }

            @Override
            public void onError(int errorCode, String response) {

                // As for the first page, the caller sees only null data.
                listener.onDataReady(null);
                Log.e(TAG, "errorCode:: " + errorCode);
                Log.e(TAG, "error:: " + response);
            }

            @Override
            public void onServerMessage(int serverCode, String serverMessage) {
                if (listener != null) {
                    listener.onServerMessage(serverCode, serverMessage);
                }
            }
        }).setMethod(0)
        .build();

        zeroRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
