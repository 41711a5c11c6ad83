/*
 * Hosts a music trimming screen that takes an audio path and prior trim times from the launching
 * intent and returns the chosen start and end times. initParameters starts a background format and
 * trimmability check and starts GainAndValleyAnalyzer on the file. The analyzer calls back
 * onAnalysisComplete, which posts code 1001 to mHandler; on the main thread that handler feeds the
 * waveform, valleys and frame timing into the wave controller and the length-mode controller. Wave
 * edits are forwarded to the player controller, and a music picker result restarts the whole
 * analysis. The Done button packs the wave controller's current range, or the stored pre-trimmed
 * times, into the result intent.
 */
package com.htc.videohighlights.settings2;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.htc.lib1.cc.widget.IDividerController;
import com.htc.videohighlights.GPpicker.ZoeLibraryMusicPicker;
import com.htc.videohighlights.VideoHighlightBaseActivity;
import com.htc.videohighlights.layout.MyFrameLayout;
import com.htc.videohighlights.util.IntentHelper;
import com.htc.videohighlights.widget.HighlightActionBarExt;
import com.htc.videohighlights.widget.VHCircularCheckBox;
import com.htc.videohighlights.widget.VHFooter;
import com.htc.videohighlights.widget.VHFooterButton;
import com.htc.videohighlights.widget.VHListItem;
import com.htc.videohighlights.widget.VHListItem2LineText;
import com.htc.videohighlights.widget.VHListItemSeparator;
import com.htc.videohighlights.widget.VHListView;
import com.htc.zero.bi.BiUtils;
import com.htc.zero.bi.PageNameProvider;
import com.htc.zeroediting.R;
import com.htc.zeroediting.detector.AudioUtil;
import com.htc.zeroediting.detector.GainAndValleyAnalyzer;
import com.htc.zeroediting.detector.ValleyDetector;
import com.htc.zeroediting.util.FileUtils;

