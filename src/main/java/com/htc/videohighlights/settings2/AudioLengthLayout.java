/*
 * A horizontal row that splits its width equally among visible children and draws a divider
 * between neighbours. Only GONE children are skipped, so INVISIBLE ones still take a slot. The
 * divider is centered on the right edge of each visible child that has a visible successor and is
 * inset vertically by a margin. With exactly one visible child, no divider is drawn.
 */
package com.htc.videohighlights.settings2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.htc.zeroediting.R;

class AudioLengthLayout extends LinearLayout {
    private Rect rect = new Rect();

    public AudioLengthLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AudioLengthLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioLengthLayout(Context context) {
        super(context);
    }

    /**
     * Null and GONE children are not counted; INVISIBLE ones are.
     */
    private int getVisibleChildCount() {
        int visibleCount = 0;
        for(int i = 0, childCount = getChildCount(); i < childCount; i++) {
            View child = getChildAt(i);
            if(child == null || child.getVisibility() == View.GONE)
                continue;
            visibleCount++;
        }
        return visibleCount;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        canvas.save();

        View lastView = null;
        View child;
        int childCount = getChildCount();
        int visibledChildCount = getVisibleChildCount();

        Drawable divider = getResources().getDrawable(R.drawable.common_div);
        // Integer truncation: an intrinsic width of 3 gives 1, so the divider spans right - 1 to
        // right + 1.
        int halfDividerWidth = (int) (divider.getIntrinsicWidth() * 0.5);
        if( 1 != visibledChildCount && divider != null ) {
            for(int i = 0; i < childCount; i++) {
                child = getChildAt(i);
                if(child.getVisibility() == View.GONE)
                    continue;

                // A divider is drawn at the right edge of the previous visible child before the
                // current one, so the last child gets none.
                if(lastView != null && divider != null){
                    int margin = getResources().getDimensionPixelOffset(R.dimen.margin_m);
                    rect.set(lastView.getRight() - halfDividerWidth, getTop() + margin, lastView.getRight() + halfDividerWidth, getBottom() - margin);
                    divider.setBounds(rect);
                    divider.draw(canvas);
                }
                lastView = child;
            }
        }
        canvas.restore();
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        int visibledChildCount = getVisibleChildCount();
        // Example: getLeft 0, width 900 and three visible children give slots 0 to 300, 300 to 600
        // and 600 to 900. With no visible children the division gives Infinity or NaN, the bound
        // test fails and nothing is laid out.
        double width = (double)getWidth() / visibledChildCount;
        double left = getLeft();
        double right = left + width;

        for(int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // A child whose slot would end past getRight is not laid out.
            if(right <= getRight() && child != null && child.getVisibility() != View.GONE) {
                if(child.getHeight() != getHeight()) {
                    ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
                    // The new height only applies on a later measure pass; this pass lays the
                    // child out at its current measured height.
                    layoutParams.height = getHeight();
                }
                child.layout((int)left, 0, (int)right, child.getMeasuredHeight());
                left = right;
                right = right + width;
            }
        }
    }
}
