package com.htc.zeroediting.service;

import android.content.Context;
import android.util.Log;

import com.htc.media.aggregator.MediaSource;
import com.htc.videohighlights.GPpicker.ZoeLibraryMusicPicker;
import com.htc.videohighlights.fragment.picker.ThemeMapping;
import com.htc.zeroediting.framework.VideoEngineUtils;
import com.htc.zeroediting.generator.ZeroGeneratorInterface;
import com.htc.zeroediting.kuato.KuatoGenerator;
import com.htc.zeroediting.util.CommonUtils;
import com.htc.zeroediting.util.ExpansionFileUtils;
import com.htc.zeroediting.util.FileUtils;
import com.htc.zeroediting.util.StringUtils;
import com.htc.zeroediting.util.kuato.ZoeSessionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs queued BaseTasks one at a time, in submission order, on its own thread. onCreate() runs
 * before the first task, and onDestroy() runs after the queue is drained.
 */
public class ApiService extends Thread implements ZeroEditingApi {

	private static final String TAG = ApiService.class.getSimpleName();
	private final LinkedHashSet<ApiServiceListener> mListeners = new LinkedHashSet<ApiServiceListener>();
	private final BlockingQueue<BaseTask> mTaskQueue = new LinkedBlockingQueue<BaseTask>();
	private final AtomicBoolean mQuit = new AtomicBoolean(false);

	private Object mCurrentTaskLock = new Object();
	private BaseTask mCurrentRunningTask;

	private VideoEditorProject mVideoProject;
	private MediaSource mMediaSource;
	private Context mContext;
	private ZeroGeneratorInterface mGenerator;

	public ApiService(Context context) {
		super(TAG);
		mContext = context.getApplicationContext();
		// As a daemon, this thread does not keep the process alive on its own.
		setDaemon(true);
		setPriority(Thread.MAX_PRIORITY);
	}

	/**
	 * A new id for a media item or audio track of a project.
	 */
	public static String generateId() {
		return StringUtils.randomString(6);
	}

	/**
	 * Queues a {@link Runnable} to be executed on the service thread.
	 * 
	 * @param runnable
	 * @return {@code true} if the operation succeeded. {@code false} if the
	 *         operation failed or if the thread is quitting.
	 */
	boolean submitRunnable(Runnable runnable) {
		return submitTask(new TaskPostExecutor(this, runnable));
	}
	
	/**
	 * Submits a task to the service thread queue
	 * @param task
	 * @return {@code true} if the operation succeeded. {@code false} if the
	 *         operation failed or if the thread is quitting.
	 */
	boolean submitTask(BaseTask task){
		boolean result = false;
		// Once quit() has run, new tasks are refused and false is returned. An interrupted put
		// also returns false.
		if (mQuit.get()) {
			Log.w(TAG, "sumbitTask abort task: " + task);
		} else {
			try {
				mTaskQueue.put(task);
				result = true;
			} catch (InterruptedException e) {
				Log.w(TAG, "sumbitTask interrupted", e);
			}
		}
		return result;
	}
	
	/**
	 * Quits the service thread. All pending tasks are ignored unless the task
	 * instanceof {@link ImportantTask}.
	 */
	public void quit() {
		// Set first, so submitTask refuses new work and the run loop exits after its current task.
		mQuit.set(true);
		// An ImportantTask is never cancelled here. Other tasks stop only if they have not yet
		// passed the cancel check in execute().
		synchronized (mCurrentTaskLock) {
			// Cancel current task if possible
			if (mCurrentRunningTask != null
					&& !(mCurrentRunningTask instanceof ImportantTask)) {
				mCurrentRunningTask.cancel();
			}
		}

		// Post an empty task to ensure run() won't be blocked on
		// mTaskQueue.take();
		try {
			// This no-op task is not an ImportantTask, so the drain loop drops it.
			mTaskQueue.put(new BaseTask(this) {
				@Override
				protected void taskExecute() {
				}

				@Override
				protected void postTaskExecute() {
				}
			});
		} catch (InterruptedException e) {
			Log.w(TAG, "" + e, e);
		}
	}

	/**
	 * Registers a listener to the service. The listener will be notified on the
	 * service created or destroyed.
	 * 
	 * @param listener
	 */
	public void registerListener(ApiServiceListener listener) {
		synchronized (mListeners) {
			mListeners.add(listener);
		}
	}

	/**
	 * Unregisters a listener.
	 * 
	 * @param listener
	 */
	public void unregisterListener(ApiServiceListener listener) {
		synchronized (mListeners) {
			mListeners.remove(listener);
		}
	}

	List<ApiServiceListener> getListener() {
		synchronized (mListeners) {
			// Returns a copy, so listeners may register or unregister from inside a callback.
			return new ArrayList<ApiServiceListener>(mListeners);
		}
	}
	