public class VideoSettingsActivity extends VideoHighlightBaseActivity
        implements
            View.OnClickListener,
            AudioLengthController.ModeChangeListener,
            AudioPlayerController.ProgressListener,
            AudioWaveController.WaveControllerCallback,
            VHListView.ItemClickListener,
            PageNameProvider,
            GainAndValleyAnalyzer.GainAndValleyAnalyzerListener {


    /**
     * Passes code 1104 to the player controller so it can react to the activity leaving the
     * foreground; the null check covers a pause before the list items exist.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mItem_MEDIAPLAYER != null) {
            mItem_MEDIAPLAYER.sendEmptyMsg(1104);
        }
    }

    /**
     * Passes code 1103 to the player controller on return to the foreground, mirroring onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mItem_MEDIAPLAYER != null) {
            mItem_MEDIAPLAYER.sendEmptyMsg(1103);
        }
    }

    /**
     * Kept so that initParameters, which runs after the views are built, can restore the path,
     * range and options saved by onSaveInstanceState.
     */
    private Bundle mSavedInstanceState;
    HighlightActionBarExt mHighlightActionBarExt = null;
    // Data
    String mAudioPath;
    /**
     * Whether the captured video audio is included; it mirrors the checkbox and is returned under
     * OPTION_INCLUDE_SOURCE_AUDIO.
     */
    private boolean m_bUSE_VIDEO_AUDIO = false;
    /**
     * Track path returned as USER_SELECTED_FILE_PATH; it is set to mAudioPath whenever a mode
     * changes, the user customises the wave, or a new track is picked.
     */
    private String mUserSelectedMusic;
    /**
     * Project duration from the intent; it is compared against the music duration in the
     * trimmability check and passed to the player and the picker.
     */
    long mProjectDuration;

    // Views
    private VHFooter mFooter;
    private VHFooterButton mCancel, mDone;

    /**
     * Holds only the wave, player and checkbox rows that SettingsAdapter serves; the separators,
     * the length controller and the search controller built in initListViewComponents are not rows
     * of this adapter.
     */
    private ZHtcListView mListView;
    AudioLengthController mItem_LENGTH;
    private AudioPlayerController mItem_MEDIAPLAYER;
    private AudioSearchController mItem_MEDIASEARCH;


    private VHListItemSeparator mItem_LABEL_LENGTH;
    AudioWaveController mItem_WAVE;

    private VHListItemSeparator mItem_LABEL_SELECTED_TRACK;

    private VHListItemSeparator mItem_LABEL_PLAYBACK;
    private VHListItem mItem_USE_VIDEO_AUDIO;
    private VHListItem2LineText mTextUSE_VIDEO_AUDIO;
    private VHCircularCheckBox mChkBtnUSE_VIDEO_AUDIO;

    /**
     * Its listener is this activity, so onAnalysisComplete runs once each start call has finished
     * analysing.
     */
    GainAndValleyAnalyzer mGainAndValleyAnalyzer = new GainAndValleyAnalyzer();
    /**
     * Current length mode; mode 4 is the one onModeChanged hands to the wave controller as custom
     * mode, and it is the only mode in which stored pre-trimmed times are applied.
     */
    int mGainMode = 4;
    /**
     * Segment value taken from result[3] of the wave controller and passed back to it when a new
     * waveform is set; it is reset to 0 on mode changes and new tracks.
     */
    long mSuggestedSegment = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSavedInstanceState = savedInstanceState;

        setContentView(R.layout.videosettings2);

        // The list items must exist before initParameters, which sets the checkbox and may write
        // to mItem_WAVE from saved state.
        initComponents();
        initParameters();
        configMyFrameLayout();

        BiUtils.sendBiData("music_trimmer","enter");

    }

    private void initComponents(){
        // The loading indicator added here is removed only when message 1001 is handled after
        // analysis.
        mHighlightActionBarExt = new HighlightActionBarExt(this, getActionBar());
        mHighlightActionBarExt.updateTitleText(getString(R.string.vsa_activity_title));
        mHighlightActionBarExt.setTransparentEnabled(false);
        mHighlightActionBarExt.addLoadingIndicator();

        SettingsAdapter adapter = new SettingsAdapter();
        mListView = (ZHtcListView) findViewById(R.id.listview);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        mListView.setFastScrollEnabled(false);
        mListView.setItemsCanFocus(true);
        // The adapter also acts as divider controller, giving every row divider type 1.
        mListView.setDividerController(adapter);

        initListViewComponents();

        mFooter = (VHFooter) findViewById(R.id.footer);
        // reverse the button sequence in landscape
        mFooter.ReverseLandScapeSequence(true);
        mCancel = (VHFooterButton) findViewById(R.id.cancel);
        mCancel.setOnClickListener(this);
        mDone = (VHFooterButton) findViewById(R.id.done);
        mDone.setOnClickListener(this);

        mGainAndValleyAnalyzer.setGainAndValleyAnalyzerListener(this);
    }

    public void onBackPressed(){
        BiUtils.sendBiData("music_trimmer","back");
        super.onBackPressed();
    }

    /**
     * Reads the launch parameters and starts analysing the audio source.
     */
    private void initParameters() {
        // Forwarded to the player controller; it is cleared if restored state names a different
        // track than the intent.
        boolean isDefaultMusic = false;
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            mAudioPath = extras.getString("TRIMMING_AUDIO_FILE_PATH");

            if (mAudioPath != null) {
                Log.i(TAG, "onCreate: mAudioPath=" + mAudioPath);

                isDefaultMusic = extras.getBoolean("IS_DEFAULT_MUSIC", false);
                mUserSelectedMusic = extras.getString("USER_SELECTED_FILE_PATH");
                mProjectDuration = extras.getLong("PROJECT_DURATION");

                // set predefined settings
                if (mSavedInstanceState != null) {
                    // A saved path that differs from the intent path means a new track was picked
                    // before the activity was recreated, so the saved path and selection win over
                    // the intent.
                    String savedPath = mSavedInstanceState.getString("TRIMMING_AUDIO_FILE_PATH");
                    if (savedPath != null && !savedPath.equals(mAudioPath)) {
                        mAudioPath = savedPath;
                        mUserSelectedMusic = mSavedInstanceState.getString("USER_SELECTED_FILE_PATH");
                        isDefaultMusic = false;
                    }
                    m_bUSE_VIDEO_AUDIO = mSavedInstanceState.getBoolean("OPTION_INCLUDE_SOURCE_AUDIO", false);
                    // The intent's times serve as defaults because onSaveInstanceState writes the
                    // range only when the wave controller has a result.
                    mPreTrimmedStartTime = mSavedInstanceState.getLong("TRIMMING_AUDIO_START_TIME", extras.getLong("TRIMMING_AUDIO_START_TIME"));
                    mPreTrimmedEndTime = mSavedInstanceState.getLong("TRIMMING_AUDIO_END_TIME", extras.getLong("TRIMMING_AUDIO_END_TIME"));
                    mItem_WAVE.setM_bIsAudioCustomedByUser(mSavedInstanceState.getBoolean("TRIMMING_AUDIO_CUSTOMED", false));
                } else {
                    m_bUSE_VIDEO_AUDIO = extras.getBoolean("OPTION_INCLUDE_SOURCE_AUDIO");
                    mPreTrimmedStartTime = extras.getLong("TRIMMING_AUDIO_START_TIME");
                    mPreTrimmedEndTime = extras.getLong("TRIMMING_AUDIO_END_TIME");
                }
            }
        } else {
            // dev test code
            Log.w(TAG, "dev test mode");
            // With no extras at all, a fixed file under external storage is used and the trim
            // times stay 0.
            mAudioPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.htc.zeroediting/" +
                    "files/zero_editor/resources/music/music_hammerville.mp3";
        }

        Log.i(TAG, String.format("INCLUDE_SOURCE_AUDIO=%b", m_bUSE_VIDEO_AUDIO));

        // configure indicators
        mChkBtnUSE_VIDEO_AUDIO.setChecked(m_bUSE_VIDEO_AUDIO);

        //main logic
        Log.i(TAG, "initParameters(): TRIMMING_AUDIO_FILE_PATH=" + mAudioPath);
        Log.i(TAG, "initParameters(): USER_SELECTED_FILE_PATH=" + mUserSelectedMusic);
        Log.i(TAG, "initParameters(): GAIN_MODE=" + mGainMode + " SUGGESTED_SEGMENT=" + mSuggestedSegment);
        Log.i(TAG, "initParameters(): TRIMMING_AUDIO_START_TIME=" + mPreTrimmedStartTime + " TRIMMING_AUDIO_END_TIME=" + mPreTrimmedEndTime);
        Log.i(TAG, "initParameters(): OPTION_INCLUDE_SOURCE_AUDIO=" + m_bUSE_VIDEO_AUDIO);


        // The check runs on its own thread and updateSourceFile starts the analyzer right away, so
        // the two may finish in either order.
        checkAudioTrimmableAndFormat();
        updateSourceFile(mAudioPath, mGainMode, isDefaultMusic);
    }

    private void checkAudioTrimmableAndFormat(){
        // Keeps format probing off the UI thread; only the wave controller change is posted back
        // with runOnUiThread.
        new Thread(){
            public void run(){
                AudioUtil.checkAudioFormatAndShowErrorDialog(VideoSettingsActivity.this,mAudioPath);
                // Reads AudioUtil.getMusicDuration after the format check on this thread, divided
                // by 1000 before comparing with mProjectDuration.
                checkAudioTrimmable();
            }
            private void checkAudioTrimmable(){
                // check audio trimmable
                boolean isZoeMusic = ZoeLibraryMusicPicker.isZoeMusic(mAudioPath);
                // Only library music whose scaled duration falls short of the project duration is
                // marked untrimmable; handling 1001 then stretches the range over the whole
                // waveform.
                if(isZoeMusic  && (AudioUtil.getMusicDuration()/1000) < mProjectDuration) {
                    Log.d(TAG,"Audio is NOT Trimmable");
                    mIsAudioTrimmable = false;
                    runOnUiThread(new Runnable(){
                        public void run(){
                            Log.d(TAG,"set up not trimmable wave");
                            mItem_WAVE.setupNotTrimmableWaveController();
                        }
                    });
                }
            }
        }.start();
    }
    

    /**
     * Set parameters to the ZHTCListView
     */
    private void initListViewComponents() {
        // List up length label.
        mItem_LABEL_LENGTH = new VHListItemSeparator(this);
        mItem_LABEL_LENGTH.setText(0, R.string.vsa_listitem_label_length);

        // The controllers are inflated or built without a parent and returned directly as list
        // rows by SettingsAdapter.getView.
        mItem_LENGTH = (AudioLengthController) getLayoutInflater().inflate(R.layout.videosettings2_length, null);
        mItem_LENGTH.setOnGainModeChangeListener(this);

        // List up selected track label.
        mItem_LABEL_SELECTED_TRACK = new VHListItemSeparator(this);
        mItem_LABEL_SELECTED_TRACK.setText(0, R.string.vsa_listitem_label_selected_track);

        mItem_WAVE = (AudioWaveController) getLayoutInflater().inflate(R.layout.videosettings2_selected_track, null);
        mItem_WAVE.setWaveControllerCallback(this);

        mItem_MEDIAPLAYER = new AudioPlayerController(this);
        mItem_MEDIAPLAYER.setOnProgressChangedListener(this);

        mItem_MEDIASEARCH = new AudioSearchController(this);

        // List up playback label.
        mItem_LABEL_PLAYBACK = new VHListItemSeparator(this);
        mItem_LABEL_PLAYBACK.setText(0, R.string.vsa_listitem_label_playback);

        // Checkbox for including captured audio
        mItem_USE_VIDEO_AUDIO = (VHListItem) getLayoutInflater().inflate(R.layout.videosettings2_checkitem, null);
        mTextUSE_VIDEO_AUDIO = (VHListItem2LineText) mItem_USE_VIDEO_AUDIO.findViewById(R.id.listitem_text);
        mTextUSE_VIDEO_AUDIO.setPrimaryText(R.string.vsa_listitem_include_captured_audio);
        mTextUSE_VIDEO_AUDIO.setSecondaryTextVisibility(View.GONE);

        mChkBtnUSE_VIDEO_AUDIO = (VHCircularCheckBox) mItem_USE_VIDEO_AUDIO.findViewById(R.id.listitem_checkbox);

    }

    /**
     * Runs when the analyzer finishes; with no stored end time (0 or less), it derives one from
     * ValleyDetector using the file's mime type and duration, then hands the waveform work to the
     * main thread through code 1001.
     */
    public void onAnalysisComplete() {
        Log.i(TAG, "onAnalysisComplete()");
        if (mPreTrimmedEndTime <= 0 ){
            AudioUtil.checkAudioProperty(this,this,mAudioPath);
            String mime = AudioUtil.getMusicMime();
            long duration = AudioUtil.getMusicDuration();
            // Without a mime type no end point is generated, so mPreTrimmedEndTime stays unset and
            // handling 1001 applies no stored range.
            if (mime != null)
                generateEndPoint(mAudioPath,duration,mime);
        }
        mHandler.sendEmptyMessage(1001);
    }

    private boolean mIsIndicatorChanged = false;
    /**
     * @see AudioWaveController.WaveControllerCallback
     */
    @Override
    public void onResultChanged() {
        // The wave controller fills four slots: result[0] and result[1] are returned as start and
        // end times, and result[3] is kept as the suggested segment.
        long[] result = new long[4];
        if (mItem_WAVE.getResult(result)) {
            // Code 1102 is sent to the player ahead of the new range, so the player gets both
            // whenever the range changes.
            mItem_MEDIAPLAYER.sendEmptyMsg(1102);
            mItem_MEDIAPLAYER.sendResultMsg(result);
            mSuggestedSegment = result[3];
        }
    }

    /**
     * @see AudioWaveController.WaveControllerCallback
     */
    @Override
    public void onResultChangeBegin(boolean byIndicatorChanged) {
        // Both the begin and the ongoing change of the range push the same update to the player.
        onResultChanged();
    }

    /**
     * @see AudioWaveController.WaveControllerCallback
     */
    @Override
    public void onResultChangeComplete(boolean isPlayable) {
        // Tells the player, through code 1106 or 1105, whether the finished range can be played.
        if (isPlayable) {
            mItem_MEDIAPLAYER.sendEmptyMsg(1106);
        } else {
            mItem_MEDIAPLAYER.sendEmptyMsg(1105);
        }
    }

    /**
     * @see AudioWaveController.WaveControllerCallback
     */
    @Override
    public void onVerticalScroll(int distance) {
        // Lets a vertical drag on the wave scroll the surrounding list.
        if (mListView != null) {
            mListView.startScrollListView(distance);
        }
    }
    /**
     * @see AudioLengthController.ModeChangeListener
     */
    @Override
    public void onModeChanged(int gainMode) {

        // Picking a length mode marks the current track as the user's selection and drops the old
        // suggested segment.
        mUserSelectedMusic = mAudioPath;
        mSuggestedSegment = 0;

        mGainMode = gainMode;
        // Any mode other than 4 asks the analyzer for new section bounds and redraws through
        // message 1001; mode 4 only switches the wave into custom mode without redrawing.
        if (mGainMode != 4){
            mGainAndValleyAnalyzer.generateSectionStartAndEnd(mGainMode);
            mHandler.sendEmptyMessage(1001);
        } else {
            mItem_WAVE.setCustomMode();
        }

    }

    /**
     * @see AudioPlayerController.ProgressListener
     */
    @Override
    public void onProgressChanged(int progress) {
        // Moves the wave's playback marker in step with the player.
        mItem_WAVE.setProgress(progress);
    }

    public void onRequestNewAudioTrack() {
        // Passes whether a user selection exists; the request code 1234 is what onActivityResult
        // matches to take the picked track.
        boolean isDefaultMusic = (mUserSelectedMusic != null);
        IntentHelper.launchMusicSearch(
                this,
                1234,
                mUserSelectedMusic,
                mAudioPath, isDefaultMusic,0,false,mProjectDuration,
                m_bUSE_VIDEO_AUDIO);
    }

    private static final String TAG = "VideoSettingsActivity";
    /**
     * Only prints the stack trace; callers continue after it.
     */
    final void dumpExceptionWithDlg(Exception e){
        e.printStackTrace();
    }

    /**
     * Any exception thrown while dispatching a touch is caught and logged, and the event is then
     * reported as not handled (false).
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){
        boolean re = false;
        try {
            re = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            dumpExceptionWithDlg(e);
        }
        return re;
    }


    /**
     * @see VHListView.ItemClickListener
     */

    @Override
    public void onItemClick(VHListView parent, View view, int position, long id) {
        // The row views are matched by reference, since getView returns the same instances each
        // time.
        if (view == mItem_USE_VIDEO_AUDIO) {
            // Toggling the checkbox updates m_bUSE_VIDEO_AUDIO at once, so saved state and the
            // Done result always reflect the latest choice.
            VHCircularCheckBox cr = (VHCircularCheckBox) view.findViewById(R.id.listitem_checkbox);
            if (cr != null) {
                cr.toggle();
                m_bUSE_VIDEO_AUDIO = cr.isChecked();
            }
        } else if (view == mItem_MEDIAPLAYER) {
            if (mItem_MEDIAPLAYER != null)
                mItem_MEDIAPLAYER.playMusic();
        } else if (view == mItem_MEDIASEARCH) {
            onRequestNewAudioTrack();
        }
    }

    @Override
    public void onClick(View view) {
        // Cancel returns RESULT_CANCELED; Done prefers the wave's live range and falls back to the
        // stored pre-trimmed times when the wave has no result.
        int jobId = view.getId();
        if (jobId == R.id.cancel) {
            setResult(RESULT_CANCELED);
            BiUtils.sendBiData("music_trimmer","cancel");
            finish();
        } else if (jobId == R.id.done) {
            BiUtils.sendBiData("music_trimmer","ok");
            long[] result = new long[4];
            // Built before the branch so the fallback path has it; buildBasicResult may also
            // rewrite mUserSelectedMusic.
            Bundle res = buildBasicResult();
            if (mItem_WAVE.getResult(result)) {
                Bundle resBundle = buildBasicResult();
                resBundle.putLong("TRIMMING_AUDIO_START_TIME", result[0]);
                resBundle.putLong("TRIMMING_AUDIO_END_TIME", result[1]);

                Intent temp = new Intent();
                temp.putExtras(resBundle);
                updateBI(resBundle);
                setResult(RESULT_OK, temp);
                finish();
                return;
            } else if (mAudioPath != null) {
                res.putLong("TRIMMING_AUDIO_START_TIME", mPreTrimmedStartTime);
                res.putLong("TRIMMING_AUDIO_END_TIME", mPreTrimmedEndTime);

                Intent temp = new Intent();
                temp.putExtras(res);
                updateBI(res);
                setResult(RESULT_OK, temp);
                finish();
                return;
            } else {
                // Reached only with no wave result and no audio path, so the activity is cancelled
                // instead.
                Log.e(TAG, "FATAL: no source provided, return RESULT_CANCELED");
            }
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * mIsIndicatorChanged is set by onIndicatorMoved and is never cleared, so any indicator move
     * during the session reports the result as edited.
     */
    private void updateBI(Bundle bundle){
        if(mIsIndicatorChanged){
            BiUtils.sendBiData("music_trimmer","edited");
        }
        if(bundle.getBoolean("OPTION_INCLUDE_SOURCE_AUDIO")){
            BiUtils.sendBiData("music_trimmer","include");
        }
    }

    private Bundle buildBasicResult() {
        Bundle resBundle = new Bundle();
        resBundle.putString("TRIMMING_AUDIO_FILE_PATH", mAudioPath);
        // A range customised on the wave makes the current track count as the user's selection in
        // the result.
        if(mItem_WAVE.isAudioCustomed()){
            mUserSelectedMusic = mAudioPath;
        }
        resBundle.putString("USER_SELECTED_FILE_PATH", mUserSelectedMusic);
        resBundle.putBoolean("OPTION_INCLUDE_SOURCE_AUDIO", m_bUSE_VIDEO_AUDIO);
        return resBundle;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1234) {
            if (resultCode == RESULT_OK) {
                Log.d(TAG, "onActivityResult(): REQUEST_MUSIC_PICKER, RESULT_OK");

                // A successful pick with no data intent leaves the current track and range as they
                // are.
                if (data == null) {
                    return; // nothing to do
                }

                String audioPath = data.getStringExtra("music_path");

                Uri uri = null;
                if (data.getStringExtra("music_uri") != null) {
                    uri = Uri.parse(data.getStringExtra("music_uri"));
                }

                boolean isFromZoeLibrary = data.getBooleanExtra("music_from_zoe_library", false);

                // A returned URI is resolved through its "_data" column to a file path; otherwise
                // the plain path is used, and AudioUtil.checkAudioProperty gives the path to
                // analyse or null.
                String realPathInZeroLib = AudioUtil.checkAudioProperty(this,this, uri !=null ? FileUtils.getRealPathFromURI(this,"_data", uri):audioPath);

                if (realPathInZeroLib != null) {
                    mUserSelectedMusic = realPathInZeroLib;
                    mAudioPath = realPathInZeroLib;
                    // A new track starts from scratch: no stored range, mode 4 and no suggested
                    // segment, so the old trim cannot leak onto the new file.
                    mPreTrimmedStartTime = 0;
                    mPreTrimmedEndTime = 0;
                    mGainMode = 4;
                    mSuggestedSegment = 0;
                    // Reset before the new background check so a previous untrimmable result does
                    // not carry over.
                    mIsAudioTrimmable = true;
                    checkAudioTrimmableAndFormat();
                    updateSourceFile(mAudioPath, mGainMode, false);
                } else {
                    Log.e(TAG, "onActivityResult: no audioPath found! Aborted!");
                }
            }
        }
    }

    /**
     * Starts loading and analysing a new audio source.
     */
    private void updateSourceFile(String audioPath, int gainMode, boolean isDefaultMusic) {
        // Stored before the analyzer starts because handling 1001 reads mGainMode to choose the
        // active mode and whether to apply the stored range.
        mGainMode = gainMode;
        if (audioPath != null) {
            // The indicator stays visible until message 1001 is handled after this analysis
            // finishes.
            mHighlightActionBarExt.addLoadingIndicator();
            mItem_WAVE.resetSource();

            // The second argument is true only when a user-selected track is recorded.
            mItem_MEDIAPLAYER.setSource(audioPath, mUserSelectedMusic != null, isDefaultMusic, mProjectDuration);
            mGainAndValleyAnalyzer.start(audioPath, gainMode, getApplicationContext());
        } else {
            Log.e(TAG, "updateSourceFile(): no source file path provided");
        }
    }
    boolean mIsAudioTrimmable = true;
    /**
     * ValleyDetector reports the end in microseconds, so dividing by 1000 gives milliseconds; for
     * example 95,000,000 us becomes an end time of 95000 ms.
     */
    private void generateEndPoint(String audioPath, long duration, String mime) {
        ValleyDetector myDet = new ValleyDetector(audioPath, duration);
        myDet.generateEndPoint(getApplicationContext(), mime);
        long waveend = myDet.getMusicEndTimeUs()/1000;
        mPreTrimmedEndTime = waveend;
    }

    /**
     * Serves a fixed list of three prebuilt rows: wave, player and checkbox.
     */
    private class SettingsAdapter extends BaseAdapter implements IDividerController {
        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object getItem(int position) {
            switch (position) {
                case 0:
                    return mItem_WAVE;
                case 1:
                    return mItem_MEDIAPLAYER;
                case 2:
                    return mItem_USE_VIDEO_AUDIO;
                default:
                    return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only the player and checkbox rows accept clicks; the wave row at position 0 handles
            // its own touches.
            switch (position) {
                case 1:
                case 2:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * @see IDividerController To control the Divider style by this
         *      interface. 
         */
        @Override
        public int getDividerType(int position) {
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            switch (position) {
                case 0:
                    return mItem_WAVE;
                case 1:
                    return mItem_MEDIAPLAYER;
                case 2:
                    return mItem_USE_VIDEO_AUDIO;
                default:
                    return null;
            }
        }
    };

    /**
     * default start / end time in ms of the section
     */
    long mPreTrimmedStartTime = 0;
    long mPreTrimmedEndTime = 0;


    /**
     * Created on the main thread during construction, so handling 1001 touches views safely after
     * analysis on other threads.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    mHighlightActionBarExt.removeLoadingIndicator();
                    if (mItem_WAVE != null && mGainAndValleyAnalyzer.getWaveform() != null) {
                        try {
                            double[] waveform = mGainAndValleyAnalyzer.getWaveform();
                            int[] valleyStart = mGainAndValleyAnalyzer.getValleyStart();
                            int[] valleyEnd = mGainAndValleyAnalyzer.getValleyEnd();
                            int timeMsPerFrame = mGainAndValleyAnalyzer.getTimeMsPerFrame();

                            // Length in ms is frame count times frame time; for example 1200
                            // frames at 50 ms give 60000 ms.
                            if (waveform.length > 0) {
                                // configure length controller
                                if(!mIsAudioTrimmable){
                                    // For untrimmable music the stored end becomes the full
                                    // length, so the mode-4 branch below selects the whole track.
                                    mPreTrimmedEndTime = waveform.length * timeMsPerFrame;
                                    Log.d(TAG, "isZoeMusic, change end time to its own length, mPreTrimmedEndTime = "+mPreTrimmedEndTime);
                                }
                                // configLengthController always returns true, so setSource runs
                                // whenever the waveform is non-empty.
                                if (configLengthController(waveform.length*timeMsPerFrame)){
                                    // configure audio wave
                                    mItem_WAVE.setSource(waveform, valleyStart, valleyEnd, timeMsPerFrame, mGainMode, mSuggestedSegment, mAudioPath);
                                } else {
                                    mItem_WAVE.resetSource();
                                }

                                // The stored range is applied once and then zeroed, so later
                                // redraws after mode changes do not restore the old range.
                                if (mGainMode == 4 &&
                                        (mPreTrimmedEndTime - mPreTrimmedStartTime) > 0) {
                                    mItem_WAVE.setRangeByRealTimeMs(mPreTrimmedStartTime, mPreTrimmedEndTime);
                                    mItem_WAVE.bossPreferedAlignment();
                                    mPreTrimmedStartTime = 0;
                                    mPreTrimmedEndTime = 0;
                                }
                            } else {
                                // An empty waveform goes to the catch below and is only logged.
                                throw new IllegalArgumentException("getWaveform().length <= 0");
                            }
                        } catch (Exception e){
                            dumpExceptionWithDlg(e);
                        }
                    } else {
                        Log.e(TAG, "onAnalysisComplete: no audioController or waveform provided");
                    }
                    break;
            }
            super.handleMessage(msg);
        }

        /**
         * configure available modes and set default mode
         * @param duration_ms
         * @return true if success
         */
        private boolean configLengthController(int duration_ms){
            Log.i(TAG, "configLengthController(): duration_ms=" + duration_ms);
            boolean re = true;
            if (duration_ms >= 90000) {
                mItem_LENGTH.setAvailableModes(1,
                        2,
                        3,
                        4);
            } else if (duration_ms >= 30000) {
                mItem_LENGTH.setAvailableModes(1,
                        2,
                        4);
            } else if (duration_ms >= 15000) {
                mItem_LENGTH.setAvailableModes(1,
                        4);
            }  else {
                mItem_LENGTH.setAvailableModes(4);
            }

            // mGainMode is activated even when it is not among the modes just made available.
            mItem_LENGTH.setActiveMode(mGainMode);
            // TODO: what if {@link #mGainMode} is already unavailable?

           return re;
        }
    };

    private void configMyFrameLayout(){
        MyFrameLayout mainlayout = (MyFrameLayout) findViewById(R.id.mainLayout);
        if (mainlayout != null){
            // From API level 19 the layout insets for the status and action bars; the navigation
            // bar inset is always set.
            final boolean isKLP = Build.VERSION.SDK_INT >= 19;
            mainlayout.setInsetStatusBar(isKLP);
            mainlayout.setInsetActionBar(isKLP);
            mainlayout.setInsetNavigationBar(true);
            mainlayout.adjustLayout();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration confg){
        super.onConfigurationChanged(confg);
        // Insets depend on orientation, so the layout is adjusted again on every configuration
        // change.
        configMyFrameLayout();
    }

    @Override
    public void onIndicatorMoved() {
        mIsIndicatorChanged = true;
    }

    @Override
    public String getPageName() {
        return "music_trimmer";
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);

        // These keys match the ones read back in initParameters, and the range is saved only when
        // the wave controller has a result.
        outState.putBoolean("OPTION_INCLUDE_SOURCE_AUDIO",m_bUSE_VIDEO_AUDIO);
        outState.putString("TRIMMING_AUDIO_FILE_PATH", mAudioPath);
        outState.putString("USER_SELECTED_FILE_PATH", mUserSelectedMusic);
        long[] result = new long[4];
        if (mItem_WAVE.getResult(result)) {
            outState.putLong("TRIMMING_AUDIO_START_TIME", result[0]);
            outState.putLong("TRIMMING_AUDIO_END_TIME", result[1]);
            outState.putBoolean("TRIMMING_AUDIO_CUSTOMED", mItem_WAVE.isAudioCustomed());
        }
    }
}
