package com.htc.zero.videomanager;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.Surface;
import android.view.TextureView;

import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.zero.bi.BiUtils;
import com.htc.zero.modules.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * The Class ZoeVideoManager.
 */
public class ZoeVideoManager implements VideoPlayerManager {

    /** The Constant DEBUG. */
     static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    /** The surface counter. */
    private static int surfaceCounter = 0;
    
    /** The two d surface texture counter. */
    private static int twoDSurfaceTextureCounter = 0;
    
    /** The zoe video manager counter. */
    private static int zoeVideoManagerCounter = 0;
    
    /** The media player counter. */
    private static int mediaPlayerCounter = 0;
    
    /** The context. */
    Context mContext = null;
    
    /** The main handler. */
    Handler mMainHandler = null;
    
    /** The media player. */
    MediaPlayer mMediaPlayer = null;
    
    /** The videostatus. */
    VideoPlayStatus mVideostatus = VideoPlayStatus.STOPPED;
    
    /** The media player helper thread. */
    private MediaPlayerHelperThread mMediaPlayerHelperThread = null;
    
    /** The mvideopath. */
    String mVideopath = null;
    
    /** The m is start from cover. */
    boolean   mIsStartFromCover = true;
    
    /**The lock for non cover. */
    final Object LOCK_FOR_NONCOVER = new Object(); 
    /**
     * Guards handing mSurface and m2DSurfaceTexture over to a ReferenceToDeinit in doRelease(), so
     * each object is moved into exactly one record and released once.
     */
    final private Object LOCK_FOR_RTD = new Object();
    
    
    /**
     * The flag indicating whether MediaPlayer is prepared 
     * in start from non-cover case. Access to this variable
     * should be protected by LOCK_FOR_NONCOVER.
     */
    boolean mIsStartFromNonCoverPrepared = false;
    
    /**
     * The flag indicating whether fade-in Animation is completed
     * in start from non-cover case. Access to this variable
     * should be protected by LOCK_FOR_NONCOVER.
     */
    boolean mIsStartFromNonCoverFadeCompleted = false;
    
    /** The m surface. */
    private Surface mSurface = null;
    
    /** The mNeedZoeMute. */
    private boolean mNeedZoeMute = false;
    
    /** The mNeedZoeCenterCrop. */
    boolean mNeedZoeCenterCrop = false;
    
    /** The current crop width. */
    int  mCropW = -1;
    
    /** The current crop height. */
    int  mCropH = -1;
    
    /** 2D SurfaceTexture for rendering video on 2D surface. */
    private SurfaceTexture m2DSurfaceTexture = null;
   
    /** The m zoe video playback callback. */
    ZoeVideoPlaybackCallback mZoeVideoPlaybackCallback = null;
    
    /** The m texture view. */
    private TextureView mTextureView = null;
    
    /** The is 2D UV is setup. */
    boolean mIs2DUVSetup = false;
    
    /** The is mute. */
    private boolean mIsMute = false;
    
    /** The collaborate id. */
    String mCollaborateId = null;
    
    /** The share id. */
    String mShareId = null;
    
    /** The page name. */
    String mPageName = null;
    
    
    /**
     * Instantiates a new zoe video manager.
     *
     * @param mContext the context
     */
    public ZoeVideoManager(final Context mContext) {

        if (ZoeVideoManager.DEBUG) {
            Log.d("ZoeVideoManager", "[construct] + ");
        }

        this.mContext = mContext;
        
        // Without a Context or a main Looper, mMainHandler stays null, and doRelease() off the
        // helper thread then waits on the calling thread instead of polling on the main thread.
        if (this.mContext != null) {
            Looper mainLooper = this.mContext.getMainLooper();
            if (mainLooper != null) {
                mMainHandler = new Handler(mainLooper);
            }            
        }
        
        // The helper thread must be started before initHandler(), because the handler is built on
        // its Looper. Until then getHandler() returns null and every request that posts to it
        // fails.
        this.mMediaPlayerHelperThread = new MediaPlayerHelperThread(this);
        this.mMediaPlayerHelperThread.setPriority(Thread.MIN_PRIORITY);
        this.mMediaPlayerHelperThread.start();
        this.mMediaPlayerHelperThread.initHandler();
        
        // The static counters are read only in debug logs, to track managers, players, surfaces
        // and textures that are still alive.
        ZoeVideoManager.zoeVideoManagerCounter++;
        
        if (ZoeVideoManager.DEBUG) {
            Log.d("ZoeVideoManager", "[construct] - @"+ Integer.toHexString(hashCode()) + ", counter = " + ZoeVideoManager.zoeVideoManagerCounter);
        }
    }

    /**
    *
    * @param mCallback the Zoe Video playback callback
    */
    @Override
    public void setZoeVideoPlaybackCallback(ZoeVideoPlaybackCallback mCallback) {
        this.mZoeVideoPlaybackCallback = mCallback;
    }

    @Override
    public void setBiInfo(String collaborateId, String shareId, String pageName) {
        mCollaborateId = collaborateId;
        mShareId = shareId;
        mPageName = pageName;
    }

    /**
     * Not handled by this player; always returns false.
     */
    @Override
    public boolean playZeroVideo(Bundle msg) {
        return false;
    }

    /**
     * Ignored by this player.
     */
    @Override
    public void setDuration(int duration) {

    }
    
    /**
     * All the zero video playback related resources should be deallocated when
     * calling this API, including but not limited to MediaPlayer, Surface,
     * SurfaceTexture, etc.
     */
    @Override
    public void destroy() {
        
        if (ZoeVideoManager.DEBUG) {
            Log.d("ZoeVideoManager", "[destroy] + ");            
        }
        
        // Release MediaPlayer, Surface and SurfaceTexture.
        this.doRelease(true);
        
        // MSG_QUIT sets mContext and mMainHandler to null; it waits until
        // all pending MSG_RELEASE messages have been handled.
        if (null != this.mMediaPlayerHelperThread) {
            // MSG_QUIT is queued behind the MSG_RELEASE that doRelease() just queued, so the
            // helper thread releases the player before it quits.
            Handler handler = this.mMediaPlayerHelperThread.getHandler();
            if (null != handler) {
                handler.sendEmptyMessage(10006); // MSG_QUIT
            }
        }
        
        // Counts down even if the quit message could not be sent.
        ZoeVideoManager.zoeVideoManagerCounter--;
        
        if (ZoeVideoManager.DEBUG) {
            Log.d("ZoeVideoManager", "[destroy] - @" +  Integer.toHexString(hashCode()) + ", counter = " + ZoeVideoManager.zoeVideoManagerCounter);            
        }
    }

