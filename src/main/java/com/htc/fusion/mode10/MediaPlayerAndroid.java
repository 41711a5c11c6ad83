/*
 * Wraps an Android MediaPlayer in a state machine that runs on one dedicated HandlerThread. Each
 * player-control call posts a Runnable, and player and texture callbacks repost to the same
 * thread, so mState, mPlayer and the pending start and seek fields are changed only there. A data
 * source is first probed with MediaMetadataRetriever so setupTexture can report the video size to
 * native code, whose answer decides whether loading waits for a SurfaceTexture before
 * prepareAsync. setState then drives the chain PREPARING, INITIAL_SEEK, READY and optionally
 * PLAYING, replaying a start or seek that was requested early. Native callbacks for load results,
 * frames and size changes go through wrappers locked on mNativeRefMutex, which setNativeRef also
 * takes.
 */
package com.htc.fusion.mode10;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;
import android.view.Surface;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.Map;

@SuppressWarnings("unused")
public class MediaPlayerAndroid {
    private static final String TAG = "MediaPlayerAndroid";

    /**
     * Constant true, so every guarded LOGD call logs; LOGD checks the flag again itself.
     */
    private final boolean mEnableDebugLogs = true;

    /**
     * Single worker thread; Runnables posted to its Handler run one at a time in post order, which
     * orders caller requests against player callbacks.
     */
    private HandlerThread mHandlerThread;
    Handler mHandler;

    /**
     * Lifecycle stages in the order setState normally visits them; WAIT_FOR_SURFACE_TEXTURE is
     * entered only when setupTexture returned true, and RELEASED is set by release() just before
     * the player is freed.
     */
    enum State {
        INIT,
        WAIT_FOR_SURFACE_TEXTURE,
        PREPARING,
        INITIAL_SEEK,
        READY,
        PLAYING,
        RELEASED
    }

    /**
     * Held weakly so this object never keeps the texture alive; get() can return null, and each
     * reader checks for that.
     */
    WeakReference<SurfaceTexture> m_st;
    MediaPlayer mPlayer;

    /**
     * Read and written only inside tasks on the handler thread.
     */
    State mState;
    /**
     * Set by start() and cleared by pause() while loading; when READY is first reached it decides
     * whether playback begins and is passed to the native load-complete call.
     */
    boolean mPlayAfterPrepare;
    /**
     * Seek position in milliseconds requested before READY, consumed on entry to INITIAL_SEEK; 0
     * means no seek because the check is > 0, and a later seekTo overwrites an earlier one.
     */
    int mInitialSeekMsecs;

    /**
     * Native handle, written only under mNativeRefMutex and printed in hex by LOGD.
     */
    long mNativeRef = 0;
    /**
     * Lock shared by setNativeRef and every native wrapper, so a native call never overlaps a
     * change of the handle.
     */
    private Object mNativeRefMutex = new Object();

    /**
     * The player is created by the first task posted to the handler thread, so it exists before
     * any later-posted request runs.
     */
    MediaPlayerAndroid() {
        mHandlerThread = new HandlerThread("MediaPlayerAndroid");
        mState = State.INIT;
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        mHandler.post(new Runnable() {
            public void run() {
                // Entering INIT from INIT makes no native call, since the old state is not
                // PREPARING.
                setState(State.INIT);
                assert mState == State.INIT;
                mPlayer = new MediaPlayer();
                attachListeners();
            }
        });
    }

    /**
     * Callable from any thread; taking the mutex makes it wait for a native callback already in
     * progress.
     */
    public void setNativeRef(long ref) {
        synchronized(mNativeRefMutex) {
            mNativeRef = ref;
        }
    }

