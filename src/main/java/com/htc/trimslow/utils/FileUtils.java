/*
 * Builds numbered file names and creates, renames and deletes files. Each of those file operations
 * goes through either java.io.File or a DocumentFile tree, depending on the platform level and
 * whether the path lies in external storage. initDocumentFile stores a tree Uri, its matching
 * filesystem prefix and a Context in static volatile fields. The DocumentFile helpers read that
 * state and return null until it is set, so it must be called before any path outside external
 * storage is handled above API 26. getNextFileName strips a trailing numeric suffix, then scans
 * the folder for siblings to pick the next free index.
 */
package com.htc.trimslow.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.storage.StorageVolume;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

public class FileUtils {
    public static final String PERMISSION_PATH = "permission_path";
    public static final String STORAGE_PATH = "storage_path";
    public static final String URI_FOR_PERMISSION_PATH = "uri_for_permission_path";
    public static final String STORAGE_VOLUME = "storage_volume";
    public static final String FILE_PATH = "file_path";
    /**
     * Appended to a name to mark a temporary file; removeTempFilePostfix strips it so temporary
     * files still count when siblings are numbered.
     */
    private static final String TRIMSLOW_TEMPFILE_POSTFIX = "@videoeditor";
    /**
     * Set together by initDocumentFile; volatile so values written on one thread are seen by later
     * calls on another.
     */
    private static volatile StorageVolume storageVolume = null;
    private static volatile Uri uriForPermissionPath = null;
    private static volatile String storagePath = null;
    private static volatile String permissionPath = null;
    private static volatile String filePath = null;
    private static volatile Context appContext = null;

    interface NextFileName {
        String next();
    }

    /**
     * Numbers a file one past the highest index its siblings in the same folder already use; the
     * constructor only checks the path, and all scanning happens in next().
     */
    static class NextFileNameMax implements FileUtils.NextFileName {
        static String TAG;
        private String mFilePath;


        protected static final String INDEX_SEPERATOR = "_";
        protected static final String EXT_SEPARATOR = ".";

        static {
            TAG = NextFileNameMax.class.getSimpleName();
        }

        public NextFileNameMax(String filePath) {
            Log.d(TAG, "+++ NextFileNameMax() - filePath: " + filePath);
            // A path without any separator has no folder part for next() to split on, so it is
            // rejected here.
            if (filePath == null || filePath.indexOf(File.separator) < 0) {
                Log.w(TAG, "Invalid file path: " + filePath);
                throw new IllegalArgumentException("Invalid file path: " + filePath);
            }
            mFilePath = filePath;
            Log.d(TAG, "--- NextFileNameMax()");
        }

