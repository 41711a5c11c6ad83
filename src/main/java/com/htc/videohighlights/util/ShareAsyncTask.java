/*
 * Gathers the current project's script JSON, metadata XML and editor XML text, along with its
 * playlist URIs, on a background thread. It then passes all of them to ExportUtils.asyncShare on
 * the main thread. The URIs travel in a field written by doInBackground and read by onPostExecute,
 * which AsyncTask runs in that order. Without an ExportUtils, the files are still read but nothing
 * is shared.
 */
package com.htc.videohighlights.util;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.htc.videohighlights.fragment.export.ExportUtils;
import com.htc.videohighlights.fragment.view.HighlightViewManager;
import com.htc.zeroediting.task.VideoEditorProject;
import com.htc.zeroediting.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONArray;

public class ShareAsyncTask extends AsyncTask<Bundle, Void, String[]> {

    public static final String LOG_TAG = "ShareAsyncTask";
    protected Context mContext;
    protected boolean mskipIntroductionBroadcastOnZero;
    protected ExportUtils mExportUtils = null;
    protected Uri[] mLocalSharedUris;

    public ShareAsyncTask(Context context, ExportUtils exportUtils, boolean skipIntroductionBroadcastOnZero) {
        this.mContext = context;
        this.mExportUtils = exportUtils;
        this.mskipIntroductionBroadcastOnZero =skipIntroductionBroadcastOnZero;
    }

    @Override
    protected String[] doInBackground(Bundle... params) {
        // Slot 0 holds the script JSON, slot 1 the metadata.xml text and slot 2 the
        // videoeditor.xml text.
        String[] strarry = new String[3];
        VideoEditorProject project = HighlightViewManager.getVideoProject();
        // The project id serves as the project's directory path for all three files.
        String pathname = project.getProjectId() + File.separatorChar + "script.json";
        Log.d(LOG_TAG, "ShareAsyncTask pathname = " + pathname);

        strarry[0] = readJsonData(pathname);
        strarry[1] = FileUtils.loadTextFile(new File(project.getProjectId(), "metadata.xml"));
        strarry[2] = FileUtils.loadTextFile(new File(project.getProjectId(), "videoeditor.xml"));
        // With no ExportUtils, the URIs stay null and onPostExecute does nothing.
        if (mExportUtils != null) {
            mLocalSharedUris = mExportUtils.getContext().getHighlightViewManager().getPlayListUri2(mContext).toArray(new Uri[0]);
        }

        return strarry;
    }

    /**
     * Returns the file re-serialized through JSONArray, so the content must be a top-level JSON
     * array. A missing file, or any exception while reading or parsing, yields null.
     */
    public static String readJsonData(String filename) {
        String jsondata = null;
        try {
            File file = new File(filename);
            if (file.exists()) {
                FileInputStream f = new FileInputStream(file);
                byte[] buffer = new byte[f.available()];
                f.read(buffer);
                f.close();
                jsondata = new String(buffer);
                JSONArray jsonObj = new JSONArray(jsondata);
                Log.d(LOG_TAG, "mResponse " + jsonObj.toString());
                // The value returned is the JSONArray's compact re-serialization, not the raw file
                // text.
                jsondata = jsonObj.toString();
            } else {
                Log.d(LOG_TAG, "File not exist Exception!! file = " + filename);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsondata;
    }

    @Override
    protected void onPostExecute(String[] strarry) {
        if (mExportUtils != null) {
            // Any of the three strings may be null if its file was missing or unreadable.
            mExportUtils.asyncShare(mskipIntroductionBroadcastOnZero, strarry[0], strarry[1], strarry[2], mLocalSharedUris);
        }
    }
}
