/*
 * Resolves the input video's file path through GetFilePathTask, then stores the result in the
 * activity and moves initialization on.
 */
package com.htc.trimslow.activity;

import android.content.Context;

import com.htc.trimslow.utils.FileUtils;
import com.htc.trimslow.utils.GetFilePathTask;
import com.htc.trimslow.utils.Log;

class EditorFilePathTask extends GetFilePathTask {
    final BaseVideoEditorActivity activity;

    EditorFilePathTask(BaseVideoEditorActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    protected void onPostExecute(String mFilePath) {
        Log.d(BaseVideoEditorActivity.TAG, "+++ onPostExecute() - filePath:" + mFilePath);
        // Storing the path and marking get_file_path as achieved lets the activity initializer
        // count this step as done.
        this.activity.mFilePath = mFilePath;
        this.activity.mActivityInitializer.achieve("get_file_path");
        this.activity.setActionBarTitle(FileUtils.getFileName(mFilePath));
        // The resolved path is checked by a new VideoCheckTask, and only after that is started
        // does updateCurrentTask run.
        this.activity.new VideoCheckTask(this.activity).execute(new String[]{mFilePath});
        this.activity.updateCurrentTask();
        Log.d(BaseVideoEditorActivity.TAG, "--- onPostExecute()");
    }
}
