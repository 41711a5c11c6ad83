/*
 * Shows a tiled background that keeps changing while the view is visible. Each constructor starts
 * a background task that decodes four drawable resources and appends tiled drawables of them, and
 * of rotated copies, to a synchronized list shared with the layout. While the view is visible, a
 * TimeAnimator drives TimeManager, which roughly every 33 ms calls showNextBackground to switch to
 * a random entry other than the current one. Because the list fills concurrently, early ticks may
 * see it empty or partial. Visibility changes and detaching stop the animator, and detaching also
 * cancels the loading task.
 */
package com.htc.videohighlights.layout;

import android.animation.TimeAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;

import com.htc.videohighlights.util.ViewUtils;
import com.htc.zeroediting.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Relative layout that keeps switching its tiled background image while visible.
 */
public class ContentMaskLayout extends android.widget.RelativeLayout {
    protected static final Logger LOG = Logger.getLogger(ContentMaskLayout.class
            .getName());
    /**
     * The loading task writes this list on a pool thread and showNextBackground reads it on the UI
     * thread, hence the synchronized wrapper. It only grows, so an index that was once valid stays
     * valid. When loading is done it holds 16 entries, matching the initial capacity: 0–3 are the
     * originals, 4–7 are rotated 90 degrees, 8–11 are rotated 180 and 12–15 are rotated 270.
     */
    private final List<BitmapDrawable> mImageList = Collections
            .synchronizedList(new ArrayList<BitmapDrawable>(16));
    /**
     * Kept so that onDetachedFromWindow can cancel it.
     */
    private CreateBackgroundAsyncTask mCreateBackgroundAsyncTask;
    /**
     * Index of the drawable now shown. Starting at 0 means that once more than one entry exists,
     * the first switch picks from 1..size-1, so entry 0 is never the first one shown.
     */
    private int mImageIndex = 0;

    public ContentMaskLayout(final Context context) {
        super(context);
        init(context);
    }

    public ContentMaskLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ContentMaskLayout(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Called by every constructor, so decoding starts as soon as the view exists. The pool
     * executor runs the task alongside other AsyncTasks instead of on the default serial queue.
     */
    public void init(final Context context) {
        mCreateBackgroundAsyncTask = new CreateBackgroundAsyncTask(
                getContext(), mImageList);
        mCreateBackgroundAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Being static, it holds no implicit reference to the layout; it receives only the shared list
     * and a context, and all of its work happens in doInBackground.
     */
    public static class CreateBackgroundAsyncTask extends AsyncTask<Void, Void, Void> {
        private final List<BitmapDrawable> mImageList;
        private final Context mContext;

        public CreateBackgroundAsyncTask(final Context context, final List<BitmapDrawable> imageList) {
            mImageList = imageList;
            mContext = context;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Context context = mContext;
            // Start time in seconds, used only for the elapsed time logged at the end.
            double startTime = ViewUtils.getSeconds();
            Matrix matrix = new Matrix();
            // The first 90-degree rotation is set before any copy is made; the two later
            // postRotate calls raise the total to 180 and then 270 degrees.
            matrix.postRotate(90.0f);

            // These four decoded bitmaps stay the sources of every rotated copy below.
            Bitmap bitmap01 = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.video_highlight_empty_bkg_01_src);
            Bitmap bitmap02 = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.video_highlight_empty_bkg_02_src);
            Bitmap bitmap03 = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.video_highlight_empty_bkg_03_src);
            Bitmap bitmap04 = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.video_highlight_empty_bkg_04_src);

