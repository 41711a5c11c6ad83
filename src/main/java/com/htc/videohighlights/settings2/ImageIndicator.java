/*
 * Turns touch drags on this view into horizontal movement callbacks tagged with the view's id:
 * press, each move step, and release. Each move reports the change in raw screen X since the
 * previous event, not since the press, so the last raw X is the only state kept between events.
 */
package com.htc.videohighlights.settings2;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

class ImageIndicator extends View {
    /**
     * Raw screen X of the previous down or move event, used as the baseline for the next move
     * delta.
     */
    private float mOriginX = 0;
    
    protected Context mContext;
    private OnIndicatorMoveListener mListener;
    
    public ImageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ImageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageIndicator(Context context) {
        super(context);
        init(context);
    }
    
    private void init(Context ctx){
        mContext = ctx;        
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.i("ImageIndicator", "onTouchEvent(): x=" + event.getX());
        
        if(mListener != null){
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                mOriginX = event.getRawX();
                mListener.onDown(getId());
            }
            else if(event.getAction() ==  MotionEvent.ACTION_MOVE){
                // Raw coordinates keep the delta correct even if the listener moves this view;
                // e.g. down at 100, move to 130 gives 30, then move to 125 gives -5.
                mListener.onMove(getId(), event.getRawX() - mOriginX);
                mOriginX = event.getRawX();
            }
            else if(event.getAction() == MotionEvent.ACTION_UP){
                mListener.onUp(getId());
            }
        }
        // Consumes every event, even without a listener, so the rest of the gesture keeps arriving
        // here.
        return true;
    }

    public interface OnIndicatorMoveListener
    {
        void onDown(int id);
        void onMove(int id, float deltaX);
        void onUp(int id);
    };
    
    public void setOnIndicatorMoveListener(OnIndicatorMoveListener listener){
        mListener = listener;
    }
}
