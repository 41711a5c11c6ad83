/*
 * Runs the shared screen logic for a video editor: it checks storage permissions, builds the
 * action bar, video player, trimmer bar and speed select bar, then resolves the input path and
 * checks the video format in background tasks while an ActivityInitializer tracks four startup
 * steps. It binds to VideoEditorService through VideoEditorServiceClient and asks for the current
 * task through a Messenger. The service's progress, completion, error and cancel callbacks then
 * drive a set of managed dialogs. Subclasses supply dialog texts, error dialogs, the service start
 * intent and the task bundle. The trim range and playback position survive activity recreation.
 */
package com.htc.trimslow.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.ActionBarContainer;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.ActionBarItemView;
import com.htc.lib1.cc.widget.ActionBarText;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcIconButton;
import com.htc.lib1.exo.wrap.IPlayer;
import com.htc.trimslow.R;
import com.htc.trimslow.service.ErrorCode;
import com.htc.trimslow.service.IVideoEditorServiceListener;
import com.htc.trimslow.service.TaskState;
import com.htc.trimslow.service.VideoEditorService;
import com.htc.trimslow.service.VideoEditorServiceClient;
import com.htc.trimslow.utils.ActivityInitializer;
import com.htc.trimslow.utils.CommonUtils;
import com.htc.trimslow.utils.Log;
import com.htc.trimslow.utils.VideoFormatCheckResult;
import com.htc.trimslow.utils.VideoFormatCheckTask;
import com.htc.trimslow.utils.VideoSectors;
import com.htc.trimslow.utils.videoslowmotion.VideoSpeed;
import com.htc.trimslow.widget.MyRelativeLayout;
import com.htc.trimslow.widget.ProgressConvertHelper;
import com.htc.trimslow.widget.SelectBar;
import com.htc.trimslow.widget.ToastView;
import com.htc.trimslow.widget.Trimmer;
import com.htc.trimslow.widget.VideoView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashSet;

public abstract class BaseVideoEditorActivity extends HtcCustomizeStyleActivity {

	static final String TAG = BaseVideoEditorActivity.class.getSimpleName();

	/**
	 * Dialog ids passed to showDialog; DIALOG_STRING is indexed by these values for log output, so
	 * its order must follow them.
	 */
	protected static final int DIALOG_PREPARE = 0;
	protected static final int DIALOG_TASK_PROGRESS = 1;
	protected static final int DIALOG_CONFIRM_CANCEL = 2;
	protected static final int DIALOG_ERROR = 3;
	protected static final int DIALOG_CONFIRM_CANCEL_PREVIOUS = 4;
	protected static final int DIALOG_CANCELING = 5;
	protected static final int DIALOG_HWCODECBUSY = 6;
	
	protected static final int DIALOG_NEXT_ID = DIALOG_HWCODECBUSY + 95;

	/**
	 * Log names for dialog ids 0 to 6, in id order.
	 */
	protected static String[] DIALOG_STRING = {"DIALOG_PREPARE", "DIALOG_TASK_PROGRESS", "DIALOG_CONFIRM_CANCEL", "DIALOG_ERROR", "DIALOG_CONFIRM_CANCEL_PREVIOUS", "DIALOG_CANCELING", "DIALOG_HWCODECBUSY"};

	/**
	 * Bundle keys that showErrorDialog fills and onCreateDialog(int, Bundle) reads to build
	 * DIALOG_ERROR.
	 */
	private static final String KEY_ERROR_TITLE  = "KEY_ERROR_TITLE";
	private static final String KEY_ERROR_MSG    = "KEY_ERROR_MSG";

	/**
	 * Keys written by onSaveInstanceState and read back by restoreInstanceState; both sides must
	 * use the same names.
	 */
	private static final String SAVEKEY_POSITION  = "SAVEKEY_POSITION";
	private static final String SAVEKEY_START_TIME  = "SAVEKEY_START_TIME";
	private static final String SAVEKEY_END_TIME  = "SAVEKEY_END_TIME";
	private static final String SAVEKEY_PLAYED_PROGRESS_IS_HIDE = "SAVEKEY_PLAYED_PROGRESS_IS_HIDE";
	
	//Trim&Speed
	protected String mActionBarTitle = "";
	/**
	 * Second action bar line, switched between the trim and speed-change strings by
	 * onButtonFunctionClick.
	 */
	protected String mActionBarTileSecLine = "";
	protected VideoView mVideoPlayer;
	protected Trimmer mTrimmerBar;
	protected SelectBar<VideoSpeed> mSelectBar;
	protected VideoSectors	mSectors;
	/**
	 * Dialog instances are kept in fields so that dismissDialogSafely can find them by id;
	 * onCreateDialog replaces each one when it is rebuilt.
	 */
	private HtcProgressDialog mPrepareVideoDialog;
	HtcProgressDialog mTaskProgressDialog;
	private HtcProgressDialog mCancelingDialog;
	private HtcAlertDialog mConfirmCancelDialog;
	private HtcAlertDialog mErrorDialog;
	private HtcAlertDialog mConfirmCancelPreviousDialog;
	private HtcAlertDialog mHWCodecBusyDialog;
	protected ToastView mQuickTips;

	/**
	 * -1 means no trim range yet; the progress listener stops at the end point only when
	 * mStartTime < mEndTime, so with -1/-1 playback never stops early.
	 */
	protected long mStartTime = -1;
	protected long mEndTime = -1;
	/**
	 * Set in onPause from the player and stored under SAVEKEY_POSITION.
	 */
	protected long mLastPositionTime = -1;
	/**
	 * Upper bound used by fixPosition and the duration that updateProgress converts positions
	 * against.
	 */
	protected long mDurationTime;

	protected LinearLayout mSpeedTextContainer;
	protected LinearLayout mCurrentSpeedLayout;
	protected TextView mCurrentSpeedTextView;
	protected RelativeLayout mSelectBarLayout;
	protected View mTrimmerControlLayout;
	protected View mFunctionLayout;
	protected View mVideoLayout;
	protected View mVideoContainer;
	protected TextView mEstimatedVideoDurationTime;
	/**
	 * Path of a service task that belongs to another file; set before
	 * DIALOG_CONFIRM_CANCEL_PREVIOUS is shown and used by its OK button and by onCanceled.
	 */
	protected String mPreviousTaskFilePath;

	protected HtcIconButton mButtonPlayback;
	/**
	 * True while the play button shows the play icon, which is also the paused state.
	 */
	boolean mButtonPlayIconIsPlay;
	protected HtcIconButton mButtonFunction;

	/**
	 * Reply from the service's current-task query; updateCurrentTask consumes it and sets it back
	 * to null once handled.
	 */
	private Bundle mCurrentTaskBundle;
	/**
	 * When true, the next startPlay first seeks to the trim start, and the flag is cleared.
	 */
	protected boolean mPlayFromStartTime;
	boolean mLastPlayProgressIsHide = false;
	/**
	 * Resolved path of the video being edited; isSelfFilePath compares service task paths against
	 * it, and updateCurrentTask waits while it is empty.
	 */
	protected String mFilePath;
	/**
	 * Raw "data" string extra from the launching intent, before path resolution.
	 */
	protected String mInputUriPath;
	
	protected VideoEditorServiceClient mVideoEditorServiceClient;
	/**
	 * Receives the service's answer to asyGetCurrentTask; the Messenger wrapping it is the reply
	 * target passed in loadPreviousTask.
	 */
	private InnerTaskCallbackHandler mTaskCallbackHandler = new InnerTaskCallbackHandler(this);
	private Messenger mMessenger = new Messenger(mTaskCallbackHandler);

	/**
	 * Starts as TRIM, so loadUI shows the trimmer controls and hides the select bar.
	 */
	EditingFunctionType mCurrentFunctionType = EditingFunctionType.TRIM;

	protected ActionBarContainer mActionBarContainer;
	protected ActionBarExt mActionBarExt;
	protected ActionBarText mActionBarText;

	/**
	 * Chooses pause or play from the player's live state, not from the icon flag.
	 */
	private View.OnClickListener mButtonPlaybackOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Log.d(TAG, "+++ mButtonPlaybackOnClickListener.onClick() - view: " + view + "  playing: " + isPlaying());

