/*
 * Runs the main editing page for a highlight video. It loads a VideoEditorProject into a
 * ZeroEditingPreviewPlayerImpl, shows the preview on a HighlightView texture, and hosts a picker
 * list (clips, theme, music, smart trim, two shuffles) under a title field. onCreate sets up the
 * player and helpers, onResume reuses the session project or starts an asynchronous load, and
 * onPause saves when auto-save applies, stops and releases. Player and UI events go through
 * onStateChanged, which turns each PlayerState into visibility changes, menu enabling, screen-on
 * flags and audio focus. Picker results return through onActivityResult, and the Done button
 * starts an ExportHelper export whose callbacks either restore the UI or finish the activity.
 */
package com.htc.videohighlights.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.htc.framework.settings.provider.SettingsWrapper;
import com.htc.lib1.cc.widget.ActionBarItemView;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcEditText;
import com.htc.lib1.cc.widget.HtcEmptyView;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.cc.widget.HtcPopupContainer;
import com.htc.videohighlights.CollaboratorSelectActivity;
import com.htc.videohighlights.GPpicker.ZoeLibraryMusicPicker;
import com.htc.videohighlights.MusicPickerActivity;
import com.htc.videohighlights.SequentialPickerActivity;
import com.htc.videohighlights.ThemePickerActivity;
import com.htc.videohighlights.VideoHighlightActivity;
import com.htc.videohighlights.fragment.picker.ThemeMapping;
import com.htc.videohighlights.fragment.ui.dialog.LoadingProgress;
import com.htc.videohighlights.fragment.ui.dialog.QuitEditDialog;
import com.htc.videohighlights.fragment.view.HighlightView;
import com.htc.videohighlights.fragment.view.VideoGestureEventView;
import com.htc.videohighlights.layout.ContentMaskLayout;
import com.htc.videohighlights.pref.UserPreference;
import com.htc.videohighlights.util.ExportCallback;
import com.htc.videohighlights.util.ExportHelper;
import com.htc.videohighlights.util.ObbListenerHelper;
import com.htc.videohighlights.util.PlayListHelper;
import com.htc.videohighlights.util.ViewUtils;
import com.htc.videohighlights.widget.HighlightActionBarExt;
import com.htc.videohighlights.widget.VHCheckBox;
import com.htc.videohighlights.widget.VHProgressBar;
import com.htc.zero.bi.BiUtils;
import com.htc.zeroediting.R;
import com.htc.zeroediting.ZeroEditingPreviewPlayerImpl;
import com.htc.zeroediting.ZeroEditingPreviewPlayerListenerLibApi;
import com.htc.zeroediting.ZeroParams;
import com.htc.zeroediting.export.ErrorCode;
import com.htc.zeroediting.playlist.SortType;
import com.htc.zeroediting.task.VideoEditorProject;
import com.htc.zeroediting.ui.AudioHelper;
import com.htc.zeroediting.util.FileUtils;
import com.htc.zeroediting.util.SystemUtils;
import com.htc.zeroediting.util.ThemeColorsUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * InflateParams is suppressed because several layouts below, including the main page, the title
 * row and the seek popup, are inflated with a null parent.
 */
