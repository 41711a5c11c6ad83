/*
 * Shows a clip-selection status strip with three parts: "selected of 16" text, a duration in
 * seconds, and a length level. Below them is a time bar of 16 tinted segments, each followed by a
 * spacer view. Construction inflates the layout, reads the timebar bitmap's size, splits the bar's
 * spare width into spacers and then draws. setNumClips stores the count and redraws.
 * setZeroThemeEnabled switches the level text between a fixed custom label and short, medium or
 * long chosen from the count.
 */
package com.htc.zeroediting.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.zeroediting.R;
import com.htc.zeroediting.util.ThemeColorsUtils;

public class LimitedSelectedClipView extends LinearLayout {

    private static int DEFAULT_TOTAL_NUM_CLIPS = 16;
    private static int DEFAULT_BOUNDARY_BLUE_GREEN = 4;
    private static int DEFAULT_BOUNDARY_GREEN_ORANGE = 9;
    /**
     * Static and overwritten in setupView by each new instance with the bitmap's decoded width, so
     * all instances share the last value.
     */
    private static int sTimeBarItemWidth = 51;
    private static int sTimeBarItemLength = 16;
    private static final String TAG = LimitedSelectedClipView.class.getSimpleName();
    private Context mContext = null;
    private TextView mNumClipsTextView = null;
    private TextView mDurationTextView = null;
    private TextView mLevelTextView = null;
    private LinearLayout mTimeBar = null;
    /**
     * Base spacer width in pixels; some spacers are drawn one pixel wider to absorb the remainder.
     */
    private int mIntervalWidth = 0;
    /**
     * Number of gaps that take the base width so that the 15 gaps between 16 segments add up to
     * the spare space.
     */
    private int mSmallIntervalNum = 0;
    private boolean mIsZeroTheme = false;
    private int mCurrentNumClips = 0;

    public LimitedSelectedClipView(Context context) {
        super(context);
        mContext = context;
        setupView(mContext);
    }

