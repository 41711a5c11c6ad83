/*
 * Builds a video-editor project from a playlist on a dedicated background thread and reports the
 * outcome to a listener. Callers first call initProcess to start the thread and its handler, then
 * resetProcess to store the editor, items, task and audio settings in fields, then startProcess,
 * which posts the task's ordinal so that handleMessage runs generate on the worker thread.
 * generate reads those shared fields and converts image and video items into media items. It
 * configures theme, title, mute and audio track, then either generates and saves or loads. It
 * passes the engine's chosen theme, audio and duration back through onReady and onStop, or calls
 * onError on any exception.
 */
package com.htc.zeroediting.generator;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.htc.media.aggregator.feed.Item;
import com.htc.zeroediting.framework.AudioTrack;
import com.htc.zeroediting.framework.MediaImageItem;
import com.htc.zeroediting.framework.MediaItem;
import com.htc.zeroediting.framework.MediaVideoItem;
import com.htc.zeroediting.framework.VideoEditor;
import com.htc.zeroediting.service.PlayListGenerationException;
import com.htc.zeroediting.util.MediaItemUtils;
import com.htc.zeroediting.util.MusicUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class KuatoGenerator implements ZeroGeneratorInterface
{
	private static final String TAG = KuatoGenerator.class.getSimpleName();
	/**
	 * Handler bound to the worker thread's looper; it holds its owner only through a weak
	 * reference, so a queued message does not keep the generator reachable, and messages arriving
	 * after it is collected are dropped.
	 */
	static class HandlerThreadHandler extends Handler
	{
		WeakReference<KuatoGenerator> mRef = null;

		public HandlerThreadHandler(Looper looper, KuatoGenerator owner)
		{
			super(looper);
			mRef = new WeakReference<KuatoGenerator>(owner);
		}

		@Override
		public void handleMessage(Message msg)
		{
			KuatoGenerator owner = mRef.get();
			if (owner != null)
			{
				// msg.what carries a Task ordinal from startProcess, so it indexes values()
				// directly.
				Task task = Task.values()[msg.what];
				switch (task)
				{
				case GENERATE:
				case LOAD:
					owner.generate(task);
					break;
				}
			}
		}
	}

	private Context mContext;
	private VideoEditor mVideoEditor;
	private List<Item> mPlaylistItemList;
	private Task mTask;
	private String mTheme;
	private String mAudioPathName;
	private long mUserMusicStartTimeMs = 0;
	private long mUserMusicEndTimeMs = 0;
	private boolean mAudioMute = false;
	private boolean mVideoAudioMute = true;
	private String mTitle;

	private ZeroGeneratorListener mZeroGeneratorListener;
	private HandlerThread mHandlerThread;
	private HandlerThreadHandler mHandler;

	/**
	 * init
	 * 
	 * @param context
	 */
	public void initProcess(Context context)
	{
		// Keeps the application context rather than the caller's, so a short-lived context is not
		// held by the long-lived thread.
		mContext = context.getApplicationContext();
		mHandlerThread = new HandlerThread(TAG);
		mHandlerThread.start();
		// The looper is available only after start(), so the handler must be built after the
		// thread is started.
		mHandler = new HandlerThreadHandler(mHandlerThread.getLooper(), this);
	}

	/**
	 * setListener
	 * 
	 * @param listener
	 */
	public void setListener(ZeroGeneratorListener listener)
	{
		mZeroGeneratorListener = listener;
	}

	/**
	 * reset the generate environment
	 * 
	 * @param videoEditor
	 * @param playlistItemList
	 * @param task
	 *            Generate or Load
	 * @param theme
	 *            color theme to be set to the editor
	 * @param audioFilename
	 *            user assign which audio file path name should be set to track<br>
	 *            if set null then no audio track is set
	 * @param audioStartTimeMs
	 *            audio start time(unit:msec)
	 * @param audioEndTimeMs
	 *            audio end time(unit:msec)
	 * @param audioMute
	 *            true: audio muted<br>
	 *            false: audio not muted
	 * @param videoAudioMute
	 * @param title
	 *            title text to be set to the editor
	 */
	public void resetProcess(VideoEditor videoEditor, List<Item> playlistItemList, Task task, String theme,
		String audioFilename, long audioStartTimeMs, long audioEndTimeMs, boolean audioMute, boolean videoAudioMute,
		String title)
	{
		Log.d(TAG, "videoEditor: " + videoEditor);
		Log.d(TAG, "playlistItemList:");
		dumpPlaylist(playlistItemList);
		Log.d(TAG, "task: " + task);
		Log.d(TAG, "theme: " + theme);
		Log.d(TAG, "audioPathName: " + audioFilename);
		Log.d(TAG, "audioStartTimeUs: " + audioStartTimeMs);
		Log.d(TAG, "audioEndTimeUs: " + audioEndTimeMs);
		Log.d(TAG, "audioMute: " + audioMute);
		Log.d(TAG, "videoAudioMute: " + videoAudioMute);
		Log.d(TAG, "title: " + title);
		mVideoEditor = videoEditor;
		mPlaylistItemList = playlistItemList;
		mTask = task;
		mTheme = theme;
		mAudioPathName = audioFilename;
		mUserMusicStartTimeMs = audioStartTimeMs;
		mUserMusicEndTimeMs = audioEndTimeMs;
		mAudioMute = audioMute;
		mVideoAudioMute = videoAudioMute;
		mTitle = title;
		// onReset fires on the caller's thread, before any work is posted to the worker.
		if (mZeroGeneratorListener != null)
			mZeroGeneratorListener.onReset();

	}

	/**
	 * run the current task (generate or load) on the handler thread
	 */
	public void startProcess()
	{
		// resetProcess must have run first, since the message code is the ordinal of the task it
		// stored.
		mHandler.sendMessage(mHandler.obtainMessage(mTask.ordinal()));
	}

	/**
	 * interrupt the generating thread
	 */
	public void stopProcess()
	{
		// Only interrupts the worker thread; the thread and its looper stay alive until
		// releaseProcess.
		mHandlerThread.interrupt();
	}

	/**
	 * release process
	 */
	public void releaseProcess()
	{
		// After quit, pending messages are not delivered, so a later startProcess no longer
		// reaches generate.
		mHandlerThread.quit();
	}

	final void generate(Task task)
	{
		Log.d(TAG, "+++ generate() - Task: " + task);
		ErrorCode errorCode = ErrorCode.NONE;
		try
		{
			// Sized for every playlist item, though items of other mime types are skipped and
			// leave the list shorter.
			List<MediaItem> mediaItemList = new ArrayList<MediaItem>(mPlaylistItemList.size());
			for (int i = 0; i < mPlaylistItemList.size(); i++)
			{
				Item item = mPlaylistItemList.get(i);
				MediaItem mediaItem = null;
				if (MediaItemUtils.isImageMimeType(item.getMimeType()))
					mediaItem = new MediaImageItem(mVideoEditor, item.getLink());
				else if (MediaItemUtils.isVideoMimeType(item.getMimeType()))
					mediaItem = new MediaVideoItem(mVideoEditor, item.getLink());
				else
				{
					continue;
				}
				mediaItemList.add(mediaItem);
				// The clip position is the index in the original playlist, so skipped items leave
				// gaps; for example image, text, video gives positions 0 and 2.
				mediaItem.setClipPosition(i);
			}
			mVideoEditor.setTheme(mTheme);
			mVideoEditor.setTitle(mTitle);
			mVideoEditor.enableMute(mAudioMute);
			mVideoEditor.setVideoAudioMute(mVideoAudioMute);
			AudioTrack audioTrack = null;
			// With no audio path the track stays null and setAudioTrack below receives null.
			if (mAudioPathName != null)
			{
				audioTrack = new AudioTrack(mVideoEditor, mAudioPathName);
				long audioDuration = audioTrack.getDuration();
				// Clamps the requested end to the track's length: a 300000 ms request on a 180000
				// ms file becomes 180000.
				mUserMusicEndTimeMs = Math.min(mUserMusicEndTimeMs, audioDuration);
				// Set the boundaries
				if (mUserMusicStartTimeMs >= 0 && mUserMusicEndTimeMs > mUserMusicStartTimeMs)
				{
					// Reached only when start is non-negative and strictly before the clamped end;
					// otherwise the track keeps its own default boundaries.
					audioTrack.setExtractBoundaries(mUserMusicStartTimeMs, mUserMusicEndTimeMs);
				}
			}
			mVideoEditor.setAudioTrack(audioTrack);

			for (MediaItem item : mediaItemList)
				mVideoEditor.addMediaItem(item);
			long projectDuration = 0;
			if (task == Task.GENERATE)
			{
				mVideoEditor.generate();
				projectDuration = mVideoEditor.getDuration();
				Log.d(TAG, "projectDuration: " + projectDuration);
				// A zero or negative duration counts as failure; the exception goes to the catch
				// below and is reported through onError.
				if (projectDuration <= 0)
					throw new PlayListGenerationException("Generated project duration is not valid");
				// re-calibrate the duration between audio and video
				if (audioTrack != null)
				{
					// adjustStartEndTime fits the music range to the generated project's length;
					// only when it returns a different start or end is the track updated and the
					// project generated a second time, with the same duration check.
					long[] newTimearray = MusicUtils.adjustStartEndTime(mUserMusicStartTimeMs, mUserMusicEndTimeMs,
						projectDuration, audioTrack.getDuration());
					long newstart = newTimearray[0];
					long newend = newTimearray[1];
					if (!(mUserMusicStartTimeMs == newstart && mUserMusicEndTimeMs == newend))
					{
						audioTrack.setExtractBoundaries(newstart, newend);
						mVideoEditor.setAudioTrack(audioTrack);
						mVideoEditor.generate();
						projectDuration = mVideoEditor.getDuration();
						Log.d(TAG, "re-generate projectDuration: " + projectDuration);
						if (projectDuration <= 0)
							throw new PlayListGenerationException("Generated project duration is not valid");
					}
				}
				// Only the generate path saves; the load path just reads the stored project and
				// its duration.
				mVideoEditor.save();
			}
			else if (task == Task.LOAD)
			{
				mVideoEditor.load();
				projectDuration = mVideoEditor.getDuration();
			}
			GenerateResult result = new GenerateResult();
			// The result reports the engine's selected audio and theme, which can differ from the
			// requested values; with no engine track the path stays null and both times stay zero.
			AudioTrack engineAudioTrack = mVideoEditor.getEngineSelectAudioTrack();
			String audioPathName = null;
			long audioStartTimeMs = 0;
			long audioEndTimeMs = 0;

			if (engineAudioTrack != null)
			{
				audioPathName = engineAudioTrack.getFilename();
				audioStartTimeMs = engineAudioTrack.getBoundaryBeginTime();
				audioEndTimeMs = engineAudioTrack.getBoundaryEndTime();
			}
			result.theme = mVideoEditor.getEngineSelectTheme();
			result.audioPath = audioPathName;
			result.audioStartTime = audioStartTimeMs;
			result.audioEndTime = audioEndTimeMs;
			result.projectDuration = projectDuration;
			// The listener is used here without a null check, so setListener must precede
			// startProcess.
			mZeroGeneratorListener.onReady(result);
			mZeroGeneratorListener.onStop();

		}
		catch (Exception e)
		{
			// Any exception ends here, including the duration checks above; the code reported is
			// the value set before the try.
			Log.w(TAG, "" + e, e);
			mZeroGeneratorListener.onError(errorCode);
		}

	}

	/**
	 * Logs the size, or "null", then at most 20 items and a count of the rest; for example 25
	 * items log 20 lines then "...5 left".
	 */
	private void dumpPlaylist(List<Item> playlistItemList)
	{
		Log.d(TAG, "=====   dumpPlaylist  =====  size: " + (playlistItemList != null ? playlistItemList.size() : "null"));
		if (playlistItemList != null && playlistItemList.size() > 0)
		{
			int dumpCount = 20;
			for (int i = 0; i < playlistItemList.size() && i < dumpCount; i++)
			{
				Log.d(TAG, "dumpPlaylist: " + playlistItemList.get(i));
			}
			if (playlistItemList.size() > dumpCount)
			{
				Log.d(TAG, "..." + (playlistItemList.size() - dumpCount) + " left");
			}
			Log.d(TAG, "=====   dumpPlaylist  END =====");
		}

	}

}