    /**
     * The first method to be called before prior to playVideo().
     *
     * @param textureView the texture view
     * @param surfaceTexture the surface texture
     * @param zoeVideoItem ZoeVideoItem
     * @return true, if successful
     */
    @Override
    public boolean init(TextureView textureView, SurfaceTexture surfaceTexture,ZoeVideoItem zoeVideoItem) {
        // True only once MSG_CREATE is queued; the MediaPlayer itself is created later on the
        // helper thread.
        boolean result = false;

        // preDeinit() is called to handle the case, when TextureView getting
        // reused,
        // init() gets called multiple times without stopVideo() being called.
        this.preDeinit();
        this.doRelease(true);

        // A null texture or item fails after the previous resources were already released, so the
        // manager is left empty.
        if (null == surfaceTexture) {
            Log.e("ZoeVideoManager", "init() failed: null surfaceTexture");
            return result;
        }

        if (null == zoeVideoItem) {
            Log.e("ZoeVideoManager", "init() failed: null item");
            return result;
        }

        this.mTextureView = textureView;

        // The texture now belongs to this manager: doRelease() releases it later, but only after
        // the MediaPlayer.
        this.m2DSurfaceTexture = surfaceTexture;
        ++ZoeVideoManager.twoDSurfaceTextureCounter;

        if (ZoeVideoManager.DEBUG) {
            Log.d("ZoeVideoManager", new StringBuilder()
                        .append("[init2]m2DSurfaceTexture @")
                        .append(Integer
                                .toHexString(this.m2DSurfaceTexture == null ? 0
                                        : this.m2DSurfaceTexture
                                                .hashCode()))
                        .append(" is set, counter = ")
                        .append(ZoeVideoManager.twoDSurfaceTextureCounter)
                        .toString());
        }

        // One Surface per init(); createMediaPlayer() hands it to the MediaPlayer.
        this.mSurface = new Surface(this.m2DSurfaceTexture);
        ++ZoeVideoManager.surfaceCounter;

        if (ZoeVideoManager.DEBUG) {
            Log.d(
                    "ZoeVideoManager",
                    new StringBuilder()
                            .append("[init2]mSurface @")
                            .append(Integer
                                    .toHexString(this.mSurface == null ? 0
                                            : this.mSurface.hashCode()))
                            .append(" created, counter = ")
                            .append(ZoeVideoManager.surfaceCounter).toString());
        }

        this.mVideostatus = VideoPlayStatus.INIT;
        this.mNeedZoeMute = zoeVideoItem.needZoeMute();
        this.mNeedZoeCenterCrop = zoeVideoItem.needZoeCenterCrop();
        // -1 marks an unset crop size; setupUVForZoeVideo() then falls back to a square crop.
        this.mCropW = zoeVideoItem.getCropW();
        this.mCropH = zoeVideoItem.getCropH();

        if (null != this.mMediaPlayerHelperThread) {
            Handler handler = this.mMediaPlayerHelperThread.getHandler();
            if (null != handler) {
                // Dropping a pending MSG_CREATE keeps at most one queued, so rapid re-inits create
                // a single player. The MSG_RELEASE from doRelease() stays ahead of it.
                handler.removeMessages(10000); // MSG_CREATE
                handler.sendEmptyMessage(10000);
                result = true;
                return result;
            }
        }

        // Both the helper thread and its handler should be non-null.
        // If the message cannot be sent, deinit what has been set up.
        this.preDeinit();
        this.doRelease(true);

        return result;
    }

