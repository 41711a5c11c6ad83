package com.htc.zeroediting.export;

import android.util.Log;

import com.htc.zeroediting.util.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names and paths of exported videos: "<name>.mp4" in the "Zoe Highlights" folder of the export
 * storage, rendered first into "<path>@vhexport".
 */
public class ExportUtils {
    private static final String TAG = ExportUtils.class.getSimpleName();

    public static File getExportFolder() {
        File folder = new File(FileUtils.getExportStorage(), Constants.EXPORT_FOLDER_NAME);
        folder.mkdirs();
        return folder;
    }

    /** The project title, or a date name when the project has none. */
    public static String generateExportName(String title) {
        if (title != null && title.trim().length() > 0) {
            return title.trim();
        }
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /** A file for the name that does not exist yet: "name.mp4", then "name_1.mp4", ... */
    public static File getValidExportFile(String exportFileName) {
        File folder = getExportFolder();
        File file = new File(folder, exportFileName + Constants.MP4_EXTENSION_NAME);
        for (int i = 1; file.exists(); i++) {
            file = new File(folder, exportFileName + "_" + i + Constants.MP4_EXTENSION_NAME);
        }
        return file;
    }

    public static String addTempFilePostfix(String path) {
        return path + Constants.TEMP_FILE_POSTFIX;
    }

    /** Removes temp files that exports left behind in the export folder. */
    public static void deleteAllExportTempFile() {
        File[] files = getExportFolder().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().endsWith(Constants.TEMP_FILE_POSTFIX)) {
                Log.d(TAG, "delete temp file: " + file + " " + file.delete());
            }
        }
    }
}
