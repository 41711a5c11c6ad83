/*
 * Runs a low-priority looper thread whose handler does the MediaPlayer work for one
 * ZoeVideoManager, so blocking player calls stay off the caller's thread. Integer message codes
 * are dispatched to the manager's create, play, pause, release, mute, UV-setup and
 * stop-after-completion routines, and the handler reads and writes the manager's package-private
 * fields directly. The manager must construct the thread, start it and then call initHandler;
 * until then getHandler returns null, and callers check for that. Release messages carry a
 * ReferenceToDeinit whose flag is set here, so the sender can free Surface and SurfaceTexture only
 * after the player is gone.
 */
package com.htc.zero.videomanager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.htc.zero.bi.BiUtils;
import com.htc.zero.modules.util.Log;

import java.util.HashMap;

class MediaPlayerHelperThread extends HandlerThread {
    
    /**
     * Owner whose player, status, crop and BI fields are read and changed on this thread; other
     * threads touch the same fields without locks.
     */
    final ZoeVideoManager manager;
    
    /**
     * Null until initHandler runs; every sender in the manager checks for null before posting.
     */
    private Handler mHandler = null;

    /**
     * Instantiates a new media player helper thread.
     *
     * @param zoeVideoManager the zoe video manager
     */
    public MediaPlayerHelperThread(final ZoeVideoManager zoeVideoManager) {
        super("MediaPlayerHelperThread");
        this.manager = zoeVideoManager;
    }
    
