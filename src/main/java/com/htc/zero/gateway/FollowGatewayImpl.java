/*
 * Builds JSON bodies for follow and unfollow calls and sends each one as a ZeroRequestAysncTask to
 * a path under the configured server URI. The task's callback converts the outcome into calls on
 * the caller's listener. postFollowRequest reads an integer "status" from the reply, while
 * postUnFollow reports success without reading the reply. Both methods return at once; listener
 * methods run later, when the task finishes.
 */
package com.htc.zero.gateway;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.htc.zero.app.AppValues;
import com.htc.zero.task.ZeroRequestAysncTask;
import com.htc.zero.task.ZeroRequestCallback;
import com.htc.zero.utils.LogUtils;
import com.htc.zero.utils.settings.ZeroSettings;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends follow and unfollow requests to the server.
 *
 */
public class FollowGatewayImpl implements FollowGateway {

    /**
     * Built from the FollowGateway interface's simple name, not this class's, so log lines from
     * this class carry the interface name.
     */
    static final String TAG = "[" + AppValues.TAG + "][" + FollowGateway.class.getSimpleName() + "]";

    /**
     * Lazily created by getInstance and then shared by all callers for the life of the process.
     */
    private static FollowGateway instance = null;
    private Context mContext = null;

    private FollowGatewayImpl(Context context) {
        // The singleton lives as long as the process, so keeping the application context means it
        // holds no reference to a shorter-lived Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads racing on the first call cannot create two instances; the
     * context passed on later calls is ignored.
     */
    public synchronized static FollowGateway getInstance(Context context) {
        if (instance == null) {
            instance = new FollowGatewayImpl(context);
        }
        return instance;
    }

    /**
     * send follow request to service and also send the target.
     *
     */
    @Override
    public void postFollowRequest(final FollowRequestListener listener, String profileCode, final String targetCode) {
        // The server URI is read on every call, so a changed setting takes effect on the next
        // request.
        String url = ZeroSettings.getInstance(mContext).getServerUri() + "follow/request/";

            try {
                JSONObject body = new JSONObject();
                body.put("targetId", targetCode);

                ZeroRequestAysncTask zeroRequestTask = new ZeroRequestAysncTask.Builder(mContext, url, body.toString(), new ZeroRequestCallback() {

                    @Override
                    public void onSuccess(String response) {
                        Log.d(TAG, "success, response :" + response);

                        try {
                            JSONObject jsonObject1 = new JSONObject(response);
                            // A reply such as {"status":1} gives onComplete(1); if the key is
                            // missing or not an integer, getInt throws and control goes to the
                            // catch below.
                            int energy = jsonObject1.getInt("status");
                            listener.onComplete(energy);
                        } catch (JSONException ex) {
                            Log.e(TAG, "JSONException thrown", ex);
                            // Error code 0 reports that the reply could not be parsed; the raw
                            // reply text is still passed on.
                            listener.onError(0, response);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String response) {
                        Log.e(TAG, "error, errorCode: " + errorCode + ", response: " + response);
                        listener.onError(errorCode, response);
                    }

                    @Override
                    public void onServerMessage(int serverCode, String serverMessage) {
                        // Forwarded only when a listener is present.
                        if (listener != null) {
                            listener.onServerMessage(serverCode, serverMessage);
                        }
                    }
                }).setMethod(0)
                .build();

                // Runs on the shared thread-pool executor, so several requests can be in flight at
                // once instead of queuing on AsyncTask's serial executor.
                zeroRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } catch (JSONException ex) {
                // If the body cannot be built, no request is sent and the listener is never
                // called.
                LogUtils.printException(TAG, ex);
            }

    }

    @Override
    public void postUnFollow(final UnFollowListener listener, String profileCode, final List<String> targetCodes) {
        String url = ZeroSettings.getInstance(mContext).getServerUri() + "follow/unfollow/";

        try {
            JSONObject body = new JSONObject();
            JSONArray json = new JSONArray();

            // Codes keep their list order, so ["a","b"] becomes {"targetList":["a","b"]}; an empty
            // list sends an empty array.
            for (String code : targetCodes)
            {
                json.put(code);
            }

            body.put("targetList", json);

            ZeroRequestAysncTask zeroRequestTask = new ZeroRequestAysncTask.Builder(mContext, url, body.toString(), new ZeroRequestCallback() {

                @Override
                public void onSuccess(String response) {

                    // Success is reported as soon as the server replies; the reply body is only
                    // logged.
                    listener.onComplete();

                    Log.d(TAG, "response ::" + response);
                }

                @Override
                public void onError(int errorCode, String response) {
                    // UnFollowListener.onError takes only the reply text, so the error code does
                    // not reach the caller.
                    listener.onError(response);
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

        } catch (JSONException ex) {
            LogUtils.printException(TAG, ex);
        }
    }


}