    /**
     * This method is called when running on MediaPlayerHelperThread.
     */
    final void createMediaPlayer() {
        
        //Manual set to be false.
        this.mIs2DUVSetup = false;
        // Any earlier player is already gone, because init() queued MSG_RELEASE through
        // doRelease() ahead of this MSG_CREATE.
        this.mMediaPlayer = new MediaPlayer();
        ++ZoeVideoManager.mediaPlayerCounter;
        
        if (ZoeVideoManager.DEBUG) {
            Log.d("ZoeVideoManager", "[createMediaPlayer]@" + Integer.toHexString(this.mMediaPlayer.hashCode()) + " created, counter = " + ZoeVideoManager.mediaPlayerCounter);
        }
        
        // Muting happens before a data source is set. playVideo() mutes again after
        // setDataSource(), but only for mNeedZoeMute.
        if (this.mNeedZoeMute || this.mIsMute) {
            
            try {
                this.mMediaPlayer.setVolume(0.0f, 0.0f);    
            } catch (IllegalStateException e) {
                Log.e("ZoeVideoManager", "[createMediaPlayer]setVolume() : IllegalStateException");
                
                //IllegalStateException implications section 
                this.onPlaybackStops(true);
                // On either failure here the listeners below are never attached, so no prepare,
                // error or completion callback reaches this manager.
                return;
            }
            
            if (ZoeVideoManager.DEBUG) {
                Log.d("ZoeVideoManager", "[createMediaPlayer]setVolume() - ");
            }
        }
        
        // Times setSurface() for the debug log only.
        long begin, end;        
        begin = SystemClock.elapsedRealtime();
               
        try {
            this.mMediaPlayer.setSurface(this.mSurface);    
        } catch (IllegalStateException e) {
            Log.e("ZoeVideoManager", "[createMediaPlayer]setSurface() : IllegalStateException");

            //IllegalStateException implications section 
            this.onPlaybackStops(true);
            return;
        }
        
        end = SystemClock.elapsedRealtime();
        if (ZoeVideoManager.DEBUG) {
            Log.d("ZoeVideoManager", "[createMediaPlayer]setSurface() - , mSurface = @"
                            + Integer.toHexString(this.mSurface != null ? this.mSurface.hashCode() : 0)+ " took " + (end - begin) + " ms.");
        }
 
        this.mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            
            @Override
            public void onPrepared(MediaPlayer mp) {
                long end = SystemClock.elapsedRealtime();
                if (null == mp) {
                    Log.e("ZoeVideoManager", "[onPrepared] MediaPlayer is null. ");
                } else {
                    if (ZoeVideoManager.DEBUG) {
                        Log.d("ZoeVideoManager", "[onPrepared][MPPerf] + MediaPlayer = @"+ Integer.toHexString(mp.hashCode())
                                        + ", from prepareAsync() took " + (end - prepareAsyncBegin) + " ms.");
                    }
                    
                    // Callbacks from a player that a later init() replaced are ignored here and in
                    // the other listeners, so they cannot drive the current player.
                    if (mp != ZoeVideoManager.this.mMediaPlayer) {
                        Log.e("ZoeVideoManager", "[onPrepared] MediaPlayer is not current MediaPlayer. ");
                    } else {
                        
                        // Do the UV setup before starting the MediaPlayer.
                        if (ZoeVideoManager.this.mNeedZoeCenterCrop) {
                            // The flag is set before the setup, so a later crop update (message
                            // 10007) recalculates the UV once for this player.
                            ZoeVideoManager.this.mIs2DUVSetup = true;
                            boolean uvSetupStatus = ZoeVideoManager.this.setupUVForZoeVideo(mp);
                            if (!uvSetupStatus) {
                                //IllegalStateException implications section 
                                ZoeVideoManager.this.onPlaybackStops(true);
                                return;
                            }
                        }                     
                        
                        // SEEKING here means prepared but not started. In the non-cover case it
                        // stays so until ForceStartVideo() runs.
                        ZoeVideoManager.this.mVideostatus = VideoPlayStatus.SEEKING;
                        // Also set when starting from cover, where it has no effect.
                        synchronized(ZoeVideoManager.this.LOCK_FOR_NONCOVER) {
                            ZoeVideoManager.this.mIsStartFromNonCoverPrepared = true;
                        }
                        
                        // From cover, start at once. Otherwise start only if the fade has already
                        // completed; if not, ForceStartVideo() starts the player when the fade
                        // ends.
                        if (ZoeVideoManager.this.mIsStartFromCover
                                || (ZoeVideoManager.this.mIsStartFromNonCoverPrepared && ZoeVideoManager.this.mIsStartFromNonCoverFadeCompleted)) {
                            
                            try {
                                long begin;
                                begin = SystemClock.elapsedRealtime();
                                mp.start();
                                
                                HashMap<String, Object> mEvents = new HashMap<String, Object>(2);
                                mEvents.put("collaborate_id", mCollaborateId);
                                mEvents.put("share_id", mShareId);
                                
                                BiUtils.sendBiData("sharefeed", mPageName, "start", mEvents);
                                
                                end = SystemClock.elapsedRealtime();
                                if (ZoeVideoManager.DEBUG) {
                                    Log.d("ZoeVideoManager", "[onPrepared][MPPerf]start MediaPlayer - , took "
                                                    + (end - begin) + " ms.");
                                }

                            } catch (IllegalStateException e) {
                                Log.e("ZoeVideoManager", "[onPrepared]IllegalStateException when start mediaplayer. ");

                                // IllegalStateException implications section
                                ZoeVideoManager.this.onPlaybackStops(true);
                                return;
                            }
                        
                            if (ZoeVideoManager.this.mZoeVideoPlaybackCallback != null) {
                                ZoeVideoManager.this.mZoeVideoPlaybackCallback.onZoeVideoStart();
                            }
                            // PLAYING is set only after start() succeeded and the callback ran.
                            ZoeVideoManager.this.mVideostatus = VideoPlayStatus.PLAYING;
                        }
                        if (ZoeVideoManager.DEBUG) {
                            Log.d("ZoeVideoManager", "[onPrepared]mVideostatus = " + ZoeVideoManager.this.mVideostatus + ", MediaPlayer = @"+ Integer.toHexString(mp.hashCode()));
                        }
                    }
                }
            }
        });

        this.mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Define this error as one unrecoverable one.
                if (null == mp) {
                    Log.e("ZoeVideoManager", "[onError] MediaPlayer is null. ");
                } else {
                
                    if (mp != ZoeVideoManager.this.mMediaPlayer) {
                        Log.e("ZoeVideoManager", "[onError] MediaPlayer is not current MediaPlayer. ");
                    } else {
                        Log.d("ZoeVideoManager", "[onError] + , MediaPlayer = @" + Integer.toHexString(mp.hashCode()) + ", what = " + what +", extra = " + extra);
                        // The stop runs first and releases the player; only then is the file at
                        // mVideopath deleted.
                        ZoeVideoManager.this.onPlaybackStops(true);
                        
                        // Error appeared,delete the error file.
                        ZoeVideoManager.this.deleteErrorFile(ZoeVideoManager.this.mVideopath);
                        Log.d("ZoeVideoManager", "[onError] - , MediaPlayer = @" + Integer.toHexString(mp.hashCode()));
                    }
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });

        this.mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                if (null == mp) {
                    Log.e("ZoeVideoManager", "[onCompletion] MediaPlayer is null. ");
                } else {                
                    if (mp != ZoeVideoManager.this.mMediaPlayer) {
                        Log.e("ZoeVideoManager", "[onCompletion] MediaPlayer is not current MediaPlayer. ");
                    } else {

                        // Completion is reported once per page name. Clearing mPageName also keeps
                        // message 10010 from sending a stop report for the same play.
                        if (ZoeVideoManager.this.mPageName != null) {
                            HashMap<String, Object> mEvents = new HashMap<String, Object>(2);
                            mEvents.put("collaborate_id", ZoeVideoManager.this.mCollaborateId);
                            mEvents.put("share_id", ZoeVideoManager.this.mShareId);
                        
                            BiUtils.sendBiData("sharefeed", mPageName, "complete", mEvents);
                            
                            //encounter complete, we should set this to be null.
                            ZoeVideoManager.this.mPageName = null;
                        }
                        
                        if (ZoeVideoManager.DEBUG) {
                            Log.d("ZoeVideoManager", "[onCompletion] + , MediaPlayer = @" + Integer.toHexString(mp.hashCode()));
                        }
                        // false reports a normal end, so the callback gets onZoeVideoStopped()
                        // rather than onZoeVideoError().
                        ZoeVideoManager.this.onPlaybackStops(false);
                        if (ZoeVideoManager.DEBUG) {
                            Log.d("ZoeVideoManager", "[onCompletion] - , MediaPlayer = @" + Integer.toHexString(mp.hashCode()));
                        }
                    }
                }
            }
        });
    }
    
    /**
     * Setup UV coordinates for Zoe video. This API is only
     * for 2D case currently. Be sure that we use target MediaPlayer
     * during the whole UV setup, because during the UV setup, there
     * may be another MediaPlayer object appears and pollutes mMediaPlayer.
     * Returns false if the MediaPlayer is null or an IllegalStateException
     * is hit when getting video resolution.
     *
     * @param mp the MediaPlayer
     * @return true, if successful, false otherwise
     */
     final boolean setupUVForZoeVideo(final MediaPlayer mp) {
        
        // Holds the result: false on the early exits, and true once the sizes are read, even if no
        // callback is made.
        boolean bIllegalStateException = false;
        if (null == mp) {
            Log.e("ZoeVideoManager", "[setupUVForZoeVideo] MediaPlayer is null.");
            return bIllegalStateException;
        }        
        
        int videoWidth = 0;
        int videoHeight = 0;
        try {
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
        } catch (IllegalStateException e) {
            Log.e("ZoeVideoManager", "[setupUVForZoeVideo] IllegalStateException when get video resolution");
            return bIllegalStateException;
        }
      
        float textureViewWidth = 0;
        float textureViewHeight = 0;
        
        // A non-square crop uses the largest rectangle of the crop's aspect that fits the video.
        // Example: video 1920x1080, crop 4x3 gives sX=480, sY=360, size=360, area 1440x1080, and
        // the callback gets (1.333, 1.0).
        if (mCropW != mCropH && mCropW != -1 && mCropH != -1) {
            float sX = (float) videoWidth / mCropW;
            float sY = (float) videoHeight / mCropH;
            float size = Math.min(sX,  sY);
            textureViewWidth = size * mCropW;
            textureViewHeight = size * mCropH;
        } else {
            // A square or unset crop uses a centered square of the shorter side. Example:
            // 1920x1080 gives 1080x1080 and scales of (1.778, 1.0).
            textureViewWidth = Math.min(videoWidth, videoHeight);
            textureViewHeight = textureViewWidth;
        }
        
        // A zero video size (no video track, or size not yet known) gives a zero area. The
        // callback is then skipped, but true is still returned.
        if (textureViewWidth > 0 && textureViewHeight > 0) {
            if (this.mZoeVideoPlaybackCallback != null) {
                this.mZoeVideoPlaybackCallback.onZoeVideoUVSetup(videoWidth / textureViewWidth, videoHeight / textureViewHeight);
            }            
        }   

        bIllegalStateException = true;
        return bIllegalStateException;
    }

    /**
     * This method will not release SurfaceTexture. When this method is called,
     * some members will not be cleared, they will be cleared in doRelease, on
     * which time they might be using by other threads.
     */
    private void preDeinit() {
        
        // Only the view and the non-cover flags are reset here. The player, surface and texture
        // are left to doRelease(), which may hand them to another thread.
        if (this.mTextureView != null) {
            this.mTextureView = null;
        }

        // Reset the start-from-non-cover flags.
        synchronized (this.LOCK_FOR_NONCOVER) {
            this.mIsStartFromNonCoverPrepared = false;
            this.mIsStartFromNonCoverFadeCompleted = false;
        }
        
        if (ZoeVideoManager.DEBUG) {
            Log.d("ZoeVideoManager", "[preDeinit] - ");            
        }

    }
        
    /**
     * Deinit all the stored references to object instances.
     * 
     * @param rtd
     */
    final void deinitStoredReference(final ReferenceToDeinit rtd) {
    
        // Must run only after the MediaPlayer of the same release cycle is released, since until
        // then the player may still render into this surface.
        if (ZoeVideoManager.DEBUG) {
            Log.d("ZoeVideoManager", "[deinitStoredReference] + , RTD = " + rtd);
        }
        
        if (null == rtd) {
            Log.e("ZoeVideoManager", "[deinitStoredReference]null RTD");
        } else {
            //Surface and SurfaceTexture deallocation
            if (rtd.mSurfaceToDeinit != null) {
                // The Surface is released before the SurfaceTexture it was built on.
                --ZoeVideoManager.surfaceCounter;
                rtd.mSurfaceToDeinit.release();
                if (ZoeVideoManager.DEBUG) {
                    Log.d("ZoeVideoManager", new StringBuilder().append("[deinitStoredReference]mSurfaceToDeinit @").append(Integer.toHexString(rtd.mSurfaceToDeinit == null ? 0 : rtd.mSurfaceToDeinit.hashCode())).append(" destroyed, counter = ").append(ZoeVideoManager.surfaceCounter).toString());                    
                }
                // The fields are nulled, so calling again with the same record releases nothing
                // twice.
                rtd.mSurfaceToDeinit = null;
            }
            if (rtd.m2DSurfaceTextureToDeinit != null) {
                --ZoeVideoManager.twoDSurfaceTextureCounter;
                rtd.m2DSurfaceTextureToDeinit.release();
                if (ZoeVideoManager.DEBUG) {
                    Log.d("ZoeVideoManager", new StringBuilder().append("[deinitStoredReference]m2DSurfaceTextureToDeinit @").append(Integer.toHexString(rtd.m2DSurfaceTextureToDeinit == null ? 0 : rtd.m2DSurfaceTextureToDeinit.hashCode())).append(" destroyed, counter = ").append(ZoeVideoManager.twoDSurfaceTextureCounter).toString());               
                }
                rtd.m2DSurfaceTextureToDeinit = null;
            }
            if (ZoeVideoManager.DEBUG) {
                Log.d("ZoeVideoManager", "[deinitStoredReference] - ");            
            }
        }
    }
    
    /**
     * Starts the video in the start-from-non-cover case, once the fade-in
     * is completed and MediaPlayer is prepared.
     */
    final void ForceStartVideo() {
        // Runs on the helper thread for message 10003. With no player, the fade flag is not
        // recorded.
        if (this.mMediaPlayer != null) {
            synchronized(this.LOCK_FOR_NONCOVER) {
                this.mIsStartFromNonCoverFadeCompleted = true;
            }
            // MediaPlayer delivers its callbacks on the Looper of the helper thread where it was
            // created. So this check and the one in onPrepared() run one after the other, and only
            // the later of the two starts the player.
            if (this.mIsStartFromNonCoverFadeCompleted && this.mIsStartFromNonCoverPrepared) {
                if (ZoeVideoManager.DEBUG) {
                    Log.d("ZoeVideoManager", "[ForceStartVideo][MPPerf]start + ");            
                }
                
                long begin, end;
                begin = SystemClock.elapsedRealtime();
                
                this.mMediaPlayer.start();
                
                HashMap<String, Object> mEvents = new HashMap<String, Object>(2);
                mEvents.put("collaborate_id", mCollaborateId);
                mEvents.put("share_id", mShareId);
                
                BiUtils.sendBiData("sharefeed", mPageName, "start", mEvents);
                
                end = SystemClock.elapsedRealtime();
                if (ZoeVideoManager.DEBUG) {
                    Log.d("ZoeVideoManager", "[ForceStartVideo][MPPerf]start - , took " + (end - begin) + " ms.");            
                }
                
                if (this.mZoeVideoPlaybackCallback != null) {
                    this.mZoeVideoPlaybackCallback.onZoeVideoStart();
                }
                this.mVideostatus = VideoPlayStatus.PLAYING;
            }
        }
    }
    
    /**
     * The actual implementation of MediaPlayer operations happens here, which
     * should be running on MediaPlayerHelperThread. MediaPlayer related methods
     * will block, so PLAY, PAUSE, STOP operations should be done in
     * MediaPlayerHelperThread to keep UI thread unblocked.
     */
    final void playVideo() {
        playVideo(false);
    }
      
    /**
     * Play video.
     *
     * @param bPreparationOnly the b preparation only
     */
    final void playVideo(final boolean bPreparationOnly) {
    
        MediaPlayer mp = this.mMediaPlayer;
        if (mp == null) {
            // This happens e.g. when the player was released before the
            // original MSG_CREATE was handled; treat it as an error.
            Log.e("ZoeVideoManager", "[playVideo]null mMediaPlayer ");
            return;
        }
        
        try {
            // A preparing, prepared, playing or stopping player is left untouched, so a repeated
            // play request does not reset it.
            if (this.mVideostatus == VideoPlayStatus.PLAYING || this.mVideostatus == VideoPlayStatus.STOPPING
                    || this.mVideostatus == VideoPlayStatus.PREPARE || this.mVideostatus == VideoPlayStatus.SEEKING) {
                //Current video is started, don't reset
                return;
            } else {
                this.mVideostatus = VideoPlayStatus.PREPARE;
            }
            
            long begin, end;
            
            begin = SystemClock.elapsedRealtime();
            Uri enCodeUri = Uri.parse(Uri.encode(mVideopath));
            mp.setDataSource(this.mContext, enCodeUri);
            end = SystemClock.elapsedRealtime();
            if (ZoeVideoManager.DEBUG) {
                Log.d("ZoeVideoManager", "[playVideo][MPPerf]setDataSource() - , mVideopath = " + this.mVideopath + ", took " + (end - begin) + " ms.");            
            }
            
            if (this.mNeedZoeMute) {
                mp.setVolume(0f, 0f);
            }                  
            // Start time for the prepare duration that onPrepared() logs.
            this.prepareAsyncBegin = SystemClock.elapsedRealtime();
            // Returns at once; onPrepared() or onError() continues on the helper thread.
            mp.prepareAsync();
            
            if (ZoeVideoManager.DEBUG) {
                Log.d("ZoeVideoManager", "[playVideo][MPPerf]prepareAsync() - ");            
            }      
        } catch (IOException e) {
            // Every failure is handled alike: stop as an error, then delete the file at
            // mVideopath.
            Log.e("ZoeVideoManager", "[playVideo]IOException playVideo:",e);
            onPlaybackStops(true);
            this.deleteErrorFile(this.mVideopath);
            return;
        } catch (IllegalArgumentException e) {
            Log.e("ZoeVideoManager", "[playVideo]IllegalArgumentException playVideo:",e);
            onPlaybackStops(true);
            this.deleteErrorFile(this.mVideopath);
            return;
        } catch (IllegalStateException e) {
            Log.e("ZoeVideoManager", "[playVideo]IllegalStateException playVideo:",e);
            onPlaybackStops(true);
            this.deleteErrorFile(this.mVideopath);
            return;
        } catch (Exception e) {
            Log.e("ZoeVideoManager", "[playVideo]Exception playVideo:",e);
            onPlaybackStops(true);
            this.deleteErrorFile(this.mVideopath);
            return;
       }
        
        if (ZoeVideoManager.DEBUG) {
            Log.d("ZoeVideoManager", "[playVideo] - ");            
        }
    }
    
    /**
     * To play video, ZoeVideoManager.PlayVideo method should be called after all resources are associated to
     * a ZoeVideoManager via ZoeVideoManager.init() call.
     *
     * @param path the file path that points to the video media file.
     * @return true, if the play request was queued; false otherwise.
     */
    @Override
    public boolean PlayVideo(final String path) {
       // Defaults to starting from cover, so playback starts as soon as the player is prepared.
       return PlayVideo(path, true);
    }
    @SuppressWarnings("javadoc")
    public boolean PlayVideo(final String path, boolean bStartFromCover) {
        
        if (ZoeVideoManager.DEBUG) {
            Log.d("ZoeVideoManager", "[PlayVideo] + , videopath = " + path);            
        }
        
        // Stored before the message is posted; the helper thread reads both fields when it handles
        // the message.
        this.mVideopath = path;
        this.mIsStartFromCover = bStartFromCover;
        
        if(bStartFromCover) {
            if (this.mMediaPlayerHelperThread != null) {
                Handler handler = this.mMediaPlayerHelperThread.getHandler();
                if (handler != null) {
                    // Removing a pending request first keeps at most one play request of each kind
                    // queued.
                    handler.removeMessages(10001); // MSG_PLAY_FROM_COVER
                    handler.sendEmptyMessage(10001);
                    
                    if (ZoeVideoManager.DEBUG) {
                        Log.d("ZoeVideoManager", "[PlayVideo]good - ");           
                    }

                    return true;
                }
            }
        }
        else
        {
            if (this.mMediaPlayerHelperThread != null) {
                Handler handler = this.mMediaPlayerHelperThread.getHandler();
                if (handler != null) {
                    // Non-cover: the player is prepared, but onPrepared() holds the start until
                    // ForceStartVideo() (message 10003) reports that the fade finished.
                    handler.removeMessages(10002); // MSG_PLAY_FROM_NONCOVER_PRE
                    handler.sendEmptyMessage(10002);

                    if (ZoeVideoManager.DEBUG) {
                        Log.d("ZoeVideoManager", "[PlayVideo]good - ");           
                    }

                    return true;
                }
            }
        }
        
        if (ZoeVideoManager.DEBUG) {
            Log.d("ZoeVideoManager", "[PlayVideo]bad - ");           
        }
        
        // False only when the helper thread's handler is unavailable; the path and cover flag are
        // still stored.
        return false;
    }

    /**
     * Stopping video locker state is shared between
     * StopVideo-in-UI-Thread & StopVideo-in-HelperThread cases.
     */
    private final Object STOPPING_VIDEO_LOCKER = new Object();

    /**
     * Must be called holding STOPPING_VIDEO_LOCKER. Returns true if the requested state is now
     * current, including when it already was. Example: the helper thread starts a stop
     * (NOT_STARTED to IN_HELPER_THREAD, true). The UI thread then stops too (IN_HELPER_THREAD to
     * IN_UI_THREAD, true). The helper's next request for IN_HELPER_THREAD returns false, so the UI
     * thread finishes the stop.
     */
    private boolean setStoppingVideoLockerState(final STOPPING_VIDEO_STATE state) {
        boolean retValue = true;
        // Re-entering the current state succeeds, which lets the owning thread pass each phase of
        // onPlaybackStops() and StopVideo().
        if (state == this.mStopVideoState) {
            if (ZoeVideoManager.DEBUG) {
                Log.d("ZoeVideoManager", "[updateStopVideoLockerState]state not changed:" + this.mStopVideoState);
            }
        } else if (STOPPING_VIDEO_STATE.STOPPING_VIDEO_NOT_STARTED == this.mStopVideoState) {
            switch (state) {
                case STOPPING_VIDEO_NOT_STARTED:
                case STOPPING_VIDEO_IN_UI_THREAD:
                case STOPPING_VIDEO_IN_HELPER_THREAD:
                {
                    if (ZoeVideoManager.DEBUG) {
                        Log.d("ZoeVideoManager", "[updateStopVideoLockerState]state change from:" + this.mStopVideoState + " to:" + state);
                    }
                    this.mStopVideoState = state;
                }
                break;
                default:
                {
                    Log.w("ZoeVideoManager", "[updateStopVideoLockerState]unsupported state: " + state);
                    retValue = false;
                }
            }
        } else {
            switch (state) {
                case STOPPING_VIDEO_NOT_STARTED:
                {
                    if (ZoeVideoManager.DEBUG) {
                        Log.d("ZoeVideoManager", "[updateStopVideoLockerState]state change from:" + this.mStopVideoState + " to:" + state);
                    }
                    this.mStopVideoState = state;
                }
                break;
                case STOPPING_VIDEO_IN_UI_THREAD:
                {
                    // The UI thread can take over a stop begun on the helper thread, but never the
                    // reverse.
                    if (STOPPING_VIDEO_STATE.STOPPING_VIDEO_IN_HELPER_THREAD == this.mStopVideoState) {
                        if (ZoeVideoManager.DEBUG) {
                            Log.d("ZoeVideoManager", "[updateStopVideoLockerState]state change from:" + this.mStopVideoState + " to:" + state);
                        }
                        this.mStopVideoState = state;
                    } else {
                        retValue = false;
                    }
                }
                break;
                case STOPPING_VIDEO_IN_HELPER_THREAD:
                {
                    if (ZoeVideoManager.DEBUG) {
                        Log.d("ZoeVideoManager", "[updateStopVideoLockerState]state change failed from:" + this.mStopVideoState + " to:" + state);
                    }
                    retValue = false;
                }
                break;
                default:
                {
                    Log.w("ZoeVideoManager", "[updateStopVideoLockerState]unsupported state: " + state);
                    retValue = false;
                }
            }
        }
        return retValue;
    }

     private STOPPING_VIDEO_STATE getStopVideoLockerState() {
        return this.mStopVideoState;
    }

    /**
     * Current StopVideo locker state, guarded by STOPPING_VIDEO_LOCKER.
     * From NOT_STARTED any state can be entered. Otherwise only a change to
     * NOT_STARTED, or from IN_HELPER_THREAD to IN_UI_THREAD, is allowed.
     */
    private STOPPING_VIDEO_STATE mStopVideoState = STOPPING_VIDEO_STATE.STOPPING_VIDEO_NOT_STARTED;

    /**
     * Stop video.
     *
     * @param bForceRelease passed on to doRelease()
     */
    @Override
    public void StopVideo(final boolean bForceRelease) {
        
        if (ZoeVideoManager.DEBUG) {
            Log.d("ZoeVideoManager", "[StopVideo] + ");            
        }
        
        try {
            boolean bGoodToDoDeinit = false;
            // The calling thread decides which owner state is claimed. Only the helper thread can
            // get false, and only while the UI thread owns the stop; it then does nothing further
            // here.
            if (Thread.currentThread() == this.mMediaPlayerHelperThread) {
                synchronized (STOPPING_VIDEO_LOCKER) {
                    bGoodToDoDeinit = setStoppingVideoLockerState(STOPPING_VIDEO_STATE.STOPPING_VIDEO_IN_HELPER_THREAD);
                }
                if(DEBUG) Log.d("ZoeVideoManager", "[StopVideo]in helper thread, ret = " + bGoodToDoDeinit);
            } else { //In UI thread
                synchronized (STOPPING_VIDEO_LOCKER) {
                    bGoodToDoDeinit = setStoppingVideoLockerState(STOPPING_VIDEO_STATE.STOPPING_VIDEO_IN_UI_THREAD);
                }
                if(DEBUG) Log.d("ZoeVideoManager", "[StopVideo]in UI thread, ret = " + bGoodToDoDeinit);
            
                // When stopping from the UI thread, let the callback interrupt
                // anything still working on the TextureView being removed.
                if (this.mZoeVideoPlaybackCallback != null) {
                    // Ask for the animations to be stopped.
                    this.mZoeVideoPlaybackCallback.onTextureViewRemovalInterrupt();
                }             
            }
            
            if (bGoodToDoDeinit) {
                //Reset the view and available state for reuse.
                this.preDeinit();    
                this.doRelease(bForceRelease);
                // Only a UI-thread stop resets the state here. A helper-thread stop is reset by
                // onPlaybackStops() after its final callback.
                synchronized (STOPPING_VIDEO_LOCKER) {
                    if (STOPPING_VIDEO_STATE.STOPPING_VIDEO_IN_UI_THREAD == getStopVideoLockerState()) {
                        setStoppingVideoLockerState(STOPPING_VIDEO_STATE.STOPPING_VIDEO_NOT_STARTED);
                    }
                }
            }
        } catch(Exception e) {
            Log.e("ZoeVideoManager", "StopVideo:",e);    
        }
       
        if (ZoeVideoManager.DEBUG) {
            Log.d("ZoeVideoManager", "[StopVideo] - ");            
        }
    }

    /**
     * Do release of all media part related objects.
     *
     * @param forceDoRelease the b force do release, only logged
     */
    private void doRelease(boolean forceDoRelease) {

        if (ZoeVideoManager.DEBUG) {
            Log.d("ZoeVideoManager", "[doRelease] + ");            
        }
               
        // Link SurfaceTexture references to a new rtd object,
        // and clear the members to prevent further release.
        // MediaPlayer release must be executed before
        // SurfaceTexture release.
        final ReferenceToDeinit rtd;
        // Taking the references under the lock and nulling the fields means a later or concurrent
        // doRelease() finds nothing to release twice.
        synchronized (this.LOCK_FOR_RTD) {
            rtd = new ReferenceToDeinit(this);
            rtd.isMediaPlayerReleased = false;
            
            rtd.m2DSurfaceTextureToDeinit = this.m2DSurfaceTexture;
            this.m2DSurfaceTexture = null;
            rtd.mSurfaceToDeinit = this.mSurface;
            this.mSurface = null;
        }

        // On the helper thread the player is released in line, so the surface and texture can
        // follow at once.
        if (Thread.currentThread() == this.mMediaPlayerHelperThread) {
            if (ZoeVideoManager.DEBUG) {
                Log.d("ZoeVideoManager", "[doRelease]in mMediaPlayerHelperThread case");                
            }
            
            this.mVideostatus = VideoPlayStatus.STOPPED;
            this.ReleaseMediaPlayer(this.mMediaPlayer);
            this.mMediaPlayer = null;
            
            // MediaPlayer is released, so SurfaceTexture, Surface etc. can be deinited now.
            this.deinitStoredReference(rtd);
        } else {
            boolean messageSendResult = false;
            if (this.mMediaPlayerHelperThread != null) {
                Handler handler = this.mMediaPlayerHelperThread.getHandler();
                if (null != handler) {
                    // The record travels with MSG_RELEASE. The helper thread sets its
                    // isMediaPlayerReleased only after releasing mMediaPlayer.
                    Message msg = Message.obtain();
                    msg.what = 10005; // MSG_RELEASE
                    
                    // The helper thread releases mMediaPlayer and marks rtd as released.
                    msg.obj = rtd;
                    
                    messageSendResult = handler.sendMessage(msg);
                    if (ZoeVideoManager.DEBUG) {
                        Log.d("ZoeVideoManager", "[doRelease]Message send = " + messageSendResult + ", msg.obj = " + msg.obj + ", forceDoRelease = " + forceDoRelease);                          
                    }

                }
            }
               
            if (!messageSendResult) {
                Log.e("ZoeVideoManager", "[doRelease]Message send failed.");
                return;
            }

            // Make sure SurfaceTexture is released after MediaPlayer deallocation:
            // poll on the main thread until the helper thread has released MediaPlayer,
            // or wait here if posting is not possible.
            boolean postExecuted = false;
            final Handler handler = this.mMainHandler;
            if (rtd != null && handler != null) {
                
                // Reposting the check every 10 ms keeps the main thread's queue moving while the
                // helper thread releases the player.
                postExecuted = handler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        if (null != rtd && !rtd.isMediaPlayerReleased) {
                            // Re-post to check again later; if that fails, wait here.
                            if (!handler.postDelayed(this, 10)) {
                                if (ZoeVideoManager.DEBUG) {
                                    Log.d("ZoeVideoManager", "[doRelease]post fail, waiting for MediaPlayer to release + ");        
                                }
                                
                                // If reposting fails, wait on the main thread in 10 ms sleeps
                                // instead.
                                while(null != rtd && !rtd.isMediaPlayerReleased) {
                                    try {
                                        Thread.sleep(10);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                
                                if (ZoeVideoManager.DEBUG) {
                                    Log.d("ZoeVideoManager", "[doRelease]post fail, waiting for MediaPlayer to release - ");        
                                }
                                
                                deinitStoredReference(rtd);
                            }
                        } else {
                            if (ZoeVideoManager.DEBUG) {
                                Log.d("ZoeVideoManager", "[doRelease]post case, waiting for MediaPlayer to release - "); 
                            }           
                            deinitStoredReference(rtd);
                        }
                    }
                });
                
                if (ZoeVideoManager.DEBUG && postExecuted) {
                    Log.d("ZoeVideoManager", "[doRelease]post case, waiting for MediaPlayer to release + ");        
                }
            }
            
            if (!postExecuted) {
                if (ZoeVideoManager.DEBUG) {
                    Log.d("ZoeVideoManager", "[doRelease]null rtd.mRenderThread case, waiting for MediaPlayer to release + ");                   
                }
                
                // No main handler (for example after MSG_QUIT cleared it), or the post failed:
                // wait on the calling thread in 10 ms steps.
                while(null != rtd && !rtd.isMediaPlayerReleased) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (ZoeVideoManager.DEBUG) {
                    Log.d("ZoeVideoManager", "[doRelease]null rtd.mRenderThread case, waiting for MediaPlayer to release - ");                   
                }
                deinitStoredReference(rtd);
            }            
        }
        
        if (ZoeVideoManager.DEBUG) {
            Log.d("ZoeVideoManager", "[doRelease] - ");            
        }
    }

    /**
     * Stop video.
     */
    public void StopVideo() {
        this.StopVideo(false);
    }
    
    /**
     * Release MediaPlayer.
     *
     * @param mp the MediaPlayer
     */
    final void ReleaseMediaPlayer(final MediaPlayer mp) {
        // Runs only on the helper thread. The stop report is sent before release(), because the
        // position cannot be read afterwards.
        if (mp != null) {               
            long begin, end;
            begin = SystemClock.elapsedRealtime();
            
            if (ZoeVideoManager.DEBUG) {
                Log.d("ZoeVideoManager", "[ReleaseMediaPlayer]MediaPlayer @" + Integer.toHexString(mp.hashCode()) + " releasing");           
            }
            
            if (mp != null) {
                HashMap<String, Object> mEvents = new HashMap<String, Object>(3);
                mEvents.put("collaborate_id", this.mCollaborateId);
                mEvents.put("share_id", this.mShareId);
                // Played time in whole seconds; for example, 12345 ms is reported as "12".
                mEvents.put("played_duration", Integer.toString(mp.getCurrentPosition()/1000));
                
                BiUtils.sendBiData("sharefeed", this.mPageName, "stop", mEvents);
            }
            
            mp.release();
            
            --ZoeVideoManager.mediaPlayerCounter;
                         
            end = SystemClock.elapsedRealtime();
            if (ZoeVideoManager.DEBUG) {
                Log.d("ZoeVideoManager", "[ReleaseMediaPlayer]mp.release() @" + Integer.toHexString(mp.hashCode()) + " destroyed"
                                + ", took " + (end - begin) + " ms"
                                + ", counter = " + ZoeVideoManager.mediaPlayerCounter);            
            }                     
        }
    }
    
    /**
     * A control of UV setup.
     *
     * @param cropW the crop w
     * @param cropH the crop h
     * @return true, if successful
     */
    @Override
    public boolean update2DUVSetup(final int cropW, final int cropH) {
        boolean result = false;
        // Non-positive sizes are rejected without posting. The values are applied on the helper
        // thread; true means only that the message was queued.
        if (cropW > 0 && cropH > 0) {
            if (this.mMediaPlayerHelperThread != null) {
                Handler handler = this.mMediaPlayerHelperThread.getHandler();
                if (handler != null) {
                    int[] params = new int[2];
                    params[0] = cropW;
                    params[1] = cropH;
                    Message msg = Message.obtain();
                    msg.what = 10007; // UV setup
                    msg.obj = params;
                    result = handler.sendMessage(msg);
                }
            }
        }
        return result;
    }
    
    /**
     * This method is called on helper thread.
     *
     * @param isError Whether the stop reaches because of error encountered.
     */
    final void onPlaybackStops(final boolean isError) {
        // Runs on the helper thread. Each of the three phases re-claims the stop. Once the UI
        // thread takes over, the remaining phases are skipped and the UI thread finishes the stop
        // without these callbacks.
        boolean bGoodToDoCallback;

        Handler handler;

        // Make sure there is one onZoeVideoBeforeStop() be callbacked
        // before only one onZoeVideoStop() or onZoeVideoError().
        synchronized (STOPPING_VIDEO_LOCKER) {
            bGoodToDoCallback = setStoppingVideoLockerState(STOPPING_VIDEO_STATE.STOPPING_VIDEO_IN_HELPER_THREAD);
        }

        if (DEBUG) {
            Log.d("ZoeVideoManager", "[onPlaybackStops]onZoeVideoBeforeStop phase, ret = " + bGoodToDoCallback);
        }
        if (bGoodToDoCallback) {
            if (this.mZoeVideoPlaybackCallback != null) {
                this.mZoeVideoPlaybackCallback.onZoeVideoBeforeStop(isError);
            }
        }

        synchronized (STOPPING_VIDEO_LOCKER) {
            bGoodToDoCallback = setStoppingVideoLockerState(STOPPING_VIDEO_STATE.STOPPING_VIDEO_IN_HELPER_THREAD);
        }

        if (DEBUG) {
            Log.d("ZoeVideoManager", "[onPlaybackStops]StopVideo phase, ret = " + bGoodToDoCallback);
        }
        if (bGoodToDoCallback) {
            // Called on the helper thread, so StopVideo() claims the same state and releases the
            // player in line.
            this.StopVideo();
        }

        synchronized (STOPPING_VIDEO_LOCKER) {
            bGoodToDoCallback = setStoppingVideoLockerState(STOPPING_VIDEO_STATE.STOPPING_VIDEO_IN_HELPER_THREAD);
        }

        if (DEBUG) {
            Log.d("ZoeVideoManager", "[onPlaybackStops]callback phase, ret = " + bGoodToDoCallback);
        }
        if (bGoodToDoCallback) {
            if (this.mZoeVideoPlaybackCallback != null) {
                if (isError) {
                    this.mZoeVideoPlaybackCallback.onZoeVideoError();
                } else {
                    this.mZoeVideoPlaybackCallback.onZoeVideoStopped();
                }
            }
            // Stopping is done, reset the locker state.
            synchronized (STOPPING_VIDEO_LOCKER) {
                // Reached only while the helper thread still owns the stop.
                setStoppingVideoLockerState(STOPPING_VIDEO_STATE.STOPPING_VIDEO_NOT_STARTED);
            }
        }
        if (this.mMediaPlayerHelperThread != null) {
            handler = this.mMediaPlayerHelperThread.getHandler();
            // This keeps a queued 10010 from reporting and running onPlaybackStops() a second
            // time.
            if (handler != null) {
                // Drop any pending stop-after-completion request.
                handler.removeMessages(10010);
            }
        }
    }
    /**
     * Prepare async begin. It's for calculating the MediaPlayer::prepareAsync() spent time.
     */
    long prepareAsyncBegin = 0;

    /**
     * Stop video as completion.
     */
    @Override
    public void StopVideoAsCompletion() {

        final STOPPING_VIDEO_STATE state;
        synchronized (STOPPING_VIDEO_LOCKER) {
            state = getStopVideoLockerState();
        }
        // Only a playing video with no stop in progress is stopped this way. Repeated calls can
        // queue several 10010 messages; the first onPlaybackStops() removes the rest.
        if ((STOPPING_VIDEO_STATE.STOPPING_VIDEO_NOT_STARTED == state) &&
                (this.mVideostatus == VideoPlayStatus.PLAYING) &&
                (mMediaPlayerHelperThread != null)) {
            // onPlaybackStops() is run on MediaPlayerHelperThread
            // via the stop-after-completion message.
            Handler handler = this.mMediaPlayerHelperThread.getHandler();
            if (handler != null)
                handler.sendEmptyMessage(10010); // stop after completion
        }
    }
    
    /**
     * Deletes the file at path, and failure is only logged. Called after a playback error or a
     * failed prepare.
     */
    final void deleteErrorFile(String path)
    {
        //Error appeared,delete the error file.
        Log.d("ZoeVideoManager", "deleteErrorFile, path" + path);
        File errotFile = new File(path);
        if(errotFile.delete())
        {
            Log.d("ZoeVideoManager", "deleteErrorFile success");
        }
        else
        {
            Log.d("ZoeVideoManager", "deleteErrorFile fail");
        }
     }

    /**
     * The Class VideoPlayStatus.
     */
    public enum VideoPlayStatus {  
        
        /** The init. */
        INIT,
        
        /** The prepare. */
        PREPARE,
        
        /** The seeking. */
        SEEKING,
        
        /** The playing. */
        PLAYING,
        
        /** The stopping. */
        STOPPING,
        
        /** The stopped. */
        STOPPED,
    }
}
