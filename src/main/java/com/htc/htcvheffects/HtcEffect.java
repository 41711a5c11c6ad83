/*
 * Runs a native effects engine as a node in the visual transform graph. prepare creates the engine
 * once, from the target size, the resource path and the filter init parameters, and release frees
 * it. Each transform call binds the callback's default render target. When the pins have changed,
 * it also reloads per-pin source data (size, rotation, faces, duration) into mSource, picks a
 * layout and an automatic scale or pan from source 0, and sends per-pin orientations; it then
 * renders source 0's texture. Transforms given to setTransform are cloned into a queue, made of a
 * static flag and one instance field, and reach the engine through passEffect, which fits their
 * points and ratios to the face data or scale bounds and then empties the queue. The forwarding
 * set and stop calls only log a warning while no engine exists, and the queue flag, the MPOV flag
 * and the minimum scale are static, so all instances share them.
 */
package com.htc.htcvheffects;

import android.graphics.RectF;
import android.opengl.GLES20;
import android.util.Log;

import com.htc.htcvheffct.enums.EnumTransform;
import com.htc.htcvheffects.formats.ColorFormat;
import com.htc.htcvheffects.formats.FilterFormat;
import com.htc.htcvheffects.formats.LayoutFormat;
import com.htc.htcvheffects.formats.PreprocessFormat;
import com.htc.htcvheffects.formats.TransformFormat;
import com.htc.htcvheffects.formats.TransitionFormat;
import com.htc.videoengine.common.Common;
import com.htc.videoengine.common.VisualFormat;
import com.htc.videoengine.interfaces.IPropertyBag$NotFoundException;
import com.htc.videoengine.interfaces.IVisualTransformNode$ITargetCallback;
import com.htc.videoengine.interfaces.IVisualTransformNode$ITargetCallback$Target;
import com.htc.videoengine.interfaces.ISuspendableNode;
import com.htc.videoengine.interfaces.OnNodeResumedListener;
import com.htc.videoengine.vtransform.VisualTransformNode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

