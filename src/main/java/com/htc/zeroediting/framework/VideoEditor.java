/*
 * Keeps a video project's media items, optional audio track and theme, mirrors each change into a
 * MAHelperInterface engine (a KuatoEngineHelper built in the constructor), and persists the items
 * and the track to kuatoconfig.xml inside the project directory. Preview state lives in two
 * booleans, read through getState and written by setState, pausePreview and
 * startPreviewPlaybackImpl. A fair one-permit semaphore, mLock, is taken by preStartPreview and
 * handed back by pausePreview or stopPreview, so the permit belongs to a running preview rather
 * than to a thread. A second semaphore, mAddLock, serializes list changes, stopPreview,
 * getAllMediaItems and release. After release nulls the engine, most methods become no-ops or
 * return fallbacks, while seekPreview and startPreviewPlaybackImpl throw.
 */
package com.htc.zeroediting.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.util.Log;
import android.util.Xml;
import android.view.Surface;

import com.htc.zeroediting.service.MultiProcessLockManager;
import com.htc.zeroediting.service.MultiProcessLockManager.Token;
import com.htc.zeroediting.util.MultiProcessLock;
import com.htc.zeroediting.util.kuato.BindZoeSessionException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class VideoEditor {

    /**
     * The engine receives these callbacks through doPreview in startPreview; this class only
     * passes them on and never calls them itself.
     */
    public interface PreviewProgressListener {
        void onStart();

        void onProgress(long timeMs);

        void onStop();
        void onError(int errorCode);
        void onNativePrepared();
        void onSeekComplete();
    }

    /**
     * Longest wait for mLock when a preview starts; if no permit frees up in time, preStartPreview
     * throws IllegalStateException.
     */
    private static final int ENGINE_ACCESS_MAX_TIMEOUT_MS = 500;
    /**
     * Element and attribute names of the project XML that save writes and loadFromXML reads: a
     * project element holds audio_tracks and media_items, and their children carry the attributes
     * below.
     */
    private static final String TAG_PROJECT = "project";
    private static final String TAG_MEDIA_ITEMS = "media_items";
    private static final String TAG_MEDIA_ITEM = "media_item";
    private static final String ATTR_ID = "id";
    private static final String ATTR_TYPE = "type";
    private static final String ATTR_FILENAME = "filename";
    private static final String ATTR_CLIP_POSITION = "clip_position";
    private static final String TAG_AUDIO_TRACKS = "audio_tracks";
    private static final String TAG_AUDIO_TRACK = "audio_track";
    private static final String ATTR_BEGIN_TIME = "begin_time";
    private static final String ATTR_END_TIME = "end_time";
    public static final String PROJECT_FILENAME = "kuatoconfig.xml";
    /**
     * State codes that getState derives from the two preview flags; getState returns 0 when the
     * flags match none of them.
     */
    private static final int PLAY = 1;
    private static final int STOP = 2;
    private static final int PAUSE = 3;
    private static final String TAG = VideoEditor.class.getSimpleName();
    // Semaphore to prevent concurrent engine access
    // Semaphore(1) is used instead of mutex, because mutex does not have
    // a timeout mechanism
    private Semaphore mLock= new Semaphore(1, true);

    // The object that actually does all the video editing work
    private MAHelperInterface mHtcMAHelper;
    /**
     * Add, clear and the save snapshot run under this list's own monitor; getAllMediaItems copies
     * it under mAddLock instead.
     */
    private final List<MediaItem> mMediaItems = new ArrayList<MediaItem>();
    /**
     * Fair one-permit lock taken without a timeout by addMediaItem, stopPreview, release and
     * getAllMediaItems.
     */
    private final Semaphore mAddLock = new Semaphore(1, true);
// audio
    private AudioTrack mAudioTrack;
// preview
    private boolean mPreviewInProgress;
    /**
     * Together with mPreviewInProgress this encodes the state: true/false is PLAY, false/true is
     * PAUSE, false/false is STOP. Each write in this class sets the pair so that both are never
     * true at once.
     */
    private boolean mPauseInProgress;
// theme
    private String mTheme;

    /**
     * Directory that holds kuatoconfig.xml; VideoEditorFactory.checkProjectPath makes sure it
     * exists first.
     */
    private String mProjectPath;
    /** <code>VideoEditorFactory#load(Context, String)</code> will call this constructor to create a
        VideoEditor instance.
        @see VideoEditorFactory#load(Context, String)
        Application developers must not invoke this constructor directly.
     */
    VideoEditor(Context context, String projectPath, boolean load) throws
        BindZoeSessionException, IOException, XmlPullParserException {
        mProjectPath = projectPath;
        // The engine is built before loading, so addMediaItem and setAudioTrack also push every
        // item and track read from the XML into it.
        mHtcMAHelper = new KuatoEngineHelper(context, projectPath, this);
        if (load) {
            loadFromXML();
        }
    }

    /** @exclude */
    // method for owner only
    public MAHelperInterface getHtcMAHelperContent(){
        return mHtcMAHelper;
    }

    /**
     * The theme is stored even when the engine is gone, and preStartPreview sends mTheme to the
     * engine again at each preview start.
     */
    public void setTheme(String theme){
        mTheme = theme;
        if( null != mHtcMAHelper ){
            mHtcMAHelper.setTheme(mTheme);
        }
    }

    /**
     * Three guards nest here: the object monitor, mAddLock and the list monitor. The item goes
     * into the list before the engine sees it. If the wait for mAddLock is interrupted, or the
     * engine has been released, the item is dropped and nothing is thrown.
     */
    public synchronized void addMediaItem(MediaItem mediaItem) {
        Log.d(TAG, "addMediaItem()");
        if (mediaItem == null) {
            throw new IllegalArgumentException("Media item is null");
        }

        boolean isAddLockAcquired = false;
        try {
            acquireAddLock();
            isAddLockAcquired = true;
            if( mHtcMAHelper != null ){
                synchronized(mMediaItems){
                    mMediaItems.add(mediaItem);
                    Log.d(TAG, "addMediaItem(): After add, mMediaItems.size()=" + mMediaItems.size() );
                }
                mHtcMAHelper.addMediaItem( mediaItem );
            }
            else {
                Log.d(TAG, "addMediaItem(): mHtcMAHelper is null.\tProbably this video editor has been released, and cannot do addMEdaiItem() anymore." );
            }
        }
        catch(InterruptedException e){
            e.printStackTrace();
        }
        finally{
            if( isAddLockAcquired ) releaseAddLock();
        }
    }

    /**
     * Reads only the type and filename attributes; clip_position is not read here. The type must
     * equal the class simple name that save writes, e.g. "MediaVideoItem" gives a new
     * MediaVideoItem; any other value, including a missing attribute, throws
     * IllegalArgumentException.
     */
    private MediaItem parseMediaItem(XmlPullParser parser) throws IOException {
        String type = parser.getAttributeValue("", ATTR_TYPE);
        String filename = Uri.decode(parser.getAttributeValue("", ATTR_FILENAME));
        MediaItem result;
        if (MediaImageItem.class.getSimpleName().equals(type)) {
            result = new MediaImageItem(filename);
        } else if (MediaVideoItem.class.getSimpleName().equals(type)) {
            result = new MediaVideoItem(filename);
        } else {
            throw new IllegalArgumentException("Unknown media item type: " + type);
        }
        return result;
    }

    /**
     * A common method to check transitional state and update it as preview started.
     */
    private void preStartPreview() {
        Log.d(TAG, "preStartPreview(): mPreviewInProgress = " + mPreviewInProgress +
        	" mPauseInProgress = " + mPauseInProgress);
        // A second start while playing is rejected; starting from PAUSE or STOP goes ahead.
        if (mPreviewInProgress && getState() == PLAY) {
            throw new IllegalStateException("Preview already in progress");
        }

        try {
            // With no media items, neither the permit nor the PLAY state is taken, so a later
            // stopPreview returns at once.
            if(mMediaItems.size() > 0){
    			// lock semaphore
    	        if (lock(ENGINE_ACCESS_MAX_TIMEOUT_MS) == false) {
    	            throw new IllegalStateException("Timeout waiting for semaphore");
    	        }
		        if( mHtcMAHelper != null ){
                    // PLAY records that this preview now holds the permit; stopPreview reads it to
                    // decide whether to hand the permit back.
                    setState(PLAY);
		            mHtcMAHelper.setTheme(mTheme);
		        }
		        else throw new IllegalStateException("The video editor is not initialized");
            }
        } catch (InterruptedException ex) {
            // we were interrupted while waiting for semaphore
            Log.w(TAG, "The thread was interrupted", new Throwable());
            throw new IllegalStateException("The thread was interrupted");
        }
    }

    /**
     * Checks the surface first, then takes the permit, then has the engine set up the preview on
     * the surface with the listener; with an empty list, doPreview is still called but no permit
     * is held.
     */
    public void startPreview(Surface surface, Point surfaceSize, PreviewProgressListener theProgressListener) {
        if( !surface.isValid() ){
            throw new IllegalStateException("Surface is not valid");
        }
        preStartPreview();
        if( mHtcMAHelper != null ){
            mHtcMAHelper.doPreview(surface, surfaceSize, theProgressListener);
        }
    }

    /**
     * Always returns 0. Once past the early return, the state becomes STOP and, if a preview was
     * playing, its semaphore permit is given back in finally, even if the wait for mAddLock was
     * interrupted.
     */
    public long stopPreview() {
        Log.d(TAG, "stopPreview");
        Log.d(TAG, "stopPreview mPreviewInProgress = " + mPreviewInProgress);
        Log.d(TAG, "stopPreview mPauseInProgress = " + mPauseInProgress);
        // Returning at STOP keeps a repeated stop from releasing the permit a second time.
        if (getState() == STOP) {
            return 0L;
        }
        // A paused preview has already given its permit back in pausePreview.
        final boolean wasPlaying = getState() == PLAY;
        boolean isAddLockAcquired = false;
        try {
            acquireAddLock();
            isAddLockAcquired = true;
            if( mHtcMAHelper != null ){
                // stop preview
                mHtcMAHelper.stopPreview();
            }
            return 0L;
        }
        catch(InterruptedException e){
            e.printStackTrace();
            return 0L;
        }
        finally{
            if( isAddLockAcquired ) releaseAddLock();
            setState(STOP);
            // unlock semaphore
            if( wasPlaying ) unlock();
        }
    }

    /**
     * Runs only while the preview flag is set, i.e. in PLAY. The flags switch to PAUSE and the
     * permit is released in finally even if the engine throws, so a following stopPreview sees
     * wasPlaying false and does not release again.
     */
    public void pausePreview() {
        Log.d(TAG, "pausePreview");
        if (mPreviewInProgress) {
            try {
                if( mHtcMAHelper != null ){
                    mHtcMAHelper.pausePreview();
                }
            }finally {
                mPreviewInProgress = false;
                mPauseInProgress = true;
                // unlock semaphore
                unlock();
            }
        }
    }

    /**
     * Sets PLAY directly without touching mLock, and only when items exist; with no items, nothing
     * changes. Unlike preStartPreview, it throws at once if the engine has been released.
     */
    public void startPreviewPlaybackImpl() {
        Log.d(TAG, "StartPreviewPlaybackImpl ");
        if( mHtcMAHelper == null ){
            throw new IllegalStateException("The video editor is not initialized");
        }

        if(mMediaItems.size() > 0) {
            mPreviewInProgress = true;
            mPauseInProgress = false;
            mHtcMAHelper.startPreview();
        }
    }

    /**
     * A negative time throws before the engine check; with an empty list the seek is skipped, e.g.
     * seekPreview(1500) on no items only logs.
     */
    public void seekPreview(long iniTime) {
        Log.d(TAG, "SeekPreview ++ fromMs = " + iniTime);
        if (iniTime < 0) {
            throw new IllegalArgumentException("Requested time not correct");
        }

        if( mHtcMAHelper == null ){
            throw new IllegalStateException("The video editor is not initialized");
        }
        if(mMediaItems.size() > 0) {
            mHtcMAHelper.seekPreview( iniTime );
        }
        Log.d(TAG, "SeekPreview new end --!! fromMs = " + iniTime);
    }

    /**
     * Delegates only; neither the preview flags nor mLock change here.
     */
    public void resumePreview() {
        Log.d(TAG, "+++ resumePreview");
        if( mHtcMAHelper != null ){
            mHtcMAHelper.resumePreview();
        }
    }

    public void releasePreview() {
        Log.d(TAG, "+++ releasePreview");
        if( mHtcMAHelper != null ){
            mHtcMAHelper.releasePreview();
        }
    }

    public void save() throws IOException, InterruptedException {
        // Captured once, so a concurrent release that nulls mHtcMAHelper cannot turn the final
        // helper.save call into a NullPointerException.
        final MAHelperInterface helper = mHtcMAHelper;
        if (helper == null) {
            Log.i(TAG, "Reject save action since the video editor has been released");
            return;
        }
        File projectFile = new File(mProjectPath, PROJECT_FILENAME);
        // A missing project directory makes save return quietly instead of failing.
        if (!projectFile.getParentFile().exists()) {
            Log.i(TAG, "Reject save action due to the project was not exist: " + projectFile);
            return;
        }

        XmlSerializer serializer = Xml.newSerializer();
        BufferedWriter writer = null;
        MultiProcessLock lock = null;
        try {
            // A cross-process lock keeps two processes from writing the same file at once; it is
            // held only while the XML is written.
            lock = MultiProcessLockManager.getInstance(Token.SAVE_VIDEO_EDITOR);
            lock.lock();

            writer = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(projectFile), Charset.forName("UTF-8")));

            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", TAG_PROJECT);

            serializer.startTag("", TAG_AUDIO_TRACKS);
            if (mAudioTrack != null) {
                serializer.startTag("", TAG_AUDIO_TRACK);
                // Filenames are URI-encoded here and decoded again by the parse methods, so
                // characters outside the unreserved set survive the round trip.
                serializer.attribute("", ATTR_FILENAME, Uri.encode(mAudioTrack.getFilename()));
                serializer.attribute("", ATTR_BEGIN_TIME, Long.toString(mAudioTrack.getBoundaryBeginTime()));
                serializer.attribute("", ATTR_END_TIME, Long.toString(mAudioTrack.getBoundaryEndTime()));
                serializer.endTag("", TAG_AUDIO_TRACK);
            }
            serializer.endTag("", TAG_AUDIO_TRACKS);

            serializer.startTag("", TAG_MEDIA_ITEMS);
            final List<MediaItem> items;
            // The list is copied under its monitor, so serialization walks a snapshot while
            // addMediaItem or release may still change the list.
            synchronized (mMediaItems) {
                items = new ArrayList<MediaItem>(mMediaItems);
            }
            for (MediaItem m : items) {
                serializer.startTag("", TAG_MEDIA_ITEM);
                serializer.attribute("", ATTR_TYPE, m.getClass().getSimpleName());
                serializer.attribute("", ATTR_FILENAME, Uri.encode(m.getFilename()));
                serializer.attribute("", ATTR_CLIP_POSITION, Integer.toString(m.getClipPosition()));
                serializer.endTag("", TAG_MEDIA_ITEM);
            }
            serializer.endTag("", TAG_MEDIA_ITEMS);

            serializer.endTag("", TAG_PROJECT);
            serializer.endDocument();
            serializer.flush();
        } catch (InterruptedException e) {
            Log.w(TAG, null, e);
            throw e;
        } catch (Exception e) {
            Log.w(TAG, null, e);
            projectFile.delete();
            throw e;
        } finally {
            // The writer closes, which flushes the file, before the cross-process lock is
            // released, so another process never sees a half-written file through the lock.
            if (writer != null) writer.close();
            if (lock != null) lock.unlock();
        }

        // The engine save runs after the cross-process lock is dropped; if it reports false, the
        // XML just written is deleted and an IOException follows.
        if( false == helper.save(mProjectPath) ){
            projectFile.delete();
            throw new IOException(
                    "save script fail");
        }
    }

    /**
     * Streams the file event by event. Each media_item goes through addMediaItem in document
     * order, and each audio_track through setAudioTrack, so a later track replaces an earlier one.
     * Any bad element aborts the load, but items added before it stay in the list and in the
     * engine.
     */
    private void loadFromXML() throws IOException, XmlPullParserException {
        File projectFile = new File(mProjectPath, PROJECT_FILENAME);
        // A missing or zero-length file is an error, so loading needs an earlier successful save.
        if (!projectFile.exists() || projectFile.length() <= 0) {
            throw new IOException(projectFile.getAbsoluteFile() + " was empty.");
        }
        InputStream input = null;
        try {
            input = new FileInputStream(projectFile);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(input, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    String tag = parser.getName();
                    if (TAG_MEDIA_ITEM.equals(tag)) {
                        String id = parser.getAttributeValue("", ATTR_ID);
                        try {
                            addMediaItem(parseMediaItem(parser));
                        } catch (Exception e) {
                            Log.w(TAG, "Cannot load media item: " + id, e);
                            throw new IllegalArgumentException("Illegal MediaItem");
                        }
                    }
                    else if (TAG_AUDIO_TRACK.equals(tag)) {
                        try{
                            AudioTrack audioTrack = parseAudioTrack(parser);
                            // The extract window is set to the stored boundaries, e.g. begin_time
                            // 2000 and end_time 9000 give a window from 2000 to 9000.
                            audioTrack.setExtractBoundaries(audioTrack.getBoundaryBeginTime(), audioTrack.getBoundaryEndTime());
                            setAudioTrack(audioTrack);
                        }
                        catch(Exception e){
                            Log.w(TAG, "Cannot load audio track", e);
                            throw new IOException("Cannot load audio track!!");
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    tag = parser.getName();
                    if (TAG_MEDIA_ITEM.equals(tag)) {
                    }
                    break;
                }

                eventType = parser.next();
            }
        } finally {
            if (input != null) input.close();
        }
    }

    /**
     * Long.parseLong throws NumberFormatException on a missing or non-numeric time; loadFromXML
     * turns that into an IOException.
     */
    private AudioTrack parseAudioTrack(XmlPullParser parser) throws IOException {
        String filename = Uri.decode(parser.getAttributeValue("", ATTR_FILENAME));
        long beginTime = Long.parseLong(parser.getAttributeValue("", ATTR_BEGIN_TIME));
        long endTime = Long.parseLong(parser.getAttributeValue("", ATTR_END_TIME));
        return new AudioTrack(filename, beginTime, endTime);
    }

    /**
    * Updates the preview flags to match the given state.
    * 
    * @param newState
    */
    private void setState(int newState) {
        // An unknown code leaves both flags unchanged and is still logged, with a null name.
        switch (newState) {
        case PLAY:
            mPreviewInProgress = true;
            mPauseInProgress = false;
            break;
        case STOP:
            mPreviewInProgress = false;
            mPauseInProgress = false;
            break;
        case PAUSE:
            mPreviewInProgress = false;
            mPauseInProgress = true;
            break;
        }
        Log.d(TAG, "setState(" + stateToString(newState) + ")");
    }

    /**
     * Example: flags true/false return PLAY (1); both true match no branch and give 0.
     */
    private int getState() {
        if (mPreviewInProgress && !mPauseInProgress) {
            return PLAY;
        } else if (!mPreviewInProgress && mPauseInProgress) {
            return PAUSE;
        } else if (!mPreviewInProgress && !mPauseInProgress){
            return STOP;
        }
        else return 0;
    }

    /**
     * Used only for logging; an unknown code gives null, which string concatenation prints as
     * "null".
     */
    private String stateToString(int aState) {
        String stateStr = null;
        switch (aState) {
        case PLAY:
            stateStr = "PLAY";
            break;
        case STOP:
            stateStr = "STOP";
            break;
        case PAUSE:
            stateStr = "PAUSE";
            break;
        default:
            break;
        }
        return stateStr;
    }

    /**
     * stopPreview runs first so that a playing preview returns its permit; otherwise the untimed
     * lock() below would block for good. Its errors are logged and ignored. After that, mAddLock
     * and then mLock are held while the list, the audio track and the engine are dropped. A second
     * release finds the engine null and changes nothing.
     */
    public void release() {
        Log.d(TAG, "VideoEditor.release()");
        try {
            stopPreview();
        }
        catch (Throwable e) {
            Log.w(TAG, null, e);
        }
        boolean isAddLockAcquired = false;
        boolean isSemaphoreAcquired = false;
        try {
            acquireAddLock();
            isAddLockAcquired = true;
            lock();
            isSemaphoreAcquired = true;
            if( mHtcMAHelper != null ){
                synchronized(mMediaItems) {
                    mMediaItems.clear();
                }
                mAudioTrack = null;

                mHtcMAHelper.release();
                // Nulling the engine is what turns later calls into no-ops or fallbacks.
                mHtcMAHelper = null;
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        finally{
            if( isAddLockAcquired ) releaseAddLock();
            if( isSemaphoreAcquired ) unlock();
        }
    }

    /**
     * Blocks without a timeout; the interrupt is logged and rethrown, so callers skip releasing a
     * permit they never got.
     */
    private void acquireAddLock() throws InterruptedException {
        Log.d(TAG, "acquireAddLock(): acquiring..." );
        try{
            mAddLock.acquire();
            Log.d(TAG, "acquireAddLock(): mAddLock acquired." );
        }
        catch(InterruptedException e) {
            Log.d(TAG, "acquireAddLock(): Get interruped before mAddLock is acquired." );
            throw e;
        }
    }

    private void releaseAddLock() {
        mAddLock.release();
        Log.d(TAG, "releaseAddLock(): mAddLock released." );
    }

    /**
     * Engine failures are logged and swallowed; an IllegalStateException is logged as "context not
     * ready" and anything else with its stack trace.
     */
    public void enableMute(boolean isMute) {
        if( mHtcMAHelper != null ){
            try {
                mHtcMAHelper.enableMute(isMute);
            }catch( IllegalStateException ise ){
                Log.d(TAG, "enableMute:context not ready");
            }catch( Exception e ){
                Log.d(TAG, "enableMute fail");
                e.printStackTrace();
            }

        }
    }

    public void setTitle(String sTitle) {
        if( mHtcMAHelper != null ){
            mHtcMAHelper.setTitle(sTitle);
        }
    }

    public void setVideoAudioMute(boolean bMute) {
        if( mHtcMAHelper != null ){
            mHtcMAHelper.setVideoAudioMute(bMute);
        }
    }

    public void setDisplayOrientation( int degree, Point lcdSize ){
        if( mHtcMAHelper != null ){
            try {
                mHtcMAHelper.setDisplayOrientation( degree, lcdSize );
            }catch( Exception e ){
                Log.d(TAG, "setDisplayOrientation fail");
                e.printStackTrace();
            }

        }
    }

    public AudioTrack getAudioTrack() {
        return mAudioTrack;
    }

    /**
     * Returns a new list, so callers can change it without touching this editor; if the wait is
     * interrupted, the list comes back empty.
     */
    public List<MediaItem> getAllMediaItems() {
        List<MediaItem> result = new ArrayList<MediaItem>();
        boolean isAddLockAcquired = false;
        try {
            acquireAddLock();
            isAddLockAcquired = true;
            result.clear();
            for (int i = 0, size = mMediaItems.size(); i < size; i++) {
                result.add(mMediaItems.get(i));
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        finally{
            if( isAddLockAcquired ) releaseAddLock();
        }
        return result;
    }

    /**
     * The untimed acquire is used only by release; the stack-trace Throwable is built only when
     * debug logging is on for TAG.
     */
    private void lock() throws InterruptedException {
        if (Log.isLoggable(TAG, Log.DEBUG)) Log.d(TAG, "lock: grabbing semaphore", new Throwable());
        mLock.acquire();
        if (Log.isLoggable(TAG, Log.DEBUG)) Log.d(TAG, "lock: grabbed semaphore");
    }

    /**
     * Returns false when no permit frees up within timeoutMs; true means the caller now owns the
     * permit and must give it back through unlock.
     */
    private boolean lock(long timeoutMs) throws InterruptedException {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "lock: grabbing semaphore with timeout " + timeoutMs, new Throwable());
        }
        boolean locked = mLock.tryAcquire(timeoutMs, TimeUnit.MILLISECONDS);
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "lock: grabbed semaphore status " + locked);
        }
        return locked;
    }

    /**
     * A Semaphore has no owner, so any thread can return the permit; each call must match exactly
     * one permit taken, or the count goes above one.
     */
    private void unlock() {
        if (Log.isLoggable(TAG, Log.DEBUG)) Log.d(TAG, "unlock: releasing semaphore");
        mLock.release();
    }

    /**
     * Stored locally and also pushed to the engine; getAudioTrack returns this stored value, while
     * getEngineSelectAudioTrack asks the engine.
     */
    public void setAudioTrack(AudioTrack audioTrack) {
        mAudioTrack = audioTrack;
        if( mHtcMAHelper != null ){
            mHtcMAHelper.setAudioTrack(audioTrack);
        }
    }

    public String getPath() {
        return mProjectPath;
    }

    public Bitmap getCover() {
        return mHtcMAHelper == null ? null : mHtcMAHelper.getCover();
    }

    public void generate() {
        if(mHtcMAHelper != null) mHtcMAHelper.generate();
    }

    /**
     * After release this returns false without asking the engine.
     */
    public boolean load() {
        return mHtcMAHelper != null ? mHtcMAHelper.load() : false;
    }

    /**
     * After release this returns 0.
     */
    public long getDuration() {
        return mHtcMAHelper != null ? mHtcMAHelper.getDuration() : 0L;
    }

    public AudioTrack getEngineSelectAudioTrack() {
        return mHtcMAHelper != null ? mHtcMAHelper.getAudioTrack() : null;
    }

    public String getEngineSelectTheme() {
        return mHtcMAHelper != null ? mHtcMAHelper.getTheme() : null;
    }
}
