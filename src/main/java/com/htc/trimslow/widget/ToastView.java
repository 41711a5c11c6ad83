/*
 * Fades a TextView from opaque to transparent over one second when asked, then sets it GONE. Each
 * call builds a fresh animation set, and after it ends a caller must make the view visible again
 * before it can show.
 */
package com.htc.trimslow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.TextView;

public class ToastView extends TextView {

    public ToastView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ToastView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToastView(Context context) {
        super(context);
    }

    /**
     * Unlike the inherited startAnimation(Animation), this no-argument overload builds the fade
     * and passes it to that method.
     */
    public void startAnimation() {
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(1000);
        animationSet.addAnimation(alphaAnimation);

        startAnimation(animationSet);
        // Fill-after keeps the view at zero alpha once the fade ends.
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE rather than INVISIBLE, so the faded view also stops taking layout space.
                setVisibility(View.GONE);
            }

        });
    }

}
