/*
 * Makes sure an expansion zip archive is present on the device and unpacked into the resource root
 * directory. checkAndExtractObb tries sources in a fixed order: the versioned path in shared
 * storage, a preloaded system path, a copy taken from the APK assets, and finally a download run
 * on a DownloaderThread. A valid archive then goes to extractObb, which works under a
 * cross-process lock and writes a hidden marker file named after the archive's modification time,
 * so a given archive is unpacked once. Static contexts and paths are filled on the first call, and
 * progress, network and error events reach the caller as ObbListener message codes.
 */
package com.htc.zeroediting.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.android.vending.expansion.zipfile.ZipResourceFile.ZipEntryRO;
import com.google.android.vending.expansion.downloader.Constants;
import com.htc.videohighlights.MobileNetworkConfirmActivity;
import com.htc.videohighlights.util.NetworkTools;
import com.htc.zeroediting.resources.ZeroEditingPublicResource;
import com.htc.zeroediting.util.downloader.ObbDownloader;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;

/**
 * Holds only static state, so every caller in a process shares the cached contexts, paths and
 * download handshake flags.
 */
public class ExpansionFileUtils {

    private static final String TAG = ExpansionFileUtils.class.getSimpleName();

    /**
     * Read-only archive location checked only after both shared-storage paths fail validation.
     */
    private static final String PRELOAD_OBB_PATH = "/system/etc/obb/com.htc.zero.obb";
    /**
     * Exact byte length an archive must have to count as valid; a truncated or partly downloaded
     * file is rejected.
     */
    private static final long OBB_FILE_SIZE = 66007635;
    private static final boolean CHECK_OBB_FILE_SIZE = true;
    /**
     * Chunk size for copying each zip entry; an entry of 40000 bytes is read as 16384, 16384 and
     * 7232.
     */
    private static final int EXTRACT_BUFFER_SIZE = 16 * 1024;

    /**
     * Set by the download thread once it reports completion or failure; downloadObb keeps waiting
     * until it becomes true.
     */
    private static boolean sGetDownloadCallback;
    /**
     * Outcome written by the download thread next to sGetDownloadCallback; downloadObb returns it
     * after the wait ends.
     */
    private static boolean sDownloaderSuccess;

    /**
     * Application context cached by initialize; its non-null value is what stops initialize from
     * running again.
     */
    private static Context sContext;
    /**
     * Context handed to downloadObb for the download; building it throws when it cannot be
     * created.
     */
    private static Context sVHContext;

    /**
     * Expected archive path built from the installed package's versionCode.
     */
    private static String sCurrentVersionObbPath;
    /**
     * Fallback archive path built from the density-specific code chosen by getLastModifiedVersion.
     */
    private static String sLastModifiedVersionObbPath;

    private static final int OBB_LAST_MODIFIED_VERSION_400DPI = 168123063;
    private static final int OBB_LAST_MODIFIED_VERSION_HDPI = 168123064;
    private static final int OBB_LAST_MODIFIED_VERSION_XHDPI = 168123065;
    private static final int OBB_LAST_MODIFIED_VERSION_XXHDPI = 168123066;
    private static final int OBB_LAST_MODIFIED_VERSION_XXXHDPI = 168123067;
    /**
     * Maps a screen densityDpi to the version code embedded in that density's archive file name.
     */
    private static SparseIntArray sDPIVersionMap = new SparseIntArray();
    static {
        sDPIVersionMap.put(DisplayMetrics.DENSITY_HIGH, OBB_LAST_MODIFIED_VERSION_HDPI);
        sDPIVersionMap.put(DisplayMetrics.DENSITY_400, OBB_LAST_MODIFIED_VERSION_400DPI);
        sDPIVersionMap.put(DisplayMetrics.DENSITY_XHIGH, OBB_LAST_MODIFIED_VERSION_XHDPI);
        sDPIVersionMap.put(DisplayMetrics.DENSITY_XXHIGH, OBB_LAST_MODIFIED_VERSION_XXHDPI);
        sDPIVersionMap.put(DisplayMetrics.DENSITY_XXXHIGH, OBB_LAST_MODIFIED_VERSION_XXXHDPI);
    }

    /**
     * Static so that completion and failed on the download thread can reach the same lock instance
     * that downloadObb waits on.
     */
    private static MultiProcessLock mDownloadLock = null;

