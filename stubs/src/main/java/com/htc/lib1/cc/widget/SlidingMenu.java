// Stand-in for the HTC Common Control SDK: SlidingMenu, a drawer behind the content that slides out.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    private final FrameLayout mBehind;
    private final FrameLayout mAbove;
    private int mBehindWidth;
    private int mMode;
    private int mShadowWidth;
    private int mShadowDrawable;
    private boolean mSlidingEnabled = true;
    private boolean mMenuShowing;
    private OnOpenListener mOnOpenListener;
    private OnClosedListener mOnClosedListener;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBehindWidth = context.getResources().getDisplayMetrics().widthPixels * 4 / 5;
        mBehind = new FrameLayout(context);
        mBehind.setVisibility(View.INVISIBLE);
        mAbove = new FrameLayout(context);
        addView(mBehind, new LayoutParams(mBehindWidth, LayoutParams.MATCH_PARENT, Gravity.START));
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setContent(View view) {
        mAbove.removeAllViews();
        mAbove.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        mBehind.removeAllViews();
        mBehind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setBehindWidth(int width) {
        mBehindWidth = width;
        LayoutParams lp = (LayoutParams) mBehind.getLayoutParams();
        lp.width = width;
        mBehind.setLayoutParams(lp);
        if (mMenuShowing) {
            mAbove.setTranslationX(width);
        }
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setShadowWidth(int width) {
        mShadowWidth = width;
    }

    public void setShadowDrawable(int resId) {
        mShadowDrawable = resId;
    }

    public void setSlidingEnabled(boolean enabled) {
        mSlidingEnabled = enabled;
    }

    public boolean isSlidingEnabled() {
        return mSlidingEnabled;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        mOnOpenListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        mOnClosedListener = listener;
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void showMenu() {
        mBehind.setVisibility(View.VISIBLE);
        mAbove.setTranslationX(mBehindWidth);
        mMenuShowing = true;
        if (mOnOpenListener != null) {
            mOnOpenListener.onOpen();
        }
    }

    public void showContent(boolean animate) {
        mAbove.setTranslationX(0);
        mBehind.setVisibility(View.INVISIBLE);
        boolean wasShowing = mMenuShowing;
        mMenuShowing = false;
        if (wasShowing && mOnClosedListener != null) {
            mOnClosedListener.onClosed();
        }
    }

    public void toggle() {
        if (mMenuShowing) {
            showContent(true);
        } else {
            showMenu();
        }
    }
}
