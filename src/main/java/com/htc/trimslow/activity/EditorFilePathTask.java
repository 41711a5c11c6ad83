package com.htc.trimslow.activity;

import android.content.Context;

import com.htc.trimslow.utils.FileUtils;
import com.htc.trimslow.utils.GetFilePathTask;
import com.htc.trimslow.utils.Log;

class EditorFilePathTask extends GetFilePathTask {
    final /* synthetic */ BaseVideoEditorActivity this$0;

    EditorFilePathTask(BaseVideoEditorActivity this$0, Context context) {
        super(context);
        this.this$0 = this$0;
    }

    /**
     * The path is stored on the activity before the "get_file_path" step is marked achieved, so
     * that step's callbacks and the later calls read the new value.
     */
    protected void onPostExecute(String mFilePath) {
        Log.d(BaseVideoEditorActivity.TAG, "+++ onPostExecute() - filePath:" + mFilePath);
        this.this$0.mFilePath = mFilePath;
        this.this$0.mActivityInitializer.achieve("get_file_path");
        this.this$0.setActionBarTitle(FileUtils.getFileName(mFilePath));
        this.this$0.new VideoCheckTask(this.this$0).execute(new String[]{mFilePath});
        this.this$0.updateCurrentTask();
        Log.d(BaseVideoEditorActivity.TAG, "--- onPostExecute()");
    }
}
