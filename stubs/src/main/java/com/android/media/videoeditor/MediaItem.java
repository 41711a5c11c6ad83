// Stand-in for AOSP android.media.videoeditor (forked as com.android.media.videoeditor): MediaItem, a clip of the storyboard with its size, duration and placement.
package com.android.media.videoeditor;

import android.graphics.Bitmap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class MediaItem {
    protected final String mUniqueId;
    protected final String mFilename;
    protected final int mRenderingMode;
    protected Object[] mUserObjects;
    protected VideoEditorImpl mVideoEditor;
    protected MediaArtistNativeHelper mMANativeHelper;
    protected int mWidth;
    protected int mHeight;
    protected int mAspectRatio;
    protected int mFileType;
    protected long mDurationMs;
    private final List<Effect> mEffects = new ArrayList<Effect>();
    private int mClipPosition;
    private int mClipLayoutId;
    private int mDuoEffectType;
    private int mDuoEffectSubType;
    private int mDualLensDepthMap;
    private boolean mIsLastItem;

    /**
     * Unlike AOSP, which also throws IOException when the file does not exist, this stub checks
     * only for a null name.
     */
    protected MediaItem(VideoEditor editor, String mediaItemId, String filename, int renderingMode,
            Object userObject) {
        if (filename == null) {
            throw new IllegalArgumentException("MediaItem : filename is null");
        }
        mUniqueId = mediaItemId;
        mFilename = filename;
        mRenderingMode = renderingMode;
        mUserObjects = new Object[] {userObject};
        if (editor instanceof VideoEditorImpl) {
            mVideoEditor = (VideoEditorImpl) editor;
            mMANativeHelper = mVideoEditor.getNativeContext();
        }
    }

    public String getId() {
        return mUniqueId;
    }

    public String getFilename() {
        return mFilename;
    }

    public int getRenderingMode() {
        return mRenderingMode;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getFileType() {
        return mFileType;
    }

    public abstract long getDuration();

    public abstract long getTimelineDuration();

    /** Reads the media properties of the file through the engine. */
    public MediaArtistNativeHelper.Properties getProperties(String filename) {
        return mMANativeHelper.getMediaProperties(filename);
    }

    /** The engine renders no frames here, so a thumbnail is a blank bitmap of the asked size. */
    public Bitmap getThumbnail(int width, int height, long timeMs) throws IOException {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    public List<Effect> getAllEffects() {
        return mEffects;
    }

    public int getClipPosition() {
        return mClipPosition;
    }

    public void setClipPosition(int clipPosition) {
        mClipPosition = clipPosition;
    }

    public int getClipLayoutId() {
        return mClipLayoutId;
    }

    public void setClipLayoutId(int clipLayoutId) {
        mClipLayoutId = clipLayoutId;
    }

    public int getDuoEffectType() {
        return mDuoEffectType;
    }

    public void setDuoEffectType(int duoEffectType) {
        mDuoEffectType = duoEffectType;
    }

    public int getDuoEffectSubType() {
        return mDuoEffectSubType;
    }

    public void setDuoEffectSubType(int duoEffectSubType) {
        mDuoEffectSubType = duoEffectSubType;
    }

    public int getDualLensDepthMap() {
        return mDualLensDepthMap;
    }

    public void setDualLensDepthMap(int dualLensDepthMap) {
        mDualLensDepthMap = dualLensDepthMap;
    }

    public boolean isLastItem() {
        return mIsLastItem;
    }

    public void setAsLastItem(boolean isLastItem) {
        mIsLastItem = isLastItem;
    }

    /** Transitions are bound to the items' boundaries; this stand-in keeps none. */
    protected void adjustTransitions() {
    }
}
