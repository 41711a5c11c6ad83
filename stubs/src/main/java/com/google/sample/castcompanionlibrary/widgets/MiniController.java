// Stand-in for the Cast Companion Library 1.x (not served): the small "now casting" bar with an icon.
package com.google.sample.castcompanionlibrary.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class MiniController extends RelativeLayout {
    protected ImageView mIcon;
    protected Drawable mDefaultCoverDrawable;

    public MiniController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIcon = new ImageView(context);
        mDefaultCoverDrawable = new ColorDrawable(0xff808080);
        addView(mIcon);
    }

    public void setIcon(Bitmap bm) {
        mIcon.setImageBitmap(bm);
    }

    /**
     * ImageView loads only local and content URIs, while the library's controller downloads the
     * image from the address itself.
     */
    public void setIcon(Uri uri) {
        mIcon.setImageURI(uri);
    }
}
