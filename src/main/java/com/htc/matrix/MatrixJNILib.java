/*
 * Exposes static native entry points for effect setup, rendering and teardown, plus Java wrappers
 * that turn bitmaps or a strength buffer into ids through TextureUtil before calling the natives.
 * set3DCameraEffect runs through initPredefinedAsset to build a packed id/width/height array, then
 * passes it to the private setup3DCameraEffect. The public setupFilterEffect converts its strength
 * buffer to one id and forwards it to the private native overload. The static initializer loads
 * the native library when the class is first initialized, so the load happens before any native
 * method here can run. Both setup wrappers clear the shared static imgBuff on entry.
 */
package com.htc.matrix;

import android.graphics.Bitmap;

/**
 * Thin bridge to the native library; the Java helpers turn bitmaps and buffers into ids via TextureUtil,
 * then pass the ids on to native calls.
 */
public class MatrixJNILib {
    /**
     * Static, so one value is shared by every caller; set3DCameraEffect and the public
     * setupFilterEffect both set it to null on entry.
     */
    private static int[] imgBuff = null;

    /**
     * Every member is static, so an instance carries no state of its own.
     */
    public MatrixJNILib() {
    }

    /**
     * Packs three ints per bitmap: the id from TextureUtil.createTexture, then width and height. For example, two
     * bitmaps give [id0, w0, h0, id1, w1, h1]. Returns null when the array is null.
     */
    private static int[] initPredefinedAsset(Bitmap[] assetBitmapArray) {
        Log.d(Log.TAG, "MatrixJNILib initPredefinedAsset() +");
        int[] assetIdArray = null;

        if (assetBitmapArray == null) {
            Log.e(Log.TAG, "MatrixJNILib init Predefined Asset - asset bitmap array is null!!");
        } else {
            // An empty bitmap array gives a zero-length result, and the loop below does not run.
            assetIdArray = new int[assetBitmapArray.length * 3];

            for (int i = 0; i < assetBitmapArray.length * 3; i += 3) {
                // i steps by 3, so i / 3 maps a slot back to its bitmap; for example, i = 6 reads
                // bitmap 2.
                assetIdArray[i] = TextureUtil.createTexture(assetBitmapArray[i / 3]);
                if (assetIdArray[i] != 0) {
                    assetIdArray[i + 1] = assetBitmapArray[i / 3].getWidth();
                    assetIdArray[i + 2] = assetBitmapArray[i / 3].getHeight();
                } else {
                    Log.d(Log.TAG, "MatrixJNILib init Predefined Asset - asset bitmap is null!!, texId = 0, width = 0, height = 0");
                    // A zero id leaves a 0, 0, 0 triple, so the native side can tell that entry
                    // failed.
                    assetIdArray[i + 1] = 0;
                    assetIdArray[i + 2] = 0;
                }
            }
            Log.d(Log.TAG, "MatrixJNILib initPredefinedAsset() -");
        }

        return assetIdArray;
    }

    /**
     * Receives the packed triple array built by initPredefinedAsset.
     */
    private static native void setup3DCameraEffect(int effectId, int[] assetIdArray, int imageId);

    private static native void setupFilterEffect(final byte[] rgba, int width, int height, int mNativeId, int depthWidth, int depthHeight, int rotation);

    /**
     * A null array only logs and returns, so the native setup is never called with a null asset
     * list; arg is passed on as the image id.
     */
    public static void set3DCameraEffect(int type, Bitmap[] assetBitmapArray1, int arg) {
        Log.d(Log.TAG, "MatrixJNILib set3DCameraEffect() +");
        int[] assetIdArray = null;
        imgBuff = null;

        if(assetBitmapArray1 == null) {
            Log.e(Log.TAG, "MatrixJNILib set3DCameraEffect() assetBitmapArray is null, force return!!");
        } else {
            // Cannot return null here, because the null case returned above.
            assetIdArray = initPredefinedAsset(assetBitmapArray1);

            setup3DCameraEffect(type, assetIdArray, arg);

            Log.d(Log.TAG, "MatrixJNILib set3DCameraEffect() -");
        }
    }

    public static native void render();

    public static native void setRenderTarget(int frameTexId, int sampler, int backTexId);

    public static native void initCommon(byte[] depth_buffer, int depth_w, int depth_h,
                                         int rotation, int mode, int image_w, int image_h,
                                         int option, boolean autoThreshold);

    public static native void setVideoHighLightMode(boolean highlight);

    /**
     * The return value is whatever the native side gives back for the given animation id.
     */
    public static native int playAnimationTime(int animationID);

    /**
     * Only element 0 is used, and any later bitmaps are ignored; an empty, non-null array throws
     * ArrayIndexOutOfBoundsException at predefinedAssets[0].
     */
    public static void setEffectAssets(int effectId, Bitmap[] predefinedAssets) {
        Log.d(Log.TAG, "MatrixJNILib setEffectAssets()");

        if (predefinedAssets == null) {
            Log.e(Log.TAG, "MatrixJNILib setEffectAssets() predefinedAssets is null, force return!!");
        } else {
            if (predefinedAssets != null) {
                // Sends the new texture id together with the first bitmap's own width and height.
                setEffectTexture(effectId, TextureUtil.createTexture(predefinedAssets[0]), predefinedAssets[0].getWidth(), predefinedAssets[0].getHeight());
            }
        }
    }

    public static native void Destroy();
    public static native void setDepthRange(int arg1, int arg2);
    public static native void setEffectTexture(int effectId, int imgId, int width, int height);
    public static native void setForegrounderPoint(float x, float y);

    /**
     * The native overload receives the id from TextureUtil.createLuminanceTexture for the strength buffer, along with the
     * strength width and height. depthWidth and depthHeight here are only logged.
     */
    public static void setupFilterEffect(byte[] depthBuffer, int depthWidth, int depthHeight, byte[] strengthBuffer, int strengthWidth, int strengthHeight, int rotation) {
        Log.d("Matrix", "setupFilterEffect in ");
        imgBuff = null;
        Log.d("Matrix", "setupFilterEffect:  depthBuffer: " + depthBuffer + " W:" + depthWidth + " H:" + depthHeight + " strengthBuffer:" + strengthBuffer + " W:" + strengthWidth + " H:" + strengthHeight);
        // The returned id takes the int slot in the native call below.
        int strengthTexId = TextureUtil.createLuminanceTexture(strengthBuffer, strengthWidth, strengthHeight);
        Log.d("Matrix", "strengthTexId is " + strengthTexId);
        // Overload resolution picks the private native, because the fourth argument is an int
        // rather than the byte array this method takes.
        setupFilterEffect(depthBuffer, depthWidth, depthHeight, strengthTexId, strengthWidth, strengthHeight, rotation);

        Log.d("Matrix", "setupFilterEffect out ");
    }

    static {
        // Runs once, on class initialization; if the library fails to load, loadLibrary throws
        // UnsatisfiedLinkError and every later native call here is unusable.
        System.loadLibrary("HMSZero_libMatrix");
    }

    public static enum DepthRefineResult {
        NO_ERROR,
        INVALID_BUFFER,
        INVALID_MASK;

        /**
         * Enum constructors are implicitly private, so this adds nothing beyond the three
         * constants with ordinals 0 to 2.
         */
        private DepthRefineResult() {
        }
    }
}