@SuppressLint({ "InflateParams" })
public class MainPageFragment extends com.htc.videohighlights.widget.NetworkMonitorBaseFragment implements
		OnClickListener {

	final static String LOG_TAG = MainPageFragment.class.getSimpleName();

	// Receives ExportHelper callbacks for one export. Cancel, busy, low-storage and error
	// callbacks call afterSaveShareMenuItemClick so the Done button, pickers and video touches
	// become usable again. Completion or a handoff to background export finishes the activity
	// instead.
	private class InnerExportHelperListener implements ExportCallback {
		/**
		 * Draft id last reported by onUserSaveChange. While it is null, finishActivity finishes
		 * without setting a result.
		 */
		private String mUserSaveDraftId;

		@Override
		public void onUserCancel() {
			afterSaveShareMenuItemClick();
		}

		@Override
		public void onAnotherExportInProgress() {
			Log.d(LOG_TAG, "onAnotherExportInProgress");
			Toast.makeText(getActivity(), getActivity().getString(R.string.export_busy), Toast.LENGTH_LONG).show();
			afterSaveShareMenuItemClick();
		}

		@Override
		public void onDiskSizeNotEnough() {
			Log.d(LOG_TAG, "onDiskSizeNotEnough");
			Toast.makeText(getActivity(), getActivity().getString(R.string.out_of_storage), Toast.LENGTH_LONG).show();
			afterSaveShareMenuItemClick();
		}

		@Override
		public void onBackgroundExportStart() {
			Log.d(LOG_TAG, "onBackgroundExportStart");
			Toast.makeText(getActivity(), R.string.saving_toast_message, Toast.LENGTH_LONG).show();
			// The export keeps running after the activity finishes, so the toast is the only
			// feedback the user gets.
			finishActivity();
		}

		@Override
		public void onForegroundExportComplete(Uri uri) {
			Log.d(LOG_TAG, "onForegroundExportComplete - uri: " + uri);

            Toast.makeText(getActivity(), R.string.saved_toast_message, Toast.LENGTH_LONG).show();
            finishActivity();
		}

		@Override
		public void onError(ErrorCode errorCode) {
			Log.d(LOG_TAG, "onError " + errorCode);
			afterSaveShareMenuItemClick();
		}

		@Override
		public void onUserSaveChange(String draftId, boolean isVideo) {
			Log.d(LOG_TAG, "onUserSaveChange - draftId: " + draftId + "  saveVideo: " + isVideo);
			mUserSaveDraftId = draftId;
			// A draft-only save finishes at once. A video save waits for
			// onForegroundExportComplete or onBackgroundExportStart to finish the activity.
			if (!isVideo) {
				finishActivity();
			}
		}

		/**
		 * Returns the saved draft id to the caller under "project_id" with RESULT_OK when one is
		 * known, then finishes the hosting activity.
		 */
		private void finishActivity() {
			if (mUserSaveDraftId != null) {
				Intent intent = new Intent();
				intent.putExtra("project_id", mUserSaveDraftId);
				getActivity().setResult(android.app.Activity.RESULT_OK, intent);
			}
			getActivity().finish();
		}
	};

	// Set from FragmentInput.setCurrent in onCreate. onResume treats a null value as an
	// initialisation failure and shows a general-failure toast instead of loading.
	FragmentInput mInput;

	// Created with the fragment. It is initialised in onCreate and de-initialised in onDestroy, so
	// it outlives any single view hierarchy.
	final ZeroEditingPreviewPlayerImpl mPlayer = new ZeroEditingPreviewPlayerImpl();
	private ExportHelper mExportHelper;
	private ObbListenerHelper mObbListenerHelper;

	VHProgressBar mProgressBar = null;
	// Last known playhead in milliseconds. The STOP state compares it with the progress bar
	// maximum to tell whether playback reached the end, and then resets it to 0.
	long mCurrentPlayheadPosMs = 0;
	private RelativeLayout mLoading = null;
	private com.htc.videohighlights.widget.VHIconButton mBlockVideoViewp = null;
	// True from preSaveShareMenuItemClick until afterSaveShareMenuItemClick, while export is being
	// started. onClick ignores taps on the video while it is set.
	private boolean mBlockVideoViewFlag = false;
	private View mOSDComponentContainerP = null;
	LinearLayout mFocusView = null;
	private View mMainView = null;
	private HtcListView mMainPageListView = null;

	HtcEditText mAddTitleTextView = null;
	private MainPageListViewAdapter mMainPageListViewAdapter = null;
	private VideoGestureEventView mVideoGestureEventView = null;
	private View mPopupContent = null;
	HtcPopupContainer mSeekBarPopupWindow = null;
	TextView mCurrentTimePop = null;
	private boolean isPortrait = true;
	boolean mMute = false;
	int mLastProjectDuration = -1;
	// Cleared the first time the online-content alert is shown, so checkOnlineContentExist shows
	// it at most once per fragment instance.
	private boolean mFlagToCheckOnlineContentExist = true;
	View mCoverView = null;
	private View mVideoView = null;
	boolean toLeaveForExport = false;
	boolean isPlayToEnd = false;
	Toast mErrorToast = null;
	// Arms automatic preview start after a reload. Every picker, shuffle, theme and smart-trim
	// change sets it to true, and the ERROR state sets it to false. When it is false, onResume
	// hides the loading spinner immediately.
	boolean mAutoStartPreview = true;
	private Menu mMenu = null;
	private com.htc.videohighlights.widget.VHIconButton mToggleMuteBtn = null;
	private com.htc.videohighlights.widget.VHIconButton mPlayPauseToggleBtn = null;
	private com.htc.videohighlights.widget.VHIconButton mBraodcastReplayBtn = null;
	// True while a save or share is being started. It makes the back-up handler return early and
	// is passed negated as the menu-check flag to setPlaybackMenuEnabled.
	boolean mShareSavePressed = false;
	private ActionBarItemView mActionBarShareBtn = null;
	long mMusicStartTimeMs = 0;
	long mMusicEndTimeMs = 0;
	// True while the select-content mask is fading out. The fade-in path can then make the mask
	// visible again in the middle of a fade-out, and the fade-out path does not start a second
	// fade.
	boolean mContentMaskInFadeOutAnimation = false;
	// Chooses between the two option-menu resources in onCreateOptionsMenu. updateMenuByProject
	// sets it back to false once a project is loaded.
	private boolean mbShowClearMenu = false;
	// Decor-view background captured while in portrait, so that landscape can clear it and
	// portrait can put it back in onConfigurationChanged.
	private Drawable mThemeBackground = null;
	// mHaveSurfaceTexture and mPendingStartPreview work together: tryStartPreview records a
	// pending start when the project is valid but the texture is not ready yet, and
	// onSurfaceTextureAvailable then starts it.
	boolean mHaveSurfaceTexture = false;
	boolean mPendingStartPreview = false;
	private boolean mSeekingWhilePlaying = false;
	private HighlightView mHighLightView;
	ContentMaskLayout mSelectContentMask;
	RelativeLayout mPlayIconMask;
	private RelativeLayout mBraodcastIconMask;

	private HighlightActionBarExt mHighlightActionBar;

	VideoEditorProject mProject;
	String mProjectConfig;
	String mProjectQueryParam;
	private String mTitleInput;

	boolean isFromActivity;

	private final TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
		public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
			mHaveSurfaceTexture = true;
			Log.d(LOG_TAG, "onSurfaceTextureAvailable");

			// Handles the case where tryStartPreview ran before the TextureView had a surface. The
			// flag is cleared only after the start attempt.
			if (mPendingStartPreview) {
				Log.d(LOG_TAG, "onSurfaceTextureAvailable, PendingStartPreview");
				startPreview();
				mPendingStartPreview = false;
			}
		}

		public void onSurfaceTextureSizeChanged(
				SurfaceTexture surfaceTexture, int width, int height) {
		}

		// Waits for playback to stop before the surface goes away. After a pause the player is
		// polled up to 20 times at 10 ms, about 200 ms in total. If it still reports playing,
		// stopPlayback forces a stop. If nothing was playing, count stays 0 and the loop is
		// skipped.
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
			int count = 0;
			if (mPlayer.isPlaying()) {
				pausePreview();
				count = 20;
			}
			while (mPlayer.isPlaying()) {
				if (count <= 0) {
					stopPlayback();
					break;
				}
				--count;
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			mHaveSurfaceTexture = false;
			// Returning true tells the TextureView to release the SurfaceTexture itself, so
			// nothing may render into it after this point.
			return true;
		}

		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		}
	};

	// Registered on the system settings URI in onResume and unregistered in onPause. It keeps
	// mMute in step with the system music volume.
	private SettingsContentObserver mSettingsContentObserver = new SettingsContentObserver(new Handler());

	// Player callback sink bound to this fragment. onResume calls its onLoadProject directly when
	// the session already holds a project, and startPreview calls its onError when starting fails.
	private ZeroEditingPreviewPlayerListenerLibApi mPreviewPlayerListener = new PlayerListener(this);

	DialogInterface.OnClickListener mExitEditDialogPostiveListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			afterSaveShareMenuItemClick();
		}
	};

	DialogInterface.OnClickListener mExitEditDialogNegativeListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The dialog's toString is compared with QuitEditDialog.DONE_PRESSED to tell a quit
			// dialog opened from the Done flow apart. Only then does the negative button re-run
			// the share path, and it also locks the pickers when preview will auto-start.
			if (QuitEditDialog.DONE_PRESSED.equals(dialog.toString())) {
				// re-trigger Done menu click
				onShareButtonClick();
				if (mAutoStartPreview) {
					setEnablePickerClick(false);
				}
			}
		}
	};

	DialogInterface.OnCancelListener mExitEditDialogCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
		}
	};

	private AudioHelper mAudioHelper = null;
	LoadingProgress mLoadingProgress;
	private final Handler mUIHandler = new MainPageFragment.UiHandler(this);

	// Holds the fragment through a WeakReference, so delayed controller messages keep no strong
	// reference to it after it is destroyed.
	private static class UiHandler extends Handler {
		private final WeakReference<MainPageFragment> mVideoHighlightFragmentReference;

		public UiHandler(MainPageFragment fragment) {
			mVideoHighlightFragmentReference = new WeakReference<MainPageFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			MainPageFragment videoHighlightFragment = mVideoHighlightFragmentReference.get();
			// Drops the message when the fragment has been collected, has no controller manager,
			// or is not resumed, so a late 5-second auto-hide after onPause does nothing.
			if (videoHighlightFragment == null || videoHighlightFragment.mControllerMgr == null
					|| !videoHighlightFragment.isResumed()) {
				Log.i(LOG_TAG, "VideoHighlightFragment was null in UiHandler.handleMessage()");
				return;
			}

			switch (msg.what) {
				case INT_UI_ACTION_SHOW_CONTROLLER:
					Log.d(LOG_TAG, "[UIHandler]: UI_ACTION_SHOW_CONTROLLER");
					videoHighlightFragment.mControllerMgr.showController();
					break;
				case INT_UI_ACTION_HIDE_CONTROLLER:
					Log.d(LOG_TAG, "[UIHandler]: UI_ACTION_HIDE_CONTROLLER");
					if (videoHighlightFragment.mControllerMgr.hideController()) {

					}
					break;
				case INT_UI_ACTION_SHOW_AND_LOCK_CONTROLLER:
					Log.d(LOG_TAG, "[UIHandler]: UI_ACTION_SHOW_AND_LOCK_CONTROLLER");
					videoHighlightFragment.mControllerMgr.showAndLockController();
					break;
				case INT_UI_ACTION_SHOW_AND_UNLOCK_CONTROLLER:
					Log.d(LOG_TAG, "[UIHandler]: UI_ACTION_SHOW_AND_UNLOCK_CONTROLLER");
					videoHighlightFragment.mControllerMgr.showAndUnlockController();
					break;
				case INT_UI_ACTION_HIDE_AND_UNLOCK_CONTROLLER:
					Log.d(LOG_TAG, "[UIHandler]: UI_ACITON_HIDE_AND_UNLOCK_CONTROLLER");
					videoHighlightFragment.mControllerMgr.hideAndUnlockController();
					// Hide-and-unlock also asks to hide the navigation bar. setHideNavigationBar
					// only honours that in landscape.
					videoHighlightFragment.setHideNavigationBar(true);
					break;
				default:
					break;
			}
		}
	}

	// Message codes for UiHandler. sendShowHideMessage cancels only pending codes 1 and 2 before
	// it queues a new one.
	private final static int INT_UI_ACTION_SHOW_CONTROLLER = 1;
	private final static int INT_UI_ACTION_HIDE_CONTROLLER = 2;
	private final static int INT_UI_ACTION_SHOW_AND_LOCK_CONTROLLER = 3;
	private final static int INT_UI_ACTION_SHOW_AND_UNLOCK_CONTROLLER = 4;
	private final static int INT_UI_ACTION_HIDE_AND_UNLOCK_CONTROLLER = 5;

	private ControllerManager mControllerMgr = new ControllerManager();

	// Tracks whether the action bar may auto-hide. The lock variants set mEnableHideController,
	// and while it is false hideController returns false without hiding anything.
	private class ControllerManager {
		private boolean mEnableHideController = true;

		public void showAndLockController() {
			Log.i(LOG_TAG, "showAndLockController+-");
			this.mEnableHideController = false;
			this.showController();
		}

		public void showAndUnlockController() {
			Log.i(LOG_TAG, "showAndUnlockController+-");
			this.mEnableHideController = true;
			this.showController();
		}

		public void hideAndUnlockController() {
			Log.i(LOG_TAG, "hideAndUnlockController+-");
			this.mEnableHideController = true;
			this.hideController();
		}

		public boolean hideController() {
			Log.i(LOG_TAG, "hideController+-: mEnableHideController=" + mEnableHideController);
			if (!mEnableHideController) {
				return false;
			}
			if (null != mHighlightActionBar) {
				mHighlightActionBar.hide();
			}
			return true;
		}

		/**
		 * Each show also queues a HIDE_CONTROLLER message 5000 ms later. If the controller is
		 * locked when that message arrives, the hide is ignored. Earlier queued hides are not
		 * removed here.
		 */
		public void showController() {
			Log.i(LOG_TAG, "showController+-");
			if (null != mHighlightActionBar) {
				mHighlightActionBar.show();
			}
			if (mUIHandler != null) {
				Message timeOutMessage = new Message();
				timeOutMessage.what = INT_UI_ACTION_HIDE_CONTROLLER;
				mUIHandler.sendMessageDelayed(timeOutMessage, 5000);
			}
		}
	}

	private final View.OnClickListener mShareBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onShareButtonClick();
		}
	};

	private int mCurrentOrientation = Configuration.ORIENTATION_UNDEFINED;
	// GAIN only sets the flag. A permanent LOSS clears it and pauses a playing preview. Transient
	// loss changes nothing, so playback continues.
	private AudioManager.OnAudioFocusChangeListener mAfChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int FocusState) {
			switch (FocusState) {
			case AudioManager.AUDIOFOCUS_GAIN:
				if (!mHasAudeoFocus) {
					mHasAudeoFocus = true;
				}
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
				if (mHasAudeoFocus) {
					mHasAudeoFocus = false;
					if(mPlayer.isPlaying()) {
						pausePreview();
					}
				}
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				break;
			}
		}
	};
	// Set to true by requestAudioFocus even when the request is denied, so no new request is made
	// until abandonAudioFocus clears it.
	private boolean mHasAudeoFocus = false;
	private AudioManager mAudioManager = null;

	// Pushes the project's state into the list adapter. Row indices follow handleListViewClick: 0
	// clips, 1 theme, 2 music, 3 smart trim, 4 shuffle clips, 5 shuffle theme. Row 0 stays
	// enabled, and the others only when clips are selected.
	final void updateListView(VideoEditorProject project) {
		String title = null;
		int selectedClipCount = getUserSelectedItemCount(project);
		Log.d(LOG_TAG, "selectedClipCount: " + selectedClipCount);
		mMainPageListViewAdapter.setClipCount(selectedClipCount);
		// The duration shown is the music window in whole seconds, found by long division before
		// widening to float. For example, start 5000 and end 95500 give 90500 / 1000 = 90. With no
		// selected clips it is 0.
		mMainPageListViewAdapter.setVideoDuration(hasSelectContent() && selectedClipCount != 0
				? (mMusicEndTimeMs - mMusicStartTimeMs) / 1000L : 0.0f);
		mMainPageListViewAdapter.setSmartTrimChecked(project != null && project.isSmartTrim());
		// Everything is enabled first, and the per-row calls below narrow it down. The title field
		// is disabled again when there is no content.
		setEnablePickerClick(true);
		mMainPageListViewAdapter.setEnabled(0, true);
		mMainPageListViewAdapter.setEnabled(4, hasSelectContent());
		mMainPageListViewAdapter.setEnabled(1, hasSelectContent());
		mMainPageListViewAdapter.setEnabled(5, hasSelectContent());
		mMainPageListViewAdapter.setEnabled(2, hasSelectContent());
		mMainPageListViewAdapter.setEnabled(3, hasSelectContent());
		if (mAddTitleTextView != null && !hasSelectContent()) {
			mAddTitleTextView.setEnabled(false);
		}

		// The theme name is shown only while resumed and when the theme has a title resource.
		// Otherwise the adapter gets an empty string.
		ThemeMapping.ThemeInfo themeInfo = ThemeMapping.getThemeInfo(project != null ? project.getTheme() : null);
		if (themeInfo.getTitleRes() > 0 && isResumed()) {
			mMainPageListViewAdapter.setThemeName(getActivity().getResources().getString(themeInfo.getTitleRes()));
		} else {
			mMainPageListViewAdapter.setThemeName("");
		}

		// The adapter refresh and the background music-info lookup run only while resumed.
		// QueryMusicInfoTask refreshes the adapter again when it finishes.
		if (isResumed()) {
			mMainPageListViewAdapter.notifyDataSetChanged();
			new QueryMusicInfoTask(project, getActivity(), getResources())
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		// A title restored from saved state overrides the project title. An empty project title
		// leaves the field's current text unchanged.
		if (mTitleInput != null) {
			mAddTitleTextView.setText(mTitleInput);
		} else {
			if (project != null) {
				title = project.getTitle();
			}
			if (!TextUtils.isEmpty(title)) {
				mAddTitleTextView.setText(title);
			}
		}
	}

	// Restores project config, query parameter and title text from the saved bundle before calling
	// super. It then sets up audio, export, input, player and OBB helpers. The player listener
	// must be attached here because onResume may call it at once.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(LOG_TAG, "App onCreate: " + getActivity());
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("projectConfig")) {
				mProjectConfig = savedInstanceState.getString("projectConfig");
			}
			if (savedInstanceState.containsKey("projectQueryParam")) {
				mProjectQueryParam = savedInstanceState.getString("projectQueryParam");
			}
			if (savedInstanceState.containsKey("AddTitleTextView")) {
				mTitleInput = savedInstanceState.getString("AddTitleTextView");
			}
		}
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		mAudioManager = (AudioManager)getActivity().getSystemService(getActivity().AUDIO_SERVICE);

		Log.i(LOG_TAG, "Init player");
		BiUtils.sendBiData("summary", "enter");

		mExportHelper = new ExportHelper(getActivity());
		mInput = FragmentInput.setCurrent(getActivity());
		mPlayer.init(null, getActivity());
		mPlayer.setListener(mPreviewPlayerListener);

		mObbListenerHelper = new ObbListenerHelper(getActivity());
	}

	// Releases the player and detaches its listener, stops the mask animation, destroys the custom
	// action bar and then drops all view references through deInitUI.
	@Override
	public void onDestroy() {
		Log.d(LOG_TAG, "App onDestroy: " + getActivity());
		super.onDestroy();

		if (mPlayer != null) {
			mPlayer.deInit(null);
			mPlayer.setListener(null);
		}

		if (mSelectContentMask != null) {
			mSelectContentMask.stopAnimation();
		}

		if (mHighlightActionBar != null) {
			mHighlightActionBar.onDestory(getActivity());
			mHighlightActionBar = null;
		}

		deInitUI();

	}

	// Inflates the page, captures the theme background and builds the action bar. It then wires
	// the views and applies the initial orientation layout.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(LOG_TAG, "App onCreateView");
		if (inflater == null) {
			inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		super.onCreateView(inflater, container, savedInstanceState);

		mMainView = inflater.inflate(R.layout.vh_sense60_main_page, null);
		mThemeBackground = getActivity().getWindow().getDecorView().getBackground();

		mBlockVideoViewp = (com.htc.videohighlights.widget.VHIconButton) mMainView
				.findViewById(R.id.block_video_viewp);

		// Must run before initUI and configForOrientation, because configSystemUI calls methods on
		// mHighlightActionBar.
		configureActionBar();

		// Only ROTATION_0 counts as portrait. Any other rotation is laid out as landscape.
		if (SystemUtils.getRotation(getActivity()) == Surface.ROTATION_0) {
			isPortrait = true;
		} else {
			isPortrait = false;
		}
		initUI(getActivity(), mMainView, inflater, savedInstanceState);

		int o = isPortrait ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
		configForOrientation(o);
		mCurrentOrientation = o;

		return mMainView;
	}

	// Starts preview only when the project is valid and a surface exists. A valid project without
	// a surface sets mPendingStartPreview instead. An invalid project returns false and schedules
	// nothing.
	public boolean tryStartPreview() {
		Log.d(LOG_TAG, "startPreview, isProjectValid() =" + mPlayer.isProjectValid() + ", mHaveSurfaceTexture = " + mHaveSurfaceTexture);
		if (mPlayer.isProjectValid() && mHaveSurfaceTexture) {
			startPreview();
			return true;
		} else {
			if (mPlayer.isProjectValid()) {
				mPendingStartPreview = true;
			}
			return false;
		}
	}

	// A false return from ExportHelper.export puts the UI back straight away. Otherwise
	// InnerExportHelperListener decides what happens next.
	final void export() {
		if (!mExportHelper.export(mPlayer.getVideoProject(), mPlayer.getVideoEngine(), new InnerExportHelperListener(), mInput.isFromZero())) {
			afterSaveShareMenuItemClick();
		}
	}

	// Shows the cloud-content alert once, and only when all of these hold: the one-time flag is
	// still set, the project's event feed has online content, the page was opened from album
	// collection edit, and the shared setting is not false (it defaults to true). Ticking the
	// checkbox and pressing OK writes false, which suppresses the alert afterwards. Any exception,
	// including a null project, is logged and swallowed.
	final void checkOnlineContentExist() {
		try {
			Activity activity = getActivity();
			boolean hasOnlineContent = mProject.getEventFeed().hasOnlineContent();
			boolean isFromAlbumCollectionEdit = mInput.isFromAlbumCollectionEdit();

			Log.d(LOG_TAG, "checkOnlineContentExist -  mOneTimeFlagToCheckOnline: " + mFlagToCheckOnlineContentExist
					+ "  hasOnlineContent: " + hasOnlineContent + "  isFromAlbumCollectionEdit: "
					+ isFromAlbumCollectionEdit);

			if (!mFlagToCheckOnlineContentExist || !hasOnlineContent || !isFromAlbumCollectionEdit) {
				return;
			}

			if (!SettingsWrapper.Reader.getBoolean(activity.getContentResolver(), "com.htc.zeroediting.SHOW_ONLINE_ALERT", true)) {
				return;
			}
			Log.d(LOG_TAG, "checkOnlineContentExist - show alert");
			mFlagToCheckOnlineContentExist = false; // set false so it only trigger one time

			View dialogLayout = activity.getLayoutInflater().inflate(R.layout.vh_dlg_cloud_exist, null);
			final VHCheckBox protectCheckBox = (VHCheckBox) dialogLayout.findViewById(R.id.dlg_chkbox);

			HtcAlertDialog dialog = new HtcAlertDialog.Builder(activity).setTitle(R.string.vh_cloud_exist_title)
					.setView(dialogLayout).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (protectCheckBox != null && protectCheckBox.isChecked()) {
								SettingsWrapper.Writer.putBoolean(getActivity().getContentResolver(), "com.htc.zeroediting.SHOW_ONLINE_ALERT", false);
							}
						}
					}).create();
			dialog.show();
		} catch (Exception e) {
			Log.w(LOG_TAG, "", e);
		}
	}

	private void configureActionBar() {

		// Looks up the cancel icon by name in another package. getIdentifier returns 0 when no
		// such drawable exists.
		mHighlightActionBar = new HighlightActionBarExt(getActivity(), getActivity().getActionBar(), getActivity()
				.getResources().getIdentifier("icon_btn_cancel_dark", "drawable", "com.htc.zero"));
	}

	@Override
	public void onResume() {
		Log.d(LOG_TAG, "App onResume+");
		super.onResume();

		// May finish the activity when the projects folder cannot be reached. onResume still runs
		// the rest of its steps afterwards.
		checkDataAccessRightBeforeStart();

		getActivity().invalidateOptionsMenu();
		updateActionBar();

		setEnablePickerClick(true);
		
		updateMuteStatus();

		if (mInput == null) {
			cleanErrorToast();
			mErrorToast = Toast.makeText(getActivity(), getActivity().getString(R.string.general_failure),
					Toast.LENGTH_LONG);
			mErrorToast.show();
			Log.e(LOG_TAG, "Fail to initialize FragmentInput");
		} else {
			configForOrientation(getResources().getConfiguration().orientation);
			registerReceiver();
			mObbListenerHelper.resume();
			// Pickers stay locked until the project has loaded. The enable done a few lines above
			// only affects the case where mInput is null.
			setEnablePickerClick(false);

			// Reuses a project already held by the session and triggers the load callback
			// directly. Otherwise it shows the loading overlay, enters BUSY and starts an
			// asynchronous load from the input's query parameters.
			if (mInput.getSession().project != null) {
				mPlayer.setVideoProject(mInput.getSession().project);
				mPreviewPlayerListener.onLoadProject();
			} else {
				mLoadingProgress.show(getActivity());
				onStateChanged(PlayerState.BUSY);

				mPlayer.loadProject(mInput.getEventId(), mInput.getMediaProviderUri(), mInput.getWhere(),
						mInput.getWhereArgs(), mInput.getCollectionSourceType(), mInput.getCollectionType(),
						mInput.getCollectionID(), mInput.getAdditonUri(), mInput.getAdditionWhere(),
						mInput.getAdditionWhereArgs());
			}
			// When auto-start is off, the spinner is hidden at once instead of waiting for preview
			// to begin.
			if (!mAutoStartPreview) {
				mLoadingProgress.dismiss();
			}
			// Shows the cover over the video area without animation until playback replaces it.
			enableHighlightView(false, false);
			Log.d(LOG_TAG, "App onResume-");
		}
	}

	// A music stream volume of 0 forces mute whatever the stored preference says. Otherwise the
	// stored preference applies. For example, music volume 0 gives mMute true, and volume 7 gives
	// the value of "com.htc.videohighlight.pref.mute".
	private void updateMuteStatus() {
		AudioManager audioManager = (AudioManager) getActivity().getApplicationContext()
				.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager != null) {
			int musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			int ringtoneVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
			int systemVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);

			Log.i(LOG_TAG, "musicVolume=" + musicVolume + ", ringVolume=" + ringtoneVolume + ",systemVolume=" + systemVolume);
			boolean sysMuted = musicVolume == 0 ? true : false;
			if (sysMuted) {
				mMute = sysMuted;
			} else {
				mMute = UserPreference.getPreference(getActivity(), "com.htc.videohighlight.pref.mute");
			}
		} else {
			mMute = UserPreference.getPreference(getActivity(), "com.htc.videohighlight.pref.mute");
		}
	}

	@Override
	public void onPause() {
		Log.d(LOG_TAG, "App onPause+");
		super.onPause();
		if (mInput != null && mInput.isAutoSaveEvent()) {
			mPlayer.saveProject();
		}
		// Clears any half-started save or share, so the Done button and pickers are not left
		// disabled when the page comes back.
		afterSaveShareMenuItemClick();
		onStateChanged(PlayerState.STOP);
		mLoadingProgress.dismiss();
		QuitEditDialog.dismiss();
		if (mBraodcastIconMask != null && mBraodcastIconMask.getVisibility() == View.VISIBLE) {
			mBraodcastIconMask.setVisibility(View.INVISIBLE);
		}
		disableSaveMenu(false);
		// Clears the cover bitmap before the current video is released.
		updateCover(null);
		mPlayer.releaseCurrentVideo();
		unRegisterReciver();
		mExportHelper.release();
		mObbListenerHelper.pause();
		Log.d(LOG_TAG, "App onPause-");
	}

	// Removes pending show and hide messages so the newest request wins. Lock and unlock messages
	// are not removed. Hide-and-unlock goes out with no delay and every other code after 40 ms.
	final void sendShowHideMessage(int messageid) {
		if (mUIHandler != null) {
			mUIHandler.removeMessages(INT_UI_ACTION_SHOW_CONTROLLER);
			mUIHandler.removeMessages(INT_UI_ACTION_HIDE_CONTROLLER);
			Message timeOutMessage = new Message();
			timeOutMessage.what = messageid;
			// hide-and-unlock is sent at once, all other messages after a short delay
			mUIHandler.sendMessageDelayed(timeOutMessage, (INT_UI_ACTION_HIDE_AND_UNLOCK_CONTROLLER == messageid) ? 0 : 40);
		}
	}

	// Builds the Done button, the picker list with the title header, the seek popup, the loading
	// overlay, the masks, the video surface, the mute and play buttons and the progress bar, and
	// attaches their listeners.
	private void initUI(final Context context, View view, LayoutInflater inflater, Bundle savedInstanceState) {

		mActionBarShareBtn = new ActionBarItemView(context);
		mActionBarShareBtn.setIcon(R.drawable.icon_btn_done_dark);
		mActionBarShareBtn.setSupportMode(-2147483647);
		mActionBarShareBtn.setOnClickListener(mShareBtnOnClickListener);
		mActionBarShareBtn.setContentDescription(getResources().getString(R.string.menu_save));

		mMainPageListViewAdapter = new MainPageListViewAdapter(context);
		mMainPageListViewAdapter.setListClickListener(new ListItemIndexClickListener(this));

		HtcListItem mAddTitleListItem = (HtcListItem) inflater.inflate(R.layout.vh_main_page_add_title, null);
		mAddTitleTextView = (HtcEditText) mAddTitleListItem.findViewById(R.id.add_title_input);
		mAddTitleTextView.setSingleLine();
		// Caps the title at 40 characters.
		mAddTitleTextView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(40) });
		if (savedInstanceState != null && savedInstanceState.containsKey("AddTitleTextView")) {
			mAddTitleTextView.setText(savedInstanceState.getString("AddTitleTextView"));
		}
		mAddTitleTextView.addTextChangedListener(new TitleTextWatcher(this));

		mAddTitleTextView.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Consuming IME Done while the title is empty keeps the keyboard's default Done
				// handling from running. A non-empty title passes through.
				if ((mAddTitleTextView.getText().length() == 0) &&
						(actionId == EditorInfo.IME_ACTION_DONE)) {
					return true;
				}
				return false;
			}
		});
		mMainPageListView = (HtcListView) view.findViewById(R.id.sense60_listview);
		mMainPageListView.setFocusable(false);
		// The title row is added as a list header, so it scrolls with the picker rows.
		mMainPageListView.addHeaderView(mAddTitleListItem);
		mMainPageListView.setAdapter(mMainPageListViewAdapter);

		mMainPageListView.setOnItemClickListener(new ItemClickListener(this));

		mPopupContent = inflater.inflate(R.layout.vh_player_seekbar_popup_content, null);
		mSeekBarPopupWindow = new HtcPopupContainer(getActivity());
		mSeekBarPopupWindow.setAlignType(16777216);
		mSeekBarPopupWindow.setContentView(mPopupContent);
		mCurrentTimePop = (TextView) mPopupContent.findViewById(R.id.seekbar_popup_text);

		mLoading = (RelativeLayout) view.findViewById(R.id.loadingp);
		// Swallows every touch while the loading overlay is on screen, so nothing below it can be
		// tapped.
		mLoading.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		mLoadingProgress = new LoadingProgress(mLoading);
		Point size = new Point();
		getActivity().getWindowManager().getDefaultDisplay().getSize(size);

		mSelectContentMask = (ContentMaskLayout) view.findViewById(R.id.select_content_maskp);
		mPlayIconMask = (RelativeLayout) view.findViewById(R.id.play_status_maskp);
		mBraodcastIconMask = (RelativeLayout) view.findViewById(R.id.broadcast_maskp);

		mCoverView = view.findViewById(R.id.video_frame_viewp_cover);

		mVideoView = view.findViewById(R.id.video_frame_viewp);
		mVideoView.setVisibility(View.VISIBLE);
		if (null != mSelectContentMask) {
			mSelectContentMask.setOnClickListener(this);
		}

		mAudioHelper = new AudioHelper(getActivity());

		mOSDComponentContainerP = view.findViewById(R.id.portrait_controller_container);
		mFocusView = (LinearLayout) view.findViewById(R.id.video_frame_view_focus_p);
		mFocusView.setVisibility(View.VISIBLE);
		mFocusView.setFocusable(true);
		// Sending left and right focus back to itself keeps D-pad focus on the video area.
		mFocusView.setNextFocusLeftId(R.id.video_frame_view_focus_p);
		mFocusView.setNextFocusRightId(R.id.video_frame_view_focus_p);
		mFocusView.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean isFocus) {
				if (isFocus) {
					Log.d(LOG_TAG, "TABS onFocusChange=isFocus");
					if (mHighLightView != null) {
						// Gaining focus sends a synthetic DPAD_CENTER key-down to the highlight
						// view.
						mHighLightView.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
					}
				}
			}
		});

		mProgressBar = (VHProgressBar) view.findViewById(R.id.previewProgressBarp);

		View surfaceView = view.findViewById(R.id.video_viewp);
		// The click and surface listeners are attached only when the view is a HighlightView.
		// Otherwise mHaveSurfaceTexture stays false and tryStartPreview can only record a pending
		// start.
		if (surfaceView instanceof HighlightView) {
			mHighLightView = (HighlightView) surfaceView;
			mHighLightView.setOnClickListener(this);
			mHighLightView.setSurfaceTextureListener(mSurfaceTextureListener);
			Log.d(LOG_TAG, "TextureView used");
		}

		// Stays at -1 when the speaker drawable cannot be loaded. -1 is the value of
		// ViewGroup.LayoutParams.MATCH_PARENT, so the button body then fills its parent's height.
		int iconHeight = -1;
		Drawable iconDrawable = getResources().getDrawable(R.drawable.icon_btn_speaker_on_dark);
		if (iconDrawable != null) { // the mute button body takes the speaker icon's intrinsic height
			iconHeight = iconDrawable.getIntrinsicHeight();
		}

		RelativeLayout mute = (RelativeLayout) view.findViewById(R.id.highlight_volume_btn_body);
		if (mute != null) {
			ViewGroup.LayoutParams lp = mute.getLayoutParams();
			if (lp != null) {
				ZeroParams.setAsActionBtnWidth(mute, getActivity());

				lp.height = iconHeight; // force the height to be icon's intrinsicH
			}
		}
		mToggleMuteBtn = (com.htc.videohighlights.widget.VHIconButton) view.findViewById(R.id.highlight_volume_btn);
		mToggleMuteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the flag, then MUTE_UNMUTE stores it, applies it to the player and swaps
				// the icon.
				mMute = !mMute;
				onStateChanged(PlayerState.MUTE_UNMUTE);
			}
		});
		mToggleMuteBtn.setVisibility(View.VISIBLE);
		mToggleMuteBtn.setEnabled(true);

		if (null != mPlayIconMask) {
			mPlayPauseToggleBtn = (com.htc.videohighlights.widget.VHIconButton) mPlayIconMask.findViewById(R.id.play_status_btn);

			if (null != mPlayPauseToggleBtn) {
				mPlayPauseToggleBtn.setBackgroundResource(R.drawable.common_media_play_medium);
				mPlayPauseToggleBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The play button toggles between play, pause and resume through
						// togglePausePlayback, and then shows the play icon when allowed.
						togglePlayPauseState(true, false);
					}
				});
			}
		}

		if (null != mBraodcastIconMask) {
			Log.d(LOG_TAG, "EVHD mBraodcastShareBtn ");
			mBraodcastIconMask.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			if (null == mBraodcastReplayBtn) {
				mBraodcastReplayBtn = (com.htc.videohighlights.widget.VHIconButton) mBraodcastIconMask.findViewById(R.id.broadcast_replay_btn);
				if (null != mBraodcastReplayBtn) {
					mBraodcastReplayBtn.setText(R.string.end_replay);
					mBraodcastReplayBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							togglePlayPauseState(true, false);
						}
					});
				}
			}
			mBraodcastIconMask.setVisibility(View.INVISIBLE);
		}

		if (mProgressBar != null) {
			// Both gradient stops use the same category colour, which gives a solid fill. The
			// ClipDrawable reveals it from the left in proportion to progress.
			GradientDrawable ddx = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
					ThemeColorsUtils.getCategoryColorI(getActivity()),
					ThemeColorsUtils.getCategoryColorI(getActivity())
			});
			ddx.setGradientCenter(1f, 1f);
			ClipDrawable drawable = new ClipDrawable(ddx, Gravity.LEFT, ClipDrawable.HORIZONTAL);
			mProgressBar.setProgressDrawable(drawable);
			mProgressBar.setEventListener(new ProgressTextListener(this));
		}

		mVideoGestureEventView = (VideoGestureEventView) view.findViewById(R.id.body);
		mVideoGestureEventView.setGestureEventListener(new SeekGestureListener(this));
	}

	// Pauses during a drag and remembers that playback was running, so seekStop can resume it.
	public void seekStart() {
		Log.d(LOG_TAG, "seekStart");
		if (mPlayer.isPlaying()) {
			mSeekingWhilePlaying = true;
			pausePreview();
		}
	}

	// A target at or beyond the project duration stops playback and cancels the pending resume.
	// Any earlier target seeks and resumes if playback was running. For example, with a 30000 ms
	// project, seeking to 30000 goes to STOP and seeking to 12000 resumes at 12000.
	public void seekStop(long duration) {
		Log.d(LOG_TAG, "seekPreview at: " + duration);
		long pos = duration;

		if (pos >= mProject.getProjectDuration()) {
			mPlayer.stopPreview();
			onStateChanged(PlayerState.STOP);
			mSeekingWhilePlaying = false;
		} else {
			mPlayer.seekPreview(pos);
		}

		if (mSeekingWhilePlaying) {
			mSeekingWhilePlaying = false;
			resumePreview();
		}
	}

	// Copies the launch intent and clears FLAG_ACTIVITY_NEW_TASK, because a picker started in a
	// new task through startActivityForResult would return a cancelled result at once.
	private Intent getActivityIntent() {
		Intent i = new Intent(getActivity().getIntent());
		i.setFlags(i.getFlags() & (~Intent.FLAG_ACTIVITY_NEW_TASK));

		return i;
	}

	final void handleListViewClick(int position) {
		// Any load still in progress is cancelled before a picker action.
		mPlayer.cancelLoading();
		mLoadingProgress.dismiss();
		switch (position) {
		case 0: // click Clips
			Log.d(LOG_TAG, "launchCollaborator_clips");
			BiUtils.sendBiData("summary", "clips");
			Class<?> target = CollaboratorSelectActivity.class;
			VideoEditorProject videoProject = mPlayer.getVideoProject();
			// With clips already selected, the sequential picker opens; with none, the
			// collaborator picker opens. The result comes back under REQUEST_CONTENT_PICKER.
			int selectedClipCount = videoProject != null && videoProject.getUserSelectedUris() != null ? videoProject.getUserSelectedUris().length : 0;
			if (selectedClipCount > 0) {
				target = SequentialPickerActivity.class;
			}
			Intent i = getActivityIntent();
			i.setClass(getActivity(), target);
			i.putExtra("BI_NO_NEED_ORIGIN", true);
			getActivity().startActivityForResult(i, VideoHighlightActivity.REQUEST_CONTENT_PICKER);
			break;
		case 1: // click Theme
			String currentTheme = null;
			if (mPlayer != null && mPlayer.getVideoProject() != null) 
			{
				currentTheme = mPlayer.getVideoProject().getTheme();
			}
			
			Log.d(LOG_TAG," VideoHighlightMainPageListAdapter.ITEM_THEME_PICKER currentTheme: " + currentTheme);
			
			BiUtils.sendBiData("summary", "themes");
			
			Intent themeIntent = getActivityIntent();
			themeIntent.setClass(MainPageFragment.this.getActivity(), 
					ThemePickerActivity.class);
			themeIntent.putExtra("key_intent_ztheme", currentTheme);
			themeIntent.putExtra("BI_NO_NEED_ORIGIN", true);
			MainPageFragment.this.getActivity().startActivityForResult(themeIntent, VideoHighlightActivity.REQUEST_THEME_PICKER);
			break;
	    case 2: // click Music
			Log.d(LOG_TAG," VideoHighlightMainPageListAdapter.ITEM_MUSIC_PICKER");
			BiUtils.sendBiData("summary", "music");
			Intent mpIntent = getActivityIntent();
			mpIntent.setClass(MainPageFragment.this.getActivity(),
					MusicPickerActivity.class);
			mpIntent.putExtra("BI_NO_NEED_ORIGIN", true);
			MainPageFragment.this.getActivity().startActivityForResult(mpIntent, VideoHighlightActivity.REQUEST_MUSIC_PICKER);
			
			break;
		case 3: // click Smart Trim
			Log.d(LOG_TAG, "ITEM_SMART_TRIM");
			if (mMainPageListViewAdapter != null) {
				// Flips the checkbox in the adapter and passes the new value on, which reloads the
				// engine.
				final boolean isCheck = mMainPageListViewAdapter.getSmartTrimChecked();
				mMainPageListViewAdapter.setSmartTrimChecked(!isCheck);
				mMainPageListViewAdapter.notifyDataSetChanged();
				smartTrimChanged(isCheck ? false : true);
			}

			break;
		case 4: // click Shuffle Clips
			Log.d(LOG_TAG, "ITEM_CONTENT_PICKER_SHAFFLE");

			BiUtils.sendBiData("summary", "clip_shuffle");
			shuffleContent();

			break;
		case 5: // click Shuffle Theme
				Log.d(LOG_TAG, "ITEM_THEME_PICKER_SHAFFLE");

				BiUtils.sendBiData("summary", "theme_shuffle");
				// Picks a random theme from the current one. This row is enabled only while
				// content is selected, which implies a loaded project.
				setTheme(ThemeMapping.getRandomThemeUri(mPlayer.getVideoProject().getTheme()));

				break;
		}
	}

	// Stops and then enters BUSY, so the STOP layout does not override the loading state while the
	// video reloads.
	final void reloadVideoEngine() {
		onStateChanged(PlayerState.STOP);
		mLoadingProgress.show(getActivity());
		onStateChanged(PlayerState.BUSY);
		mPlayer.loadVideo();
	}

	// for CLIPS
	private void shuffleContent() {
		// Reorders the selected clips with SortType.SHUFFLE and reloads. It does nothing when no
		// clips are selected.
		if (hasSelectContent()) {
			setPlaybackMenuEnabled(hasSelectContent(), hasSelectContent(), !mShareSavePressed);
			removePlayIcon(false);
			setEnablePickerClick(false);
			mAutoStartPreview = true;
			PlayListHelper.setSelectUriByType(mPlayer.getVideoProject(), SortType.SHUFFLE);
			reloadVideoEngine();
		}
	}

	// for SMART_TRIMMED state
	private void smartTrimChanged(boolean isSmartTrim) {
		// Stores the new smart-trim flag on the project and reloads the engine with auto-start
		// armed. It does nothing without a project.
		VideoEditorProject videoProject = mPlayer.getVideoProject();
		if (videoProject != null) {
			videoProject.setSmartTrim(isSmartTrim);
			setPlaybackMenuEnabled(hasSelectContent(), hasSelectContent(), !mShareSavePressed);
			removePlayIcon(false);
			setEnablePickerClick(false);
			mAutoStartPreview = true;
			reloadVideoEngine();
		}
	}

	// Drops view references so nothing points at the old hierarchy after onDestroy. Code that runs
	// later checks most of these fields for null.
	private void deInitUI() {
		mMainView = null;
		mCoverView = null;
		mVideoView = null;
		mLoading = null;
		mPlayIconMask = null;
		mBraodcastIconMask = null;
		mSelectContentMask = null;
		mHighLightView = null;
		mProgressBar = null;
		mBlockVideoViewp = null;
		mFocusView = null;
		mToggleMuteBtn = null;
		mPlayPauseToggleBtn = null;
		mBraodcastReplayBtn = null;
	}

	// Clears the menu before inflating, so repeated invalidateOptionsMenu calls do not stack
	// items. The broadcast item is hidden here.
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.d(LOG_TAG, "App onCreateOptionsMenu");
		boolean isTvOn = false;

		if (menu != null) {
			menu.clear();
		}

		if (!mbShowClearMenu) {
			inflater.inflate(R.menu.vh_mainmenu, menu);
		} else {
			inflater.inflate(R.menu.vh_mainmenu_clear, menu);
		}

		mMenu = menu;

		MenuItem broadcastItem = mMenu.findItem(R.id.menu_broadcast);
		if (broadcastItem != null) {
			broadcastItem.setVisible(isTvOn);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		Log.d(LOG_TAG, "App onPrepareOptionsMenu");

		// The landscape-only group shows only in landscape, and only when not opened from zero.
		if (isPortrait) {
			menu.setGroupVisible(R.id.menu_group_landscape_only_2, false);
		} else if (!mInput.isFromZero()) {
			menu.setGroupVisible(R.id.menu_group_landscape_only_2, true);
		} else {
			menu.setGroupVisible(R.id.menu_group_landscape_only_2, false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The broadcast item runs the same Done or export path as the action-bar button.
		if (item.getItemId() == R.id.menu_broadcast) 
		{
			Log.d(LOG_TAG, "onOptionsItemSelected, MENU_SHARE");

			onShareButtonClick();
			return true;
		} else {
			Log.d(LOG_TAG, "onOptionsItemSelected, do nothing");

			return super.onOptionsItemSelected(item);
		}
	}

	// Does nothing when no clips are selected. Otherwise it locks the UI and starts export.
	final void onShareButtonClick() {
		if (hasSelectContent()) {
			BiUtils.sendBiData("summary", "done");
			preSaveShareMenuItemClick(true);
			onShareMenuItemClick(false);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		handleOnActivityResult(requestCode, resultCode, data);
	}

	private void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(LOG_TAG, "handleOnActivityResult, requestCode=" + requestCode + ", resultCode=" + resultCode);
		// Theme and music results only arm auto-start. A content-picker result arms auto-start
		// while clips remain; otherwise it stops playback and shows the select-content mask.
		switch (requestCode) {
		
		case VideoHighlightActivity.REQUEST_THEME_PICKER: // theme picker
		case VideoHighlightActivity.REQUEST_MUSIC_PICKER: // music picker
			mAutoStartPreview = true;
			break;
			
		case 1014: // google login, falls through
			if (resultCode != android.app.Activity.RESULT_OK) {
				Log.d(LOG_TAG, "REQUEST_GOOGLE_LOGIN not OK, finish now");
				getActivity().finish();
			}
		case 1015: // mobile network confirm, falls through
			if (resultCode != android.app.Activity.RESULT_OK) {
				Log.d(LOG_TAG, "REQUEST_MOBILE_NETWORK_CONFIRM not OK, finish now");
				getActivity().finish();
			}
		case VideoHighlightActivity.REQUEST_CONTENT_PICKER: // content picker
			Log.d(LOG_TAG, "[jordantrim]onActivityResult(): REQUEST_CONTENT_PICKER");
			if (hasSelectContent()) {
				Log.d(LOG_TAG, "onActivityResult, content picker, restart preview");
				mAutoStartPreview = true;
			} else {
				toggleReloadPlayStopState(false, false, true, false, false);
			}
			break;

		case 5001: // zero share
			if (resultCode == android.app.Activity.RESULT_OK) {
				Log.d(LOG_TAG, "ZERO_SHARE_REQUEST_CODE call finish activity");
				getActivity().finish();
			}
			break;
		}
	}

	// An empty URI is ignored. The typed title is copied into the project before the reload so it
	// survives the engine rebuild.
	private void setTheme(String themeUri) {
		if (!TextUtils.isEmpty(themeUri)) {
			Log.d(LOG_TAG, "setTheme restartPreviewPlay: " + themeUri);
			setEnablePickerClick(false);
			mPlayer.getVideoProject().setTheme(themeUri);
			mPlayer.getVideoProject().setTitle(mAddTitleTextView.getText().toString());
			mAutoStartPreview = true;
			reloadVideoEngine();
		}
	}

	@Override
	public void onClick(View event) {
		// Taps are ignored while the video area is blocked for export.
		if (isEnableTouchOnVideoView()) {
			return;
		}

		if (hasSelectContent()) {

			if (event.getId() == R.id.video_viewp) {
				Log.d(LOG_TAG, "onclick video_view");
				// In portrait a tap pauses playback, or presses the play button when stopped or
				// paused. In landscape it always presses the play button and then asks for the
				// controller to hide.
				if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
					if(mPlayer.isPlaying()) {
						togglePlayPauseState(true,false);
					} else {
						if (null != mPlayPauseToggleBtn) {
							mPlayPauseToggleBtn.performClick();
						}
					}
				} else {
					if (null != mPlayPauseToggleBtn) {
						mPlayPauseToggleBtn.performClick();
					}
					sendShowHideMessage(INT_UI_ACTION_HIDE_CONTROLLER);
				}

			}
		} else {
			// Without content, only a tap on the select-content mask matters, and in landscape it
			// asks for the controller to hide.
			if (event.getId() == R.id.select_content_maskp) {
				if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
					sendShowHideMessage(INT_UI_ACTION_HIDE_CONTROLLER);
				}
				Log.i(LOG_TAG, "There was a contnet mask on video view");
			}
		}
	}

	// Landscape hides the controller and lets it auto-hide later. Portrait shows it and locks it
	// visible.
	private void reconfigureVisibility(int ori) {
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			sendShowHideMessage(INT_UI_ACTION_HIDE_AND_UNLOCK_CONTROLLER);
		} else {
			sendShowHideMessage(INT_UI_ACTION_SHOW_AND_LOCK_CONTROLLER);
		}
	}

	// Resizes first, then sets system UI flags, then controller visibility, because the controller
	// messages depend on the action bar mode set in configSystemUI.
	private void configForOrientation(int ori) {
		updateVideoSize();
		configSystemUI(ori);
		reconfigureVisibility(ori);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		View mainView = getActivity().getWindow().getDecorView();
		super.onConfigurationChanged(newConfig);
		Log.d(LOG_TAG, "App onConfigurationChanged");
		// Captures the background in case onCreateView found none, before landscape clears it.
		if (mThemeBackground == null) {
			mThemeBackground = mainView.getBackground();
		}

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isPortrait = false;
			BiUtils.sendBiData("summary", "landscape");
			mainView.setBackground(null);
		} else {
			isPortrait = true;
			mainView.setBackground(mThemeBackground);
		}

		configForOrientation(newConfig.orientation);

		// A seek drag in progress is cancelled when the orientation actually changes.
		if (mCurrentOrientation != newConfig.orientation && mVideoGestureEventView != null) {
			mVideoGestureEventView.stopSeek();
		}
		mCurrentOrientation = newConfig.orientation;
		getActivity().invalidateOptionsMenu();
	}

	// enable=true hides the cover: it fades out when fadeIn is set and the cover is shown,
	// otherwise it is made invisible at once. enable=false shows a hidden cover, fading it in when
	// requested.
	final void enableHighlightView(boolean enable, boolean fadeIn) {
		Log.i(LOG_TAG, "enableHighlightView, enable = " + enable + ", animation = " + fadeIn);
		if (mCoverView == null) {
			Log.w(LOG_TAG, "mCoverView was NULL");
			return;
		}
		// A running fade is cleared first, so its end state cannot overwrite the visibility chosen
		// here.
		mCoverView.clearAnimation();
		if (enable) {
			if (fadeIn) {
				if (mCoverView.isShown()) {
					ViewUtils.fadeOut(mCoverView, 0.5, new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							if (null != mSelectContentMask) {
								mSelectContentMask.stopAnimation();
							}
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
						}
					}, true);
				}
			} else {
				mCoverView.setVisibility(View.INVISIBLE);
				if (fadeIn) {
					ViewUtils.fadeIn(mCoverView, 0.5, null, true);
				}
			}
		} else {
			if (!mCoverView.isShown()) {
				mCoverView.setVisibility(View.VISIBLE);
				if (fadeIn) {
					ViewUtils.fadeIn(mCoverView, 0.5, null, true);
				}
			}
		}
	}

	// Sets the cover image. A null bitmap clears it.
	final void updateCover(Bitmap coverBMP) {
		if (mCoverView != null) {
			ImageView coverView = (ImageView) mCoverView.findViewById(R.id.cover_image_viewp);
			if (coverView != null) {
				Log.w(LOG_TAG, "coverView setImageBitmap " + coverBMP);
				coverView.setImageBitmap(coverBMP);
			} else {
				Log.w(LOG_TAG, "coverView was null");
			}
		}
	}

	// Central handler for player and UI states. Each branch sets gesture enabling, masks, the
	// controller container, the navigation bar, the keep-screen-on flag and audio focus.
	public void onStateChanged(PlayerState state) {
		Log.d(LOG_TAG, "onStateChanged = " + state);
		switch (state) {
		// Seeking stays disabled until playback starts. The menu switches away from the clear
		// variant once a project exists.
		case LOADED:
			if (mVideoGestureEventView != null) {
				mVideoGestureEventView.setEnable(false);
			}
			updateMenuByProject();
			break;
		// Keeps the screen on, takes audio focus, enables seek gestures and hides the portrait
		// controls while playing.
		case PLAYING:
			if (getActivity() != null && getActivity().getWindow() != null) {
				getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			requestAudioFocus();
			if (mVideoGestureEventView != null) {
				mVideoGestureEventView.setEnable(true);
			}
			mOSDComponentContainerP.setVisibility(View.INVISIBLE);
			setHideNavigationBar(true);
			removePlayIcon(false);
			break;
		// Shows the play icon, releases the screen-on flag and audio focus, and shows the controls
		// again.
		case PAUSE:
			togglePlayPauseState(false, false);
			if (getActivity() != null && getActivity().getWindow() != null) {
				getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			abandonAudioFocus();
			mOSDComponentContainerP.setVisibility(View.VISIBLE);
			setHideNavigationBar(false);
			break;
		case STOP:
			if (mPlayIconMask != null) {
				mPlayIconMask.clearAnimation();
			}
			if (mVideoGestureEventView != null) {
				mVideoGestureEventView.setEnable(false);
			}
			// End of video means the bar has a positive maximum equal to the last playhead. For
			// example, max 30000 with playhead 30000 shows the replay mask, while playhead 12000
			// shows the normal stopped layout.
			boolean reachVideoEnd = (mProgressBar != null && mProgressBar.getMax() > 0
					&& mProgressBar.getMax() == mCurrentPlayheadPosMs) ? true : false;
			if (isPlayToEnd || reachVideoEnd) {
				isPlayToEnd = false;
				toggleReloadPlayStopState(false, false, !hasSelectContent(), false, true);
				mOSDComponentContainerP.setVisibility(View.INVISIBLE);
				if (mVideoGestureEventView != null) {
					mVideoGestureEventView.setEnable(false);
				}
			} else {
				// The normal stop shows the select mask only without clips, and enables seek
				// gestures only when clips exist.
				boolean showMask = !hasSelectContent();
				toggleReloadPlayStopState(false, false, showMask, false, false);
				mOSDComponentContainerP.setVisibility(showMask ? View.INVISIBLE : View.VISIBLE);
				if (mVideoGestureEventView != null) {
					mVideoGestureEventView.setEnable(!showMask);
				}
				setHideNavigationBar(false);
			}
			mCurrentPlayheadPosMs = 0;
			if (mProgressBar != null) {
				mProgressBar.setProgress(0);
			}
			if (getActivity() != null && getActivity().getWindow() != null) {
				getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			abandonAudioFocus();
			break;
		case ERROR:
			// Turns off auto-start so the next load does not play by itself, and undoes a
			// half-started share.
			mAutoStartPreview = false;
			mLoadingProgress.dismiss();
			mCurrentPlayheadPosMs = 0;
			if (mProgressBar != null) {
				mProgressBar.setProgress(0);
			}

			toLeaveForExport = false;
			if (mShareSavePressed) {
				afterSaveShareMenuItemClick();
			}
			if (getActivity() != null && getActivity().getWindow() != null) {
				getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			abandonAudioFocus();
			setEnablePickerClick(false);
			break;
		// Hides every play icon, disables the playback menus and shows the cover with a fade while
		// loading.
		case BUSY:
			if (mVideoGestureEventView != null) {
				mVideoGestureEventView.setEnable(false);
			}
			removePlayIcon(false);
			setPlaybackMenuEnabled(false, false, !mShareSavePressed);
			enableHighlightView(false, true);
			break;
			
		case MUTE_UNMUTE:
			Log.d(LOG_TAG, "MUTE_UNMUTE_STATE: " + mMute);
			AudioManager audioManager = (AudioManager) getActivity().getApplicationContext()
			.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager != null) {
				int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				// Unmuting while the music stream is at 0 raises it one step and shows the volume
				// UI. The observer and updateMuteStatus both treat zero volume as muted.
				if (volume == 0 && !mMute) {
					audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
							AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_VIBRATE);
				}
			}

			// Stores the choice and applies it to the player. The icon and accessibility text are
			// updated only while resumed.
			UserPreference.setPreference(getActivity(), "com.htc.videohighlight.pref.mute", mMute);
			mPlayer.enableMute(mMute);
			if (mToggleMuteBtn != null && isResumed()) {
				int res = mMute ? R.drawable.icon_btn_speaker_off_dark : R.drawable.icon_btn_speaker_on_dark;
				mToggleMuteBtn.setIconDrawable(getActivity().getResources().getDrawable(res));
				if (mMute) {
					mToggleMuteBtn.setContentDescription(getResources().getString(R.string.talkback_volume_off));
				} else {
					mToggleMuteBtn.setContentDescription(getResources().getString(R.string.talkback_volume_on));
				}
			}
			break;
		default:
			break;
		}
	}

	private void updateMenuByProject() {
		if (mPlayer.getVideoProject() != null && mbShowClearMenu) {
			mbShowClearMenu = false;
			getActivity().invalidateOptionsMenu();
		}
	}

	// True only when a project exists and has at least one user-selected URI.
	final boolean hasSelectContent() {
		VideoEditorProject project = mPlayer.getVideoProject();
		boolean hasSelectedUris = project != null && getUserSelectedItemCount(project) > 0;

		return hasSelectedUris;
	}

	// Counts selected URIs. A null project or a null URI array counts as 0.
	private int getUserSelectedItemCount(VideoEditorProject project) {
		int userSelectedItemCount = 0;
		if (project == null) {
			Log.d(LOG_TAG, "project is null, return SelectedItemCount = " + userSelectedItemCount);
		} else if (project.getUserSelectedUris() != null) {
			userSelectedItemCount = project.getUserSelectedUris().length;
		}

		return userSelectedItemCount;
	}

	private void startPreview() {
		// Starts playback at position 0. A nonzero result is passed to the listener's onError and
		// the player is stopped.
		int result = mPlayer.startPreview(mHighLightView, 0);
		if (result != 0) {
			Log.w(LOG_TAG, "Cannot start preview: " + result);
			if (mPreviewPlayerListener != null) mPreviewPlayerListener.onError(12);
			mPlayer.stopPreview();
			onStateChanged(PlayerState.STOP);
		}
	}

	// Pauses when playing, starts from the beginning when stopped, and resumes otherwise, which
	// covers the paused state.
	public void togglePausePlayback() {
		Log.d(LOG_TAG, "togglePausePlayback isPlaying=" + mPlayer.isPlaying() + "  isStopped="+ mPlayer.isStopped());
		if (mPlayer.isPlaying()) {
			pausePreview();
		} else if (mPlayer.isStopped()) {
			startPreview();
		} else {
			resumePreview();
		}
	}

	// A nonzero result from resumePreview falls back to a full stop.
	private void resumePreview() {
		int result = mPlayer.resumePreview();
		if (result == 0) {
			onStateChanged(PlayerState.PLAYING);
		} else {
			Log.w(LOG_TAG, "Cannot resume preview: " + result);
			mPlayer.stopPreview();
			onStateChanged(PlayerState.STOP);
		}
	}

	// isSwitch toggles playback; otherwise playback only pauses. Without fade-out, the play icon
	// fades in only when clips exist, the broadcast mask and seek popup are not showing, and the
	// icon is not already visible.
	final void togglePlayPauseState(boolean isSwitch, boolean isFadeOut) {
		if (isSwitch) {
			togglePausePlayback();
		} else {
			if(mPlayer.isPlaying()) {
				pausePreview();
			}
		}

		if (!isFadeOut) {
			if (mPlayIconMask != null
					&& hasSelectContent()
					&& ((mBraodcastIconMask != null && mBraodcastIconMask.getVisibility() == View.VISIBLE) || (mSeekBarPopupWindow != null && mSeekBarPopupWindow
							.isShown())) == false && mPlayIconMask.getVisibility() != View.VISIBLE) {
				mPlayIconMask.setVisibility(View.VISIBLE);
				ViewUtils.fadeIn(mPlayIconMask, 0.5, null, true);
			}
		} else {
			if (mPlayIconMask.getVisibility() == View.VISIBLE) {
				ViewUtils.fadeOut(mPlayIconMask, 0.5, new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						if (null != mSelectContentMask) {
							mSelectContentMask.stopAnimation();
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}
				}, true);
			}
		}

	}

	// Hides the select-content mask and the play icon, either at once or after a fade whose end
	// callback sets GONE. It also hides a visible broadcast mask.
	private void removePlayIcon(boolean isFadeOut) {
		if (null != mSelectContentMask) {
			if (isFadeOut) {
				ViewUtils.fadeOut(mSelectContentMask, 0.5, new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						if (mSelectContentMask != null) {
							mSelectContentMask.setVisibility(View.GONE);
						}
					}
				}, true);
			} else {
				mSelectContentMask.setVisibility(View.GONE);
			}
		}

		if (null != mPlayIconMask) {
			if (isFadeOut) {
				ViewUtils.fadeOut(mPlayIconMask, 0.5, new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {

						if (mPlayIconMask != null) {
							mPlayIconMask.setVisibility(View.GONE);
						}
					}
				}, true);
			} else {
				mPlayIconMask.setVisibility(View.GONE);
			}
		}
		if ((null != mBraodcastIconMask) && (mBraodcastIconMask.getVisibility() == View.VISIBLE)) {
			mBraodcastIconMask.setVisibility(View.INVISIBLE);
		}
	}

	final void toggleReloadPlayStopState(boolean isPrepared, boolean reload, boolean showMask, boolean isFadeOut,
			boolean showReplayMask) {
		toggleReloadPlayStopState(isPrepared, reload, showMask, isFadeOut, showReplayMask, null);
	}

	// Only a playing or paused player is stopped, so STOP is not signalled twice for an idle
	// player.
	private void stopPlayback() {
		if (mPlayer.isPlaying() || mPlayer.isPaused()) {
			mPlayer.stopPreview();
			onStateChanged(PlayerState.STOP);	
		}
	}

	// With isPrepared false, it stops playback and then shows either the select-content mask
	// (showMask) or the play or replay icon. With isPrepared true, it clears the icons and either
	// reloads the engine (reload) or tries to start preview. The reload flag matters only in the
	// prepared branch.
	final void toggleReloadPlayStopState(boolean isPrepared, boolean reload, boolean showMask, boolean isFadeOut,
			boolean showReplayMask, String maskString) {
		if (!isPrepared) {
			// Read before stopping, because stopPlayback changes the player state and the value
			// decides whether the cover fades in below.
			boolean isPlaying = mPlayer.isPlaying();
			stopPlayback();

			if (showMask) {
				setPlaybackMenuEnabled(false, false, !mShareSavePressed);
				if (mPlayIconMask != null && mPlayIconMask.getVisibility() == View.VISIBLE) {
					Animation animation = mPlayIconMask.getAnimation();
					if (animation != null) {
						animation.cancel();
					}
					mPlayIconMask.setVisibility(View.INVISIBLE);
				}

				// Fading in restarts the mask even in the middle of a fade-out, and clears the
				// fade-out flag so the fade-out end callback does not hide it afterwards.
				if (isFadeOut) {
					if (mSelectContentMask != null
							&& (mSelectContentMask.getVisibility() != View.VISIBLE || mContentMaskInFadeOutAnimation)) {
						mSelectContentMask.setVisibility(View.VISIBLE);
						mContentMaskInFadeOutAnimation = false;
						ViewUtils.fadeIn(mSelectContentMask, 1, new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								if (null != mSelectContentMask) {
									mSelectContentMask.stopAnimation();
								}
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
							}
						}, true);
					}
				} else {
					mSelectContentMask.setVisibility(View.VISIBLE);
				}

				HtcEmptyView emptyMsg = (HtcEmptyView) mSelectContentMask.findViewById(R.id.user_to_select_content_txt);
				emptyMsg.setVisibility(View.VISIBLE);
				// Text priority: an explicit maskString, then the select-content prompt when there
				// is no content and the fragment is resumed, otherwise no text at all.
				if (!TextUtils.isEmpty(maskString)) {
					Log.d(LOG_TAG, "mSelectContentMask message: " + maskString);
					emptyMsg.setText(maskString.toUpperCase(Locale.getDefault()));
				} else if (!hasSelectContent() && isResumed()){
					emptyMsg.setText(getActivity().getResources().getString(R.string.notify_user_to_select_content).toUpperCase(Locale.getDefault()));
				} else {
					emptyMsg.setVisibility(View.INVISIBLE);
				}

				if (null != mBraodcastIconMask) {
					if (mBraodcastIconMask.getVisibility() == View.VISIBLE) {
						mBraodcastIconMask.setVisibility(View.INVISIBLE);
					}
				}
			} else {
				// Playback menus are enabled only with content and while the loading overlay is
				// not showing.
				setPlaybackMenuEnabled(hasSelectContent() && !mLoadingProgress.isShowing(),
						hasSelectContent() && !mLoadingProgress.isShowing(), !mShareSavePressed);
				if ((mSelectContentMask != null) && (mSelectContentMask.getVisibility() == View.VISIBLE)
						&& !mContentMaskInFadeOutAnimation) {
					if (isFadeOut) {
						mContentMaskInFadeOutAnimation = true;
						ViewUtils.fadeOut(mSelectContentMask, 1, new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								if (mSelectContentMask != null)
									mSelectContentMask.setVisibility(View.GONE);
								mContentMaskInFadeOutAnimation = false;
							}
						}, true);
					} else {
						mSelectContentMask.setVisibility(View.GONE);
					}
				}
				// The cover is shown again, with a fade only when playback was running at entry.
				if (isPlaying) {
					enableHighlightView(false, isFadeOut);
				} else {
					enableHighlightView(false, false);
				}
				// Without a replay request, the play icon returns and the broadcast mask hides.
				// With one, the broadcast mask is preferred and the play icon is used only when
				// that mask does not exist.
				if (!showReplayMask) {
					if (isFadeOut) {
						if (null != mPlayIconMask && mPlayIconMask.getVisibility() != View.VISIBLE) {
							mPlayIconMask.setVisibility(View.VISIBLE);
							ViewUtils.fadeIn(mPlayIconMask, 0.5, null, true);
						}
					} else {
						if (!mLoadingProgress.isShowing() && null != mPlayIconMask) {
							mPlayIconMask.setVisibility(View.VISIBLE);
						}
					}

					if (null != mBraodcastIconMask) {
						mBraodcastIconMask.setVisibility(View.INVISIBLE);
					}
				} else {
					if (null != mBraodcastIconMask) {
						mBraodcastIconMask.setVisibility(View.VISIBLE);
					} else if (null != mPlayIconMask) {
						mPlayIconMask.setVisibility(View.VISIBLE);
					}
				}
			}
		} else {
			removePlayIcon(false);
			if (reload) {
				setEnablePickerClick(false);
				reloadVideoEngine();
				mAutoStartPreview = true;
			} else {
				tryStartPreview();
			}
		}
	}

	private void registerReceiver() {

		// Observes the whole Settings.System tree including descendants, so volume changes reach
		// SettingsContentObserver.
		getActivity().getContentResolver().registerContentObserver(android.provider.Settings.System.CONTENT_URI, true, mSettingsContentObserver);
	}

	private void unRegisterReciver() {
		getActivity().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
	}

	// Disables the Done button, marks a save as in progress and blocks video touches, which also
	// locks the pickers.
	protected void preSaveShareMenuItemClick(boolean isShare) {
		if (mActionBarShareBtn != null) {
			mActionBarShareBtn.setEnabled(false);
		}
		mShareSavePressed = true;
		enableTouchOnVideoView(false);
	}

	// Reverses preSaveShareMenuItemClick. It re-enables Done, playback menus, pickers and video
	// touches and rebuilds the options menu.
	private void afterSaveShareMenuItemClick() {
		mShareSavePressed = false;
		if (null != mActionBarShareBtn) {
			mActionBarShareBtn.setEnabled(true);
		}
		setPlaybackMenuEnabled(hasSelectContent(), hasSelectContent(), true);
		getActivity().invalidateOptionsMenu();
		enableTouchOnVideoView(true);
		toLeaveForExport = false;
	}

	private void onShareMenuItemClick(boolean isShare) {
		Log.d(LOG_TAG, "Share onMenuItemClick");
		// With isPrepared false, this stops playback and fades in the play icon or the select
		// mask. The export then runs from the stopped state.
		toggleReloadPlayStopState(false, true, !hasSelectContent(), true, false);
		onStateChanged(PlayerState.BUSY);
		setEnablePickerClick(false);
		export();
	}

	// Effective enablement is the first flag ANDed with whether a project exists. The third flag
	// decides whether Done, mute and the menu items follow it.
	final void setPlaybackMenuEnabled(boolean isFirstCircumstanceReady, boolean isSecondCircumstanceReady, boolean isCheckMenus) {

		boolean isCircumstancePrepared = false;
		if (mPlayer.getVideoProject() != null) {
			isCircumstancePrepared = true;
		}

		setPlaybackMoreMenuEnabled(isFirstCircumstanceReady && isCircumstancePrepared, isCheckMenus);
	}

	private void setPlaybackMoreMenuEnabled(boolean enabledPartialFlag, boolean enabledAllFlag) {

		Log.d(LOG_TAG, "setPlaybackMoreMenuEnabled, enabledPartialFlag=" + enabledPartialFlag);
		Log.d(LOG_TAG, "setPlaybackMoreMenuEnabled, enabledAllFlag=" + enabledAllFlag);

		// Everything uses the AND of both flags. For example, partial true with all false disables
		// Done, mute and the menu items and resets the progress bar to 0.
		enabledAllFlag &= enabledPartialFlag;
		if (null != mActionBarShareBtn) {
			mActionBarShareBtn.setEnabled(enabledAllFlag);
		}

		if (null != mToggleMuteBtn) {
			mToggleMuteBtn.setEnabled(enabledAllFlag);
		}

		if (mProgressBar != null) {
			if (!enabledAllFlag) {
				mProgressBar.setProgress(0);
			}
		}

		if (mMenu == null) {
			return;
		}

		for (int i = 0; i < mMenu.size(); ++i) {
			final MenuItem item = mMenu.getItem(i);
			final int itemId = item.getItemId();
			boolean isTvOn = false;

			if (itemId == R.id.menu_save) {
				if (!isTvOn) {
					// must be VH MLHD
					Log.d(LOG_TAG, "VH MLHD isTvOn = " + isTvOn + ", enable save");
					item.setEnabled(enabledPartialFlag & enabledAllFlag);
				}
				continue;
			}
			
			// The broadcast item is skipped, so its enabled state is left alone.
			if (itemId == R.id.menu_broadcast) {
				continue;
			}

			item.setEnabled(enabledPartialFlag & enabledAllFlag);
		}
	}

	private void checkDataAccessRightBeforeStart() {
		try {
			// Any exception from resolving the projects root finishes the activity.
			FileUtils.getProjectsRootDir();
		} catch (Exception e) {
			Log.d(LOG_TAG, "can't access project folder, kill myself", e);
			getActivity().finish();
		}
	}

	private void pausePreview() {
		mPlayer.pausePreview();
		onStateChanged(PlayerState.PAUSE);
	}

	private void updateVideoSize() {
		Log.d(LOG_TAG, "updateVideoSize");
		ViewGroup.LayoutParams cp = mCoverView.getLayoutParams();
		ViewGroup.LayoutParams lp = mLoading.getLayoutParams();
		ViewGroup.LayoutParams vp = mVideoView.getLayoutParams();

		if (isPortrait) {
			// Portrait height is 0.5625 of the landscape screen height. For example, 1920 gives
			// (int) 1080.0 = 1080. Landscape uses the full value. Cover, loading overlay and video
			// area get the same height.
			int videoHeight = (int) (ZeroParams.getLandscapeScreenH(getActivity()) * 0.5625f);
			cp.height = videoHeight;
			lp.height = videoHeight;
			vp.height = videoHeight;
		} else {
			int videoHeight = ZeroParams.getLandscapeScreenH(getActivity());
			cp.height = videoHeight;
			lp.height = videoHeight;
			vp.height = videoHeight;
		}

		mCoverView.setLayoutParams(cp);
		mLoading.setLayoutParams(lp);
		mVideoView.setLayoutParams(vp);
	}
	
	// Enables or disables every picker row and the title field together. It does nothing before
	// the adapter exists.
	public void setEnablePickerClick(boolean enabled) {
		if (mMainPageListViewAdapter != null) {
			Log.d(LOG_TAG, " setEnablePickerClick: " + enabled);
			mMainPageListViewAdapter.setAllEnable(enabled);
			mMainPageListViewAdapter.notifyDataSetChanged();
			if (mAddTitleTextView != null) {
				mAddTitleTextView.setEnabled(enabled);
			}
		}
	}

	// Acts only while resumed. Portrait always shows the bars, and landscape hides them whenever
	// the player is playing, whatever was requested. Exceptions from the window are logged.
	private void setHideNavigationBar(boolean isHideNavigation) {
		Log.d(LOG_TAG, "KKNavBar: setHideDecoration=" + isHideNavigation);
		if (isResumed()) {
			if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
				isHideNavigation = false;
			} else if (mPlayer.isPlaying()) {
				isHideNavigation = true;
			}

			try {
				View mainView = getActivity().getWindow().getDecorView();
				int currentVisibility = mainView.getSystemUiVisibility();
				int newVisibility = isHideNavigation ?
						(currentVisibility | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN) :
						(currentVisibility & ~(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN));
				mainView.setSystemUiVisibility(newVisibility);
			} catch (Exception e) {
				Log.d(LOG_TAG, "setHideDecoration exception = " + e);
			}
		}
	}

	private void configSystemUI(int orientation) {
		boolean defaultNavHideState = false;
		View mainView = getActivity().getWindow().getDecorView();
		int options = mainView.getSystemUiVisibility();
		// Layout flags let content extend under the system bars in both orientations. Only the
		// hide flags change between them.
		options |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
		mainView.setSystemUiVisibility(options);

		switch (orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			// Portrait turns off full-screen and shows the navigation bar. Landscape turns on
			// full-screen and requests hiding the bar.
			mHighlightActionBar.setTransparentEnabled(false);
			mHighlightActionBar.setFullScreenEnabled(false);
			setHideNavigationBar(defaultNavHideState);
			mainView.setOnSystemUiVisibilityChangeListener(null);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			mHighlightActionBar.setTransparentEnabled(false);
			mHighlightActionBar.setFullScreenEnabled(true);
			setHideNavigationBar(!defaultNavHideState);
			break;
		}
	}

	// Returns true when the key is consumed. Media play and pause keys act only with content and
	// no loading overlay, and back, stop and escape act like the up button. Enter, D-pad and
	// volume keys are not consumed.
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		Log.d(LOG_TAG, "onKeyDown keyCode  = " + keyCode);
		boolean isKeyCanceled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
		case KeyEvent.KEYCODE_MEDIA_PLAY:
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
			if (hasSelectContent() && !mLoadingProgress.isShowing()) {
				if (mPlayer.isPlaying()) {
					togglePlayPauseState(true, false);
				} else {
					if (null != mPlayPauseToggleBtn) {
						mPlayPauseToggleBtn.performClick();
					}
				}
			}
			Log.d(LOG_TAG, "remoteController, EKEYCODE_MEDIA_PLAY_PAUSE");
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			Log.d(LOG_TAG, "KEYCODE_DPAD not handle now");
			isKeyCanceled = false;
			break;

		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_MEDIA_STOP:
		case KeyEvent.KEYCODE_ESCAPE:
			if (null != mHighlightActionBar) {
				mHighlightActionBar.performBackUpClick();
			}
			break;

		case KeyEvent.KEYCODE_ENTER:
			if (mFocusView != null && mFocusView.isFocused()) {
				Log.d(LOG_TAG, "TABS onClick=true mFocusView");
				if (mHighLightView != null) {
					mHighLightView.performClick();
				}
			}
			isKeyCanceled = false;
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// Volume keys hide the controller and open the volume panel at the current rotation,
			// but are still passed on.
			sendShowHideMessage(INT_UI_ACTION_HIDE_CONTROLLER);
			if (mAudioHelper != null) {
				int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
				mAudioHelper.popupBottomVolumePanel(0, rotation);
			}
			isKeyCanceled = false;
			break;
		default:
			isKeyCanceled = false;
			break;
		}
		return isKeyCanceled;
	}

	// Losing focus, for example to a dialog, shows the controller and locks it. Regaining focus in
	// landscape lets it hide again.
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.d(LOG_TAG, "onWindowFocusChanged=" + hasFocus);
		if (!hasFocus) {
			sendShowHideMessage(INT_UI_ACTION_SHOW_AND_LOCK_CONTROLLER);
		} else {
			if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				sendShowHideMessage(INT_UI_ACTION_HIDE_AND_UNLOCK_CONTROLLER);
			}
		}
	}

	// Enabling hides the blocker view, dismisses the loading overlay and brings back the play icon
	// when a hidden broadcast mask exists. Disabling shows the blocker. Pickers follow the same
	// flag.
	private void enableTouchOnVideoView(boolean enable) {
		Log.d(LOG_TAG, "enableTouchOnVideoView = " + enable);
		int visibility = View.VISIBLE;
		if (enable) {
			mBlockVideoViewFlag = false;
			visibility = View.GONE;
			mLoadingProgress.dismiss();
			if (mPlayIconMask != null) {
				if (mBraodcastIconMask != null && mBraodcastIconMask.getVisibility() != View.VISIBLE) {
					mPlayIconMask.setVisibility(View.VISIBLE);
				}
			}
		} else {
			mBlockVideoViewFlag = true;
		}
		if (mBlockVideoViewp != null) {
			mBlockVideoViewp.setVisibility(visibility);
		}

		setEnablePickerClick(enable);
	}

	// Returns true while video touches are blocked. onClick returns early on true.
	final boolean isEnableTouchOnVideoView() {
		if (!mBlockVideoViewFlag) {
			Log.d(LOG_TAG, "isEnableTouchOnVideoView = " + false);
		}

		return mBlockVideoViewFlag;
	}

	// Sets every item except broadcast to the opposite of disable. It does nothing when no menu
	// has been created.
	private void disableSaveMenu(boolean disable) {
		if (mMenu == null || mMenu.size() == 0) {
			return;
		}

		for (int i = 0; i < mMenu.size(); ++i) {
			final MenuItem item = mMenu.getItem(i);
			final int itemId = item.getItemId();
			boolean isTvOn = false;

			if (itemId == R.id.menu_save) {
				if (!isTvOn) {
					// must be VH MLHD
					item.setEnabled(!disable);
				}
				continue;
			}
		
			if (itemId == R.id.menu_broadcast) {
				continue;
			}
			
			item.setEnabled(!disable);
		}
	}

	private void updateActionBar() {
		String titleString = getActivity().getResources().getString(R.string.vh_actionbar_title_2);
		// Back does nothing while a save is in progress. Without content it finishes, and
		// otherwise it pauses and asks through QuitEditDialog.
		HighlightActionBarExt.BackUpClickListener backUpListener = new HighlightActionBarExt.BackUpClickListener() {
			@Override
			public void onClick() {
				if(mShareSavePressed) {
					return;
				}
				if (!hasSelectContent()) {
					getActivity().finish();
				} else {
					onStateChanged(PlayerState.PAUSE);
					QuitEditDialog.show(getActivity(), new QuitEditConfirmClickListener(MainPageFragment.this), new QuitEditCancelClickListener(MainPageFragment.this), new QuitEditDialogCancelListener(MainPageFragment.this));
				}
			}
		};

		mHighlightActionBar.setRightView(R.id.vh_main_page_share_btn, mActionBarShareBtn);
		mHighlightActionBar.updateTitleText(titleString);
		mHighlightActionBar.setBackUpOnClickListener(backUpListener);
	}

	final void cleanErrorToast() {
		if (null != mErrorToast) {
			mErrorToast.cancel();
			mErrorToast = null;
		}
	}

	// Requests focus only when the flag is clear. The flag is set even when the request is denied.
	private void requestAudioFocus() {
		if (!mHasAudeoFocus && mAudioManager != null) {
			Log.i(LOG_TAG, "Request audio focus");
			int status = mAudioManager.requestAudioFocus(mAfChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			if (status != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				Log.i(LOG_TAG, "request audio focus fail. " + status);
			}
			mHasAudeoFocus = true;
		}
	}

	// Abandons focus only when the flag is set, and clears it whatever status is returned.
	final void abandonAudioFocus() {
		if (mHasAudeoFocus && mAudioManager != null) {
			Log.i(LOG_TAG, "Abandon audio focus");
			int status = mAudioManager.abandonAudioFocus(mAfChangeListener);
			if (status != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				Log.i(LOG_TAG, "abandon audio focus fail. " + status);
			}
			mHasAudeoFocus = false;
		}
	}

	// Resolves the music title and artist off the main thread and pushes them into the adapter. A
	// null project gives a null result, which onPostExecute ignores.
	private final class QueryMusicInfoTask extends AsyncTask<Void, Void, String[]> {
		final String LOG_TAG = QueryMusicInfoTask.class.getSimpleName();

		final VideoEditorProject mProject;
		final Context mContext;
		final Resources mRes;

		public QueryMusicInfoTask(VideoEditorProject project,
										   Context context, Resources resources) {
			mProject = project;
			mContext = context;
			mRes = resources;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			String title = null;
			String artist = null;
			if (mProject != null) {
				String selectMusic = mProject.getUserSelectedMusic();
				Log.d(LOG_TAG, "getUserSelectedMusic: " + selectMusic);
				// With neither user nor engine music, the title stays null and the artist stays
				// null.
				if (TextUtils.isEmpty(selectMusic) && TextUtils.isEmpty(mProject.getEngineSelectedMusic())) {
					title = null;
				} else if (ZoeLibraryMusicPicker.isZoeMusic(selectMusic)) {
					title = ZoeLibraryMusicPicker.getZoeMusicName(selectMusic);
					artist = mRes.getString(R.string.vh_music_picker_zoe);
					Log.d(LOG_TAG, "isZoeMusic " + selectMusic);
				} else if (TextUtils.isEmpty(selectMusic)){
					ThemeMapping.ThemeInfo themeInfo = ThemeMapping.getThemeInfo(mProject.getTheme());
					if (themeInfo.getTitleRes() > 0) {
						title = mRes.getString(themeInfo.getTitleRes());
					} else {
						title = "";
					}
					artist = mRes.getString(R.string.vh_music_picker_zoe);
				} else {
					// A user-picked track is looked up by URI, and title and artist are read from
					// the returned array.
					String[] info = FileUtils.getTrackInfoByUri(mContext, selectMusic);
					title = info[FileUtils.TRACK_INFO_TITLE];
					artist = info[FileUtils.TRACK_INFO_ARTIST];
				}
				Log.d(LOG_TAG, "title=" + title + " artist=" + artist);
				return new String[] {title, artist};
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// The adapter is updated only for a result with at least two entries. The list redraws
			// only while resumed.
			if (mMainPageListViewAdapter != null && result != null && result.length > 1) {
				mMainPageListViewAdapter.setMusicTitle(result[0]);
				mMainPageListViewAdapter.setMusicArtist(result[1]);

				if (isResumed()) {
					mMainPageListViewAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	// Keeps mMute in step with the music stream. Volume reaching 0 mutes, and any nonzero volume
	// while muted unmutes. Each change goes through MUTE_UNMUTE.
	private class SettingsContentObserver extends ContentObserver {
		public SettingsContentObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			if (uri != null) {
				AudioManager manager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
				if (manager != null) {
					int volume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
					Log.d(LOG_TAG, "onChange volume=" + volume + ", mMute=" + mMute);
					if (!mMute && volume == 0) {
						mMute = true;
						onStateChanged(PlayerState.MUTE_UNMUTE);
					} else if (mMute && volume != 0) {
						mMute = false;
						onStateChanged(PlayerState.MUTE_UNMUTE);
					}
				}
			}
		}
	}

	public void setParams(boolean isFromActivity) {
		this.isFromActivity = isFromActivity;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saves title, config and query parameter only when a project is set. onCreate and initUI
		// read them back under the same keys.
		if (mProject != null) {
			outState.putString("AddTitleTextView", mProject.getTitle());
			outState.putString("projectConfig", mProject.serializeProjectConfig());
			outState.putString("projectQueryParam", mProject.serializeProjectQueryParam());
		}
	}

	// States passed to onStateChanged. MUTE_UNMUTE is an action rather than a playback state.
	static enum PlayerState {
		LOADED,
		PLAYING,
		STOP,
		PAUSE,
		ERROR,
		BUSY,
		MUTE_UNMUTE
	}
}
