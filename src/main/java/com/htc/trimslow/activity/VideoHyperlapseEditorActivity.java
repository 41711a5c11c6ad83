/*
 * Lets the user split a video into three speed segments with the two trimmer thumbs, give each
 * segment its own playback speed, preview the result, and send it to a background service for
 * conversion. onLoadUI wires the trimmer, player and select-bar listeners. onInitComplete builds
 * the HyperlapseSpeedController and sets the three speeds from restored state, from the clip's
 * slow-motion sectors, or from a middle default. Thumb drags and seeks change mStartTime, mEndTime
 * and mCurrentSegment, and updateSpeedRecord copies the results into mSpeedRecorder, which the
 * player reads for preview. getTaskBundle turns those records into sectors for
 * VideoHyperlapseService. updateSpeedRecord does nothing until both the recorder (made in
 * onVideoPrepared) and the controller (made in onInitComplete) exist.
 */
package com.htc.trimslow.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.mp4parser.authoring.tracks.VideoSector;
import com.htc.trimslow.R;
import com.htc.trimslow.database.MediaStoreHelper;
import com.htc.trimslow.service.ErrorCode;
import com.htc.trimslow.service.VideoHyperlapseService;
import com.htc.trimslow.utils.CommonUtils;
import com.htc.trimslow.utils.Constants;
import com.htc.trimslow.utils.CustomizationUtils;
import com.htc.trimslow.utils.FileUtils;
import com.htc.trimslow.utils.HyperlapseFileUtils;
import com.htc.trimslow.utils.Log;
import com.htc.trimslow.utils.NotificationUtils;
import com.htc.trimslow.utils.VideoFormatCheckResult;
import com.htc.trimslow.utils.VideoSectors;
import com.htc.trimslow.utils.videohyperlapse.HyperlapseSpeedController;
import com.htc.trimslow.utils.videoslowmotion.ISpeedRecorder;
import com.htc.trimslow.utils.videoslowmotion.SpeedController;
import com.htc.trimslow.utils.videoslowmotion.SpeedRecord;
import com.htc.trimslow.utils.videoslowmotion.ThreeSegmentSpeedRecorder;
import com.htc.trimslow.utils.videoslowmotion.VideoSpeed;
import com.htc.trimslow.widget.MyRelativeLayout;
import com.htc.trimslow.widget.ProgressConvertHelper;
import com.htc.trimslow.widget.Trimmer;
import com.htc.trimslow.widget.TrimmerProgressBar;
import com.htc.trimslow.widget.VideoView;
import com.galvetec.app.hyperlapse.engine.HyperlapsePlaybackRender;
import com.galvetec.app.hyperlapse.widget.DelegateView;
import com.galvetec.app.hyperlapse.widget.HyperlapseSelectBar;
import com.galvetec.app.hyperlapse.widget.VideoEditorQuickTips;

import java.util.ArrayList;
import java.util.List;

public class VideoHyperlapseEditorActivity extends BaseVideoEditorActivity {
    static final String TAG = VideoHyperlapseEditorActivity.class.getSimpleName();

    /**
     * Number of speed segments the two thumbs cut the timeline into: before mStartTime, between
     * the thumbs, and after mEndTime. It bounds every per-segment loop and is passed to the speed
     * controller.
     */
    private static final int SEGMENT_COUNT = 3;

    /**
     * Bundle keys for the speed recorder and the three per-segment speeds. onSaveInstanceState
     * writes them and onRestoreState reads them back.
     */
    private static final String SAVEKEY_SPEED_RECORDER = "SAVEKEY_SPEED_RECORD";
    private static final String SAVEKEY_FIRST_SPEED = "SAVEKEY_FIRST_SPEED";
    private static final String SAVEKEY_SECOND_SPEED = "SAVEKEY_SECOND_SPEED";
    private static final String SAVEKEY_THIRD_SPEED = "SAVEKEY_THIRD_SPEED";

    /**
     * Created in onVideoPrepared from mDurationTime if still null, restored from saved state, and
     * set to null in onNewIntent so the next video gets a new recorder.
     */
    private ISpeedRecorder mSpeedRecorder;
    /**
     * Null until onInitComplete runs, so every reader before that point checks for null.
     */
    HyperlapseSpeedController mSpeedController;

    /**
     * Created in onLoadUI. ErrorDialogShower and QuickTipShower post through it and log and return
     * while it is still null.
     */
    private Handler mHandler;

    private final long mRecoverFactor = 12;

    /**
     * Both helpers are created in onLoadUI and are used from the player error listener and from
     * onResume.
     */
    ErrorDialogShower mErrorDialogShower;
    QuickTipShower mQuickTipShower;
    
    /**
     * Segment whose speed the select bar shows and edits. It starts on the middle segment and is
     * moved by seeks and by thumbs reaching either end of the video.
     */
    int mCurrentSegment = Constants.HYPERLAPSE_SECOND_SEGMENT;
    
    private boolean mIsQuickTipsShown = false;
    /**
     * Thumb and mark pixel positions depend on the progress area's size, so after a resize they
     * are placed again from the stored times, and the minimum thumb gap is recomputed from
     * getMinimumTrimmerTime against mDurationTime.
     */
    private Trimmer.OnProgressSizeChangedListener mOnProgressSizeChangedListener = new Trimmer.OnProgressSizeChangedListener() {

        @Override
        public void onProgressSizeChanged(int w, int h) {
            mTrimmerBar.setMarkPosition(mStartTime, true);
            mTrimmerBar.setMarkPosition(mEndTime, false);
            mTrimmerBar.initThumbsMinOffset(getMinimumTrimmerTime(), mDurationTime);
            mTrimmerBar.updateStartThumb(mStartTime);
            mTrimmerBar.updateEndThumb(mEndTime);
        }
    };

    /**
     * Arrow under the select bar. updateArrowIndicator moves it to the midpoint of the focused
     * segment.
     */
    private ImageView mArrowIndicator;
    /**
     * Label that the select bar moves to the coordinates and text of the chosen option (see
     * mOnSetOptionListener).
     */
    TextView mTextIndicator;
    HyperlapseSelectBar<VideoSpeed> mHyperlapseSelectBar;
    /**
     * Last error reported by the playback renderer; it stays NO_ERROR until mOnErrorListener
     * fires.
     */
    ErrorCode mErrorCode = ErrorCode.NO_ERROR;

    EditingFunctionType mCurrentFunctionType = EditingFunctionType.SPEED_ADJUST;
    
    /**
     * Per-segment speeds handed to onInitComplete, in segment order (index 0 to 2), from
     * onRestoreState or from the slow-motion sector defaults. Entries may be null. onInitComplete
     * sets it back to null once applied.
     */
    private ArrayList<VideoSpeed> mLastSpeed;

