/*
 * Turns a drag-sortable list into one where a long press first shrinks every row by a
 * count-dependent factor before the drag starts, and a drop or cancel animates the rows back to
 * full size, while a swipe-to-dismiss listener handles item removal. Touches go first to the swipe
 * listener and then to the inherited drag logic, and a long press runs shrinkListViewAnimation.
 * The end of that animation either starts the real drag or, if the finger lifted first, calls
 * expandListViewAnimation in revert mode. Blank header and footer views are stretched during the
 * shrink so the touched row stays under the finger, and are collapsed again on expand. The list
 * background colour fades between the normal and reorder colours to match each animation.
 */
package com.mobeta.android.dslv;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.htc.media.aggregator.feed.Item;
import com.htc.zeroediting.R;

/**
 * Subclasses override the empty hooks (onListItemRemoved, onStartDrag, onStopDrag and the header
 * and footer height getters) to react to removals and drags and to add extra height to the blank
 * spacer views.
 */
public class DragResizeRemoveController extends DragSortController {

    static final String TAG = DragResizeRemoveController.class.getSimpleName();
    
    /**
     * Durations in milliseconds, used both for the resize animations and for the matching
     * background colour fades.
     */
    private static int EXPANDING_ANIM_TIME = 500;
    private static int SHRINKING_ANIM_TIME = 200;


    /**
     * Holds the long-press event; findItemPosition and the shrink end handler read its y, so it
     * must be set before either of them runs.
     */
    MotionEvent mMotionEvent = null; 
    /** The default item width during resize */
    private int mItemWidth = -1;
    /** to make a dismiss listener to control the drag mode */
    final SwipeDismissListViewTouchListener mSwipeDismissListener;
    /**
     * Every row may be dismissed; the removal itself goes to onListItemRemoved, whose return value
     * becomes the undo action.
     */
    private SwipeDismissListViewTouchListener.a mDismissCallback = new SwipeDismissListViewTouchListener.a() {
        public boolean canDismiss(int position) {
            return true;
        }

        public SwipeDismissListViewTouchListener.Undoable onDismiss(ListView listView, int[] reverseSortedPositions) {
            return onListItemRemoved(listView, reverseSortedPositions);
        }
        
    };
    
    /** Control the drop mode */
    private boolean mLongPressScrollEnable = true;
    /** save and cancel the shrink animation */
    private Animation shrinkAnim = null;
    /**
     * Kept so onTouch can flag the running shrink for revert; it is replaced on each long press
     * together with shrinkAnim.
     */
    private MyAnimationListener mAnimationListener = null;
    
    // add the header and footer view for hightlight heights
    public final View mheaderView;
    public final View mFooterView;
    
