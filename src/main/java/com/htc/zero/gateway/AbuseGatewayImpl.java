/*
 * Sends abuse reports to the server. A clip or remix report is checked, copied into a small
 * wrapper class, turned into JSON with Gson, and posted through sendRequest. The endpoint is the
 * configured server URI with a fixed path appended. A single-item call wraps its item in a
 * one-element array and reuses the array overload, so checking and body building live in one place
 * for each kind. The request runs as an AsyncTask on the thread pool, and its success, error or
 * server message is forwarded to the caller's listener.
 */
package com.htc.zero.gateway;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.htc.zero.app.AppValues;
import com.htc.zero.task.ZeroRequestAysncTask;
import com.htc.zero.utils.settings.ZeroSettings;

import java.util.ArrayList;
import java.util.List;

public class AbuseGatewayImpl implements AbuseGateway {
    static final String TAG = "[" + AppValues.TAG + "][" + AbuseGateway.class.getSimpleName() + "]";

    /**
     * These paths are appended to the server URI with no separator added. For example, a URI
     * ending in "/" yields "<uri>reportabuse/clips/".
     */
    final static String API_ABUSE_CLIPS = "reportabuse/clips/";
    final static String API_ABUSE_REMIX = "reportabuse/remixes/";

    private static AbuseGateway sInstance = null;
    private Context mContext = null;

    /**
     * Keeping the application context lets the process-wide instance outlive any Activity that
     * requested it.
     */
    private AbuseGatewayImpl(Context context) {
        this.mContext = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. After the first call,
     * the context argument is ignored.
     */
    public static synchronized AbuseGateway getInstance(Context context) {

        if (sInstance == null) {
            sInstance = new AbuseGatewayImpl(context);
        }

        return sInstance;
    }

    @Override
    public AbuseClipInfo makeAbuseClipInfo(String uid, String cid, String fid, Category category) {
        AbuseClipInfo abuse = new AbuseClipInfo();
        abuse.uid = uid;
        abuse.cid = cid;
        abuse.fid = fid;
        abuse.category = category;
        return abuse;
    }

    @Override
    public AbuseRemixInfo makeAbuseRemixInfo(String uid, String cid, String share_id, Category category) {
        AbuseRemixInfo abuse = new AbuseRemixInfo();
        abuse.uid = uid;
        abuse.cid = cid;
        abuse.share_id = share_id;
        abuse.category = category;
        return abuse;
    }

    /**
     * The callback forwards every outcome to the listener without a null check, so it relies on
     * the public report methods having rejected a null listener first.
     */
    private void sendRequest(String url, String body, final AbuseReportListener listener) {

        com.htc.zero.task.ResponseHandler callback = new com.htc.zero.task.ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "[onSuccess]::" + response);
                listener.onComplete();
            }

            @Override
            public void onError(int errorCode, String msg) {
                Log.e(TAG, "[onError]::" + errorCode + " - " + msg);
                listener.onError(errorCode, msg);
            }

