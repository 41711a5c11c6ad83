/*
 * Runs at most one export at a time for an activity and relays its outcome to a caller-supplied
 * callback. export builds and starts an Exporter only when none is active. The internal listener
 * forwards each terminal event to the callback and then clears mExporter, which is what lets the
 * next export start. release cancels any active exporter and drops the reference.
 */
package com.htc.videohighlights.util;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.htc.zeroediting.export.ErrorCode;
import com.htc.zeroediting.framework.VideoEngine;
import com.htc.zeroediting.task.VideoEditorProject;

public class ExportHelper {
    static final String TAG = ExportHelper.class.getSimpleName();

    private Activity mActivity;
    Exporter mExporter;
    ExportCallback mExporterHelperListener;

    /**
     * Each callback forwards first and nulls mExporter afterwards, so an export call made from
     * inside the caller's callback still sees the helper busy and returns false.
     */
    private final Exporter.ExportListener mExporterListener = new Exporter.ExportListener() {

        @Override
        public void onAnotherExportInProgress() {
            Log.d(TAG, "onAnotherExportInProgress");
            mExporterHelperListener.onAnotherExportInProgress();
            mExporter = null;
        }

        @Override
        public void onError(ErrorCode errorCode) {
            Log.d(TAG, "onError " + errorCode);
            mExporterHelperListener.onError(errorCode);
            mExporter = null;
        }

        @Override
        public void onForegroundExportComplete(final Uri uri) {
            Log.d(TAG, "onForegroundComplete - uri: " + uri);
            mExporterHelperListener.onForegroundExportComplete(uri);
            mExporter = null;
        }

        @Override
        public void onBackgroundExportStart() {
            Log.d(TAG, "onBackgroundStart");
            mExporterHelperListener.onBackgroundExportStart();
            mExporter = null;
        }

        @Override
        public void onDiskSizeNotEnough() {
            Log.d(TAG, "onDiskSizeNotEnough");
            mExporterHelperListener.onDiskSizeNotEnough();
            mExporter = null;
        }

        @Override
        public void onUserCancel() {
            Log.d(TAG, "onUserCancel");
            mExporterHelperListener.onUserCancel();
            mExporter = null;
        }

        @Override
        public void onUserSaveChange(final String version, final boolean isBackground) {
            mExporterHelperListener.onUserSaveChange(version, isBackground);
            mExporter = null;
        }

    };

    public ExportHelper(final Activity activity) {
        // The exporter is built from this activity, so a null one is refused up front.
        if (activity == null) {
            throw new IllegalArgumentException("activity == null");
        }
        mActivity = activity;
    }

    public boolean export(final VideoEditorProject project, final VideoEngine videoEngine,
            final ExportCallback exporterHelperListener, final boolean directBackground) {
        final boolean result;
        // A second export while one is active is rejected rather than queued or replacing the
        // first.
        if (mExporter != null) {
            Log.w(TAG, "mExporter exist");
            result = false;
        } else if (project == null || videoEngine == null) {
            Log.w(
                    TAG,
                    new StringBuilder()
                    .append("null parameter: ")
                    .append((project == null) ? "project is null" : "")
                    .append(" ")
                    .append((videoEngine == null) ? "video engine is null" : "")
                    .toString());
            result = false;
        } else {
            // The callback is stored only when an export actually starts, so a rejected call keeps
            // the earlier callback.
            mExporterHelperListener = exporterHelperListener;
            mExporter = new Exporter(mActivity, mExporterListener, project, videoEngine,
                    directBackground);
            mExporter.start();
            result = true;
        }
        return result;
    }

    public void release() {
        if (mExporter != null) {
            mExporter.cancel();
            // Clearing the reference after cancel lets the next export call start a new exporter
            // right away.
            mExporter = null;
        }
    }
}
