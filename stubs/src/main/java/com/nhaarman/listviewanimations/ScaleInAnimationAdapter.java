// Stand-in for ListViewAnimations (repackaged): ScaleInAnimationAdapter, rows grow into place when they first appear.
package com.nhaarman.listviewanimations;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class ScaleInAnimationAdapter extends AnimationAdapter {
    private static final float SCALE_FROM = 0.8f;

    public ScaleInAnimationAdapter(BaseAdapter baseAdapter) {
        super(baseAdapter);
    }

    @Override
    public Animator[] getAnimators(ViewGroup parent, View view) {
        return new Animator[] { ObjectAnimator.ofFloat(view, "scaleX", SCALE_FROM, 1f),
                ObjectAnimator.ofFloat(view, "scaleY", SCALE_FROM, 1f) };
    }
}
