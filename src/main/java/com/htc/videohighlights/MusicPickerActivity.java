/*
 * Lets the user choose background music for the loaded video project, writing each choice straight
 * into the project while keeping a snapshot of the earlier settings so Back or Cancel can revert
 * them. Picks from the list and results returned from the search or trim screens both go through
 * saveMusicToXML and then onMusicPickerClicked, which refreshes the list from the project's
 * current music. MusicSetting takes the snapshot when the project first loads, or restores it from
 * saved state, and is parcelled across recreation. Recent-music lists are written to files on
 * pause, or right away when a pick arrives while the screen is paused.
 */
package com.htc.videohighlights;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.htc.videohighlights.GPpicker.ZoeLibraryMusicPicker;
import com.htc.videohighlights.fragment.picker.BasePicker;
import com.htc.videohighlights.fragment.picker.MusicItem;
import com.htc.videohighlights.fragment.picker.MusicPicker;
import com.htc.videohighlights.fragment.ui.dialog.MainLoading;
import com.htc.videohighlights.util.IntentHelper;
import com.htc.videohighlights.widget.VHFooter;
import com.htc.zero.bi.BiUtils;
import com.htc.zero.bi.PageNameProvider;
import com.htc.zeroediting.R;
import com.htc.zeroediting.task.VideoEditorProject;
import com.htc.zeroediting.task.ZeroEngineCallback;
import com.htc.zeroediting.task.ZeroEngineGateway;
import com.htc.zeroediting.task.ZeroEngineResult;
import com.htc.zeroediting.task.ZeroEngineResultCode;
import com.htc.zeroediting.util.FileUtils;

import java.util.ArrayList;

public class MusicPickerActivity extends BasePickerActivity implements PageNameProvider {

	static final String TAG = MusicPickerActivity.class.getSimpleName();

	private MusicPicker mMusicPicker;

	/**
	 * True between onResume and onPause; onMusicPickerClicked writes the recent lists itself only
	 * when this is false, because onPause will not run again to do it.
	 */
	private boolean mIsResumed;

	/**
	 * Snapshot of the project's music fields taken before any change; null until the project loads
	 * or saved state supplies it, and while null restoreSetting does nothing.
	 */
	private MusicSetting mMusicSetting;
	
	/**
	 * Last intent passed to onActivityResult, whatever its request code, kept so
	 * onLoadProjectSuccess can apply it again once the project is loaded.
	 */
	private Intent intentData;

