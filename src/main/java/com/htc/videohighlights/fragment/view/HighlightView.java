/*
 * TextureView subclass for the video highlight player's surface; it adds no behavior of its own,
 * and the two-argument constructor delegates with defStyle 0.
 */
package com.htc.videohighlights.fragment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * TextureView for Videohighlight player
 */
public class HighlightView extends TextureView
{
    public HighlightView(Context context) {
        super(context);
    }
    public HighlightView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HighlightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
