// Stand-in for the HTC Common Control SDK: HtcListItemTileImage, the square picture at the start of a list row.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class HtcListItemTileImage extends FrameLayout {
    private final ImageView mImage;

    public HtcListItemTileImage(Context context) {
        this(context, null);
    }

    public HtcListItemTileImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HtcListItemTileImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int size = (int) (64 * context.getResources().getDisplayMetrics().density);
        mImage = new ImageView(context);
        mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImage, new LayoutParams(size, size));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public Drawable getTileImageDrawable() {
        return mImage.getDrawable();
    }

    public void setTileImageDrawable(Drawable drawable) {
        mImage.setImageDrawable(drawable);
    }

    public void setTileImageResource(int resId) {
        mImage.setImageResource(resId);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        mImage.setScaleType(scaleType);
    }
}
