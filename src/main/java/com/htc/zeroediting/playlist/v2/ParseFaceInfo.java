/*
 * Prepares bitmap decode options and finds faces in bitmaps, returning face rectangles as
 * fractions of the image size. setDecodeOptions reads an image's dimensions and picks a sample
 * size. It reads them from a BMP header for .bmp paths, or from a bounds-only decode otherwise.
 * findHumanFacesRect shrinks an ARGB_8888 bitmap so its longer side is at most 640, runs the face
 * detector and maps the results back to fractions. Results are kept per URL in an LruCache
 * supplied through setFaceCache, which must be called before findHumanFacesRect. The decode limits
 * are static, so a change made through one instance applies to all.
 */
package com.htc.zeroediting.playlist.v2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.util.Log;
import android.util.LruCache;

import com.htc.media.internal.BMPLoader;
import com.htc.media.internal.BMPLoader.BitmapHeader;
import com.htc.videohighlights.facedetector.VHFaceDetector;
import com.htc.videohighlights.facedetector.VHFaceInfo;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;

public class ParseFaceInfo {
    private static final String TAG = "ParseFaceInfo";
    /**
     * Longest side, in pixels, that a bitmap handed to the face detector may have; larger ones are
     * scaled down to it.
     */
    private static final int MAX_FDETECTION_BITMAP_BIGSIDE = 640;
    /**
     * Decode limit used for inSampleSize; raised to 960, and the height to 540, when inNativeAlloc
     * can't be set.
     */
    private static int MAX_BITMAP_WIDTH = 480;
    private static int MAX_BITMAP_HEIGHT = 270;

    /**
     * Null until setFaceCache is called; findHumanFacesRect uses it without a check.
     */
    private LruCache<String, ArrayList<RectF>> mFaceDetectionCache = null;
    public ParseFaceInfo() {}

    /**
     * Mutable box that lets scaleDownBitmapForFD return its scaling ratio alongside the bitmap.
     */
    private static class DoubleHolder {
        public double value;
    }

    /**
     * Scales the bitmap so its longer side becomes 640, keeping the aspect ratio, and writes the
     * divisor into value; bitmaps within the limit come back unchanged with ratio 1.0. The shorter
     * side is truncated, then raised to an even number, e.g. 1280x722 gives ratio 2.0, 361 becomes
     * 362, result 640x362.
     */
    private static Bitmap scaleDownBitmapForFD(Bitmap bitmap,DoubleHolder value) {
        int imangeWidth, imageHeight, imageLargeSide,imageSmallSide;

        imangeWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        int ratiobase = 1;
        value.value = 1.0;

        // ratiobase records which side is longer so the scaled width and height go back in the
        // right order; square images take the else branch.
        if (imangeWidth > imageHeight) {
            ratiobase = 1;
            imageLargeSide = imangeWidth;
            imageSmallSide = imageHeight;
        } else {
            ratiobase = 0;
            imageLargeSide = imageHeight;
            imageSmallSide = imangeWidth;
        }

        if (imageLargeSide > MAX_FDETECTION_BITMAP_BIGSIDE) {
            value.value = (double) imageLargeSide / (double) MAX_FDETECTION_BITMAP_BIGSIDE;
            imageSmallSide=(int) (imageSmallSide/value.value);
            if (imageSmallSide % 2 != 0) {
                imageSmallSide++;
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, ratiobase == 1 ? MAX_FDETECTION_BITMAP_BIGSIDE : imageSmallSide, ratiobase == 1 ? imageSmallSide : MAX_FDETECTION_BITMAP_BIGSIDE, false);
        }

        return bitmap;
    }

