// Stand-in for ListViewAnimations (repackaged): AnimationAdapter, animates list rows the first time they appear.
package com.nhaarman.listviewanimations;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Animates each row past the highest animated position for 300 ms; unlike ListViewAnimations, this
 * stub adds no fade-in and no staggered start delay.
 */
public abstract class AnimationAdapter extends BaseAdapterDecorator {
    private static final long DURATION = 300;
    private int mLastAnimatedPosition = -1;

    public AnimationAdapter(BaseAdapter baseAdapter) {
        super(baseAdapter);
    }

    public abstract Animator[] getAnimators(ViewGroup parent, View view);

    /** Rows shown from now on animate again. */
    public void reset() {
        mLastAnimatedPosition = -1;
    }

    @Override
    public void notifyDataSetChanged(boolean force) {
        if (force) {
            reset();
        }
        super.notifyDataSetChanged(force);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (position > mLastAnimatedPosition) {
            mLastAnimatedPosition = position;
            AnimatorSet set = new AnimatorSet();
            set.playTogether(getAnimators(parent, view));
            set.setDuration(DURATION);
            set.start();
        }
        return view;
    }
}