        /* (non-Javadoc)
         * @see com.htc.trimslow.utils.FileUtils.NextFileName#next()
         */
        @Override
        public String next() {
            Log.d(TAG, "+++ NextFileNameMax.next()");

            // Splits at the last separator: "/sdcard/DCIM/clip.mp4" gives folder "/sdcard/DCIM"
            // and name "clip.mp4".
            String folderPath = mFilePath.substring(0, mFilePath.lastIndexOf(File.separator));
            final String fullFileName = mFilePath.substring(mFilePath.lastIndexOf(File.separator) + 1);

            // The extension keeps its dot: "clip.mp4" gives name "clip" and extension ".mp4"; a
            // name without a dot has no extension and is kept whole.
            int _extSeparatorIdx = fullFileName.lastIndexOf(EXT_SEPARATOR);
            boolean hasExt = _extSeparatorIdx >= 0 ? true : false;
            final String fileName = hasExt ? fullFileName.substring(0, _extSeparatorIdx) : fullFileName;
            final String fileExt = hasExt ? fullFileName.substring(_extSeparatorIdx) : "";

            Log.d(TAG, "folderPath   : " + folderPath);
            Log.d(TAG, "fullFileName : " + fullFileName);
            Log.d(TAG, "hasExt       : " + hasExt);
            Log.d(TAG, "fileName     : " + fileName);
            Log.d(TAG, "fileExt      : " + fileExt);

            int maxIndex = 0;
            // An empty folder part (a path like "/clip.mp4") or an empty name (a path ending in a
            // separator) skips the scan, leaving maxIndex at 0 so the result ends in "_01".
            if (!TextUtils.isEmpty(folderPath) && !TextUtils.isEmpty(fileName)) {
                File dir = new File(folderPath);
                String[] listFileNames = dir.list(new FilenameFilter() {

                    @Override
                    public boolean accept(File dir, String filename) {
                        Log.d(TAG, "filter: listFileName: " + filename);

                        // Temporary copies are compared without their postfix, so
                        // "clip_07.mp4@videoeditor" matches "clip" and ".mp4" just like a finished
                        // file.
                        final String removeTempFilePostfixFileName = removeTempFilePostfix(filename);
                        Log.d(TAG, "filter: After remove tempfile postfix, listFileName: "
                                + removeTempFilePostfixFileName);

                        // Accepts names that start with the base name plus "_" and, when an
                        // extension exists, end with it; the base file "clip.mp4" itself is
                        // excluded because it lacks the underscore.
                        boolean ret = removeTempFilePostfixFileName.startsWith(fileName + INDEX_SEPERATOR)
                                && (TextUtils.isEmpty(fileExt) ? true : removeTempFilePostfixFileName
                                        .endsWith(fileExt));

                        return ret;
                    }
                });

                // list() returns null when the folder is missing or unreadable, and then no
                // siblings are counted.
                if (listFileNames != null) {
                    for (String listFileName : listFileNames) {
                        Log.d(TAG, "listFileName: " + listFileName);

                        final String removeTempFilePostfixFileName = removeTempFilePostfix(listFileName);
                        Log.d(TAG, "After remove tempfile postfix, listFileName: "
                                + removeTempFilePostfixFileName);

                        // The index is the text between the last "_" and the extension:
                        // "clip_07.mp4" yields "07", and "clip_a_3.mp4" yields "3".
                        String _index = removeTempFilePostfixFileName.substring(removeTempFilePostfixFileName
                                .lastIndexOf(INDEX_SEPERATOR) + 1, TextUtils.isEmpty(fileExt) ? removeTempFilePostfixFileName
                                .length() : removeTempFilePostfixFileName.lastIndexOf(fileExt));

                        Log.d(TAG, "indexStr: " + _index);

                        // Non-numeric indexes such as the one in "clip_final.mp4" make parseInt
                        // throw and are skipped, so they never raise maxIndex.
                        if (!TextUtils.isEmpty(_index)) {
                            try {
                                int index = Integer.parseInt(_index);
                                maxIndex = Math.max(index, maxIndex);
                            } catch (Exception e) {
                                Log.d(TAG, "next:" + e.getMessage());
                            }
                        }
                    }
                }
            }

            Log.d(TAG, "maxIndex: " + maxIndex);

            // Zero-pads to two digits: with siblings "clip_03.mp4" and "clip_07.mp4" the result is
            // "/sdcard/DCIM/clip_08.mp4"; indexes of 100 or more print at full width.
            String ret = String.format("%s%s%s%s%02d%s", folderPath, File.separator, fileName, INDEX_SEPERATOR,
                    maxIndex + 1, fileExt);

            Log.d(TAG, "--- NextFileNameMax.next() - ret: " + ret);

            return ret;
        }
    }

    /**
     * Strips a trailing "_<number>" from the path before numbering, so asking for a name after
     * "clip_05.mp4" numbers from the base "clip.mp4" rather than producing "clip_05_01.mp4".
     */
    private static class NextFileNameMaxIgnoreUnderline extends FileUtils.NextFileNameMax {
        private static String TAG;

        static {
            TAG = FileUtils.NextFileNameMaxIgnoreUnderline.class.getSimpleName();
        }

        public NextFileNameMaxIgnoreUnderline(String filePath) {
            super(ignoreUnderline(filePath));
        }