    /**
     * Fills opts for a later decode of path: sets inNativeAlloc by reflection when possible, reads
     * the image size, chooses inSampleSize and leaves inJustDecodeBounds false. For a 3000x2000
     * image the sample size is ceil(3000/480)=7, or ceil(3000/960)=4 once the limit is raised.
     */
    public void setDecodeOptions(String path, BitmapFactory.Options opts) {
        try {
            Field mInNativeAlloc = BitmapFactory.Options.class.getField("inNativeAlloc");
            mInNativeAlloc.setBoolean(opts, true);

        } catch (IllegalAccessException ie) {
            ie.printStackTrace();
            // Without inNativeAlloc the larger limits apply, which gives smaller sample sizes.
            MAX_BITMAP_WIDTH = 960;
            MAX_BITMAP_HEIGHT = 540;
            //Can't access inNativeAlloc
        } catch (NoSuchFieldException nfe) {
            nfe.printStackTrace();
            MAX_BITMAP_WIDTH = 960;
            MAX_BITMAP_HEIGHT = 540;
            //BitmapFactory.Options doesn't have field inNativeAlloc
        }

        // begin: get image size
        opts.inJustDecodeBounds = true;
        BitmapHeader header = null;
        // ONLY for processing bitmap file.
        if (path.toLowerCase(Locale.getDefault()).endsWith(".bmp")) {
            BMPLoader ldr = new BMPLoader();
            try {
                BufferedInputStream bufInStream = new BufferedInputStream(new FileInputStream(path));
                header = ldr.getBMPImageHeader(bufInStream);
                bufInStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // BMP heights are negative for top-down row order, hence the absolute value; without a
        // header, a bounds-only decode fills outWidth and outHeight.
        if(header != null) {
            opts.outWidth = header.mWidth;
            opts.outHeight = Math.abs(header.mHeight);
        }
        else {
            BitmapFactory.decodeFile(path, opts);
        }
        //end: get image size

        if (opts.outWidth > MAX_BITMAP_WIDTH || opts.outHeight > MAX_BITMAP_WIDTH) {
            opts.inSampleSize = (int) Math.ceil(Math.max(opts.outWidth, opts.outHeight) / (float) MAX_BITMAP_WIDTH);
        }
        Log.d(TAG, "opts.inSampleSize = " + opts.inSampleSize);
        opts.inJustDecodeBounds = false;

    }

    /**
     * Returns the faces in bmp as fractional rectangles cached under url; a cached list is
     * returned as the same object. An empty bitmap or one that is not ARGB_8888 yields an empty
     * list. That list is not cached, so a later call tries again.
     */
    public ArrayList<RectF> findHumanFacesRect(String url, Bitmap bmp) {
        ArrayList<RectF> ret = new ArrayList<RectF>();
        Object cache = mFaceDetectionCache.get(url);
        if (cache == null || !(cache instanceof ArrayList<?>)) {
            int inputWidth = bmp.getWidth();
            int inputHeight = bmp.getHeight();

            // Sanity check
            final boolean initialCheckFailed
                    = (inputWidth <= 0) || (inputHeight <= 0)
                    || (bmp.getConfig() != Bitmap.Config.ARGB_8888);
            if (initialCheckFailed) {
                Log.e(TAG, "ERROR: unexpected bitmap format! Detection aborted");
            } else {
                DoubleHolder scalingRatio = new DoubleHolder();
                Bitmap scaledInput = scaleDownBitmapForFD(bmp, scalingRatio);
                VHFaceInfo[] detectedFaces = VHFaceDetector.runBMPFaceDetection(scaledInput);
                if (! scaledInput.equals(bmp)) {
                    // Only recycle scaledInput if it is a different bitmap,
                    // i.e. rescaling has been done
                    scaledInput.recycle();
                }
                Log.i(TAG, "scalingRatio=" + scalingRatio.value);

                // Dividing by the scaled size makes coordinates independent of the scaling, e.g.
                // face_x 160 and face_w 64 in a 640-wide input give left 0.25 and right 0.35.
                for (VHFaceInfo detectedFace : detectedFaces) {
                    // Reverse mapping multiple rectangles in the scaled one to
                    // the original one.
                    // Normalize the entire rectangle in advance
                    float rectL = (float) (detectedFace.face_x) / scaledInput.getWidth();
                    float rectT = (float) (detectedFace.face_y) / scaledInput.getHeight();
                    float rectR = (float) (detectedFace.face_x + detectedFace.face_w) / scaledInput.getWidth();
                    float rectB = (float) (detectedFace.face_y + detectedFace.face_h) / scaledInput.getHeight();
                    RectF rect = new RectF(rectL, rectT, rectR, rectB);
                    ret.add(rect);
                }
                // The cached list is the one returned, so callers share it with the cache.
                mFaceDetectionCache.put(url, ret);
            }
        } else {
            ret = (ArrayList<RectF>)cache;
        }
        return ret;
    }

    //SETTER of FaceCache
    public void setFaceCache(LruCache<String, ArrayList<RectF>> faceCache) {
        mFaceDetectionCache = faceCache;
    }
}
