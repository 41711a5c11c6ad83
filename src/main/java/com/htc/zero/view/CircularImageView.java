/*
 * Clips the normal image drawing to the largest circle centred in the view, then strokes a ring
 * over its edge, reusing one path and one paint on every draw.
 */
package com.htc.zero.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An avatar image cut to a circle, with a thin ring in the border colour (none when it is 0).
 */
public class CircularImageView extends ImageView {

    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mClipPath = new Path();

    public CircularImageView(Context context) {
        this(context, null);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        // The ring is 2 dp wide and white until setBorderColor changes it.
        mBorderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        mBorderPaint.setColor(Color.WHITE);
    }

    public void setBorderColor(int color) {
        mBorderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // A 100 x 60 view gives centre (50, 30) and radius 30, so the circle fits the shorter
        // side.
        float radius = Math.min(cx, cy);
        mClipPath.reset();
        mClipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
        // Only alpha is tested, so any fully transparent colour, 0 included, hides the ring.
        if (Color.alpha(mBorderPaint.getColor()) != 0) {
            // The stroke's centre line sits half a width inside the radius, so a 4 px ring on
            // radius 30 is drawn at 28 and stays within the view.
            canvas.drawCircle(cx, cy, radius - mBorderPaint.getStrokeWidth() / 2, mBorderPaint);
        }
    }
}
