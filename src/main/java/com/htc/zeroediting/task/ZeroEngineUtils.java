/*
 * Helper routines run from engine tasks. Each load method reads the project's stored record from
 * ProjectProviderHelper and pulls one part out of it (settings, query parameters or engine
 * script), returning null when that part is missing or unreadable. saveProject writes all parts
 * back in one call. checkExtractObb prepares the expansion file, loads theme and music data when
 * none is cached, and removes stored engine scripts after a fresh extraction.
 */
package com.htc.zeroediting.task;

import android.content.Context;
import android.util.Log;

import com.htc.videohighlights.GPpicker.ZoeLibraryMusicPicker;
import com.htc.videohighlights.fragment.picker.ThemeMapping;
import com.htc.zeroediting.framework.VideoEngine;
import com.htc.zeroediting.util.CommonUtils;
import com.htc.zeroediting.util.ExpansionFileUtils;
import com.htc.zeroediting.util.FileUtils;
import com.htc.zeroediting.util.ProjectProviderHelper;
import com.htc.zeroediting.util.ProjectQueryParam;
import com.htc.zeroediting.util.kuato.ZoeSessionHelper;

import java.io.File;

class ZeroEngineUtils {
    private static final String TAG = ZeroEngineUtils.class.getSimpleName();

    /**
     * Null when no record or no stored config exists, or when rebuilding the project from the
     * config JSON throws.
     */
    static VideoEditorProject loadProject(Context context, String projectId) {
        VideoEditorProject project = null;
        ProjectProviderHelper.ProjectRecord projectRecord = ProjectProviderHelper.loadProject(context, projectId);
        if (projectRecord != null && projectRecord.projectConfig != null) {
            try {
                project = new VideoEditorProject(projectId, projectRecord);
            } catch (Exception e) {
                Log.w(TAG, "load project fail ", e);
            }
        } else {
            Log.w(TAG, "project does not exist: " + projectId);
        }
        return project;
    }

    /**
     * Reads the record again on its own; null when the record or its query parameter JSON is
     * missing, or when parsing fails.
     */
    static ProjectQueryParam loadProjectQueryParam(Context context, String projectId) {
        ProjectQueryParam projectQueryParam = null;
        ProjectProviderHelper.ProjectRecord projectRecord = ProjectProviderHelper.loadProject(context, projectId);
        if (projectRecord == null || projectRecord.queryParam == null) {
            Log.w(TAG, "project query param does not exist: " + projectId);
            return projectQueryParam;
        }

        try {
            projectQueryParam = CommonUtils.fromJson(projectRecord.queryParam, ProjectQueryParam.class);
        } catch (Exception e) {
            Log.w(TAG, "load project query param fail", e);
        }

        return projectQueryParam;
    }

    /**
     * Null when no record exists; otherwise the stored script, which may itself be null.
     */
    static String loadEngineScript(Context context, String projectId) {
        String script = null;
        ProjectProviderHelper.ProjectRecord projectRecord = ProjectProviderHelper.loadProject(context, projectId);
        if (projectRecord != null) {
            script = projectRecord.engineScript;
        }
        return script;
    }

    /**
     * A null project writes nothing; a null engine saves the project with a null script.
     */
    static void saveProject(Context context, VideoEditorProject project, VideoEngine videoEngine) {
        if (project != null) {
            ProjectProviderHelper.saveProject(context,
                    project.getProjectId(),
                    project.getTitle(),
                    project.getDraftType(),
                    project.serializeProjectQueryParam(),
                    project.serializeProjectConfig(),
                    videoEngine != null ? videoEngine.getScriptText() : null);
        }
    }

    /**
     * Returns the extraction result unchanged; exceptions from theme setup or script deletion are
     * logged and do not alter it.
     */
    static ExpansionFileUtils.ResultCode checkExtractObb(Context context) {
        ExpansionFileUtils.ResultCode result = ExpansionFileUtils.checkAndExtractObb(context, ObbListenerManager.getInstance());
        Log.d(TAG, "checkAndExtractObb result: " + result);

        try {
            // Theme setup runs for every result that is not a FailCode, while script deletion
            // needs EXTRACT_SUCCESS specifically.
            if (result instanceof ExpansionFileUtils.FailCode) {
                Log.e(TAG, "check and extract obb fail by " + result);
            } else {
                initZeroTheme(context);

                // a fresh extraction invalidates the stored engine scripts
                if (result == ExpansionFileUtils.SuccessCode.EXTRACT_SUCCESS) {
                    // Deletion happens only when the projects root lists at least one
                    // subdirectory; the call takes no directory argument and is made once per
                    // subdirectory.
                    File[] dirs = FileUtils.getProjectsRootDir().listFiles();
                    if (dirs != null) {
                        for (File dir : dirs) {
                            if (dir.isDirectory()) {
                                ProjectProviderHelper.deleteAllEngineScript(context);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, null, e);
        }

        return result;
    }

    /**
     * Builds theme data only when ThemeMapping reports no supported themes. The session is closed
     * in finally, and failures are logged and swallowed, so the closing log line shows whether
     * themes are now available.
     */
    private static void initZeroTheme(Context context) {
        int cacheThemeNum = ThemeMapping.getSupportZeroTheme().length;
        Log.d(TAG, "++ ZeroTheme.getSupportZeroTheme().length : " + cacheThemeNum);
        // for non-cached theme data.
        if (cacheThemeNum <= 0) {
            ZoeSessionHelper zoeSessionHelper = new ZoeSessionHelper(context);
            try {
                zoeSessionHelper.initZoeSession();
                // Theme resources and music data are both loaded with this context and the same
                // session's theme manager.
                Context zoeContext = CommonUtils.createVideoHighlightContext(context);
                ThemeMapping.initStaticResource(zoeContext, zoeSessionHelper.getThemeManager());
                ZoeLibraryMusicPicker.initZoeMusicData(zoeContext, zoeSessionHelper.getThemeManager());
                Log.d(TAG, "initStaticResource complete");
            } catch (Exception e) {
                Log.d(TAG, "initStaticResource fail ", e);
            } finally {
                zoeSessionHelper.closeZoeSession();
            }
        }
        Log.d(TAG, "-- ZeroTheme.getSupportZeroTheme().length : " + ThemeMapping.getSupportZeroTheme().length);
    }
}