	@Override
	public void run() {
		onCreate();

		while (!mQuit.get()) {

			try {
				try {
					BaseTask task = mTaskQueue.take();

					// Recorded under the lock so that quit() can see and cancel the running task.
					synchronized (mCurrentTaskLock) {
						mCurrentRunningTask = task;
					}

					mCurrentRunningTask.execute();

				} catch (InterruptedException e) {
					Log.w(TAG, "Terminating " + getName(), e);
				}
			} finally {
				// Cleared even when the wait is interrupted, so quit() never cancels a finished
				// task.
				synchronized (mCurrentTaskLock) {
					mCurrentRunningTask = null;
				}
			}

		}

		// Handle all upcoming ImportantTasks only (i.e., We cannot wait for new
		// task here.)
		while (!mTaskQueue.isEmpty()) {
			try {
				// Only this thread takes from the queue, so take() cannot block after the isEmpty
				// check.
				BaseTask task = mTaskQueue.take();				
				// Pending non-important tasks are dropped without running, so their
				// postTaskExecute() never runs.
				if (task instanceof ImportantTask) {
					task.execute();
				} else {
					Log.d(TAG, "Drop task: " + task);
				}
			} catch (InterruptedException e) {
				Log.w(TAG, "Interrupt " + getName(), e);
			}
		}
		
		onDestroy();
	}

	/**
	 * Runs on the service thread. Listeners are told the service was created even if the expansion
	 * check fails or throws.
	 */
	private void onCreate() {
		Log.d(TAG, "+++ ApiService onCreate: " + this);
		
		//initialize media source
		mMediaSource = MediaSource.getInstance(mContext);
		
		//initialize Kuato engine
		mGenerator = new KuatoGenerator();
		mGenerator.initProcess(mContext);

		File rootDir = FileUtils.getExternalRootDir();
		if (!rootDir.exists()) {
			rootDir.mkdirs();
		}

		try {
			ExpansionFileUtils.ResultCode result = ExpansionFileUtils
					.checkAndExtractObb(mContext, null);
			Log.d(TAG, "checkAndExtractObb result: " + result);
			// When the expansion check fails, themes are not initialised.
			if(result instanceof ExpansionFileUtils.FailCode){
				Log.e(TAG, "check and extract obb fail by "+result);
			}else{
				
				//initialize zero themes
				initZeroTheme();
				
				// Only a fresh extraction removes the saved script from every project folder. An
				// expansion already in place leaves the scripts alone.
				if(result == ExpansionFileUtils.SuccessCode.EXTRACT_SUCCESS){
					File projectsRootDir = FileUtils.getProjectsRootDir();
					File[] listFiles = projectsRootDir.listFiles();
					if(listFiles!=null){
						for(File projectFolder:listFiles){
							if(projectFolder.isDirectory()){
								VideoEngineUtils.deleteScriptFiles(projectFolder.getAbsolutePath());
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception here is logged and swallowed, so startup continues.
			Log.w(TAG, null, e);
		}


		// Listeners run last, after the media source, generator and themes are set up.
		for (ApiServiceListener listener : getListener()) {
			listener.onServiceCreated(this);
		}

		Log.d(TAG, "--- ApiService onCreate: " + this);
	}

	private void onDestroy() {
		Log.d(TAG, "+++ ApiService onDestroy: " + this);
		
		// Each resource is nulled after release, so a second pass skips it.
		if(mMediaSource!=null){
			mMediaSource.destroy();
			mMediaSource = null;
		}
			
		//release kuato engine
		if(mGenerator != null){
			// The generator is stopped before it is released.
			mGenerator.stopProcess();
			mGenerator.releaseProcess();
			mGenerator = null;
		}
		
		//release all multi-process locks
		MultiProcessLockManager.releaseAll();
		


		// Listeners are notified only after all resources are released.
		for (ApiServiceListener listener : getListener()) {
			listener.onServiceDestroyed(this);
		}

		Log.d(TAG, "--- ApiService onDestroy: " + this);
	}

	/**
	 * Releases old project and sets new project
	 */
	synchronized void setProject(VideoEditorProject project) {
		// The old project is released before the reference is replaced.
		releaseProject();
		mVideoProject = project;
	}

	synchronized void releaseProject() {
		if (mVideoProject != null) {
			mVideoProject.release();
			mVideoProject = null;
		}
	}

	MediaSource getMediaSource() {
		return mMediaSource;
	}

	Context getContext() {
		return mContext;
	}
	
	ZeroGeneratorInterface getGenerator(){
		return mGenerator;
	}
	
	/**
	 * initialize zero theme static resources if no supported theme is loaded yet.
	 */
	private void initZeroTheme(){

		int zeroThemeSize = ThemeMapping.getSupportZeroTheme().length;
		Log.d(TAG, "++ ZeroTheme.getSupportZeroTheme().length : "+zeroThemeSize);
		// Runs only when no theme is loaded yet, so repeat starts skip opening a session.
		if (zeroThemeSize<=0) {
			ZoeSessionHelper zoeSessionHelper = new ZoeSessionHelper(mContext);
			try {
                zoeSessionHelper.initZoeSession();
                android.content.Context videoHighlightAppContext = CommonUtils.createVideoHighlightContext(mContext);
				ThemeMapping.initStaticResource(videoHighlightAppContext,
                        zoeSessionHelper.getThemeManager());
				ZoeLibraryMusicPicker.initZoeMusicData(videoHighlightAppContext,
						zoeSessionHelper.getThemeManager());
				Log.d(TAG, "initStaticResource complete");
			} catch (Exception e) {
				Log.d(TAG, "initStaticResource fail ",e);
			}finally{
				// The session is closed whether or not initialisation succeeded.
				zoeSessionHelper.closeZoeSession();
			}
			
		}
		Log.d(TAG, "-- ZeroTheme.getSupportZeroTheme().length : "+ThemeMapping.getSupportZeroTheme().length);
	}
}
