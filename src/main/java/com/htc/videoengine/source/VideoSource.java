/*
 * Opens mPath as a video through MediaSource onto a Surface wrapping the texture, and otherwise
 * defers to VisualSourceImp. Around the lifecycle calls it logs a count of live codec instances
 * shared by all instances: prepare and resume add one, while release, releaseAsync and suspend
 * subtract one only when a media source exists.
 */
package com.htc.videoengine.source;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;

import com.htc.media.MediaSource;
import com.htc.media.interfaces.IMediaSource;

import java.util.concurrent.atomic.AtomicInteger;

public class VideoSource extends VisualSourceImp {

    /**
     * Defines the desired frame accuracy when seeking to a target frame time
     */
    public enum FrameAccuracy {
        Accuracy,
        BestEffort,
        Unaccuracy,
    }

    /**
     * Only used for logging; atomic so instances prepared or released on different threads keep
     * one consistent count.
     */
    private static AtomicInteger mInstantCount = new AtomicInteger();
    
    public VideoSource(){
        super();
    }

    @Override
    public void prepare(long tick) {
        Log.d("VideoEngine", "VideoSource codec init, count:" + mInstantCount.incrementAndGet());
        super.prepare(tick);
    }

    @Override
    public void releaseAsync() {
        synchronized (mLock) {
            if (mMediaSource != null) {
                // Decrements only while a media source exists, so releasing a node that was never
                // prepared does not lower the count.
                int instantCount = mInstantCount.decrementAndGet();
                Log.d("VideoEngine", "VideoSource (" + getName() + ", " + this.getID() + ", " + mMediaSource.hashCode() + ") codec release async, count: " + instantCount);
            }
        }
        super.releaseAsync();
    }

    @Override
    public void release() {
        synchronized (mLock) {
            if (mMediaSource != null) {
                int instantCount = mInstantCount.decrementAndGet();
                Log.d("VideoEngine", "VideoSource (" + getName() + ", " + this.getID() + ", " + mMediaSource.hashCode() + ") codec release sync, count: " + instantCount);
            }
        }
        super.release();
    }

    @Override
    public void resume() {
        super.resume();
        Log.d("VideoEngine", "VideoSource codec init, count:" + mInstantCount.incrementAndGet());
    }

    @Override
    public void suspend() {
        synchronized (mLock) {
            // Checked before super.suspend runs, while mMediaSource is still set and can be named
            // in the log.
            if (mMediaSource != null) {
                int instantCount = mInstantCount.decrementAndGet();
                Log.d("VideoEngine", "VideoSource (" + getName() + ", " + this.getID() + ", " + mMediaSource.hashCode() + ") codec release sync, count: " + instantCount);
            }
        }
        super.suspend();
    }

    @Override
    protected IMediaSource createSource(SurfaceTexture texture) {
        return MediaSource.create(mPath, 0, 0, new Surface(texture));
    }

    public void setSeekTimeout(long timeout) {
        mSeekTimeout = timeout;
    }

    @Override
    public boolean isCriticalResource() {
        return true;
    }

}