    /**
     * Outcomes that mean no usable extracted resources; a single ResultCode return can carry
     * either this or a SuccessCode.
     */
    public enum FailCode implements ResultCode {
        EXTRACT_FAIL,
        DOWNLOAD_OBB_FAIL,
        DOWNLOAD_OBB_NOT_VALID,
        NO_NETWORK,
        NEED_GP_LOGIN,
        GP_FAIL
    }

    /**
     * NO_NEED_TO_EXTRACT is returned when the marker file for the archive's timestamp already
     * exists.
     */
    public enum SuccessCode implements ResultCode {
        EXTRACT_SUCCESS,
        NO_NEED_TO_EXTRACT,
    }

    /**
     * Marker type that lets checkAndExtractObb return a member of either enum.
     */
    public interface ResultCode {

    }

    /**
     * Codes are grouped by hundreds: extraction, download, network state, and account or service
     * problems. Progress codes carry an int percentage as the first result value.
     */
    public interface ObbListener {
        public static final int MSG_EXTRACT_PROGRESS = 100;
        public static final int MSG_EXTRACT_START = 101;
        public static final int MSG_EXTRACT_COMPLETE = 102;
        public static final int MSG_EXTRACT_ERROR = 103;

        public static final int MSG_DOWNLOAD_PROGRESS = 200;
        public static final int MSG_DOWNLOAD_START = 201;
        public static final int MSG_DOWNLOAD_COMPLETE = 202;
        public static final int MSG_DOWNLOAD_ERROR = 203;

        public static final int MSG_NEED_NETWORK = 300;
        public static final int MSG_NOT_WIFI = 301;
        public static final int MSG_NO_GMS = 400;
        public static final int MSG_GOOGLE_NEED_LOGIN = 401;

        public void onMessage(int msg, Object... result);
    }