			if(isPlaying()) {
				pausePlay();
			} else {
				startPlay();
			}
			Log.d(TAG, "--- mButtonPlaybackOnClickListener.onClick()");
		}
	};

	private View.OnClickListener mButtonFunctionOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Log.d(TAG, "+++ mButtonFunctionOnClickListener.onClick() - view: " + view);
			onButtonFunctionClick(view);

			Log.d(TAG, "--- mButtonFunctionOnClickListener.onClick()");
		}
	};

	/**
	 * The done button submits the editing task to the service.
	 */
	private View.OnClickListener mDoneWorkClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Log.d(TAG, "+++ mDoneWorkClickListener.onClick() - view: " + view +
					"  mCurrentFunctionType: " + mCurrentFunctionType);
			startVideoEditTask();

			Log.d(TAG, "--- mDoneWorkClickListener.onClick()");
		}
	};

	/**
	 * Both the back icon and the container's back-up action finish the activity.
	 */
	private View.OnClickListener mBackUpClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.d(TAG, "+++ mBackUpClickListener.onClick() - v: " + v);
			finish();
			Log.d(TAG, "--- mBackUpClickListener.onClick()");
		}
	};

	private IPlayer.OnPreparedListener mVideoOnPreparedListener = new VideoPreparedListener(this);

	private IPlayer.OnErrorListener mVideoOnErrorListener = new VideoErrorListener(this);
	/**
	 * Registers the listener before asking for the current task, so that any callbacks from the
	 * service reach this activity. The query is repeated here because the call made in onResume is
	 * skipped while the client is not yet connected.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.d(TAG, "+++ onServiceConnected() - className: " + className + "  service: " + service);
			mVideoEditorServiceClient.setTaskListener(mVideoEditorListener);
			loadPreviousTask();
			Log.d(TAG, "--- onServiceConnected()");
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			Log.d(TAG, "+++ onServiceDisconnected() - className: " + className);
			// Drops the listener so that a lost connection holds no reference to it.
			mVideoEditorServiceClient.setTaskListener(null);
			Log.d(TAG, "--- onServiceDisconnected()");
		}
	};

	/**
	 * Holds the activity through a SoftReference; each callback returns early once the reference
	 * is cleared.
	 */
	IVideoEditorServiceListener mVideoEditorListener = new InnerVideoEditorServiceListener(this);

	private VideoView.OnProgressListener mOnProgressListener = new VideoView.OnProgressListener() {

		@Override
		public void onProgressBegin() {
			Log.d(TAG, "+++ onProgressBegin()");
			// Passes the trim start, not the current position, to the subclass hook.
			onBeforeSeek(mStartTime);
			Log.d(TAG, "--- onProgressBegin()");
		}

		@Override
		public void onProgress(long position) {
			onRefreshPlaying(position);

			// Example: start 2000, end 5000; a report at 5000 pauses, arms a replay from the start
			// and skips the progress update. When start is not below end, the check is off.
			if(mStartTime < mEndTime && position >= mEndTime) {
				onProgressComplete();
				return;
			}

			updateProgress(position);
		}
	};

	/**
	 * Handles the init and canceling timeouts and the posts that dismissDialogSafely and
	 * onPrepareDialog make back onto the main thread.
	 */
	final InnerHandler mHandler = new InnerHandler(this);

	static class InnerHandler extends Handler {
		/**
		 * A SoftReference, so messages that arrive after the activity has been released are
		 * dropped at the null check.
		 */
		private SoftReference<BaseVideoEditorActivity> mRef;

		public InnerHandler(BaseVideoEditorActivity activity) {
			mRef = new SoftReference<BaseVideoEditorActivity>(activity);
		}

		/**
		 * Removes both pending timeouts; finishTask calls this during onDestroy so that no timeout
		 * fires on a destroyed activity.
		 */
		public void finish() {
			removeMessages(Handle.INIT_TIMEOUT);
			removeMessages(Handle.CANCELING_TIMEOUT);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "+++ handleMessage() - msg: " + msg);
			try {
				// msg.what may be outside the STRING table
				Log.d(TAG, "what: " + Handle.STRING[msg.what]);
			} catch (Exception e) {
				Log.w(TAG, e.getMessage(), e);
			}

			BaseVideoEditorActivity activity = mRef.get();
			if(activity == null) {
				return;
			}

			switch(msg.what) {
			case Handle.INIT_TIMEOUT:
				// The initializer state is dumped to the log before the loading error dialog is
				// shown.
				activity.mActivityInitializer.dump();
				activity.showLoadingErrorDialog();
				break;
			case Handle.CANCELING_TIMEOUT:
				// Thirty seconds after showCancelingDialog without an onCanceled callback, the
				// canceling dialogs are closed anyway.
				activity.dismissCancelingDialog();
				break;
			}

			Log.d(TAG, "--- handleMessage()");
		}
	}

	public interface Handle {
		/**
		 * Entry 0 is empty so that the codes 1 and 2 index their own names.
		 */
		final static String STRING[] = new String[] {"", "INIT_TIMEOUT", "CANCELING_TIMEOUT"};
		final static int INIT_TIMEOUT = 1;
		final static int CANCELING_TIMEOUT = 2;
	}

	/**
	 * Dialog ids stripped from the saved dialog state during restore, so the framework does not
	 * reshow them after recreation. DIALOG_ERROR and DIALOG_HWCODECBUSY are not in the set and are
	 * restored.
	 */
	private static HashSet<Integer> sNonManagedDialogIds = new HashSet<Integer>();
	static {
		sNonManagedDialogIds.add(DIALOG_PREPARE);
		sNonManagedDialogIds.add(DIALOG_TASK_PROGRESS);
		sNonManagedDialogIds.add(DIALOG_CONFIRM_CANCEL);
		sNonManagedDialogIds.add(DIALOG_CONFIRM_CANCEL_PREVIOUS);
		sNonManagedDialogIds.add(DIALOG_CANCELING);
	}	

	public enum EditingFunctionType {
		TRIM,
		SPEED_ADJUST;
	}
	/**
	 * Texts for the prepare, progress and confirm dialogs that onCreateDialog builds.
	 */
	protected abstract String getLoadingText();
	protected abstract String getTaskProgressText();
	protected abstract String getTaskProgressBodyText();
	protected abstract String getConfirmCancelText();
	protected abstract String getConfirmCancelBodyText();
	protected abstract String getConfirmCancelPreviousText();
	protected abstract String getConfirmCancelPreviousBodyText();

	/**
	 * Error hooks called from the init timeout, the format check and the service's onError
	 * mapping.
	 */
	protected abstract void showLoadingErrorDialog();
	protected abstract void showVideoNotFoundErrorDialog();
	protected abstract void showVideoFormatErrorDialog();
	protected abstract void showVideoTooShortErrorDialog();
	protected abstract void showIOErrorDialog();
	protected abstract void showStorageFullErrorDialog();
	protected abstract void showInsufficientHeapMemoryErrorDialog();
	protected abstract void showHWCodecBusyErrorDialog();
	protected abstract void showSourceFileBrokenErrorDialog();

	/**
	 * When a subclass returns false, onCreate finishes right after loadUI and skips init, path
	 * resolution and service binding.
	 */
	protected boolean allowEdit () {
		return true;
	}
	/**
	 * @return The intent to start VideoEditorService
	 */
	protected Intent getServiceStartIntent() {
		// With the default null, onCreate creates the client but never connects it.
		return null;
	}
	/**
	 * @return The bundle of task
	 */
	protected Bundle getTaskBundle() {
		// With the default null, startVideoEditTask submits nothing and shows no dialog.
		return null;
	}

	/**
	 * Empty hooks that subclasses override; onThumbTouchUp and onRefreshPlaying receive player or
	 * trimmer positions in milliseconds.
	 */
	protected void onLoadUI(){}
	protected void onInitComplete(){}
	protected void onBeforeStartPlay(){}
	protected void onBeforeSeek(long position){}
	protected void onVideoPrepared(){}
	protected void onThumbTouchUp(boolean touchDown, long position){}
	protected void onPreviousTaskCancelled(){}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "+++ onCreate() - savedInstanceState: " + savedInstanceState);
		Log.d(TAG, "calling package: " + getCallingPackage() + "  activity: " + getCallingActivity() );
		// Both storage permissions are required. Without them, mIsSkip tells onDestroy to skip
		// stopPlay and finishTask, because the views and service client were never created.
		if (PackageManager.PERMISSION_GRANTED != checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
			PackageManager.PERMISSION_GRANTED != checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
		    Log.d(TAG, "No related permission, finish activity!");
		    mIsSkip = true;
	        finish();
		} else {
	    mActionBarTitle = getString(R.string.action_bar_primary_text);
		mActionBarTileSecLine = getString(R.string.action_bar_sub_text_speed_change);
		setActivityProperty();
		Intent intent = getIntent();
		if(intent != null){
			// The trimmed sectors arrive as a serializable extra under KEY_SECTORS.
			mSectors = (VideoSectors)intent.getSerializableExtra("KEY_SECTORS");				
		}
		
		Window window = getWindow();
		if(null != window) {
			// requestFeature must run before any content is set, and loadUI sets the content view,
			// so these window calls have to come first.
			window.requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		loadUI();
		if(!allowEdit()) {
			Log.w(TAG, "Not allow to edit. Exit");
			finish();
		} else {
			// The initializer is built before prepareInputParam because the format check marks its
			// step on it.
			startInitDialog();
			prepareInputParam();
			restoreInstanceState(savedInstanceState);

			// The client is created even when no start intent is given, so that later isConnected
			// checks have an object to ask.
			mVideoEditorServiceClient = new VideoEditorServiceClient(this);
			Intent serviceStartIntent = getServiceStartIntent();
			if(serviceStartIntent != null) {
				// All launch extras are forwarded to the service start intent.
				Bundle bundle = intent.getExtras();
				if(bundle != null) {
					serviceStartIntent.putExtras(bundle);
				}

				mVideoEditorServiceClient.connect(serviceStartIntent, mServiceConnection);
			}
		Log.d(TAG, "--- onCreate()");
		        }
		    }
	}
	

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Log.d(TAG, "+++ onNewIntent() - intent: " + intent);
		Log.d(TAG, "calling package: " + getCallingPackage() + "  activity: " + getCallingActivity() );

		if(intent != null) {
			mSectors = (VideoSectors)intent.getSerializableExtra("KEY_SECTORS");
		}
		// Reset the trim range for the incoming video
		mStartTime = -1;
		mEndTime = -1;
		mLastPositionTime = -1;

		// Reinitialize the video source for the reused activity
		if(null != mVideoPlayer) {
			mVideoPlayer.setVideoPath(null);

			// setIntent must come before prepareInputParam, which reads getIntent() for the new
			// "data" extra; a fresh initializer tracks the new video's steps.
			setIntent(intent);
			startInitDialog();
			prepareInputParam();
		}

		Log.d(TAG, "--- onNewIntent()");
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		Log.d(TAG, "+++ onResume()");
		// Re-queries the service on every resume so that dialogs match the task state; the first
		// resume usually runs before the connection exists and does nothing.
		loadPreviousTask();
		Intent intent = new Intent();
		intent.setAction("com.htc.intent.action.RESUME_BACKGROUND_ENCODING_INNER");
		sendBroadcast(intent);
		Log.d(TAG, "--- onResume()");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "+++ onPause()");
		pausePlay();
		// The position captured here is what onSaveInstanceState later stores.
		mLastPositionTime = mVideoPlayer.getCurrentPosition();
		mLastPlayProgressIsHide = !mTrimmerBar.getShowPlayedProgress();
		Log.d(TAG, "--- onPause()");
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		Log.d(TAG, "+++ onDestroy()");
		// A skipped start created no player or client, so only the flag is reset.
		if(mIsSkip) {
			mIsSkip = false;
		} else {
			// Stops the player first, then unbinds and clears the handlers so that late service
			// replies or timeouts reach no destroyed activity.
			stopPlay();
			finishTask();
		}
		Log.d(TAG, "--- onDestroy()");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		Log.d(TAG, "+++ onSaveInstanceState() - outState: " + outState);
		outState.putLong(SAVEKEY_START_TIME, mStartTime);
		outState.putLong(SAVEKEY_END_TIME, mEndTime);
		outState.putLong(SAVEKEY_POSITION, mLastPositionTime);
		// Stores whether the trimmer's played-progress display is hidden, taken from the trimmer
		// itself.
		outState.putBoolean(SAVEKEY_PLAYED_PROGRESS_IS_HIDE, !mTrimmerBar.getShowPlayedProgress());

		Log.d(TAG, "--- onSaveInstanceState()");
	}
	
	

	/**
	 * Hook called by restoreInstanceState after the base fields are restored and before saved
	 * dialogs are filtered.
	 */
	protected void onRestoreState(Bundle savedInstanceState){}

	@Override
	protected Dialog onCreateDialog(int id) {
		Log.d(TAG, "+++ onCreateDialog() - id: " + id + " " + DIALOG_STRING[id]);

		Dialog dialog = null;
		switch(id) {
			case DIALOG_PREPARE:
				if(mPrepareVideoDialog != null) {
					mPrepareVideoDialog.dismiss();
				}

				mPrepareVideoDialog = new HtcProgressDialog(this);
				mPrepareVideoDialog.setCancelable(false);
				mPrepareVideoDialog.setMessage(getLoadingText());
				mPrepareVideoDialog.setIndeterminate(true);
				// Volume up, down and mute are consumed while loading; the dialog is not
				// cancelable, so back does nothing either.
				mPrepareVideoDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,	KeyEvent event) {
						boolean consume = event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
								|| event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
								|| event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_MUTE;
						Log.d(TAG, "+++ DialogInterface.OnKeyListener.onKey() - consume: " + consume + " keyEvent: " + event);
						return consume;
					}
				});
				dialog = mPrepareVideoDialog;
				break;

			case DIALOG_TASK_PROGRESS:
				if(null != mTaskProgressDialog) {
					mTaskProgressDialog.dismiss();
				}

				mTaskProgressDialog = new HtcProgressDialog(this);
				mTaskProgressDialog.setTitle(getTaskProgressText());
				mTaskProgressDialog.setMessage(getTaskProgressBodyText());
				mTaskProgressDialog.setCancelable(false);
				// A determinate horizontal bar; the empty number format shows no count text next
				// to it.
				mTaskProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mTaskProgressDialog.setProgressNumberFormat("");
				mTaskProgressDialog.setIndeterminate(false);

				// Buttons appear only when a subclass opts in. OK dismisses and finishes without
				// sending a cancel, while Stop cancels this file's task.
				if(hasButtonInTaskProgressDialog()) {
				    mTaskProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.tns_dialog_button_ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.d(TAG, "+++ TaskProgressDialog.onClick(BUTTON_POSITIVE) - dialog: " + dialog + "  which: " + which);
							dismissDialogSafely(DIALOG_TASK_PROGRESS);
							finish();
							Log.d(TAG, "--- TaskProgressDialog.onClick(BUTTON_POSITIVE)");
						}
					});

				    mTaskProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.tns_dialog_button_stop), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.d(TAG, "+++ TaskProgressDialog.onClick(BUTTON_NEGATIVE) - dialog: " + dialog + "  which: " + which);
							cancelTask();

							Log.d(TAG, "--- TaskProgressDialog.onClick(BUTTON_NEGATIVE)");
						}
					});
				}

				mTaskProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,	KeyEvent event) {
						// The search key is consumed as well as the volume keys.
						boolean consume = keyCode == KeyEvent.KEYCODE_SEARCH
								|| event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
								|| event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
								|| event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_MUTE;
						Log.d(TAG, "+++ DialogInterface.OnKeyListener.onKey() - consume: " + consume + " keyEvent: " + event);
						return consume;
					}
				});

				dialog = mTaskProgressDialog;
				break;

			case DIALOG_CONFIRM_CANCEL:
				if(mConfirmCancelDialog != null) {
					mConfirmCancelDialog.dismiss();
				}

				// OK cancels this file's task; the Cancel button shows the progress dialog again
				// instead of leaving the user with no dialog.
				mConfirmCancelDialog = new HtcAlertDialog.Builder(this).setCancelable(false).setTitle(getConfirmCancelText()).setMessage(getConfirmCancelBodyText())

						.setPositiveButton(getString(R.string.tns_dialog_button_ok), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Log.d(TAG, "+++ ConfirmCancelDialog.onClick(BUTTON_POSITIVE) - dialog: " + dialog + "  which: " + which);

								cancelTask();

								Log.d(TAG, "--- ConfirmCancelDialog.onClick(BUTTON_POSITIVE)");
							}
						})

						.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Log.d(TAG, "+++ ConfirmCancelDialog.onClick(BUTTON_NEGATIVE) - dialog: " + dialog + "  which: " + which);
								// Resume the progress dialog after user cancel to
								// stop editing. Not to simply cancel itself
								innerShowDialog(DIALOG_TASK_PROGRESS);
								Log.d(TAG, "--- ConfirmCancelDialog.onClick(BUTTON_NEGATIVE)");
							}
						}).create();

				dialog = mConfirmCancelDialog;

				break;

			case DIALOG_CONFIRM_CANCEL_PREVIOUS:
				if(mConfirmCancelPreviousDialog != null) {
					mConfirmCancelDialog.dismiss();
				}

				// OK shows the canceling dialog and cancels the other file's task, whose
				// onCanceled later closes the dialogs. The Cancel button leaves the editor.
				mConfirmCancelPreviousDialog = new HtcAlertDialog.Builder(this).setCancelable(false).setTitle(getConfirmCancelPreviousText()).setMessage(getConfirmCancelPreviousBodyText())

						.setPositiveButton(getString(R.string.tns_dialog_button_ok), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Log.d(TAG, "+++ ConfirmCancelPreviousDialog.onClick(BUTTON_POSITIVE) - dialog: " + dialog + "  which: " + which);
								showCancelingDialog();
								cancelTask(mPreviousTaskFilePath);
								Log.d(TAG, "--- ConfirmCancelPreviousDialog.onClick(BUTTON_POSITIVE)");
							}
						})

						.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Log.d(TAG, "+++ ConfirmCancelPreviousDialog.onClick(BUTTON_NEGATIVE) - dialog: " + dialog + "  which: " + which);
								finish();
								Log.d(TAG, "--- ConfirmCancelPreviousDialog.onClick(BUTTON_NEGATIVE)");
							}
						}).create();

				dialog = mConfirmCancelPreviousDialog;

				break;
			case DIALOG_CANCELING:
				if(mCancelingDialog != null) {
					mCancelingDialog.dismiss();
				}

				// Indeterminate wait dialog, closed by dismissCancelingDialog on onCanceled or on
				// the 30-second timeout.
				mCancelingDialog = new HtcProgressDialog(this);

				mCancelingDialog = new HtcProgressDialog(this);
				mCancelingDialog.setCancelable(false);
				mCancelingDialog.setMessage(this.getString(R.string.tns_va_wait));
				mCancelingDialog.setIndeterminate(true);
				mCancelingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,	KeyEvent event) {
						boolean consume = event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
								|| event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
								|| event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_MUTE;
						Log.d(TAG, "+++ DialogInterface.OnKeyListener.onKey() - consume: " + consume + " keyEvent: " + event);
						return consume;
					}
				});
				dialog = mCancelingDialog;
				break;
			case DIALOG_HWCODECBUSY:
				if(mHWCodecBusyDialog != null) {
					mHWCodecBusyDialog.dismiss();
				}
				// The only action closes the editor.
				mHWCodecBusyDialog = new HtcAlertDialog.Builder(this).setCancelable(false).setTitle(getString(R.string.error_hardware_codec_busy)).setMessage(getString(R.string.error_hardware_codec_busy_body_hyperlapse))

						.setPositiveButton(getString(R.string.tns_dialog_button_ok), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Log.d(TAG, "+++ HWCodecBusyDialog.onClick(BUTTON_POSITIVE) - dialog: " + dialog + "  which: " + which);
								finish();
								Log.d(TAG, "--- HWCodecBusyDialog.onClick(BUTTON_POSITIVE)");
							}
						}).create();
				
				dialog = mHWCodecBusyDialog;
				break;
			default:
				break;
		}
		Log.d(TAG, "--- onCreateDialog() - dialog: " + dialog);
		return dialog;
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		// The id is range-checked here before indexing DIALOG_STRING.
		Log.d(TAG, "+++ onCreateDialog() - id: " + id + " " + (id >= 0 && id < DIALOG_STRING.length ? DIALOG_STRING[id] : "") + "  bundle: " + bundle);
		Dialog dialog = null;
		switch(id) {
			case DIALOG_ERROR:
				mErrorDialog = new HtcAlertDialog.Builder(this)
						.setTitle(bundle.getString(KEY_ERROR_TITLE))
						.setMessage(bundle.getString(KEY_ERROR_MSG))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.tns_dialog_button_ok), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Log.d(TAG, "+++ ErrorDialog.onClick(BUTTON_POSITIVE) - dialog: " + dialog + "  which: " + which);
								finish();
								Log.d(TAG, "--- ErrorDialog.onClick(BUTTON_POSITIVE)");
							}
						}).create();

				dialog = mErrorDialog;
				break;
			default:
				dialog = onCreateDialog(id);
				break;
		}
		Log.d(TAG, "--- onCreateDialog() dialog: " + dialog);
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle bundle) {
		switch(id) {
			case DIALOG_TASK_PROGRESS:
				final int percentage = bundle != null ? bundle.getInt("KEY_TASK_PROGRESS") : 0;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mTaskProgressDialog.setProgress(percentage);
					}
				});
				break;
		}
	}

	protected void setActionBarTitle(String text) {
		mActionBarText.setPrimaryText(text);
	}


	protected void setActionBarTitle(String text,String text2 ) {
		mActionBarText.setPrimaryText(text);
		mActionBarText.setSecondaryText(text2);

	}

	/**
	 * Packs title and message into the bundle that onCreateDialog(int, Bundle) reads for
	 * DIALOG_ERROR.
	 */
	protected void showErrorDialog(String title, String msg) {
		Bundle bundle = new Bundle();
		bundle.putString(KEY_ERROR_TITLE, title); 
		bundle.putString(KEY_ERROR_MSG, msg); 
		showDialog(DIALOG_ERROR, bundle);
	}
	
	protected void showFileOverSizeDialog() {
		String title = getString(R.string.error_unsupport_video);
		String message = getString(R.string.error_file_size_over_limit_body_initial);
		showErrorDialog(title, message);
	}
	/**
	 * If a replay from the start is armed, it seeks to the start minus getStartTimeOffset.
	 * Example: start 3000 with offset 500 seeks to 2500, clamped by fixPosition. It then keeps the
	 * screen on until pausePlay clears the flag.
	 */
	protected void startPlay() {
		Log.d(TAG, "+++ startPlay()");
		if(mPlayFromStartTime ) {
			mPlayFromStartTime = false;
			seekTo(mStartTime - getStartTimeOffset());
		}
		onBeforeStartPlay();
		setButtonPlaybackIcon(false);
		mTrimmerBar.setShowPlayedProgress(true);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mVideoPlayer.postStart();
		Log.d(TAG, "--- startPlay()");
	}
	protected long getStartTimeOffset() {
		return 0;
	}
	/**
	 * Used when playback reaches the trim end, so that the next play restarts from the trim start.
	 */
	protected void pausePlayAndNextPlayFromStartTime() {
		pausePlay();
		mPlayFromStartTime = true;
	}
	protected void updateStartEndPoint(long start ,long end) {
		mVideoPlayer.updateStartEndPoint(mStartTime, mEndTime);
	}
	protected void pausePlay() {
		Log.d(TAG, "+++ pausePlay()");
		setButtonPlaybackIcon(true);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mVideoPlayer.postPause();
		Log.d(TAG, "--- pausePlay()");
	}
	protected void stopPlay() {
		Log.d(TAG, "+++ stopPlay()");
		// Pausing first resets the icon and the keep-screen-on flag before playback stops.
		pausePlay();
		mVideoPlayer.postStopPlayback();
		Log.d(TAG, "--- stopPlay()");
	}
	protected long seekTo(long position) {
		return seekTo(position, true);
	}

	/**
	 * Clamps the position into the video, then casts it to int for the player. Example: with
	 * duration 10000, -200 becomes 0 and 12000 becomes 10000. The clamped value is returned and,
	 * when updateUI is set, shown on the trimmer.
	 */
	protected long seekTo(long position, boolean updateUI){
		position = (int) fixPosition(position);
		mVideoPlayer.postSeekTo((int)position);
		if(updateUI) {
			mTrimmerBar.setShowPlayedProgress(true);
			updateProgress(position);
		}
		return position;
	}
	protected int getCurrentPosition(){
		return mVideoPlayer.getCurrentPosition();
	}
	protected boolean isPlaying(){
		return mVideoPlayer.isPlaying();
	}
	protected long getMinimumTrimmerTime() {
		return 0;
	}
	/**
	 * Clamps to the range 0 to mDurationTime; while the duration is still 0, every position
	 * becomes 0.
	 */
	protected long fixPosition(long position) {
		return Math.min(Math.max(0, position), mDurationTime);
	}
	protected void onRefreshPlaying(long position){}
	protected void updateProgress(long position) {
		// Both the origin and the current position are converted against mDurationTime with 10000
		// passed to ProgressConvertHelper; the start text shows the current position.
		mTrimmerBar.updateProgress(ProgressConvertHelper.getProgress(0, mDurationTime, 10000), ProgressConvertHelper.getProgress(position, mDurationTime, 10000));
		mTrimmerBar.setStartTimeText(position);
	}

	protected void updateTimeText() {
		// Resets the labels to the whole video: 0 on the left and the full duration on the right.
		mTrimmerBar.setStartTimeText(0);
		mTrimmerBar.setEndTimeText(mDurationTime);
	}

	private void prepareInputParam() {
		Log.d(TAG, "+++ prepareInputParam()");
		Intent intent = getIntent();
		if(intent == null) {
			Log.w(TAG, "input intent is null");
			// Without an intent nothing can be loaded, so the loading error is shown at once.
			showLoadingErrorDialog();
		} else {
		    mInputUriPath = intent.getStringExtra("data");
			Log.d(TAG, "uriPath: " + mInputUriPath);
			// Two async stages: the input string is resolved to a file path, then the file's
			// format is checked.
			new EditorFilePathTask(this, this).execute(new String[] {mInputUriPath});
			Log.d(TAG, "--- prepareInputParam()");
		}
	}

	/**
	 * Forwards to the subclass hook onInitComplete.
	 */
	final void initComplete() {
		onInitComplete();
	}
	
	protected void finishTask() {
		
		if(mVideoEditorServiceClient != null) {
			// The listener is cleared before disconnecting so that no service callback arrives
			// while the binding is being torn down.
			mVideoEditorServiceClient.setTaskListener(null);
			if(true == mVideoEditorServiceClient.isConnected()) {
				mVideoEditorServiceClient.disconnect();
			}
		}
		mHandler.finish();
		mTaskCallbackHandler.finish();
	}
	
	/**
	 * Tracks the four startup steps. Only INIT_TASK (in updateCurrentTask) and INIT_VIDEO_FORMAT
	 * (in VideoCheckTask) are marked done here.
	 */
	ActivityInitializer mActivityInitializer;
	private static final String INIT_TASK = "get_previous_task";
	private static final String INIT_VIDEO = "prepare_video";
	private static final String INIT_VIDEO_FORMAT = "check_video_format";
	private static final String INIT_FILE_PATH = "get_file_path";
	/**
	 * Registers the four startup steps. The callback shows the prepare dialog with the
	 * INIT_TIMEOUT message, and removes both when every step is done.
	 */
	private void startInitDialog() {
		mActivityInitializer = new ActivityInitializer.Builder()
		.addTask(INIT_FILE_PATH)
		.addTask(INIT_VIDEO)
		.addTask(INIT_TASK)
		.addTask(INIT_VIDEO_FORMAT)
		.registerCallback(new EditorInitCallback(this)).build();
	}

	protected boolean hasButtonInTaskProgressDialog() {
		return false;
	}

	/**
	 * Hook called by updateCurrentTask when the service reports no task with a path and this
	 * video's path is already known.
	 */
	protected void afterUpdateCurrentTask() {
        
	}

	private void setActivityProperty() {
		// Fades the activity in on entry.
		overridePendingTransition(android.R.anim.fade_in, 0);
	}

	private void addActionBarBackUp() {
		final ActionBarItemView backup = new ActionBarItemView(this);
		backup.setClickable(true);
		backup.setIcon(getResources().getDrawable(R.drawable.icon_btn_cancel_dark));
		backup.setOnClickListener(mBackUpClickListener);
		backup.setContentDescription(this.getResources().getString(R.string.va_back));
		ActionBar.LayoutParams playLayoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.START);
		backup.setLayoutParams(playLayoutParams);
		// Inserted at index 0 so that it sits before every other view in the container.
		mActionBarContainer.addView(backup,0);
	}

	protected void addActionBarDoneWork() {
		final ActionBarItemView doneWork = new ActionBarItemView(this);
		doneWork.setClickable(true);
		doneWork.setIcon(getResources().getDrawable(R.drawable.icon_btn_done_dark));
		doneWork.setOnClickListener(mDoneWorkClickListener);
		// Placed at the container's end; clicking it starts the editing task.
		mActionBarContainer.addEndView(doneWork);
	}

    /**
     * Overridable so that a subclass can supply another layout, as long as it holds the ids that
     * loadUI looks up.
     */
    public void onSetContentView() {
        setContentView(R.layout.main_videoeditor);
    }
    
	private void loadUI() {
		onSetContentView();

		View anchor = findViewById(R.id.videoeditor_root);
		if(anchor instanceof MyRelativeLayout) {
			((MyRelativeLayout)anchor).setListener(new MyRelativeLayout.ISizeChangeListener() {

				@Override
				public void onSizeChanged(int w, int h, int oldw, int oldh) {
					Log.d(TAG, "+++ onSizeChanged() - w: " + w +  "  h: " + h +  "  oldw: " + oldw + "  oldh: " + oldh);
					// Margins are recomputed only when the root's height changes, which covers the
					// navigation bar showing or hiding, and only on API 19 and above.
					if(Build.VERSION.SDK_INT >= 19) {
			    		if(h != oldh) {
					        adjustControlsMargin();
			    		}
			    	}
					Log.d(TAG, "--- onSizeChanged()");
				}
			});
		}
		mActionBarExt = new ActionBarExt(this,getActionBar());
		mActionBarExt.setTransparentEnabled(false);
		mActionBarExt.setFullScreenEnabled(true);
		mActionBarExt.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_app_bkg_top_full));
		mActionBarContainer = mActionBarExt.getCustomContainer();

		addActionBarBackUp();
		mActionBarContainer.setBackUpOnClickListener(mBackUpClickListener);

		mActionBarText = new ActionBarText(this);
		mActionBarContainer.addCenterView(mActionBarText);
		
		addActionBarDoneWork();

		mVideoLayout = findViewById(R.id.video_layout);
		mVideoContainer = findViewById(R.id.video_container);
		mVideoPlayer = (VideoView) findViewById(R.id.video_player);
        mVideoPlayer.setOnPreparedListener(mVideoOnPreparedListener);
        mVideoPlayer.setOnErrorListener(mVideoOnErrorListener);
        mVideoPlayer.setOnProgressListener(mOnProgressListener);
        mVideoPlayer.setOnTouchListener(mViewTouchListener );
		mButtonPlayback = (HtcIconButton) findViewById(R.id.play_button);
		mButtonPlayback.setOnClickListener(mButtonPlaybackOnClickListener);
		setButtonPlaybackIcon(true);

		mButtonFunction = (HtcIconButton) findViewById(R.id.function_button);
		mButtonFunction.setOnClickListener(mButtonFunctionOnClickListener);

		// The trimmer is created in code and receives both the seek listener and the touch
		// listener.
		mTrimmerBar = new Trimmer(this);
		mTrimmerBar.setTrimmerSeekListener(mTrimmerSeekListener);
		mTrimmerBar.setTrimmerBarTouchListener(mTrimBarListener);

		mTrimmerControlLayout = findViewById(R.id.control_layout);
		mSelectBarLayout = (RelativeLayout)findViewById(R.id.select_bar_layout);
		mFunctionLayout = (RelativeLayout)findViewById(R.id.function_layout);
		
		// Passing false sets visibility directly without animation, which fits the first layout.
		setFunctionType(mCurrentFunctionType, false);

		mQuickTips = (ToastView) findViewById(R.id.quick_tips);

		try {
	        // The padding is read before setBackgroundResource, because setting a background
	        // drawable can replace the view's padding; it is put back afterwards.
	        int paddingTop = mQuickTips.getPaddingTop();
	        int paddingBottom = mQuickTips.getPaddingBottom();
	        int paddingLeft = mQuickTips.getPaddingLeft();
	        int paddingRight = mQuickTips.getPaddingRight();

	        int common_dialogbox_full_dark = R.drawable.common_dialogbox_full_dark;
			mQuickTips.setBackgroundResource(common_dialogbox_full_dark);

	        mQuickTips.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		} catch (Resources.NotFoundException e) {
			Log.d(TAG, e.getMessage(), e);
		}
		onLoadUI();
		// On API 19 and above with a navigation bar, the bar is made translucent and the controls
		// are moved clear of it.
		if(Build.VERSION.SDK_INT >= 19 && CommonUtils.hasNavigationBar(this)) {
    		getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	        adjustControlsMargin();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rotation changes where the navigation bar sits, so the margins are recomputed.
		adjustControlsMargin();
	}

	private void restoreInstanceState(Bundle savedInstanceState){
		Log.d(TAG, "+++ restoreInstanceState() - savedInstanceState: " + savedInstanceState);
		// A first launch has no saved state and keeps the -1 defaults.
		if(savedInstanceState == null) {
			return;
		}

		mStartTime = savedInstanceState.getLong(SAVEKEY_START_TIME);
		mEndTime = savedInstanceState.getLong(SAVEKEY_END_TIME);
		mLastPositionTime = savedInstanceState.getLong(SAVEKEY_POSITION);
		mLastPlayProgressIsHide = savedInstanceState.getBoolean(SAVEKEY_PLAYED_PROGRESS_IS_HIDE);
		onRestoreState(savedInstanceState);
		removeNonManagedDialog(savedInstanceState);
		Log.d(TAG, "--- restoreInstanceState()");
	}
	
	/**
	 * Keys under which Activity stores its managed dialogs inside the saved instance bundle.
	 */
	private static final String SAVEKEY_DIALOGS = "android:savedDialogs";
	private static final String SAVEKEY_DIALOG_IDS = "android:savedDialogIds";

	/**
	 * Removes the non-managed dialog ids from the saved dialog state so that those dialogs are not restored.
	 * @param outState
	 */
	private void removeNonManagedDialog(Bundle outState) {
		if (outState != null) {
			Bundle dialogState = outState.getBundle(SAVEKEY_DIALOGS);
			if (dialogState != null) {
				int dialogIDs[] = dialogState.getIntArray(SAVEKEY_DIALOG_IDS);

				if (dialogIDs != null && dialogIDs.length > 0) {
					ArrayList<Integer> alNewDialogs = new ArrayList<Integer>();
					StringBuilder originalIDs = new StringBuilder();
					for(int i=0;i<dialogIDs.length;i++) {
						if (!sNonManagedDialogIds.contains(dialogIDs[i])) {
							alNewDialogs.add(dialogIDs[i]);
						}

						// originalIDs only builds a comma-separated list for the log.
						if (originalIDs.length() > 0)
							originalIDs.append(",");
						originalIDs.append(dialogIDs[i]);
					}

					Log.d(TAG, "Original dialog id array: " + originalIDs.toString());
					Log.d(TAG, "Convert to dialog id array: " + alNewDialogs);
					int newDialogIDs[] = new int[alNewDialogs.size()];
					for(int i=0;i<alNewDialogs.size();i++) {
						newDialogIDs[i] = alNewDialogs.get(i);
					}
					dialogState.putIntArray(SAVEKEY_DIALOG_IDS, newDialogIDs);
				}
			}
		}
	}

	/**
	 * Shows the wait dialog, arms the 30-second timeout, and closes both confirm dialogs that led
	 * to it.
	 */
	final void showCancelingDialog() {
		innerShowDialog(DIALOG_CANCELING);
		mHandler.sendEmptyMessageDelayed(Handle.CANCELING_TIMEOUT, 30 * 1000);
		dismissDialogSafely(DIALOG_CONFIRM_CANCEL_PREVIOUS);
		dismissDialogSafely(DIALOG_CONFIRM_CANCEL);
	}
	private void dismissCancelingDialog() {
		// The timeout is removed first so that it cannot fire after the dialogs are already
		// closed.
		mHandler.removeMessages(Handle.CANCELING_TIMEOUT);

		dismissDialogSafely(DIALOG_CONFIRM_CANCEL_PREVIOUS);
		dismissDialogSafely(DIALOG_CONFIRM_CANCEL);
		dismissDialogSafely(DIALOG_TASK_PROGRESS);
		dismissDialogSafely(DIALOG_CANCELING);
	}
	final void innerShowDialog(int dialogId) {
		innerShowDialog(dialogId, null);
	}
	private void innerShowDialog(int dialogId, Bundle bundle) {
		Log.d(TAG, "+++ innerShowDialog() - id: " + dialogId + "  bundle: " + bundle);
		showDialog(dialogId, bundle);
		Log.d(TAG, "--- innerShowDialog()");
	}

	/**
	 * True once the dialog has been built, whether or not it is showing now.
	 */
	public boolean isConfirmCancelPreviousDialogExist() {
		return mConfirmCancelPreviousDialog != null;
	}
	
	public boolean isProgressDialogShowing() {
		return null != mTaskProgressDialog && true == mTaskProgressDialog.isShowing();
	}
	/**
	 * Dismisses the dialog on the main thread; calls from other threads are posted to the handler.
	 * 
	 * @param dialogId
	 *            The id of dialog that will be dismissed.
	 */
	final void dismissDialogSafely(int dialogId) {
		Log.d(TAG, "+++ dismissDialogSafely() - id: " + dialogId + " " + DIALOG_STRING[dialogId]);
		if(dialogId == DIALOG_TASK_PROGRESS && keepScreenOnInTaskProgressDialog()) {
		        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		if(Looper.myLooper() == Looper.getMainLooper()) {
			Dialog dialog = null;
			switch(dialogId) {
				case DIALOG_PREPARE:
					dialog = mPrepareVideoDialog;
					break;
				case DIALOG_TASK_PROGRESS:
					dialog = mTaskProgressDialog;
					break;
				case DIALOG_CONFIRM_CANCEL:
					dialog = mConfirmCancelDialog;
					break;
				case DIALOG_ERROR:
					dialog = mErrorDialog;
					break;
				case DIALOG_CONFIRM_CANCEL_PREVIOUS:
					dialog = mConfirmCancelPreviousDialog;
					break;
				case DIALOG_CANCELING:
					dialog = mCancelingDialog;
					break;
			}

			if(dialog != null && dialog.isShowing()) {
				Log.d(TAG, "dialog: " + dialog + " dismiss()");
				dialog.dismiss();
		    }
		} else {
			mHandler.post(new Runnable() {

					@Override
					public void run() {
						dismissDialogSafely(dialogId);
					}
				});
		}
		Log.d(TAG, "--- dismissDialogSafely()");
	}

	/**
	 * The answer arrives asynchronously at InnerTaskCallbackHandler, which stores it and calls
	 * updateCurrentTask.
	 */
	final void loadPreviousTask() {
		if(mVideoEditorServiceClient != null
				&& mVideoEditorServiceClient.isConnected()) {
			mVideoEditorServiceClient.asyGetCurrentTask(mMessenger);
		}
	}

	/**
	 * Matches the service's current task to this screen. For this file's task, PROCESSING or
	 * QUEUED shows progress at the stored percentage and CANCELING shows the wait dialog. For
	 * another file's running task, the user is asked to cancel it. Other states show nothing.
	 */
	final void updateCurrentTask() {
		Log.d(TAG, "+++ updateCurrentTask() - mCurrentTaskBundle: " + mCurrentTaskBundle + "  mFilePath: " + mFilePath);
		if(mCurrentTaskBundle != null) {
			String taskFilePath = mCurrentTaskBundle.getString("KEY_FILE_PATH");
			Log.d(TAG, "task filePath: " + taskFilePath);

			if(!TextUtils.isEmpty(taskFilePath)) {
				if(TextUtils.isEmpty(mFilePath)) {
					// The bundle is kept and INIT_TASK is left open, so a later call can finish
					// the match once the path is resolved.
					Log.d(TAG, "mFilePath is not ready, return directly.");
					return;
				}

				TaskState state = (TaskState) mCurrentTaskBundle.getParcelable("KEY_TASK_STATE");
				Log.d(TAG, "taskState: " + state);
				if(state != null) {
					if(isSelfFilePath(taskFilePath)) {

						switch(state) {
							case PROCESSING:
							case QUEUED: {
								Bundle bundle = new Bundle();
								bundle.putInt("KEY_TASK_PROGRESS", mCurrentTaskBundle.getInt("KEY_TASK_PROGRESS"));
								innerShowDialog(DIALOG_TASK_PROGRESS, bundle);
							} break;
							case CANCELING:
								showCancelingDialog();
								break;
						}
					} else {
						switch(state) {
							case PROCESSING:
							case QUEUED: {
								mPreviousTaskFilePath = taskFilePath;
								innerShowDialog(DIALOG_CONFIRM_CANCEL_PREVIOUS);
							} break;
							case CANCELING:
								showCancelingDialog();
								break;
						}
					}
				} else {
					Log.w(TAG, "Can't get task state.");
				}
			} else {
				// An empty bundle, which is what a null service reply becomes, lands here and
				// means there is no task to show.
				if(!TextUtils.isEmpty(mFilePath)) {
					afterUpdateCurrentTask();
				}
			}

			// The reply is cleared so that a repeated call does not show the same dialogs again,
			// and the startup step is marked done.
			mCurrentTaskBundle = null;
			mActivityInitializer.achieve(INIT_TASK);
			Log.d(TAG, "--- updateCurrentTask()");
		}
	}

	private boolean isSelfFilePath(String filePath) {
		// Exact string equality; a null path never matches.
		return filePath != null && filePath.equals(mFilePath);
	}
	

	protected void onProgressComplete() {
		pausePlayAndNextPlayFromStartTime();
	}
	protected boolean shouldSeekEndResumePlay() {
		return true;
	}
	
	/**
	 * true shows the play icon and label, which is the paused state.
	 */
	private void setButtonPlaybackIcon(boolean isPlayIcon) {
		mButtonPlayback.setIconResource(isPlayIcon ? R.drawable.icon_btn_play_dark_s : R.drawable.icon_btn_pause_dark_s);
		mButtonPlayIconIsPlay = isPlayIcon;
		mButtonPlayback.setContentDescription(isPlayIcon ? getString(R.string.tns_play_button_label) : getString(R.string.tns_pause_button_label));
	}
	
	/**
	 * With resumePlay true, the function button is hidden and the current panel fades out over 250
	 * ms. The fade's end callback fades the other panel in, and that fade's end shows the button
	 * again. With false, the visibilities are set directly.
	 */
	public void setFunctionType(EditingFunctionType type, boolean resumePlay) {
		mCurrentFunctionType = type;
		switch (mCurrentFunctionType) {
		case TRIM: {
			mButtonFunction.setIconResource(R.drawable.icon_btn_whisper_dark);
			if (resumePlay) {
				mButtonFunction.setVisibility(View.INVISIBLE);
				hideSelectBarLayout();
			}
			break;
		}
		case SPEED_ADJUST: {
			mButtonFunction
					.setIconResource(R.drawable.icon_btn_video_trimming_dark);
			if (resumePlay) {
				mButtonFunction.setVisibility(View.INVISIBLE);
				hideTrimmerLayout();
			}
			break;
		}
		}
		if (resumePlay == false) {

			mTrimmerControlLayout
					.setVisibility(mCurrentFunctionType == EditingFunctionType.TRIM ? View.VISIBLE
							: View.INVISIBLE);

			mSelectBarLayout
					.setVisibility(mCurrentFunctionType != EditingFunctionType.SPEED_ADJUST ? View.INVISIBLE
							: View.VISIBLE);

		}
	}

	/**
	 * Cancels this file's task, then calls the subclass hook.
	 */
	final void cancelTask() {
		cancelTask(mFilePath);
		onTaskCancelled();
	}
	
	protected void onTaskCancelled(){}

	/**
	 * Sends a cancel for the given path only while connected; the result comes back later through
	 * onCanceled.
	 */
	final void cancelTask(String filePath) {
		Log.d(TAG, "+++ cancelTask() - filePath: " + filePath);
		
		if(mVideoEditorServiceClient.isConnected()) {
			Bundle bundle = new Bundle();
			bundle.putString("KEY_FILE_PATH", filePath);
			mVideoEditorServiceClient.cancelTask(bundle);
		} else {
			Log.w(TAG, "service is not connected");
		}

		Log.d(TAG, "--- cancelTask()");
	}

	/**
	 * Acts only while the progress dialog is showing: it shows the wait dialog, cancels this
	 * file's task and reports that nothing was saved.
	 */
	protected void cancelInProgressTaskAndShowMessage() {
		if(mTaskProgressDialog != null && mTaskProgressDialog.isShowing()) {
			showCancelingDialog();
	                cancelTask();
	                showToast(getString(R.string.hyperlapse_not_saved));
        	}
	}
	protected void showToast(String msg) {
		// Toasts are made on the main thread; other callers are re-posted there through
		// runOnUiThread.
		if(Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showToast(msg);
				}
			});
		}
	}
	
	/**
	 * Needs a connected service and a non-null bundle from the subclass. The activity's task id is
	 * added, and the progress dialog is shown before the task is queued; onProgress then updates
	 * the dialog or shows it again.
	 */
	protected void startVideoEditTask() {
		 if(mVideoEditorServiceClient.isConnected()) {
	            Bundle bundle = getTaskBundle();
	            if (bundle != null) {
	                bundle.putInt("KEY_TASK_ID", getTaskId());
	                innerShowDialog(DIALOG_TASK_PROGRESS);
	                mVideoEditorServiceClient.addTask(bundle);
	                if (keepScreenOnInTaskProgressDialog()) {
	                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	                }
	            }
	        } else {
	            Log.w(TAG, "service is not connected");
	        }
	}
	
	protected boolean keepScreenOnInTaskProgressDialog() {
		return false;
	}

	protected void onComplete(String inputPath, String outPath,
			Uri resultUri) {
		Log.d(TAG, "+++ onComplete() - srcPath: " + inputPath + ", outPath: " + outPath + ", outUri: " + resultUri);
		// Complete event might due to other task, if so, don't do the action
		if(!isSelfFilePath(inputPath)) {
			dismissDialogSafely(DIALOG_CONFIRM_CANCEL_PREVIOUS);
			dismissDialogSafely(DIALOG_CONFIRM_CANCEL);
		} else {
			Intent intent = new Intent();
			// A content Uri is returned under three extras, as a string, a parcelable and a
			// one-item list. Otherwise the plain output path is returned under "file".
			if (resultUri != null) {
				ArrayList<Uri> uriList = new ArrayList<Uri>();
				uriList.add(resultUri);
				intent.putExtra("data", resultUri.toString());
				intent.putExtra("key_result_target", resultUri);
				intent.putParcelableArrayListExtra("key_result_add", uriList);
			} else if (outPath != null) {
				intent.putExtra("file", outPath.toString());
			}

			dismissDialogSafely(DIALOG_CONFIRM_CANCEL);
			dismissDialogSafely(BaseVideoEditorActivity.DIALOG_TASK_PROGRESS);

			showToast(getString(R.string.video_saved));

			setResult(RESULT_OK, intent);
			Log.d(TAG, "--- onComplete()");
			finish();
		}
	}

	protected void onButtonFunctionClick(View view) {
		// Toggles between the two modes, updates the subtitle and animates the panel change.
		if(EditingFunctionType.SPEED_ADJUST == mCurrentFunctionType){
			mCurrentFunctionType =EditingFunctionType.TRIM;
			mActionBarTileSecLine =getString(R.string.action_bar_sub_text_trim);
		}
		else if(EditingFunctionType.TRIM == mCurrentFunctionType){
			mCurrentFunctionType =EditingFunctionType.SPEED_ADJUST;
			mActionBarTileSecLine =getString(R.string.action_bar_sub_text_speed_change);
		}
		setFunctionType(mCurrentFunctionType, true);
		setActionBarTitle(mActionBarTitle,mActionBarTileSecLine);
	}
	
	protected void adjustControlsMargin() {
		// In portrait (rotation 0 or 180) the navigation bar height is added to the bottom
		// margins. In landscape its width is added to the right margins instead, and the bottom
		// margins go to 0. The bar size comes from MyRelativeLayout, and stays 0 when the root is
		// another type.
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		if(Build.VERSION.SDK_INT >= 19) {
			View anchor = findViewById(R.id.videoeditor_root);
			int navBarWidth = 0;
			int navBarHeight = 0;
			if(anchor instanceof MyRelativeLayout) {
				navBarWidth = ((MyRelativeLayout)anchor).getRightMargin();
				navBarHeight = ((MyRelativeLayout)anchor).getBottomMargin();
				Log.d(TAG, "navigation bar width/height = " + navBarWidth + "/" + navBarHeight);
			}
			if(rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
				((ViewGroup.MarginLayoutParams) mQuickTips.getLayoutParams()).bottomMargin = getResources().getDimensionPixelOffset(R.dimen.quick_tips_margin_bottom) + navBarHeight;
				((ViewGroup.MarginLayoutParams) mFunctionLayout.getLayoutParams()).bottomMargin = getResources().getDimensionPixelOffset(R.dimen.margin_s) + navBarHeight;
				((ViewGroup.MarginLayoutParams) mFunctionLayout.getLayoutParams()).rightMargin = getResources().getDimensionPixelOffset(R.dimen.margin_m);
				((ViewGroup.MarginLayoutParams) mTrimmerControlLayout.getLayoutParams()).bottomMargin = navBarHeight;
				if(mFunctionLayout.getVisibility() == View.GONE) {
					((ViewGroup.MarginLayoutParams) mTrimmerControlLayout.getLayoutParams()).rightMargin = 0;
				}
				((ViewGroup.MarginLayoutParams) mSelectBarLayout.getLayoutParams()).bottomMargin = navBarHeight + getResources().getDimensionPixelOffset(R.dimen.margin_s);
			} else {
				((ViewGroup.MarginLayoutParams) mQuickTips.getLayoutParams()).bottomMargin = getResources().getDimensionPixelOffset(R.dimen.quick_tips_margin_bottom);
				((ViewGroup.MarginLayoutParams) mFunctionLayout.getLayoutParams()).bottomMargin = 0;
				((ViewGroup.MarginLayoutParams) mFunctionLayout.getLayoutParams()).rightMargin = getResources().getDimensionPixelOffset(R.dimen.margin_m) + navBarWidth;
				((ViewGroup.MarginLayoutParams) mTrimmerControlLayout.getLayoutParams()).bottomMargin = 0;
				if(mFunctionLayout.getVisibility() == View.GONE) {
					((ViewGroup.MarginLayoutParams) mTrimmerControlLayout.getLayoutParams()).rightMargin = navBarWidth;
				}
				((ViewGroup.MarginLayoutParams) mSelectBarLayout.getLayoutParams()).bottomMargin = 0;
			}
			mTrimmerControlLayout.requestLayout();
		}
	}
	/**
	 * Fades the trimmer out over 250 ms, hides it, then starts the select bar fade-in.
	 */
	private void hideTrimmerLayout() {
		AnimatorSet set = new AnimatorSet();
		set.play(ObjectAnimator.ofFloat(mTrimmerControlLayout, "alpha", 0.0f));
		set.setDuration(250);
		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				mTrimmerControlLayout.setVisibility(View.INVISIBLE);
				showSelectBarLayout();
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		set.start();
	}

	final void showTrimmerLayout() {
		
		// Made visible at alpha 0 first so that the fade to 1 is seen; when it ends, the function
		// button shows again.
		mTrimmerControlLayout.setVisibility(View.VISIBLE);
		mTrimmerControlLayout.setAlpha(0f);
		AnimatorSet set = new AnimatorSet();
		set.play(ObjectAnimator.ofFloat(mTrimmerControlLayout, "alpha", 1f));
		set.setDuration(250);
		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				mButtonFunction.setIconResource(R.drawable.icon_btn_video_trimming_dark);
				mButtonFunction.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		set.start();
	}

	/**
	 * Fades the select bar out over 250 ms, hides it, then starts the trimmer fade-in.
	 */
	private void hideSelectBarLayout() {
		AnimatorSet set = new AnimatorSet();
		set.play(ObjectAnimator.ofFloat(mSelectBarLayout, "alpha", 0.0f));
		set.setDuration(250);
		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				mSelectBarLayout.setVisibility(View.INVISIBLE);
				showTrimmerLayout();
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		set.start();
	}
	
	final void showSelectBarLayout() {
		
		// Visible at alpha 0 before fading in; when the fade ends, the function button shows
		// again.
		mSelectBarLayout.setVisibility(View.VISIBLE);
		mSelectBarLayout.setAlpha(0f);
		AnimatorSet set = new AnimatorSet();
		set.play(ObjectAnimator.ofFloat(mSelectBarLayout, "alpha", 1f));
		set.setDuration(250);
		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				mButtonFunction.setIconResource(R.drawable.icon_btn_whisper_dark);
				mButtonFunction.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		set.start();
	}
	
	
	
	/**
	 * Turns service callbacks into activity actions. Every callback returns early when the
	 * SoftReference has been cleared.
	 */
	private static class InnerVideoEditorServiceListener implements IVideoEditorServiceListener {
		SoftReference<BaseVideoEditorActivity> mRef ;
		public InnerVideoEditorServiceListener(BaseVideoEditorActivity activity) {
			mRef = new SoftReference<BaseVideoEditorActivity>(activity);
		}

		@Override
		public void onProgress(String filePath, int progress) {
			Log.d(TAG, "+++ IVideoEditorServiceListener.onProgress() - filePath: " + filePath
					+ "  progress: " + progress);
			
			BaseVideoEditorActivity activity = mRef.get();
			if (activity == null) {
				Log.w(TAG, "Reference by mRef is null");
				return;
			}

			// Progress that arrives before the path is resolved cannot be matched, so it is
			// ignored.
			if(activity.mFilePath == null){
				Log.w(TAG, "mFilePath is not ready");
				return;
			}

			// Progress for another file means a different task is running, so the user is asked to
			// cancel it.
			if(activity.isSelfFilePath(filePath) == false) {
				activity.mPreviousTaskFilePath = filePath;
				activity.innerShowDialog(DIALOG_CONFIRM_CANCEL_PREVIOUS);
				return;
			}

			// Updates the open dialog directly; otherwise the dialog is shown with this value
			// through onPrepareDialog.
			if(null != activity.mTaskProgressDialog &&
			        true == activity.mTaskProgressDialog.isShowing()) {
				activity.mTaskProgressDialog.setProgress(progress);
			} else {
				Bundle bundle = new Bundle();
				bundle.putInt("KEY_TASK_PROGRESS", progress);
				activity.innerShowDialog(DIALOG_TASK_PROGRESS, bundle);
			}

			Log.d(TAG, "--- IVideoEditorServiceListener.onProgress()");
		}

		@Override
		public void onComplete(String inputPath, String outPath, Uri resultUri) {
			Log.d(TAG, "+++ IVideoEditorServiceListener.onComplete() - srcPath: " + inputPath
					+ "  outPath: " + outPath + "  outUri: " + resultUri);
			BaseVideoEditorActivity activity = mRef.get();
			if (activity == null) {
				Log.w(TAG, "Reference by mRef is null");
				return;
			}
			activity.onComplete(inputPath, outPath, resultUri);
			Log.d(TAG, "--- IVideoEditorServiceListener.onComplete()");
		}

		@Override
		public void onError(String filePath, ErrorCode errorCode, String errorMsg) {
			Log.d(TAG, "+++ IVideoEditorServiceListener.onError() - filePath: " + filePath
					+ "  errorCode: " + errorCode + "  msg: " + errorMsg);
			
			BaseVideoEditorActivity activity = mRef.get();
			if (activity == null) {
				Log.w(TAG, "Reference by mRef is null");
				return;
			}

			// Error event might due to other task, if so, don't do the action
			if(!activity.isSelfFilePath(filePath)) {
				return;
			}

			activity.dismissDialogSafely(DIALOG_TASK_PROGRESS);
			switch(errorCode) {
					case INSUFFICIENT_HEAP_MEMORY:
						activity.showInsufficientHeapMemoryErrorDialog();
						break;
					case FILE_NOT_FOUND:
						activity.showVideoNotFoundErrorDialog();
						break;
					case FILE_FORMAT_NOT_SUPPORT:
					case SOURCE_VIDEO_TOO_SHORT:
					case SOURCE_VIDEO_BROKEN:
					case CONFLICT_FILE_PATH:
						activity.showSourceFileBrokenErrorDialog();
						break;
					case IO_EXCEPTION:
					case ENCODE_FAULT:
					case UNKNOWN_ERROR:
						activity.showIOErrorDialog();
						break;
					case HW_CODEC_NOT_AVAILABLE:
						activity.showHWCodecBusyErrorDialog();
						break;
					case INSUFFICIENT_DISK_FREESPACE:
						activity.showStorageFullErrorDialog();
						break;
					case SDCARD_REMOVED:
						// A removed card ends the editor after a toast, with no dialog.
						activity.showToast(activity.getString(R.string.error_sdcard_removed));
						activity.finish();
						break;
			}
			
			Log.d(TAG, "--- IVideoEditorServiceListener.onError()");
		}

		@Override
		public void onCanceled(String filePath) {
			Log.d(TAG, "+++ IVideoEditorServiceListener.onCanceled() - filePath: " + filePath);
			BaseVideoEditorActivity activity = mRef.get();
			if (activity == null) {
				Log.w(TAG, "Reference by mRef is null");
				return;
			}
			// Closes the wait and confirm dialogs, then re-queries the service, since a queued
			// task may now be current, and restarts the player's codec.
			activity.dismissCancelingDialog();
			activity.loadPreviousTask();
			activity.restartCodec();

			// The previous-task hook runs only when the canceled path is the one that
			// DIALOG_CONFIRM_CANCEL_PREVIOUS named.
			if(filePath != null && filePath.equals(activity.mPreviousTaskFilePath)) {
				activity.onPreviousTaskCancelled();
			}

			Log.d(TAG, "--- IVideoEditorServiceListener.onCanceled()");
		}

		@Override
		public IBinder asBinder() {
			return null;
		}
	}
	
	/**
	 * Marks the format step done before acting on the result, so the initializer advances even on
	 * failure. Only RESULT_OK, TRIM_N_SLOW and TRIM_ONLY load the video into the player.
	 */
	class VideoCheckTask extends VideoFormatCheckTask
	{

		public VideoCheckTask(Context context) {
			super(context);
		}

		@Override
		protected void onPostExecute(VideoFormatCheckResult result) {
			Log.d(TAG, "+++ VideoFormatCheckTask.onPostExecute() - result: " + result);
			
			mActivityInitializer.achieve(INIT_VIDEO_FORMAT);
			onPostCheckVideoFormat(result);
			switch (result.getResult()) 
			{
				case FILE_TOO_SHORT:
					showVideoTooShortErrorDialog();
					Log.w(TAG, "Video is too short");
					break;
				case FILE_SIZE_OVER_LIMIT:
				    showFileOverSizeDialog();
					break;
				case FILE_NOT_FOUND:
					showVideoNotFoundErrorDialog();
					break;
				case UNKNOWN:
				case FILE_NOT_SUPPORT:
				case NOT_ENOUGH_SYNC_SAMPLE:
	                showVideoFormatErrorDialog();
	                break;
				case RESULT_OK:
				case TRIM_N_SLOW:
				case TRIM_ONLY:
					Log.d(TAG, "mVideoPlayer.setVideoPath: " + mFilePath);
					mVideoPlayer.setVideoPath(mFilePath);
					break;
			   default:
			        Log.d(TAG, "onPostExecute, we should not enter here");
				break;
			}
			Log.d(TAG, "--- VideoFormatCheckTask.onPostExecute()");
		}
	}
	
	protected void onPostCheckVideoFormat(VideoFormatCheckResult result) {}

	/**
	 * A touch-down shows the play button; releasing the touch hides it only while playing.
	 * Returning false lets the touch reach other handlers.
	 */
	private View.OnTouchListener mViewTouchListener = new View.OnTouchListener() {

		@Override
        public boolean onTouch(View v, MotionEvent motionEvent) {
            Log.d(TAG, "+++ onTouch() - v: " + v + "  motionEvent: " + motionEvent);
            switch(motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mButtonPlayback.setVisibility(View.VISIBLE);
                    break;
                case MotionEvent.ACTION_UP:
                    if(true == isPlaying()) {
                        mButtonPlayback.setVisibility(View.GONE);
                    }
                    break;
            }
            
            Log.d(TAG, "--- onTouch()");
            return false;
        }
    };
    
	
	private Trimmer.OnTrimmerSeekListener mTrimmerSeekListener = new TrimmerSeekListener(this);

	private Trimmer.OnTrimmerBarTouchListener mTrimBarListener = new TrimmerBarTouchListener(this);

	
	public void restartCodec() {
		// Guards against a call arriving before loadUI has created the player.
		if(mVideoPlayer != null) {
			mVideoPlayer.restartCodec();
		}
	}

	/**
	 * Holds the activity strongly until finish sets the reference to null; replies that arrive
	 * after that are ignored.
	 */
	private static class InnerTaskCallbackHandler extends VideoEditorService.TaskCallbackHandler {
		private BaseVideoEditorActivity outer;
		public InnerTaskCallbackHandler(BaseVideoEditorActivity outer) {
			this.outer = outer;
		}
		@Override
		protected void onAsyGetTaskCompleted(Bundle currentTask) {
			Log.d(TAG, "+++ onAsyGetTaskCompleted() - bundle: " + currentTask);
			if(outer != null) {
				if(currentTask != null) {
					// The activity's class loader is needed so that getParcelable can rebuild the
					// TaskState stored in the reply.
					currentTask.setClassLoader(outer.getClassLoader());
					outer.mCurrentTaskBundle = currentTask;
				} else {
					// A null reply becomes an empty bundle, so updateCurrentTask still runs its
					// no-task branch and marks INIT_TASK done.
					outer.mCurrentTaskBundle = new Bundle();
				}

				outer.updateCurrentTask();
				Log.d(TAG, "--- onAsyGetTaskCompleted()");
			}
		}
		
		public void finish() {
			outer = null;
		}
	}
    
}
