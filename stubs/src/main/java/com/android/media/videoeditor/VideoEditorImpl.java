// Stand-in for AOSP android.media.videoeditor (forked as com.android.media.videoeditor): VideoEditorImpl, the storyboard of a project (media items, transitions, audio tracks, duration) under a lock.
package com.android.media.videoeditor;

import android.view.SurfaceHolder;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public abstract class VideoEditorImpl implements VideoEditor {
    protected Semaphore mLock;
    protected MediaArtistNativeHelper mMANativeHelper;
    protected String mProjectPath;
    protected final List<AudioTrack> mAudioTracks = new ArrayList<AudioTrack>();
    protected final List<MediaItem> mMediaItems = new ArrayList<MediaItem>();
    protected final List<Transition> mTransitions = new ArrayList<Transition>();
    /** The parsed script items of the project, as the fork's engine takes them. */
    @SuppressWarnings("rawtypes")
    protected List mScriptList;
    protected long mDurationMs;
    protected int mAspectRatio;
    protected boolean mPreviewInProgress = false;
    protected boolean mPauseInProgress = false;

    /**
     * Unlike AOSP, which loads the project file in its constructor, this stub never calls load(),
     * so the lists start empty and the aspect ratio stays 0.
     */
    public VideoEditorImpl(String projectPath) {
        mLock = new Semaphore(1, true);
        mProjectPath = projectPath;
        mMANativeHelper = createNativeContext(projectPath, mLock, this);
    }

    public VideoEditorImpl(String projectPath, int width, int height) {
        mLock = new Semaphore(1, true);
        mProjectPath = projectPath;
    }

    protected MediaArtistNativeHelper createNativeContext(String projectPath, Semaphore lock,
            VideoEditor videoEditor) {
        return new MediaArtistNativeHelper(projectPath, lock, videoEditor);
    }

    public MediaArtistNativeHelper getNativeContext() {
        return mMANativeHelper;
    }

    @Override
    public String getPath() {
        return mProjectPath;
    }

    @Override
    public int getAspectRatio() {
        return mAspectRatio;
    }

    public synchronized void addMediaItem(MediaItem mediaItem) {
        if (mediaItem == null) {
            throw new IllegalArgumentException("Media item is null");
        }
        if (mMediaItems.contains(mediaItem)) {
            throw new IllegalArgumentException("Media item already exists: " + mediaItem.getId());
        }
        mMediaItems.add(mediaItem);
        computeTimelineDuration();
    }

    /** Inserts the item after the item of the given id, or first when that id is null. */
    public synchronized void insertMediaItem(MediaItem mediaItem, String afterMediaItemId)
            throws IOException {
        if (afterMediaItemId == null) {
            mMediaItems.add(0, mediaItem);
        } else {
            mMediaItems.add(indexOf(afterMediaItemId) + 1, mediaItem);
        }
        computeTimelineDuration();
    }

    public synchronized void moveMediaItem(String mediaItemId, String afterMediaItemId)
            throws IOException {
        final MediaItem moved = mMediaItems.remove(indexOf(mediaItemId));
        insertMediaItem(moved, afterMediaItemId);
    }

    private int indexOf(String mediaItemId) {
        for (int i = 0; i < mMediaItems.size(); i++) {
            if (mMediaItems.get(i).getId().equals(mediaItemId)) {
                return i;
            }
        }
        throw new IllegalArgumentException("Media item not found: " + mediaItemId);
    }

    public List<MediaItem> getAllMediaItems() {
        return mMediaItems;
    }

    /**
     * Unlike AOSP, which rejects a null track and a second track, this stub appends any track.
     */
    public synchronized void addAudioTrack(AudioTrack audioTrack) {
        mAudioTracks.add(audioTrack);
    }

    public synchronized AudioTrack removeAudioTrack(String audioTrackId) {
        for (AudioTrack audioTrack : mAudioTracks) {
            if (audioTrack.getId().equals(audioTrackId)) {
                mAudioTracks.remove(audioTrack);
                return audioTrack;
            }
        }
        return null;
    }

    public List<AudioTrack> getAllAudioTracks() {
        return mAudioTracks;
    }

    /** Removes the transition that follows the item at the index (none are kept here). */
    protected void removeTransitionAfter(int index) {
        if (index < mTransitions.size()) {
            mTransitions.remove(index);
        }
    }

    /** The timeline lasts as long as its items' timeline durations together. */
    protected void computeTimelineDuration() {
        mDurationMs = 0;
        for (MediaItem mediaItem : mMediaItems) {
            mDurationMs += mediaItem.getTimelineDuration();
        }
    }

    public void updateTimelineDuration() {
        computeTimelineDuration();
    }

    protected void lock() throws InterruptedException {
        mLock.acquire();
    }

    protected boolean lock(long timeoutMs) throws InterruptedException {
        return mLock.tryAcquire(timeoutMs, TimeUnit.MILLISECONDS);
    }

    protected void unlock() {
        mLock.release();
    }

    /** Prepares the storyboard for preview through the engine. */
    public void generatePreview(MediaProcessingProgressListener listener) {
        if (mMANativeHelper != null) {
            mMANativeHelper.previewStoryBoard(mMediaItems, mTransitions, mAudioTracks, listener);
        }
    }

    /** Reads an audio_track element of the project file. */
    protected AudioTrack parseAudioTrack(XmlPullParser parser) throws IOException {
        return new AudioTrack(this, parser.getAttributeValue("", "id"),
                parser.getAttributeValue("", "filename"),
                Long.parseLong(parser.getAttributeValue("", "start_time")),
                Long.parseLong(parser.getAttributeValue("", "begin_time")),
                Long.parseLong(parser.getAttributeValue("", "end_time")),
                Boolean.parseBoolean(parser.getAttributeValue("", "loop")),
                Integer.parseInt(parser.getAttributeValue("", "volume")),
                Boolean.parseBoolean(parser.getAttributeValue("", "muted")),
                Boolean.parseBoolean(parser.getAttributeValue("", "ducking_enabled")),
                Integer.parseInt(parser.getAttributeValue("", "ducking_threshold")),
                Integer.parseInt(parser.getAttributeValue("", "ducked_track_volume")),
                parser.getAttributeValue("", "waveform"), 1);
    }

    protected abstract MediaItem parseMediaItem(XmlPullParser parser) throws IOException;

    protected abstract void load() throws IOException;

    public abstract void save() throws IOException;

    public abstract void generateProjectThumbnail() throws IOException;

    public abstract void setScriptParsingResult(List result);

    public abstract void startPreview(SurfaceHolder surfaceHolder, long fromMs, long toMs,
            boolean loop, int callbackAfterFrameCount, PreviewProgressListener listener);

    public abstract long stopPreview();

    public abstract long pausePreview(boolean alreadyPaused);

    public abstract void release();
}
