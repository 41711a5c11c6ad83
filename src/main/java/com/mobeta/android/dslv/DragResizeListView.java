/*
 * A DragSortListView that shrinks one child view, chosen by id, in every row while a drag is on,
 * by wrapping whatever adapter is set. Touch is blocked from startDrag and stopDrag until a caller
 * calls setDisableTouch(false), apart from up and cancel events. Drawing takes one of three paths:
 * a snapshot bitmap, the rows plus an animated floating view, or the normal drag-sort drawing. The
 * start animation moves the floating view between the slot it will drop into and its current float
 * location while the drag holds.
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.nhaarman.listviewanimations.AnimationAdapter;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class DragResizeListView extends DragSortListView{
	
	private final static String TAG = DragResizeListView.class.getSimpleName();
	/**
	 * Up and cancel events still pass while touch is disabled, so a gesture already under way can
	 * end.
	 */
	private static final Set<Integer> NOT_BLOCK_EVENT = Collections.unmodifiableSet(new HashSet<Integer>(Arrays.asList(
			MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP)));
	
	private StartDragAnimation mStartDragAnim = null;
	/**
	 * Set only when a non-null adapter is given; the resize setters and notifyChange dereference
	 * it, so setAdapter must come first.
	 */
	private DragResizeAdapterWrapper mAdapter = null;
	/**
	 * Set by both startDrag and stopDrag; only setDisableTouch(false) clears it.
	 */
	private boolean mDisableTouch = false;
	/**
	 * While non-null, dispatchDraw paints only this bitmap at mDrawTop and skips the children.
	 */
	private Bitmap mBitmapToDraw = null;
	private int mDrawTop = 0;
	private final Paint mPaint = new Paint();

	public DragResizeListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mPaint.setAntiAlias(true);
		
		mStartDragAnim = new StartDragAnimation(0.5f, 200);

	}

	public void setIsDragging(boolean isDragging) {
		mAdapter.setIsDragging(isDragging);
	}

	public void setViewToResize(int id) {
		mAdapter.setViewToResize(id);
	}

	public void setResizeFactor(float factor) {
		mAdapter.setResizeFactor(factor);
	}

	public void notifyChange() {
		mAdapter.notifyDataSetChanged();
	}
	
	public void setDisableTouch(boolean disableTouch) {
		Log.d(TAG, "setDisableTouch:" + disableTouch);
		mDisableTouch = disableTouch;
	}
	
	public boolean isDisableTouch() {
		return mDisableTouch;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		boolean result = false;
		// Returning true consumes the event, so neither the rows nor the drag logic see it.
		if (mDisableTouch && !(NOT_BLOCK_EVENT.contains(ev.getAction())
				)) {
			Log.d(TAG, "during disable touch event");
			result = true;
		} else {
			result = super.dispatchTouchEvent(ev);
		}
		return result;
	}
	
	
	@Override
	public boolean stopDrag(boolean remove) {
		setDisableTouch(true);
		return super.stopDrag(remove);
	}
	
	@Override
	public boolean startDrag(int position, int dragFlags, int deltaX, int deltaY) {
		setDisableTouch(true);
		return super.startDrag(position, dragFlags, deltaX, deltaY);
	}
	
	/**
	 * On OutOfMemoryError no bitmap is made and any previous snapshot stays in use; false clears
	 * the snapshot and resets its offset to 0.
	 */
	public void setBitmapForDraw(boolean needSnapshot) {
		if (needSnapshot) {
			Bitmap cacheBitmap = null;
			try {
				cacheBitmap = Bitmap.createBitmap(
						getWidth(),
						getHeight(),
						Bitmap.Config.RGB_565);
			} catch (OutOfMemoryError e) {
				Log.d(TAG, "encounter OutOfMemoryError when create list view snapshot");
			}
			if (cacheBitmap != null) {
				Canvas c = new Canvas(cacheBitmap);
				draw(c);
				mBitmapToDraw = cacheBitmap;
			}
		} else {
			mBitmapToDraw = null;
			setBitmapDrawTop(0);
		}
	}

	public void setBitmapDrawTop(int top) {
		mDrawTop = top;
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// A snapshot wins over the start animation, and the animation wins over normal drawing.
		boolean animationRunning = ((mStartDragAnim != null) && mStartDragAnim.isEnable());
		if (mBitmapToDraw != null) {
			canvas.drawBitmap(mBitmapToDraw, 0, mDrawTop, mPaint);
		} else if (animationRunning) {
			// Rows are drawn through the base list path, and the floating view is then drawn by
			// hand at the animated point.
			callListViewDispatchDraw(canvas);
			// draw the dragged item
			if (mFloatView != null) {
				Point pt = mStartDragAnim.getXY();
				int w = mFloatView.getWidth();
				int h = mFloatView.getHeight();
				// The float alpha in 0..1 is scaled to a byte, e.g. 0.5 gives 127.
				int alpha = (int) (255f * mCurrFloatAlpha);
				canvas.save();
				canvas.translate(pt.x, pt.y);
		        canvas.clipRect(0, 0, w, h);
				canvas.saveLayerAlpha(0, 0, w, h, alpha,
						Canvas.ALL_SAVE_FLAG);
				mFloatView.draw(canvas);
				// Two restores match the save and the saveLayerAlpha above.
				canvas.restore();
				canvas.restore();
			}
		} else {
			super.dispatchDraw(canvas);
		}
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		// With a null adapter, mAdapter still holds the previous wrapper.
		if (adapter != null) {
			mAdapter = new DragResizeAdapterWrapper(adapter);
			super.setAdapter(mAdapter);
		} else {
			super.setAdapter(null);
		}
	}
	
	@Override
	protected void startDragBeforeLayout() {
		if (mStartDragAnim != null) {
			mStartDragAnim.start();
		}
	}
 
	/**
	 * Forwards every adapter call to the wrapped adapter and rewrites the layout params of the
	 * child with id mViewToResize in each row it returns.
	 */
	public class DragResizeAdapterWrapper extends BaseAdapter {

		private float mResizeFactor = -1.0f;
		private boolean mIsDragging = false;
		private int mViewToResize = -1;
		private ListAdapter mAdapter;

		public DragResizeAdapterWrapper(ListAdapter listadapter) {
			mAdapter = listadapter;
		}

		@Override
		public void notifyDataSetChanged() {
			// Observers are registered on the wrapped adapter, so the change is sent through it;
			// super only reaches observers registered on the wrapper itself.
			if ((mAdapter != null) && (mAdapter instanceof AnimationAdapter)) {
				((AnimationAdapter) mAdapter).notifyDataSetChanged(true);
			} else if (mAdapter instanceof BaseAdapter) {
				((BaseAdapter) mAdapter).notifyDataSetChanged();
			} else {
				super.notifyDataSetChanged();
			}
		}

		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		public int getCount() {
			return mAdapter.getCount();
		}

		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}

		public void setResizeFactor(float value) {
			// A factor is kept only while dragging, so call setIsDragging(true) first; otherwise
			// -1 makes getView fall back to DragListViewUtils.getResizeFactor.
			if (mIsDragging) {
				mResizeFactor = value;
			} else {
				mResizeFactor = -1;
			}
		}

		public void setIsDragging(boolean value) {
			mIsDragging = value;
		}

		public void setViewToResize(int value) {
			mViewToResize = value;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = mAdapter.getView(position, convertView, parent);
			// Only positive ids select a view; the default -1 turns resizing off.
			if ((mViewToResize > 0) && (view != null)) {
				View resizeView = view
						.findViewById(mViewToResize);
				if (resizeView != null) {
					float resizeFactor = 1.0f; // if mIsDragging is false:
					if (mIsDragging) {
						// While dragging with mResizeFactor at -1 this takes the default, 0.55.
						resizeFactor = (mResizeFactor > 0 ? mResizeFactor
								: DragListViewUtils.getResizeFactor(getCount()));
					}
					ViewGroup.LayoutParams params = resizeView.getLayoutParams();
					// The wrapped adapter sets the size at each bind (SequentialPicker), so it is
					// scaled from that. A 200 px dimension at the default 0.55 becomes 110.
					if (params.height > 0) {
						params.height = (int) (params.height * resizeFactor);
					}
					params = resizeView.getLayoutParams();
					if (params.width > 0) {
						params.width = (int) (params.width * resizeFactor);
					}
					resizeView.requestLayout();
				}
			}
			return view;
		}
	}
	
	/**
	 * onStart takes the drop and source positions; each update moves mSmoothFrac from 1 toward 0,
	 * and getXY blends the slot position into mFloatLoc by that fraction.
	 */
	private class StartDragAnimation extends SmoothAnimator {

		private boolean mIsEnable = false;
		private int mOrigX;
		private float mSmoothFrac = 1f;
		private int mDropPos;
		private int srcPos;

		public StartDragAnimation(float smoothness, int animationTime) {
			super(smoothness, animationTime);
		}

		@Override
		public void onStart() {
			mDropPos = mFloatPos;
			srcPos = mSrcPos;
			mIsEnable = true;
			mSmoothFrac = 1f;
			// Centers the floating view horizontally: list 480 wide and view 400 wide gives 40.
			mOrigX = (getWidth()) / 2 - ((mFloatView != null) ? mFloatView.getMeasuredWidth() / 2 : 0);
		}

		public boolean isEnable() {
			return mIsEnable;
		}

		public Point getXY() {
			Point point = new Point(mFloatLoc);
			int origY = getOrigY();
			// With mFloatLoc.x 100, mOrigX 40 and a fraction of 0.25 this gives 100 + (-60 * 0.25)
			// = 85.
			point.x = (int) (mFloatLoc.x + ((mOrigX - mFloatLoc.x) * mSmoothFrac));
			point.y = (int) (mFloatLoc.y + ((origY - mFloatLoc.y) * mSmoothFrac));
			Log.d(TAG, "StartDragAnimation mFloatLoc:" + mFloatLoc
					+ " origX:" + mOrigX + " origY:" + origY + " ret: " + point);
			return point;
		}
		
		private int getOrigY() {
			int top = -1;
			int firstVisPos = getFirstVisiblePosition();
			// Half of one collapsed row plus divider, the offset of the slot between rows.
			int average = (mItemHeightCollapsed + getDividerHeight()) / 2 ;
			View dropView = getChildAt(mDropPos - firstVisPos);
			if (dropView != null) {
				// Same row: use its top; drop above the source: half a gap above; drop below:
				// bottom-aligned half a gap below, less the float view's height.
				if (mDropPos == srcPos) {
					top = dropView.getTop();
				} else if (mDropPos < srcPos) {
					top = dropView.getTop() - average;
				} else {
					top = dropView.getBottom() + average - mFloatViewHeight;
				}
			} else {
				// The drop row is off screen, so the animation stops and -1 is returned.
				cancel();
			}
			return top;

		}

		@Override
		public void onUpdate(float frac, float smoothedFrac) {
			mSmoothFrac = 1f - smoothedFrac;
			// A drag that has ended or been cancelled stops the animation and hands drawing back
			// to the normal path.
			if (mDragState != DRAGGING) {
				cancel();
				mIsEnable = false;
			} else {
				doDragFloatView(true);
			}
		}

		@Override
		public void onStop() {
			// Clearing the flag sends dispatchDraw back to the normal path.
			mIsEnable = false;
		}
	}
}
