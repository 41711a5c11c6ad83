// Stand-in for the HTC Common Control SDK: HtcSeekBar, a seek bar with a display mode; its track is
// a layer list of background, secondary progress and progress, the last two clips, as HTC's is.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class HtcSeekBar extends SeekBar {
    private int mDisplayMode;

    public HtcSeekBar(Context context) {
        super(context);
        setProgressDrawable(track(context));
    }

    public HtcSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setProgressDrawable(track(context));
    }

    public HtcSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setProgressDrawable(track(context));
    }

    private static Drawable track(Context context) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.DKGRAY);
        background.setSize(-1, Math.round(4 * context.getResources().getDisplayMetrics().density));
        LayerDrawable track = new LayerDrawable(new Drawable[] { background,
                new ClipDrawable(new ColorDrawable(Color.GRAY), Gravity.LEFT, ClipDrawable.HORIZONTAL),
                new ClipDrawable(new ColorDrawable(Color.LTGRAY), Gravity.LEFT, ClipDrawable.HORIZONTAL) });
        track.setId(0, android.R.id.background);
        track.setId(1, android.R.id.secondaryProgress);
        track.setId(2, android.R.id.progress);
        return track;
    }

    public void setDisplayMode(int mode) {
        mDisplayMode = mode;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
