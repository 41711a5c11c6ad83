/*
 * Finds where device storage and download folders live and tests whether a file path lies under
 * any of them. Two static blocks call the HtcEnvironment library once when the class loads. The
 * first records whether that call works at all. The second caches the phone and removable storage
 * support flags and root paths, leaving false or null wherever a call throws. The download-path
 * getters lazily build lowercased paths from those roots and from the platform's public Downloads
 * directory, and isFileInAllDownloads passes each one to isFileInRoot in turn.
 */
package com.htc.media.aggregator.service.local;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.htc.lib3.android.os.HtcEnvironment;

import java.io.File;
import java.util.Locale;

public class DeviceStorageUtils {
    private static final String TAG = "DeviceStorageManager";
    /**
     * True when the probe call in the static block below returned without throwing; if it is
     * false, isFileInAllDownloads returns false at once.
     */
    private static final boolean mIsHDKLib3Existed;

    static {
        boolean isExisted = true;

        // Only whether hasPhoneStorage throws matters here; its result is discarded and read again
        // in the next static block.
        try {
            HtcEnvironment.hasPhoneStorage();
        } catch (Exception e) {
            isExisted = false;
        }
        mIsHDKLib3Existed = isExisted;
        Log.i(TAG, "[mIsHDKLib3Existed] HDK lib3 is " + (isExisted ? "" : "not ") + "existed");
    }

    public static boolean isHDKExisted() {
        return mIsHDKLib3Existed;
    }

    /**
     * Each of these four is set once in the static block below. If its HtcEnvironment call throws,
     * the error is logged and the value stays false or null, which the getters then return.
     */
    private static final boolean m_bSupportPhoneStorage;
    private static final boolean m_bSupportRemovableStorage;
    private static final String m_szRemovableStoragePath;
    private static final String m_szPhoneStoragePath;
    static {
        boolean bSupport = false;
        try {
            bSupport = HtcEnvironment.hasPhoneStorage();
        } catch (Exception e) {
            Log.e(TAG, "[m_bSupportPhoneStorage] exception : " + e.getMessage());
            e.printStackTrace();
        }
        m_bSupportPhoneStorage = bSupport;

        bSupport = false;
        try {
            bSupport = HtcEnvironment.hasRemovableStorageSlot();
        } catch (Exception e) {
            Log.e(TAG, "[m_bSupportRemovableStorage] exception : " + e.getMessage());
            e.printStackTrace();
        }
        m_bSupportRemovableStorage = bSupport;

        String szRemovableStoragePath = null;
        try {
            szRemovableStoragePath = HtcEnvironment.getRemovableStorageDirectory().getPath();
        } catch (Exception e) {
            Log.e(TAG, "[m_szRemovableStoragePath] exception : " + e.getMessage());
            e.printStackTrace();
        }
        m_szRemovableStoragePath = szRemovableStoragePath;

        szRemovableStoragePath = null;
        try {
            szRemovableStoragePath = HtcEnvironment.getPhoneStorageDirectory().getPath();
        } catch (Exception e) {
            Log.e(TAG, "[m_szPhoneStoragePath] exception : " + e.getMessage());
            e.printStackTrace();
        }
        m_szPhoneStoragePath = szRemovableStoragePath;
    }

    public static String getRemovableStoragePath() {
        return m_szRemovableStoragePath;
    }

    public static String getPhoneStoragePath() {
        return m_szPhoneStoragePath;
    }


    /**
     * These are appended to a storage root, so both the "download" and "downloads" spellings get
     * checked, since isFileInRoot treats them as different folders.
     */
    public static final String FOLDER_DOWNLOADS ="/downloads";
    public static final String FOLDER_DOWNLOAD = "/download";

    /**
     * Lazily filled caches, where null means not yet computed. Each stored value is lowercased
     * with Locale.US so isFileInRoot can compare it with a lowercased file path.
     */
    private static String m_szExternalDownloadPath;
    private static String m_szExternalDownloadsPath;

    private static String m_szRemovableDownloadPath;
    private static String m_szRemovableDownloadsPath;

    private static String m_szPhoneDownloadPath;
    private static String m_szPhoneDownloadsPath;


    public static String getExternalStorageDownloadPath() {
        if (m_szExternalDownloadPath == null) {
            File downloadFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            String downloadPath = downloadFolder.getAbsolutePath();
            m_szExternalDownloadPath = downloadPath.toLowerCase(Locale.US);
        }
        return m_szExternalDownloadPath;
    }