    /**
     * Gets the handler.
     *
     * @return the handler
     */
    public Handler getHandler() {
        return this.mHandler;
    }
    
    
    /**
     * Creates the Handler on this thread's Looper; to be called after start(),
     * so that the Looper is available.
     */
    public void initHandler() {
        // getLooper waits until the started thread has prepared its looper, so this must follow
        // start(); before start it yields no looper.
        this.mHandler = new Handler(this.getLooper()) {
            
            @Override
            public void handleMessage(Message msg) {
                
                // Stays null unless a release message carries a ReferenceToDeinit.
                ReferenceToDeinit rtd = null;
                
                try {
                    switch(msg.what) {
                        case 10000: // MSG_CREATE
                        { 
                            if (ZoeVideoManager.DEBUG) {
                                Log.d("MediaPlayerHelperThread", "MSG_CREATE");                   
                            }
                            
                            MediaPlayerHelperThread.this.manager.createMediaPlayer();
                        }
                        break;
                        case 10001: // MSG_PLAY_FROM_COVER
                        {
                            if (ZoeVideoManager.DEBUG) {
                                Log.d("MediaPlayerHelperThread", "MSG_PLAY_FROM_COVER");           
                            }
                            MediaPlayerHelperThread.this.manager.playVideo();
                        }
                        break;
                        case 10002: // MSG_PLAY_FROM_NONCOVER_PRE
                        {
                            if (ZoeVideoManager.DEBUG) {
                                Log.d("MediaPlayerHelperThread", "MSG_PLAY_FROM_NONCOVER_PRE");           
                            }
                            // Non-cover start only prepares here; onPrepared starts playback only
                            // once the fade-completed flag is also set by MSG_PLAY_FROM_NONCOVER.
                            MediaPlayerHelperThread.this.manager.playVideo(true);
                        }
                        break;
                        case 10003: // MSG_PLAY_FROM_NONCOVER
                        {
                            if (ZoeVideoManager.DEBUG) {
                                Log.d("MediaPlayerHelperThread", "MSG_PLAY_FROM_NONCOVER");           
                            }
                            // Marks the fade as completed and starts at once only if onPrepared
                            // already ran; otherwise onPrepared starts the player when it sees
                            // both flags.
                            MediaPlayerHelperThread.this.manager.ForceStartVideo();
                        }
                        break;
                        case 10004: // MSG_PAUSE_PLAYER
                        {
                            if (ZoeVideoManager.DEBUG) {
                                // Logs 0 when no player exists.
                                Log.d("MediaPlayerHelperThread", "MSG_PAUSE_PLAYER, mMediaPlayer = @" + ((MediaPlayerHelperThread.this.manager.mMediaPlayer == null) ? 0 : Integer.toHexString(MediaPlayerHelperThread.this.manager.mMediaPlayer.hashCode())));
                            }
                            
                            if (null != MediaPlayerHelperThread.this.manager.mMediaPlayer) {
                                if (ZoeVideoManager.DEBUG) {
                                    Log.d("MediaPlayerHelperThread", "mMediaPlayer.pause() + ");
                                }
                                MediaPlayerHelperThread.this.manager.mMediaPlayer.pause();
                                if (ZoeVideoManager.DEBUG) {
                                    Log.d("MediaPlayerHelperThread", "mMediaPlayer.pause() - ");
                                }
                            }
                        }
                        break;
                        case 10005: // MSG_RELEASE
                        {
                            if (ZoeVideoManager.DEBUG) {
                                Log.d("MediaPlayerHelperThread", "MSG_RELEASE");                            
                            }
                            
                            // Status becomes STOPPED even when no ReferenceToDeinit is attached,
                            // so a later playVideo is not blocked by an old PLAYING or PREPARE
                            // state.
                            MediaPlayerHelperThread.this.manager.mVideostatus = ZoeVideoManager.VideoPlayStatus.STOPPED;
                            
                            if (msg.obj instanceof ReferenceToDeinit) {
                                rtd = (ReferenceToDeinit)msg.obj;
                            }
                            
                            if (ZoeVideoManager.DEBUG) {
                                Log.d("MediaPlayerHelperThread", "MSG_RELEASE rtd = " + rtd);
                            }
                            // doRelease always attaches an rtd; without one the player is left in
                            // place.
                            if (null != rtd) {
                                MediaPlayerHelperThread.this.manager.ReleaseMediaPlayer(MediaPlayerHelperThread.this.manager.mMediaPlayer);
                                MediaPlayerHelperThread.this.manager.mMediaPlayer = null;
                                
                                // Set only after the player is released and nulled; the
                                // main-thread poll or sleep loop in doRelease waits for this flag
                                // before releasing the stored Surface and SurfaceTexture.
                                rtd.isMediaPlayerReleased = true;
                                
                                if (ZoeVideoManager.DEBUG) {
                                    Log.d("MediaPlayerHelperThread", "MSG_RELEASE after ReleaseMediaPlayer rtd = " + rtd);
                                }
                            }
                        }
                        break;
                        case 10006: // MSG_QUIT
                        {
                            if (ZoeVideoManager.DEBUG) {
                                Log.d("MediaPlayerHelperThread", "MSG_QUIT");                            
                            }   
                            
                            //In case there are more MSG_RELEASE
                            if (this.hasMessages(10005)) {
                                this.sendEmptyMessage(10006);
                                if (ZoeVideoManager.DEBUG) {
                                    Log.d("MediaPlayerHelperThread", "MSG_QUIT, has more MSG_RELEASE...");                            
                                }       
                                return;
                            }
                            
                            // Cleared once no release is pending, so the manager keeps no Context
                            // or main-thread Handler after this thread ends.
                            MediaPlayerHelperThread.this.manager.mContext = null;
                            MediaPlayerHelperThread.this.manager.mMainHandler = null;
                            
                            // Ends the looper; later sends to this handler fail, so doRelease logs
                            // the failure and returns early.
                            MediaPlayerHelperThread.this.quit();
                            if (ZoeVideoManager.DEBUG) {
                                Log.d("MediaPlayerHelperThread", "MSG_QUIT, thread quited.");                            
                            }
                        }
                        break;
                        case 10007: // UV setup
                        {
                            // Other obj types are ignored; update2DUVSetup sends [cropW, cropH]
                            // with both values above zero.
                            if (msg.obj instanceof int[])
                            {
                                int[] params = (int[]) msg.obj;
                                MediaPlayerHelperThread.this.manager.mCropW = params[0];
                                MediaPlayerHelperThread.this.manager.mCropH = params[1];
                                
                                // The flag is set by onPrepared only when center crop is needed,
                                // so the new crop is applied to the current player once;
                                // afterwards it is cleared and later updates only store the crop
                                // values.
                                if (true == MediaPlayerHelperThread.this.manager.mIs2DUVSetup) {
                                    MediaPlayerHelperThread.this.manager.setupUVForZoeVideo(MediaPlayerHelperThread.this.manager.mMediaPlayer);
                                    MediaPlayerHelperThread.this.manager.mIs2DUVSetup = false;
                                }
                            }
                        }
                        break;
                        case 10008: // MSG_MUTE
                        {
                            if (null != MediaPlayerHelperThread.this.manager.mMediaPlayer) {
                                // Mutes both channels of the current player only; mIsMute is not
                                // changed, so a player created later follows its own mute
                                // settings.
                                MediaPlayerHelperThread.this.manager.mMediaPlayer.setVolume(0.0f, 0.0f);
                            } else {
                                Log.w("MediaPlayerHelperThread", "MSG_MUTE, but null MediaPlayer");
                            }
                        }
                        break;
                        case 10009: // MSG_UNMUTE
                        {
                            if (null != MediaPlayerHelperThread.this.manager.mMediaPlayer) {
                                MediaPlayerHelperThread.this.manager.mMediaPlayer.setVolume(1.0f, 1.0f);
                            } else {
                                Log.w("MediaPlayerHelperThread", "MSG_UNMUTE, but null MediaPlayer");
                            }
                        }
                        break;
                        case 10010: // stop after completion
                        {
                            // A null page name means a stop or complete event was already reported
                            // for this page, so none is sent twice.
                            if (MediaPlayerHelperThread.this.manager.mPageName != null) {
                                HashMap<String, Object> mEvents = new HashMap<String, Object>(3);
                                mEvents.put("collaborate_id", MediaPlayerHelperThread.this.manager.mCollaborateId);
                                mEvents.put("share_id", MediaPlayerHelperThread.this.manager.mShareId);
                                if (MediaPlayerHelperThread.this.manager.mMediaPlayer != null) {
                                    // Position is sent in whole seconds by integer division, e.g.
                                    // 12345 ms becomes "12".
                                    mEvents.put("played_duration", Integer.toString(MediaPlayerHelperThread.this.manager.mMediaPlayer.getCurrentPosition()/1000));
                                }
                            
                                BiUtils.sendBiData("sharefeed", MediaPlayerHelperThread.this.manager.mPageName, "stop", mEvents);
                                // Cleared so this page's stop event is not sent again here or by
                                // onCompletion.
                                MediaPlayerHelperThread.this.manager.mPageName = null;
                            }    
                            // Reports a normal stop; onPlaybackStops also removes any further
                            // queued stop-after-completion messages.
                            MediaPlayerHelperThread.this.manager.onPlaybackStops(false);
                        }
                        break;
                        default:
                        // Unknown codes fall through to the base Handler, whose default
                        // handleMessage does nothing.
                        super.handleMessage(msg);
                    }
                } catch(Exception e) {
                    // Any exception from a case is logged and dropped, so one failing operation
                    // does not end the looper thread.
                    Log.e("MediaPlayerHelperThread", "exception",e);
                }
            }
        };
    }
}
