/*
 * Builds a video project on a private background thread and reports the result to a listener. Call
 * initProcess first to create the thread and its handler, then resetProcess to store the task and
 * its inputs in fields. startProcess then posts the task's ordinal to the handler, which maps it
 * back to a Task and calls generate on that thread. generate either assembles a project from the
 * media items and settings or loads a saved script, and then passes the engine to onStop or
 * releases it and calls onError. releaseProcess ends the thread, and killProcess separately ends
 * another running process, found by its exact name.
 */
package com.htc.zeroediting.kuato;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.htc.zeroediting.exception.GenerationException;
import com.htc.zeroediting.framework.AudioTrack;
import com.htc.zeroediting.framework.MediaItem;
import com.htc.zeroediting.framework.VideoEngine;
import com.htc.zeroediting.generator.GenerateResult;
import com.htc.zeroediting.generator.ZeroGeneratorInterface;
import com.htc.zeroediting.generator.ZeroGeneratorListener;
import com.htc.zeroediting.util.MusicUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class KuatoGenerator implements ZeroGeneratorInterface {

    private static final String TAG = KuatoGenerator.class.getSimpleName();

    /**
     * Set to the application context, so keeping it after the caller has finished does not hold on
     * to an activity.
     */
    private Context mContext;
    /**
     * The fields from here through mUseFullVideo are written by resetProcess and read later on the
     * handler thread, so they must be set before startProcess.
     */
    private Task mTask;
    private String mScriptStr;
    private String mTitle;
    private String mTheme;
    private List<MediaItem> mMediaItemList;
    private AudioTrack mAudioTrack;
    /**
     * The defaults below apply only until resetProcess replaces them.
     */
    private boolean mAudioMute = false;
    private boolean mVideoAudioMute = true;
    private boolean mUseFullVideo = false;
    private ZeroGeneratorListener mZeroGeneratorListener;
    /**
     * Null until initProcess runs, so startProcess needs initProcess to have run first.
     */
    private HandlerThreadHandler mHandler;
    private HandlerThread mHandlerThread;

    public KuatoGenerator() {
    }

    @Override
    public void initProcess(Context context) {
        mContext = context.getApplicationContext();

        // The thread is started before getLooper is called, because getLooper returns a looper
        // only once the thread is running.
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        mHandler = new HandlerThreadHandler(mHandlerThread.getLooper(), this);
    }

    @Override
    public void setListener(ZeroGeneratorListener listener) {
        mZeroGeneratorListener = listener;
    }

    @Override
    public void resetProcess(Task task, String scriptStr, String title, String theme, List<MediaItem> playlistItemList, AudioTrack audioTrack, boolean audioMute, boolean videoAudioMute, boolean useFullVideo) {
        Log.d(TAG, "task: " + task);
        Log.d(TAG, "scriptStr: " + scriptStr);
        Log.d(TAG, "title: " + title);
        Log.d(TAG, "theme: " + theme);
        Log.d(TAG, "playlistItemList:");
        dumpPlaylist(playlistItemList);
        Log.d(TAG, "audioTrack: " + audioTrack);
        Log.d(TAG, "audioMute: " + audioMute);
        Log.d(TAG, "videoAudioMute: " + videoAudioMute);
        Log.d(TAG, "useFullVideo: " + useFullVideo);

        mTask = task;
        mScriptStr = scriptStr;
        mTitle = title;
        mTheme = theme;
        mMediaItemList = playlistItemList;
        mAudioTrack = audioTrack;
        mAudioMute = audioMute;
        mVideoAudioMute = videoAudioMute;
        mUseFullVideo = useFullVideo;
    }

    @Override
    public void startProcess() {
        // The message code is the Task ordinal, which HandlerThreadHandler turns back into a Task
        // with Task.values(). This needs both resetProcess and initProcess to have run.
        mHandler.sendMessage(mHandler.obtainMessage(mTask.ordinal()));
    }

    @Override
    public void stopProcess() {
    }

    @Override
    public void releaseProcess() {
        if (mHandlerThread != null) {
            // Quitting the looper drops any queued tasks, but a generate call that is already
            // running still finishes.
            mHandlerThread.quit();
        }
    }

    public void killProcess() {
        Log.d(TAG, "killProcess()");
        // The loop kills the first process whose name matches exactly and then stops; if none
        // matches, nothing happens.
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcessInfoList) {
            if ("com.htc.zero:zoeservice".equals(runningAppProcessInfo.processName)) {
                Log.d(TAG, "Kill zoeservice process " + " pid: " + runningAppProcessInfo.pid);
                android.os.Process.killProcess(runningAppProcessInfo.pid);
                break;
            }
        }
    }

    /**
     * Runs on the handler thread. On success the engine passes to the listener, and on any caught
     * exception the engine is released.
     */
    private void generate(Task task) {
        Log.d(TAG, "+++ generate() - Task: " + task);

        // The listener is read once into a local variable, so a call to setListener during the run
        // cannot change which listener gets the result.
        ZeroGeneratorListener listener = mZeroGeneratorListener;
        if (listener == null) {
            Log.w(TAG, "mZeroGeneratorListener is null. no client will handle result engine. Do nothing");
        } else {
            // A new engine is built for each call, so results from earlier runs are not reused.
            VideoEngine videoEngine = new KuatoVideoEngine(mContext);
            try {
                videoEngine.init();

                // The audio track and media items are set before the task check, so both GENERATE
                // and LOAD receive them.
                videoEngine.setAudioTrack(mAudioTrack);
                for (MediaItem mediaItem: mMediaItemList) {
                    videoEngine.addMediaItem(mediaItem);
                }

                if (task == Task.GENERATE) {
                    videoEngine.setTheme(mTheme);
                    videoEngine.setTitle(mTitle);
                    videoEngine.enableMute(mAudioMute);
                    videoEngine.setVideoAudioMute(mVideoAudioMute);
                    videoEngine.setUseFullVideo(mUseFullVideo);
                    videoEngine.generate();
                    long projectDuration = videoEngine.getDuration();
                    Log.d(TAG, "projectDuration: " + projectDuration);
                    // A duration of zero or less counts as a failed build and is reported as
                    // ErrorCode.GENERATION.
                    if (projectDuration <= 0) {
                        throw new GenerationException("Generated project duration is not valid");
                    }

                    // Adjust audio start/end time
                    if (mAudioTrack != null) {
                        // The current audio boundaries, the project length and the full audio
                        // length go to MusicUtils, which returns the new start at index 0 and the
                        // new end at index 1.
                        long startTimeMs = mAudioTrack.getBoundaryBeginTime();
                        long endTimeMs = mAudioTrack.getBoundaryEndTime();
                        long projectDurationMs = projectDuration;
                        long audioFullDurationMs = mAudioTrack.getDuration();
                        long[] startEndTime = MusicUtils.adjustStartEndTime(startTimeMs, endTimeMs, projectDurationMs, audioFullDurationMs);
                        long newStartTimeMs = startEndTime[0];
                        long newEndTimeMs = startEndTime[1];

                        // The project is built again only when a boundary changed. The shared
                        // mAudioTrack object is changed in place, so the caller's track keeps the
                        // new boundaries.
                        if (mAudioTrack.getBoundaryBeginTime() != newStartTimeMs || mAudioTrack.getBoundaryEndTime() != newEndTimeMs) {
                            mAudioTrack.setExtractBoundaries(newStartTimeMs, newEndTimeMs);
                            videoEngine.setAudioTrack(mAudioTrack);
                            videoEngine.generate();
                            projectDuration = videoEngine.getDuration();
                            Log.d(TAG, "re-generate projectDuration: " + projectDuration);
                            if (projectDuration <= 0) {
                                throw new GenerationException("Generated project duration is not valid");
                            }
                        }
                    }
                } else if (task == Task.LOAD) {
                    // A script that fails to load becomes a GenerationException and is reported as
                    // ErrorCode.GENERATION.
                    if (!videoEngine.load(mScriptStr)) {
                        throw new GenerationException("Load script fail");
                    }
                    videoEngine.getDuration();
                    videoEngine.enableMute(mAudioMute);
                }

                // The engine is handed over through GenerateResult, and releasing it then falls to
                // the listener.
                GenerateResult result = new GenerateResult();
                result.videoEngine = videoEngine;
                listener.onStop(result);
            } catch (GenerationException e) {
                Log.w(TAG, "" + e, e);
                videoEngine.release();
                listener.onError(ErrorCode.GENERATION);
            } catch (Exception e) {
                Log.w(TAG, "" + e, e);
                videoEngine.release();
                listener.onError(ErrorCode.UNKNOWN);
            }
        }
    }

    /**
     * Logs at most 20 items: a list of 25 logs 20 lines and then "...5 left". A null list logs
     * "size: null", and an empty list logs only the header.
     */
    private void dumpPlaylist(List<MediaItem> playlistItemList) {
        int maxPrintCount = 20;
        Log.d(TAG,"=====   dumpPlaylist  =====  size: " + ((playlistItemList != null) ? playlistItemList.size() : "null"));
        if (playlistItemList != null && playlistItemList.size() > 0) {
            for (int i = 0; i < playlistItemList.size(); i++) {
                if (i >= maxPrintCount) {
                    break;
                }
                MediaItem mediaItem = playlistItemList.get(i);
                Log.d(TAG, "dumpPlaylist: " + mediaItem);
            }
            if (playlistItemList.size() > maxPrintCount) {
                Log.d(TAG, "..." + (playlistItemList.size() - maxPrintCount) + " left");
            }
            Log.d(TAG,"=====   dumpPlaylist  END =====");
        }
    }

    /**
     * Holds the generator through a WeakReference, so queued messages do not keep it reachable; if
     * it has been collected, the message is ignored.
     */
    private static class HandlerThreadHandler extends Handler {
        WeakReference<KuatoGenerator> mRef;

        public HandlerThreadHandler(Looper looper, KuatoGenerator ref) {
            super(looper);
            mRef = new WeakReference<KuatoGenerator>(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            KuatoGenerator ref = mRef.get();
            if (ref != null) {
                // Decodes the ordinal sent by startProcess, and only GENERATE and LOAD trigger any
                // work.
                Task task = Task.values()[msg.what];
                switch (task) {
                    case GENERATE:
                    case LOAD:
                        ref.generate(task);
                        break;
                }
            }
        }
    }

}
