/*
 * Reads and writes extra metadata entries in video files through HtcSVWriter and HtcZoeExtractor,
 * keyed by the tags "SVMD", "BITR" and "FDRT". mergeUserData writes all three in one call. Each
 * extract method opens its own HtcZoeExtractor on the path, reads one value and releases it. They
 * return null, -1 or false when the path is empty or reading fails.
 */
package com.htc.trimslow.utils;

import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.htc.lib1.media.zoe.HtcSVWriter;
import com.htc.lib1.media.zoe.HtcZoeExtractor;
import com.htc.trimslow.utils.videohyperlapse.HyperlapseConverter;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class HtcZoeUtil {

    private static final String TAG = HyperlapseConverter.class.getSimpleName();

    /**
     * Returns false without writing when the path is empty or userData is null. The map pairs
     * "SVMD" with userData, "BITR" with bitrate and "FDRT" with frameDropRatio, the same keys the
     * extract methods read.
     */
    public static boolean mergeUserData(String outputPath,
                                        byte[] userData,
                                        int bitrate,
                                        int frameDropRatio,
                                        ParcelFileDescriptor parcelFileDescriptor) {
        boolean ret = false;
        if (outputPath != null && !outputPath.isEmpty() && userData != null) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("SVMD", userData);
            hashMap.put("BITR", bitrate);
            hashMap.put("FDRT", frameDropRatio);
            try {
                // The descriptor overload is used only above API 26, outside external storage, and
                // when a descriptor was given; otherwise the path-only overload is called.
                if (parcelFileDescriptor != null && !CommonUtils.isInExtStorage(outputPath) && Build.VERSION.SDK_INT > 26) {
                    ret = HtcSVWriter.mergeUserData(outputPath, hashMap, parcelFileDescriptor);
                } else {
                    ret = HtcSVWriter.mergeUserData(outputPath, hashMap);
                }
                // The file length is read only for the log line.
                File testFile = new File(outputPath);
                DLog.d(TAG, "mergeUserData file.length: " + testFile.length());

            } catch (IOException e) {
                e.printStackTrace();
            }
            DLog.d(TAG, "mergeUserData result is " + ret);
        }
        return ret;
    }

    public static byte[] extractMotionData(String videoInputPath) {
        byte data[] = null;
        if (videoInputPath != null && !videoInputPath.isEmpty()) {
            HtcZoeExtractor zoeExtractor = new HtcZoeExtractor();
            try {
                zoeExtractor.setDataSource(videoInputPath);
                // Reads the first "SVMD" entry, index 0, as raw bytes; data stays null if
                // setDataSource or the read throws.
                data = zoeExtractor.extractHtcDataByIndexAsByteArray("SVMD", 0);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            // Release runs after both success and the caught exceptions, so the extractor is freed
            // on those paths.
            if (zoeExtractor != null)
                zoeExtractor.release();
        }
        return data;
    }

    public static int extractBitrate(String videoInputPath) {
        // -1 is returned for an empty path, where no extractor is created, and for a failed read.
        int bitrate = -1;
        if (videoInputPath != null && !videoInputPath.isEmpty()) {
            HtcZoeExtractor zoeExtractor = new HtcZoeExtractor();

            try {
                zoeExtractor.setDataSource(videoInputPath);
                bitrate = zoeExtractor.extractHtcMetadataAsInt("BITR");
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            if (zoeExtractor != null)
                zoeExtractor.release();
            Log.d(TAG, "BitRate is = " + bitrate);
        }
        return bitrate;
    }

    //get the drop ratio
    public static int extractSemiVideoDropRatio(String videoInputPath) {
        // Reads the "FDRT" entry that mergeUserData writes from frameDropRatio; -1 for an empty
        // path or a failed read.
        int dropRatio = -1;
        if (videoInputPath != null && !videoInputPath.isEmpty()) {
            HtcZoeExtractor zoeExtractor = new HtcZoeExtractor();
            try {
                zoeExtractor.setDataSource(videoInputPath);
                dropRatio = zoeExtractor.extractHtcMetadataAsInt("FDRT");
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            if(zoeExtractor != null)
                zoeExtractor.release();
            Log.d(TAG, "dropRatio is = " + dropRatio);
        }
        return dropRatio;
    }

    /**
     * Asks the extractor whether the file is a semi video; false for an empty path or a failed
     * read.
     */
    public static boolean isSemiVideo(String videoInputPath) {
        boolean isSemiVideo = false;
        if (videoInputPath != null && !videoInputPath.isEmpty()) {
            HtcZoeExtractor zoeExtractor = new HtcZoeExtractor();

            try {
                zoeExtractor.setDataSource(videoInputPath);
                isSemiVideo = zoeExtractor.isSemiVideo();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            if (zoeExtractor != null)
                zoeExtractor.release();
            Log.d(TAG, "IsSemiVideo = " + isSemiVideo);
        }
        return isSemiVideo;
    }
}