        private static String ignoreUnderline(String filePath) {
            String modified = filePath;

            // Repeats the base-class check because this runs before super() can validate the path.
            if (filePath == null || filePath.indexOf(File.separator) < 0) {
                Log.w(TAG, "Invalid file path: " + filePath);
                throw new IllegalArgumentException("Invalid file path: " + filePath);
            }

            // Only the last underscore is considered, and the extension counts only if its dot
            // comes after that underscore, so an earlier dot in the path is not taken for one.
            final int UNDERLINE = filePath.lastIndexOf(INDEX_SEPERATOR);
            if (UNDERLINE >= 0) {
                int extIdx = filePath.lastIndexOf(EXT_SEPARATOR);
                boolean hasExt = extIdx > UNDERLINE ? true : false;
                final String indexStr = hasExt ? filePath.substring(UNDERLINE + INDEX_SEPERATOR.length(), extIdx)
                        : filePath.substring(UNDERLINE + INDEX_SEPERATOR.length());

                try {
                    // Used only as a numeric test: the "05" in "/a/clip_05.mp4" passes and the
                    // path becomes "/a/clip.mp4", while "video" in "/a/my_video.mp4" throws and
                    // the path is returned unchanged.
                    Integer.valueOf(indexStr);

                    Log.d(TAG, "Modify filePath from " + filePath);

                    modified = modified.substring(0, UNDERLINE)
                            + (hasExt ? filePath.substring(extIdx) : "");

                    Log.d(TAG, "Modify filePath to " + modified);

                } catch (NumberFormatException e) {
                    Log.d(TAG, e.getMessage());
                }
            }
            return modified;
        }
    }

    /**
     * For "/sdcard/DCIM/clip_05.mp4" this numbers from "clip.mp4" and returns one past the highest
     * existing "clip_NN.mp4"; it throws IllegalArgumentException for null or separator-less paths.
     */
    public static String getNextFileName(String filePath) {
        return new FileUtils.NextFileNameMaxIgnoreUnderline(filePath).next();
    }

    /**
     * Null and names without the postfix are returned as given.
     */
    public static String removeTempFilePostfix(String fileName) {
        String ret = fileName;
        if (fileName != null && fileName.endsWith(TRIMSLOW_TEMPFILE_POSTFIX)) {
            ret = fileName.substring(0, fileName.length() - TRIMSLOW_TEMPFILE_POSTFIX.length());
        }
        return ret;
    }

    public static String addTempFilePostfix(String fileName) {
        return fileName + TRIMSLOW_TEMPFILE_POSTFIX;
    }

    /**
     * Trailing separators are stripped first, so "/a/b/" yields "b"; a path made only of
     * separators becomes empty and returns "".
     */
    public static String getFileName(String filePath) {
        String ret = null;
        if (filePath == null) {
            return null;
        }
        ret = filePath;
        while (!TextUtils.isEmpty(ret) && ret.endsWith(File.separator)) {
            ret = ret.substring(0, ret.lastIndexOf(File.separator));
        }

        int index = ret.lastIndexOf(File.separator);
        if (index >= 0) {
            ret = ret.substring(index + File.separator.length());
        }
        return ret;

    }

    /**
     * Cuts at the last dot of the name alone, so dots in folder names are ignored: "/a.b/clip.mp4"
     * yields "clip".
     */
    public static String getFileNameWithoutExtension(String filePath) {
        String ret = null;
        if (filePath == null) {
            return null;
        }
        ret = getFileName(filePath);
        int index = ret.lastIndexOf(NextFileNameMax.EXT_SEPARATOR);
        if (index >= 0) {
            ret = ret.substring(0, index);
        }
        return ret;
    }

    /**
     * Returns the extension with its dot, such as ".mp4"; when the name has no dot the whole name
     * is returned.
     */
    public static String getFileExtension(String filePath) {
        String ret = null;
        if (filePath == null) {
            return null;
        }
        ret = getFileName(filePath);
        int index = ret.lastIndexOf(NextFileNameMax.EXT_SEPARATOR);
        if (index >= 0) {
            ret = ret.substring(index, ret.length());
        }

        return ret;
    }