    /**
     * Sets up the application and video highlight contexts and the OBB paths
     * for the current version and the density-based version.
     */
    private static void initialize(Context context) {
        // The application context is kept rather than the caller's, so the cached static reference
        // lives as long as the process.
        sContext = context.getApplicationContext();
        sVHContext = genVHContext(sContext);

        try {
            PackageInfo info = sContext.getPackageManager().getPackageInfo(
                    ZeroEditingPublicResource.PACKAGE_NAME, 0);
            int versionCode = info.versionCode;
            Log.d(TAG, "version code = " + versionCode);

            // Both paths are computed once here and reused by every later validity check,
            // including the one after a download.
            sCurrentVersionObbPath = genObbPath(versionCode);
            sLastModifiedVersionObbPath = genObbPath(getLastModifiedVersion(sContext));
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "version Exception = " + e);
        }
    }

    /**
     * Converts the checked lookup failure into an unchecked one, so initialize's catch does not
     * cover it and it reaches the caller of checkAndExtractObb.
     */
    private static Context genVHContext(Context context) {
        try {
            return CommonUtils.createVideoHighlightContext(context);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "Can't create video highlight context", e);
            throw new IllegalArgumentException("Can't create video highlight context");
        }
    }

    /**
     * Blocks until a source archive is found and extracted or every option fails, and may wait on
     * a download. Call it off the main thread. Returns null only when no branch assigns a result.
     */
    public static ResultCode checkAndExtractObb(Context context, ObbListener listener) {
        Log.d(TAG, "checkAndExtractObb, +++");

        // Lazy setup; the context passed later is used only for the asset copy and network checks.
        if (sContext == null || sVHContext == null) {
            initialize(context);
        }

        ResultCode result = null;

        // May return either the current-version path or the density fallback, whichever validates
        // first.
        String obbPathInStorage = getObbValidPathInStorage();
        Log.d(TAG, "checkAndExtractObb, " + obbPathInStorage + " in shared-storage is valid");
        if (obbPathInStorage != null) {
            result = extractObb(obbPathInStorage, listener);
        } else {
            Log.d(TAG, "checkAndExtractObb, going to check obb in preload ?");
            if (isObbValid(PRELOAD_OBB_PATH)) {
                result = extractObb(PRELOAD_OBB_PATH, listener);
            } else {
                // Copies the archive out of the APK before validating it, because extraction works
                // on a file path.
                String copiedPathFromAssets = AssetsUtils.copyData(context);
                Log.d(TAG, "checkAndExtractObb, going to check obb in apk data path ?");
                if (isObbValid(copiedPathFromAssets)) {
                    result = extractObb(copiedPathFromAssets, listener);
                } else {
                    // With no connection at all the listener receives MSG_NEED_NETWORK; with only
                    // an unconfirmed mobile link it receives MSG_NOT_WIFI. Both return NO_NETWORK.
                    if (!checkNetwork(context)) {
                        Log.d(TAG, "checkAndExtractObb, checkNetwork fail");
                        if (listener != null) {
                            listener.onMessage(ObbListener.MSG_NEED_NETWORK);
                        }
                        result = FailCode.NO_NETWORK;
                    } else if (NetworkTools.isWifiConnected(context)
                            || MobileNetworkConfirmActivity.isMobileNetworkConfirmed(context)) {
                        // A successful download is checked again by size, because a finished
                        // download can still leave a file of the wrong length, which gives
                        // DOWNLOAD_OBB_NOT_VALID.
                        if (downloadObb(sVHContext, listener)) {
                            Log.d(TAG,
                                    "checkAndExtractObb, startDownloadAndExtractObb download success, start to validate and extract obb");
                            obbPathInStorage = getObbValidPathInStorage();
                            Log.d(TAG, "checkAndExtractObb, " + obbPathInStorage
                                    + " in shared-storage is valid");
                            if (obbPathInStorage != null) {
                                result = extractObb(obbPathInStorage, listener);
                            } else {
                                result = FailCode.DOWNLOAD_OBB_NOT_VALID;
                            }
                        } else {
                            Log.d(TAG,
                                    "checkAndExtractObb, couldn't DOWNLOAD and extract obb from share-storage ");
                            result = FailCode.DOWNLOAD_OBB_FAIL;
                        }
                    } else {
                        if (listener != null) {
                            listener.onMessage(ObbListener.MSG_NOT_WIFI);
                        }
                        result = FailCode.NO_NETWORK;
                    }
                }
            }
        }
        return result;
    }

    private static boolean checkNetwork(Context context) {
        return NetworkTools.NetworkMonitor.getInstance().isNetworkConnected(context, TAG);
    }

    /**
     * Prefers the current-version archive. The density path is tried only when it differs from the
     * current one, so the same invalid file is not checked twice. Returns null when neither
     * qualifies.
     */
    private static String getObbValidPathInStorage() {
        String obbCurrentPath = getCurrentVersionObbPath();
        String obbLastPath = getLastModifiedVersionObbPath();
        Log.d(TAG, "obbCurrentPath = " + obbCurrentPath);
        Log.d(TAG, "obbLastPath = " + obbLastPath);

        if (!isObbValid(obbCurrentPath)) {
            if (!obbCurrentPath.equals(obbLastPath) && isObbValid(obbLastPath)) {
                obbCurrentPath = obbLastPath;
            } else {
                obbCurrentPath = null;
            }
        }

        return obbCurrentPath;
    }

    /**
     * Starts at 1 and is replaced by the mapped code for the device density, for example the
     * extra-high density entry.
     */
    private static int getLastModifiedVersion(Context context) {
        int lastModifiedVersion = 1;
        if (context != null && context.getResources() != null
                && context.getResources().getDisplayMetrics() != null) {
            DisplayMetrics matrics = context.getResources().getDisplayMetrics();
            Log.d(TAG, "densityDpi = " + matrics.densityDpi);

            Integer version = sDPIVersionMap.get(matrics.densityDpi);
            if (version != null) {
                lastModifiedVersion = version;
            }
            Log.d(TAG, "lastModifiedVersion = " + lastModifiedVersion);
        }
        return lastModifiedVersion;
    }

    /**
     * Builds the name main.<versionCode>.<package>.obb under the package's obb directory. For
     * versionCode 7 this gives .../main.7.<package>.obb.
     */
    private static String genObbPath(int versionCode) {
        String obbPath;

        if (sContext != null && sContext.getObbDir() != null) {
            Log.d(TAG, "genObbPath from getObbDir");
            obbPath = getValidObbDir() + File.separator + "main." + versionCode + "."
                    + ZeroEditingPublicResource.PACKAGE_NAME + ".obb";
        } else {
            Log.d(TAG, "genObbPath from getExternalStorageDirectory, mContext = "
                    + sContext.getPackageName());
            // Fallback layout when no obb directory is available: the external storage root, the
            // downloader's expansion path constant, then a folder named after the package.
            obbPath = Environment.getExternalStorageDirectory() + Constants.EXP_PATH
                    + ZeroEditingPublicResource.PACKAGE_NAME + File.separator + "main."
                    + versionCode + "." + ZeroEditingPublicResource.PACKAGE_NAME + ".obb";
        }
        return obbPath;
    }

    /**
     * When this code runs inside another package, the obb directory points at that package. Its
     * package name is swapped for the target one, so .../obb/<running package> becomes
     * .../obb/<target package>. String.replace swaps every occurrence.
     */
    private static String getValidObbDir() {
        String obbDir = sContext.getObbDir().getAbsolutePath();
        if (!obbDir.contains(ZeroEditingPublicResource.PACKAGE_NAME)) {
            Log.d(TAG, "getValidObbDir, Replace invalid obb dir =" + obbDir);
            String packageName = sContext.getPackageName();
            obbDir = obbDir.replace(packageName, ZeroEditingPublicResource.PACKAGE_NAME);
        }
        Log.d(TAG, "getValidObbDir = " + obbDir);
        return obbDir;
    }

    private static String getCurrentVersionObbPath() {
        return sCurrentVersionObbPath;
    }

    private static String getLastModifiedVersionObbPath() {
        return sLastModifiedVersionObbPath;
    }

    /**
     * Valid means the file exists and its length equals OBB_FILE_SIZE exactly; content is verified
     * only later, by per-entry CRC during extraction.
     */
    private static boolean isObbValid(String path) {
        Log.d(TAG, "obb file path = " + path);

        boolean result = false;
        File obbFile = new File(path);

        if (!obbFile.exists()) {
            Log.d(TAG, "obb file does not exist: " + path);
        } else if (CHECK_OBB_FILE_SIZE) {
            Log.d(TAG, "obbFile.length() = " + obbFile.length());
            Log.d(TAG, "OBB_FILE_SIZE = " + OBB_FILE_SIZE);

            if (obbFile.length() != OBB_FILE_SIZE) {
                Log.d(TAG, "obb file length is not valid");
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Unpacks every zip entry into the resource root and throws on the first failing entry, which
     * stops the remaining entries. Listeners see START, one PROGRESS per entry, then COMPLETE or
     * ERROR.
     */
    private static boolean doExtractObb(File obbFile, ObbListener listener) throws Exception {
        ZipResourceFile zipResourceFile = new ZipResourceFile(obbFile.getAbsolutePath());
        ZipEntryRO[] files = zipResourceFile.getAllEntries();
        byte[] buffer = new byte[EXTRACT_BUFFER_SIZE];
        int count = files.length;

        if (listener != null) {
            listener.onMessage(ObbListener.MSG_EXTRACT_START);
        }

        for (int i = 0; i < count; i++) {
            ZipEntryRO entry = files[i];

            // Progress is reported before each entry is handled, so with 4 entries the values are
            // 0, 25, 50 and 75. 100 is never sent; COMPLETE follows instead.
            int progressValue = (int)(i / (float)count * 100);
            if (listener != null) {
                listener.onMessage(ObbListener.MSG_EXTRACT_PROGRESS, progressValue);
            }

            // Entries whose CRC field is -1 are skipped entirely, with no file written for them.
            if (-1 != entry.mCRC32) {
                long length = entry.mUncompressedLength;
                CRC32 crc = new CRC32();
                DataInputStream dis = null;
                OutputStream fos = null;
                File sdFile = null;

                try {
                    Log.d(TAG, "doExtractObb , entry.mFileName = " + entry.mFileName);

                    // Don't extract directory
                    if (entry.mFileName.endsWith(File.separator)) {
                        Log.d(TAG, "doExtractObb , is directory skip");
                    } else {
                        File resourcesRootDir = FileUtils.getResourcesRootDir();
                        String outputFileName = resourcesRootDir.getAbsolutePath()
                                + File.separator + entry.mFileName;
                        Log.d(TAG, "doExtractObb , mFileName = " + outputFileName);

                        // The separator is appended so a sibling such as a directory whose name
                        // merely starts with the root's name does not pass the prefix test.
                        String rootPath = resourcesRootDir.getCanonicalPath();
                        if (!rootPath.endsWith(File.separator)) {
                            rootPath = rootPath + File.separator;
                        }
                        // An entry name with ../ segments resolves outside the root, and the whole
                        // extraction then fails.
                        if (!new File(outputFileName).getCanonicalPath().startsWith(rootPath)) {
                            throw new Exception("Entry is outside of the resources dir: "
                                    + entry.mFileName + "  In file: " + entry.getZipFileName());
                        }

                        File parentDir = new File(outputFileName).getParentFile();
                        if (parentDir != null && !parentDir.exists()) {
                            parentDir.mkdirs();
                        }

                        sdFile = new File(outputFileName);
                        // Any existing file is replaced rather than appended to. Its time is set
                        // to 0 until the copy ends, so a half-written file does not carry the
                        // archive's timestamp.
                        if (sdFile.exists()) {
                            sdFile.delete();
                        }
                        sdFile.createNewFile();
                        sdFile.setLastModified(0);
                        sdFile.setWritable(true);
                        fos = new BufferedOutputStream(new FileOutputStream(sdFile));

                        dis = new DataInputStream(zipResourceFile.getInputStream(entry.mFileName));
                        int curr = 0;
                        while (length > 0) {
                            // readFully demands exactly curr bytes, so a short stream throws
                            // instead of writing a truncated file.
                            curr = (int)(length > buffer.length ? buffer.length : length);
                            dis.readFully(buffer, 0, curr);
                            crc.update(buffer, 0, curr);
                            fos.write(buffer, 0, curr);
                            fos.flush();
                            length -= curr;
                        }

                        // Copying the archive's modification time marks the file as belonging to
                        // this archive version.
                        sdFile.setLastModified(obbFile.lastModified());
                        Log.d(TAG, "doExtractObb , copy to sdFile = " + outputFileName);

                        // The CRC is checked only after the whole entry is written; on a mismatch
                        // the catch below deletes the written file.
                        if (crc.getValue() != entry.mCRC32) {
                            throw new Exception("CRC does not match for entry: " + entry.mFileName
                                    + "  In file: " + entry.getZipFileName());
                        }
                    }
                } catch (Exception e) {
                    Log.d(TAG, "doExtractObb , Exception = " + e, e);
                    if (sdFile != null) {
                        // When an immediate delete fails, removal is deferred to JVM exit so a
                        // corrupt file is not left behind for good.
                        if (!sdFile.delete()) {
                            sdFile.deleteOnExit();
                        }
                    }
                    if (listener != null) {
                        listener.onMessage(ObbListener.MSG_EXTRACT_ERROR);
                    }
                    throw e;
                } finally {
                    CommonUtils.closestream(fos);
                    CommonUtils.closestream(dis);
                }
            }
        }

        if (listener != null) {
            listener.onMessage(ObbListener.MSG_EXTRACT_COMPLETE);
        }
        return true;
    }

    /**
     * Uses double-checked locking. The marker file is tested once without the lock and again after
     * taking it, so a process that waited while another one finished the same archive returns
     * NO_NEED_TO_EXTRACT instead of extracting again.
     */
    private static ResultCode extractObb(String obbFilePath, ObbListener listener) {
        Log.d(TAG, "+++ extractObb() - obbFilePath: " + obbFilePath);
        ResultCode ret = null;
        File timestampeFile = null;

        MultiProcessLock lock = null;

        try {
            File obbFile = new File(obbFilePath);
            // The marker is named after the archive's modification time, so a modification time of
            // 1500 gives a hidden file .1500 in the resource root.
            timestampeFile = getObbTimestampeFile(obbFile.lastModified());

            Log.d(TAG, "isNeedToExtractObb - first check");
            if (timestampeFile.exists()) {
                ret = SuccessCode.NO_NEED_TO_EXTRACT;
                return ret;
            }

            lock = MultiProcessLockManager.getInstance(MultiProcessLockManager.Token.EXTRACT_OBB);
            lock.lock();

            Log.d(TAG, "isNeedToExtractObb - second check");
            if (timestampeFile.exists()) {
                ret = SuccessCode.NO_NEED_TO_EXTRACT;
                return ret;
            }

            // remove old resources
            deleteOldResources();

            Log.d(TAG, "going to extract obb");
            doExtractObb(obbFile, listener);
            // The marker path is resolved again because the resource root was deleted between the
            // two lookups.
            timestampeFile = getObbTimestampeFile(obbFile.lastModified());
            boolean result = timestampeFile.createNewFile();
            Log.d(TAG, "write timestamp: " + timestampeFile.getName() + "  result = " + result);
            ret = SuccessCode.EXTRACT_SUCCESS;
        } catch (Exception e) {
            Log.d(TAG, "Exception = " + e, e);
            // Removing the marker on failure makes the next call extract again instead of trusting
            // a partial tree.
            if (timestampeFile != null) {
                if (!timestampeFile.delete()) {
                    timestampeFile.deleteOnExit();
                }
            }
            ret = FailCode.EXTRACT_FAIL;
        } finally {
            // The lock is released on every path, including both early returns above, because
            // those returns pass through finally.
            if (lock != null) {
                try {
                    lock.unlock();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d(TAG, "--- extractObb() - ret: " + ret);
        return ret;
    }

    /**
     * File.delete removes a directory only when it is empty. A populated tree is first renamed to
     * resources.deleted beside the root and then deleted recursively. If an earlier renamed folder
     * exists and cannot be deleted, the old tree is left in place and extraction writes over it.
     */
    private static void deleteOldResources() throws FileNotFoundException {
        File resourcesRootDir = FileUtils.getResourcesRootDir();
        if (!resourcesRootDir.delete()) {
            Log.d(TAG, "[deleteOldResources] old resources folder exist, try to rename and delete it");
            File renamedRootDir = new File(resourcesRootDir.getParentFile(), "resources.deleted");
            boolean skip = false;
            if (renamedRootDir.exists()) {
                boolean canDeleteRenamedDir = FileUtils.deleteDir(renamedRootDir);
                Log.d(TAG, "[deleteOldResources] rename folder exist, delete it first. result: " + canDeleteRenamedDir);
                if (!canDeleteRenamedDir) {
                    skip = true;
                }
            }
            if (skip) {
                Log.d(TAG, "[deleteOldResources] rename folder is not ready. skip delete old resources");
            } else if (!resourcesRootDir.renameTo(renamedRootDir)) {
                Log.d(TAG, "[deleteOldResources] rename old resources folder fail. skip delete old resources");
            } else {
                boolean deleteResouceResult = FileUtils.deleteDir(renamedRootDir);
                Log.d(TAG, "[deleteOldResources] delete renamed old resources folder result: " + deleteResouceResult);
            }
        }
    }

    /**
     * Throws whatever the resource root lookup throws, so callers such as extractObb treat it as
     * an extraction failure.
     */
    private static File getObbTimestampeFile(long obbFileTimestamp) throws FileNotFoundException {
        return new File(FileUtils.getResourcesRootDir(), "." + obbFileTimestamp);
    }

    /**
     * Runs download callbacks on its own looper. It turns the downloader's messages into listener
     * events and into the flag handshake that releases downloadObb.
     */
    public static class DownloaderThread extends HandlerThread {

        private String DOWNLOAD_TAG = DownloaderThread.class.getSimpleName();

        public static final int MSG_CREATE = 10000;
        public static final int MSG_COMPLETION = 10001;
        public static final int MSG_FAILED = 10002;
        public static final int MSG_PROGRESS = 10003;

        private Context mContext = null;
        private Handler mHandler = null;

        private boolean mCallbackStartDownloading = false;

        private ObbListener mObbListener;

        public void setObbListener(ObbListener l) {
            mObbListener = l;
        }

        public Handler getHandler() {
            return mHandler;
        }

        public DownloaderThread(Context context) {
            super("DownloaderThread");
            mContext = context;
        }

        /**
         * Must run after start, because getLooper waits for the thread's looper to exist.
         */
        private void initHandler() {
            mHandler = new Handler(getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_CREATE:
                            create();
                            break;

                        case MSG_COMPLETION:
                            completion();
                            break;

                        case MSG_FAILED:
                            failed();
                            break;

                        case MSG_PROGRESS:
                            progress(msg.arg1);
                            break;

                        default:
                            super.handleMessage(msg);
                            break;
                    }
                }
            };
        }

        /**
         * Runs on the handler thread when MSG_CREATE arrives.
         */
        final void create() {
            Log.d(TAG, DOWNLOAD_TAG + ", handle MSG_CREATE");
            ObbDownloader downloader = new ObbDownloader(mContext);
            try {
                // mHandler is passed to the downloader; exceptions from startDownload are logged
                // and reported as a failure.
                downloader.startDownload(mHandler);
            } catch (Exception e) {
                Log.d(TAG, DOWNLOAD_TAG + ", MSG_CREATE " + e, e);
                e.printStackTrace();
                // Calling failed directly sets the callback flag and signals, so downloadObb stops
                // waiting even when the download never starts.
                failed();
            }
        }

        /**
         * The flags are written under the in-process side of the shared lock before signalling, so
         * the waiting loop in downloadObb sees the finished result. The listener is called only
         * after the lock is released.
         */
        final void completion() {
            Log.d(TAG, DOWNLOAD_TAG + ", handle MSG_COMPLETION");
            try {
                mDownloadLock.threadLock();
                sDownloaderSuccess = true;
                sGetDownloadCallback = true;
                mDownloadLock.signal();
                Log.d(TAG, DOWNLOAD_TAG + ", downloadObb signal ---");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDownloadLock.threadUnlock();
            }
            if (mObbListener != null) {
                mObbListener.onMessage(ObbListener.MSG_DOWNLOAD_COMPLETE);
            }
        }

        /**
         * Same handshake as completion, with success false, so downloadObb returns false and the
         * caller reports DOWNLOAD_OBB_FAIL.
         */
        final void failed() {
            Log.d(TAG, DOWNLOAD_TAG + ", handle MSG_FAILED");
            try {
                mDownloadLock.threadLock();
                sDownloaderSuccess = false;
                sGetDownloadCallback = true;
                mDownloadLock.signal();
                Log.d(TAG, DOWNLOAD_TAG + ", downloadObb signal ---");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDownloadLock.threadUnlock();
            }
            if (mObbListener != null) {
                mObbListener.onMessage(ObbListener.MSG_DOWNLOAD_ERROR);
            }
        }

        /**
         * MSG_DOWNLOAD_START is sent just before the first progress value of this thread instance.
         * Each downloadObb call builds a new thread, so each download sends START once.
         */
        final void progress(int percentage) {
            Log.d(TAG, DOWNLOAD_TAG + ", handle MSG_GROGRESS");
            if (mObbListener != null) {
                if (!mCallbackStartDownloading) {
                    mCallbackStartDownloading = true;
                    mObbListener.onMessage(ObbListener.MSG_DOWNLOAD_START);
                }
                mObbListener.onMessage(ObbListener.MSG_DOWNLOAD_PROGRESS, percentage);
            }
        }
    }

    /**
     * Blocks the calling thread while the download runs. It holds the cross-process DOWNLOAD_OBB
     * lock so only one process downloads at a time, and it returns the result recorded by
     * completion or failed.
     */
    private static boolean downloadObb(Context googleContext, ObbListener listener) {
        boolean result = false;
        DownloaderThread downloaderThread = null;
        try {
            Log.d(TAG, "downloadObb, lock +");
            mDownloadLock = MultiProcessLockManager
                    .getInstance(MultiProcessLockManager.Token.DOWNLOAD_OBB);
            mDownloadLock.lock();

            // The flags are reset under the lock so results from an earlier download are not
            // reused.
            sDownloaderSuccess = false;
            sGetDownloadCallback = false;
            Handler rec = null;
            downloaderThread = new DownloaderThread(googleContext);
            downloaderThread.setObbListener(listener);
            downloaderThread.start();
            downloaderThread.initHandler();
            rec = downloaderThread.getHandler();

            if (rec != null) {
                Log.d(TAG, "downloadObb, send MSG_CREATE");
                rec.sendEmptyMessage(DownloaderThread.MSG_CREATE);
            }

            // Waits in a loop rather than once, so a wakeup that happens before the callback flag
            // is set keeps it waiting.
            while (!sGetDownloadCallback) {
                Log.d(TAG, "downloadObb, await +++");
                mDownloadLock.await();
            }

        } catch (Exception e) {
            Log.d(TAG, "downloadObb, " + e, e);
        } finally {
            Log.d(TAG, "downloadObb, quit");
            // Quitting the looper ends the helper thread on every path, including when the wait is
            // cut short by an exception.
            if (downloaderThread != null)
                downloaderThread.quit();
            if (mDownloadLock != null) {
                try {
                    mDownloadLock.unlock();
                } catch (IOException e) {
                    Log.d(TAG, "downloadObb, " + e, e);
                    e.printStackTrace();
                }
            }
            Log.d(TAG, "downloadObb, unlock -");
        }

        // If an exception ended the wait early, the flag is still false from the reset above, so
        // the result is false.
        result = sDownloaderSuccess;

        return result;
    }
}