    /**
     * When the user picks a new speed, the record of the focused segment is rewritten and the
     * estimated output time is recomputed with the new multiplier.
     */
    private SpeedController.OnSpeedChangeListener mOnSpeedChangeListener = new SpeedController.OnSpeedChangeListener() {

        @Override
        public void onSpeedChange(VideoSpeed selectedSpeed) {
            Log.d(TAG, "onSpeedChange speed:" + selectedSpeed.getSpeedMultiplier());

            updateSpeedRecord(mCurrentSegment);

            updateTimeText();
        }
    };

    /**
     * Trimmer thumb callbacks: touch start refreshes the labels, each move clamps and stores the
     * new bound, and release rewrites the records on both sides of the moved thumb.
     */
    private Trimmer.OnTrimmerBarTouchListener mTrimBarListener = new Trimmer.OnTrimmerBarTouchListener() {
        @Override
        public void onStartMarkTagTouch(boolean isMarkIn, long pos) {
            Log.d(TAG, "+++ onStartMarkTagTouch() - isMarkIn: " + isMarkIn
                    + "  pos: " + pos);

            updateTimeText();

            updateArrowIndicator();

            Log.d(TAG, "--- onStartMarkTagTouch()");
        }

        @Override
        public void onStopMarkTagTouch(boolean isMarkIn, long pos) {
            Log.d(TAG, "+++ onStopMarkTagTouch() - isMarkIn: " + isMarkIn
                    + "  pos: " + pos);

            onThumbTouchUp(isMarkIn, pos);

            Log.d(TAG, "--- onStopMarkTagTouch()");
        }

        // Returns false when the new position had to be forced to keep the minimum gap. Example:
        // mEndTime 5000, start thumb at 4500, minimum 1000 gives 5000 − 4500 = 500 < 1000, so
        // mStartTime becomes 4000 and the method returns false.
        @Override
        public boolean onMarkChanged(boolean isMarkIn, long pos) {
            boolean isTimeForce = false;

            if (isMarkIn) {
                if (mEndTime - pos < getMinimumTrimmerTime()) {
                    mStartTime = mEndTime - getMinimumTrimmerTime();
                    isTimeForce = true;
                } else {
                    mStartTime = pos;
                }

                // fixPosition clamps into [mStartTime, mEndTime]. Here the lower bound is
                // mStartTime itself, so only the upper bound mEndTime can change it.
                mStartTime = fixPosition(mStartTime);

                // A start thumb at the video's start (0, or −1) leaves the first segment empty.
                // The first segment takes the middle segment's speed, and focus moves back to the
                // middle so the select bar never edits an empty segment.
                if (mStartTime == -1 || mStartTime == 0) {
                    mSpeedController.setSpeed(Constants.HYPERLAPSE_FIRST_SEGMENT,
                            mSpeedController.getSegmentSpeed(Constants.HYPERLAPSE_SECOND_SEGMENT), false);

                    updateSpeedRecord(Constants.HYPERLAPSE_SECOND_SEGMENT);

                    mCurrentSegment = Constants.HYPERLAPSE_SECOND_SEGMENT;
                    mSpeedController.setCurentSegment(mCurrentSegment);
                    mHyperlapseSelectBar.setOption(mSpeedController.getSegmentSpeed(mCurrentSegment));
                }
            } else {
                if (pos - mStartTime < getMinimumTrimmerTime()) {
                    mEndTime = mStartTime + getMinimumTrimmerTime();
                    isTimeForce = true;
                } else {
                    mEndTime = pos;
                }

                // As with the start thumb, only the lower bound mStartTime can change the value
                // here.
                mEndTime = fixPosition(mEndTime);

                // Mirror of the start-thumb case: an end thumb at mDurationTime (or −1) empties
                // the third segment, which then takes the middle speed while focus returns to the
                // middle.
                if (mEndTime == -1 || mEndTime == mDurationTime) {
                    mSpeedController.setSpeed(Constants.HYPERLAPSE_THIRD_SEGMENT,
                            mSpeedController.getSegmentSpeed(Constants.HYPERLAPSE_SECOND_SEGMENT), false);

                    updateSpeedRecord(Constants.HYPERLAPSE_SECOND_SEGMENT);

                    mCurrentSegment = Constants.HYPERLAPSE_SECOND_SEGMENT;
                    mSpeedController.setCurentSegment(mCurrentSegment);
                    mHyperlapseSelectBar.setOption(mSpeedController.getSegmentSpeed(mCurrentSegment));
                }
            }

            Log.d(TAG, "onMarkChanged() - mStartTime: " + mStartTime + "  mEndTime: " + mEndTime);

            updateTimeText();

            updateArrowIndicator();

            // This overload redraws the first segment only for start-thumb moves and the third
            // only for end-thumb moves; the middle segment is always redrawn.
            updateProgressBar(isMarkIn);

            Log.d(TAG, "--- onMarkChanged()");

            return !isTimeForce;
        }
    };

    /**
     * Seeking picks the segment that contains the seek time, with mStartTime counted as inside the
     * middle. Example with start 2000 and end 6000: 1500 gives first, 2000 gives second, and 6000
     * gives third.
     */
    private Trimmer.OnTrimmerSeekListener mTrimmerSeekListener = new Trimmer.OnTrimmerSeekListener() {
        private boolean mResumePlayWhileSeek;

        @Override
        public void onSeekBegin() {
            Log.d(TAG, "+++ onSeekBegin()");
            Log.d(TAG, "--- onSeekBegin()");
        }

        @Override
        public void onSeek(long time) {
            Log.d(TAG, "+++ onSeek() time: " + time);

            onBeforeSeek(time);

            if (time < mStartTime) {
                mCurrentSegment = Constants.HYPERLAPSE_FIRST_SEGMENT;
            } else if (time >= mStartTime && time < mEndTime) {
                mCurrentSegment = Constants.HYPERLAPSE_SECOND_SEGMENT;
            } else {
                mCurrentSegment = Constants.HYPERLAPSE_THIRD_SEGMENT;
            }

            // The controller and the select bar must follow the new focus, or speed picks would be
            // written to the old segment.
            mSpeedController.setCurentSegment(mCurrentSegment);
            mHyperlapseSelectBar.setOption(mSpeedController.getSegmentSpeed(mCurrentSegment));

            Log.d(TAG, "mFocusSegment: " + mCurrentSegment);

            updateProgressBar();
            
            updateArrowIndicator();

            Log.d(TAG, "--- onSeek()");
        }

        @Override
        public void onSeekEnd() {
            Log.d(TAG, "+++ onSeekEnd()");
            // Seeking leaves playback stopped, so it is restarted when the drag ends.
            if (!mVideoPlayer.isPlaying()) {
                startPlay();
            }
            Log.d(TAG, "--- onSeekEnd()");
        }
    };

