/*
 * Draws a filled, anti-aliased white circle that animates between a small and a large radius. The
 * view always measures itself as a square twice the large radius, and onDraw uses half the width
 * as the centre on both axes, which relies on that square. toBig and toSmall start a short
 * accelerating animation that updates the drawn radius each frame, while mRadius records the
 * target at once.
 */
package com.htc.trimslow.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class CircleView extends View {
    private final Paint mPaint = new Paint();
    private static final int BIG_CIRCLE_RADIUS = 40;
    private static final int SMALL_CIRCLE_RADIUS = 22;
    private static final long ANIMATION_DURATION = 100L;

    /**
     * Radius actually painted; the animation moves it frame by frame.
     */
    int mDrawRadius = SMALL_CIRCLE_RADIUS;
    /**
     * Target radius, which starts at 0, so the first toSmall animates up from 0 even though 22 is
     * already drawn.
     */
    int mRadius;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int center = getWidth() / 2;
        canvas.drawCircle(center, center, mDrawRadius, mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and always takes an 80 by 80 pixel box.
        setMeasuredDimension(2 * (BIG_CIRCLE_RADIUS ), 2 * (BIG_CIRCLE_RADIUS));
    }

    public int getRadius() {
        return mRadius;
    }

    public void toBig() {
        changeRadius(BIG_CIRCLE_RADIUS);
    }

    public void toSmall(){
        changeRadius(SMALL_CIRCLE_RADIUS);
    }

    private void changeRadius(final int newRadius) {
        if (newRadius == mRadius) {
            return;
        }
        Animation scaleAnimation = new Animation() {
            // Starts from the previous target, not from the radius currently drawn, so a change
            // that interrupts a running animation begins at that target.
            final int oldRadius = mRadius;

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame sets the exact target so rounding leaves no gap; otherwise, e.g.
                // 22 to 40 at time 0.5 draws 22 + round(18 * 0.5) = 31.
                if (interpolatedTime == 1f) {
                    mDrawRadius = newRadius;
                } else {
                    mDrawRadius = oldRadius + Math.round((newRadius - oldRadius) * interpolatedTime);
                }
                postInvalidate();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        scaleAnimation.setInterpolator(new AccelerateInterpolator());
        scaleAnimation.setDuration(ANIMATION_DURATION);
        this.startAnimation(scaleAnimation);
        // Set straight away, so a repeated call with the same radius returns early while the
        // animation is still running.
        mRadius = newRadius;
    }

}
