/*
 * Blocks page swipes while the photo on the current page is zoomed, so drags pan the photo instead
 * of changing pages. Both touch hooks check isPhotoZoomed first. That method finds the current
 * page's child by its Integer tag and compares the PhotoView scale with its minimum.
 */
package com.htc.zero.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import uk.co.senab.photoview.PhotoView;

public class MediaPlayerViewPager extends ViewPager {

    public MediaPlayerViewPager(Context context) {
        super(context);
    }

    public MediaPlayerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here and from onInterceptTouchEvent leaves the gesture to the child
        // views.
        if (isPhotoZoomed())
            return false;
        else
            return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (isPhotoZoomed())
            return false;
        else
            return super.onInterceptTouchEvent(event);
    }

    private boolean isPhotoZoomed() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Untagged children are skipped; a tagged child must carry an Integer page index,
            // which is compared with getCurrentItem.
            if (child.getTag() == null) {
                continue;
            }
            if (((Integer) child.getTag()).intValue() == getCurrentItem()) {
                if (child instanceof PhotoView) {
                    PhotoView photoView = (PhotoView) child;
                    // Any scale other than the minimum counts as zoomed.
                    if (photoView.getMinimumScale() != photoView.getScale()) {
                        return true;
                    }
                } else if (child instanceof RelativeLayout) {
                    // For a RelativeLayout page, only its visible PhotoView children are checked.
                    ViewGroup viewGroup = (ViewGroup) child;
                    for (int j = 0; j < viewGroup.getChildCount(); j++) {
                        View grandChild = viewGroup.getChildAt(j);
                        if (grandChild instanceof PhotoView) {
                            PhotoView photoView = (PhotoView) grandChild;
                            if (photoView.getVisibility() == View.VISIBLE) {
                                if (photoView.getMinimumScale() != photoView.getScale()) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

}
