/*
 * Requests one page of trending feeds through a ZeroRequestAysncTask on the shared thread pool and
 * hands the parsed result, or null on any failure, to the listener. The caller supplies rt, the
 * page size and the next-page code.
 */
package com.htc.zero.gateway;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.htc.zero.app.AppValues;
import com.htc.zero.task.ZeroRequestAysncTask;
import com.htc.zero.task.ZeroRequestCallback;
import com.htc.zero.utils.LogUtils;
import com.htc.zero.utils.collaborate.FeedUtils;
import com.htc.zero.utils.settings.ZeroSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class TrendingGatewayImpl implements TrendingGateway {

    static final String TAG = "[" + AppValues.TAG + "][" + TrendingGatewayImpl.class.getSimpleName() + "]";

    /**
     * Lazily created on the first getInstance call and then reused.
     */
    private static TrendingGateway instance = null;
    private Context mContext = null;

    /**
     * Keeps the application context so the long-lived instance holds no Activity.
     */
    private TrendingGatewayImpl(Context context){
        mContext = context.getApplicationContext();
    }

    public static TrendingGateway getInstance(Context context){
        if(instance == null){
            instance = new TrendingGatewayImpl(context);
        }
        return instance;
    }

    @Override
    public void getTrendingFeeds(int rt, int itemsPerPage, String nextPageCode, final FeedListener listener) {

        String url = ZeroSettings.getInstance(mContext).getServerUri() + "trending/";

        JSONObject json = null;

        try
        {
            json = new JSONObject();
            // rt is passed through unchanged; this class does not check it.
            json.put("rt", rt);
            json.put("itemsPerPage", itemsPerPage);
            // A null nextPageCode removes the key, because JSONObject.put drops keys with null
            // values.
            json.put("nextPageCode", nextPageCode);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // json is assigned before any put, so toString here works even after a failed put.
        ZeroRequestAysncTask zeroRequestTask = new ZeroRequestAysncTask.Builder(mContext, url, json.toString(), new ZeroRequestCallback() {

            @Override
            public void onSuccess(String response) {

                Log.d(TAG, "response:: " + response);

                try
                {
                    // Parsing is left to FeedUtils.getTrendingFeedData; any exception it throws
                    // becomes null data below.
                    listener.onDataReady(FeedUtils.getTrendingFeedData(response));

                } catch (Exception ex) {
                    LogUtils.printException(TAG, ex);
                    listener.onDataReady(null);
                }

            }

            @Override
            public void onError(int errorCode, String response) {

                // Errors reach the caller only as null data; the code and reply are logged.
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