    /**
     * Both progress hooks called here are empty overrides in this class. Completion goes to
     * onProgressComplete, which restarts playback, so the preview loops.
     */
    private VideoView.OnProgressListener mOnProgressListener = new VideoView.OnProgressListener() {
        @Override
        public void onProgress(int msec) {
            updateProgress(msec);

            onRefreshPlaying(msec);
        }

        @Override
        public void onComplete() {
            Log.d(TAG, "+++ VideoPlayer onCompletion()");
            onProgressComplete();
            Log.d(TAG, "--- VideoPlayer onCompletion()");
        }
    };

    /**
     * The select bar supplies pixel coordinates and text for the chosen option. The label is moved
     * there and the arrow is placed again under the focused segment.
     */
    private HyperlapseSelectBar.OnSetOptionListener mOnSetOptionListener = new HyperlapseSelectBar.OnSetOptionListener() {
        @Override
        public void onSetOption(int x, int y, String text) {
            mTextIndicator.setText(text);
            mTextIndicator.setX(x);
            mTextIndicator.setY(y);

            updateArrowIndicator();
        }
    };

    /**
     * Playback errors record the code and show the hardware-codec-busy dialog through the handler.
     * They also disable quick tips, so a tip still waiting in the handler is not shown when it
     * runs.
     */
    HyperlapsePlaybackRender.OnErrorListener mOnErrorListener = new HyperlapsePlaybackRender.OnErrorListener() {

        @Override
        public void onError(ErrorCode error) {
            Log.d(TAG, "HyperlapsePlaybackRender.OnErrorListener: " + error);
            mErrorCode = error;
            mErrorDialogShower.showErrorDialog(DIALOG_HWCODECBUSY);
            mQuickTipShower.enableQuickTips(false);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean allowEdit() {
        // Unsupported devices get a long toast and a false result; the base class uses that result
        // to decide whether editing may go on.
        boolean isSupport = CustomizationUtils.isAllowHyperlapseDevice();
        if (!isSupport) {
            Toast.makeText(VideoHyperlapseEditorActivity.this, "This device does not support hyperlapse edit", Toast.LENGTH_LONG).show();
            Log.w(TAG, "This device does not support hyperlapse edit");
        }

        return isSupport;
    }

    @Override
    public void onSetContentView() {
        setContentView(R.layout.main_hyperlapseeditor);
    }
    
    /**
     * Places the trimmer and select bar clear of the navigation bar, whose size is read from the
     * root layout's margins, and adds a fixed extra margin.
     */
    @Override
    protected void adjustControlsMargin() {
        super.adjustControlsMargin();
        
        int navigationBarWidth = 0;
        int navigationBarHeight = 0;

        MyRelativeLayout rootLayout = (MyRelativeLayout) findViewById(R.id.videoeditor_root);
        if (rootLayout != null) {
            navigationBarWidth = rootLayout.getRightMargin();
            navigationBarHeight = rootLayout.getBottomMargin();

            Log.d(TAG, "navigation bar width/height = " + navigationBarWidth + "/" + navigationBarHeight);
        }

        WindowManager manager = getWindowManager();
        Display display = manager.getDefaultDisplay();
        int rotation = display.getRotation();

        // Display rotations 0 and 2 are Surface.ROTATION_0 and ROTATION_180. In these the
        // navigation bar adds to the bottom margins and the footer gradient is hidden; in the
        // other two rotations it adds to the select bar's right margin and the gradient is shown.
        if (rotation == 0 || rotation == 2) {
            ViewGroup.MarginLayoutParams trimmerLayoutParams = (ViewGroup.MarginLayoutParams) mTrimmerControlLayout.getLayoutParams();
            trimmerLayoutParams.bottomMargin = navigationBarHeight
                    + getResources().getDimensionPixelOffset(R.dimen.margin_xs);

            ViewGroup.MarginLayoutParams selectBarLayoutParams = (ViewGroup.MarginLayoutParams) mSelectBarLayout.getLayoutParams();
            selectBarLayoutParams.bottomMargin = navigationBarHeight
                    + getResources().getDimensionPixelOffset(R.dimen.margin_xs);
            selectBarLayoutParams.rightMargin = getResources().getDimensionPixelOffset(R.dimen.margin_m);

            View footerBottomGradient = findViewById(R.id.footer_bottom_gradient);
            if (footerBottomGradient != null) {
                footerBottomGradient.setVisibility(View.GONE);
            }
        } else {
            ViewGroup.MarginLayoutParams selectBarLayoutParams = (ViewGroup.MarginLayoutParams) mSelectBarLayout.getLayoutParams();
            selectBarLayoutParams.rightMargin = navigationBarWidth
                    + getResources().getDimensionPixelOffset(R.dimen.margin_m);

            View footerBottomGradient = findViewById(R.id.footer_bottom_gradient);
            if (footerBottomGradient != null) {
                footerBottomGradient.setVisibility(View.VISIBLE);
            }
        }

        // mDurationTime is 0 until the video is known. Once it is set, the duration is applied
        // again so the bar rescales to the new layout.
        if (mDurationTime != 0) {
            mTrimmerBar.setDuration(mDurationTime);
            updateProgressBar();
        }
    }

    @Override
    protected void onLoadUI() {
        // Init TrimmerBar
        mTrimmerBar.setTrimmerBarTouchListener(mTrimBarListener);
        mTrimmerBar.setTrimmerSeekListener(mTrimmerSeekListener);
        mTrimmerBar.showTrimmedTime(false);
        // The trimmer runs in speed-adjust mode, and the progress bar is tinted with the theme's
        // category color using the 128 argument.
        mTrimmerBar.setFunctionType(Trimmer.FunctionType.SPEED_ADJUST);
        int categoryColor = CommonUtils.getThemeColor(getApplicationContext(),
                R.styleable.ThemeColor_category_color);
        mTrimmerBar.setProgressBarColor(this, categoryColor, 128);
        mTrimmerBar.setOnProgressSizeChangedListener(mOnProgressSizeChangedListener);
        mTrimmerBar.setUserDefineHeight(true);

        mVideoPlayer.setOnProgressListener(mOnProgressListener);

        mVideoPlayer.setOnErrorListener(mOnErrorListener);

        LayoutInflater inflater = getLayoutInflater();
        // LayoutInflater.inflate with a non-null root attaches the inflated views to that root and
        // returns the root, so mSelectBarLayout still refers to the same container.
        mSelectBarLayout = (RelativeLayout) inflater.inflate(R.layout.select_bar_hyperlapse, mSelectBarLayout);
        
        
        mHyperlapseSelectBar = (HyperlapseSelectBar<VideoSpeed>) findViewById(R.id.select_bar_h);

        mHyperlapseSelectBar.setOnSetOptionListener(mOnSetOptionListener);

        Drawable backgroudDrawable = getResources().getDrawable(R.drawable.common_dialogbox_full_dark);
        // SRC_IN recolors the opaque pixels of the dialog background with the select-bar color
        // while keeping its shape.
        backgroudDrawable.setColorFilter(getColor(R.color.hyperlapse_select_bar_background), PorterDuff.Mode.SRC_IN);
        mHyperlapseSelectBar.setBackgroundDrawable(backgroudDrawable);

        mTextIndicator = (TextView) mSelectBarLayout.findViewById(R.id.text_indicator);
        int color = CommonUtils.getThemeColor(this, R.styleable.ThemeColor_category_color);
        mTextIndicator.setTextColor(color);

        mArrowIndicator = (ImageView) mSelectBarLayout.findViewById(R.id.arrow_indicator);
        Drawable arrowDrawable = getResources().getDrawable(R.drawable.video_editor_popupmenu_arrow);
        arrowDrawable.setColorFilter(getColor(R.color.hyperlapse_arrow_indicator), PorterDuff.Mode.SRC_IN);
        mArrowIndicator.setBackgroundDrawable(arrowDrawable);

        // The select bar stays invisible until onInitComplete has set the segment speeds; the play
        // button is not used in this editor.
        mButtonPlayback.setVisibility(View.GONE);
        mSelectBarLayout.setVisibility(View.INVISIBLE);
        mTrimmerControlLayout.setVisibility(View.VISIBLE);

        // Each touch is passed straight to the select bar's own onTouchEvent. mIsSelectBarPressed
        // is never set to true in the code shown, so this listener returns false.
        mHyperlapseSelectBar.setOnTouchListener(new View.OnTouchListener() {
            private boolean mIsSelectBarPressed = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                mHyperlapseSelectBar.onTouchEvent(event);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        if (mSpeedController != null) {
                            VideoSpeed speed = mSpeedController.getSegmentSpeed(mCurrentSegment);
                            if (speed != null) {
                                long segmentDuration = (mEndTime - mStartTime) / (long) speed.getSpeedMultiplier();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    default:
                        return false;
                }

                return mIsSelectBarPressed;
            }
        });

        // The handler must exist before the two helpers are built, because both post through it.
        mHandler = new Handler();

        mErrorDialogShower = new ErrorDialogShower();
        
        mQuickTipShower = new QuickTipShower(this);
        // Reads once whether the quick-tips helper reports that tips should show.
        mIsQuickTipsShown = mQuickTipShower.isShowQuickTips();
    }

    @Override
    public void onResume() {
        super.onResume();

        RelativeLayout trimbarLayout = (RelativeLayout) findViewById(R.id.trimbar);
        TrimmerProgressBar progress = (TrimmerProgressBar) trimbarLayout.findViewById(R.id.trim_bar_progress);
        // Schedules the quick tips, anchored to the trimmer's progress bar, 1500 ms after each
        // resume. A repeat call replaces the pending one.
        mQuickTipShower.showQuickTips((View)progress);

        // When the player is a DelegateView, its video is opened again on resume, to match
        // postStopPlayback in onPause.
        if (mVideoPlayer instanceof DelegateView) {
            ((DelegateView)mVideoPlayer).openVideo();
        }
    }

    @Override
    protected void onPause() {

        super.onPause();

        if (mVideoPlayer != null) {
            // Playback is stopped on every pause; onResume reopens the video for a DelegateView
            // player.
            mVideoPlayer.postStopPlayback();
        }

    }

    @Override
    protected void onPostCheckVideoFormat(VideoFormatCheckResult checkResult) {
        // Only semi videos can be edited here. Every other result except FILE_NOT_FOUND is turned
        // into FILE_NOT_SUPPORT, so a missing file still reaches its own error dialog.
        if (checkResult.getResult() == VideoFormatCheckResult.Type.FILE_NOT_FOUND) {
            // do nothing
        } else if (!checkResult.isSemiVideo()) {
            checkResult.setResult(VideoFormatCheckResult.Type.FILE_NOT_SUPPORT);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "+++ onNewIntent() - intent: " + intent);
        
        // The old recorder holds the previous video's duration and records. It is dropped before
        // the base class handles the new intent, so onVideoPrepared builds a new one.
        mSpeedRecorder = null;
        
        super.onNewIntent(intent);
        Log.d(TAG, "--- onNewIntent()");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Any task still running is cancelled when the activity stops, and a message is shown.
        cancelInProgressTaskAndShowMessage();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The recorder and the three speeds are saved separately. A speed is null if the
        // controller was never created, and onRestoreState keeps that null as a slot.
        outState.putParcelable(SAVEKEY_SPEED_RECORDER, mSpeedRecorder);

        // write speed, write null while the speed controller is not created.
        VideoSpeed speed1 = mSpeedController != null ? mSpeedController.getSegmentSpeed(Constants.HYPERLAPSE_FIRST_SEGMENT) : null;
        outState.putParcelable(SAVEKEY_FIRST_SPEED, speed1);

        VideoSpeed speed2 = mSpeedController != null ? mSpeedController.getSegmentSpeed(Constants.HYPERLAPSE_SECOND_SEGMENT) : null;
        outState.putParcelable(SAVEKEY_SECOND_SPEED, speed2);

        VideoSpeed speed3 = mSpeedController != null ? mSpeedController.getSegmentSpeed(Constants.HYPERLAPSE_THIRD_SEGMENT) : null;
        outState.putParcelable(SAVEKEY_THIRD_SPEED, speed3);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);

        // The list is rebuilt with exactly three entries in segment order, so onInitComplete takes
        // its restore branch. A null entry later falls back to the default speed.
        if (savedInstanceState != null) {
            mSpeedRecorder = savedInstanceState.getParcelable(SAVEKEY_SPEED_RECORDER);
            
            if (mLastSpeed == null) {
                mLastSpeed = new ArrayList<VideoSpeed>();
            } else {
                mLastSpeed.clear();
            }

            // get speed record, if there is no speed record, speed record equals null. 
            VideoSpeed speed1 = savedInstanceState.getParcelable(SAVEKEY_FIRST_SPEED);
            mLastSpeed.add(0, speed1);

            VideoSpeed speed2 = savedInstanceState.getParcelable(SAVEKEY_SECOND_SPEED);
            mLastSpeed.add(1, speed2);

            VideoSpeed speed3 = savedInstanceState.getParcelable(SAVEKEY_THIRD_SPEED);
            mLastSpeed.add(2, speed3);

            // Restored records are only logged here; they are applied when onInitComplete or
            // onVideoPrepared calls updateSpeedRecord.
            if (mSpeedRecorder != null) {
                SpeedRecord.dumpRecords(mSpeedRecorder.getRecordList());
            }
        }
    }

    @Override
    protected void onPreviousTaskCancelled() {
        Log.d(TAG, "onPreviousTaskCancelled()");
        // After the user cancels an earlier task, the preview starts playing again.
        startPlay();
    }

    /**
     * Shows an error dialog on the handler's thread. removeCallbacks before post makes repeated
     * calls before the run into a single dialog with the last ID.
     */
    class ErrorDialogShower implements Runnable{
        private int mDialog_ID;
        private Dialog mDialog;
        public void showErrorDialog(int dialog_id) {
            if (mHandler == null) {
                Log.i(TAG, "showErrorDialog.handler is invalid.");
                return;
            }
            mDialog_ID = dialog_id;
            mHandler.removeCallbacks(this);
            mHandler.post(this);
            
        }

        @Override
        public void run() {
            Log.d(TAG, "+++ErrorDialogShower->run: " + mDialog);
            // The dialog is built from the stored ID when the post runs. A null result shows
            // nothing.
            mDialog = onCreateDialog(mDialog_ID);
            if (mDialog != null) {
                mDialog.show();
            }
            
        }

    }

    /**
     * Delays quick tips by 1500 ms and lets each new request replace the pending one.
     * enableQuickTips(false) does not cancel the post; it makes run skip the tip.
     */
    class QuickTipShower implements Runnable{
        private View mView = null;
        private boolean mEnable = true;
        private VideoEditorQuickTips mQuickTipsHandler;

        public QuickTipShower(Context context) {
            mQuickTipsHandler = new VideoEditorQuickTips(context);
            mQuickTipsHandler.init();
        }

        public void enableQuickTips(boolean enable) {
            mEnable = enable;
        }

        /**
         * Cancels a pending show and hides any tip already on screen.
         */
        public void dismssQuickTips() {
            mHandler.removeCallbacks(this);
            mQuickTipsHandler.dismssQuickTips();
        }

        public void showQuickTips(View v) {
            if (v == null) {
                Log.i(TAG, "showQuickTips.view is invalid.");
                return;
            }

            if (mHandler == null) {
                Log.i(TAG, "showQuickTips.handler is invalid.");
                return;
            }
            mView = v;
            mHandler.removeCallbacks(this);
            mHandler.postDelayed(this, 1500);
        }
        
        public boolean isShowQuickTips() {
            return mQuickTipsHandler.isShowQuickTips();
        }
       
        @Override
        public void run() {
            if(mEnable) {
                mQuickTipsHandler.showQuickTips(mView);
            }
        }

    }

    @Override
    protected void onBeforeStartPlay() {
    }

    private void setCurrentSegment(int currentSegment) {
        mCurrentSegment = currentSegment;
    }

    private int getCurrentSegment() {
        return mCurrentSegment;
    }

    @Override
    protected void onVideoPrepared() {

        // A recorder restored from saved state is kept. Otherwise a three-segment recorder is made
        // for the current duration.
        if (mSpeedRecorder == null) {
            mSpeedRecorder = new ThreeSegmentSpeedRecorder(mDurationTime);
        }

        // The controller may not exist yet. Records are written by whichever of this method and
        // onInitComplete finds both objects present, because updateSpeedRecord does nothing
        // without them.
        if (mSpeedRecorder != null && mSpeedController != null) {

            for (int i = 0; i < SEGMENT_COUNT; i++) {
                updateSpeedRecord(i);
            }

            startPlay();
        }
    }

    @Override
    protected void onInitComplete() {
        Log.d(TAG, "+++ onInitComplete()");

        // The controller drives the select bar and keeps one speed per segment. From here on the
        // speed listener rewrites records on every pick.
        mSpeedController = new HyperlapseSpeedController(mHyperlapseSelectBar, mRecoverFactor, false,
                SEGMENT_COUNT);
        mSpeedController.setOnSpeedChangeListener(mOnSpeedChangeListener);
        List<VideoSpeed> speeds = mSpeedController.getSpeedList();
         
        if (speeds != null) {
            int speedSize = speeds.size();

            if (speedSize > 0) {
               
                if (mLastSpeed == null) {
                    mLastSpeed = new ArrayList<VideoSpeed>();
                }

                // if no speeds were restored and the video has three slow motion sectors, every segment starts at the speed matching the middle sector's scale.
                if (mLastSpeed.isEmpty() && mSectors != null && !isProgressDialogShowing()) {
                    ArrayList<VideoSector> videoSectors = mSectors.getSlmSectors();
                    if (videoSectors != null && videoSectors.size() == 3) {
                        VideoSector sector2 = videoSectors.get(1);
                        double scale = sector2.slowMotionScale;
                        Log.d(TAG, "scale = " + scale);
                        if (Double.compare(scale, 0.25) == 0) {
                            for (int i = 0; i < SEGMENT_COUNT; i++) {
                                mLastSpeed.add(new VideoSpeed("1", 1, 4));
                            }
                        } else if (Double.compare(scale, 0.5) == 0) {
                            for (int i = 0; i < SEGMENT_COUNT; i++) {
                                mLastSpeed.add(new VideoSpeed("1/2", 2, 4));
                            }
                        } else if (Double.compare(scale, 1) == 0) {
                            for (int i = 0; i < SEGMENT_COUNT; i++) {
                                mLastSpeed.add(new VideoSpeed("1/4", 4, 4));
                            }
                        }
                    }
                }

                // Exactly three slots means restored or sector-based speeds. A null slot falls
                // back to index speedSize / 2 − 1 of the speed list; with 5 speeds that is index
                // 1.
                if (mLastSpeed.size() == 3) {

                    // restore speed record
                    for (int i = 0; i < SEGMENT_COUNT; i++) {
                        mSpeedController.initSpeed(i,
                                mLastSpeed.get(i) != null ? mLastSpeed.get(i) : mSpeedController.getSpeedList().get(speedSize / 2 - 1));
                    }
                } else {

                    // init the speed of segements
                    for (int i = 0; i < SEGMENT_COUNT; i++) {
                        Log.d(TAG, "mSpeedController.initSpeed: "
                                + mSpeedController.getSpeedList().get(speedSize / 2 - 1).getSpeedMultiplier());
                        mSpeedController.initSpeed(i, mSpeedController.getSpeedList().get(speedSize / 2 - 1));
                    }
                }
                
                // The focused segment is re-applied with true as setSpeed's last argument. The
                // trimmer listener passes false when it copies speeds.
                mSpeedController.setCurentSegment(mCurrentSegment);
                mSpeedController.setSpeed(mCurrentSegment, mSpeedController.getSegmentSpeed(mCurrentSegment), true);

                // The list is discarded so a later onInitComplete without restored state starts
                // from an empty list and looks at the sector defaults again.
                mLastSpeed.clear();
                mLastSpeed = null;

                // With the speeds in place, the select bar is shown and all three records are
                // pushed to the recorder and the player.
                mSelectBarLayout.setVisibility(View.VISIBLE);
                mTrimmerControlLayout.setVisibility(View.VISIBLE);

                for (int i = 0; i < SEGMENT_COUNT; i++) {
                    updateSpeedRecord(i);
                }

                // Only the first and last speeds pass the index test. The first one's label gets
                // layout weight 1; the last one's label gets no weight.
                for (int i = 0; i < speedSize; i++) {
                    if (i <= 0 || i >= speedSize - 1) {
                        VideoSpeed speed = speeds.get(i);
                        ViewGroup layout = (ViewGroup) getLayoutInflater().inflate(R.layout.specific_speed_text, null);
                        TextView title = (TextView) layout.findViewById(R.id.speed_text);
                        title.setText(speed.name());
                        title.setTextAppearance(this, R.style.fixed_darklist_secondary);
                        
                        LinearLayout.LayoutParams params = (i == 0) ? new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT, 1) : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                        layout.setLayoutParams(params);
                    }
                }

                setFunctionType(EditingFunctionType.SPEED_ADJUST, false);
                mTrimmerBar.displayStartTime(false);

                updateTimeText();

                updateArrowIndicator();

                startPlay();

                Log.d(TAG, "--- onInitComplete()");

                return;
            }
        }

        // Reached only when the speed list is null or empty. The select bar then stays invisible
        // and playback is not started from here.
        Log.w(TAG, "Empty speed list. Abnormal");
    }