	/** A callback of user click actions to music list */
	private BasePicker.PickerListener mListener = new BasePicker.PickerListener() {
		// extras[0] must be a MusicItem or the cast throws; passing the inverse of the mute flag
		// keeps the project's current video-audio choice unchanged.
		@Override
		public void onSingleItemSelect(String category, String itemPath, Object... extras) {
			// keep the current video audio setting of the project
			saveMusicItemToXML((MusicItem) extras[0],
					MusicPickerActivity.this, !mVideoProject.isVideoAudioMute());
			onMusicPickerClicked();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BiUtils.sendBiData("music_top", "enter");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mIsResumed = true;
		mMusicPicker.restoreRecentMusic(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		mIsResumed = false;
		mMusicPicker.onStop();

		// Recent lists are saved every time the screen leaves the foreground.
		saveRecentMusics2SDCard(mMusicPicker);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Group Menu.FIRST and id Menu.FIRST + 3 are what onOptionsItemSelected matches to start
		// the search.
		MenuItem searchItem = menu.add(Menu.FIRST, Menu.FIRST + 3, 2, R.string.search_hint);
		Drawable drawable = getResources().getDrawable(R.drawable.icon_btn_search_light);
		// mutate() gives this drawable its own state so the white tint does not spread to other
		// drawables loaded from the same resource.
		drawable.mutate().setColorFilter(0xffffffff, PorterDuff.Mode.SRC_IN);
		searchItem.setIcon(drawable);
		searchItem.setEnabled(true);
		searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Items outside group Menu.FIRST are ignored, yet true is returned for every item.
		if (item.getGroupId() == android.view.Menu.FIRST) {
			int itemId = item.getItemId();
			switch (itemId) {
			case (android.view.Menu.FIRST + 3):
				// The search screen is started with REQUEST_MUSIC and gets the current music,
				// project duration and the inverse of the mute flag; its result returns through
				// onActivityResult into parseTrimResult.
				BiUtils.sendBiData("music_top", "search");
				/*
				 * Pass the parameters into intent
				 */
				IntentHelper.launchMusicSearch(this, VideoHighlightActivity.REQUEST_MUSIC,
						mVideoProject.getUserSelectedMusic(), null,

						false, 0, true, mVideoProject.getProjectDuration(), !mVideoProject.isVideoAudioMute());
				break;
			}
		}
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Same key that createContentView reads back after recreation.
		outState.putParcelable("KEY_MUSIC_SETTING", mMusicSetting);
	}

	@Override
	protected void onBackUpClick(View v) {
		// The toolbar back button reverts the project like Cancel.
		restoreSetting();
		BiUtils.sendBiData("music_top", "back");
		finish();
	}

	@Override
	protected View createContentView(final LayoutInflater inflater, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.vh_leveltwo2_test, null);

		// Built here so createBasePicker and the lifecycle methods can use it; until then
		// mMusicPicker is null.
		mMusicPicker = new MusicPicker(this, null, rootView, mListener);

		// reverse the footer sequence in landscape
		VHFooter footer = (VHFooter) rootView.findViewById(R.id.music_footer);
		if (footer != null) {
			footer.ReverseLandScapeSequence(true);
		}

		// OK
		View okbtn = rootView.findViewById(R.id.done_button);
		okbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// OK only closes the screen, because each pick has already been written to the
				// project.
				BiUtils.sendBiData("music_top", "ok");
				finish();
			}
		});

		// Cancel
		View cancelbtn = rootView.findViewById(R.id.cancel_button);
		cancelbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BiUtils.sendBiData("music_top", "cancel");
				// Cancel writes the snapshot back before closing, undoing every pick made on this
				// screen.
				restoreSetting();
				finish();
			}
		});

		// Restoring the old snapshot keeps Cancel reverting to the settings from before the screen
		// was first opened, since onLoadProjectSuccess builds a new one only while this is null.
		if (savedInstanceState != null)
			mMusicSetting = (MusicSetting) savedInstanceState.getParcelable("KEY_MUSIC_SETTING");

		return rootView;
	}

	@Override
	protected BasePicker createBasePicker() {
		return mMusicPicker;
	}

	@Override
	protected BasePicker.PickerListener createPickerListener() {
		return mListener;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key acts like Cancel and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			restoreSetting();
			BiUtils.sendBiData("music_top", "back");
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLoadProjectSuccess() {
		// Applies a result that came in before the project was ready.
		if (intentData != null)
			parseTrimResult(intentData);

		// An empty music group list makes the engine load, and on success this method runs again;
		// the loading dialog is closed in the callback or, when groups already exist, right away.
		if (ZoeLibraryMusicPicker.ZOE_MUSIC_GROUPS.size() <= 0) {
			ZeroEngineGateway.getInstance(this).loadVideoEngine(mVideoProject, new ZeroEngineCallback() {
				@Override
				public void onCallback(final ZeroEngineResult result) {
					if (result.code == ZeroEngineResultCode.SUCCESS) {
						onLoadProjectSuccess();
					}
					else {
						Log.d(TAG, "initGridViewFromProject　is fail");
					}
					MainLoading.dismiss();
				}
			});
		} else {
			MainLoading.dismiss();
		}

		// Errors from the picker check or from building the snapshot are logged and swallowed,
		// which can leave mMusicSetting null so that revert does nothing.
		try {
			Log.e(TAG, "going to checkAfterProjectLoaded");
			mMusicPicker.checkAfterProjectLoaded(mVideoProject.getTheme(), true);

			// Only the first load takes the snapshot; later calls keep it.
			if (mMusicSetting == null)
				mMusicSetting = new MusicSetting(mVideoProject);
		} catch (Exception e) {
			Log.e(TAG, "updatePickers CRITICAL error");
		}
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {

		Log.d(TAG, "onActivityResult, requestCode=" + reqCode + ", resultCode=" + resultCode);

		// Stored before the request code and result are checked.
		this.intentData = data;

		switch (reqCode) {
		case VideoHighlightActivity.REQUEST_MUSIC:
		case VideoHighlightActivity.REQUEST_TRIM: {
			Log.d(TAG, "[devtrim]onActivityResult(): " + reqCode);
			// The result is applied now only when it is RESULT_OK with data and the project is
			// loaded; otherwise onLoadProjectSuccess may apply the stored intent later.
			if (resultCode == RESULT_OK) {
				if (data != null && mVideoProject != null) {
					parseTrimResult(data);
				}
			}
			break;
		}
		default:
			break;
		}
		
	}

	/**
	 * With no extras the defaults stay: null path, start and end 0, and no video audio, so the
	 * project's music is cleared and its video audio muted.
	 */
	private void parseTrimResult(Intent data) {
		/*
		 * Get parts from intent.
		 */
		String musicpath = null;
		boolean use_video_audio = false;
		long startTime = 0;
		long endTime = 0;

		Bundle bundle = data.getExtras();
		if (bundle != null) {
			musicpath = bundle.getString("USER_SELECTED_FILE_PATH");
			startTime = bundle.getLong("TRIMMING_AUDIO_START_TIME");
			endTime = bundle.getLong("TRIMMING_AUDIO_END_TIME");
			use_video_audio = bundle.getBoolean("OPTION_INCLUDE_SOURCE_AUDIO");
		}

		Log.d(TAG, "REQUEST_TRIM userSelectedMusic = " + musicpath + " startTimeMs = " + startTime + " endTimeMs = "
				+ endTime + " includeVideoAudio = " + use_video_audio);

		// Passing a null theme leaves the project's theme as it is.
		saveMusicToXML(null, musicpath, startTime, endTime, use_video_audio);
		onMusicPickerClicked();
	}

	final void restoreSetting() {
		if (mMusicSetting != null)
			mMusicSetting.restoreMusicSetting(mVideoProject);
	}

	private void saveRecentMusics2SDCard(MusicPicker picker) {
		// The Zoe recent list is saved as the picker holds it.
		FileUtils.saveRecentMusic2SDCard("zeo_recent.txt", picker.getZoeRecentMusic(),
				picker.getZoeRecentMusicStartTime(), picker.getZoeRecentMusicEndTime());

		ArrayList<String> myRecentMusic = picker.getMyRecentMusic();
		ArrayList<Long> myRecentMusicStartTime = picker.getMyRecentMusicStartTime();
		ArrayList<Long> myRecentMusicEndTime = picker.getMyRecentMusicEndTime();
		MusicItem theme = picker.getCurrentMusic();
		if (theme != null && !theme.isZoeMusic()) {
			// The current non-Zoe music goes first in the personal list, stored by title for a
			// default theme and by path otherwise, with its trim times at the same index.
			myRecentMusic.add(0, theme.isDefaultTheme() ? theme.getTitle() : theme.getPath());
			myRecentMusicStartTime.add(0, Long.valueOf(theme.getMusicStartTime()));
			myRecentMusicEndTime.add(0, Long.valueOf(theme.getMusicEndTime()));
		}

		FileUtils.saveRecentMusic2SDCard("my_recent.txt", myRecentMusic,
				myRecentMusicStartTime, myRecentMusicEndTime);
	}

	/*
	 * Write the music setting into the project.
	 */
	public void saveMusicToXML(String theme, String musicpath, long startTime, long endTime, boolean useVideoAudio) {
		VideoEditorProject project = mVideoProject;

		// Nothing is written when no project is loaded.
		if (project != null) {
			Log.d("saveMusicToXML", "saveMusicToXML ");
			Log.d("saveMusicToXML", "[devtrim] saveMusicToXML startime = " + startTime + " endtime = " + endTime
					+ " use_video_audio = " + useVideoAudio + " music path = " + musicpath);

			if (project != null) {
				if (theme != null) {
					project.setTheme(theme);
				}
				project.setUserSelectedMusic(musicpath);
				project.setMusicStartTime(startTime);
				project.setMusicEndTime(endTime);
				// The project stores a mute flag, the inverse of the use-audio argument.
				project.setVideoAudioMute(!useVideoAudio);
			}
		}
	}

	final void onMusicPickerClicked() {
		// A throwaway item carrying the project's current music path lets the picker refresh its
		// list to match the project.
		MusicItem item = new MusicItem("Theme");
		item.setPath(mVideoProject.getCurrentMusic());

		Log.d(TAG, "+++ onMusicPickerClicked - music: " + item);
		mMusicPicker.updateMusicListNow(item);
		// Covers a pick made while paused, such as a result delivered before onResume, since
		// onPause has already saved the lists.
		if (!mIsResumed)
			saveRecentMusics2SDCard(mMusicPicker);
	}

	public void saveMusicItemToXML(MusicItem selectedItem, Context context, boolean use_video_audio) {
		String musicpath = null;
		long startTime = selectedItem.getMusicStartTime();
		long endTime = selectedItem.getMusicEndTime();

		// A default theme stores a null path, which clears any user-chosen music.
		if (selectedItem.isDefaultTheme())
			musicpath = null;
		else
			musicpath = selectedItem.getPath();

		saveMusicToXML(null, musicpath, startTime, endTime, use_video_audio);
	}

	@Override
	protected void onStatusBarTap() {
		// Scrolls only when the base picker is a MusicPicker.
		if (mBasePicker instanceof MusicPicker) {
			Log.d(TAG, "get status bar tap event, scroll to top");
			((MusicPicker) mBasePicker).scrollToTop();
		}
	}

	// just exit when load project error occurs
	@Override
	public void onEmptyProjectError() {
		Log.d(TAG, " onEmptyProjectError finish");
		finish();
	}

	/***
	 * PageNameProvider Implementation *
	 ***/
	@Override
	public String getPageName() {
		// Same page name used as the category in the BiUtils calls above.
		return "music_top";
	}

	/**
	 * Copy of the project's music settings that can be parcelled; fields are package-private and
	 * read and written directly.
	 */
	static class MusicSetting implements Parcelable {

		String theme;
		String path;
		String engineSelectPath;
		int gainMode;
		long suggestedSegemnt;
		int beatDetectionOption;
		long startTime;
		long endTime;
		boolean videoAudioMute;
		boolean isChronological;
		long lastMediaTime;

		/**
		 * Must read in exactly the order writeToParcel writes; booleans come back from ints where
		 * 1 means true.
		 */
		MusicSetting(Parcel in) {
			theme = in.readString();
			path = in.readString();
			engineSelectPath = in.readString();
			gainMode = in.readInt();
			suggestedSegemnt = in.readLong();
			beatDetectionOption = in.readInt();
			startTime = in.readLong();
			endTime = in.readLong();
			videoAudioMute = in.readInt() == 1 ? true : false;
			isChronological = in.readInt() == 1 ? true : false;
			lastMediaTime = in.readLong();
		}

		public MusicSetting(VideoEditorProject project) {
			saveMusicSetting(project);
		}

		/**
		 * Copies seven project fields: theme, user and engine music paths, start and end times,
		 * mute flag and chronological order; restoreMusicSetting writes back the same seven.
		 */
		public void saveMusicSetting(VideoEditorProject project) {
			theme = project.getTheme();
			path = project.getUserSelectedMusic();
			engineSelectPath = project.getEngineSelectedMusic();
			startTime = project.getMusicStartTime();
			endTime = project.getMusicEndTime();
			videoAudioMute = project.isVideoAudioMute();
			isChronological = project.isChronological();
		}

		public void restoreMusicSetting(VideoEditorProject project) {
			if (project != null) {
				project.setTheme(theme);
				project.setUserSelectedMusic(path);
				project.setEngineSelectedMusic(engineSelectPath);
				project.setMusicStartTime(startTime);
				project.setMusicEndTime(endTime);
				project.setVideoAudioMute(videoAudioMute);
				project.setChronological(isChronological);
			}
		}

		/**
		 * Android uses CREATOR to rebuild MusicSetting from the parcel in onSaveInstanceState.
		 */
		public static final Parcelable.Creator<MusicSetting> CREATOR = new MusicSettingCreator();

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Writes all eleven fields in the order the Parcel constructor reads them, with booleans
		 * as 1 or 0.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(theme);
			dest.writeString(path);
			dest.writeString(engineSelectPath);
			dest.writeInt(gainMode);
			dest.writeLong(suggestedSegemnt);
			dest.writeInt(beatDetectionOption);
			dest.writeLong(startTime);
			dest.writeLong(endTime);
			dest.writeInt(videoAudioMute ? 1 : 0);
			dest.writeInt(isChronological ? 1 : 0);
			dest.writeLong(lastMediaTime);
		}
	}
}
