/*
 * Reads and writes saved editing projects through the app's project content provider, one row per
 * project keyed by _id. saveProject updates an existing row or inserts a new one, and loadProject
 * reads one row into a ProjectRecord. deleteProject removes a row, and deleteAllEngineScript
 * clears the engine_script column in every row. Each call goes straight to the ContentResolver and
 * reports success as a boolean or a null record.
 */
package com.htc.zeroediting.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.htc.zeroediting.database.ProjectProviderStore;

public class ProjectProviderHelper {

    private static final String TAG = ProjectProviderHelper.class.getSimpleName();

    // *** project record definition ***
    public static class ProjectRecord {
        /**
         * projectId is the row's _id; the other fields mirror the columns of matching names, with
         * dates in milliseconds as saveProject writes them.
         */
        public String projectId;
        public String title;
        public int draftType;
        public long dateAdded;
        public long dateModified;

        public String queryParam;
        public String projectConfig;
        public String engineScript;

        @Override
        public String toString() {
            // Includes super.toString(), so the class name and identity hash tell instances apart
            // in logs.
            StringBuilder sb = new StringBuilder();
            sb.append("{").append(super.toString()).append("  ").append("projectId = ").append(projectId).append("  ").append("title = ").append(title)
                .append("  ").append("draftType = ").append(draftType).append("  ").append("dateAdded = ").append(dateAdded).append("  ")
                .append("dateModified = ").append(dateModified).append("  ").append("queryParam = ").append(queryParam).append("  ").append("projectConfig = ")
                .append(projectConfig).append("  ").append("engineScript = ").append(engineScript).append("}");
            return sb.toString();
        }
    }

    // *** project APIs ***
    public static boolean saveProject(Context context, String projectId, String title, int draftType, String queryParam, String projectConfig, String engineScript) {
        // Works as an upsert: it updates by _id first and inserts, adding _id and date_added, only
        // when the update touches no row. Both dates come from one clock read, so a new row has
        // equal added and modified times, while an update leaves date_added unchanged.
        Log.d(TAG, "+++ saveProject() -" 
                + "   projectId: " + projectId + "  title: " + title 
                + "  draftType: " + draftType+ "  queryParam: " + queryParam
                + "  projectConfig: " + projectConfig + "  engineScript: " + engineScript);
        Uri insertUri = null;
        int updateCount = 0;

        long currentTime = System.currentTimeMillis();
        ContentValues content = new ContentValues();
        content.put("title", title);
        content.put("draft_type", draftType);
        content.put("date_modified", currentTime);
        content.put("query_param", queryParam);
        content.put("project_config", projectConfig);
        content.put("engine_script", engineScript);

        String where = "_id=?";
        String[] args = new String[] { projectId };

        updateCount = context.getContentResolver().update(ProjectProviderStore.Project.getContentUri(), content, where, args);
        Log.d(TAG, "saveProject() - update result: " + updateCount);
        // A count of zero or less means no row matched, so the project is treated as new.
        if (updateCount <= 0) {
            content.put("_id", projectId);
            content.put("date_added", currentTime);
            insertUri = context.getContentResolver().insert(ProjectProviderStore.Project.getContentUri(), content);
            Log.d(TAG, "saveProject() - insert result: " + insertUri);
        }
        // True when the update changed a row or the insert returned a URI; a failed insert yields
        // null and so false.
        boolean ret = updateCount > 0 || insertUri != null;
        Log.d(TAG, "--- saveProject() - ret: " + ret);

        return ret;
    }

    /**
     * Returns null for a null or empty id without querying, and also when no row matches.
     */
    public static ProjectRecord loadProject(Context context, String projectId) {
        Log.d(TAG, "+++ loadProject() - projectId: " + projectId);

        ProjectRecord projectRecord = null;
        if (!TextUtils.isEmpty(projectId)) {
            // Columns are read back by position, so this order must match the getters below.
            String[] cols = { "title", "draft_type", "date_added", 
                    "date_modified", "query_param", "project_config", 
                    "engine_script", };
            String where = "_id=?";
            String[] args = new String[] { projectId };

            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(ProjectProviderStore.Project.getContentUri(), cols, where, args, null);
                // Dumping the cursor for the log walks its rows; moveToFirst below is what places
                // it on the row to read.
                Log.d(TAG, "loadProject() - result cursor is " + DatabaseUtils.dumpCursorToString(cursor));
                if (cursor != null && cursor.getCount() > 0) {
                    projectRecord = new ProjectRecord();
                    int index = 0;
                    // Only the first matching row is used, and the id comes from the argument
                    // since _id is not among the queried columns.
                    cursor.moveToFirst();
                    projectRecord.projectId = projectId;
                    projectRecord.title = cursor.getString(index++);
                    projectRecord.draftType = cursor.getInt(index++);
                    projectRecord.dateAdded = cursor.getLong(index++);
                    projectRecord.dateModified = cursor.getLong(index++);

                    projectRecord.queryParam = cursor.getString(index++);
                    projectRecord.projectConfig = cursor.getString(index++);
                    projectRecord.engineScript = cursor.getString(index++);
                }
            } finally {
                // Closed in finally so the cursor is freed even if reading a column throws.
                CommonUtils.closecursor(cursor);
            }

            Log.d(TAG, "--- loadProject() - projectRecord: " + projectRecord);
        }
        return projectRecord;
    }

    /**
     * True only if at least one row was deleted; an unknown id gives false.
     */
    public static boolean deleteProject(Context context, String projectId) {
        Log.d(TAG, "+++ deleteProject() - projectId: " + projectId);

        String where = "_id=?";
        String[] args = new String[] { projectId };
        int deleteCount = context.getContentResolver().delete(ProjectProviderStore.Project.getContentUri(), where, args);
        Log.d(TAG, "deleteProject() - deleteCount: " + deleteCount);
        boolean ret = deleteCount > 0;

        Log.d(TAG, "--- deleteProject() - ret: " + ret);
        return ret;
    }

    public static boolean deleteAllEngineScript(Context context) {
        Log.d(TAG, "+++ deleteAllEngineScript()");

        ContentValues content = new ContentValues();
        content.putNull("engine_script");

        // A null where clause applies the update to every row.
        int updateCount = context.getContentResolver().update(ProjectProviderStore.Project.getContentUri(), content, null, null);
        Log.d(TAG, "deleteAllEngineScript() - updateCount: " + updateCount);
        // Any non-negative count is success, so an empty table still returns true.
        boolean ret = updateCount >= 0;
        
        Log.d(TAG, "--- deleteAllEngineScript() - ret: " + ret);
        return ret;
    }
}
