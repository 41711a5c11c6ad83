/*
 * Extends the base video editor so that media items, audio tracks and script items are passed to a
 * helper object (mHtcMAHelper), built in the four-argument constructor, which also drives preview,
 * seek, pause, stop and export. The project is saved to and loaded from videoeditor.xml under the
 * project path. Two fair single-permit semaphores coordinate threads. mAddLock guards appends,
 * stopPreview, release and getAllMediaItems. The preview lock, taken with lock()/unlock(), is held
 * from a preview or export start until pausePreview, stopPreview or the end of the export. Preview
 * state lives in the inherited flags mPreviewInProgress and mPauseInProgress, which getState reads
 * as PLAY, PAUSE or STOP; after release() drops the helper, addMediaItem and addScriptItems return
 * without effect.
 */
package com.htc.zeroediting.framework;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.util.Xml;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.android.media.videoeditor.AudioTrack;
import com.android.media.videoeditor.MediaImageItem;
import com.android.media.videoeditor.MediaItem;
import com.android.media.videoeditor.MediaVideoItem;
import com.android.media.videoeditor.VideoEditor;
import com.android.media.videoeditor.VideoEditorImpl;
import com.htc.assetsloader.LocalImageVideoAssetsLoader;
import com.htc.zeroediting.script.component.ScriptItem;
import com.htc.zeroediting.script.component.Transition;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Every preview start pushes the storyboard, then the project name, theme, account, date, display
 * resolution, bitmap slots and outro info into the helper before the helper is asked to render, so
 * those setters must be called before a preview or export to take effect.
 */
public class HtcVideoEditorImpl extends VideoEditorImpl {
    private static final String LOGTAG = "HtcVideoEditorImpl";
    /**
     * Gates onNewDataReady: while true, a preview paused because data was not ready is told
     * through NEW_DATA_READY that it may resume.
     */
    private static final boolean ENABLE_AUTO_RESUME = true;

    /**
     * java.util.logging logger used by save, load, release and getMediaPathList, separate from the
     * android.util.Log tags used elsewhere.
     */
    protected final static Logger LOG = Logger.getLogger(HtcVideoEditorImpl.class.getName());

    // Logging switch
    public static final boolean LOG_INCREMENTAL = true;
    public static final boolean DEV_INCREMENTAL_TESTTHREAD = false;
    public static final boolean DEV_INCREMENTAL = true;
    /**
     * Project filename.
     */
    public static final String PROJECT_FILENAME = "videoeditor.xml";

    /**
     * Attribute names written for each media item or audio track by save(); of these, load() reads
     * back only ATTR_AUDIO_EFFECT, so the clip and effect values are not restored from the file.
     */
    protected static final String ATTR_CLIP_POSITION = "clip_position";
    protected static final String ATTR_CLIP_LAYOUT_ID = "clip_layout_id";
    protected static final String ATTR_DUO_EFFECT_TYPE = "duo_effect_type";
    protected static final String ATTR_DUO_EFFECT_SUB_TYPE = "duo_effect_sub_type";
    protected static final String ATTR_DUAL_LENS_DEPTH_MAP = "dual_lens_depth_map";
    protected static final String ATTR_IS_LAST_MEDIA_ITEM = "is_last_media_item";
    protected static final String ATTR_AUDIO_EFFECT = "audio_effect";

    /**
     * Error codes.
     */
    public static final int DATA_NOT_READY = 10001;
    /**
     * These codes are not failures: they are delivered through PreviewProgressListener.onError by
     * onDataNotReady and onNewDataReady so the listener can pause or resume.
     */
    public static final int NEW_DATA_READY = 10002;

    /** Selects the helper implementation: 0 for HtcMANativeHelper, 1 for HtcMAVideoEngineHelper. */
    private final int mHtcMAHelperImpl = 1;
    /**
     * Assigned only by the four-argument constructor and set to null by release(); the
     * single-argument constructor leaves it null. Append methods return quietly when it is null,
     * while the preview and seek methods throw IllegalStateException.
     */
    private HtcMAHelperInterface mHtcMAHelper;
    /**
     * Forwarded to the helper at construction and again in every setOutroInfo call, so a change
     * through enableNewOutro applies from the next preview or export.
     */
    private boolean mEnableNewOutro = false;

    private static final int PLAY = 1;
    private static final int STOP = 2;
    /**
     * Values returned by getState and accepted by setState; they are not stored directly but
     * derived from the two inherited preview flags.
     */
    private static final int PAUSE = 3;

    /**
     * Set by onDataNotReady and cleared by onStart; onNewDataReady only reports NEW_DATA_READY
     * while this is true and the state is PAUSE.
     */
    private boolean pausedByDataNotReady = false;

    /** Map from media file path to corresponding FeedItem. */
    private final Map<String, LocalImageVideoAssetsLoader.FeedItem> mDatabaseItemMap;

    /** Used for NativeHelper.appendMediaItems() and VideoEditor.addMediaItem(). */
    private final Semaphore mAddLock;

    /**
     * Sets up only the script list and the add lock in this class; mHtcMAHelper, the display
     * points and mViewSize stay unassigned, so getViewSize returns (-1,-1) for an editor built
     * this way.
     */
    public HtcVideoEditorImpl(String aProjectPath) throws IOException {
        super(aProjectPath);
        mDatabaseItemMap = null;
        mScriptList = new ArrayList<ScriptItem>();
        mAddLock = new Semaphore(1, true);
    }

    /**
     * Constructor
     *
     * @param aProjectPath The project path
     * @param aDatabaseItemMap The map from media file path to corresponding database FeedItem
     * @param width The view width
     * @param height The view height
     *
     * @throws IOException
     */
    public HtcVideoEditorImpl(String aProjectPath, Map<String, LocalImageVideoAssetsLoader.FeedItem> aDatabaseItemMap, int width, int height) {
        // The helper must exist before load() runs further down, because the project tag and every
        // loaded media item and audio track are passed to it.
        super(aProjectPath,width, height);
        pausedByDataNotReady = false;
        // Replaces the lock with a fresh fair single-permit semaphore before the helper is built,
        // so the helper receives this same instance.
        mLock = new Semaphore(1, true);
        mProjectPath = aProjectPath;
        // mHtcMAHelperImpl is final and 1, so this constructor takes case 1; only case 0 also sets
        // the inherited mMANativeHelper field.
        switch (mHtcMAHelperImpl) {
            case 0:
                mHtcMAHelper = new HtcMANativeHelper(aProjectPath, mLock, this);
                if (mHtcMAHelper != null) {
                    mMANativeHelper = ((HtcMANativeHelper)mHtcMAHelper).getMANativeHelperContext();
                }
                else {
                    mMANativeHelper = null;
                }
                break;

            case 1:
                mHtcMAHelper = new HtcMAVideoEngineHelper(aProjectPath, mLock, this);
                ((HtcMAVideoEngineHelper)mHtcMAHelper).enableNewOutro(mEnableNewOutro);
                break;

            default:
                mHtcMAHelper = null;
        }

        mDatabaseItemMap = aDatabaseItemMap;

        // Kept as a mutable Point so setViewSize can update it in place; getViewSize hands out
        // copies.
        mViewSize = new Point(width, height);

        // All display points start at (0,0), so a preview started before
        // VEImplBringBitmapFramework sends origin coordinates to the helper.
        pos_event = new Point(0,0);
        pos_Film  = new Point(0,0);
        pos_Zoe   = new Point(0,0);
        pos_ZoeIcon = new Point(0,0);
        pos_Display = new Point(0,0);

        mScriptList = new ArrayList<ScriptItem>();

        /* Semaphore guarding item appends */
        mAddLock = new Semaphore(1, true);

        /* Check the project file of this project */
        final File projectDir = new File(mProjectPath, PROJECT_FILENAME);
        if (projectDir.exists()) {
            try {

                final long fileSize = projectDir.length();
                // Determine if the project file contains data or not
                if (fileSize <= 0) {
                    throw new IOException(projectDir.getAbsoluteFile() + " was empty.");

                } else {
                    load();
                    if (mHtcMAHelper != null)
                    {
                        // Runs only after load() has appended every stored media item through
                        // addMediaItem, marking the append sequence complete for the helper.
                        mHtcMAHelper.setAppendCompleted();
                    }
                }
            } catch (IllegalArgumentException ex) {
                // IllegalArgumentException, such as the one load() raises for a bad media item,
                // escapes unchanged instead of being wrapped.
                throw ex;

            } catch (Exception ex) {
                ex.printStackTrace();
                // This constructor declares no checked exceptions; rethrow lets the wrapped
                // IOException escape anyway, so callers may still receive an IOException.
                throw rethrow(new IOException(ex.toString()));
            }
        } else {
            /* Creating project for the first time. Set the default values */
            mAspectRatio = 2;
            mDurationMs = 0;
        }

    }