            @Override
            public void onServerMessage(int errorCode, String serverMessage) {
                listener.onServerMessage(errorCode, serverMessage);
            }
        };
        
        ZeroRequestAysncTask.Builder builder = new ZeroRequestAysncTask.Builder(mContext, url, body, callback);
        ZeroRequestAysncTask zrat = builder.setMethod(0).build();
        // Running on the thread-pool executor lets reports proceed in parallel instead of queuing
        // behind other tasks on AsyncTask's default serial executor.
        zrat.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void reportAbuse(AbuseClipInfo abuseInfo, AbuseReportListener listener) {

        if (abuseInfo == null) {
            throw new IllegalArgumentException("Abuse info is null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("Listener is null");
        }
        // Delegating to the array overload keeps URL building, JSON encoding and sending in one
        // method.
        reportAbuse(new AbuseClipInfo[] { abuseInfo }, listener);
    }

    public void reportAbuse(AbuseClipInfo[] abuseInfo, AbuseReportListener listener) {

        // An empty array is rejected as well as null, so the server never receives a report with
        // no entries.
        if (abuseInfo == null || abuseInfo.length == 0) {
            throw new IllegalArgumentException("Abuse info is null or empty");
        }
        if (listener == null) {
            throw new IllegalArgumentException("Listener is null");
        }

        // The server URI is read on every call, so a changed setting takes effect on the next
        // report.
        String zero_api = ZeroSettings.getInstance(mContext).getServerUri();
        String url = zero_api + API_ABUSE_CLIPS;
        Log.d(TAG, "API = " + url);

        // Gson uses the wrapper's field names as JSON keys. A SEXUAL report therefore becomes
        // {"files":[{"fid":…,"uid":…,"cid":…,"reason_type":4}]}.
        WAbuseClipInfoList wAbuseInfo = new WAbuseClipInfoList(abuseInfo);
        String body = new Gson().toJson(wAbuseInfo);
        Log.d(TAG, "Payload = " + body);

        sendRequest(url, body, listener);
    }

    @Override
    public void reportAbuse(AbuseRemixInfo abuseInfo, AbuseReportListener listener) {

        if (abuseInfo == null) {
            throw new IllegalArgumentException("Abuse info is null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("Listener is null");
        }

        reportAbuse(new AbuseRemixInfo[] { abuseInfo }, listener);
    }

    public void reportAbuse(AbuseRemixInfo[] abuseInfo, AbuseReportListener listener) {

        if (abuseInfo == null || abuseInfo.length == 0) {
            throw new IllegalArgumentException("Abuse info is null or empty");
        }
        if (listener == null) {
            throw new IllegalArgumentException("Listener is null");
        }

        String zero_api = ZeroSettings.getInstance(mContext).getServerUri();
        String url = zero_api + API_ABUSE_REMIX;
        Log.d(TAG, "API = " + url);

        WAbuseRemixInfoList wAbuseInfo = new WAbuseRemixInfoList(abuseInfo);
        String body = new Gson().toJson(wAbuseInfo);
        Log.d(TAG, "Payload = " + body);

        sendRequest(url, body, listener);
    }

    /**
     * The list field's name becomes the top-level JSON key, so renaming it changes the request
     * payload.
     */
    static class WAbuseClipInfoList {
        List<WAbuseClipInfo> files = new ArrayList<WAbuseClipInfo>();

        WAbuseClipInfoList(AbuseClipInfo[] abuseInfo) {
            for (AbuseClipInfo abuse : abuseInfo) {
                files.add(new WAbuseClipInfo(abuse));
            }
        }
    }

    static class WAbuseClipInfo {
        String fid;
        String uid;
        String cid;
        int reason_type;

        WAbuseClipInfo(AbuseClipInfo abuseInfo) {
            fid = abuseInfo.fid;
            uid = abuseInfo.uid;
            cid = abuseInfo.cid;
            // The make methods do not check category, so a null category fails here with a
            // NullPointerException while the body is being built.
            reason_type = abuseInfo.category.getValue();
        }
    }

    static class WAbuseRemixInfoList {
        /**
         * Serialized as the "remixes" key. Each entry carries share_id instead of the fid that
         * clip entries carry.
         */
        List<WAbuseRemixInfo> remixes = new ArrayList<WAbuseRemixInfo>();

        WAbuseRemixInfoList(AbuseRemixInfo[] abuseInfo) {
            for (AbuseRemixInfo abuse : abuseInfo) {
                remixes.add(new WAbuseRemixInfo(abuse));
            }
        }
    }

    static class WAbuseRemixInfo {
        String share_id;
        String uid;
        String cid;
        int reason_type;

        WAbuseRemixInfo(AbuseRemixInfo abuseInfo) {
            share_id = abuseInfo.share_id;
            uid = abuseInfo.uid;
            cid = abuseInfo.cid;
            reason_type = abuseInfo.category.getValue();
        }
    }
}