    /**
     * Above API 26, a path that does not contain the external storage path is created through the
     * DocumentFile tree, which needs initDocumentFile first; otherwise java.io creates it.
     * Failures are only logged, and an empty name does nothing.
     */
    public static void newEmptyFile(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            String storagePath = CommonUtils.getExtStoragePath();
            boolean isInExtStorage = false;
            if (!TextUtils.isEmpty(storagePath)) {
                isInExtStorage = fileName.contains(storagePath);
            }
            Log.d("create newEmptyFile fileName: " + fileName);
            if (Build.VERSION.SDK_INT > 26 && !isInExtStorage) {
                DocumentFile documentFile = newEmptyFileByDocumentFile(fileName);
                Log.d("create newEmptyFileByDocumentFile documentFile: " + documentFile);
                return;
            }

            File file = new File(fileName);
            if (file != null) {

                try {
                    // Returns false without error when the file already exists, leaving it
                    // untouched.
                    file.createNewFile();
                    Log.d("create empty file :" + fileName);
                } catch (IOException e) {
                    Log.e("cannot create empty file :" + fileName + " ," + e.getMessage());
                }

            }
        }
    }

    /**
     * Must run before the DocumentFile helpers, which return null while permissionPath is empty or
     * the Uri is null. permission is the filesystem prefix treated as the root of the tree Uri;
     * paths are mapped onto the tree by removing that prefix.
     */
    public static void initDocumentFile(StorageVolume volume, Uri uri, String path, String permission, String name, Context context) {
        storageVolume = volume;
        uriForPermissionPath = uri;
        storagePath = path;
        permissionPath = permission;
        filePath = name;
        appContext = context;
    }

    /**
     * Walks the path below permissionPath from the tree root, one segment at a time. Existing
     * segments are followed, a missing final segment containing a dot is created as a file, and
     * any other missing segment becomes a folder. Paths that do not contain permissionPath return
     * null.
     */
    public static DocumentFile newEmptyFileByDocumentFile(String fileName) {
        if (TextUtils.isEmpty(fileName)
                || TextUtils.isEmpty(permissionPath)
                || uriForPermissionPath == null) {
            Log.e("FileUtils", "newEmptyFileByDocumentFile error");
            return null;
        }
        DocumentFile resultDocumentFile = null;
        if (fileName.contains(permissionPath)) {
            DocumentFile parentDocumentFile = DocumentFile.fromTreeUri(appContext, uriForPermissionPath);

            // With permissionPath "/storage/sd" and fileName "/storage/sd/DCIM/out.mp4", the split
            // gives "", "DCIM" and "out.mp4"; the empty first piece is skipped.
            String[] array = fileName.replace(permissionPath, "").split(File.separator);
            for (int i = 0; i < array.length; i++) {
                if (!TextUtils.isEmpty(array[i])) {
                    DocumentFile documentFile = parentDocumentFile.findFile(array[i]);
                    if (documentFile != null && documentFile.exists()) {
                        parentDocumentFile = documentFile;
                        // An existing final segment is returned as is, and nothing new is created.
                        if (i == array.length - 1) {
                            resultDocumentFile = parentDocumentFile;
                        }
                    } else {
                        // Only the last segment can become a file; a missing middle segment
                        // containing a dot still becomes a folder.
                        if (array[i].contains(NextFileNameMax.EXT_SEPARATOR) && i == array.length - 1) {
                            resultDocumentFile = parentDocumentFile.createFile(null, array[i]);
                            parentDocumentFile = resultDocumentFile;
                        } else {
                            // keep the current parent if the directory could not be created
                            DocumentFile directory = parentDocumentFile.createDirectory(array[i]);
                            if (directory != null) {
                                parentDocumentFile = directory;
                            }
                        }
                    }
                }
            }
        }
        return resultDocumentFile;
    }

    /**
     * Resolves an existing path without creating anything. A missing middle segment does not stop
     * the walk: later segments are looked up under the last folder found, and the result is
     * non-null only when the final segment is found.
     */
    public static DocumentFile getDocumentFileByPath(String fileName) {
        if (TextUtils.isEmpty(fileName)
                || TextUtils.isEmpty(permissionPath)
                || uriForPermissionPath == null) {
            Log.e("FileUtils", "newEmptyFileByDocumentFile error");
            return null;
        }
        DocumentFile resultDocumentFile = null;
        DocumentFile parentDocumentFile = DocumentFile.fromTreeUri(appContext, uriForPermissionPath);
        if (fileName.contains(permissionPath)) {
            String[] array = fileName.replace(permissionPath, "").split(File.separator);
            for (int i = 0; i < array.length; i++) {
                if (!TextUtils.isEmpty(array[i])) {
                    DocumentFile documentFile = parentDocumentFile.findFile(array[i]);
                    if (documentFile != null && documentFile.exists()) {
                        parentDocumentFile = documentFile;
                        if (i == array.length - 1) {
                            resultDocumentFile = parentDocumentFile;
                        }
                    }
                }
            }
        }
        return resultDocumentFile;
    }

    /**
     * Above API 26 and outside external storage, renames through the DocumentFile from
     * getDocumentFileByPath, using only the last name in dest, so the file stays in its folder.
     * Elsewhere java.io renames directly. Returns false for null paths or a missing source.
     */
    public static boolean renameFile(String source, String dest) {
        if (Build.VERSION.SDK_INT > 26 && !CommonUtils.isInExtStorage(source)) {
            if (null == source || null == dest) {
                return false;
            }
            File sourceFile = new File(source);
            if (sourceFile == null || !sourceFile.exists()) {
                return false;
            }
            DocumentFile documentFile = getDocumentFileByPath(source);
            if (documentFile == null) {
                return false;
            }
            File temp = new File(dest);
            String name = temp.getName();

            try {
                // renameTo can throw; if dest exists afterwards, the rename still counts as done.
                boolean result = documentFile.renameTo(name);
                if (result) {
                    return true;
                }
            } catch (Exception e) {
                if (temp.exists()) {
                    return true;
                }
            }
            return false;
        } else {
            if (source == null || dest == null || !new File(source).renameTo(new File(dest))) {
                return false;
            }
            return true;

        }
    }

    /**
     * The java.io existence check runs first, so a path it cannot see returns false even above API
     * 26. Exceptions from the DocumentFile delete are printed and reported as false.
     */
    public static boolean deleteFile(String path) {
        if (path != null) {
            File file = new File(path);
            if (file != null && file.exists()) {
                if (Build.VERSION.SDK_INT > 26 && !CommonUtils.isInExtStorage(path)) {
                    DocumentFile documentFile = getDocumentFileByPath(path);
                    if (documentFile != null && documentFile.exists()) {
                        try {
                            return documentFile.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }
                    }
                } else {
                    return file.delete();
                }
            }
        }
        return false;
    }

    /**
     * Same routing as deleteFile(String), using the File's own path for the tree lookup; a thrown
     * delete falls through to false.
     */
    public static boolean deleteFile(File file) {
        if (file != null && file.exists()) {
            if (Build.VERSION.SDK_INT > 26 && !CommonUtils.isInExtStorage(file)) {
                DocumentFile documentFile = getDocumentFileByPath(file.getPath());
                if (documentFile != null && documentFile.exists()) {
                    try {
                        return documentFile.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                return file.delete();
            }

        }
        return false;
    }

    /**
     * Gives the temporary file the original's modification time. java.io reports 0 for a missing
     * original, so the temp file is then set to the epoch. Returns false for empty paths or when
     * the time cannot be set.
     */
    public static boolean copyLastModifiedTime(String videoPath,String tempVideoPath){
        if(!TextUtils.isEmpty(videoPath)){
            File videoFile = new File(videoPath);
            if(videoFile != null){
                if(!TextUtils.isEmpty(tempVideoPath)){
                    File tempVideoFile = new File(tempVideoPath);
                    if(tempVideoFile != null && tempVideoFile.setLastModified(videoFile.lastModified())){
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
