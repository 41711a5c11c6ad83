/*
 * Paints a white filled shape behind a TextView's text: rounded at the top-left and along the
 * right side with a square bottom-left corner for TO_RIGHT, and mirrored for TO_LEFT. onDraw
 * builds the shape from pie arcs and rectangles, using the view height as the corner diameter,
 * then lets TextView draw the text on top.
 */
package com.htc.trimslow.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

public class TimeView extends TextView {

    public enum Direction {
        TO_RIGHT,
        TO_LEFT,
    }

    private final Paint mPaint = new Paint();
    private final RectF mRectF = new RectF();

    private Direction mDirection = Direction.TO_RIGHT;

    public TimeView(Context context) {
        this(context, null);
    }

    public TimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    /**
     * A null direction falls back to TO_RIGHT; no redraw is requested here, so the change shows on
     * the next invalidation.
     */
    public void setDirection(Direction direction) {
        if (direction == null) {
            mDirection = Direction.TO_RIGHT;
        } else {
            mDirection = direction;
        }
    }

    private void init() {
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The height is the circle diameter, so the width should be at least the height: with h =
        // 40 and w = 120 the middle band spans 19..101.
        float fullRoundWidth = (float) getHeight();
        float halfRoundWidth = getHeight() / 2.0f;

        if (mDirection == Direction.TO_RIGHT) {
            mRectF.set(0, 0, fullRoundWidth, fullRoundWidth);
            canvas.drawArc(mRectF, 180, 90, true, mPaint);
            // Fills the lower quarter of the corner square so that corner stays square, starting
            // one pixel above the centre line to overlap the arc.
            mRectF.set(0, halfRoundWidth - 1, halfRoundWidth, getHeight());
            canvas.drawRect(mRectF, mPaint);
            mRectF.set(getWidth() - fullRoundWidth, 0, getWidth(), getHeight());
            canvas.drawArc(mRectF, 270, 180, true, mPaint);
        } else if (mDirection == Direction.TO_LEFT) {
            mRectF.set(getWidth() - fullRoundWidth, 0, getWidth(), fullRoundWidth);
            canvas.drawArc(mRectF, 270, 90, true, mPaint);
            mRectF.set(getWidth() - halfRoundWidth, halfRoundWidth - 1, getWidth(), getHeight());
            canvas.drawRect(mRectF, mPaint);
            mRectF.set(0, 0, fullRoundWidth, getHeight());
            canvas.drawArc(mRectF, 90, 180, true, mPaint);
        }

        // Middle band, one pixel wider on each side so it overlaps the end pieces.
        mRectF.set(halfRoundWidth - 1, 0, getWidth() - halfRoundWidth + 1, getHeight());
        canvas.drawRect(mRectF, mPaint);

        // Text is drawn last so it sits on top of the background.
        super.onDraw(canvas);
    }

}
