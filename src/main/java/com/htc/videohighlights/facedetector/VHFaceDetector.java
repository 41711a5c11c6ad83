/*
 * Runs face detection in a native library that is loaded when the class initializes. Input is
 * either a raw byte buffer with its dimensions or an Android Bitmap. The Bitmap path rejects null
 * or zero-sized input with logged errors and an empty array. Otherwise it copies every pixel into
 * an int array and hands that to native code. Results come back as VHFaceInfo arrays.
 */
package com.htc.videohighlights.facedetector;

import android.graphics.Bitmap;
import android.renderscript.RenderScript;
import android.util.Log;

public class VHFaceDetector {
    private static final String TAG = "FaceDetector";
    private RenderScript mRS;

    static {
        Log.d(TAG, "loadLibrary libfacedetector");
        // If the library can't be found, class initialization fails with UnsatisfiedLinkError and
        // neither detection method can be used.
        System.loadLibrary("HMSZero_facedetector");
    }

    /**
     * Passes the buffer and sizes through unchanged, with no checks on the Java side.
     */
    public static VHFaceInfo[] runFaceDetection(byte[] data, int img_width, int img_height) {
        return native_runFaceDetection(data, img_width, img_height);
    }

    private static native VHFaceInfo[] native_runFaceDetection(byte[] data, int img_width, int img_height);

    private static native VHFaceInfo[] native_runBMPFaceDetection(int[] rawData, int w, int h);

    public static VHFaceInfo[] runBMPFaceDetection(Bitmap rawBitmap) {
        VHFaceInfo[] facelist = null;
        if ((rawBitmap == null) || (rawBitmap.getWidth() <= 0) || (rawBitmap.getHeight() <= 0)) {
            //invalid bitmap provided
            Log.e(TAG, "###############################################");
            Log.e(TAG, "runBMPFaceDetection: incorrect bitmap input!!!!");
            if (rawBitmap == null) {
                Log.e(TAG, "bitmap=null!!!!");
            } else {
                Log.e(TAG, "bitmap w=" + rawBitmap.getWidth() + ", h=" + rawBitmap.getHeight());
            }
            Log.e(TAG, "###############################################");
            // Returns an empty array instead of null, so callers can loop over the result without
            // a null check.
            return (new VHFaceInfo[0]);
        }


        //get bmp raw data
        int w = rawBitmap.getWidth();
        int h = rawBitmap.getHeight();
        // Holds one packed ARGB int per pixel; a 640x480 bitmap gives 307200 entries. A stride of
        // w stores the rows back to back.
        int[] rawData = new int[w * h];
        rawBitmap.getPixels(rawData, 0, w, 0, 0, w, h);

        Log.i(TAG, "runBMPFaceDetection: target width=" + w + ", height=" + h);
        if ((rawData == null) || (rawData.length <= 0)) {
            //invalid rawData returned
            Log.e(TAG, "###############################################");
            Log.e(TAG, "runBMPFaceDetection: rawBitmap is invalid!");
            Log.e(TAG, "###############################################");
            return (new VHFaceInfo[0]);
        }

        facelist = native_runBMPFaceDetection(rawData, w, h);
        return facelist;
    }
}
