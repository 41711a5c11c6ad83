/*
 * Shows a strip of video thumbnails with a draggable select area whose start and end circles are
 * turned into video times and reported to an OnFrameSeekListener. setDataSource runs
 * FrameViewerInitTask, and updateFrameWidth then sizes the frames to the screen. FrameList keeps
 * one spread frame per sync sample plus a highlight list with at most one frame per equal slice of
 * the duration. A long press on a circle switches to spread mode and allows scrolling for finer
 * picks. Release switches back. PositionInfo ties circle pixels to times in both modes through the
 * list's child positions.
 */
package com.htc.trimslow.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Vibrator;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.htc.trimslow.R;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Display frame images of video. <br/>
 * This design have 2 mode: highlight mode and spread mode.
 *
 */
public class VideoFrameViewer extends RelativeLayout {

    static final String TAG = VideoFrameViewer.class.getSimpleName();
    private static final long FADE_IN_TIME = 130;
    private static final long FADE_OUT_TIME = 130;
    /**
     * Loaded from a dimension resource in init; updateFrameWidth adds any leftover list width on
     * top of it on each side.
     */
    private int MARGIN_LEFT_RIGHT;
    //To show gap between frame images.
    private int IMAGE_PADDING_LEFT_RIGHT;
    RecyclerView mListView;
    MyLayoutManager mLayoutManager;
    private RelativeLayout.LayoutParams mListViewParam;
    SelectAreaView mSelectArea;
    private RelativeLayout.LayoutParams mSelectAreaParam;
    TimeView mStartText;
    RelativeLayout.LayoutParams mStartTextParam;
    TimeView mEndText;
    RelativeLayout.LayoutParams mEndTextParam;
    ProgressBar mLoading;
    /**
     * Final because each RecyclerView holder and every FrameList notification goes through this
     * single instance.
     */
    final MyAdapter mAdapter = new MyAdapter();
    VideoSource mVideoSource;
    OnFrameSeekListener mOnFrameSeekListener;
    /**
     * Empty placeholder so the adapter reports zero items until the init task replaces it with a
     * loaded list.
     */
    FrameList mFrameList = new FrameList(0, null);
    /**
     * Set by start() when no source exists yet, consumed by FrameViewerInitTask.onPostExecute and
     * cleared by pause() so that a start the caller has since paused does not run.
     */
    boolean mDelayVideoSourceStart;
    /**
     * All timestamps of sample of video file.
     */
    float[] mTimestamps;
    /**
     * Video duration in millisecond.
     */
    float mVideoLength;
    int mVideoWidth;
    int mVideoHeight;
    private Vibrator mVibrator;
    /**
     * Set on long press so that the next onDragStart or onDragEnd still updates its label but
     * returns before calling the seek listener; cleared there or on release.
     */
    boolean mDisableOneDragEvent = false;
    //Size of frame image displayed on screen.
    final Point mFrameDisplaySize = new Point();

    public VideoFrameViewer(Context context) {
        this(context, null);
    }