    public LimitedSelectedClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setupView(mContext);
    }

    public LimitedSelectedClipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        setupView(mContext);
    }

    private void setupView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.vh_limited_selected_clips_view, this, true);
        mNumClipsTextView = (TextView) findViewById(R.id.left_text);
        mDurationTextView = (TextView) findViewById(R.id.middle_text);
        mLevelTextView = (TextView) findViewById(R.id.right_text);
        mTimeBar = (LinearLayout) findViewById(R.id.time_bar);

        // set bmp width
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Decodes only the bitmap's dimensions into outWidth and outHeight, without allocating
        // pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), R.drawable.zoe_timebar, o);
        sTimeBarItemWidth = o.outWidth;
        sTimeBarItemLength = o.outHeight;

        countIntervalWidth();
        updateViews();
    }

    private void countIntervalWidth() {
        // Reads the width as declared in the layout params, so time_bar needs an exact pixel width
        // for this arithmetic to hold.
        int remainSpace = mTimeBar.getLayoutParams().width
                - sTimeBarItemWidth * DEFAULT_TOTAL_NUM_CLIPS;
        mIntervalWidth = remainSpace / (DEFAULT_TOTAL_NUM_CLIPS - 1);
        // Example: width 1000 and item width 51 give remainSpace 184, base width 184/15 = 12, and
        // 13*15-184 = 11 narrow gaps, since 11*12 + 4*13 = 184.
        mSmallIntervalNum = (mIntervalWidth + 1) * (DEFAULT_TOTAL_NUM_CLIPS - 1)
                - remainSpace;
        Log.d(TAG, "remainSpace: " + remainSpace + ", mIntervalWidth: "
                + mIntervalWidth + ", mSmallIntervalNum: " + mSmallIntervalNum);
    }

    public void setZeroThemeEnabled(boolean enabled) {
        mIsZeroTheme = enabled;
        if (mIsZeroTheme)
            updateZeroThemeSecondsAndLevel();
        else
            updateNormalThemeSecondsAndLevel();
    }

    private void updateZeroThemeSecondsAndLevel() {
        // Zero theme starts at 0 seconds until setDuration is called.
        mDurationTextView.setText(String.format(mContext
                .getString(R.string.selected_seconds), 0));
        mLevelTextView.setText(R.string.vsa_button_custom);
    }

    public void setNumClips(int numClips) {
        mCurrentNumClips = numClips;
        updateViews();
    }

    public void setDuration(int sec) {
        // Both branches format the same text; the normal-theme branch also logs at error level.
        if (mIsZeroTheme) {
            mDurationTextView.setText(String.format(mContext
                    .getString(R.string.selected_seconds), sec));
        } else {
            Log.e(TAG, "Normal Theme, set Duration: " + sec);
            mDurationTextView.setText(String.format(mContext
                    .getString(R.string.selected_seconds), sec));
        }
    }

    private void updateViews() {
        // For a count below 0 or above 16, the views keep their old content, even though
        // setNumClips has already stored the value.
        if (!islegalNumClips()) {
            Log.e(TAG, "error numClips, " + mCurrentNumClips);
            return;
        }

        updateNumClipsTextView();
        updateTimeBar();
        // In zero theme the level label is left as the custom label set by setZeroThemeEnabled.
        if (!mIsZeroTheme) {
            updateNormalThemeSecondsAndLevel();
        }
    }

    private boolean islegalNumClips() {
        return mCurrentNumClips <= DEFAULT_TOTAL_NUM_CLIPS && mCurrentNumClips >= 0;
    }

    private void updateNumClipsTextView() {
        String clipsFormatString = mContext
                .getString(R.string.selected_clips_status);
        String clipsDisplayString = String.format(clipsFormatString,
                mCurrentNumClips, DEFAULT_TOTAL_NUM_CLIPS);
        mNumClipsTextView.setText(clipsDisplayString);
    }

    private void updateNormalThemeSecondsAndLevel() {
        // Levels by count: 0 to 4 is short, 5 to 9 is medium, 10 to 16 is long; for example, 7
        // clips shows medium.
        if (mCurrentNumClips == 0) {
            mLevelTextView.setText(R.string.vsa_button_short);
        } else if (mCurrentNumClips <= DEFAULT_BOUNDARY_BLUE_GREEN) {
            mLevelTextView.setText(R.string.vsa_button_short);
        } else if (mCurrentNumClips <= DEFAULT_BOUNDARY_GREEN_ORANGE) {
            mLevelTextView.setText(R.string.vsa_button_medium);
        } else if (mCurrentNumClips <= DEFAULT_TOTAL_NUM_CLIPS) {
            mLevelTextView.setText(R.string.vsa_button_long);
        }
    }

    private void updateTimeBar() {
        // Rebuilt from scratch on each update: the selected count in the theme color, then the
        // rest in white, so a legal count always yields 16 segments.
        mTimeBar.removeAllViews();
        createZoeColorSection(mCurrentNumClips);
        createGreySection(DEFAULT_TOTAL_NUM_CLIPS - mCurrentNumClips);
    }

    private void createZoeColorSection(int numClips) {
        if (numClips > 0) {
            for (int i = 0; i < numClips; i++)
                createOneSection(ThemeColorsUtils.getMultiplyColorI(mContext), i);
        }
    }

    private void createGreySection(int numClips) {
        if (numClips > 0) {
            for (int i = 0; i < numClips; i++)
                createOneSection(Color.WHITE, mCurrentNumClips + i);
        }
    }

    private void createOneSection(int color, int index) {
        Drawable srcDrawable = getResources().getDrawable(
                R.drawable.zoe_timebar);
        // mutate gives this drawable its own state, so the tint does not spread to other uses of
        // the same resource; SRC_IN keeps the shape and replaces its color.
        srcDrawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        ImageView itemView = new ImageView(mContext);
        itemView.setImageDrawable(srcDrawable);
        mTimeBar.addView(itemView, sTimeBarItemWidth, sTimeBarItemLength);
        createOneInterval(index);
    }

    private void createOneInterval(int index) {
        ImageView itemView = new ImageView(mContext);
        // Spacers with index up to mSmallIntervalNum take the base width and later ones one pixel
        // more; with the example above, indices 0 to 11 are 12 pixels and 12 to 15 are 13.
        if (index <= mSmallIntervalNum)
            mTimeBar.addView(itemView, mIntervalWidth, sTimeBarItemLength);
        else
            mTimeBar.addView(itemView, mIntervalWidth + 1, sTimeBarItemLength);
    }
}