    /**
     * All listeners are wired before the spacer views are created, but none of them fires inside
     * the constructor, so the spacer fields are set before any listener reads them.
     */
    public DragResizeRemoveController(final DragResizeListView listView) {
        super(listView);
        COLOR_REORDER_MODE = listView.getContext().getResources().getColor(R.color.vh_seq_picker_reordering_mode_bg);
        COLOR_NORMAL_MODE = Color.WHITE;

        // The swipe listener's removal start and end events turn long-press dragging off and back
        // on, so a drag cannot begin while an item is being swiped away.
        mSwipeDismissListener = new SwipeDismissListViewTouchListener(listView, mDismissCallback);
        
        mSwipeDismissListener.setEventListener(new SwipeDismissListViewTouchListener.b(){

            @Override
            public void onRemoveStart() {
                setLongPressScrollEnable(false);
            }

            @Override
            public void onRemoveEnd() {
                setLongPressScrollEnable(true);
            }
        });
        
        // A drop runs the expand animation with needRevert false, so its end handler calls
        // onStopDrag; nothing happens here when a drag starts.
        listView.setDragMonitor(new DragSortListView.b(){

            @Override
            public void onStopDrag(int dragOrder, int action_y) {
                Log.d(TAG, " onStopDrag");

                expandListViewAnimation(listView, dragOrder, action_y, false);
            }

            @Override
            public void onStartDrag(int dragOrder, int id, int action_x, int action_y) {
                Log.d(TAG, " onStartDrag " + action_y);
                
                
            }});
        // to get the scroll state
        listView.setOnScrollListener(mSwipeDismissListener.makeScrollListener());
        
        // add the float view to the list view 
        listView.setFloatViewManager(this);
        listView.setOnTouchListener(this);
        listView.setDragEnabled(true);
        
        // to hightlight the height for list header and footer
        listView.setOnMyScrollListener(new DragSortListView.g(){
            
            @Override
            public boolean isNeedScroll(int scrollDirection){
                // Scrolling first eats into the spacer height on that side. For example, a header
                // of 30 and a direction of -10 leave a header of 20 and return false, which tells
                // the list not to scroll. The list scrolls only when neither spacer had a
                // non-negative height on that side.
                if (scrollDirection <= 0 && mheaderView.getLayoutParams().height >= 0) {
                    // top is visible
                    mheaderView.getLayoutParams().height -= Math.abs(scrollDirection);
                } else if (scrollDirection >= 0 && mFooterView.getLayoutParams().height >= 0) {
                    // bottom is visible
                    mFooterView.getLayoutParams().height -= Math.abs(scrollDirection);
                } else {
                    return true;
                }                
                return false;
            }});
        // Both spacers start at zero height and only grow when shrinkListViewAnimation sizes them.
        mheaderView = new View(listView.getContext());
        mheaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        mFooterView = new View(listView.getContext());
        mFooterView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        listView.addHeaderView(mheaderView);
        listView.addFooterView(mFooterView);
        
    }

    /**
     * Set the default item width
     * @param width
     */
    public void setItemWidth(int width){
        mItemWidth = width;
    }

    /**
     * request remove one item from list <br>
     * <em>main thread</em>
     * @param listView
     * @param pos
     * @return The undo action, null if this item cannot be undone
     */
    public SwipeDismissListViewTouchListener.Undoable onListItemRemoved(ListView listView, int[] pos){
        // Returning null means no undo is offered for the removal.
        return null;
    }
    
    /**
     * the subclass should handle the events to control the scrolling <br>
     * <em>main thread</em>
     */
    public void onStartDrag(MotionEvent ev,int dragOrder, int adjustment){

    }

    /**
     * <em>main thread</em>
     * @param dragOrder The order that is dropped
     * @param action_y The up or dismiss y
     * @param adjustment The drag offset to cursor
     */
    public void onStopDrag(int dragOrder, int action_y, int adjustment){
        
    }

    /**
     * just to return the extra height <br>
     * <em>main thread</em>
     * @return
     */
    public int getHeaderLayoutHeight(){
        // Added to the touch y when sizing the header spacer during the shrink, and subtracted
        // from the header's measured height during the expand.
        return 0;
    }

    /**
     * just to return the extra height <br>
     * <em>main thread</em>
     * @return
     */
    public int getFooterLayoutHeight(){
        return 0;
    }
    
    /**
     * just to monitor the touch action and control the current mode <br>
     * <em>main thread</em>
     */
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // The swipe listener sees each event first; if it consumes the event, the drag logic never
        // sees it.
        boolean result = false;
        
        // to process the remove mode
        result = mSwipeDismissListener.onTouch(v, ev);
        if(result){
            //if it's removing mode, we should not go through the drag functions
            return result;
        }

        // If the finger lifts or the gesture is cancelled while the shrink is still the list's
        // running animation, the drag is not started. The flag makes the shrink end handler run
        // the expand animation in revert mode instead.
        if(ev.getAction() == MotionEvent.ACTION_CANCEL
                || ev.getAction() == MotionEvent.ACTION_UP){
            // if user up, the animation needs to be rolled back
            final Animation anim = mDslv.getAnimation();
            if(anim!= null && anim == shrinkAnim){
                Log.d(TAG, "user action up, cancel animaion");
                // the shrink animation, mark it to roll back when it ends
                mAnimationListener.needRevert = true;
            }
        }
        