public class HtcEffect
extends VisualTransformNode
implements IHtcEffects, ISuspendableNode
{
    /**
     * Each vertex in mTriangleVerticesData takes five floats, 20 bytes: position x, y, z at float
     * offset 0 and texture u, v at float offset 3.
     */
    private static final int TRIANGLE_VERTICES_DATA_STRIDE_BYTES = 20;
    private static final int TRIANGLE_VERTICES_DATA_UV_OFFSET = 3;
    private static final int TRIANGLE_VERTICES_DATA_POS_OFFSET = 0;
    private static final int FLOAT_SIZE_BYTES = 4;
    private static final int LAYOUT_FULL_SCREEN = 0;
    private static final int LAYOUT_PORTRAIT_RIGHT = 2;
    private static final int LAYOUT_NUMBER = 3;
    private static final String LOG_TAG = "HtcEffect";
    private static final int DEBUG_LEVEL = 3;
    /**
     * Four vertices of a full-screen quad in clip space, ordered bottom-left, bottom-right,
     * top-left, top-right, with texture coordinates running from 0 to 1 across the same corners.
     */
    private final float[] mTriangleVerticesData = { -1.0f, -1.0f, 0.0f, 0.0f, 0.0f, 1.0f, -1.0f, 0.0f, 1.0f, 0.0f, -1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f };
    /**
     * Direct buffer in native byte order that holds a copy of mTriangleVerticesData; the
     * constructor rewinds it to position 0 so a reader starts at the first vertex.
     */
    private final FloatBuffer mTriangleVertices;
    /**
     * Positions go through uMVPMatrix and texture coordinates through uSTMatrix, so the ST matrix
     * can rotate or flip sampling without moving the geometry.
     */
    private static final String VERTEX_SHADER = "uniform mat4 uMVPMatrix;\nuniform mat4 uSTMatrix;\nattribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying vec2 vTextureCoord;\nvoid main() {\n  gl_Position = uMVPMatrix * aPosition;\n  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n}\n";
    /**
     * The OES variant samples an external image texture and needs the GL_OES_EGL_image_external
     * extension; the 2D variant below is the same pass-through for an ordinary sampler2D.
     */
    private static final String FRAGMENT_SHADER_OES = "#extension GL_OES_EGL_image_external : require\nprecision highp float;\nvarying vec2 vTextureCoord;\nuniform samplerExternalOES sTexture;\nvoid main() {\n  gl_FragColor = texture2D(sTexture, vTextureCoord);\n}\n";
    private static final String FRAGMENT_SHADER_2D = "precision highp float;\nvarying vec2 vTextureCoord;\nuniform sampler2D sTexture;\nvoid main() {\n  gl_FragColor = texture2D(sTexture, vTextureCoord);\n}\n";
    /**
     * Static, so all instances share it. It is written from nativeIsMPOVEnable each time prepare
     * creates an engine. transform feeds every pin's texture to the engine only when the value is
     * 1 and more than one pin exists.
     */
    public static int IS_MPOV_ON;
    /**
     * Percent coordinates (50 each). Divided by 100 they give the centre 0.5, which
     * calculateBoundary maps to an offset of 0 at any scale.
     */
    public static int CENTERX;
    public static int CENTERY;
    /**
     * Orientation codes 0 to 3, which getOrientationFromDegree picks for 0, 90, 180 and 270
     * degrees before they go to the engine through setOrientation.
     */
    public static int TEXTURE_COORDS_ORIENTATION_0;
    public static int TEXTURE_COORDS_ORIENTATION_90;
    public static int TEXTURE_COORDS_ORIENTATION_180;
    public static int TEXTURE_COORDS_ORIENTATION_270;
    /**
     * Ratios that faceTransform writes into zoom transforms: 1.0 as the start of a zoom-in, and
     * 1.2 as its end and as both ends of a constant zoom.
     */
    public static float MAX_ZOOM_RATIO;
    public static float MIN_ZOOM_RATIO;
    /**
     * Static shared scale. processExpectScale stores the cover scale here, passEffect replaces it
     * on the no-face path, and faceTransform reads whichever value any instance wrote last.
     */
    public static float minScaleRatio;
    /**
     * Static half of the transform queue. It is true while mQueueTransform holds a clone from
     * setTransform, and abandonEffect clears both; because it is static, another instance's
     * abandonEffect also clears it.
     */
    public static boolean mIsQueueTransform;
    /**
     * Default for mSTMatrix. The array is shared, so writing into mSTMatrix while it still points
     * here would change the constant for every instance.
     */
    public static final float[] IDENTITY_MATRIX;
    /**
     * Read in OpenGL column-major order, this matrix maps a coordinate (x, y) to (x, 1 - y),
     * flipping texture space vertically.
     */
    public static final float[] FLIP_MATRIX;
    /**
     * Length of mTopTimeArray, the number of slowest frame times kept when benchmarking. The
     * static block sets it to 10 before any constructor reads it.
     */
    private static int mNumOfTop;
    /**
     * Pan speed factor used as offset = duration / 1000 / 33 * 0.00555; a duration value of
     * 6,000,000 gives about 1.009.
     */
    private static float mTranslateSpeedPerFrame;
    /**
     * GL program id, 0 when none. release and every pin change delete it if it is nonzero, and the
     * pin change then resets it to 0.
     */
    private int mProgram;
    private int muMVPMatrixHandle;
    private int muSTMatrixHandle;
    private int maPositionHandle;
    private int maTextureHandle;
    private final boolean isUseHtcEffect = true;
    /**
     * Both flags only go from false to true, inside transform: the filter flag on the first call
     * that reaches the render steps, the transform flag once currentTime passes 2,000,000.
     */
    private boolean mIsFilterStarted;
    private boolean mIsTransformStared;
    /**
     * False from the constructor. When it is true, prepare zeroes the counters, transform logs and
     * records each call's time, and release logs the average and the top times.
     */
    private boolean mPerformanceBench;
    private int mFrameCount;
    private int mTimeSum;
    /**
     * Slowest call times in descending order. Each new time replaces the last, smallest entry if
     * it is larger, and the array is then sorted again.
     */
    private Integer[] mTopTimeArray;
    /**
     * Wall-clock milliseconds at the start of the current transform call and after its render;
     * their difference is the time recorded for the frame.
     */
    private long mBeforeRender;
    private long mAfterRender;
    /**
     * Draws the portrait layout type, 1 or 2, in processPortraitLayout.
     */
    private Random mRandomGenerator;
    /**
     * Reused LayoutFormat that the layout code changes in place; its current type is the starting
     * point of processPortraitLayout's random draw.
     */
    private LayoutFormat layoutFormat;
    /**
     * VERTICAL_OFFSET (0.25) moves Ken Burns start points away from the face in faceTransform;
     * VERTICAL_SOURCE_START (-0.1) is the end y of the portrait pan without faces in
     * processLayout.
     */
    private float VERTICAL_OFFSET;
    private float VERTICAL_SOURCE_START;
    /**
     * Layout type codes 3 and 4; processLayout sends 4 for portrait stills.
     */
    private int LAYOUT_PORTRAIT_THREE_LAYERS;
    private int LAYOUT_PORTRAIT_BLUR;
    /**
     * Clone of the last transform given to setTransform, held until passEffect sends it; see
     * mIsQueueTransform.
     */
    private TransformFormat mQueueTransform;
    /**
     * resume notifies it with a null argument.
     */
    private OnNodeResumedListener mOnResumedListener;
    private final float[] mMVPMatrix;
    /**
     * Starts as IDENTITY_MATRIX; setSTMatrix swaps in the caller's array by reference.
     */
    private float[] mSTMatrix;
    /**
     * Native engine, null before prepare and after release. Each forwarding method checks it and
     * returns with a warning while it is null.
     */
    private NativeEffectsHelper mEffectsNativeHelper;
    /**
     * Sent to the engine as Source-file-directory only when prepare creates the engine, so this
     * class does not send later changes.
     */
    private String mResourcesPath;
    /**
     * Read by nativeInit in prepare. setFilterParameter must run before the engine is created for
     * its values to take part in that call.
     */
    public HtcEffect$FilterInitParameter mFilterInitParameter;
    /**
     * Fixes the length of mSource at construction. prepare and transform index mSource by pin, so
     * pin indexes must stay below this value.
     */
    public int MAX_TEXTURE_SUPPORT;
    /**
     * Per-pin source state, all null until prepare fills each slot with a fresh SourceInformation.
     * Slot 0 drives the layout, the transforms and the render.
     */
    public HtcEffect$SourceInformation[] mSource;
    /**
     * Output size, 0 until the first pin change copies the target format's size through
     * onViewSizeChange. The viewport and the layout scale math use it.
     */
    public int mOutputWidth;
    public int mOutputHeight;
    
    /**
     * Stores the caller's array itself, not a copy.
     */
    public void setSTMatrix(float[] stMatrix)
    {
        this.mSTMatrix = stMatrix;
    }
    
    /**
     * Only sets defaults; prepare creates the engine and the mSource entries later.
     */
    public HtcEffect()
    {
        this.mIsFilterStarted = false;
        this.mIsTransformStared = false;
        this.mPerformanceBench = false;
        this.mTopTimeArray = new Integer[HtcEffect.mNumOfTop];
        this.mBeforeRender = 0L;
        this.mAfterRender = 0L;
        this.mRandomGenerator = new Random();
        this.layoutFormat = new LayoutFormat();
        this.VERTICAL_OFFSET = 0.25f;
        this.VERTICAL_SOURCE_START = -0.1f;
        this.LAYOUT_PORTRAIT_THREE_LAYERS = 3;
        this.LAYOUT_PORTRAIT_BLUR = 4;
        this.mQueueTransform = null;
        this.mOnResumedListener = null;
        this.mMVPMatrix = new float[16];
        this.mSTMatrix = HtcEffect.IDENTITY_MATRIX;
        this.mResourcesPath = "/sdcard/Android/data/com.htc.zeroediting/files";
        this.mFilterInitParameter = new HtcEffect$FilterInitParameter();
        this.MAX_TEXTURE_SUPPORT = 6;
        this.mSource = new HtcEffect$SourceInformation[this.MAX_TEXTURE_SUPPORT];
        this.mOutputWidth = 0;
        this.mOutputHeight = 0;
        this.setName("HtcEffect");
        (this.mTriangleVertices = ByteBuffer.allocateDirect(this.mTriangleVerticesData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()).put(this.mTriangleVerticesData).position(0);
    }
    
    /**
     * Creates the engine only if none exists: it passes the resource path, then calls nativeInit
     * with the target width and height and mFilterInitParameter, so those must be set beforehand.
     * Every call replaces all mSource slots with fresh objects, even when an existing engine is
     * kept, which drops face data and scale from earlier pin changes. super.prepare runs last.
     */
    public void prepare() throws Common.CommonException {
        Log.d("HtcEffect", "prepase");
        if (this.mEffectsNativeHelper == null) {
            Log.d("HtcEffect", "there is no effect engine, start to create it.");
            this.mEffectsNativeHelper = new NativeEffectsHelper();
            this.mEffectsNativeHelper.nativeSetParameter("Source-file-directory", this.mResourcesPath);
            this.mEffectsNativeHelper.nativeInit(this.mTargetFormat.getWidth(), this.mTargetFormat.getHeight(), this.mFilterInitParameter, false);
            HtcEffect.IS_MPOV_ON = this.mEffectsNativeHelper.nativeIsMPOVEnable();
            Log.d("HtcEffect", "IS_MPOV_ON = " + HtcEffect.IS_MPOV_ON);
            if (HtcEffect.IS_MPOV_ON == 1) {
                Log.d("HtcEffect", "mpov on ! ");
            }
            else {
                Log.d("HtcEffect", "mpov off ! ");
            }
        }
        for (int i = 0; i < this.MAX_TEXTURE_SUPPORT; ++i) {
            this.mSource[i] = new HtcEffect$SourceInformation(this);
        }
        // The benchmark counters are cleared on each prepare, so the average logged in release
        // covers only the frames since then.
        if (this.mPerformanceBench) {
            this.mFrameCount = 0;
            this.mTimeSum = 0;
            for (int j = 0; j < HtcEffect.mNumOfTop; ++j) {
                this.mTopTimeArray[j] = 0;
            }
        }
        super.prepare();
    }
    
    /**
     * Accepts texture format 1 only with pixel format 6407, and texture format 2 with any pixel
     * format. Any other input throws CommonException with code -1 before the base class sees it;
     * for example, format 1 with any other pixel format throws.
     */
    public void setInput(final int targetTexturePin, final VisualFormat targetFormat) throws Common.CommonException {
        if (targetFormat.getTextureFormat() != 1 && targetFormat.getTextureFormat() != 2) {
            throw new Common.CommonException("Texture format does not support", -1);
        }
        if (targetFormat.getTextureFormat() == 1 && targetFormat.getPixelFormat() != 6407) {
            throw new Common.CommonException("Pixel format does not support", -1);
        }
        super.setInput(targetTexturePin, targetFormat);
    }
    
    /**
     * Reports pixel format 6407 on texture format 1, the one pairing that setInput accepts for
     * format 1; width and height are not set here.
     */
    public VisualFormat getOutputFormat() {
        final VisualFormat out = new VisualFormat();
        out.setPixelFormat(6407);
        out.setTextureFormat(1);
        return out;
    }
    
    /**
     * Deletes the GL program if one exists, then releases the engine and sets it to null, so later
     * calls fall back to their no-engine warnings. It logs the benchmark results when benchmarking
     * is on and ends with super.release.
     */
    public void release() {
        if (this.mProgram != 0) {
            GLES20.glDeleteProgram(this.mProgram);
        }
        Log.d("HtcEffect", "release");
        if (this.mEffectsNativeHelper != null) {
            this.mEffectsNativeHelper.release();
            this.mEffectsNativeHelper = null;
        }
        if (this.mPerformanceBench) {
            Log.d("HtcEffect", "average time:" + this.mTimeSum / this.mFrameCount);
            // Sorted in descending order, so the logged list starts with the slowest frame.
            final Comparator<Integer> comparator = Collections.reverseOrder();
            Arrays.sort(this.mTopTimeArray, comparator);
            Log.d("HtcEffect", "TOP " + HtcEffect.mNumOfTop + " time consumption:");
            for (int i = 0; i < HtcEffect.mNumOfTop; ++i) {
                Log.d("HtcEffect", "      " + this.mTopTimeArray[i]);
            }
        }
        super.release();
    }
    
    /**
     * Copies the target format's size into mOutputWidth and mOutputHeight even when no engine
     * exists, then passes the new size to the engine.
     */
    private void onViewSizeChange() {
        if (this.mOutputWidth != this.mTargetFormat.getWidth() || this.mOutputHeight != this.mTargetFormat.getHeight()) {
            this.mOutputWidth = this.mTargetFormat.getWidth();
            this.mOutputHeight = this.mTargetFormat.getHeight();
        }
        if (this.mEffectsNativeHelper == null) {
            Log.w("HtcEffect", "onViewSizeChange: there is no effect engine, just return.");
            return;
        }
        Log.d("HtcEffect", "output size change w: " + this.mOutputWidth + " h: " + this.mOutputHeight);
        this.mEffectsNativeHelper.changeViewSize(this.mOutputWidth, this.mOutputHeight);
    }
    
    /**
     * Chooses the layout from source 0 alone. A still that is taller than wide gets the portrait
     * layout, plus a 5000 ms vertical pan if its base scale grew above 1. A still that is not
     * taller than wide gets a full-screen layout plus processExpectScale. A video gets only the
     * full-screen layout, and no transform is sent for it.
     */
    private void processLayout() {
        final float orientedW = this.mSource[0].mWidth;
        if (this.mSource[0].mHeight > orientedW && this.mSource[0].mIsStill) {
            Log.d("HtcEffect", "[AUTOPROCESS] enable portrait layout");
            // Sets the base scale, focus, size and pan offset; the blur type set next replaces
            // its layout type.
            this.processPortraitLayout();
            // Type 4 replaces the random type that processPortraitLayout left in layoutFormat
            // while keeping its focus and size; setLayout sends the result again.
            this.layoutFormat.setLayoutType(this.LAYOUT_PORTRAIT_BLUR);
            this.setLayout(this.layoutFormat);
            // Clears any queued transform, so transform does not pass a queued transform to the
            // engine after this pan.
            this.abandonEffect();
            // End y of the pan: 0 when faces were found, VERTICAL_SOURCE_START otherwise.
            float srcX = (this.mSource[0].mFaceCount > 0) ? 0.0f : this.VERTICAL_SOURCE_START;
            // The base scale is above 1 only when processPortraitLayout ran its full path with a
            // ratio over 1. Its early return on a zero size leaves the scale at 1, which leads to
            // the warning below.
            if (this.mSource[0].mBaseScaleRatio > 1.0f) {
                float srcY = 0.0f;
                // The start sits mTransformOffset above or below the end, depending on which half
                // the face is in. For example, without faces mFaceY 0 counts as upper, so with an
                // offset of 0.2 the pan starts at -0.1 + 0.2 = 0.1 and ends at -0.1.
                if (this.isUpperpart(this.mSource[0].mFaceY)) {
                    srcY = srcX + this.mSource[0].mTransformOffset;
                }
                else {
                    srcY = srcX - this.mSource[0].mTransformOffset;
                }
                final TransformFormat transForm = new TransformFormat();
                transForm.setTransformType(EnumTransform.TRANSFOM_KENBURN.value());
                transForm.setDuration(5000);
                // x stays 0 and both ratios stay 1, leaving the zoom to the layout size that
                // processPortraitLayout set; only y moves.
                transForm.setStartPoint(0.0f, srcY);
                transForm.setEndPoint(0.0f, srcX);
                transForm.setStartTime(this.mSource[0].mStartTimeMs);
                transForm.setStartRatio(1.0f);
                transForm.setEndRatio(1.0f);
                Log.d("HtcEffect", "[AUTOPROCESS] expecting scale xxx:" + HtcEffect.minScaleRatio + ", srcY:" + srcY + ", dstY:" + srcX + " startTime:" + this.mSource[0].mStartTimeMs + " BaseScaleRatio:" + this.mSource[0].mBaseScaleRatio + ", offset:" + this.mSource[0].mTransformOffset);
                if (this.mEffectsNativeHelper != null) {
                    this.mEffectsNativeHelper.setTransform(transForm);
                }
            }
            else {
                Log.w("HtcEffect", "[AUTOPROCESS] the scale rate should not less than 1");
            }
        }
        else if (this.mSource[0].mIsStill) {
            Log.d("HtcEffect", "[AUTOPROCESS] enable auto scale - still");
            this.layoutFormat.setLayoutType(0);
            this.layoutFormat.setFocus(0.0f, 0.0f);
            this.layoutFormat.setSize(1.0f, 1.0f);
            this.setLayout(this.layoutFormat);
            this.processExpectScale();
        }
        else if (!this.mSource[0].mIsStill) {
            Log.d("HtcEffect", "[AUTOPROCESS] enable auto scale - nonstill");
            this.layoutFormat.setLayoutType(0);
            this.layoutFormat.setFocus(0.0f, 0.0f);
            this.layoutFormat.setSize(1.0f, 1.0f);
            this.setLayout(this.layoutFormat);
        }
        else {
            Log.w("HtcEffect", "processLayout should not be here!");
        }
    }
    
    // Maps a normalized position (0..1) to a focus offset for the given scale,
    // clamped to [-(scale - 1), scale - 1].
    private float calculateBoundary(float center, final float scale) {
        // A scale of 0 or less returns center unchanged. Otherwise both branches compute scale *
        // (1 - 2 * center) after clamping center to [1/(2*scale), 1 - 1/(2*scale)]. With scale 2,
        // 0.1 clamps to 0.25 and gives 1, 0.5 gives 0, and 0.9 clamps to 0.75 and gives -1, so
        // positions below 0.5 give positive results. At scale 1 the clamp pins every input to 0.5,
        // so the result is 0.
        if (scale <= 0.0f) {
            Log.d("HtcEffect", "incorrect scale ratio:" + scale);
        }
        else {
            Log.d("HtcEffect", "calculateBoundary - value:" + center + ", scale ratio:" + scale);
            if (center < 0.5) {
                if (center <= 1.0f / (2.0f * scale)) {
                    center = 1.0f / (2.0f * scale);
                }
                center = scale - 2.0f * scale * center;
            }
            else if (center >= 0.5) {
                if (center >= (2.0f * scale - 1.0f) / (2.0f * scale)) {
                    center = (2.0f * scale - 1.0f) / (2.0f * scale);
                }
                center = -(2.0f * scale * center - scale);
            }
            Log.d("HtcEffect", "calculateBoundary - result:" + center);
        }
        return center;
    }
    
    /**
     * Sizes the portrait layout. The source scaled to the output height is orientedWidth wide, and
     * minimalRatio = outputWidth / orientedWidth - 1, raised to at least 1; for example, output
     * 1920x1080 with source 1080x1920 gives orientedWidth 607.5 and a ratio of about 2.16. The
     * method returns without changes when any size is 0 or less. It also draws the layout type,
     * maps the face y into a focus, and derives mTransformOffset for processLayout's pan.
     */
    private void processPortraitLayout() {
        final float outputWidth = this.mOutputWidth;
        final float outputHeight = this.mOutputHeight;
        final float texWidth = this.mSource[0].mWidth;
        final float texHeight = this.mSource[0].mHeight;
        final int originalLayout = this.layoutFormat.getLayoutType();
        if (texHeight <= 0.0f || texWidth <= 0.0f || outputHeight <= 0.0f || outputWidth <= 0.0f) {
            return;
        }
        int layoutType = originalLayout;
        final float orientedWidth = outputHeight / texHeight * texWidth;
        float minimalRatio = (outputWidth - orientedWidth) / orientedWidth;
        // Each pass writes the drawn type (1 or 2) back into layoutFormat, so the condition then
        // compares the value with itself. If getLayoutType returns the stored value, all three
        // passes run and the last draw is kept.
        for (int i = 0; layoutType == this.layoutFormat.getLayoutType() && i < 3; ++i) {
            layoutType = this.mRandomGenerator.nextInt(2) + 1;
            this.layoutFormat.setLayoutType(layoutType);
        }
        // A ratio under 1 means the output is less than twice orientedWidth. It is raised to 1, so
        // calculateBoundary gets a scale of at least 1.
        if (minimalRatio < 1.0f) {
            Log.w("HtcEffect", "scale rate is lower than expected scale:" + minimalRatio);
            minimalRatio = 1.0f;
        }
        // topMin and bottonMax are the mapped bounds -(ratio - 1) and ratio - 1. With ratio 2.16
        // and mFaceY 0.3, faceY becomes 2.16 * (1 - 0.6) = 0.864, and the bounds are -1.16 and
        // 1.16.
        final float faceY = this.calculateBoundary(this.mSource[0].mFaceY, minimalRatio);
        final float topMin = this.calculateBoundary(1.0f, minimalRatio);
        final float bottonMax = this.calculateBoundary(0.0f, minimalRatio);
        // For a face in the upper half (mFaceY below 0.5), the offset is capped at the distance
        // from faceY to topMin; for a lower face, at the distance to bottonMax. With the numbers
        // above the cap is 0.864 + 1.16 = 2.024, and since calculateBoundary clamps faceY, the cap
        // is never negative. mDuration is unboxed here, so it must be non-null.
        if (this.isUpperpart(this.mSource[0].mFaceY)) {
            Log.d("HtcEffect", "face location: up");
            this.mSource[0].mTransformOffset = this.mSource[0].mDuration / 1000.0f / 33.0f * HtcEffect.mTranslateSpeedPerFrame;
            if (this.mSource[0].mTransformOffset > faceY - topMin) {
                this.mSource[0].mTransformOffset = faceY - topMin;
            }
        }
        else {
            Log.d("HtcEffect", "face location: down");
            this.mSource[0].mTransformOffset = this.mSource[0].mDuration / 1000.0f / 33.0f * HtcEffect.mTranslateSpeedPerFrame;
            if (this.mSource[0].mTransformOffset > bottonMax - faceY) {
                this.mSource[0].mTransformOffset = bottonMax - faceY;
            }
        }
        Log.d("HtcEffect", "face w:" + this.mSource[0].mFaceW);
        Log.d("HtcEffect", "Test Effect processPortraitLayout faceXPec:" + this.mSource[0].mFaceX + " faceYPec:" + this.mSource[0].mFaceY + " scale:" + minimalRatio);
        this.layoutFormat.setLayoutType(layoutType);
        this.layoutFormat.setFocus(0.0f, faceY);
        this.layoutFormat.setSize(minimalRatio, minimalRatio);
        // Multiplied into the base scale that setSourceInformation reset to 1, so that
        // processLayout can test whether the pan has room (a ratio above 1).
        final HtcEffect$SourceInformation s = this.mSource[0];
        s.mBaseScaleRatio *= minimalRatio;
        this.setLayout(this.layoutFormat);
    }
    
    /**
     * Finds the steady scale at which the source covers the output, the larger aspect divided by
     * the smaller. For example, output 1920x1080 with source 4000x3000 takes the first branch,
     * 1920 * 3000 / (1080 * 4000) = 1.333, while a 3000x1000 source takes the second, 1080 * 3000
     * / (1920 * 1000) = 1.6875. The result goes to the static minScaleRatio, a 5000 ms transform
     * with equal start and end is sent, and source 0's base scale is multiplied by it. The method
     * returns early, sending nothing, when any size is 0 or less.
     */
    private void processExpectScale() {
        float center_x = 0.0f;
        float center_y = 0.0f;
        final float outputWidth = this.mOutputWidth;
        final float outputHeight = this.mOutputHeight;
        final float texWidth = this.mSource[0].mWidth;
        final float texHeight = this.mSource[0].mHeight;
        final long startTime = this.mSource[0].mStartTimeMs;
        if (texHeight <= 0.0f || texWidth <= 0.0f || outputHeight <= 0.0f || outputWidth <= 0.0f) {
            Log.w("HtcEffect", "[AUTOPROCESS] Incorrect width or height - srcH:" + texHeight + ", srcW:" + texWidth + ", dstH:" + outputHeight + ", dstW:" + outputWidth);
            return;
        }
        Log.d("HtcEffect", "[AUTOPROCESS] expecting dstWxdstH:" + outputWidth + "x" + outputHeight + "srcWxsrcH:" + texWidth + "x" + texHeight);
        if (texWidth / texHeight <= outputWidth / outputHeight) {
            HtcEffect.minScaleRatio = outputWidth * texHeight / (outputHeight * texWidth);
        }
        else {
            HtcEffect.minScaleRatio = outputHeight * texWidth / (outputWidth * texHeight);
        }
        if (HtcEffect.minScaleRatio < 1.0f) {
            HtcEffect.minScaleRatio = 1.0f;
        }
        final TransformFormat transForm = new TransformFormat();
        // Without faces, both axes use CENTERX and CENTERY, which map to 0, so the scaled image
        // stays centred.
        if (this.mSource[0].mFaceCount == 0) {
            center_y = this.calculateBoundary(HtcEffect.CENTERY / 100.0f, HtcEffect.minScaleRatio);
            center_x = this.calculateBoundary(HtcEffect.CENTERX / 100.0f, HtcEffect.minScaleRatio);
            transForm.setTransformType(EnumTransform.TRANSFORM_SCALE.value());
            transForm.setDuration(5000);
            transForm.setStartPoint(center_x, center_y);
            transForm.setEndPoint(center_x, center_y);
            transForm.setStartTime(startTime);
            transForm.setStartRatio(HtcEffect.minScaleRatio);
            transForm.setEndRatio(HtcEffect.minScaleRatio);
        }
        else {
            // With faces, only the axis that overflows after scaling is shifted: a source narrower
            // than the output moves vertically by 1 - mFaceY, and a wider one moves horizontally
            // by mFaceX. The other axis stays 0.
            if (texWidth / texHeight <= outputWidth / outputHeight) {
                center_y = this.calculateBoundary(1.0f - this.mSource[0].mFaceY, HtcEffect.minScaleRatio);
            }
            else {
                center_x = this.calculateBoundary(this.mSource[0].mFaceX, HtcEffect.minScaleRatio);
            }
            // Uses the scale type when the queued transform is Ken Burns, and Ken Burns otherwise.
            // The start and end points and ratios are equal either way.
            if (this.mQueueTransform != null && this.mQueueTransform.getTransformType() == EnumTransform.TRANSFOM_KENBURN.value()) {
                transForm.setTransformType(EnumTransform.TRANSFORM_SCALE.value());
            }
            else {
                transForm.setTransformType(EnumTransform.TRANSFOM_KENBURN.value());
            }
            transForm.setDuration(5000);
            transForm.setStartPoint(center_x, center_y);
            transForm.setEndPoint(center_x, center_y);
            transForm.setStartTime(startTime);
            transForm.setStartRatio(HtcEffect.minScaleRatio);
            transForm.setEndRatio(HtcEffect.minScaleRatio);
        }
        if (this.mEffectsNativeHelper != null) {
            this.mEffectsNativeHelper.setTransform(transForm);
        }
        Log.d("HtcEffect", "[AUTOPROCESS] expecting scale :" + HtcEffect.minScaleRatio + ", x:" + center_x + ", y:" + center_y + " startTime:" + startTime + ", distance:" + this.mSource[0].mTransformOffset);
        final HtcEffect$SourceInformation s = this.mSource[0];
        // faceTransform multiplies its Ken Burns points by this base scale.
        s.mBaseScaleRatio *= HtcEffect.minScaleRatio;
    }
    
    /**
     * Any angle other than 0, 90, 180 or 270, such as 45 or -90, falls back to the 0 code.
     */
    private int getOrientationFromDegree(final int input) {
        switch (input) {
            case 0: {
                return HtcEffect.TEXTURE_COORDS_ORIENTATION_0;
            }
            case 90: {
                return HtcEffect.TEXTURE_COORDS_ORIENTATION_90;
            }
            case 180: {
                return HtcEffect.TEXTURE_COORDS_ORIENTATION_180;
            }
            case 270: {
                return HtcEffect.TEXTURE_COORDS_ORIENTATION_270;
            }
            default: {
                return HtcEffect.TEXTURE_COORDS_ORIENTATION_0;
            }
        }
    }
    
    /**
     * Refreshes mSource[index] from pin index: rotation, texture id and format, still flag,
     * duration from getObject(2), face data and oriented size. It first resets the base scale to 1
     * and the face count to 0, so the layout code starts from an unscaled slot. The start time is
     * currentTime / 1000, the same scale that render receives.
     */
    private void setSourceInformation(final long currentTime, final int index) throws IPropertyBag$NotFoundException {
        Log.d("HtcEffect", "setSourceInformation for index : " + index);
        this.mSource[index].mOrientationDegress = this.mPinTextureMap.get(index).mVisualFormat.getRotation();
        this.mSource[index].mTextureId = this.mPinTextureMap.get(index).mTextureID;
        this.mSource[index].mTextureFormat = this.mPinTextureMap.get(index).mVisualFormat.getTextureFormat();
        this.mSource[index].mStartTimeMs = currentTime / 1000L;
        this.mSource[index].mBaseScaleRatio = 1.0f;
        this.mSource[index].mIsStill = this.mPinTextureMap.get(index).mVisualFormat.getStill();
        this.mSource[index].mFaceCount = 0;
        this.mSource[index].mDuration = (Long)this.getObject(2);
        try {
            // Face data is read from pin 0's format whatever index is, so every slot receives pin
            // 0's faces. Only the first entry's box is stored, while mFaceCount takes the list
            // size. When no usable list is found the count stays 0, but the slot keeps any earlier
            // face coordinates.
            final Object clsHtcFaceInfo = this.mPinTextureMap.get(0).mVisualFormat.getProperty(1);
            if (clsHtcFaceInfo instanceof ArrayList) {
                final ArrayList arrayListRet = (ArrayList)clsHtcFaceInfo;
                if (arrayListRet != null && arrayListRet.size() > 0) {
                    if (arrayListRet.get(0) instanceof RectF) {
                        this.mSource[index].mFaceX = ((RectF)arrayListRet.get(0)).centerX();
                        this.mSource[index].mFaceY = ((RectF)arrayListRet.get(0)).centerY();
                        this.mSource[index].mFaceW = ((RectF)arrayListRet.get(0)).width();
                        this.mSource[index].mFaceH = ((RectF)arrayListRet.get(0)).height();
                        this.mSource[index].mFaceCount = arrayListRet.size();
                        Log.d("HtcEffect", "face X:" + this.mSource[index].mFaceX + ", faceY:" + this.mSource[index].mFaceY);
                    }
                    else {
                        Log.e("HtcEffect", "SEVERE ERROR: faceInfo is not type Rect!!! ");
                    }
                }
                else {
                    Log.d("HtcEffect", "there is no face information!");
                }
            }
            else {
                Log.w("HtcEffect", "object type is not ArrayList");
            }
        }
        catch (IPropertyBag$NotFoundException e2) {
            Log.w("HtcEffect", "try to get face information: no property in this item");
        }
        // A width or height of 0 falls back to the target format's value.
        int itemOrientedW = this.mPinTextureMap.get(index).mVisualFormat.getWidth();
        if (itemOrientedW == 0) {
            itemOrientedW = this.mTargetFormat.getWidth();
        }
        int itemOrientedH = this.mPinTextureMap.get(index).mVisualFormat.getHeight();
        if (itemOrientedH == 0) {
            itemOrientedH = this.mTargetFormat.getHeight();
        }
        // At 90 or 270 degrees, width and height are swapped so that mWidth and mHeight describe
        // the upright picture. A 1920x1080 item at 90 becomes 1080 wide and 1920 high, and then
        // takes the portrait path if it is a still.
        if (this.mSource[index].mOrientationDegress == 90 || this.mSource[index].mOrientationDegress == 270) {
            Log.d("HtcEffect", " index : " + index + ",mOrientationDegress :" + this.mSource[index].mOrientationDegress);
            this.mSource[index].mWidth = itemOrientedH;
            this.mSource[index].mHeight = itemOrientedW;
        }
        else {
            Log.d("HtcEffect", " index : " + index + ",mOrientationDegress:" + this.mSource[index].mOrientationDegress);
            this.mSource[index].mWidth = itemOrientedW;
            this.mSource[index].mHeight = itemOrientedH;
        }
        Log.d("HtcEffect", "source width:" + itemOrientedW + " ,height:" + itemOrientedH);
    }
    
    /**
     * Each frame needs pin 0 and an engine. The call binds the callback's default render target
     * and hands it to the engine, refreshes everything on a pin change, and sends a queued
     * transform once its start time is reached. It then sets the viewport to the output size,
     * feeds MPOV textures when that mode applies, and renders source 0 at currentTime / 1000.
     */
    public void transform(final long currentTime, final IVisualTransformNode$ITargetCallback targetCallback) throws Common.CommonException, IPropertyBag$NotFoundException {
        if (this.mPinTextureMap.get(0) == null) {
            Log.w("HtcEffect", "transform, pin 0 does not exist");
            return;
        }
        if (this.mEffectsNativeHelper == null) {
            Log.w("HtcEffect", "transform: there is no effect engine, just return.");
            return;
        }
        if (this.mPerformanceBench) {
            final long temp = System.currentTimeMillis();
            Log.d("HtcEffect", "total time spent:" + (temp - this.mBeforeRender));
            this.mBeforeRender = temp;
        }
        final IVisualTransformNode$ITargetCallback$Target renderTarget = targetCallback.getDefaultRenderTargetInfo();
        targetCallback.setDefaultRenderTarget();
        this.mEffectsNativeHelper.setRenderTarget(renderTarget.mFrameBuffer, renderTarget.mTextureID, 0);
        if (this.mPinChange) {
            Log.d("HtcEffect", "mPinChange !");
            // Source data is loaded before the size update and processLayout, because the layout
            // code reads mSource[0] and the output size and returns early on zero sizes.
            for (int i = 0; i < this.mPinTextureMap.size(); ++i) {
                this.setSourceInformation(currentTime, i);
            }
            if (this.mOutputWidth != this.mTargetFormat.getWidth() || this.mOutputHeight != this.mTargetFormat.getHeight()) {
                this.onViewSizeChange();
            }
            this.processLayout();
            // Orientation codes go to the engine per pin index, after processLayout.
            for (int i = 0; i < this.mPinTextureMap.size(); ++i) {
                this.mEffectsNativeHelper.setOrientation(this.getOrientationFromDegree(this.mSource[i].mOrientationDegress), i);
            }
            // A transform that is still queued is sent at once here. The portrait path in
            // processLayout has already emptied the queue, so only still landscape images and
            // videos reach this. passEffect empties the queue, so the time check below does
            // nothing on this frame.
            if (HtcEffect.mIsQueueTransform && this.mQueueTransform != null) {
                this.passEffect(this.mQueueTransform);
            }
            // The program is dropped on every pin change and reset to 0.
            if (this.mProgram != 0) {
                GLES20.glDeleteProgram(this.mProgram);
            }
            this.mProgram = 0;
            this.mPinChange = false;
        }
        if (HtcEffect.mIsQueueTransform && this.mQueueTransform != null) {
            Log.d("HtcEffect", "current:" + currentTime + " transform happen:" + this.mQueueTransform.getStartTime());
            // getStartTime is multiplied by 1000 to compare on currentTime's scale. For a start
            // time of 3000, the transform is sent on the first frame whose currentTime is at or
            // above 3,000,000.
            if (currentTime >= this.mQueueTransform.getStartTime() * 1000L) {
                this.passEffect(this.mQueueTransform);
            }
        }
        if (!this.mIsFilterStarted) {
            this.mIsFilterStarted = true;
        }
        if (currentTime > 2000000L && !this.mIsTransformStared) {
            this.mIsTransformStared = true;
        }
        for (int i = 0; i < this.mPinTextureMap.size(); ++i) {
            Log.d("HtcEffect", "dana test render:" + currentTime + ",mTargetFormat w:" + this.mSource[i].mWidth + ", h:" + this.mSource[i].mHeight + ", o:" + this.mSource[i].mOrientationDegress + ", idx:" + i + ", textID:" + this.mSource[i].mTextureId + ", clipDuration:" + this.mSource[i].mDuration);
        }
        GLES20.glViewport(0, 0, this.mOutputWidth, this.mOutputHeight);
        // In MPOV mode with more than one pin, every non-null pin's texture and size go to the
        // engine by index, pin 0 included; render still receives source 0's texture.
        if (HtcEffect.IS_MPOV_ON == 1 && this.mPinTextureMap.size() > 1) {
            for (int i = 0; i < this.mPinTextureMap.size(); ++i) {
                final VisualTransformNode.Texture tmp = this.mPinTextureMap.get(i);
                if (tmp == null) {
                    Log.e("HtcEffect", "[transform] texture is null for index" + i);
                }
                else {
                    this.mEffectsNativeHelper.nativeSetOESSourcTexure(this.mSource[i].mTextureId, this.mSource[i].mWidth, this.mSource[i].mHeight, i);
                }
            }
        }
        this.mEffectsNativeHelper.render(currentTime / 1000L, this.mSource[0].mTextureId, this.mSource[0].mWidth, this.mSource[0].mHeight, this.mSource[0].mTextureFormat);
        if (this.mPerformanceBench) {
            this.mAfterRender = System.currentTimeMillis();
            final int spent = (int)(this.mAfterRender - this.mBeforeRender);
            Log.d("HtcEffect", "\t\trender time spent:" + spent);
            this.mTimeSum += spent;
            ++this.mFrameCount;
            // The last entry is the smallest in the descending array. A larger time replaces it,
            // and the sort restores the order.
            if (this.mTopTimeArray[HtcEffect.mNumOfTop - 1] < spent) {
                this.mTopTimeArray[HtcEffect.mNumOfTop - 1] = spent;
            }
            final Comparator<Integer> comparator = Collections.reverseOrder();
            Arrays.sort(this.mTopTimeArray, comparator);
        }
    }
    
    /**
     * Like the other set and stop forwarders, this passes the object to the engine only when one
     * exists. The object is not stored here, so calls made before prepare have no effect.
     */
    public void setColor(final ColorFormat obj) {
        if (this.mEffectsNativeHelper == null) {
            Log.w("HtcEffect", "setColor: there is no effect engine, just return.");
            return;
        }
        this.mEffectsNativeHelper.setColor(obj);
    }
    
    public void stopColor() {
        if (this.mEffectsNativeHelper == null) {
            Log.w("HtcEffect", "there is no effect engine, just return.");
            return;
        }
        this.mEffectsNativeHelper.nativeStopColor();
    }
	
    public void setFilter(final FilterFormat obj) {
        if (this.mEffectsNativeHelper == null) {
            Log.w("HtcEffect", "setFilter: there is no effect engine, just return.");
            return;
        }
        this.mEffectsNativeHelper.setFilter(obj);
    }
    
    public void stopFilter() {
        if (this.mEffectsNativeHelper == null) {
            Log.w("HtcEffect", "stopFilter: there is no effect engine, just return.");
            return;
        }
        this.mEffectsNativeHelper.nativeStopFilter();
    }
    
    public void setLayout(final LayoutFormat obj) {
        if (this.mEffectsNativeHelper == null) {
            Log.w("HtcEffect", "setLayout: there is no effect engine, just return.");
            return;
        }
        this.mEffectsNativeHelper.setLayout(obj);
    }
    
    /**
     * Clamps to [0, 1]; 1.15 becomes 1 and -0.2 becomes 0.
     */
    private float checkValidNumber(float num) {
        if (num < 0.0f) {
            num = 0.0f;
        }
        else if (num > 1.0f) {
            num = 1.0f;
        }
        return num;
    }
    
    /**
     * True for values below 0.5, so exactly 0.5 counts as the lower half. faceTransform also
     * applies it to x, where it tests for x below 0.5.
     */
    private boolean isUpperpart(final float faceY) {
        boolean isUp = false;
        if (1.0f - faceY > 0.5f) {
            isUp = true;
        }
        return isUp;
    }
    
    /**
     * Fits a queued zoom or Ken Burns transform to the face in source 0, with y flipped to 1 -
     * mFaceY. A portrait source (taller than wide) centres x at 0.5 and uses outputWidth /
     * outputHeight * height / width as its ratio; for example, output 1920x1080 with source
     * 1080x1920 gives about 3.16. Other sources use minScaleRatio + 0.1, and other transform types
     * pass through unchanged.
     */
    private void faceTransform(final TransformFormat mytransformFormat) {
        float tmp_faceX = this.mSource[0].mFaceX;
        float tmp_faceY = 1.0f - this.mSource[0].mFaceY;
        float minimalRatio = HtcEffect.minScaleRatio;
        float faceY = tmp_faceY;
        float faceX;
        if (this.mSource[0].mHeight > this.mSource[0].mWidth) {
            faceX = 0.5f;
            minimalRatio = (float)this.mOutputWidth / this.mOutputHeight * ((float)this.mSource[0].mHeight / this.mSource[0].mWidth);
        }
        else {
            minimalRatio += 0.1f;
            faceX = tmp_faceX;
            faceY = tmp_faceY;
        }
        // For a zoom, both points are centred. A rising ratio becomes 1.0 to 1.2, and a constant
        // one becomes 1.2 to 1.2. A falling one keeps its start and gets an end of 1.2 only if its
        // end was above minimalRatio.
        if (mytransformFormat.getTransformType() == EnumTransform.TRANSFOM_ZOOM.value()) {
            Log.d("HtcEffect", "faceTransform - zoom");
            mytransformFormat.setStartPoint(0.0f, 0.0f);
            mytransformFormat.setEndPoint(0.0f, 0.0f);
            if (mytransformFormat.getEndRatio() > mytransformFormat.getStartRatio()) {
                mytransformFormat.setStartRatio(HtcEffect.MIN_ZOOM_RATIO);
                mytransformFormat.setEndRatio(HtcEffect.MAX_ZOOM_RATIO);
            }
            else if (mytransformFormat.getEndRatio() == mytransformFormat.getStartRatio()) {
                mytransformFormat.setStartRatio(HtcEffect.MAX_ZOOM_RATIO);
                mytransformFormat.setEndRatio(HtcEffect.MAX_ZOOM_RATIO);
            }
            else if (mytransformFormat.getEndRatio() > minimalRatio) {
                mytransformFormat.setEndRatio(HtcEffect.MAX_ZOOM_RATIO);
            }
        }
        if (mytransformFormat.getTransformType() == EnumTransform.TRANSFOM_KENBURN.value()) {
            float startPointX = 0.0f;
            float startPointY = 0.0f;
            float endPointX = 0.0f;
            float endPointY = 0.0f;
            final float offset = this.VERTICAL_OFFSET;
            // For a portrait source, only the start point changes: x is centred at 0 and y comes
            // from faceY - VERTICAL_OFFSET. The end point and the ratios keep their queued values,
            // and the logged start and end values stay 0.
            if (this.mSource[0].mHeight > this.mSource[0].mWidth) {
                mytransformFormat.setStartPoint(this.calculateBoundary(HtcEffect.CENTERX / 100.0f, minimalRatio), this.calculateBoundary(faceY - offset, minimalRatio));
            }
            else {
                // For other sources, the end ratio is capped at minimalRatio in every sub-case;
                // for a constant transform, the start ratio is capped as well.
                if (mytransformFormat.getEndRatio() > minimalRatio) {
                    if (mytransformFormat.getEndRatio() > mytransformFormat.getStartRatio()) {
                        mytransformFormat.setEndRatio(minimalRatio);
                    }
                    else if (mytransformFormat.getEndRatio() == mytransformFormat.getStartRatio()) {
                        mytransformFormat.setEndRatio(minimalRatio);
                        mytransformFormat.setStartRatio(minimalRatio);
                    }
                    else {
                        mytransformFormat.setEndRatio(minimalRatio);
                    }
                }
                // The start point lies VERTICAL_OFFSET from the face, on the side toward the
                // middle, clamped to [0, 1], and the end point is the face. Both are multiplied by
                // the base scale and mapped by calculateBoundary at their own ratios. For example,
                // with faceX 0.3, base scale 1.333 and end ratio 1.433, start x = 0.55 * 1.333 =
                // 0.733, and end x = 0.4 maps to 1.433 * (1 - 0.8) = 0.287.
                if (this.isUpperpart(faceX)) {
                    startPointX = this.checkValidNumber(faceX + offset) * this.mSource[0].mBaseScaleRatio;
                }
                else {
                    startPointX = this.checkValidNumber(faceX - offset) * this.mSource[0].mBaseScaleRatio;
                }
                if (this.isUpperpart(faceY)) {
                    startPointY = this.checkValidNumber(faceY + offset) * this.mSource[0].mBaseScaleRatio;
                }
                else {
                    startPointY = this.checkValidNumber(faceY - offset) * this.mSource[0].mBaseScaleRatio;
                }
                endPointX = faceX * this.mSource[0].mBaseScaleRatio;
                endPointY = faceY * this.mSource[0].mBaseScaleRatio;
                mytransformFormat.setEndPoint(this.calculateBoundary(endPointX, mytransformFormat.getEndRatio()), this.calculateBoundary(endPointY, mytransformFormat.getEndRatio()));
                mytransformFormat.setStartPoint(this.calculateBoundary(startPointX, mytransformFormat.getStartRatio()), this.calculateBoundary(startPointY, mytransformFormat.getStartRatio()));
            }
            Log.w("HtcEffect", "Parameter: faceX:" + faceX + " faceY:" + faceY + " offset:" + offset + " duration:" + mytransformFormat.getDuration() + " startPointX:" + startPointX + " startPointY:" + startPointY + " scale:" + minimalRatio + " startR:" + mytransformFormat.getStartRatio() + " endR:" + mytransformFormat.getEndRatio() + " baseR:" + this.mSource[0].mBaseScaleRatio + " startTime:" + mytransformFormat.getStartTime() + " endPointX:" + endPointX + " endPointY:" + endPointY);
        }
    }
    
    /**
     * Clears the static flag and this instance's queued clone. The flag is shared, so this also
     * stops other instances from treating their queues as pending.
     */
    public void abandonEffect() {
        HtcEffect.mIsQueueTransform = false;
        this.mQueueTransform = null;
        Log.w("HtcEffect", "abandonEffect due to some reason");
    }
    
    /**
     * Sends a transform to the engine after fitting it, then empties the queue through
     * abandonEffect. With no faces, it first overrides the ratios: the pan offset is derived from
     * the duration, minScaleRatio = 1 + offset / 2 is used for both ends, and the duration becomes
     * the clip duration. That override runs even without an engine. In that case the point values
     * are read as percents and mapped by calculateBoundary; for example, offset 1.009 gives ratio
     * 1.5045, a start x of 50 maps to 0, and one of 20 clamps to the bound 0.5045.
     */
    public void passEffect(final TransformFormat tmp_transformFormat) {
        final TransformFormat myTransformFormat = tmp_transformFormat;
        if (this.mSource[0].mFaceCount <= 0) {
            this.mSource[0].mTransformOffset = this.mSource[0].mDuration / 1000.0f / 33.0f * HtcEffect.mTranslateSpeedPerFrame;
            HtcEffect.minScaleRatio = (float)(1.0 + this.mSource[0].mTransformOffset / 2.0f);
            myTransformFormat.setStartRatio(HtcEffect.minScaleRatio);
            myTransformFormat.setEndRatio(HtcEffect.minScaleRatio);
            myTransformFormat.setDuration(this.mSource[0].mDuration.intValue());
        }
        if (this.mEffectsNativeHelper == null) {
            Log.w("HtcEffect", "passEffect: there is no effect engine, just return.");
            return;
        }
        if (this.mSource[0].mFaceCount > 0) {
            this.faceTransform(myTransformFormat);
        }
        else {
            final float startX = this.calculateBoundary((float)(myTransformFormat.getStartPointX() / 100.0), myTransformFormat.getStartRatio());
            final float startY = this.calculateBoundary((float)(myTransformFormat.getStartPointY() / 100.0), myTransformFormat.getStartRatio());
            final float endX = this.calculateBoundary((float)(myTransformFormat.getEndPointX() / 100.0), myTransformFormat.getEndRatio());
            final float endY = this.calculateBoundary((float)(myTransformFormat.getEndPointY() / 100.0), myTransformFormat.getEndRatio());
            myTransformFormat.setStartPoint(startX, startY);
            myTransformFormat.setEndPoint(endX, endY);
        }
        this.mEffectsNativeHelper.setTransform(myTransformFormat);
        this.abandonEffect();
    }
    
    /**
     * Queues a clone of the transform for transform or passEffect to send later. If one is already
     * queued, it is sent at once through passEffect, so at most one waits. Nothing is queued when
     * no engine exists. If cloning fails, the flag is left true with no clone; transform skips
     * that state and the next setTransform resets the flag.
     */
    public void setTransform(final TransformFormat mytransformFormat) {
        Log.d("HtcEffect", "set Transform start ratio:" + mytransformFormat.getStartRatio() + ", end ratio:" + mytransformFormat.getEndRatio());
        if (this.mEffectsNativeHelper == null) {
            Log.w("HtcEffect", "setTransform: there is no effect engine, just return.");
            return;
        }
        if (HtcEffect.mIsQueueTransform) {
            Log.d("HtcEffect", "apply transform directly faceCount:" + this.mSource[0].mFaceCount);
            if (this.mQueueTransform != null) {
                this.passEffect(this.mQueueTransform);
            }
            else {
                Log.w("HtcEffect", "Should not be here, and reset status");
                HtcEffect.mIsQueueTransform = false;
            }
        }
        try {
            Log.w("HtcEffect", "queue Transform type:" + mytransformFormat.getTransformType() + " startTime:" + mytransformFormat.getStartTime());
            HtcEffect.mIsQueueTransform = true;
            this.mQueueTransform = (TransformFormat)mytransformFormat.clone();
        }
        catch (CloneNotSupportedException e) {
            Log.w("HtcEffect", "setTransform: cannot clone the transform");
        }
    }
    
    /**
     * Stops the engine's transform but leaves any queued clone in place, so transform can still
     * send it later.
     */
    public void stopTransform() {
        if (this.mEffectsNativeHelper == null) {
            Log.w("HtcEffect", "stopTransform: there is no effect engine, just return.");
            return;
        }
        this.mEffectsNativeHelper.nativeStopTransform();
    }
	
    /**
     * An OutroTemplate transition, matched by the enum's ordinal (15) rather than getValue, stops
     * the filter before the transition is sent.
     */
    public void setTransition(final TransitionFormat obj) {
        if (this.mEffectsNativeHelper == null) {
            Log.w("HtcEffect", "setTransition: there is no effect engine, just return.");
            return;
        }
        if (obj.getTransitionType() == HtcEffect$TransitionId.OutroTemplate.ordinal()) {
            this.stopFilter();
        }
        this.mEffectsNativeHelper.setTransition(obj);
    }
    
    public void stopTransition() {
        if (this.mEffectsNativeHelper == null) {
            Log.w("HtcEffect", "stopTransition: there is no effect engine, just return.");
            return;
        }
        this.mEffectsNativeHelper.nativeStopTransition();
    }
    
    /**
     * Overwrites the blending and gray codes used by the next engine creation in prepare; the
     * enabled-effects mask is left as it is.
     */
    public void setFilterParameter(final int blending1, final int blending2, final int blending3, final int grayID) {
        this.mFilterInitParameter.blendingMethod[0] = blending1;
        this.mFilterInitParameter.blendingMethod[1] = blending2;
        this.mFilterInitParameter.blendingMethod[2] = blending3;
        this.mFilterInitParameter.grayLevel = grayID;
    }
    
    /**
     * Also sets or clears bit 0x4 of the enabled-effects mask: toneCurve false turns the default
     * mask 4 into 0, and true leaves 5 as 5.
     */
    public void setFilterParameter(final int blending1, final int blending2, final int blending3, final int grayID, final boolean toneCurve) {
        this.mFilterInitParameter.blendingMethod[0] = blending1;
        this.mFilterInitParameter.blendingMethod[1] = blending2;
        this.mFilterInitParameter.blendingMethod[2] = blending3;
        this.mFilterInitParameter.grayLevel = grayID;
        if (toneCurve) {
            final HtcEffect$FilterInitParameter mFilterInitParameter = this.mFilterInitParameter;
            mFilterInitParameter.enabledEffects |= 0x4;
        }
        else {
            final HtcEffect$FilterInitParameter mFilterInitParameter2 = this.mFilterInitParameter;
            mFilterInitParameter2.enabledEffects &= 0xFFFFFFFB;
        }
    }
    
    /**
     * Transition, transform and filter are stopped before the engine swaps its internal render
     * target. Color, preprocess and any queued transform are left as they are.
     */
    public void onClipChange() {
        if (this.mEffectsNativeHelper == null) {
            Log.w("HtcEffect", " onClipChange there is no effect engine, just return.");
            return;
        }
        this.stopTransition();
        this.stopTransform();
        this.stopFilter();
        this.mEffectsNativeHelper.swapInternalRenderTarget();
    }
    
    /**
     * Read only when prepare creates the engine.
     */
    public void setResourcesPath(final String resourcesPath) {
        this.mResourcesPath = resourcesPath;
    }
    
    public void setPreprocess(final PreprocessFormat mypreprocessFormat) {
        if (this.mEffectsNativeHelper == null) {
            Log.w("HtcEffect", "setPreprocess: there is no effect engine, just return.");
            return;
        }
        this.mEffectsNativeHelper.nativeSetPreprocess(mypreprocessFormat);
    }
    
    public void stopPreprocess() {
    }
    
    /**
     * Asks the engine for MPOV support on each call instead of reading the static flag; without
     * support, nothing is sent.
     */
    public void stopMPOV() {
        if (this.mEffectsNativeHelper == null) {
            Log.w("HtcEffect", "stopMPOV: there is no effect engine, just return.");
            return;
        }
        if (this.mEffectsNativeHelper.nativeIsMPOVEnable() == 1) {
            Log.d("HtcEffect", "[stopMPOV]JAVA level entry");
            this.mEffectsNativeHelper.nativeStopMPOV();
        }
    }
    
    /**
     * Uses the same engine-side MPOV check as stopMPOV.
     */
    public void SetTranMultiQuad(final int index) {
        if (this.mEffectsNativeHelper == null) {
            Log.w("HtcEffect", "SetTranMultiQuad: there is no effect engine, just return.");
            return;
        }
        if (this.mEffectsNativeHelper.nativeIsMPOVEnable() == 1) {
            Log.d("HtcEffect", "[SetTranMultiQuad] JAVA level entry, quad no is" + index);
            this.mEffectsNativeHelper.nativeSetTranMultiQuad(index);
        }
    }
    
    /**
     * Uses the same engine-side MPOV check as stopMPOV.
     */
    public void SetQuadData(final int xCenter, final int yCenter, final int quadWidth, final int quadHeight, final int quadID) {
        if (this.mEffectsNativeHelper == null) {
            Log.w("HtcEffect", "SetQuadData: there is no effect engine, just return.");
            return;
        }
        if (this.mEffectsNativeHelper.nativeIsMPOVEnable() == 1) {
            Log.d("HtcEffect", "[SetQuadData] JAVA level entry, quadID :" + quadID);
            this.mEffectsNativeHelper.nativeSetQuadData(xCenter, yCenter, quadWidth, quadHeight, quadID);
        }
    }
    
    public void setOnResumedListener(final OnNodeResumedListener obj) {
        this.mOnResumedListener = obj;
    }
    
    /**
     * Only logs; the engine and GL objects are left as they are.
     */
    public void suspend() {
        Log.d("HtcEffect", this.getName() + " suspend");
    }
    
    /**
     * Calls the listener with a null argument when one is set.
     */
    public void resume() {
        Log.d("HtcEffect", this.getName() + " resume");
        if (this.mOnResumedListener != null) {
            this.mOnResumedListener.onResumed(null);
        }
    }
    
    public boolean isSuspendable() {
        return true;
    }
    
    static {
        // These defaults run once per class load. Later writes to IS_MPOV_ON, minScaleRatio and
        // mIsQueueTransform persist across all instances.
        HtcEffect.IS_MPOV_ON = 0;
        HtcEffect.CENTERX = 50;
        HtcEffect.CENTERY = 50;
        HtcEffect.TEXTURE_COORDS_ORIENTATION_0 = 0;
        HtcEffect.TEXTURE_COORDS_ORIENTATION_90 = 1;
        HtcEffect.TEXTURE_COORDS_ORIENTATION_180 = 2;
        HtcEffect.TEXTURE_COORDS_ORIENTATION_270 = 3;
        HtcEffect.MAX_ZOOM_RATIO = 1.2f;
        HtcEffect.MIN_ZOOM_RATIO = 1.0f;
        HtcEffect.minScaleRatio = 1.0f;
        HtcEffect.mIsQueueTransform = false;
        IDENTITY_MATRIX = new float[] { 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f };
        FLIP_MATRIX = new float[] { 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, -1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 1.0f };
        HtcEffect.mNumOfTop = 10;
        HtcEffect.mTranslateSpeedPerFrame = 0.00555f;
    }
}