            // REPEAT on both axes makes each drawable tile across the whole background instead of
            // stretching.
            BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap01);
            bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            mImageList.add(bitmapDrawable);
            bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap02);
            bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            mImageList.add(bitmapDrawable);
            bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap03);
            bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            mImageList.add(bitmapDrawable);
            bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap04);
            bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            mImageList.add(bitmapDrawable);

            // Rotated copies are always made from the original bitmaps; the matrix accumulates the angle.
            Bitmap rotated = Bitmap
                    .createBitmap(bitmap01, 0, 0, bitmap01.getWidth(), bitmap01.getHeight(),
                            matrix, false);
            // createBitmap maps the source through the matrix, so the 90 and 270 degree copies
            // have width and height swapped. Filtering is off.
            bitmapDrawable = new BitmapDrawable(context.getResources(), rotated);
            bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            mImageList.add(bitmapDrawable);
            rotated = Bitmap
                    .createBitmap(bitmap02, 0, 0, bitmap02.getWidth(), bitmap02.getHeight(),
                            matrix, false);
            bitmapDrawable = new BitmapDrawable(context.getResources(), rotated);
            bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            mImageList.add(bitmapDrawable);
            rotated = Bitmap
                    .createBitmap(bitmap03, 0, 0, bitmap03.getWidth(), bitmap03.getHeight(),
                            matrix, false);
            bitmapDrawable = new BitmapDrawable(context.getResources(), rotated);
            bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            mImageList.add(bitmapDrawable);
            rotated = Bitmap
                    .createBitmap(bitmap04, 0, 0, bitmap04.getWidth(), bitmap04.getHeight(),
                            matrix, false);
            bitmapDrawable = new BitmapDrawable(context.getResources(), rotated);
            bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            mImageList.add(bitmapDrawable);
            // The total rotation is now 180 degrees for entries 8–11.
            matrix.postRotate(90.0f);
            rotated = Bitmap
                    .createBitmap(bitmap01, 0, 0, bitmap01.getWidth(), bitmap01.getHeight(),
                            matrix, false);
            bitmapDrawable = new BitmapDrawable(context.getResources(), rotated);
            bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            mImageList.add(bitmapDrawable);
            rotated = Bitmap
                    .createBitmap(bitmap02, 0, 0, bitmap02.getWidth(), bitmap02.getHeight(),
                            matrix, false);
            bitmapDrawable = new BitmapDrawable(context.getResources(), rotated);
            bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            mImageList.add(bitmapDrawable);
            rotated = Bitmap
                    .createBitmap(bitmap03, 0, 0, bitmap03.getWidth(), bitmap03.getHeight(),
                            matrix, false);
            bitmapDrawable = new BitmapDrawable(context.getResources(), rotated);
            bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            mImageList.add(bitmapDrawable);
            rotated = Bitmap
                    .createBitmap(bitmap04, 0, 0, bitmap04.getWidth(), bitmap04.getHeight(),
                            matrix, false);
            bitmapDrawable = new BitmapDrawable(context.getResources(), rotated);
            bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            mImageList.add(bitmapDrawable);

            // The total rotation is now 270 degrees for entries 12–15.
            matrix.postRotate(90.0f);
            rotated = Bitmap
                    .createBitmap(bitmap01, 0, 0, bitmap01.getWidth(), bitmap01.getHeight(),
                            matrix, false);
            bitmapDrawable = new BitmapDrawable(context.getResources(), rotated);
            bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            mImageList.add(bitmapDrawable);
            rotated = Bitmap
                    .createBitmap(bitmap02, 0, 0, bitmap02.getWidth(), bitmap02.getHeight(),
                            matrix, false);
            bitmapDrawable = new BitmapDrawable(context.getResources(), rotated);
            bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            mImageList.add(bitmapDrawable);
            rotated = Bitmap
                    .createBitmap(bitmap03, 0, 0, bitmap03.getWidth(), bitmap03.getHeight(),
                            matrix, false);
            bitmapDrawable = new BitmapDrawable(context.getResources(), rotated);
            bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            mImageList.add(bitmapDrawable);
            rotated = Bitmap
                    .createBitmap(bitmap04, 0, 0, bitmap04.getWidth(), bitmap04.getHeight(),
                            matrix, false);
            bitmapDrawable = new BitmapDrawable(context.getResources(), rotated);
            bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            mImageList.add(bitmapDrawable);
            LOG.log(Level.INFO, "Spend " + (ViewUtils.getSeconds() - startTime)
                    + " to initialize animation images");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
        }
    }

    /**
     * Returns (oldValue + k) % size with k in 1..size-1: Math.random()*(size-2) lies in [0,
     * size-2), rounding gives 0..size-2, and adding 1 shifts that range up. Example with size 16
     * and oldValue 5: k = 15 gives (15+5)%16 = 4, and no k yields 5. Callers must make sure the
     * list is non-empty, since % by zero throws ArithmeticException.
     */
    public int nextRandomIndex(final int oldValue) {
        // Picks a random index different from the old one (when more than one image exists).
        int random = (int) Math.round(Math.random() * (mImageList.size() - 2)) + 1;
        random = (random + oldValue) % mImageList.size();

        return random;
    }

    /**
     * The loading task may still be appending while this runs. Because the list only grows, the
     * returned index stays in range. With an empty list the background is left unchanged and only
     * a log line is written.
     */
    public void showNextBackground() {
        if (mImageList.size() > 0) {
            mImageIndex = nextRandomIndex(mImageIndex);
            setBackground(mImageList.get(mImageIndex));
        } else {
            LOG.log(Level.INFO, "Empty image list " + mImageList);
        }
    }

    /**
     * Throttles TimeAnimator ticks to about one background switch per 33 ms (1000 / 30 in integer
     * arithmetic). It holds the layout only through a WeakReference, so ticks do nothing once the
     * layout has been collected.
     */
    private static class TimeManager implements TimeAnimator.TimeListener {
        /**
         * Starts at the threshold so that the very first tick switches at once.
         */
        long sum = 1000 / 30;
        private final WeakReference<ContentMaskLayout> mContentMaskLayout;

        public TimeManager(final ContentMaskLayout contentMaskLayout) {
            mContentMaskLayout = new WeakReference<>(contentMaskLayout);
        }

        @Override
        public void onTimeUpdate(final TimeAnimator animation,
                final long totalTime, final long deltaTime) {
            ContentMaskLayout contentMaskLayout = mContentMaskLayout.get();
            // 30 frames per seconds
            sum += deltaTime;
            // Below 33 ms of accumulated time the tick is skipped. A negative sum is reset to 33
            // and falls through, so it also switches. Example: ticks of 16 ms give sums of 16, 32
            // and 48; the third tick switches and resets the sum to 0.
            if (sum < 1000 / 30) {
                if (sum < 0)
                    sum = 1000 / 30;
                else
                    return;
            }
            sum = 0;
            {
                if (contentMaskLayout != null) {
                    contentMaskLayout.showNextBackground();
                }

            }
        }
    }

    private TimeAnimator mTimeAnimator;

    /**
     * Listeners are removed before cancel, so no cancel or end callbacks run during teardown.
     * Clearing the field makes later calls only log, and lets onVisibilityChanged install a fresh
     * animator.
     */
    public void stopAnimation() {
        if (mTimeAnimator != null) {
            mTimeAnimator.removeAllListeners();
            mTimeAnimator.removeAllUpdateListeners();
            mTimeAnimator.cancel();
            mTimeAnimator = null;
        }
        LOG.log(Level.INFO, "stopAnimation()");
    }

    @Override
    protected void onWindowVisibilityChanged(final int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // INVISIBLE or GONE stops the animation here. A new one starts only in onVisibilityChanged,
        // when this view or an ancestor becomes VISIBLE.
        if (visibility != VISIBLE) {
            stopAnimation();
            LOG.log(Level.INFO, "The window is invisible");
        }
    }

    @Override
    protected void onVisibilityChanged(final View changedView, final int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Every VISIBLE change replaces any running TimeAnimator with a new one; any other state stops it.
        if (visibility == VISIBLE) {
            // Stopping first means two animators never drive the background at the same time.
            stopAnimation();
            mTimeAnimator = new TimeAnimator();
            // Each new animator gets a new TimeManager whose sum starts at the threshold, so the
            // background changes on its first tick.
            mTimeAnimator.setTimeListener(new TimeManager(this));
            mTimeAnimator.start();
            LOG.log(Level.INFO, "Change visibility to visible");

        } else {
            stopAnimation();
            LOG.log(Level.INFO, "Change visibility to invisible");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // cancel(false) does not interrupt a running doInBackground, so decoding may still finish
        // and fill the list; onPostExecute is then skipped.
        if (mCreateBackgroundAsyncTask != null) {
            mCreateBackgroundAsyncTask.cancel(false);
        }
        stopAnimation();
        LOG.log(Level.INFO, "onDetachedFromWindow()");
    }
}