        // nobody want to handle
        result = super.onTouch(v, ev);
        return result;
    }

    public void setLongPressScrollEnable(boolean enable){
        mLongPressScrollEnable = enable;
    }
    
    @Override
    public void onLongPress(MotionEvent ev) {
        // Saved for the shrink animation, which replays this same event to the list as a move once
        // the drag starts.
        mMotionEvent  = ev; 
        // Any pending undo from an earlier swipe removal is dropped before reordering begins.
        mSwipeDismissListener.discardUndo();

        int count = 0;
        
        // With no adapter the count stays 0, so the check below fails and no drag starts.
        if(mDslv.getInputAdapter() != null){
            count = mDslv.getInputAdapter().getCount();
        }
        
        Log.d(TAG, " onLongPress, item count: " + count);

        // if only one picture, the drag mode cannot be enabled.
        if (mHitPos != DragSortController.MISS && mDragInitMode == DragSortController.ON_LONG_PRESS 
                && mLongPressScrollEnable && count > 1) {         
            // Dragging needs a row hit, the long-press start mode, no swipe removal in progress
            // and at least two items. Subtracting the header view count turns the hit list
            // position into an adapter position.
            mDslv.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            
            Log.d(TAG, "onLongPress start");
            
            //step 1, disable the swipe listener
            mSwipeDismissListener.setEnabled(false);
            //step 2, do the resize animation
            shrinkListViewAnimation((DragResizeListView) mDslv, mHitPos - mDslv.getHeaderViewsCount(), mMotionEvent);
        }
    }
    
    /**
     * Find and return the item's real position and offset in the list
     * @param position
     * @return {top, bottom, offset}
     */
    private int[] findItemPosition(int position, boolean isShrinking){

        // The result is {space above the touch point, space below it, touch offset inside the
        // row}, in pixels at the chosen scale.
        int[] cTop = new int[3];
        ListAdapter adapter = null;
        if(mDslv.getInputAdapter() != null){
            adapter = mDslv.getInputAdapter();
            int count = adapter.getCount();


            // Unscaled heights are used unless the shrink factor is requested.
            float factor = 1.0f;

            if(isShrinking){
                factor = DragListViewUtils.getResizeFactor(count);
            }
            // Offset of the touch inside the hit row, scaled like the rows. For example, a touch
            // 80 px below the row top with a factor of 0.5 gives 40.
            int offset = (int)((mMotionEvent.getY() - mHitItemTop) *  factor);
            Log.d(TAG, " pos: " + position + " factor: " + factor + " count:" + count);
            // Worked example: heights 100, 200 and 150 at factor 0.5 with position 1 and offset 40
            // give top 50+40=90, bottom (100-40)+75=135 and offset 40. Each float height is cut to
            // an int as it is added.
            for(int i = 0; i < count; i ++){
                Item item = (Item) adapter.getItem(i);
                int rawH = DragListViewUtils.getItemDisplayHeight(item, mItemWidth);
                float h = rawH * factor;

                Log.d(TAG, "item: " + i + " rawH:" + rawH + " h:" + h);
                if(i < position){
                    cTop[0] += h;
                }else if(i == position){
                    cTop[0] += offset;
                    cTop[1] += h - offset;
                    cTop[2] = offset;
                    Log.d(TAG,"adjustment: "+ cTop[2]);
                }else{
                    cTop[1] += h;
                }
            }
            Log.d(TAG, "mItemCenterToTop: " + cTop[0] +  " mItemCenterToBottom:"  + cTop[1] + " applyResize:" + isShrinking);
        }

        return cTop;
    }
    

    @Override
    public View onCreateFloatView(int position) {
        // The float view gets halo padding on every side, and its size grows by twice the halo so
        // the content keeps its size inside the shadow background.
        View v = super.onCreateFloatView(position);
        
        if(mDslv.getInputAdapter() != null && v != null){
            float value = mDslv.getContext().getResources().getDimensionPixelSize(R.dimen.vh_sequential_floatview_halo);
            v.setPadding((int)value, (int)value, (int)value, (int)value);
            v.getLayoutParams().height += value * 2;
            v.getLayoutParams().width += value * 2;
            v.setBackgroundResource(R.drawable.zoe_clip_shadow);
        }else{
            Log.w(TAG, "cannot create float view !! " + v);
        }
        return v;
    }
    
    /**
     * just discard the current undo action
     */
    public void discardUndo(){
        mSwipeDismissListener.discardUndo();
    }
    
    /**
     * set the undo popup margin bottom value
     * @param marginBottom
     */
    public void setUndoPopupMarginBottom(int marginBottom){
        mSwipeDismissListener.setUndoPopupMarginBottom(marginBottom);
    }
    
    /**
     * the listview animaiton for shrinking<br>
     * <em>main thread</em>
     * @param listView
     * @param position
     * @param event
     */
    private void shrinkListViewAnimation(final DragResizeListView listView, final int position, final MotionEvent event){

        // The shrink scales every row's height from 1 down to resizeFactor, and the positions are
        // measured at both scales.
        int itemCount = listView.getInputAdapter().getCount();
        final float resizeFactor = DragListViewUtils.getResizeFactor(itemCount);
        final float targetFactor = 1 - resizeFactor;
        
        final int[] nItemCenterToTop = findItemPosition(position, true);
        // offset
        final int[] oItemCenterToTop = findItemPosition(position, false);
        
        
        // for header and footer height
        int valueToTop = (int)(event.getY() + getHeaderLayoutHeight());
        // When shrinking leaves less content above the row than the distance to the touch, the
        // header spacer fills the gap. For example, a touch y of 300, no extra height and a shrunk
        // top of 120 give a header 180 high.
        if(oItemCenterToTop[0] - nItemCenterToTop[0]> 0 && nItemCenterToTop[0]  < valueToTop){
            mheaderView.getLayoutParams().height = (valueToTop - nItemCenterToTop[0]);
            Log.d(TAG, " onStartDrag toTop: " + (valueToTop - nItemCenterToTop[0]));
            
            mheaderView.requestLayout();
        }
        
        // The same rule applies below the row, using the distance from the touch to the list's
        // bottom edge.
        int valueToButton = (int)(listView.getHeight() - event.getY()) + getFooterLayoutHeight();
        if(oItemCenterToTop[1] - nItemCenterToTop[1] > 0 && nItemCenterToTop[1] < valueToButton){
            mFooterView.getLayoutParams().height = (valueToButton - nItemCenterToTop[1]);
            Log.d(TAG, " onStartDrag toButton: " + (valueToButton - nItemCenterToTop[1]));

            mFooterView.requestLayout();
        }
        
        // static the list view
        listView.setSelectionFromTop(listView.getHeaderViewsCount() + position, (int) (event.getY() - oItemCenterToTop[2]));
        
        // use the resize, just to skip the auto scale
        listView.setResizeFactor(1);
        // no need notify listview to relayout
        listView.setIsDragging(true);
        // make animation
        shrinkAnim = new Animation() {
            
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The scale falls linearly from 1 and lands exactly on resizeFactor at the end.
                // With resizeFactor 0.4, halfway gives 1 - 0.6*0.5 = 0.7.
                if (interpolatedTime == 1.0f) {
                    change(resizeFactor);
                }else{
                    change(1 - targetFactor * interpolatedTime);
                }
            }
            
            @Override
            public boolean willChangeBounds() {
                return true;
            }
            private void change(float currentResizeFactor){
                // No updates are made once the animation has ended, so a late frame cannot
                // override the reset done in onAnimationEnd.
                if(!hasEnded()){
                    listView.setResizeFactor(currentResizeFactor);
                    
                    // shrinkAnim animation cannot be canceled, so need to set the selections
                    listView.notifyChange();

                    // Re-pins the touched row each frame, with its touch offset scaled to the
                    // current factor, so the touched point stays at the finger's y while the rows
                    // shrink.
                    listView.setSelectionFromTop(position + listView.getHeaderViewsCount(), (int)(event.getY() - oItemCenterToTop[2] * currentResizeFactor));

                }
            }
        };
        mAnimationListener = new MyAnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {
                
                // A factor of -1 hands scaling back to the list's automatic behaviour, which had
                // been switched off during the animation.
                listView.setResizeFactor(-1.0f);
                
                Log.d(TAG,"startDrag event y:" + mMotionEvent.getY());
                
                // step 3, do the drag function
                float factor = DragListViewUtils.getResizeFactor(listView.getInputAdapter().getCount());
                
                // Grab offsets are the original touch offsets inside the row, scaled by the shrink
                // factor. The saved event is then reused as a move so the float view jumps to the
                // finger.
                if(!needRevert){
                    startDrag(mHitPos,(int)((mActionDownX - mHitItemLeft) * factor),(int)((mActionDownY - mHitItemTop) * factor));
                    // send the current y
                    event.setAction(MotionEvent.ACTION_MOVE);
                    
                    listView.onTouchEvent(event);
                }
                listView.invalidate();
                
                // In revert mode the rows grow back without a drag; otherwise the subclass hook
                // receives the shrunk touch offset.
                if(needRevert){
                    // this animation need be reverted
                    expandListViewAnimation(listView, position, (int)mMotionEvent.getY(), true);
                }else{
                    onStartDrag(mMotionEvent, position, nItemCenterToTop[2]);
                }
            }
        };
        // The listener must be attached before the animation starts so that its needRevert flag
        // can be set by onTouch while the shrink runs.
        shrinkAnim.setAnimationListener(mAnimationListener);
        shrinkAnim.setDuration(SHRINKING_ANIM_TIME);
        listView.startAnimation(shrinkAnim);
        
        // change the background
        smoothSetBackgroundColor(COLOR_NORMAL_MODE, COLOR_REORDER_MODE, SHRINKING_ANIM_TIME);

    }
    
    /**
     * make the animation for expanding <br>
     * <em>main thread</em>
     * @param listView
     */
    final void expandListViewAnimation(final DragResizeListView listView, final int position, final int action_y, final boolean needRevert){
        
        // The expand runs the scale from resizeFactor back to 1, the reverse of the shrink.
        int itemCount = listView.getInputAdapter().getCount();
        final float resizeFactor = DragListViewUtils.getResizeFactor(itemCount);
        final float targetFactor = 1 - resizeFactor;
        
        // hl is the spacer's current height, and hc is the amount to remove from it at scale 1. On
        // revert hc is the whole of hl, so the header ends at zero; otherwise it is the measured
        // height minus the extra height, or 0 if the spacer height is not positive.
        final int hh = getHeaderLayoutHeight();
        final int hl = mheaderView.getLayoutParams().height;
        final int hc;
        if(needRevert){
            hc = hl;
        }else{
            hc = (hl <= 0) ? 0 : mheaderView.getHeight() - hh;
        }
        Log.d(TAG, "mheaderView.getHeight():" + mheaderView.getHeight() + " headerHeightToChange:" + hc + " hh:" + hh);
        
        final int fh = getFooterLayoutHeight();
        // Distance from the drop point to the list bottom, compared with the space below the row
        // to decide whether to shrink the footer.
        final int remainHeight = mDslv.getHeight() - action_y;
        final int fl = mFooterView.getLayoutParams().height;
        final int fc; 
        if(needRevert){
            fc = fl;
        }else{
            fc = (fl <= 0) ? 0 : mFooterView.getHeight() - fh;
        }
        Log.d(TAG, "mFooterView.getHeight():" + mFooterView.getHeight() + " footerHeightToChange:" + fc + " fh:" + fh);
        
        final int[] oItemCenterToTop = findItemPosition(position, false);

        
        Animation stretchAnim=new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1.0f) {
                    change(1.0f);
                }else{
                    // Linear growth. With resizeFactor 0.4, halfway gives 0.4 + 0.6*0.5 = 0.7, and
                    // the last frame is forced to exactly 1.
                    change(resizeFactor + targetFactor * interpolatedTime);
                }

            }
            @Override
            public boolean willChangeBounds() {
                return true;
            }
            private void change(float currentResizeFactor){
                listView.setResizeFactor(currentResizeFactor);
                listView.notifyChange();
                
                // The header height is recomputed from hl each frame rather than step by step. It
                // changes only when there is something to remove and either the content above the
                // row fits above the drop point or this is a revert.
                if(hc != 0 && (oItemCenterToTop[0] < action_y || needRevert)){
                    mheaderView.getLayoutParams().height = hl - (int)(hc*currentResizeFactor);
                    mheaderView.requestLayout();
                }
                if(fc != 0 && (oItemCenterToTop[1] < remainHeight || needRevert)){
                    mFooterView.getLayoutParams().height = fl - (int)(fc*currentResizeFactor);
                    mFooterView.requestLayout();

                }

                // Keeps the dropped row anchored at action_y, with its unscaled touch offset
                // scaled to the current factor.
                listView.setSelectionFromTop(position + listView.getHeaderViewsCount(), action_y - (int)(oItemCenterToTop[2] * currentResizeFactor));

            }
        };
        
        stretchAnim.setDuration(EXPANDING_ANIM_TIME);
        // The end handler restores swiping, clears the dragging flag and resets the scale. After a
        // real drop it calls onStopDrag with the full-size offset; after a revert it only
        // re-enables touch on the list.
        stretchAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {
                // to dimiss the disable touch
                // revert the swipe listener state
                mSwipeDismissListener.setEnabled(true);
                listView.setIsDragging(false);
                
                listView.setResizeFactor(-1.0f);
                if(!needRevert){
                    onStopDrag(position, action_y, oItemCenterToTop[2]);
                }else{
                    listView.setDisableTouch(false);
                }
            }
        });
        
        listView.startAnimation(stretchAnim);
        
        // change the background
        smoothSetBackgroundColor(COLOR_REORDER_MODE, COLOR_NORMAL_MODE, EXPANDING_ANIM_TIME);
    }

    /**
     * The base listener does nothing; the shrink replaces onAnimationEnd, and needRevert is the
     * flag onTouch sets.
     */
    private static class MyAnimationListener implements Animation.AnimationListener{

        @Override public void onAnimationStart(Animation animation) {}
        @Override public void onAnimationRepeat(Animation animation) {}
        @Override public void onAnimationEnd(Animation animation) {}
        public boolean needRevert = false;

    }

    /**
     * Blends two packed ARGB ints channel by channel for the background colour animator; the
     * shared instance is used for every fade.
     */
    public static class ArgbEvaluator implements TypeEvaluator {
        private static final ArgbEvaluator sInstance = new ArgbEvaluator();

        public static ArgbEvaluator getInstance() {
            return sInstance;
        }


        public Object evaluate(float fraction, Object startValue, Object endValue) {
            int startInt = (Integer) startValue;
            // Each channel is taken from its 8-bit slot with a shift and a mask.
            int startA = (startInt >> 24) & 0xff;
            int startR = (startInt >> 16) & 0xff;
            int startG = (startInt >> 8) & 0xff;
            int startB = startInt & 0xff;

            int endInt = (Integer) endValue;
            int endA = (endInt >> 24) & 0xff;
            int endR = (endInt >> 16) & 0xff;
            int endG = (endInt >> 8) & 0xff;
            int endB = endInt & 0xff;

            // Each channel moves by fraction times its difference, cut to an int. Halfway from
            // 0xFF000000 to 0xFFFFFFFF keeps alpha at 255 and gives 127 in each colour channel.
            return ((startA + (int)(fraction * (endA - startA))) << 24) |
                    ((startR + (int)(fraction * (endR - startR))) << 16) |
                    ((startG + (int)(fraction * (endG - startG))) << 8) |
                    ((startB + (int)(fraction * (endB - startB))));
        }
    }
    
    /**
     * Assigned in the constructor: one colour comes from the app resources and is shown while
     * reordering, and the other is plain white.
     */
    private final int COLOR_REORDER_MODE;

    private final int COLOR_NORMAL_MODE;

    /**
     * update the background
     * @param startColor
     * @param endColor
     */
    @SuppressLint("NewApi")
    private void smoothSetBackgroundColor(int startColor, int endColor, int duration){
        // The fade runs only when the list has a background; otherwise the colour is left
        // unchanged.
        Drawable background = mDslv.getBackground();
        if (background != null) {
            // The animator sets the drawable's colour property by reflection, so it works only if
            // the background drawable has an int colour setter.
            ObjectAnimator bgColorAnim = ObjectAnimator.ofInt(background, "color", startColor, endColor);
            bgColorAnim.setEvaluator(ArgbEvaluator.getInstance());
            bgColorAnim.setDuration(duration);
            bgColorAnim.start();
        }
    }
}