    /**
     * Static helper that does not use the playback thread; returns null when the path is rejected
     * with IllegalArgumentException, and the retriever is released in every case.
     */
    public static Bitmap captureFrame(String path, float time) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // time is in seconds and is scaled to microseconds, e.g. 1.5 becomes 1,500,000;
            // OPTION_CLOSEST asks for the frame nearest that time rather than the nearest sync
            // frame.
            bitmap = retriever.getFrameAtTime((long) (time * 1000.0 * 1000.0),
                    MediaMetadataRetriever.OPTION_CLOSEST);
        }  catch (IllegalArgumentException ex) {
            StringWriter writer = new StringWriter();
            ex.printStackTrace(new PrintWriter(writer));
            Log.e(TAG, writer.toString());
            bitmap = null;
        } finally {
            // Failures of release are swallowed so they never replace the bitmap result or an
            // exception already propagating.
            try {
                retriever.release();
            } catch (Exception ex) {
                /* nop */
            }
        }
        return bitmap;
    }

    /**
     * A null texture is ignored before anything is queued. On the handler thread the texture is
     * remembered weakly, bound to the player as its output Surface and, if loading was parked in
     * WAIT_FOR_SURFACE_TEXTURE, PREPARING is entered, which starts prepareAsync.
     */
    public void setSurfaceTexture(final SurfaceTexture texture) {
        if (texture == null) {
            return;
        }
        mHandler.post(new Runnable() {
            public void run() {
                if (mEnableDebugLogs)
                    LOGD("setSurfaceTexture.run " + mState.name());

                // After release mPlayer is null, so the task stops here.
                if (mState == State.RELEASED)
                    return;

                // Frame callbacks from a previous texture stop here; the new texture gets the
                // listener now when already loaded, otherwise on the next entry to READY.
                resetFrameAvailableListener();
                if (texture != null) {
                    m_st = new WeakReference<SurfaceTexture>(texture);
                    if (mState == State.READY || mState == State.PLAYING)
                        texture.setOnFrameAvailableListener(m_frameAvailableListener);
                }

                // Only this local Surface object is released, after setSurface has handed it to
                // the player.
                Surface surface = new Surface(texture);
                mPlayer.setSurface(surface);
                surface.release();
                // A texture arriving in any other state only replaces the output; loading resumes
                // only from WAIT_FOR_SURFACE_TEXTURE.
                if (mState == State.WAIT_FOR_SURFACE_TEXTURE)
                    setState(State.PREPARING);
            }
        });
    }

    /**
     * Detaches the player's output but, unlike resetFrameAvailableListener, keeps m_st and its
     * frame listener; a later setSurfaceTexture replaces both.
     */
    public void releaseSurfaceTexture() {
        mHandler.post(new Runnable() {
            public void run() {
                if (mEnableDebugLogs)
                    LOGD("releaseSurfaceTexture.run " + mState.name());
                if (mState == State.RELEASED)
                    return;

                mPlayer.setSurface((Surface)null);
            }
        });
    }

    /**
     * Runs on the handler thread inside every setDataSource path. Width, height and rotation must
     * all be present and numeric, otherwise it returns false without calling native code. Rotation
     * 90 or 270 counts as rotated, e.g. 1920, 1080, 90 gives nativeOnVideoSizeChanged(1920, 1080,
     * true). A true result makes the caller enter WAIT_FOR_SURFACE_TEXTURE instead of PREPARING.
     * The retriever is released here in all cases, so callers must not use it afterwards.
     */
    final boolean setupTexture(MediaMetadataRetriever retriever) throws IOException {
        assert mHandlerThread.getThreadId() == Process.myTid();

        boolean videoChanged = false;
        try {
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

            if (width != null && height != null && rotation != null) {
                int w = Integer.parseInt(width);
                int h = Integer.parseInt(height);
                int r = Integer.parseInt(rotation);
                videoChanged = callNativeOnVideoSizeChanged(w, h, (r == 90 || r == 270));
            }
        } catch (NumberFormatException ex) {
            /* nop */
        } finally {
            retriever.release();
        }
        return videoChanged;
    }

    /**
     * Each setDataSource variant runs the same steps on the handler thread: probe the source with
     * a retriever, report its size through setupTexture, give the same source to the player, then
     * go to WAIT_FOR_SURFACE_TEXTURE or straight to PREPARING. Each caught failure sets INIT
     * again, which from INIT makes no native call.
     */
    public void setDataSource(final String path) {
        mHandler.post(new Runnable() {
            public void run() {
                try {
                    if (mEnableDebugLogs)
                        LOGD("setDataSource.run " + mState.name());
                    assert mState == State.INIT;
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    // The retriever and the player are each given the source separately.
                    retriever.setDataSource(path);
                    boolean useTexture = setupTexture(retriever);
                    mPlayer.setDataSource(path);
                    if (useTexture) {
                        setState(State.WAIT_FOR_SURFACE_TEXTURE);
                    } else {
                        setState(State.PREPARING);
                    }
                } catch (IOException ex) {
                    StringWriter writer = new StringWriter();
                    ex.printStackTrace(new PrintWriter(writer));
                    Log.e(TAG, writer.toString());
                    setState(State.INIT);
                } catch (IllegalStateException ex) {
                    StringWriter writer = new StringWriter();
                    ex.printStackTrace(new PrintWriter(writer));
                    Log.e(TAG, writer.toString());
                    setState(State.INIT);
                } catch (IllegalArgumentException ex) {
                    StringWriter writer = new StringWriter();
                    ex.printStackTrace(new PrintWriter(writer));
                    Log.e(TAG, writer.toString());
                    setState(State.INIT);
                } catch (SecurityException ex) {
                    StringWriter writer = new StringWriter();
                    ex.printStackTrace(new PrintWriter(writer));
                    Log.e(TAG, writer.toString());
                    setState(State.INIT);
                }
            }
        });
    }

    /**
     * Same sequence as the path variant, with the Uri resolved through the Context.
     */
    public void setDataSource(final Context context, final Uri uri) {
        mHandler.post(new Runnable() {
            public void run() {
                try {
                    if (mEnableDebugLogs)
                        LOGD("setDataSource.run " + mState.name());
                    assert mState == State.INIT;
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(context, uri);
                    boolean useTexture = setupTexture(retriever);
                    mPlayer.setDataSource(context, uri);
                    if (useTexture) {
                        setState(State.WAIT_FOR_SURFACE_TEXTURE);
                    } else {
                        setState(State.PREPARING);
                    }
                } catch (IOException ex) {
                    StringWriter writer = new StringWriter();
                    ex.printStackTrace(new PrintWriter(writer));
                    Log.e(TAG, writer.toString());
                    setState(State.INIT);
                } catch (IllegalStateException ex) {
                    StringWriter writer = new StringWriter();
                    ex.printStackTrace(new PrintWriter(writer));
                    Log.e(TAG, writer.toString());
                    setState(State.INIT);
                } catch (IllegalArgumentException ex) {
                    StringWriter writer = new StringWriter();
                    ex.printStackTrace(new PrintWriter(writer));
                    Log.e(TAG, writer.toString());
                    setState(State.INIT);
                } catch (SecurityException ex) {
                    StringWriter writer = new StringWriter();
                    ex.printStackTrace(new PrintWriter(writer));
                    Log.e(TAG, writer.toString());
                    setState(State.INIT);
                }
            }
        });
    }

    /**
     * The headers reach only the player; the retriever probes the Uri without them.
     */
    public void setDataSource(final Context context, final Uri uri, final Map<String, String> headers) {
        mHandler.post(new Runnable() {
            public void run() {
                try {
                    if (mEnableDebugLogs)
                        LOGD("setDataSource.run " + mState.name());
                    assert mState == State.INIT;
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(context, uri);
                    boolean useTexture = setupTexture(retriever);
                    mPlayer.setDataSource(context, uri, headers);
                    if (useTexture) {
                        setState(State.WAIT_FOR_SURFACE_TEXTURE);
                    } else {
                        setState(State.PREPARING);
                    }
                } catch (IOException ex) {
                    StringWriter writer = new StringWriter();
                    ex.printStackTrace(new PrintWriter(writer));
                    Log.e(TAG, writer.toString());
                    setState(State.INIT);
                } catch (IllegalStateException ex) {
                    StringWriter writer = new StringWriter();
                    ex.printStackTrace(new PrintWriter(writer));
                    Log.e(TAG, writer.toString());
                    setState(State.INIT);
                } catch (IllegalArgumentException ex) {
                    StringWriter writer = new StringWriter();
                    ex.printStackTrace(new PrintWriter(writer));
                    Log.e(TAG, writer.toString());
                    setState(State.INIT);
                } catch (SecurityException ex) {
                    StringWriter writer = new StringWriter();
                    ex.printStackTrace(new PrintWriter(writer));
                    Log.e(TAG, writer.toString());
                    setState(State.INIT);
                }
            }
        });
    }

    /**
     * Delegates so the asset and path-with-range variants share the same handler-thread body.
     */
    public void setDataSource(final FileDescriptor fd, final long offset, final long length) {
        mHandler.post(new Runnable() {
            public void run() {
                setDataSource_OnHandler(fd, offset, length);
            }
        });
    }

    /**
     * Must run on the handler thread. Same probe-then-configure sequence, with both retriever and
     * player limited to length bytes starting at offset in the descriptor.
     */
    final void setDataSource_OnHandler(FileDescriptor fd, long offset, long length) {
        assert mHandlerThread.getThreadId() == Process.myTid();
        try {
            assert mState == State.INIT;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(fd, offset, length);
            boolean useTexture = setupTexture(retriever);
            mPlayer.setDataSource(fd, offset, length);
            if (useTexture) {
                setState(State.WAIT_FOR_SURFACE_TEXTURE);
            } else {
                setState(State.PREPARING);
            }
        } catch (IOException ex) {
            StringWriter writer = new StringWriter();
            ex.printStackTrace(new PrintWriter(writer));
            Log.e(TAG, writer.toString());
            setState(State.INIT);
        }  catch (IllegalStateException ex) {
            StringWriter writer = new StringWriter();
            ex.printStackTrace(new PrintWriter(writer));
            Log.e(TAG, writer.toString());
            setState(State.INIT);
        }  catch (IllegalArgumentException ex) {
            StringWriter writer = new StringWriter();
            ex.printStackTrace(new PrintWriter(writer));
            Log.e(TAG, writer.toString());
            setState(State.INIT);
        }
    }

    /**
     * The descriptor is used later by the queued task, so the caller must keep it open until that
     * task has run.
     */
    public void setDataSource(final FileDescriptor fd) {
        mHandler.post(new Runnable() {
            public void run() {
                try {
                    if (mEnableDebugLogs)
                        LOGD("setDataSource.run " + mState.name());
                    assert mState == State.INIT;
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(fd);
                    boolean useTexture = setupTexture(retriever);
                    mPlayer.setDataSource(fd);
                    if (useTexture) {
                        setState(State.WAIT_FOR_SURFACE_TEXTURE);
                    } else {
                        setState(State.PREPARING);
                    }
                } catch (IOException ex) {
                    StringWriter writer = new StringWriter();
                    ex.printStackTrace(new PrintWriter(writer));
                    Log.e(TAG, writer.toString());
                    setState(State.INIT);
                }  catch (IllegalStateException ex) {
                    StringWriter writer = new StringWriter();
                    ex.printStackTrace(new PrintWriter(writer));
                    Log.e(TAG, writer.toString());
                    setState(State.INIT);
                }  catch (IllegalArgumentException ex) {
                    StringWriter writer = new StringWriter();
                    ex.printStackTrace(new PrintWriter(writer));
                    Log.e(TAG, writer.toString());
                    setState(State.INIT);
                }
            }
        });
    }

    /**
     * Opens the asset on the handler thread and passes its descriptor with the caller's offset and
     * length unchanged. The AssetFileDescriptor is closed once setDataSource_OnHandler returns,
     * after the player has been given the descriptor. An IOException from openFd only logs and
     * leaves the state as it was.
     */
    public void setAssetDataSource(final AssetManager am, final String filename, final long offset, final long length) {
        mHandler.post(new Runnable() {
            public void run() {
                try {
                    if (mEnableDebugLogs)
                        LOGD("setAssetDataSource.run " + mState.name());
                    assert mState == State.INIT;
                    AssetFileDescriptor afd = am.openFd(filename);
                    setDataSource_OnHandler(afd.getFileDescriptor(), offset, length);
                    afd.close();
                } catch (IOException ex) {
                    StringWriter writer = new StringWriter();
                    ex.printStackTrace(new PrintWriter(writer));
                    Log.e(TAG, writer.toString());
                }
            }
        });
    }

    /**
     * Same pattern with a FileInputStream; the stream is closed after the player has taken its
     * descriptor, and a missing file only logs without changing the state.
     */
    public void setDataSource(final String path, final long offset, final long length) {
        mHandler.post(new Runnable() {
            public void run() {
                try {
                    if (mEnableDebugLogs)
                        LOGD("setDataSource.run " + mState.name());
                    assert mState == State.INIT;
                    FileInputStream is = new FileInputStream(path);
                    FileDescriptor fd = is.getFD();
                    setDataSource_OnHandler(fd, offset, length);
                    is.close();
                } catch (FileNotFoundException ex) {
                    StringWriter writer = new StringWriter();
                    ex.printStackTrace(new PrintWriter(writer));
                    Log.e(TAG, writer.toString());
                } catch (IOException ex) {
                    StringWriter writer = new StringWriter();
                    ex.printStackTrace(new PrintWriter(writer));
                    Log.e(TAG, writer.toString());
                }
            }
        });
    }
    
    /**
     * Applies one value to both channels; in INIT the request is dropped apart from the assertion.
     */
    public void setVolume(final float volume) {
        mHandler.post(new Runnable() {
            public void run() {
                switch (mState) {
                    case INIT:
                        assert false;
                        break;
                    default:
                        mPlayer.setVolume(volume, volume);
                        break;
                }
            }
        });
    }

    /**
     * In READY playback begins now; during WAIT_FOR_SURFACE_TEXTURE, PREPARING or INITIAL_SEEK the
     * request is stored in mPlayAfterPrepare and carried out when setState first reaches READY.
     */
    public void start() {
        mHandler.post(new Runnable() {
            public void run() {
                if (mEnableDebugLogs)
                    LOGD("start.run " + mState.name());
                switch (mState) {
                    case INIT:
                        assert false;
                        break;
                    case PLAYING:
                        break;
                    case READY:
                        mPlayer.start();
                        setState(State.PLAYING);
                        break;
                    default:
                        mPlayAfterPrepare = true;
                        break;
                }
            }
        });
    }

    /**
     * Seeks at once when loaded; earlier it parks the position for INITIAL_SEEK. Example:
     * seekTo(5000) during PREPARING stores 5000, onPrepared enters INITIAL_SEEK, which calls
     * mPlayer.seekTo(5000), and the resulting onSeekComplete moves to READY.
     */
    public void seekTo(final int msec) {
        mHandler.post(new Runnable() {
            public void run() {
                if (mEnableDebugLogs)
                    LOGD("seekTo.run (" + msec + " msec) " + mState.name());
                switch (mState) {
                    case INIT:
                        assert false;
                        break;
                    case READY:
                    case PLAYING:
                        mPlayer.seekTo(msec);
                        break;
                    default:
                        // A seek requested while the initial seek is still running also lands here
                        // and is replayed by onSeekComplete.
                        mInitialSeekMsecs = msec;
                        break;
                }
            }
        });
    }

    /**
     * When loaded it pauses and sets READY, which does not repeat load-complete since the old
     * state is PLAYING or READY; while loading it only cancels a pending start.
     */
    public void pause() {
        mHandler.post(new Runnable() {
            public void run() {
                if (mEnableDebugLogs)
                    LOGD("pause.run " + mState.name());
                switch (mState) {
                    case INIT:
                        assert false;
                        break;
                    case READY:
                    case PLAYING:
                        mPlayer.pause();
                        setState(State.READY);
                        break;
                    default:
                        mPlayAfterPrepare = false;
                        break;
                }
            }
        });
    }

    /**
     * Blocks the caller up to 1000 ms until the handler thread has set RELEASED and freed the
     * player. The caller holds lock while posting and gives it up only inside wait, so the task's
     * notifyAll cannot run before the caller is waiting and the wake-up is not lost. On timeout or
     * interrupt it goes on regardless.
     */
    public void release() {
        final Object lock = new Object();
        synchronized (lock) {
            mHandler.post(new Runnable() {
                public void run() {
                    if (mEnableDebugLogs)
                        LOGD("release.run " + mState.name());
                    setState(State.RELEASED);
                    resetMediaPlayer();
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                }
            });
            try {
                lock.wait(1000);
            } catch (InterruptedException ex) {
                /* nop */
            }
        }
        // Quit lets tasks already queued, including the release task, finish before the thread stops.
        mHandlerThread.quitSafely();
    }

    /**
     * Posting keeps the state change on the handler thread, in order with queued requests. Only
     * PLAYING returns to READY, and since the old state is PLAYING neither load-complete nor an
     * automatic restart follows.
     */
    private OnCompletionListener mOnCompletionListener = new OnCompletionListener() {
        public void onCompletion(final MediaPlayer mp) {
            mHandler.post(new Runnable() {
                public void run() {
                    if (mEnableDebugLogs)
                        LOGD("onCompletion.run " + mState.name());
                    if (mState == State.PLAYING) {
                        setState(State.READY);
                    }
                }
            });
        }
    };

    /**
     * Moves PREPARING to INITIAL_SEEK, which applies any parked seek; a prepared callback in any
     * other state is ignored.
     */
    private OnPreparedListener mOnPreparedListener = new OnPreparedListener() {
        public void onPrepared(final MediaPlayer mp) {
            mHandler.post(new Runnable() {
                public void run() {
                    if (mEnableDebugLogs)
                        LOGD("onPrepared.run " + mState.name());
                    if (mState == State.PREPARING)
                        setState(State.INITIAL_SEEK);
                }
            });
        };
    };

    /**
     * An error while PREPARING goes back to INIT, and setState then reports a failed load to
     * native code with (false, false); in other states the error is only logged.
     */
    private OnErrorListener mOnErrorListener = new OnErrorListener() {
        public boolean onError(final MediaPlayer mp, final int what, final int extra) {
            mHandler.post(new Runnable() {
                public void run() {
                    if (mEnableDebugLogs)
                        LOGD("onError.run " + mState.name());
                    if (mState == State.PREPARING)
                        setState(State.INIT);
                }
            });
            return false; // mark this error as "not handled" to trigger mOnCompletionListener
        };
    };

    /**
     * Only the initial seek changes state. If another seekTo arrived while it ran,
     * mInitialSeekMsecs is again > 0 and re-entering INITIAL_SEEK seeks there; otherwise READY is
     * reached. Seeks made in READY or PLAYING complete here with no state change.
     */
    private OnSeekCompleteListener mOnSeekCompleteListener = new OnSeekCompleteListener() {
        public void onSeekComplete(final MediaPlayer mp) {
            mHandler.post(new Runnable() {
                public void run() {
                    if (mEnableDebugLogs)
                        LOGD("onSeekComplete.run " + mState.name());
                    if (mState == State.INITIAL_SEEK) {
                        if (mInitialSeekMsecs > 0)
                            setState(State.INITIAL_SEEK);
                        else
                            setState(State.READY);
                    }
                }
            });
        };
    };

    /**
     * Frame notifications are posted to the handler thread so native frame callbacks are ordered
     * with state changes, and ones still queued after release are dropped.
     */
    private SurfaceTexture.OnFrameAvailableListener m_frameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {
        public void onFrameAvailable(SurfaceTexture st) {
            mHandler.post(new Runnable() {
                public void run() {
                    if (mEnableDebugLogs)
                        LOGD("onFrameAvailable.run " + mState.name());
                    if (mState == State.RELEASED)
                        return;

                    callNativeFrameAvailable();
                }
            });
        }
    };

    /**
     * Must run on the handler thread. It stores the new state first, then runs the entry action,
     * and several actions call setState again, so one call can pass through several states:
     * INITIAL_SEEK with no parked seek goes to READY, and READY with mPlayAfterPrepare set starts
     * the player and goes to PLAYING, all within one call.
     */
    final void setState(State state) {
        LOGD("setState " + state.name());
        assert mHandlerThread.getThreadId() == Process.myTid();

        State oldState = mState;
        mState = state;

        switch (mState) {
            case INIT:
                // Leaving PREPARING for INIT means loading failed, so native code gets (false,
                // false).
                if (oldState == State.PREPARING)
                    callNativeLoadComplete(false, false);
                break;
            case PREPARING:
                try {
                    mPlayer.prepareAsync(); // will raise onPrepared
                } catch (IllegalStateException ex) {
                    StringWriter writer = new StringWriter();
                    ex.printStackTrace(new PrintWriter(writer));
                    Log.e(TAG, writer.toString());
                    // If prepareAsync is refused, loading falls back to INIT, which reports the
                    // failed load because the old state is now PREPARING.
                    setState(State.INIT);
                }
                break;
            case INITIAL_SEEK:
                if (mInitialSeekMsecs > 0) {
                    mPlayer.seekTo(mInitialSeekMsecs); // will raise onSeekComplete
                    // Cleared right after the seek is issued so that onSeekComplete can tell a
                    // newer, non-zero request from the one just started.
                    mInitialSeekMsecs = 0;
                } else {
                    setState(State.READY);
                }
                break;
            case READY:
                // Only the first arrival after loading reports success and attaches the frame
                // listener; returns to READY from PLAYING or READY skip this block.
                if (oldState == State.PREPARING || oldState == State.INITIAL_SEEK) {
                    // Tells native code whether playback starts right away, e.g. (true, true)
                    // after an early start().
                    callNativeLoadComplete(true, mPlayAfterPrepare);

                    // The listener is attached only here once loaded; a texture set afterwards
                    // gets it in setSurfaceTexture instead.
                    if (m_st != null) {
                        SurfaceTexture surfaceTexture = m_st.get();
                        if (surfaceTexture != null) {
                            surfaceTexture.setOnFrameAvailableListener(m_frameAvailableListener);
                        }
                    }

                    if (mPlayAfterPrepare) {
                        mPlayer.start();
                        setState(State.PLAYING);
                    }
                }
                break;
            case PLAYING:
                break;
            case WAIT_FOR_SURFACE_TEXTURE:
                break;
            case RELEASED:
                // Drops any parked start and seek; a release during PREPARING reports a failed
                // load, as INIT does.
                mPlayAfterPrepare = false;
                mInitialSeekMsecs = 0;

                if (oldState == State.PREPARING)
                    callNativeLoadComplete(false, false);
                break;
        }
    }

    /**
     * Stops frame callbacks from the held texture if it is still alive and forgets it; does
     * nothing when no texture is held.
     */
    final void resetFrameAvailableListener() {
        if (m_st != null) {
            SurfaceTexture surfaceTexture = m_st.get();
            if (surfaceTexture != null) {
                surfaceTexture.setOnFrameAvailableListener(null);
            }
            m_st = null;
        }
    }

    /**
     * Removes the frame listener first so the texture posts no more frame tasks, then resets,
     * releases and nulls the player; a second call finds mPlayer null and skips that part.
     */
    final void resetMediaPlayer() {
        assert mHandlerThread.getThreadId() == Process.myTid();

        resetFrameAvailableListener();
        if (mPlayer != null) {
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Binds the four player callbacks; mPlayer must already exist, which the constructor's task
     * ensures by calling this right after creating it.
     */
    final void attachListeners() {
        assert mHandlerThread.getThreadId() == Process.myTid();

        mPlayer.setOnPreparedListener(mOnPreparedListener);
        mPlayer.setOnErrorListener(mOnErrorListener);
        mPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);
        mPlayer.setOnCompletionListener(mOnCompletionListener);
    }

    /**
     * Each native wrapper holds mNativeRefMutex, so its call cannot overlap setNativeRef or
     * another native call from this object.
     */
    private void callNativeLoadComplete(boolean complete, boolean playEffect) {
        synchronized (mNativeRefMutex) {
            nativeLoadComplete(complete, playEffect);
        }
    }

    final void callNativeFrameAvailable() {
        synchronized (mNativeRefMutex) {
            nativeFrameAvailable();
        }
    }

    /**
     * The native return value decides whether loading waits for a SurfaceTexture.
     */
    private boolean callNativeOnVideoSizeChanged(int width, int height, boolean rotated) {
        synchronized (mNativeRefMutex) {
            return nativeOnVideoSizeChanged(width, height, rotated);
        }
    }

    private native void nativeFrameAvailable();
    private native void nativeLoadComplete(boolean complete, boolean playEffect);
    private native boolean nativeOnVideoSizeChanged(int width, int height, boolean rotated);

    /**
     * Prefixes each message with the native handle in hex so logs from several players can be told
     * apart, e.g. handle 255 gives "ff setState READY".
     */
    private void LOGD(String message) {
        if (mEnableDebugLogs)
            Log.d(TAG, Long.toHexString(mNativeRef) + " " + message);
    }
}