    @Override
    protected void afterUpdateCurrentTask() {

        Log.d(TAG, "afterUpdateCurrentTask()");
        // After a task update, playback restarts if the player has stopped.
        if (mVideoPlayer != null && !mVideoPlayer.isPlaying()) {
            Log.d(TAG, "mVideoPlayer.postStart()");
            mVideoPlayer.postStart();
        }
    }

    @Override
    public void setFunctionType(EditingFunctionType functionType, boolean needAnimate) {
        // Only SPEED_ADJUST changes the UI, by showing the select bar. TRIM and other types just
        // record the type that onButtonFunctionClick checks.
        mCurrentFunctionType = functionType;
        switch (functionType) {
        case TRIM:
            break;
        case SPEED_ADJUST:
            mSelectBarLayout.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }

    @Override
    protected void setActionBarTitle(String text, String subText) {
        // Both title overloads ignore their arguments and always show the fixed hyperlapse title
        // and speed-change subtitle.
        mActionBarTitle = getString(R.string.action_bar_primary_text);
        mActionBarTileSecLine = getString(R.string.action_bar_sub_text_speed_change);
        super.setActionBarTitle(mActionBarTitle, mActionBarTileSecLine);
    }

    @Override
    protected void setActionBarTitle(String text) {
        mActionBarTitle = getString(R.string.action_bar_primary_text);
        mActionBarTileSecLine = getString(R.string.action_bar_sub_text_speed_change);
        super.setActionBarTitle(mActionBarTitle, mActionBarTileSecLine);
    }

    @Override
    protected long fixPosition(long pos) {
        // Clamps into [mStartTime, mEndTime]. Example with start 2000 and end 6000: 1500 becomes
        // 2000 and 7000 becomes 6000.
        pos = Math.max(mStartTime, pos);
        pos = Math.min(mEndTime, pos);

        return pos;
    }

    @Override
    protected void onRefreshPlaying(long msec) {
    }

    @Override
    protected void onBeforeSeek(long pos) {
    }
    
    @Override
    protected void updateProgress(long pos) {

    }

    @Override
    protected void updateTimeText() {
        
        // The output length is each segment's source length divided by its speed multiplier.
        // Example: duration 10000, start 2000, end 6000, multipliers 1, 4 and 2 give 2000 + 1000 +
        // 2000 = 5000.
        long estimatedEndTime = 0;

        if (mSpeedController != null) {
            VideoSpeed speed = mSpeedController.getSegmentSpeed(Constants.HYPERLAPSE_SECOND_SEGMENT);

            // With mStartTime at 0 the first segment is empty and skipped. With mEndTime not above
            // 0 the middle speed covers the rest of the video up to mDurationTime.
            if (mStartTime > 0) {
                VideoSpeed speed1 = mSpeedController.getSegmentSpeed(Constants.HYPERLAPSE_FIRST_SEGMENT);
                if (speed1 != null) {
                    estimatedEndTime = (long) ((int)mStartTime / speed1.getSpeedMultiplier());
                }
                
                if (mEndTime > 0) {
                    if (speed != null) {
                        estimatedEndTime += (int)(mEndTime - mStartTime) / speed.getSpeedMultiplier();
                    }


                    VideoSpeed speed3 = mSpeedController.getSegmentSpeed(Constants.HYPERLAPSE_THIRD_SEGMENT);
                    if (speed3 != null) {
                        estimatedEndTime += (int)(mDurationTime - mEndTime) / speed3.getSpeedMultiplier();
                    }
                } else {
                    if (speed != null) {
                        estimatedEndTime += (int)(mDurationTime - mStartTime) / speed.getSpeedMultiplier();
                    }
                }
            } else {
                if (mEndTime > 0) {
                    if (speed != null) {
                        estimatedEndTime += (int)mEndTime / speed.getSpeedMultiplier();
                    }

                    VideoSpeed speed3 = mSpeedController.getSegmentSpeed(Constants.HYPERLAPSE_THIRD_SEGMENT);
                    if (speed3 != null) {
                        estimatedEndTime += (int)(mDurationTime - mEndTime) / speed3.getSpeedMultiplier();
                    }
                } else {
                    if (speed != null) {
                        estimatedEndTime += (int)mDurationTime / speed.getSpeedMultiplier();
                    }
                }
            }
        } else {
            // Before the controller exists no speeds are known, so the estimate is the unchanged
            // duration.
            estimatedEndTime = mDurationTime;
        }

        mTrimmerBar.setEstimatedInEndtime(estimatedEndTime, mDurationTime);
    }

    final void updateProgressBar(boolean isMarkIn) {

        Log.d(TAG, "mCurrentSegment: " + mCurrentSegment);

        // Highlights the focused segment's range on the trimmer and moves the thumbs onto its
        // edges. Positions are converted by ProgressConvertHelper against mDurationTime.
        switch (mCurrentSegment) {
        case Constants.HYPERLAPSE_FIRST_SEGMENT:
            if (isMarkIn) {
                mTrimmerBar.updateProgressPos(0, mStartTime);
                mTrimmerBar.updateProgress(
                        ProgressConvertHelper.getProgress(0, mDurationTime, 10000),
                        ProgressConvertHelper.getProgress(mStartTime, mDurationTime, 10000));
                mTrimmerBar.updateStartThumb(0);
                mTrimmerBar.updateEndThumb(mStartTime);
            }
            break;
        case Constants.HYPERLAPSE_SECOND_SEGMENT:
            mTrimmerBar.updateProgressPos(mStartTime, mEndTime);
            mTrimmerBar.updateProgress(
                    ProgressConvertHelper.getProgress(mStartTime, mDurationTime, 10000),
                    ProgressConvertHelper.getProgress(mEndTime, mDurationTime, 10000));
            mTrimmerBar.updateStartThumb(mStartTime);
            mTrimmerBar.updateEndThumb(mEndTime);
            break;
        case Constants.HYPERLAPSE_THIRD_SEGMENT:
            if (!isMarkIn) {
                mTrimmerBar.updateProgressPos(mEndTime, mDurationTime);
                mTrimmerBar.updateProgress(
                        ProgressConvertHelper.getProgress(mEndTime, mDurationTime, 10000),
                        ProgressConvertHelper.getProgress(mDurationTime, mDurationTime, 10000));
                mTrimmerBar.updateStartThumb(mEndTime);
                mTrimmerBar.updateEndThumb(mDurationTime);
            }
            break;
        }
    }

    /**
     * Same redraw as the overload above, but with no thumb check. Seeks and layout changes use it
     * to show the focused segment as it stands.
     */
    final void updateProgressBar() {

        Log.d(TAG, "mFocusSegment: " + mCurrentSegment);

        switch (mCurrentSegment) {
        case Constants.HYPERLAPSE_FIRST_SEGMENT:
            mTrimmerBar.updateProgressPos(0, mStartTime);
            mTrimmerBar.updateProgress(
                    ProgressConvertHelper.getProgress(0, mDurationTime, 10000),
                    ProgressConvertHelper.getProgress(mStartTime, mDurationTime, 10000));
            mTrimmerBar.updateStartThumb(0);
            mTrimmerBar.updateEndThumb(mStartTime);
            break;
        case Constants.HYPERLAPSE_SECOND_SEGMENT:
            mTrimmerBar.updateProgressPos(mStartTime, mEndTime);
            mTrimmerBar.updateProgress(
                    ProgressConvertHelper.getProgress(mStartTime, mDurationTime, 10000),
                    ProgressConvertHelper.getProgress(mEndTime, mDurationTime, 10000));
            mTrimmerBar.updateStartThumb(mStartTime);
            mTrimmerBar.updateEndThumb(mEndTime);
            break;
        case Constants.HYPERLAPSE_THIRD_SEGMENT:
            mTrimmerBar.updateProgressPos(mEndTime, mDurationTime);
            mTrimmerBar.updateProgress(
                    ProgressConvertHelper.getProgress(mEndTime, mDurationTime, 10000),
                    ProgressConvertHelper.getProgress(mDurationTime, mDurationTime, 10000));
            mTrimmerBar.updateStartThumb(mEndTime);
            mTrimmerBar.updateEndThumb(mDurationTime);
            break;
        }

    }
       
    final void updateArrowIndicator () {
        // The arrow points at the focused segment's midpoint, as a whole percent of the duration.
        // Example with start 2000, end 6000 and duration 10000: first gives 10, second gives 40,
        // third gives 80. A zero duration skips the move and avoids dividing by zero.
        int percentage = 50;

        if (mDurationTime > 0) {
            switch (mCurrentSegment) {
            case Constants.HYPERLAPSE_FIRST_SEGMENT:
                percentage = (int) (mStartTime * 100 / 2 / mDurationTime);
                break;
            case Constants.HYPERLAPSE_SECOND_SEGMENT:
                percentage = (int) ((mStartTime + mEndTime) * 100 / 2 / mDurationTime);
                break;
            case Constants.HYPERLAPSE_THIRD_SEGMENT:
                percentage = (int) ((mEndTime + mDurationTime) * 100 / 2 / mDurationTime);
                break;
            }

            Log.d(TAG, "updateArrowIndicator percentage:"
                    + percentage);
            
            mArrowIndicator.setX(mHyperlapseSelectBar.getPercentX(percentage, mArrowIndicator.getWidth()));

            Log.d(TAG, "updateArrowIndicator x:"
                    + mHyperlapseSelectBar.getPercentX(percentage, mArrowIndicator.getWidth()));
        }
    }


    @Override
    protected boolean shouldSeekEndResumePlay() {
        Log.d(TAG, "+++ shouldSeekEndResumePlay()");

        boolean ret = true;
        int current = getCurrentPosition();

        Log.d(TAG, "mEndTime: " + mEndTime + "  mDurationTime: " + mDurationTime + "  current: " + current);

        // Playback is not resumed when the end thumb is before the video end and the position is
        // already past it. Example: end 6000, duration 10000, current 6500 gives false.
        if (mEndTime < mDurationTime && current >= mEndTime) {
            ret = false;
        }

        Log.d(TAG, "--- shouldSeekEndResumePlay() - ret: " + ret);
        return ret;
    }

    @Override
    protected void onThumbTouchUp(boolean isMarkIn, long pos) {
        // A moved thumb changes two segments: the start thumb bounds the first and middle
        // segments, the end thumb bounds the middle and third. Both records are rewritten.
        if (isMarkIn) {
            updateSpeedRecord(Constants.HYPERLAPSE_FIRST_SEGMENT);
            updateSpeedRecord(Constants.HYPERLAPSE_SECOND_SEGMENT);
        } else {
            updateSpeedRecord(Constants.HYPERLAPSE_SECOND_SEGMENT);
            updateSpeedRecord(Constants.HYPERLAPSE_THIRD_SEGMENT);
        }

        if (!mVideoPlayer.isPlaying()) {
            startPlay();
        }
    }

    final void updateSpeedRecord(int segment) {
        Log.d(TAG, "+++ updateSpeedRecord(" + segment + ")");

        if (mSpeedRecorder != null && mSpeedController != null) {
            VideoSpeed currentSpeed = mSpeedController.getSegmentSpeed(segment);
            if (currentSpeed != null) {
                Log.d(TAG, "currentSpeed: " + currentSpeed.getSpeedMultiplier());
            }

            // −1 is passed for the open side of a range: the first segment is (−1, start) and the
            // third is (end, −1).
            switch (segment) {
            case Constants.HYPERLAPSE_FIRST_SEGMENT:
                mSpeedRecorder.setRecord(-1, mStartTime, currentSpeed);
                break;
            case Constants.HYPERLAPSE_SECOND_SEGMENT:
                // When a thumb sits at a video edge, the empty outer segment's record is rewritten
                // with the middle speed, matching the speed copy in onMarkChanged.
                if (mStartTime == -1 || mStartTime == 0) {
                    mSpeedRecorder.setRecord(-1, mStartTime, currentSpeed);
                }
                if (mEndTime == -1 || mEndTime == mDurationTime) {
                    mSpeedRecorder.setRecord(mEndTime, -1, currentSpeed);
                }
                mSpeedRecorder.setRecord(mStartTime, mEndTime, currentSpeed);
                break;
            case Constants.HYPERLAPSE_THIRD_SEGMENT:
                mSpeedRecorder.setRecord(mEndTime, -1, currentSpeed);
                break;
            }
        }

        // The player gets the recorder after every change, even when the recorder is null, so the
        // preview follows the latest records.
        if (mVideoPlayer != null) {
            mVideoPlayer.setSpeedRecorder(mSpeedRecorder);
        }

        Log.d(TAG, "--- updateSpeedRecord(" + segment + ")");
    }

    @Override
    protected Intent getServiceStartIntent() {
        return new Intent(VideoHyperlapseEditorActivity.this, VideoHyperlapseService.class);
    }

    /**
     * Add convert hyperlapse task to service
     */
    @Override
    protected Bundle getTaskBundle() {
        Log.d(TAG, "+++ getTaskBundle()");

        VideoSectors sectors;
        Bundle bundle = null;

        if (mSpeedRecorder != null) {
            List<SpeedRecord> records = mSpeedRecorder.getRecordList();

            // Each record lasts until the next record's start, and the last one lasts until
            // mDurationTime. Records starting at a, b and c with duration d give the sectors a–b,
            // b–c and c–d. No recorder or no records gives a null bundle.
            if (records != null && records.size() > 0) {
                sectors = new VideoSectors();

                for (int i = 0; i < records.size(); i++) {
                    SpeedRecord record = records.get(i);

                    long endTime = 0;

                    if (i < records.size() - 1) {
                        endTime = records.get(i + 1).getStartTime();
                    } else {
                        endTime = mDurationTime;
                    }

                    Log.d(TAG, "Apply video speed setting =====");
                    Log.d(TAG, String.format("startTime: %d, endTime: %d, speed: %s",
                            record.getStartTime(),
                            endTime,
                            record.getVideoSpeed().name()));

                    sectors.addSlowMotionSector(record.getStartTime(),
                            endTime,
                            record.getVideoSpeed().getTimeScale());
                }

                bundle = new Bundle();
                bundle.putString("KEY_FILE_URI_PATH", mInputUriPath);
                bundle.putString("KEY_FILE_PATH", mFilePath);
                bundle.putSerializable("KEY_SECTORS", sectors);
                bundle.putInt("KEY_HYPERLAPSE_CONVERT_MODE", Constants.HYPERLAPSE_MODE_EDITOR);

                Log.d(TAG, "--- getTaskBundle() - bundle: " + bundle);
            }
        }

        return bundle;
    }

    @Override
    protected long getMinimumTrimmerTime() {
        // Smallest gap the thumbs may have, in the same unit as mStartTime and mEndTime.
        // onMarkChanged forces positions to keep it.
        return 1000;
    }

    @Override
    protected void onButtonFunctionClick(View view) {

        // Switching away from speed adjustment pauses the preview, and switching away from trim
        // resumes it, before the base class handles the click.
        if (mCurrentFunctionType == EditingFunctionType.SPEED_ADJUST && mVideoPlayer.isPlaying()) {
            pausePlay();
        }

        if (mCurrentFunctionType == EditingFunctionType.TRIM && !mVideoPlayer.isPlaying()) {
            startPlay();
        }

        super.onButtonFunctionClick(view);
    }

    @Override
    protected void pausePlayAndNextPlayFromStartTime() {

        // not try to pause player, keep play player
    }

    @Override
    protected boolean keepScreenOnInTaskProgressDialog() {
        return true;
    }
    
    @Override
    protected void onProgressComplete() {
        super.onProgressComplete();
        
        // After the base class handles completion, playback starts again, so the preview loops.
        startPlay();
    }

    @Override
    protected String getConfirmCancelBodyText() {
        // These getters supply the hyperlapse editor's own strings to the confirm, progress and
        // loading dialogs that the base class builds.
        return getString(R.string.dialog_confirm_cancel_body_hyperlapse_editor);
    }

    @Override
    protected String getConfirmCancelPreviousBodyText() {
        return getString(R.string.dialog_confirm_cancel_previous_body_hyperlapse);
    }

    @Override
    protected String getConfirmCancelPreviousText() {
        return getString(R.string.dialog_confirm_cancel_previous_hyperlapse);
    }

    @Override
    protected String getConfirmCancelText() {
        return getString(R.string.dialog_confirm_cancel_hyperlapse_editor);
    }

    @Override
    protected String getTaskProgressBodyText() {
        return getString(R.string.dialog_task_progress_body_hyperlapse_editor);
    }

    @Override
    protected String getTaskProgressText() {
        return getString(R.string.dialog_task_progress_hyperlapse_editor);
    }

    @Override
    protected String getLoadingText() {
        return getString(R.string.dialog_starting_hyperlapse_editor);
    }

    @Override
    protected void showVideoFormatErrorDialog() {
        // Each error dialog pairs a title with a hyperlapse-specific body. Loading, source-broken
        // and I/O errors all share the adjusting-error title.
        showErrorDialog(
                getString(R.string.error_unsupport_video),
                getString(R.string.error_unsupport_video_body_hyperlapse));
    }

    @Override
    protected void showVideoNotFoundErrorDialog() {
        showErrorDialog(
                getString(R.string.error_video_not_found_title),
                getString(R.string.error_video_not_found_message));
    }

    @Override
    protected void showLoadingErrorDialog() {
        showErrorDialog(
                getString(R.string.error_adjusting_error),
                getString(R.string.error_loading_error_io));
    }

    @Override
    protected void showVideoTooShortErrorDialog() {
        showErrorDialog(
                getString(R.string.error_video_too_short),
                getString(R.string.error_video_too_short_body_hyperlapse));
    }

    @Override
    protected void showInsufficientHeapMemoryErrorDialog() {
        showErrorDialog(getString(R.string.error_insufficient_memory),
                getString(R.string.error_insufficient_memory_body_hyperlapse));
    }

    @Override
    protected void showSourceFileBrokenErrorDialog() {
        showErrorDialog(getString(R.string.error_adjusting_error),
                getString(R.string.error_hyperlapse_error_body));
    }

    @Override
    protected void showIOErrorDialog() {

        showErrorDialog(getString(R.string.error_adjusting_error),
                getString(R.string.error_hyperlapse_error_io));
    }

    @Override
    protected void showStorageFullErrorDialog() {
        showErrorDialog(getString(R.string.error_storage_full),
                getString(R.string.error_storage_full_body_hyperlapse));
    }

    @Override
    protected void showHWCodecBusyErrorDialog() {
        showErrorDialog(getString(R.string.error_hardware_codec_busy),
                getString(R.string.error_hardware_codec_busy_body_hyperlapse));
    }

    @Override
    protected void onComplete(String inputPath, String outputPath, Uri outputUri) {
        Log.d(TAG, "+++ onComplete() - srcPath: " + inputPath + ", outPath: " + outputPath + ", outUri: " + outputUri);

        // An input marked as a hidden semi video is removed after conversion. Its media-store
        // entry and notification 0 are cleared only if the file was actually deleted.
        if (HyperlapseFileUtils.hasHiddenSemiVideoFileNameMark(inputPath)) {
            if (FileUtils.deleteFile(inputPath)) {
                MediaStoreHelper.MP_deleteDataFromDB(this, inputPath);
                NotificationUtils.getManager(this).cancelNotification(0);
                Log.i(TAG, "delete semi video success!");
            }
        }
        // The base completion handling runs after the cleanup, whether or not a file was deleted.
        super.onComplete(inputPath, outputPath, outputUri);
        Log.d(TAG, "--- onComplete()");
    }
}