    public static String getExternalStorageDownloadsPath() {
        if (m_szExternalDownloadsPath == null) {
            // Built from the already lowercased singular path, so ".../download" becomes
            // ".../downloads".
            m_szExternalDownloadsPath = getExternalStorageDownloadPath() + "s";
        }
        return m_szExternalDownloadsPath;
    }

    public static String getRemovableStorageDownloadPath() {
        if (m_szRemovableDownloadPath == null) {
            m_szRemovableDownloadPath = (getRemovableStoragePath() + FOLDER_DOWNLOAD).toLowerCase(Locale.US);
        }
        return m_szRemovableDownloadPath;
    }

    public static String getRemovableStorageDownloadsPath() {
        if (m_szRemovableDownloadsPath == null) {
            m_szRemovableDownloadsPath = (getRemovableStoragePath() + FOLDER_DOWNLOADS).toLowerCase(Locale.US);
        }
        return m_szRemovableDownloadsPath;
    }

    public static String getPhoneStorageDownloadPath() {
        if (m_szPhoneDownloadPath == null) {
            m_szPhoneDownloadPath = (getPhoneStoragePath() + FOLDER_DOWNLOAD).toLowerCase(Locale.US);
        }
        return m_szPhoneDownloadPath;
    }

    public static String getPhoneStorageDownloadsPath() {
        if (m_szPhoneDownloadsPath == null) {
            m_szPhoneDownloadsPath = (getPhoneStoragePath() + FOLDER_DOWNLOADS).toLowerCase(Locale.US);
        }
        return m_szPhoneDownloadsPath;
    }


    /**
     * Returns true when szFile lies below the directory szRoot, and requires a '/' right after the
     * root so a sibling folder sharing the prefix does not match. With root "/a/download" (length
     * 11), "/a/download/x.jpg" has '/' at index 11 and matches, while "/a/downloads/x.jpg" has 's'
     * there and does not. A root ending in '/' moves the check back one place onto that slash.
     * Only szFile is lowercased, so the root must already be lowercase. Null or empty arguments,
     * or a file no longer than the root, give false.
     */
    public static boolean isFileInRoot(String szRoot, String szFile, boolean lowerCase) {
        boolean ret = false;
        if (szRoot != null && szRoot.length() > 0 && szFile != null && szFile.length() > 0) {
            int nLengthRoot = szRoot.length();
            int nLengthFile = szFile.length();
            if (nLengthRoot < nLengthFile) {
                int nZero = 0;
                if (szRoot.charAt(nLengthRoot -1) == '/') {
                    nZero--;
                }
                if (nLengthRoot+nZero < nLengthFile && szFile.charAt(nLengthRoot+nZero) == '/') {
                    if (lowerCase) {
                        szFile = szFile.toLowerCase(Locale.US);
                    }
                    ret = szFile.startsWith(szRoot);
                }
            }
        }
        return ret;
    }

    /**
     * Checks the external Downloads folder first, then the removable storage folders if a slot is
     * supported, then the phone storage folders if supported. Each time it tries "download" before
     * "downloads" and stops at the first match.
     */
    public static boolean isFileInAllDownloads(Context context, String szFile) {
        boolean bRet = false;
        do {
            if (szFile == null || szFile.length() <= 0) break;
            else if (!isHDKExisted()) break;

            // bBreak becomes true once a match is found, so each later block runs only while
            // nothing has matched. The first block always runs, because the assignment inside its
            // condition yields false.
            boolean bBreak = true;
            if (!(bBreak = false)) {
                bRet = isFileInRoot(getExternalStorageDownloadPath(), szFile, true);
                if (!bRet) {
                    bRet = isFileInRoot(getExternalStorageDownloadsPath(), szFile, true);
                }
            }
            if (!bBreak && !(bBreak = bRet)) {
                if (m_bSupportRemovableStorage) {
                    bRet = isFileInRoot(getRemovableStorageDownloadPath(), szFile, true);
                    if (!bRet) {
                        bRet = isFileInRoot(getRemovableStorageDownloadsPath(), szFile, true);
                    }
                }
            }
            if (!bBreak && !(bBreak = bRet)) {
                if (m_bSupportPhoneStorage) {
                    bRet = isFileInRoot(getPhoneStorageDownloadPath(), szFile, true);
                    if (!bRet) {
                        bRet = isFileInRoot(getPhoneStorageDownloadsPath(), szFile, true);
                    }
                }
            }
        } while (false);
        return bRet;
    }
}
