/*
 * Fetches share records and share states from one server endpoint, blocking the calling thread
 * until the reply arrives. Both public methods build the same body with getShareListBody, run
 * ZeroRequestTask.getResponse on a new Thread through a FutureTask, and wait on it. Only a 200
 * reply is parsed; on any other status, or on any exception, each method returns what it has built
 * so far instead of throwing.
 */
package com.htc.zero.gateway;

import android.content.Context;
import android.util.Log;

import com.htc.zero.app.AppValues;
import com.htc.zero.library.feed.ShareFeed;
import com.htc.zero.task.ZeroRequestTask;
import com.htc.zero.utils.LogUtils;
import com.htc.zero.utils.collaborate.FeedUtils;
import com.htc.zero.utils.settings.ZeroSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike the other gateways here, calls are synchronous and return their results directly.
 */
public class ShareGatewayImpl implements ShareGateway {
    private static ShareGateway instance = null;
    private static final String TAG = String.format("[%s][%s]", AppValues.TAG,
            ShareGatewayImpl.class.getSimpleName());

    private Context context;

    /**
     * Public, so instances can also be created without going through getInstance.
     */
    public ShareGatewayImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so the shared instance is created only once.
     */
    public synchronized static ShareGateway getInstance(Context context) {
        if (instance == null) {
            instance = new ShareGatewayImpl(context);
        }
        return instance;
    }

    @Override
    public List<ShareFeed> getShares(List<String> shareIds) {
        Log.d(TAG, "[getShares]");

        String url = ZeroSettings.getInstance(context).getServerUri() + "share/get/";

        String body = getShareListBody(shareIds);

        List<ShareFeed> shareFeeds = new ArrayList<ShareFeed>();

        final ZeroRequestTask zeroRequestTask = new ZeroRequestTask.Builder(context, url, body)
                .setMethod(0).build();

        // The request runs on a separate thread, but futureTask.get() makes the caller wait for it
        // to finish.
        FutureTask<ZeroRequestTask.Response> futureTask = new FutureTask<ZeroRequestTask.Response>(
                // Executes the HTTP request in background thread
                new Callable<ZeroRequestTask.Response>() {
                    public ZeroRequestTask.Response call() {
                        return zeroRequestTask.getResponse();
                    }
                });

        try {
            new Thread(futureTask).start();
            ZeroRequestTask.Response response = futureTask.get();

            // Any status other than 200 leaves the list empty.
            if (response.getStatusCode() == HttpStatus.SC_OK) {
                JSONArray rootArray = new JSONArray(response.getResponse());

                for (int i = 0; i < rootArray.length(); i++) {
                    // Entries that FeedUtils.getShareFeed cannot turn into a feed come back null
                    // and are skipped.
                    ShareFeed shareFeed = FeedUtils.getShareFeed(rootArray.getJSONObject(i));
                    if (shareFeed != null) {
                        shareFeeds.add(shareFeed);
                    }
                }
            }
        } catch (Exception ex) {
            // If parsing fails partway, the feeds gathered before the failure are still returned.
            LogUtils.printException(TAG, ex);
        }

        return shareFeeds;
    }

    @Override
    public HashMap<String, Integer> getShareStatus(List<String> shareIds) {
        Log.d(TAG, "[getShareStatus]");

        String url = ZeroSettings.getInstance(context).getServerUri() + "share/get/";
        String body = getShareListBody(shareIds);

        // HashMap<shareId, status>
        HashMap<String, Integer> shareStatuses = new HashMap<String, Integer>();
        for (String shareId : shareIds) {
            // Every requested id starts at 2, so each id has an entry even when the request fails
            // or the reply leaves it out.
            shareStatuses.put(shareId, 2);
        }

        final ZeroRequestTask zeroRequestTask = new ZeroRequestTask.Builder(context, url, body)
                .setMethod(0).build();

        FutureTask<ZeroRequestTask.Response> futureTask = new FutureTask<ZeroRequestTask.Response>(
                // Executes the HTTP request in background thread
                new Callable<ZeroRequestTask.Response>() {
                    public ZeroRequestTask.Response call() {
                        return zeroRequestTask.getResponse();
                    }
                });

        try {
            new Thread(futureTask).start();
            ZeroRequestTask.Response response = futureTask.get();

            if (response.getStatusCode() == HttpStatus.SC_OK) {
                JSONArray rootArray = new JSONArray(response.getResponse());

                for (int i = 0; i < rootArray.length(); i++) {
                    JSONObject object = rootArray.getJSONObject(i);

                    // A reply entry that has both "code" and "message" is treated as an error for
                    // that share and set to 4.
                    if (object.has("code") && object.has("message")) {
                        Log.d(TAG, String.format("get share error! shareId:: %s", object.optString("share_id", "")));
                        shareStatuses.put(object.getString("share_id"), 4);
                    } else {
                        // "creating" maps to 2 and "ready" to 3; any other status leaves the
                        // earlier value. For example, [{"share_id":"a","status":"ready"}] gives
                        // a=3, and every other id stays at 2.
                        if (object.getString("status").equals("creating")) {
                            shareStatuses.put(object.getString("share_id"), 2);
                        } else if (object.getString("status").equals("ready")) {
                            shareStatuses.put(object.getString("share_id"), 3);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // A missing share_id or status makes getString throw, which ends the loop; entries
            // already set are kept.
            LogUtils.printException(TAG, ex);
        }

        return shareStatuses;
    }

    /**
     * ["x","y"] becomes [{"share_id":"x"},{"share_id":"y"}], and an empty list gives "[]"; the
     * result is null only if a put throws.
     */
    private String getShareListBody(List<String> shareIds) {
        String jsonString = null;

        try {
            JSONArray jsonArray = new JSONArray();

            for (String shareId : shareIds) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("share_id", shareId);
                jsonArray.put(jsonObject);
            }
            jsonString = jsonArray.toString();
        } catch (JSONException ex) {
            LogUtils.printException(TAG, ex);
        }

        return jsonString;
    }

}
