/*
 * Builds BI log lines and passes each one to BiLogUploadService as an ACTION_ADD_LOG intent. init
 * must run first, because send drops the line when no context is stored or logging is disabled.
 * log starts a builder, addData fills its data object, and send wraps that data with the project
 * id, the category and the time of sending.
 */
package com.htc.BiLogClient;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds one BI log line (category + data) and hands it to BiLogUploadService, which keeps it
 * in its database and uploads it later.
 */
public final class BiLogger {
    private static final String TAG = "[CSBICLIENT][BiLogger]";

    /** Environment of the logs; BiLogUploadService flushes this one. */
    public static String environment = "default";

    private static Context sContext;
    private static int sProjectId;
    private static boolean sEnabled;

    private final String mCategory;
    private final JSONObject mData = new JSONObject();

    private BiLogger(String category) {
        mCategory = category;
    }

    public static void init(Context context, int projectId, boolean enable) {
        // Keeps the application context when there is one, so the static field does not hold on to
        // the context it was given.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sProjectId = projectId;
        sEnabled = enable;
    }

    public static BiLogger log(String category) {
        return new BiLogger(category);
    }

    /**
     * A value that JSONObject refuses, such as a NaN double, is logged and skipped, and the chain
     * goes on.
     */
    public BiLogger addData(String key, Object value) {
        try {
            mData.put(key, value);
        } catch (JSONException e) {
            LogUtil.warn(TAG, "addData " + key + ": " + e.getMessage());
        }
        return this;
    }

    public void send() {
        if (sContext == null || !sEnabled) {
            LogUtil.log(TAG, "not initialized or disabled, drop " + mCategory);
            return;
        }
        try {
            // The timestamp is taken here, when send runs, not when log was called.
            JSONObject line = new JSONObject();
            line.put("project_id", sProjectId);
            line.put("category", mCategory);
            line.put("timestamp", System.currentTimeMillis());
            line.put("data", mData);
            Intent intent = new Intent(sContext, BiLogUploadService.class);
            intent.setAction("com.htc.BiLogClient.ACTION_ADD_LOG");
            intent.putExtra("log_content", line.toString());
            // The environment is read when send runs, so changing the static field affects only
            // lines sent after the change.
            intent.putExtra("log_environment", environment);
            sContext.startService(intent);
        } catch (JSONException e) {
            LogUtil.warn(TAG, "send " + mCategory + ": " + e);
        }
    }
}