    /**
     * Stores the flag for later setOutroInfo calls and forwards it to a video-engine helper; after
     * release() the helper is null, so the instanceof test simply fails.
     */
    public void enableNewOutro(boolean enable) {
        mEnableNewOutro = enable;
        if (mHtcMAHelper instanceof HtcMAVideoEngineHelper) {
            ((HtcMAVideoEngineHelper)mHtcMAHelper).enableNewOutro(enable);
        }
    }

    /**
     * Returns null after release() or for an editor built with the single-argument constructor.
     */
    public HtcMAHelperInterface getHtcMAHelperContent() {
        return mHtcMAHelper;
    }

    /**
     * Supplies the superclass with a native helper of this subclass's type, handing it the given
     * lock and editor unchanged.
     */
    @Override
    protected HtcMediaArtistNativeHelper createNativeContext(String projectPath, Semaphore mLock,
                                                             VideoEditor videoEditor) {
        Log.d("@@@@@@", "[MTest07] HtcMediaArtistNativeHelper createNativeContext");
        return new HtcMediaArtistNativeHelper(projectPath, mLock, videoEditor);
    }

    /**
     * Same path as addMediaItem, including the add lock and the append to the helper.
     */
    public void fastAddMediaItem(MediaItem aMItem) {
        addMediaItem(aMItem);
    }

    public void setProjectName(String projectName) {
        this.mProjectName = projectName;
    }

    public void setZTheme(String zTheme) {
        this.mZTheme = zTheme;
    }

    /**
     * Null and duplicate checks run before the add lock is taken, so those errors throw without
     * blocking. The duplicate test uses List.contains, hence equals(). An interrupt while waiting
     * for the lock leaves the item unadded and the method returns normally.
     */
    @Override
    public synchronized void addMediaItem(MediaItem mediaItem) {
        Log.d("VideoEditorImpl", "[kimi] addMediaItem()");

        if (mediaItem == null) {
            throw new IllegalArgumentException("Media item is null");
        }

        if (mMediaItems.contains(mediaItem)) {
            throw new IllegalArgumentException("Media item already exists: " + mediaItem.getId());
        }
        boolean bAddLockAcquired = false;
        try
        {
            acquireAddLock();
            bAddLockAcquired = true;

            // After release() the helper is null; returning here (and releasing the lock in
            // finally) makes late appends harmless no-ops.
            if (mHtcMAHelper == null) {
                Log.d("VideoEditorImpl", "[kimi] addMediaItem(): mHtcMAHelper is null.\tProbably this video editor has been released, and cannot do addMEdaiItem() anymore.");
                return;
            }

            List<MediaItem> items = new ArrayList<MediaItem>();
            int i = mMediaItems.size();
            if (i > 0)
            {
                // The new item becomes the last one, so any transition stored after the current
                // last item is removed first; with 3 items this removes the transition after index
                // 2.
                removeTransitionAfter(i-1);
            }

            // Add mediaItem to MediaItems list
            synchronized (mMediaItems) {
                mMediaItems.add(mediaItem);
                Log.d("VideoEditorImpl", "[kimi] addMediaItem(): After add, mMediaItems.size()=" + mMediaItems.size());
            }
            // The duration is recomputed before the helper is told about the item, so it already
            // counts the new item.
            computeTimelineDuration();

            // Append mediaItem to APL
            items.add(mediaItem);
            // Only the newly added item is sent to the helper, not the whole list.
            mHtcMAHelper.appendMediaItems(items);

        } catch ( InterruptedException e ) {
            e.printStackTrace();

        } finally {
            if ( bAddLockAcquired ) {
                releaseAddLock();
            }
        }
    }

    /**
     * Wraps the inherited insert in the mMediaItems monitor so it cannot interleave with
     * addMediaItem's add or save()'s snapshot copy.
     */
    @Override
    public synchronized void insertMediaItem(MediaItem aMediaItem, String afterMediaItemId) throws IOException {
        synchronized (mMediaItems) {
            super.insertMediaItem(aMediaItem, afterMediaItemId);
        }
    }

    /**
     * Same monitor as insertMediaItem, for the same reason; the add lock is not taken here.
     */
    @Override
    public synchronized void moveMediaItem(String moveThisMediaItemId, String afterMediaItemId) throws IOException {
        synchronized (mMediaItems) {
            super.moveMediaItem(moveThisMediaItemId, afterMediaItemId);
        }
    }

    /* Deletes the project file of the given project */
    public static void deleteEditorFile(String projectPath) {
        final File projectDir = new File(projectPath, PROJECT_FILENAME);
        if (projectDir.exists())
        {
            projectDir.delete();
        }
    }

    /**
     * Moves videoeditor.xml aside to videoeditor.xml.tmp; renameToEditorFile moves it back. Each
     * does nothing when its source file is absent, and the renameTo results are ignored.
     */
    public static void renameToTempEditorFile(String projectPath) {
        final File projectDir = new File(projectPath, PROJECT_FILENAME);
        final File reversionDir = new File(projectPath, PROJECT_FILENAME+".tmp");

        if (projectDir.exists())
        {
            projectDir.renameTo(reversionDir);
        }
    }
    public static void renameToEditorFile(String projectPath) {
        final File reversionDir = new File(projectPath, PROJECT_FILENAME+".tmp");
        final File projectDir = new File(projectPath, PROJECT_FILENAME);

        if (reversionDir.exists())
        {
            reversionDir.renameTo(projectDir);
        }
    }