    public VideoFrameViewer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoFrameViewer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.video_frame_viewer, this);

        //Setup listview
        mListView = (RecyclerView) findViewById(R.id.list_view);

        mListView.getLayoutParams().height = mFrameDisplaySize.y;
        mListView.setAdapter(mAdapter);
        mLayoutManager = new MyLayoutManager(context);
        mListView.setLayoutManager(mLayoutManager);

        // Short add and remove animations, because switching between highlight and spread mode is
        // announced as item inserts and removals.
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(60);
        itemAnimator.setRemoveDuration(60);
        mListView.setItemAnimator(itemAnimator);
        mListViewParam = (RelativeLayout.LayoutParams) mListView.getLayoutParams();

        mSelectArea = (SelectAreaView) findViewById(R.id.select_area);
        mSelectArea.getLayoutParams().height = mFrameDisplaySize.y;
        mSelectArea.setOnSelectAreaEventListener(mOnSelectAreaEventListener);
        mSelectArea.setStartEndCircle((CircleView) findViewById(R.id.start_circle),
            (CircleView) findViewById(R.id.end_circle));
        mSelectAreaParam = (RelativeLayout.LayoutParams) mSelectArea.getLayoutParams();

        mStartText = (TimeView) findViewById(R.id.start_time);
        mStartTextParam = (RelativeLayout.LayoutParams) mStartText.getLayoutParams();
        mStartText.setVisibility(GONE);
        mStartText.setDirection(TimeView.Direction.TO_RIGHT);
        mEndText = (TimeView) findViewById(R.id.end_time);
        mEndTextParam = (RelativeLayout.LayoutParams) mEndText.getLayoutParams();
        mEndText.setVisibility(GONE);
        mEndText.setDirection(TimeView.Direction.TO_LEFT);

        mLoading = (ProgressBar) findViewById(R.id.progressbar);

        MARGIN_LEFT_RIGHT =
            context.getResources().getDimensionPixelOffset(R.dimen.frame_viewer_margin_left_right);
        IMAGE_PADDING_LEFT_RIGHT =
            context.getResources().getDimensionPixelOffset(R.dimen.frame_viewer_image_padding_left_right);

        // The frame height is one sixth of the screen's smaller side, e.g. 1080x1920 gives 180 px;
        // it is written into both the list and select-area params so the two always have the same
        // height.
        final DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        final int smallerScreen =
            Math.min(metrics.heightPixels, metrics.widthPixels);
        mFrameDisplaySize.y = smallerScreen / 6;
        mSelectAreaParam.height = mListViewParam.height = mFrameDisplaySize.y;
    }

    /**
     * Start video source
     */
    public void start() {
        // Before the init task has finished there is no source, so the start is only recorded and
        // run later by onPostExecute.
        if (mVideoSource == null) {
            mDelayVideoSourceStart = true;
        } else {
            mVideoSource.start(mFrameDisplaySize.x, mFrameDisplaySize.y);
        }
    }

    /**
     * Pause video source
     */
    public void pause() {
        mDelayVideoSourceStart = false;
        if (mVideoSource != null) {
            mVideoSource.pause();
        }
    }

    /**
     * This will trigger to parse media data in background
     *
     * @param filepath path to video file
     */
    public void setDataSource(String filepath) {
        // The results land in this view's fields when the task completes; nothing here waits for
        // it.
        new FrameViewerInitTask(this, filepath).execute();
    }

    /**
     * Update frame display size to adapt current screen width
     * @param frameCount how many frame this video have
     */
    final void updateFrameWidth(int frameCount) {
        // Zero frames means no data yet (onLayout passes 0 before the timestamps arrive), so sizes
        // and margins are left untouched.
        if (frameCount > 0) {
            //Define mFrameDisplaySize
            mFrameDisplaySize.x =
                (mVideoWidth > mVideoHeight) ? 4 * mFrameDisplaySize.y / 3
                    : 3 * mFrameDisplaySize.y / 4;
            Log.d(TAG, "define mFrameDisplaySize: " + mFrameDisplaySize);

            //Update mFrameDisplaySize
            final int listViewWidth =
                getContext().getResources().getDisplayMetrics().widthPixels - MARGIN_LEFT_RIGHT * 2;
            final int minFrameCountOnScreen = listViewWidth / mFrameDisplaySize.x;
            final int frameNumOnScreen;
            // With fewer frames than fit, each frame is widened to share the whole width, e.g. a
            // width of 1000 with x = 240 fits 4, so 3 frames become 333 px each.
            if (frameCount > 0 && frameCount < minFrameCountOnScreen) {
                //If frame are not enough to display on current screen.
                frameNumOnScreen = frameCount;
                mFrameDisplaySize.x = listViewWidth / frameCount;
                Log.d(TAG, "update mFrameDisplaySize: " + mFrameDisplaySize + " because frame is not enough");
            } else {
                //If frame are enough, just use default frameNumOnScreen
                frameNumOnScreen = minFrameCountOnScreen;
            }

            // Leftover pixels are shared out across the frames on screen, e.g. a width of 1010
            // with x = 240 fits 4 with 50 left, so x grows by 12 to 252.
            final int remain = listViewWidth % mFrameDisplaySize.x;
            if (remain > 0) {
                //Prefer to display more frame on screen rather than expand frame size.
                mFrameDisplaySize.x += remain / frameNumOnScreen;
                Log.d(TAG, "update mFrameDisplaySize: " + mFrameDisplaySize + " to include remain space");
            }

            // Whatever still does not divide evenly is split between the two margins; continuing
            // the example, 1010 % 252 = 2, so each side gets 1 extra pixel and the right side
            // takes the odd pixel when there is one.
            final int restSpaceOfFullFrameItemPart = listViewWidth % mFrameDisplaySize.x;
            //Put one half of rest space to left hand side, other half to right hand side.
            mListViewParam.leftMargin =
                mSelectAreaParam.leftMargin =
                    MARGIN_LEFT_RIGHT + restSpaceOfFullFrameItemPart / 2;
            mListViewParam.rightMargin =
                mSelectAreaParam.rightMargin =
                    MARGIN_LEFT_RIGHT + restSpaceOfFullFrameItemPart - restSpaceOfFullFrameItemPart / 2;
            // The margins are changed in place on the params objects, so a new layout pass is
            // needed to apply them.
            requestLayout();

            mSelectArea.setOverDragThreshold(Math.min(mFrameDisplaySize.x, mFrameDisplaySize.y));

            // Rebuilds the highlight list for the new frame count; this also triggers
            // notifyDataSetChanged so the holders pick up the new width.
            mFrameList.makeHighlighList(frameNumOnScreen);
        }
    }

    public void setOnFrameSeekListener(OnFrameSeekListener listener) {
        mOnFrameSeekListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            // Re-sizes the frames whenever this view's bounds change; before the data has loaded
            // the count passed is 0, which makes updateFrameWidth do nothing.
            this.updateFrameWidth((mTimestamps != null) ? mTimestamps.length : 0);
        }
    }

    /**
     * Use {@link MediaExtractor} to calculate all timestamps of samples of video file.
     */
    static float[] parseSampleTable(String filepath) {
        // Stays null on an IOException or when there is no video track, and FrameViewerInitTask
        // treats null as a failed init.
        float[] sampleTimestampTable = null;
        final MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(filepath);
            final int videoTrack = VideoSource.selectVideoTrack(extractor);
            if (videoTrack == -1) {
                return sampleTimestampTable;
            }
            extractor.selectTrack(videoTrack);
            final MediaFormat mediaFormat = extractor.getTrackFormat(videoTrack);
            final int frameWidth = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
            final int frameHeight = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);

            final List<Long> timestamps = new LinkedList<Long>();
            // The sample contents are not used, but readSampleData needs a buffer large enough for
            // one sample, so it is sized to four bytes per pixel of the track's frame size.
            final ByteBuffer inputBuffer = ByteBuffer.allocate(frameWidth * frameHeight * 4);
            extractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            // Each pass records the current sample time and then seeks to the next sync sample at
            // least 1000 µs later, so only sync-sample times are collected; the loop ends when no
            // sample data is read.
            while (extractor.readSampleData(inputBuffer, 0) > 0) {
                final long timestamp = extractor.getSampleTime();
                Log.d(TAG, "sampleTime: " + timestamp);
                timestamps.add(timestamp);
                extractor.seekTo(timestamp + 1000, MediaExtractor.SEEK_TO_NEXT_SYNC);
            }
            Log.d(TAG, "sample number = " + timestamps.size());

            // Times go from microseconds to milliseconds, e.g. 2,500,000 becomes 2500.0, matching
            // mVideoLength's unit.
            sampleTimestampTable = new float[timestamps.size()];
            for (int i = 0; i < timestamps.size(); i++) {
                //Microseconds to milliseconds
                sampleTimestampTable[i] = timestamps.get(i) / 1000f;
            }
        } catch (IOException e) {
            Log.w(TAG, "Fail to operate MediaExtractor " + filepath);
        } finally {
            extractor.release();
        }
        return sampleTimestampTable;
    }

    /**
     * Turns SelectAreaView circle events into times and mode changes; a non-null longPressPos
     * marks that a long press is in progress, so the list is in spread mode.
     */
    private final SelectAreaView.OnSelectAreaEventListener mOnSelectAreaEventListener =
        new SelectAreaView.OnSelectAreaEventListener() {
            // This is to record posInfo when user long press on either circle.
            private PositionInfoBox longPressPos;

            @Override
            public void onLongPressStart(float xStart, float xEnd) {
                // The positions are taken in highlight mode, before the switch below changes how
                // FrameList maps positions.
                longPressPos = mFrameList.getPositionInfo(xStart, xEnd);

                // Haptic feedback
                performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                mFrameList.toSpreadMode();
                //when pull the list right drag circle A will get disable
                mDisableOneDragEvent = true;
                // Scrolls the spread list so the spread frame under the start circle sits at the
                // same pixel as before the switch. The end circle is then moved to where the end
                // time now lies: start position minus its in-frame offset is the left edge of the
                // start frame, plus whole frames up to the end frame, plus the end offset. E.g.
                // start 300, offset 20, frames 5 to 8, width 100: 300 - 20 + 300 + 40 = 620.
                mLayoutManager.scrollToPositionWithOffset(longPressPos.start.spreadFramePos,
                    Math.round(xStart - longPressPos.start.spreadFrameOffset));
                mSelectArea.setEndPos(
                    mSelectArea.getStartPos()
                        - longPressPos.start.spreadFrameOffset
                        + (longPressPos.end.spreadFramePos - longPressPos.start.spreadFramePos)
                        * mFrameDisplaySize.x
                        + longPressPos.end.spreadFrameOffset);
                mLayoutManager.enableScroll();

                // During a long press the label shows hundredths of a second instead of whole
                // seconds.
                mStartText.setText(VideoFrameViewer.formatTimeF(longPressPos.start.timestamp));
            }

            @Override
            public void onLongPressEnd(float xStart, float xEnd) {

                longPressPos = mFrameList.getPositionInfo(xStart, xEnd);

                // Haptic feedback
                performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                mFrameList.toSpreadMode();
                //when pull the list left drag circle B will get disable
                mDisableOneDragEvent = true;
                mLayoutManager.scrollToPositionWithOffset(longPressPos.end.spreadFramePos,
                    Math.round(xEnd - longPressPos.end.spreadFrameOffset));
                // Mirror of the long-press start case: the start circle is placed at the end
                // circle's position, minus the end offset, minus the whole frames between the two,
                // plus the start offset.
                mSelectArea.setStartPos(mSelectArea.getEndPos()
                    - longPressPos.end.spreadFrameOffset
                    - (longPressPos.end.spreadFramePos - longPressPos.start.spreadFramePos)
                    * mFrameDisplaySize.x
                    + longPressPos.start.spreadFrameOffset);
                mLayoutManager.enableScroll();

                mEndText.setText(VideoFrameViewer.formatTimeF(longPressPos.end.timestamp));
            }

            @Override
            public void onDragStartOverScrollLeft() {
                // The list is scrolled only when the first fully visible item is past index 0;
                // when none is fully visible the method returns -1 and nothing scrolls.
                final int leftFrameIndex = mLayoutManager.findFirstVisibleItemPosition();
                final boolean isFirstFrameFullyVisible =
                    mLayoutManager.findFirstCompletelyVisibleItemPosition() > 0;
                if (isFirstFrameFullyVisible) {
                    final int scrollValue;
                    if (leftFrameIndex == 0) {
                        // A partly hidden first item has a left edge at or below 0, and scrolling
                        // by that amount lines it up with the list's left edge. A positive left
                        // edge means it is already fully shown.
                        scrollValue = mListView.getChildAt(0).getLeft();
                        if (scrollValue > 0) {
                            //If first frame is fully visible, no need to scroll anymore.
                            return;
                        }
                    } else {
                        scrollValue = -mFrameDisplaySize.x;
                    }
                    mListView.smoothScrollBy(scrollValue, 0);
                    // A negative dx moves the content right, so adding its size to the end
                    // circle's position keeps that circle on the same time.
                    mSelectArea.setEndPos(mSelectArea.getEndPos() - scrollValue);//Avoid the drag circle stay as before
                }
            }

            @Override
            public void onDragStartOverScrollRight() {
                // When the start circle is already within the edge limit of the end circle there
                // is no room to scroll the list.
                final boolean overDragThreshold =
                    (mSelectArea.getStartPos() >= mSelectArea.getEndPos()
                        - mSelectArea.getEdgeLimit());
                if (overDragThreshold) {
                    return;
                }
                // Scrolls left by the gap minus the edge limit, at most one frame width, and pulls
                // the end circle left by the same amount. E.g. start 400, end 700, limit 100,
                // width 250: scroll 200, so the end moves to 500 = start + limit.
                final int scrollValue =
                    (int) Math.floor(mSelectArea.getEndPos() - mSelectArea.getEdgeLimit() - mSelectArea
                        .getStartPos());
                if (scrollValue != 0) {
                    final int correntScrollValue = Math.min(scrollValue, mFrameDisplaySize.x);
                    mListView.smoothScrollBy(correntScrollValue, 0);
                    mSelectArea.setEndPos(mSelectArea.getEndPos() - correntScrollValue);
                }
            }

            @Override
            public void onDragStart(float xStart, float xEnd) {
                PositionInfoBox posInfo = mFrameList.getPositionInfo(xStart, xEnd);

                if (mStartText.getVisibility() != View.VISIBLE) {
                    fadeInView(mStartText, FADE_IN_TIME);
                }
                // posInfo.start.timestamp is read in the current mode, so while the list is in
                // spread mode it gives the finer time from the spread frame.
                mStartText.setText((longPressPos != null) ? formatTimeF(posInfo.start.timestamp)
                    : formatTime(posInfo.start.timestamp));
                // If the label would run past the select area's right edge it is aligned to that
                // edge; otherwise its left side follows the start circle.
                if ((xStart + mStartText.getWidth()) > mSelectArea.getWidth()) {
                    mStartTextParam.removeRule(RelativeLayout.ALIGN_LEFT);
                    mStartTextParam.addRule(RelativeLayout.ALIGN_RIGHT, R.id.select_area);
                } else {
                    mStartTextParam.removeRule(RelativeLayout.ALIGN_RIGHT);
                    mStartTextParam.addRule(RelativeLayout.ALIGN_LEFT, R.id.select_area);
                    mStartTextParam.leftMargin = Math.round(xStart);
                }

                // Consumes the flag set by a long press: the label is still updated, but the
                // listener is not called for this one event.
                if (mDisableOneDragEvent) {
                    mDisableOneDragEvent = false;
                    return;
                }

                if (mOnFrameSeekListener != null) {
                    mOnFrameSeekListener.onDragStart(posInfo.start.timestamp);
                }

            }

            @Override
            public void onDragEndOverScrollLeft() {
                // Mirror of onDragStartOverScrollRight: scrolls right by the gap minus the edge
                // limit, at most one frame, and pushes the start circle right by the same amount.
                final boolean overDragThreshold =
                    (mSelectArea.getEndPos() <= mSelectArea.getStartPos()
                        + mSelectArea.getEdgeLimit());
                if (overDragThreshold) {
                    return;
                }
                final int scrollValue =
                    (int) Math.floor(mSelectArea.getEndPos() - mSelectArea.getStartPos()
                        - mSelectArea.getEdgeLimit());
                if (scrollValue != 0) {
                    final int correntScrollValue = Math.min(scrollValue, mFrameDisplaySize.x);
                    mListView.smoothScrollBy(-correntScrollValue, 0);
                    mSelectArea.setStartPos(correntScrollValue + mSelectArea.getStartPos());
                }
            }

            @Override
            public void onDragEndOverScrollRight() {
                // Scrolls only when the last fully visible item is not the final frame; at the
                // final frame it scrolls exactly by how far that item's right edge passes the list
                // width, otherwise by one frame.
                final int rightFrameIndex = mLayoutManager.findLastVisibleItemPosition();
                final boolean isFirstFrameFullyVisible =
                    mLayoutManager.findLastCompletelyVisibleItemPosition() < mFrameList.size() - 1;
                if (isFirstFrameFullyVisible) {
                    final int scrollValue;
                    if (rightFrameIndex == mFrameList.size() - 1) {
                        scrollValue =
                            mListView.getChildAt(mListView.getChildCount() - 1).getRight()
                                - mListView.getWidth();
                    } else {
                        scrollValue = mFrameDisplaySize.x;
                    }
                    mListView.smoothScrollBy(scrollValue, 0);
                    // The content moves left by scrollValue, so the start circle is moved left by
                    // the same amount to stay on its time.
                    mSelectArea.setStartPos(mSelectArea.getStartPos() - scrollValue);
                }
            }

            @Override
            public void onDragEnd(float xStart, float xEnd) {
                PositionInfoBox posInfo = mFrameList.getPositionInfo(xStart, xEnd);

                if (mEndText.getVisibility() != View.VISIBLE) {
                    fadeInView(mEndText, FADE_IN_TIME);
                }
                mEndText.setText((longPressPos != null) ? formatTimeF(posInfo.end.timestamp)
                    : formatTime(posInfo.end.timestamp));
                // If the label would start left of 0 it is aligned to the select area's left edge;
                // otherwise its right side follows the end circle, with the right margin measured
                // from the area's right edge.
                if ((xEnd - mEndText.getWidth()) < 0) {
                    mEndTextParam.removeRule(RelativeLayout.ALIGN_RIGHT);
                    mEndTextParam.addRule(RelativeLayout.ALIGN_LEFT, R.id.select_area);
                } else {
                    mEndTextParam.removeRule(RelativeLayout.ALIGN_LEFT);
                    mEndTextParam.addRule(RelativeLayout.ALIGN_RIGHT, R.id.select_area);
                    mEndTextParam.rightMargin = mSelectArea.getWidth() - Math.round(xEnd);
                }

                if (mDisableOneDragEvent) {
                    mDisableOneDragEvent = false;
                    return;
                }
                if (mOnFrameSeekListener != null) {
                    mOnFrameSeekListener.onDragEnd(posInfo.end.timestamp);
                }
            }

            @Override
            public void onDragSelectArea(float xStart, float xEnd) {
                // The position lookup is done only when a listener exists, since the result is
                // used for nothing else.
                if (mOnFrameSeekListener != null) {
                    PositionInfoBox posInfo = mFrameList.getPositionInfo(xStart, xEnd);
                    mOnFrameSeekListener.onDragSelectArea(
                        posInfo.start.timestamp, posInfo.end.timestamp);
                }
            }

            @Override
            public void onReleaseStart(float xStart, float xEnd) {
                // Only a release that ends a long press changes mode; a plain drag release just
                // fades the label out.
                if (longPressPos != null) {
                    // The time is read while the list is still in spread mode, because
                    // getPositionInfo's result depends on the current mode.
                    PositionInfoBox posInfo = mFrameList.getPositionInfo(xStart, xEnd);
                    mFrameList.toHighlightMode();
                    mDisableOneDragEvent = false;
                    mLayoutManager.scrollToPositionWithOffset(0, 0);
                    // The end circle goes back to the highlight offset saved at long press, and
                    // the new start time is mapped to highlight pixels and clamped to at least the
                    // edge limit left of the end. E.g. end 600, limit 100: a start mapped to 560
                    // becomes 500.
                    final float endRight = longPressPos.end.offset;
                    final float endLeft = endRight - mSelectArea.getEdgeLimit();
                    final float startLeft = timeToOffset(posInfo.start.timestamp);
                    if (startLeft > endLeft) {
                        mSelectArea.setStartEndPos(endLeft, endRight);
                    } else {
                        mSelectArea.setStartEndPos(startLeft, endRight);
                    }
                    longPressPos = null;
                    mLayoutManager.disableScroll();
                }
                fadeOutView(mStartText, FADE_OUT_TIME);
            }

            @Override
            public void onReleaseEnd(float xStart, float xEnd) {
                if (longPressPos != null) {
                    PositionInfoBox posInfo = mFrameList.getPositionInfo(xStart, xEnd);
                    mFrameList.toHighlightMode();
                    mDisableOneDragEvent = false;
                    mLayoutManager.scrollToPositionWithOffset(0, 0);
                    // Mirror of onReleaseStart: the start circle keeps its saved highlight offset,
                    // and the end is clamped to at least the edge limit to its right.
                    final float startLeft = longPressPos.start.offset;
                    final float endLeft = startLeft + mSelectArea.getEdgeLimit();
                    final float endRight = timeToOffset(posInfo.end.timestamp);
                    if (endRight < endLeft) {
                        mSelectArea.setStartEndPos(startLeft, endLeft);
                    } else {
                        mSelectArea.setStartEndPos(startLeft, endRight);
                    }
                    longPressPos = null;
                    mLayoutManager.disableScroll();
                }
                fadeOutView(mEndText, FADE_OUT_TIME);
            }
        };

    /**
     * Convert offset pixel of {@link SelectAreaView} to time in millisecond.
     */
    private float offsetToTime(float offset) {
        // A linear map over the select area's width: with a width of 1000 px and a length of 20000
        // ms, offset 250 gives 5000 ms.
        return mVideoLength * (offset / mSelectArea.getWidth());
    }

    /**
     * Convert time in millisecond to offset pixel of {@link SelectAreaView}.
     */
    final float timeToOffset(float timeInSec) {
        // Inverse of offsetToTime, so the same example maps 5000 ms back to 250 px.
        return timeInSec / mVideoLength * mSelectArea.getWidth();
    }

    /**
     * Convert time in millisecond to offset pixel in spread {@link Frame}.
     *
     * @param timestamp timestamp in millisecond to be converted.
     * @param frame     which one can be positioned by timestamp.
     * @return offset pixel in spread frame
     */
    private float timeToSpreadFrameOffset(float timestamp, Frame frame) {
        // A linear map within one spread frame: for a frame from 1000 to 1500 ms with a width of
        // 200 px, 1250 ms gives 100 px.
        return mFrameDisplaySize.x * (timestamp - frame.beginTimeStamp) / frame.length();
    }

    /**
     * Convert offset pixel in spread {@link Frame} to time in millisecond.
     *
     * @param offset offset of frame.
     * @param frame  which one used to position the offset.
     * @return time in millisecond.
     */
    private float offsetToSpreadFrameTime(float offset, Frame frame) {
        // Inverse of timeToSpreadFrameOffset; in the same frame, 100 px gives 1250 ms.
        return frame.beginTimeStamp + offset / mFrameDisplaySize.x * frame.length();
    }

    /**
     * Return time string from timestamp in millisecond. <br/>
     * It will auto round to nearest second to get rid of lag Ex: input = 700 millisecond
     * output = 00:01
     */
    static String formatTime(float timestampMs) {
        // Float division followed by rounding, e.g. 125400 ms gives 125 s, which prints as 02:05.
        int secondTotal = Math.round(timestampMs / 1000);
        int minute = secondTotal / 60;
        int second = secondTotal % 60;
        return String.format(Locale.ENGLISH, "%02d", minute) + ":"
            + String.format(Locale.ENGLISH, "%02d", second);
    }

    /**
     * Return time string from timestamp in millisecond. <br/>
     * It keeps fractions of a second to provide finer representation for user.
     */
    static String formatTimeF(float timestampMs) {
        float secondTotal = timestampMs / 1000;
        // E.g. 65432 ms gives 65.432 s, so minute 1 and second 5.432, which prints as 01:05.43;
        // the leading 0 pads seconds below 10 to two digits.
        int minute = (int) (secondTotal / 60);
        float second = secondTotal % 60;
        String secondStr =
            ((second < 10) ? "0" : "") + String.format(Locale.ENGLISH, "%.02f", second);
        return String.format(Locale.ENGLISH, "%02d", minute) + ":" + secondStr;
    }

    /**
     * Show view by using fade-in animation.
     */
    static void fadeInView(View view, long animationTime) {
        fadeInOutView(view, true, animationTime);
    }

    /**
     * Hide view by using fade-out animation.
     */
    static void fadeOutView(View view, long animationTime) {
        fadeInOutView(view, false, animationTime);
    }

    /**
     * The view is made VISIBLE when a fade-in starts and GONE when a fade-out ends, so during the
     * animation it is visible in both directions.
     */
    private static void fadeInOutView(final View view, final boolean fadeIn, long animationTime) {
        Animation animation;
        if (fadeIn) {
            animation = new AlphaAnimation(0f, 1f);
        } else {
            animation = new AlphaAnimation(1f, 0f);
        }
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(animationTime);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (fadeIn) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!fadeIn) {
                    view.setVisibility(View.GONE);
                }
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Every time passed in is in milliseconds of the video, worked out for the current mode.
     */
    public static interface OnFrameSeekListener {

        public void onDragStart(float timestamp);

        public void onDragEnd(float timestamp);

        public void onDragSelectArea(float start, float end);
    }

    /**
     * Containing position info of unified display space of two mode (highlight mode & spread mode). When calculating
     * actual time of both start circle and end circle, getting two objects of this class are more efficient.
     */
    static class PositionInfo {
        //Display unit is pixel
        float offset;
        float timestamp;
        //Which {@link Frame} object and offset of it related to offset of {@link FrameList.highlightList}
        int highlightFramePos;
        float highlightFrameOffset;
        //Which {@link Frame} object and offset of it related to offset of {@link FrameList.spreadList}
        int spreadFramePos;
        float spreadFrameOffset;

        /**
         * Created only by FrameList, which fills in every field.
         */
        private PositionInfo() {
        }

        @Override
        public String toString() {
            return "\n  offset: " + offset
                + "\n  timestamp: " + timestamp
                + "\n  highlightFramePos: " + highlightFramePos
                + "\n  highlightFrameOffset: " + highlightFrameOffset
                + "\n  spreadFramePos: " + spreadFramePos
                + "\n  spreadFrameOffset: " + spreadFrameOffset
                + "\n";
        }
    }

    /**
     * Package {@link PositionInfo} object of both start circle and end circle to this one to make operation more convenient.
     */
    static class PositionInfoBox {
        PositionInfo start;
        PositionInfo end;

        private PositionInfoBox() {
        }

        @Override
        public String toString() {
            return "S { " + start + " }\n, E { " + end + " }";
        }
    }

    /**
     * A object represent a video frame. It have begin & end timestamps. Those timestamps are the real time in video file, not the time user see in UI. When {@link Frame.childList} is
     * not null, this means in highlight mode, one frame object represent a range of frames in spread mode; otherwise in spread mode, represent single frame. To find which frame in
     * spread mode is in a highlight-mode frame range, we use childList to wrap it (we named that "composite pattern")
     */
    public static class Frame {
        public float beginTimeStamp;
        public float endTimeStamp;
        /**
         * Null for spread frames that were never picked as highlight frames; makeHighlighList
         * gives each picked frame a new list of the spread frames that follow it within its slice.
         */
        List<Frame> childList;

        public boolean contains(float timestamp) {
            return (timestamp >= beginTimeStamp && timestamp < endTimeStamp);
        }

        public float length() {
            return endTimeStamp - beginTimeStamp;
        }

        @Override
        public String toString() {
            return String.format(Locale.getDefault(), "Frame (%f, %f) child: %d", beginTimeStamp,
                endTimeStamp, (childList != null ? childList.size() : 0));
        }
    }

    /**
     * Contain all {@Link Frame} objects that represent of video. According to current state of UI, VideoPlayer can be in two mode: In highlight mode, it contain highlighted frame
     * objects that this is the frame is a time range container (A) In spread mode, it contain the frame that really in video file. Cause the same time range case, it makes A big frame
     * compare with an individual frame in spread mode. To convert each other, use {@link FrameList.makeHighlighList()}.
     */
    class FrameList {

        static final int MODE_HIGHLIGHT = 2;
        static final int MODE_SPREAD = 1;
        /**
         * The highlight list holds the same Frame objects as this list, not copies, so a highlight
         * frame is also the first spread frame of its slice.
         */
        final List<Frame> spreadList = new LinkedList<Frame>();
        final List<Frame> highlightList = new LinkedList<Frame>();
        //For fast switch from spread to highlight mode, store frame index here. Rather than search every time.
        final List<Integer> spreadFrameIndex = new ArrayList<Integer>();
        //Key part to know which one will be visible in RecyclerView
        int mode = MODE_HIGHLIGHT;
        //Millisecond of video
        final float videoLength;

        public FrameList(float videoLength, float[] timestamps) {
            this.videoLength = videoLength;
            this.makeSpreadList(timestamps);
        }

        private void makeSpreadList(float[] timestamps) {
            // Each frame runs from its own timestamp to the next one, and the last one ends at the
            // video length, e.g. [0, 1000, 2000] with length 2500 gives [0,1000), [1000,2000),
            // [2000,2500]. A zero length or no timestamps leaves the list empty.
            if (videoLength > 0 && (timestamps != null && timestamps.length > 0)) {
                for (int i = 0; i < timestamps.length; i++) {
                    final Frame frame;
                    if (i == timestamps.length - 1) {
                        frame = new LastFrame();
                        frame.endTimeStamp = videoLength;
                    } else {
                        frame = new Frame();
                        frame.endTimeStamp = timestamps[i + 1];
                    }
                    frame.beginTimeStamp = timestamps[i];
                    spreadList.add(frame);
                }
            }
        }

        /**
         * Generate highlight-mode {@Link Frame} objects according to {@Link spreadList}
         *
         * @param frameNumOnScreen number of frame display on screen
         */
        public void makeHighlighList(int frameNumOnScreen) {
            // Cleared first because updateFrameWidth runs on every changed layout and rebuilds the
            // list each time.
            highlightList.clear();
            spreadFrameIndex.clear();
            if (spreadList != null && spreadList.size() > 0 && frameNumOnScreen > 0) {
                Log.d(TAG, "frameNumOnScreen: " + frameNumOnScreen);

                //Cause at present we use [frameNumOnScreen] elements in highlightList to match video duration.
                //Use duration average to position spreadFrame, use that to decide where highlightFrame start
                float averageFram = mVideoLength / frameNumOnScreen;
                int lastMatchIndex = 0;

                // Splits the duration into equal slices. The first spread frame that begins in a
                // slice becomes that slice's highlight frame, and later ones in the same slice
                // become its children. E.g. 10000 ms in 4 slices of 2500, with begins 0, 2000,
                // 4000, 6000, 8000, gives highlights 0, 4000, 6000, 8000 and child index [1]. A
                // slice with no frame adds nothing.
                for (int i = 0; i < frameNumOnScreen; i++) {
                    //TODO Adjust [begin, end] if it's 0 or 0th of video duration, to make it more User friendly
                    final float begin = i * averageFram;
                    final float end = Math.min((i + 1) * averageFram, mVideoLength);
                    Frame highlightFrame = null;
                    // lastMatchIndex carries over between slices, and the break leaves it on the
                    // first frame past the slice, so that frame is checked again against the next
                    // slice.
                    for (; lastMatchIndex < spreadList.size(); lastMatchIndex++) {
                        final Frame spreadFrame = spreadList.get(lastMatchIndex);
                        if (spreadFrame.beginTimeStamp >= end) {
                            break;
                        } else if (spreadFrame.beginTimeStamp >= begin) {
                            //Matched
                            //By design highlightFrame will be one frame foreach video duration average position.
                            if (highlightFrame == null) {
                                highlightFrame = spreadFrame;
                                highlightFrame.childList = new LinkedList<Frame>();
                                highlightList.add(highlightFrame);
                            } else {
                                highlightFrame.childList.add(spreadFrame);
                                spreadFrameIndex.add(lastMatchIndex);
                            }
                        }//else -> not in range. Omit it.
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Adapter positions come from whichever list the current mode selects, so the mode must
         * change before any insert or remove is reported.
         */
        public int size() {
            return (mode == MODE_HIGHLIGHT) ? highlightList.size() : spreadList.size();
        }

        public Frame get(int i) {
            return (mode == MODE_HIGHLIGHT) ? highlightList.get(i) : spreadList.get(i);
        }

        /**
         * In highlight mode the time comes from the circle's share of the select-area width, and a
         * binary search then finds the spread frame. In spread mode the time comes from the
         * position inside the spread frame, and highlightFrameOffset is that time mapped to
         * select-area pixels.
         */
        private PositionInfo getPositionInfo(float offset, MyLayoutManager.Position pos) {
            PositionInfo posInfo = new PositionInfo();
            if (mode == MODE_HIGHLIGHT) {
                posInfo.offset = offset;
                posInfo.timestamp = offsetToTime(offset);

                posInfo.highlightFramePos = pos.framePos;
                posInfo.highlightFrameOffset = pos.frameOffset;

                MyLayoutManager.Position spreadFramePosition =
                    getSpreadFramePosition(posInfo.timestamp);
                if (spreadFramePosition != null) {
                    posInfo.spreadFramePos = spreadFramePosition.framePos;
                    posInfo.spreadFrameOffset = spreadFramePosition.frameOffset;
                } else {
                    Log.w(TAG, "Something wrong !!! Can't find spread frame posInfo: "
                        + posInfo + "  pos: " + pos);
                }
            } else {//mode == MODE_SPREAD
                posInfo.offset = offset;

                final Frame spreadFrame = spreadList.get(pos.framePos);
                posInfo.timestamp = offsetToSpreadFrameTime(pos.frameOffset, spreadFrame);

                posInfo.highlightFramePos = searchHighlightIndexByTimestamp(posInfo.timestamp);
                posInfo.highlightFrameOffset = timeToOffset(posInfo.timestamp);

                posInfo.spreadFramePos = pos.framePos;
                posInfo.spreadFrameOffset = pos.frameOffset;
            }
            return posInfo;
        }

        /**
         * The layout manager works out which visible child lies under each x, and each result is
         * then converted to times in the current mode.
         */
        public PositionInfoBox getPositionInfo(float xStart, float xEnd) {
            final MyLayoutManager.Position[] poses =
                mLayoutManager.getPostionInListView(xStart, xEnd);
            PositionInfoBox boxInfo = new PositionInfoBox();
            boxInfo.start = getPositionInfo(xStart, poses[0]);
            boxInfo.end = getPositionInfo(xEnd, poses[1]);
            return boxInfo;
        }

        public void toSpreadMode() {
            if (mode != MODE_SPREAD) {
                mode = MODE_SPREAD;
                // The indices are ascending, and each is its final spread position, so reporting
                // inserts in this order keeps every later index valid.
                for (int frameNewlyAdd : spreadFrameIndex) {
                    mAdapter.notifyItemInserted(frameNewlyAdd);
                }
            }
        }

        public void toHighlightMode() {
            if (mode != MODE_HIGHLIGHT) {
                mode = MODE_HIGHLIGHT;
                // Removed from the highest index down, so each remaining index still points to the
                // same item when its removal is reported.
                for (int i = spreadFrameIndex.size() - 1; i >= 0; i--) {
                    int frameShouldRemove = spreadFrameIndex.get(i);
                    mAdapter.notifyItemRemoved(frameShouldRemove);
                }
            }
        }

        /**
         * Use binary search algorithm to find position and offset related to {@code timestampSec} parameter.
         */
        private MyLayoutManager.Position getSpreadFramePosition(float timestampSec) {
            // A binary search by begin time, using the sorted, non-overlapping frames built in
            // makeSpreadList. The loop stops when a frame contains the time or the range is empty,
            // so a time outside every frame gives null.
            int end = spreadList.size() - 1;
            int start = 0;
            int posit = -1;

            if (spreadList.size() > 0) { // Check array length must greater than 0
                boolean found;
                do {
                    int mid = start + (end - start) / 2;

                    Frame temp = spreadList.get(mid);
                    if (temp.contains(timestampSec)) {
                        //Here we found it~
                        posit = mid;
                        found = true;
                    } else {
                        if (timestampSec < temp.beginTimeStamp) {
                            // keep searching in left side
                            end = mid - 1;
                        } else {
                            // keep searching in right side
                            start = mid + 1;
                        }
                        // if start index is bigger than end index. It's end
                        // of the array
                        found = (start > end);
                    }
                } while (!found);

                if (posit == -1) {
                    Log.w(TAG, "can't find position for time: " + timestampSec
                        + " in spreadList size: " + spreadList.size());
                    if (spreadList.size() > 0) {
                        Log.w(TAG, "Dump spread list");
                        for (int j = 0; j < spreadList.size(); j++) {
                            Log.w(TAG, j + ": " + spreadList.get(j));
                        }
                    }
                    return null;
                } else {
                    MyLayoutManager.Position position =
                        new MyLayoutManager.Position();
                    position.framePos = posit;
                    final Frame destFrame = spreadList.get(posit);
                    // The in-frame offset is in spread-frame pixels, which is what
                    // onLongPressStart and onLongPressEnd use to place the circles.
                    position.frameOffset =
                        timeToSpreadFrameOffset(timestampSec, destFrame);
                    return position;
                }
            }

            return null;
        }

        private int searchHighlightIndexByTimestamp(float timestampSec) {
            // A linear scan of each highlight frame and its children; a time found in neither
            // gives highlightList.size().
            for (int i = 0; i < highlightList.size(); i++) {
                final Frame highlightFrame = highlightList.get(i);
                //check the highlighted frame or its child list if the frame is in it
                if (highlightFrame.contains(timestampSec)) {
                    return i;
                }
                for (Frame spreadFrame : highlightFrame.childList) {
                    if (spreadFrame.contains(timestampSec)) {
                        return i;
                    }
                }
            }
            return highlightList.size();
        }
    }

    public static class LastFrame extends Frame {

        @Override
        public boolean contains(float timestampSec) {
            // Also includes the video's end time itself, so a circle at the full width, where
            // offsetToTime yields exactly mVideoLength, still finds a frame.
            return super.contains(timestampSec) || timestampSec == this.endTimeStamp;
        }

    }

    public static class MyLayoutManager extends LinearLayoutManager {


        /**
         * Contain fame position info of circle A & B respectively
         */
        public static class Position {
            /**
             * The position of the {@link Frame} in frame list.
             */
            int framePos;
            /**
             * The offset in this frame
             */
            float frameOffset;

            @Override
            public String toString() {
                return "Frame Pos - pos: " + framePos + "  offset: " + frameOffset;
            }
        }

        /**
         * False at first, so the strip cannot be scrolled by the user until a long press turns it
         * on; each release turns it off again.
         */
        private boolean canScroll;

        public MyLayoutManager(Context context) {
            super(context);
            setOrientation(LinearLayoutManager.HORIZONTAL);
        }

        public void enableScroll() {
            canScroll = true;
        }

        public void disableScroll() {
            canScroll = false;
        }

        @Override
        public boolean canScrollHorizontally() {
            return canScroll;
        }

        @Override
        public boolean canScrollVertically() {
            return false;
        }

        public Position[] getPostionInListView(float xStart, float xEnd) {
            final Position startPos = new Position();
            final Position endPos = new Position();
            final int firstFrameIndex = findFirstVisibleItemPosition();
            boolean isStartFound = false, isEndFound = false;
            // Walks the visible children from left to right, taking framePos as the first visible
            // position plus the child index. The start is the first child whose right edge passes
            // xStart. An end that falls exactly on a right edge is pushed to the next child at
            // offset 0, e.g. width 100 and xEnd 200 gives child 2 at offset 0, except on the last
            // item, where the offset is the full width.
            for (int i = 0; i < getChildCount(); i++) {
                View possibleView = getChildAt(i);
                if (isStartFound && isEndFound) {
                    break;
                }
                if (!isStartFound && possibleView.getLeft() + possibleView.getWidth() > xStart) {
                    startPos.framePos = firstFrameIndex + i;
                    startPos.frameOffset = xStart - possibleView.getLeft();
                    isStartFound = true;
                }
                boolean isEnough = possibleView.getLeft() + possibleView.getWidth() >= xEnd;
                if (!isEndFound && isEnough) {
                    if (possibleView.getLeft() + possibleView.getWidth() != xEnd
                        || firstFrameIndex + i == this.getItemCount() - 1) {
                        isEndFound = true;
                    }
                    if (isEndFound) {
                        endPos.framePos = firstFrameIndex + i;
                        endPos.frameOffset = xEnd - possibleView.getLeft();
                    }
                }
            }

            // A position that is not found keeps the default 0 frame and 0 offset.
            return new Position[]{startPos, endPos};
        }
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageView;
        /**
         * Records which frame the holder was last bound to, so that a bitmap arriving late for an
         * earlier binding is ignored.
         */
        float timestamp;

        public MyViewHolder(ImageView imageView) {
            super(imageView);
            mImageView = imageView;
        }
    }

    public class MyAdapter extends RecyclerView.Adapter<MyViewHolder> {
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());

            // The size is taken when the holder is created; onBindViewHolder sets the width again
            // because updateFrameWidth can change x later. The side padding leaves visible gaps
            // between thumbnails.
            RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(mFrameDisplaySize.x, mFrameDisplaySize.y);
            imageView.setPadding(IMAGE_PADDING_LEFT_RIGHT, 0, IMAGE_PADDING_LEFT_RIGHT, 0);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return new MyViewHolder(imageView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {

            Frame frame = mFrameList.get(position);
            holder.timestamp = frame.beginTimeStamp;
            holder.mImageView.getLayoutParams().width = mFrameDisplaySize.x;
            // The old bitmap is cleared first so that a recycled holder does not show another
            // frame while the new one loads.
            holder.mImageView.setImageBitmap(null);
            // mFrameList only gets items after onPostExecute has assigned mVideoSource, and this
            // call depends on that.
            mVideoSource.getBitmap(frame.beginTimeStamp, new BaseSource.GetBitmapListener() {

                @Override
                public void onGetBitmap(float timestamp, Bitmap bitmap) {
                    // The bitmap is shown only if the holder has not been rebound to another frame
                    // since the request was made.
                    if (holder.timestamp == timestamp) {
                        holder.mImageView.setImageBitmap(bitmap);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mFrameList.size();
        }
    }
}