    // Get the mediapath of each item in the project
    public static List<String> getMediaPathList(String projectPath) throws IOException, XmlPullParserException {
        final File projectDir = new File(projectPath, PROJECT_FILENAME);
        final List<String> medialist = new ArrayList<String>();
        LOG.log(Level.INFO, "Start to getMediaPathList");
        // Opened outside the try, so a missing file throws FileNotFoundException before the
        // finally block and its closing log line run.
        FileInputStream fis = new FileInputStream(projectDir);
        try {
            final XmlPullParser mXmlPullParser = Xml.newPullParser();
            mXmlPullParser.setInput(fis, "UTF-8");
            int eventType = mXmlPullParser.getEventType();
            String name;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        name = mXmlPullParser.getName();
                        if ("media_item".equals(name)) {
                            medialist.add(mXmlPullParser.getAttributeValue("", "filename"));
                        }
                        break;
                }

                eventType = mXmlPullParser.next();
            }
        } finally {
            if (fis != null)
            {
                fis.close();
                fis = null;
            }
            LOG.log(Level.INFO, "End to getMediaPathList");
        }
        // Read-only view, so callers cannot change the collected list.
        return Collections.unmodifiableList(medialist);
    }

    /**
     * Any old thumbnail is deleted first, so a project with no items, or a failed extraction, ends
     * up with no thumbnail.jpg at all.
     */
    @Override
    public void generateProjectThumbnail() throws IOException {
        /*
         * Generate the project thumbnail from the first media item, if there is one.
         */
        final List<MediaItem> items = getAllMediaItems();

        final File thumbFile = new File(mProjectPath + "/thumbnail.jpg");
        if (thumbFile.exists()) {
            new File(mProjectPath + "/thumbnail.jpg").delete();
        }

        // Thumbnails are 480 pixels high, with width scaled to keep the item's aspect ratio in
        // integer arithmetic: a 1920x1080 item gives 1920*480/1080 = 853.
        final int heighttmp = 480;

        if(items.size() > 0) {
            final MediaItem item = items.get(0);

            final int newWidth = item.getWidth()*heighttmp/item.getHeight();
            int newHeight = heighttmp;
            String uri = item.getFilename();
            Bitmap bitmap;
            // Video items take a frame chosen by MediaMetadataRetriever; a null frame becomes an
            // IllegalArgumentException.
            if (item instanceof MediaVideoItem) {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(uri);
                Bitmap bm = mmr.getFrameAtTime();
                mmr.release();
                if (bm != null) {
                    bitmap = Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
                } else {
                    throw new IllegalArgumentException("Thumbnail extraction from "+uri+" failed");
                }
            } else {
                try {
                    // Image items use the item's own thumbnail at time 500; its checked and
                    // unchecked failures are both turned into IllegalArgumentException.
                    bitmap = item.getThumbnail(newWidth, newHeight, 500);
                }

                catch (IllegalArgumentException ex) {
                    throw new IllegalArgumentException("Project thumbnail extraction from "+ uri +" failed");
                }

                catch (IOException ex) {
                    throw new IllegalArgumentException("IO Error creating project thumbnail");
                }
            }

            try {
                FileOutputStream out = new FileOutputStream(mProjectPath + "/thumbnail.jpg");
                // Written as JPEG at quality 100; the bitmap is recycled in finally whether or not
                // the write succeeded.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
            }

            catch (IOException ioe) {
                throw new IllegalArgumentException("Error creating project thumbnail");
            }
            finally {
                bitmap.recycle();
            }
        }
    }

    /**
     * Returns null when no map was supplied or the path has no entry; the result is passed into
     * each media item built by parseMediaItem.
     */
    public LocalImageVideoAssetsLoader.FeedItem getFeedItem(String aMediaPath) {
        if (mDatabaseItemMap != null) {
            return mDatabaseItemMap.get(aMediaPath);
        } else {
            return null;
        }
    }

    /**
     * save() writes the runtime class's simple name as the type, so both the base and subclass
     * names are accepted here. A missing numeric attribute makes parseInt or parseLong throw
     * NumberFormatException, while a missing muted attribute parses as false.
     */
    @Override
    protected MediaItem parseMediaItem(XmlPullParser parser) throws IOException {
        final String id = parser.getAttributeValue("", "id");
        final String type = parser.getAttributeValue("", "type");
        final String filename = parser.getAttributeValue("", "filename");
        final int renderingMode = Integer.parseInt(
                parser.getAttributeValue("", "rendering_mode"));
        MediaItem mediaItem = null;

        // Figure out the FeedItem corresponding to the filename
        final LocalImageVideoAssetsLoader.FeedItem item = getFeedItem(filename);

        if (MediaImageItem.class.getSimpleName().equals(type) || HtcMediaImageItem.class.getSimpleName().equals(type)) {
            final long durationMs = Long.parseLong(parser.getAttributeValue("", "duration"));
            mediaItem = new HtcMediaImageItem(this, id, filename, durationMs, renderingMode, item);

        } else if (MediaVideoItem.class.getSimpleName().equals(type) || HtcMediaVideoItem.class.getSimpleName().equals(type)) {
            final long beginTimeMs = Long.parseLong(parser.getAttributeValue("", "begin_time"));
            final long endTimeMs = Long.parseLong(parser.getAttributeValue("", "end_time"));
            final int volume = Integer.parseInt(parser.getAttributeValue("", "volume"));
            final boolean muted = Boolean.parseBoolean(parser.getAttributeValue("", "muted"));
            final String audioWaveformFilename = parser.getAttributeValue("", "waveform");

            mediaItem = new HtcMediaVideoItem(this, id, filename, renderingMode, beginTimeMs,
                    endTimeMs, volume, muted, audioWaveformFilename, item);

            // The stored begin and end times are applied again as extract boundaries, and the
            // volume again through setVolume, after construction.
            long mBeginBoundaryTimeMs = Long.parseLong(parser.getAttributeValue("", "begin_time"));
            long mEndBoundaryTimeMs = Long.parseLong(parser.getAttributeValue("", "end_time"));
            ((MediaVideoItem) mediaItem).setExtractBoundaries(mBeginBoundaryTimeMs,mEndBoundaryTimeMs);
            final int mVolumePercentage = Integer.parseInt(parser.getAttributeValue("", "volume"));
            ((MediaVideoItem) mediaItem).setVolume(mVolumePercentage);
        } else {
            // In load() this exception is caught and replaced by a generic "Illegal MediaItem"
            // IllegalArgumentException that aborts the load.
            throw new IllegalArgumentException("Unknown media item type: " + type);
        }

        return mediaItem;
    }

    /**
     * preStartPreviewEx must run first: it validates the arguments, takes the preview lock and
     * loads the storyboard. With no media items it neither locks nor sets any state, yet
     * doPreviewEx is still called.
     */
    public void startPreviewEx(TextureView textureView,long fromMs, long toMs, boolean loop, int callbackAfterFrameCount, VideoEditor.PreviewProgressListener listener) {
        Log.d("VideoEditorImpl", "[MTest05] startPreviewEx new!!");
        preStartPreviewEx(fromMs,toMs,loop,callbackAfterFrameCount, listener);
        mHtcMAHelper.doPreviewEx(textureView,fromMs,toMs,loop,callbackAfterFrameCount,listener);
    }

    /**
     * Only mPreviewInProgress is checked, so a paused preview can be started again. On success the
     * preview lock stays held after return; pausePreview or stopPreview releases it.
     */
    public void preStartPreviewEx(long fromMs, long toMs, boolean loop, int callbackAfterFrameCount,
            VideoEditor.PreviewProgressListener listener) {
        Log.d("VideoEditorImpl", "[MTest05] preStartPreviewEx new!!");

        if (listener == null)
            throw new IllegalArgumentException();
        if (fromMs < 0)
            throw new IllegalArgumentException("Requested time not correct");

        if (mPreviewInProgress) {
            throw new IllegalStateException("Preview already in progress");
        }

        try {

            if (mMediaItems.size() > 0) {
                // lock(500) returns false when the semaphore cannot be obtained within its wait,
                // which is reported as a timeout.
                if (!lock(500)) {
                    throw new IllegalStateException("Timeout waiting for semaphore");
                }

                if (mHtcMAHelper == null) {
                    throw new IllegalStateException("The video editor is not initialized");
                }

                mPreviewInProgress = true;
                mPauseInProgress = false;
                // The storyboard is sent first, followed by names, date, resolution and overlay
                // placement, so the helper has the items before the outro and bitmap settings.
                mHtcMAHelper.previewStoryBoard(mMediaItems, mTransitions, mAudioTracks, null);
                mHtcMAHelper.setProjectName(mProjectName);
                mHtcMAHelper.setZTheme(mZTheme);
                mHtcMAHelper.setAccountName(mAccount);
                Log.d("VideoEditorImpl", "[MTest05] preStartPreviewEx new call setNewDate!!");
                mHtcMAHelper.setNewDate(mNewDate);
                mHtcMAHelper.SetDisplayResolution(pos_Display.x,pos_Display.y);
                mHtcMAHelper.SetFontMarginSacleRate(mscalerate);
                mHtcMAHelper.BringBitmapFramework(0,event_bitmap, pos_event.x,pos_event.y);
                // Slots 1 to 3 get no bitmap here, only their stored positions; preStartPreview
                // sends -1,-1 for these slots, and export passes the icon bitmap in slot 3.
                mHtcMAHelper.BringBitmapFramework(1, null, pos_Film.x, pos_Film.y);
                mHtcMAHelper.BringBitmapFramework(2, null, pos_Zoe.x, pos_Zoe.y);
                mHtcMAHelper.BringBitmapFramework(3, null, pos_ZoeIcon.x, pos_ZoeIcon.y);
                mHtcMAHelper.setOutroInfo(mProjectName, mDateWithFormat, event_bitmap, mzoeicon_bitmap,
                                          pos_event, pos_Film, pos_Zoe, pos_ZoeIcon, pos_Display, mscalerate, mEnableNewOutro);

                mHtcMAHelper.setAudioFadeIn(bAudioTrackFadeIn);
                mHtcMAHelper.setAudioFadeOut(bAudioTrackFadeOut);

            }

            return;

        } catch (InterruptedException ex) {

            Log.w("VideoEditorImpl", "The thread was interrupted", new Throwable());
            throw new IllegalStateException("The thread was interrupted");
        }
    }

    /**
     * Unlike the TextureView variant, a null SurfaceTexture is rejected before any locking.
     */
    public void startPreviewEx(SurfaceTexture surfaceTexture, long fromMs, long toMs, boolean loop, int callbackAfterFrameCount, VideoEditor.PreviewProgressListener listener) {
        Log.d("VideoEditorImpl", "[MTest05] startPreviewEx new!!");
        if (surfaceTexture == null) {
            throw new IllegalArgumentException();
        }

        preStartPreviewEx(fromMs,toMs,loop,callbackAfterFrameCount, listener);
        mHtcMAHelper.doPreviewEx(surfaceTexture,fromMs,toMs,loop,callbackAfterFrameCount,listener);
    }

    /**
     * Converts the holder to its Surface and uses the Surface overload with no display size.
     */
    @Override
    public void startPreview(SurfaceHolder surfaceHolder, long fromMs, long toMs, boolean loop,
                             int callbackAfterFrameCount, VideoEditor.PreviewProgressListener listener) {
        Log.d("VideoEditorImpl", "[MTest05] startPreview new!! fromMs = "+fromMs);
        if (surfaceHolder == null) {
            throw new IllegalArgumentException();
        }
        final Surface surface = surfaceHolder.getSurface();
        if (surface == null) {
            throw new IllegalArgumentException("Surface could not be retrieved from"
                                               + " surface holder");
        }
        startPreview(surface, null, fromMs, toMs, loop, callbackAfterFrameCount, listener);
    }

    /**
     * Rejects only the PLAY state, so a start from PAUSE or STOP proceeds; setState(PLAY) sets
     * both flags at once, unlike preStartPreviewEx, which sets them directly.
     */
    public void preStartPreview(long fromMs, long toMs, boolean loop, int callbackAfterFrameCount,
                             VideoEditor.PreviewProgressListener listener) {
        Log.d("VideoEditorImpl", "[MTest05] preStartPreview new!! fromMs = "+fromMs);

        Log.d("VideoEditorImpl", "[kimi] preStartPreview(): fromMs=" + fromMs
              + ", mPreviewInProgress?" + mPreviewInProgress + ", mPauseInProgress?" + mPauseInProgress);

        if (listener == null)
            throw new IllegalArgumentException();
        if (fromMs < 0)
            throw new IllegalArgumentException("Requested time not correct");

        if (getState() == PLAY) {
            throw new IllegalStateException("Preview already in progress");
        }
        try {

            if (mMediaItems.size() > 0) {
                if (!lock(500)) {
                    throw new IllegalStateException("Timeout waiting for semaphore");
                }

                if (mHtcMAHelper == null) {
                    throw new IllegalStateException("The video editor is not initialized");
                }

                setState(PLAY);
                mHtcMAHelper.previewStoryBoard(mMediaItems, mTransitions, mAudioTracks, null);
                mHtcMAHelper.setProjectName(mProjectName);
                mHtcMAHelper.setZTheme(mZTheme);

                mHtcMAHelper.setAccountName(mAccount);

                mHtcMAHelper.setNewDate(mNewDate);

                mHtcMAHelper.SetDisplayResolution(pos_Display.x,pos_Display.y);
                mHtcMAHelper.SetFontMarginSacleRate(mscalerate);
                mHtcMAHelper.BringBitmapFramework(0,event_bitmap, pos_event.x, pos_event.y);
                mHtcMAHelper.BringBitmapFramework(1, null, -1, -1);
                mHtcMAHelper.BringBitmapFramework(2, null, -1, -1);
                mHtcMAHelper.BringBitmapFramework(3, null, -1, -1);

                mHtcMAHelper.setOutroInfo(mProjectName, mDateWithFormat, event_bitmap, mzoeicon_bitmap,
                                          pos_event, pos_Film, pos_Zoe, pos_ZoeIcon, pos_Display, mscalerate, mEnableNewOutro);
                mHtcMAHelper.setAudioFadeIn(bAudioTrackFadeIn);
                mHtcMAHelper.setAudioFadeOut(bAudioTrackFadeOut);

            }

            return;

        } catch (InterruptedException ex) {

            Log.w("VideoEditorImpl", "The thread was interrupted", new Throwable());
            throw new IllegalStateException("The thread was interrupted");
        }
    }

    /**
     * The surface is checked before preStartPreview takes the preview lock, so an invalid surface
     * fails without changing state or locking.
     */
    public void startPreview(Surface surface, Point displaysize, long fromMs, long toMs, boolean loop, int callbackAfterFrameCount,
            VideoEditor.PreviewProgressListener listener) {
        if (!surface.isValid()) {
            throw new IllegalStateException("Surface is not valid");
        }

        preStartPreview(fromMs,toMs,loop,callbackAfterFrameCount, listener);
        mHtcMAHelper.doPreview(surface,displaysize,fromMs,toMs,loop,callbackAfterFrameCount,listener);
    }

    /**
     * computeTimelineDuration runs first so the size estimate uses the current mDurationMs.
     */
    public void startPreviewExport(String filename, int aEncFileSize, int aEncVideoBitrate,
            VideoEditor.PreviewProgressListener listener){
        Log.d("HtcVideoEditorImpl", "[MTest03] startPreviewExport++");
        Log.d("HtcVideoEditorImpl", "[MTest03] startPreviewExport computeTimelineDuration");
        computeTimelineDuration();
        final long MAX_SUPPORTED_FILE_SIZE = Long.MAX_VALUE;

        // Estimated bytes = duration in ms times (video bitrate + 96000) bits per second, divided
        // by 8000. For 60000 ms at 8000000 bps: 60000*8096000/8000 = 60720000. The 96000L literal
        // makes the product long arithmetic.
        final long maxOutputFileSize = mDurationMs * (aEncVideoBitrate + 96000L) / 8000;
        Log.d("HtcVideoEditorImpl","[MTest03] startPreviewExport fileSize = "+maxOutputFileSize);
        Log.d("HtcVideoEditorImpl","[MTest03] startPreviewExport MAX_SUPPORTED_FILE_SIZE = "+MAX_SUPPORTED_FILE_SIZE);
        if (MAX_SUPPORTED_FILE_SIZE <= maxOutputFileSize) {
            throw new IllegalStateException("Export Size is more than 2GB");
        }

        boolean semAcquireDone = false;
        try {
            Log.d("HtcVideoEditorImpl","[MTest03] startPreviewExport lock");
            // Blocks without a timeout, unlike the preview starts. If interrupted, semAcquireDone
            // stays false, so finally neither resets the state nor unlocks, and no export is
            // started.
            lock();
            Log.d("HtcVideoEditorImpl","[MTest03] startPreviewExport semAcquireDone = "+semAcquireDone);
            semAcquireDone = true;

            if (mHtcMAHelper == null) {
                throw new IllegalStateException("The video editor is not initialized");
            }

            mPreviewInProgress = true;
            mPauseInProgress = false;

            // With no script items the outro and name settings are not pushed, but the export
            // below still runs.
            if (mScriptList == null || mScriptList.size() <= 0)
            {
                Log.e("VideoEditorImpl", "startPreview - mScriptList is null");
            }
            else{
                ScriptItem it = (ScriptItem) mScriptList.get(0);
                int type = -1;

                boolean fade_in_enable = false;
                if (it != null) {
                    Transition t = it.getTransition();
                    if (t != null){
                        type = t.mType;
                        Log.d("HtcVideoEditorImpl", "[MTest03] startPreviewExport type = "+type);
                        // Strip the fade-in flag from the first transition while the outro info is set
                        if( (t.mType&2) == 2) {
                            t.mType &= ~2;
                            it.setTransition(t);
                            fade_in_enable = true;
                        }else if( (t.mType&0x4000) == 0x4000) {
                            t.mType &= ~0x4000;
                            it.setTransition(t);
                            fade_in_enable = true;
                        }
                    }
                }
                Log.d("HtcVideoEditorImpl", "[MTest03] startPreviewExport fade_in_enable = "+fade_in_enable);

                mHtcMAHelper.setProjectName(mProjectName);
                mHtcMAHelper.setZTheme(mZTheme);
                mHtcMAHelper.setAccountName(mAccount);
                mHtcMAHelper.setNewDate(mNewDate);
                mHtcMAHelper.SetDisplayResolution(pos_Display.x,pos_Display.y);
                mHtcMAHelper.SetFontMarginSacleRate(mscalerate);
                mHtcMAHelper.BringBitmapFramework(0, event_bitmap, pos_event.x, pos_event.y);
                mHtcMAHelper.BringBitmapFramework(1, null, pos_Film.x, pos_Film.y);
                mHtcMAHelper.BringBitmapFramework(2, null, pos_Zoe.x, pos_Zoe.y);
                mHtcMAHelper.BringBitmapFramework(3, mzoeicon_bitmap, pos_ZoeIcon.x,  pos_ZoeIcon.y);
                mHtcMAHelper.setOutroInfo(mProjectName, mDateWithFormat, event_bitmap, mzoeicon_bitmap,
                                          pos_event, pos_Film, pos_Zoe, pos_ZoeIcon, pos_Display, mscalerate, mEnableNewOutro);
                mHtcMAHelper.setAudioFadeIn(bAudioTrackFadeIn);
                mHtcMAHelper.setAudioFadeOut(bAudioTrackFadeOut);

                // Restore the original transition type
                if (it != null) {
                    Transition t = it.getTransition();
                    if (t != null && fade_in_enable){
                        // Restores the value saved before the mask, not the value with the bit set
                        // again, so any other bits keep their original state.
                        t.mType = type;
                        it.setTransition(t);
                    }
                }
            }
            Log.d("HtcVideoEditorImpl", "[MTest03] startPreviewExport doPreviewExport, export quality=" + aEncFileSize);
            // aEncFileSize is passed through as the export quality; the video bitrate goes to
            // doPreviewExport separately.
            mHtcMAHelper.setExportQuality(aEncFileSize);
            mHtcMAHelper.doPreviewExport(filename,mProjectPath,0,aEncVideoBitrate,mMediaItems,mTransitions,mAudioTracks,listener);

        } catch (InterruptedException ex) {
            Log.e("VideoEditorImpl", "Sem acquire NOT successful in export");
        } finally {
            if ( semAcquireDone ) {
                // The state returns to STOP and the preview lock is released as soon as
                // doPreviewExport returns or throws.
                setState(STOP);
                unlock();
            }
            Log.d("HtcVideoEditorImpl", "[MTest03] startPreviewExport--");
        }
    }

    /**
     * Returns the helper's last frame timestamp, or 0 when already stopped or when interrupted
     * while waiting for the add lock. Holding mAddLock keeps stopping from overlapping an append
     * or release().
     */
    @Override
    public long stopPreview() {
        Log.d("VideoEditorImpl", "[MTest03] stopPreview new!!");
        Log.d("VideoEditorImpl", "[kimi] stopPreview()");
        Log.d("VideoEditorImpl", "[MTest03] stopPreview mPreviewInProgress = "+mPreviewInProgress);
        Log.d("VideoEditorImpl", "[MTest03] stopPreview mPauseInProgress = "+mPauseInProgress);
        long lastFrameTimeStampMs = 0;

        if ( getState() == STOP ) {
            return 0;
        }

        // Only a playing preview still holds the preview lock. pausePreview has already released it.
        final boolean bPreviewLockHeld = getState() == PLAY;
        boolean bAddLockAcquired = false;
        try {
            try {
                acquireAddLock();
                bAddLockAcquired = true;
                lastFrameTimeStampMs = mHtcMAHelper.stopPreview();

            } catch(InterruptedException e) {
                e.printStackTrace();
            }

            return lastFrameTimeStampMs;

        } finally {
            if ( bAddLockAcquired ) {
                releaseAddLock();
            }

            // Runs even if the helper call throws, so the editor always ends up in STOP after the
            // early-return check is passed.
            setState(STOP);
            if ( bPreviewLockHeld ) {
                unlock();
            }
        }
    }

    /**
     * Only a running preview is paused; otherwise 0 is returned and nothing changes. The finally
     * block moves to PAUSE and releases the preview lock even if the helper throws, which is why
     * stopPreview does not unlock from PAUSE.
     */
    @Override
    public long pausePreview(boolean alreadyPaused)
    {
        Log.d("VideoEditorImpl", "[MTest05] pausePreview new!!");

        if (!mPreviewInProgress) {
            return 0;
        }

        Log.e("VideoEditorImpl", "Native set pausePreview!");

        try {
            return mHtcMAHelper.pausePreview(alreadyPaused);
        }
        finally {
            mPreviewInProgress = false;
            mPauseInProgress = true;
            unlock();
        }
    }

    public String getProjectPath() {
        return mProjectPath;
    }

    /**
     * Resumes playback on the helper by setting the PLAY flags directly, without taking the
     * preview lock; with no media items nothing changes.
     */
    public void StartPreviewPlaybackImpl() {
        Log.d("VideoEditorImpl", "[Zoe2] StartPreviewPlaybackImpl ");
        if (mHtcMAHelper == null) {
            throw new IllegalStateException("The video editor is not initialized");
        }

        if (mMediaItems.size() > 0) {
            mPreviewInProgress = true;
            mPauseInProgress = false;
            mHtcMAHelper.doStartPreviewPlayback();
        }
    }

    /**
     * Seeks without touching state or locks; with no media items only the checks run.
     */
    public void SeekPreview(long fromMs) {
        Log.d("VideoEditorImpl", "[Zoe2] SeekPreview new ++ !! fromMs = "+fromMs);
        if (fromMs < 0)
            throw new IllegalArgumentException("Requested time not correct");

        if (mHtcMAHelper == null) {
            throw new IllegalStateException("The video editor is not initialized");
        }

        if (mMediaItems.size() > 0) {
            mHtcMAHelper.doSeekPreview(fromMs);
        }
        Log.d("VideoEditorImpl", "[Zoe2] SeekPreview new end --!! fromMs = "+fromMs);
    }

    /**
     * Settings cached here and pushed to the helper on every preview start and export; changing
     * them during playback has no effect until the next start.
     */
    private String mProjectName = null;
    private String mZTheme = null;
    private String mAccount;
    private String mNewDate = null;
    private String mDateWithFormat = null;
    private Bitmap event_bitmap;
    private Bitmap mzoeicon_bitmap;
    private Point pos_event;
    private Point pos_Film;
    private Point pos_Zoe;
    private Point pos_ZoeIcon;
    private Point pos_Display;
    private float mscalerate;
    private Point mViewSize = null;
    private boolean bAudioTrackFadeIn = false;
    private boolean bAudioTrackFadeOut = false;

    public void setAccount(String account) {
        this.mAccount = account;
    }

    public void setNewDate(String newdate,String dateWithFormat) {
        this.mNewDate = newdate;
        this.mDateWithFormat = dateWithFormat;
        Log.d("VideoEditorImpl", "setNewDate = "+mNewDate+", dateFormat = " + mDateWithFormat);

    }

    /**
     * pos_event is updated in place, but the other points are replaced by the caller's objects, so
     * later changes the caller makes to p1, p2, p3 or pos_Display show up at the next preview. The
     * bitmaps are kept by reference.
     */
    public void VEImplBringBitmapFramework(int TYPE,Bitmap event_bitmap, Bitmap zoeicon_bitmap,int x,int y,Point p1, Point p2, Point p3, Point pos_Display, float scalerate) {
        this.event_bitmap = event_bitmap;
        this.mzoeicon_bitmap = zoeicon_bitmap;
        this.pos_event.x = x;
        this.pos_event.y = y;
        this.pos_Film = p1;
        this.pos_Zoe = p2;
        this.pos_ZoeIcon = p3;
        this.pos_Display = pos_Display;
        this.mscalerate = scalerate;
    }

    /**
     * Returns a copy, so callers cannot change the stored size; (-1,-1) means no size was set by
     * the constructor.
     */
    public Point getViewSize() {
        return mViewSize != null ? new Point(mViewSize) : new Point(-1, -1);
    }

    /**
     * Copies the coordinates into the existing Point, so points already returned by getViewSize
     * are unaffected.
     */
    public void setViewSize(Point newSizes){
        mViewSize.set(newSizes.x, newSizes.y);
    }

    /**
     * Serialize the project to the file system. The project file is stored in
     * the videoeditor.xml file, under the project path.
     */
    @Override
    public void save()
            throws IOException {
        // The write is skipped, with only a log entry, when the project directory no longer
        // exists.
        final File projectDir = new File(getPath(), PROJECT_FILENAME);
        if (!projectDir.getParentFile().exists()) {
          LOG.log(Level.INFO, "Reject save action due to the project was not exist: " + projectDir);
          return;
        }

        final XmlSerializer xmlSerializer = Xml.newSerializer();
        BufferedWriter writer = null;
        try {
            // Opening the stream truncates the old file; if writing then fails, the catch below
            // deletes the file, so no half-written project remains.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(projectDir), Charset.forName("UTF-8")));
            xmlSerializer.setOutput(writer);
            xmlSerializer.startDocument("UTF-8", true);

            // Add project metadata
            xmlSerializer.startTag("", "project");
            xmlSerializer.attribute("", "aspect_ratio", Integer.toString(mAspectRatio));
            // Stores the helper's PCM flag, when there is a helper, which load hands back through setAudioflag.
            if (mHtcMAHelper != null) {
                // Written only when a helper exists; load() passes the value back through
                // setAudioflag.
                xmlSerializer.attribute("", "regeneratePCMFlag", Boolean.toString( mHtcMAHelper.getAudioflag()));
            }

            // Add audio track metadata
            xmlSerializer.startTag("", "audio_tracks");
            // Each audio track's timing, volume, ducking, mute, loop and audio-effect settings are
            // stored; load() restores the effect and reuses begin and end as extract boundaries.
            for (AudioTrack mAudioTrack : mAudioTracks) {
                xmlSerializer.startTag("", "audio_track");
                xmlSerializer.attribute("", "id", mAudioTrack.getId());
                xmlSerializer.attribute("", "filename", mAudioTrack.getFilename());
                xmlSerializer.attribute("", "start_time",
                        Long.toString(mAudioTrack.getStartTime()));
                xmlSerializer.attribute("", "begin_time",
                        Long.toString(mAudioTrack.getBoundaryBeginTime()));
                xmlSerializer.attribute("", "end_time",
                        Long.toString(mAudioTrack.getBoundaryEndTime()));
                xmlSerializer.attribute("", "volume",
                        Integer.toString(mAudioTrack.getVolume()));
                xmlSerializer.attribute("", "ducking_enabled",
                        Boolean.toString(mAudioTrack.isDuckingEnabled()));
                xmlSerializer.attribute("", "ducking_volume",
                        Integer.toString(mAudioTrack.getDuckedTrackVolume()));
                xmlSerializer.attribute("", "ducking_threshold",
                        Integer.toString(mAudioTrack.getDuckingThreshhold()));
                xmlSerializer.attribute("", "muted",
                        Boolean.toString(mAudioTrack.isMuted()));
                xmlSerializer.attribute("", "loop",
                        Boolean.toString(mAudioTrack.isLooping()));
                xmlSerializer.attribute("", ATTR_AUDIO_EFFECT,
                        Boolean.toString(mAudioTrack.getAudioEffect()));
                xmlSerializer.endTag("", "audio_track");
            }
            xmlSerializer.endTag("", "audio_tracks");

            // Add media item metadata
            xmlSerializer.startTag("", "media_items");
            final List<MediaItem> items;
            // A snapshot is taken inside the mMediaItems monitor so the serialization loop cannot
            // be disturbed by a concurrent add, insert or move.
            synchronized (mMediaItems) {
                items = new ArrayList<MediaItem>(mMediaItems);
            }
            for (MediaItem mMediaItem : items) {
                xmlSerializer.startTag("", "media_item");
                xmlSerializer.attribute("", "id", mMediaItem.getId());
                // The runtime simple class name is what parseMediaItem matches on when loading.
                xmlSerializer.attribute("", "type", mMediaItem.getClass().getSimpleName());
                xmlSerializer.attribute("", "filename", mMediaItem.getFilename());
                xmlSerializer.attribute("", "rendering_mode",
                        Integer.toString(mMediaItem.getRenderingMode()));
                xmlSerializer.attribute("", ATTR_CLIP_POSITION,
                        Integer.toString(mMediaItem.getClipPosition()));
                xmlSerializer.attribute("", ATTR_CLIP_LAYOUT_ID,
                        Integer.toString(mMediaItem.getClipLayoutId()));
                xmlSerializer.attribute("", ATTR_DUO_EFFECT_TYPE,
                        Integer.toString(mMediaItem.getDuoEffectType()));
                xmlSerializer.attribute("", ATTR_DUO_EFFECT_SUB_TYPE,
                        Integer.toString(mMediaItem.getDuoEffectSubType()));
                xmlSerializer.attribute("", ATTR_DUAL_LENS_DEPTH_MAP,
                        Integer.toString(mMediaItem.getDualLensDepthMap()));
                xmlSerializer.attribute("", ATTR_IS_LAST_MEDIA_ITEM,
                        Boolean.toString(mMediaItem.isLastItem()));

                if (mMediaItem instanceof MediaVideoItem) {
                    final MediaVideoItem vi = (MediaVideoItem)mMediaItem;
                    xmlSerializer.attribute("", "begin_time",
                            Long.toString(vi.getBoundaryBeginTime()));
                    xmlSerializer.attribute("", "end_time",
                            Long.toString(vi.getBoundaryEndTime()));
                    xmlSerializer.attribute("", "volume",
                            Integer.toString(vi.getVolume()));
                    xmlSerializer.attribute("", "muted",
                            Boolean.toString(vi.isMuted()));
                    // The waveform attribute is omitted when there is no waveform file;
                    // parseMediaItem then gets null for it.
                    if (vi.getAudioWaveformFilename() != null) {
                        xmlSerializer.attribute("", "waveform",
                                vi.getAudioWaveformFilename());
                    }
                }
                else if (mMediaItem instanceof MediaImageItem) {
                    // Image items store their timeline duration, which parseMediaItem passes back
                    // as the image's duration.
                    final long durationMs = mMediaItem.getTimelineDuration();
                    xmlSerializer.attribute("", "duration", Long.toString(durationMs));
                }
                xmlSerializer.endTag("", "media_item");
            }
            xmlSerializer.endTag("", "media_items");

            // End the file
            xmlSerializer.endTag("", "project");
            xmlSerializer.endDocument();
        } catch (IOException e) {
            LOG.log(Level.WARNING, null, e);
            projectDir.delete();
            throw e;
        } finally {
            if(writer != null) {
                writer.close();
            }
        }
    }

    @Override
    protected void load() {
        final File projectDir = new File(mProjectPath, PROJECT_FILENAME);

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(projectDir);
            final List<String> corruptedItemIds = new ArrayList<String>();
            final XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(fis, "UTF-8");

            int eventType = xmlPullParser.getEventType();
            String name;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT: {
                        break;
                    }

                    case XmlPullParser.START_TAG: {
                        name = xmlPullParser.getName();
                        if ("project".equals(name)) {
                            mAspectRatio = Integer.parseInt(
                                    xmlPullParser.getAttributeValue("", "aspect_ratio"));
                            final boolean regeneratePCMFlag = Boolean.parseBoolean(xmlPullParser.getAttributeValue("", "regeneratePCMFlag"));
                            // A missing regeneratePCMFlag parses as false; because the project tag
                            // comes before the audio tracks, addAudioTrack can later force the
                            // flag to false when a PCM file exists.
                            mHtcMAHelper.setAudioflag(regeneratePCMFlag);
                        } else if ("media_item".equals(name)) {
                            final String itemId = xmlPullParser.getAttributeValue("", "id");
                            try {
                                addMediaItem(parseMediaItem(xmlPullParser));
                            } catch (Exception e) {
                                Log.w("VideoEditorImpl", "Cannot load media item: " + itemId, e);
                                if (mMediaItems.size() == 0) {}
                                corruptedItemIds.add(itemId);
                                // The first bad media item aborts the whole load; the id is
                                // recorded and logged but loading does not continue past it.
                                throw new IllegalArgumentException("Illegal MediaItem");
                            }
                        } else if ("transition".equals(name)) {
                            // Transitions, overlays and effects are not loaded from the project file
                        } else if ("overlay".equals(name)) {
                        } else if ("overlay_user_attributes".equals(name)) {
                        } else if ("effect".equals(name)) {
                        } else if ("audio_track".equals(name)) {
                            try {
                                final AudioTrack audioTrack = parseAudioTrack(xmlPullParser);
                                audioTrack.setAudioEffect(Boolean.parseBoolean(xmlPullParser.getAttributeValue("", ATTR_AUDIO_EFFECT)));
                                // Use the saved boundaries as the extract boundaries of this AudioTrack
                                audioTrack.setExtractBoundaries(audioTrack.getBoundaryBeginTime(),audioTrack.getBoundaryEndTime());
                                // addAudioTrack accepts one track, so a file with two audio_track
                                // tags fails on the second, surfacing as "Cannot load audio
                                // track!!".
                                addAudioTrack(audioTrack);
                            } catch (Exception e) {
                                Log.w("VideoEditorImpl", "Cannot load audio track", e);
                                throw new IOException("Cannot load audio track!!");
                            }
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        name = xmlPullParser.getName();
                        if ("media_item".equals(name)) {
                        } else if ("transition".equals(name)) {
                        } else if ("overlay".equals(name)) {
                        } else if ("overlay_user_attributes".equals(name)) {
                        } else if ("effect".equals(name)) {
                        } else if ("audio_track".equals(name)) {
                        }
                        break;
                    }
                    case XmlPullParser.END_DOCUMENT: {
                        break;
                    }
                }
                eventType = xmlPullParser.next();
            }

            /* Compute timeline duration */
            computeTimelineDuration();
        } catch (Throwable e) {
            // Any failure, checked or not, is rethrown as-is; the constructor then passes
            // IllegalArgumentException through and wraps other failures in IOException.
            throw rethrow(e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    throw rethrow(e);
                }
            }
        }
    }

    /**
     * Under the add lock the items are added to the local list and only this batch is sent to the
     * helper. A null helper or an interrupt while waiting leaves the list unchanged.
     */
    public void addScriptItems(List<ScriptItem> items) {
        Log.d("VideoEditorImpl", "[kimi] addMediaItem()");

        boolean bAddLockAcquired = false;
        try
        {
            acquireAddLock();
            bAddLockAcquired = true;

            if (mHtcMAHelper == null) {
                Log.d("VideoEditorImpl", "[kimi] addScriptItems(): mHtcMAHelper is null. Probably this video editor has been released, and cannot do addScriptItems() anymore.");
                return;
            }

            // Add script items to the script list
            mScriptList.addAll(items);
            Log.d("VideoEditorImpl", "[kimi] appendScriptItems(): after add, mScriptList.size()=" + mScriptList.size());

            // Append script items to the helper
            mHtcMAHelper.appendScriptItems(items);

        } catch ( InterruptedException e ) {
            e.printStackTrace();

        } finally {
            if ( bAddLockAcquired ) {
                releaseAddLock();
            }
        }
    }

    /**
     * Clears only the local list, without the add lock and without calling the helper.
     */
    public void clearScriptItems() {
        mScriptList.clear();
    }

    /**
     * The local script list ends up holding only the items in aResult, which are also appended to
     * the helper.
     */
    @Override
    public void setScriptParsingResult(List aResult) {
        Log.d("VideoEditorImpl", "[kimi] setScriptParsingResult(): result.size()=" + aResult.size());
        clearScriptItems();
        addScriptItems(aResult);
    }

    /**
     * An unknown value leaves both flags unchanged and logs the state as null.
     */
    private void setState(int state) {
        switch (state) {
            case PLAY:
                mPreviewInProgress = true;
                mPauseInProgress = false;
                break;

            case PAUSE:
                mPreviewInProgress = false;
                mPauseInProgress = true;
                break;

            case STOP:
                mPreviewInProgress = false;
                mPauseInProgress = false;
                break;

        }
        Log.d("VideoEditorImpl", "[kimi] setState(" + stateToString(state) + ")");
    }

    /**
     * Both flags true matches none of the named states and yields 0, which preStartPreview does
     * not reject and stopPreview treats as not playing.
     */
    private int getState() {
        if (mPreviewInProgress && !mPauseInProgress) {
            return PLAY;
        } else if (!mPreviewInProgress && mPauseInProgress) {
            return PAUSE;
        } else if (!mPreviewInProgress && !mPauseInProgress){
            return STOP;
        } else {
            return 0;
        }
    }

    private String stateToString(int state) {
        String strState = null;
        switch (state) {
            case PLAY:
                strState = "PLAY";
                break;

            case PAUSE:
                strState = "PAUSE";
                break;

            case STOP:
                strState = "STOP";
                break;
        }

        return strState;
    }

    /**
     * Marks the pause as caused by missing data before notifying, so a later onNewDataReady can
     * report NEW_DATA_READY.
     */
    protected void onDataNotReady(VideoEditor.PreviewProgressListener aListener) {
        Log.d("VideoEditorImpl", "[kimi] onDataNotReady()");
        pausedByDataNotReady = true;
        aListener.onError(this, DATA_NOT_READY);
    }

    protected void onNewDataReady(VideoEditor.PreviewProgressListener aListener) {
        Log.d("VideoEditorImpl", "[kimi] onNewDataReady()");
        // The flag is not cleared here, so each call while still paused reports again; only
        // onStart clears it.
        if ( ENABLE_AUTO_RESUME && getState() == PAUSE && pausedByDataNotReady ) {
            aListener.onError(this, NEW_DATA_READY);
        }
    }

    protected void onStart(VideoEditor.PreviewProgressListener aListener) {
        Log.d("VideoEditorImpl", "[kimi] onStart()");
        pausedByDataNotReady = false;
    }

    /**
     * Marks the append sequence complete only after the item was added and only when enableper is
     * true; if addMediaItem throws (null or duplicate item), completion is not signalled.
     */
    public synchronized void addMediaItem(MediaItem aMItem, boolean enableper) {
        Log.d("VideoEditorImpl", "[kimi] addMediaItem(MediaItem, " + enableper + ")");

        addMediaItem(aMItem);

        // Mark the append sequence as complete
        if(enableper && mHtcMAHelper != null)
        {
            mHtcMAHelper.setAppendCompleted();
        }

    }
    /**
     * Stops the preview first, logging any failure, then takes mAddLock before the preview lock,
     * so no append or stop can run while the lists are cleared and the helper is dropped. A second
     * call finds the helper null and only releases the locks it took.
     */
    @Override
    public void release() {
        Log.d("VideoEditorImpl", "HtcVideoEditorImpl.release()");

        try {
            stopPreview();
        } catch (Throwable t) {
            LOG.log(Level.WARNING, null, t);
        }

        boolean addLockAcquired = false;
        boolean lockAcquired = false;
        try
        {
            // Acquire add lock first, to ensure addMediaItem() won't
            // run concurrently with release().
            acquireAddLock();
            addLockAcquired = true;

            lock();
            lockAcquired = true;

            if (mHtcMAHelper != null) {
                // Clean up
                synchronized (mMediaItems) {
                    mMediaItems.clear();
                }
                mAudioTracks.clear();
                mTransitions.clear();
                mHtcMAHelper.releaseNativeHelper();
                mHtcMAHelper = null;
            }
        }
        catch (Exception e)
        {
            // Failures, including an interrupt while waiting for either lock, are printed and
            // swallowed; only the locks that were obtained are released.
            e.printStackTrace();
        }
        finally
        {
            if (addLockAcquired) {
                releaseAddLock();
            }
            if (lockAcquired) {
                unlock();
            }
        }
    }

    /**
     * At most one audio track is allowed; a second one throws. The track is stored and appended to
     * the helper, and when "<project>/AudioPcm<id>.pcm" already exists (for id a1, AudioPcma1.pcm)
     * the helper's audio flag is cleared.
     */
    @Override
    public synchronized void addAudioTrack(AudioTrack audioTrack) {
        if (audioTrack == null) {
            throw new IllegalArgumentException("Audio Track is null");
        }
        if (mAudioTracks.size() == 1) {
            throw new IllegalArgumentException("No more tracks can be added");
        }

        mHtcMAHelper.setGeneratePreview(true);
        mAudioTracks.add(audioTrack);
        List<AudioTrack> items = new ArrayList<AudioTrack>();
        items.add(audioTrack);
        mHtcMAHelper.appendAudioTracks(items);

        final String audioPcmPath = String.format(mProjectPath + "/AudioPcm" + audioTrack.getId() + ".pcm");
        File audioPcmFile = new File(audioPcmPath);

        if(audioPcmFile.exists())
        {
            mHtcMAHelper.setAudioflag(false);
        }
    }

    /**
     * Blocks until the permit is free; an interrupt is logged and rethrown, and callers set their
     * own acquired flag only after this returns.
     */
    private void acquireAddLock() throws InterruptedException {
        Log.d("VideoEditorImpl", "[kimi] acquireAddLock(): acquiring...");
        try {
            mAddLock.acquire();
            Log.d("VideoEditorImpl", "[kimi] acquireAddLock(): mAddLock acquired.");

        } catch (InterruptedException e) {
            Log.d("VideoEditorImpl", "[kimi] acquireAddLock(): Get interruped before mAddLock is acquired.");
            throw e;
        }
    }

    /**
     * Must be paired with a successful acquireAddLock: a Semaphore counts permits, so an extra
     * release would let two threads hold the add lock at once.
     */
    private void releaseAddLock() {
        mAddLock.release();
        Log.d("VideoEditorImpl", "[kimi] releaseAddLock(): mAddLock released.");
    }
    /**
     * Does nothing without a helper; IllegalStateException from the helper is logged as the
     * context not being ready, and other exceptions are logged and swallowed.
     */
    public void enableMute(boolean muteEnable){
        if (mHtcMAHelper != null) {
            try {
                mHtcMAHelper.enableMute(muteEnable);
            }
            catch(IllegalStateException err){
                Log.d("VideoEditorImpl", "enableMute:context not ready");
            }
            catch (Exception e){
                Log.d("VideoEditorImpl", "enableMute fail");
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwarded only when a helper exists; failures are logged and not rethrown.
     */
    public void setEffectConfig(int type, int attr, int val) {
        if (mHtcMAHelper != null) {
            try {
                mHtcMAHelper.setEffectConfig(type, attr, val);
            } catch (Exception e) {
                Log.d("VideoEditorImpl", "setEffectConfig fail");
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwarded only when a helper exists; failures are logged and not rethrown.
     */
    public void setDisplayOrientation(int degrees, Point pointDegrees) {
        if (mHtcMAHelper != null) {
            try {
                mHtcMAHelper.setDisplayOrientation(degrees,pointDegrees);
            } catch (Exception e) {
                Log.d("VideoEditorImpl", "setDisplayOrientation fail");
                e.printStackTrace();
            }
        }
    }

    /**
     * Read at the next preview start or export, not applied immediately.
     */
    public void setAudioFadeIn(boolean fadeIn) {
        this.bAudioTrackFadeIn = fadeIn;
    }

    public void setAudioFadeOut(boolean fadeOut) {
        this.bAudioTrackFadeOut = fadeOut;
    }

    /**
     * Returns a new list copied under the add lock, so it reflects no half-finished append and
     * callers may change it freely. If the wait is interrupted, the result is empty.
     */
    @Override
    public List<MediaItem> getAllMediaItems() {
        final List<MediaItem> ObjitemList = new ArrayList<MediaItem>();
        boolean addLockAcquired = false;
        try
        {
            acquireAddLock();
            addLockAcquired = true;

            ObjitemList.clear();
            for (int i = 0, count = mMediaItems.size(); i < count; i++)
                ObjitemList.add(mMediaItems.get(i));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (addLockAcquired) {
                releaseAddLock();
            }
        }
        return ObjitemList;
    }

    /** Throws the given throwable without wrapping, so checked exceptions pass through undeclared. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
