/*
 * Loads a downloaded image into one ImageView or HtcListItemTileImage through a static memory
 * cache keyed by URL that all instances share. loadUrlImage first retags the view with the new URL
 * in recyleUpdateView, then uses a cached bitmap if there is one; otherwise it shows a placeholder
 * and starts a DownloadImageTask. That task asks the CollaborationDownloadManager for the item or
 * URL, and on success posts to the view's thread a BitmapWorkerTask that decodes the local file
 * into the cache and binds it only if the view's tag still equals the URL. A per-URL reference
 * count tracks how many wrapped views show each URL. When a URL's count drops to zero and its
 * image is no longer cached, the view's bitmap goes into a set of reusable bitmaps that later
 * decodes draw on through inBitmap.
 */
package com.htc.zero.utils;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnAttachStateChangeListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.htc.lib1.cc.widget.HtcListItemTileImage;
import com.htc.zero.R;
import com.htc.zero.app.AppValues;
import com.htc.zero.download.CollaborationDownloadManager;
import com.htc.zero.download.DownloadCallback;
import com.htc.zero.library.collaborate.MediaItem;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Binds one view to images by URL. Each instance holds the target size, the placeholder, error and
 * final scale settings, and the pending download task for its view, while the cache, reference
 * counts and reusable bitmaps are static and shared by every instance.
 */
@Deprecated
public class ImageViewWrapper {

    /**
     * The initial scale type is applied and the final type stored only for a non-null view;
     * otherwise the FIT_CENTER and CENTER_CROP defaults remain. The view is held weakly, so a null
     * view gives a reference whose get() is null, and loadUrlImage then reports EMSG[3].
     */
    public ImageViewWrapper(ImageView imageView, int width, int height, ScaleType initType, ScaleType finalType) {
        mWidth = width;
        mHeight = height;
        if (imageView != null) {
            mInitType = initType;
            imageView.setScaleType(mInitType);
            mFinalType = finalType;
        }
        
        if (imageView != null)
            initView(imageView);
        
        mView = new WeakReference<View>(imageView);
    }

    static final String TAG = "[" + AppValues.TAG + "][" + ImageViewWrapper.class.getSimpleName() + "]";
    
    /**
     * Heap limit in kilobytes; for example a 256 MB limit gives 262144 here and a cacheSize of
     * 32768.
     */
    final static int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
    
    // Use 1/8th of the available memory for this memory cache.
    final static int cacheSize = maxMemory / 8;
    
    /**
     * Messages passed to ImageLoadCallback.onLoadFail: index 1 for a null media item, 2 when the
     * view is gone or decoding yields nothing, 3 for a null view and 4 for a null download
     * manager.
     */
    static final String[] EMSG = {
      "wait totally the same image to the cache and check per second, mostly locked in Internet"
            , "the parameter context cannot be null"
            , "decode image fail"
            , "your View is null please check"
            , "CollaborationDownloadManager cannot be null"
            , "task replace by new one"
    };
    
    /**
     * Number of wrapped views currently tagged with each URL. recyleUpdateView adds to it and
     * subtracts from it, and the detach listener subtracts from it. An entry is removed when it
     * reaches zero. Every access synchronizes on the map itself.
     */
    static Map<String, Integer> mReferenceCount = new HashMap<String, Integer>();
   
    /**
     * Shared across all wrappers and tasks; addImageDataToMemoryCache only replaces an entry with
     * a larger bitmap.
     */
    static LruCache<String, BitmapDrawable> mMemoryCache = new ImageMemoryCache(cacheSize);
            
    /**
     * Soft references to bitmaps that no view URL count holds and that are not cached, offered to
     * the decoder as inBitmap targets; soft references let the collector reclaim them under memory
     * pressure. Access synchronizes on the set.
     */
    static HashSet<SoftReference<Bitmap>> mReusableBitmaps = new HashSet<SoftReference<Bitmap>>();
    
    /**
     * Target width; it drives decode sampling and the half-size test for ImageView cache hits. The
     * constructor overwrites this default.
     */
    private int mWidth = 100;
    
    private int mHeight = 100;
    
    /**
     * True shows mEmptyImage while loading; false leaves a black background and no drawable
     * instead.
     */
    private boolean mShowDefault = true;
    
    private int mEmptyImage = R.drawable.entity_default_photo;
    
    private int mErrorImage = R.drawable.entity_default_photo;
    
    /**
     * Scale type for the placeholder and error image; mFinalType is applied to a loaded image.
     */
    private ScaleType mInitType = ScaleType.FIT_CENTER;
    
    private ScaleType mFinalType = ScaleType.CENTER_CROP;
    
    /**
     * Read by DownloadImageTask's error callback through the host wrapper to find the view for the
     * error image.
     */
    final WeakReference<View> mView;

    private BitmapWorkerTask mBitmapWorkerTask;
    
    /**
     * The latest download for this view; it is cancelled when a new load starts, so a recycled
     * view does not keep an older download queued.
     */
    private DownloadImageTask mDownloadImageTask;
    
    /**
     * Replaces any pending work for this view with a new download. SERIAL_EXECUTOR runs AsyncTasks
     * one at a time across the whole app, in submission order. Every object is passed weakly or
     * softly, so a queued task does not keep the wrapper, view, item, manager or listener
     * reachable.
     */
    private void startDownloadImageTask(final WeakReference<ImageViewWrapper> host, final WeakReference<View> view, final String url
            , final int width, final int height, final int position, final ScaleType type, 
            final WeakReference<MediaItem> mediaItemReference , final WeakReference<CollaborationDownloadManager> cdmReference
            , final SoftReference<ImageLoadCallback> listener) {
        
        // Cancel any decode first, then the download, so neither can bind an older image after the
        // new request.
        if (mBitmapWorkerTask != null)
            mBitmapWorkerTask.cancel(true);
        
        if (mDownloadImageTask != null)
            mDownloadImageTask.cancel(true);
        
        mDownloadImageTask = new DownloadImageTask(host, view, url, width, height, position, type, mediaItemReference, cdmReference, listener);
        mDownloadImageTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Sets the default background and registers a detach listener. The listener repeats the
     * release half of recyleUpdateView for the view's current tag. The tag is left on the view.
     */
    private void initView(View view) {
        view.setBackgroundResource(R.drawable.share_content_default);
        view.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {

            @Override
            public void onViewAttachedToWindow(View v) {
                Log.d(TAG, "onViewAttachedToWindow");
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                Log.d(TAG, "onViewDetachedFromWindow");
                // The tag holds the URL set by recyleUpdateView; a view that was never bound has
                // no tag and is skipped.
                String url = (String) v.getTag();
                synchronized (mReferenceCount) {
                    if (url != null && mReferenceCount.containsKey(url)) {
                        mReferenceCount.put(url, mReferenceCount.get(url) - 1);
                        if (mReferenceCount.get(url) == 0) {
                            mReferenceCount.remove(url);
                            // A bitmap still in the memory cache can be handed to another view at
                            // any time, so only uncached bitmaps are offered for inBitmap reuse.
                            if (v != null && mMemoryCache.get(url) == null) {
                                synchronized (mReusableBitmaps) {
                                    // The drawable is cast to BitmapDrawable. Any view that is not
                                    // an ImageView is treated as HtcListItemTileImage, the only
                                    // other type loadUrlImage binds.
                                    if (v instanceof ImageView) {
                                        if (((ImageView) v).getDrawable() != null)
                                            mReusableBitmaps.add(
                                                    new SoftReference<Bitmap>(
                                                            ((BitmapDrawable) (((ImageView) v).getDrawable())).getBitmap()));
                                    } else {//HtcListItemTileImage
                                        if (((HtcListItemTileImage)v).getTileImageDrawable() != null)
                                            mReusableBitmaps.add(
                                                    new SoftReference<Bitmap>(
                                                            ((BitmapDrawable) (((HtcListItemTileImage)v).getTileImageDrawable())).getBitmap()));

                                    }
                                    
                                }

                                Log.d(TAG, "reuse bitmap case 2");
                            }
                        }
                    }
                }
            }
            
        });
    }
    
    /**
     * Decodes a downloaded local file on a background thread into the shared cache, keyed by URL.
     * It then reads the cache again on the main thread to bind the image. No result is passed
     * between the two steps, so onPostExecute shows whatever the cache holds for the URL, which
     * may be a larger image cached by another decode.
     */
    static class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {

        BitmapWorkerTask(WeakReference<View> view, String url, String localPath
                , int width, int height, int position, ScaleType type, SoftReference<ImageLoadCallback> listener) {
            mView = view;
            mListener = listener;
            mUrl = url;
            mLocalPath = localPath;

            mWidth = width;
            mHeight = height;
            
            mPosition = position;
            mType = type;
        }

        private SoftReference<ImageLoadCallback> mListener;
        
        private WeakReference<View> mView;
        
        private String mUrl;
        
        private String mLocalPath;
        
        private int mWidth;
        
        private int mHeight;
        
        private int mPosition;
        
        private ScaleType mType;
        
        @Override
        protected Void doInBackground(Void... params) {
            // If the view was collected, the failure is reported from the background thread and
            // nothing is decoded.
            if (mView.get() == null) {
                if (mListener != null && mListener.get() != null) {
                    mListener.get().onLoadFail(mUrl, EMSG[2]);
                }
            } else {
                Bitmap bitmap = null;
                // If the view was rebound to another URL while waiting in the serial queue,
                // decoding is skipped and bitmap stays null.
                if (((String)mView.get().getTag()).equals(mUrl)) {//skip if the view has been bound to another url
                    bitmap = decodeSampledBitmapFromPath(mLocalPath, mWidth, mHeight);
                }
                
                Log.d(TAG, BitmapWorkerTask.class.getSimpleName() + mLocalPath);
                
                // An empty URL is never used as a cache key, so such a decode cannot reach the
                // view.
                if (bitmap != null && !mUrl.isEmpty())
                    addImageDataToMemoryCache(mUrl, new BitmapDrawable(bitmap));
            }
            
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            
            Log.d(TAG, "BitmapTask onPostExecute");
            
            // If no entry was cached, or it was evicted after doInBackground, this lookup is null
            // and the load counts as a failure.
            BitmapDrawable bitmap = getImageDataFromMemCache(mUrl);
            
            if (bitmap != null) {
                
                Log.d(TAG, "BitmapTask onPostExecute 1");
                
                if (mView.get() != null) {
                
                    // The view may have been rebound during the decode. It then gets no image and
                    // is only asked for a new layout.
                    if (((String)mView.get().getTag()).equals(mUrl)) {
                            
                        if (mView.get() instanceof ImageView) {
                            
                            Log.d(TAG, "BitmapTask onPostExecute 2");
                            
                            ((ImageView)mView.get()).setImageDrawable(bitmap);
    
                            ((ImageView)mView.get()).setScaleType(mType);
                        } else if (mView.get() instanceof HtcListItemTileImage) {
                            ((HtcListItemTileImage)mView.get()).setTileImageDrawable(bitmap);
                            
                            ((HtcListItemTileImage)mView.get()).setScaleType(mType);
                        } else {
                            Log.d(TAG, "no possible to this case");
                        }
                    } else {
                        mView.get().requestLayout();
                    }
                }
                
                // Success is reported whenever the URL is cached, whether or not the image was
                // applied to the view.
                if (mListener != null && mListener.get() != null) {
                    mListener.get().onLoadSuccess(mUrl);
                }
            } else {
                Log.d(TAG, "drawable decode fail");
                if (mListener != null && mListener.get() != null) {
                    mListener.get().onLoadFail(mUrl, EMSG[2]);
                }
            }
        }

    }
    
    /**
     * Runs one download request. If the MediaItem is still reachable, the manager downloads it; if
     * its weak reference was cleared, it downloads the URL at the target size instead.
     * DownloadCallback results are handled on the view's thread through post: an item success
     * starts a BitmapWorkerTask on the item's local path, and an error shows the error image.
     */
    static class DownloadImageTask extends AsyncTask<Void, Void, Void> {
        
        /**
         * The host is needed only to apply its error resource and scale type; holding it weakly
         * lets the wrapper be collected while a download is pending.
         */
        WeakReference<ImageViewWrapper> mHost;
        
        WeakReference<View> mView;
        
        SoftReference<ImageLoadCallback> mListener;
        
        private WeakReference<MediaItem> mMediaItem = null;
        
        private WeakReference<CollaborationDownloadManager> mCdm = null;
        
        String mUrl;
        
        int mWidth;
        
        int mHeight;
        
        int mPosition;

        ScaleType mType;
        
        DownloadImageTask(final WeakReference<ImageViewWrapper> host, final WeakReference<View> view, final String url
                , final int width, final int height, final int position, final ScaleType type, 
                final WeakReference<MediaItem> mediaItemReference , final WeakReference<CollaborationDownloadManager> cdmReference
                , final SoftReference<ImageLoadCallback> listener) {
            
            mHost = host;
            mView = view;
            mListener = listener;
            mMediaItem = mediaItemReference;
            mType = type;
            
            mCdm = cdmReference;
            mUrl = url;
            mWidth = width;
            mHeight = height;
            mPosition = position;
        }

        @Deprecated
        @Override
        protected Void doInBackground(Void... params) {
            
            // Same guard as BitmapWorkerTask: a collected view ends the task with EMSG[2].
            if (mView.get() == null) {
                if (mListener != null && mListener.get() != null) {
                    mListener.get().onLoadFail(mUrl, EMSG[2]);
                }
            } else {
                
                MediaItem mediaItem = null;
                
                if (mMediaItem != null) {
                    mediaItem = mMediaItem.get();
                }
                
                if (mediaItem != null) {
                    Log.d(TAG, "downloadItem  mMediaItem start: " + mediaItem);
    
                    mCdm.get().downloadItem(mediaItem, new DownloadCallback() {
                        
                        @Override
                        public void onError(String id, final String message) {
                            
                            Log.d(TAG, "downloadItem  mMediaItem fail: " + message);
                            
                            // Both the host's view and this task's view point at the same view,
                            // since loadUrlImage passes the host's mView here.
                            if (mHost.get() != null && mHost.get().mView.get() != null) {
                                // post moves the view change onto the view's UI thread, whatever
                                // thread the download callback runs on.
                                mView.get().post(new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        if (mHost.get() != null)
                                            mHost.get().loadErrorImage(mHost.get().mView.get());
                                    }
                                });
                            }
                            // The listener is called on the callback's thread, not posted.
                            // loadUrlImage always passes a non-null soft reference, though it may
                            // hold null.
                            if (mListener.get() != null) {
                                mListener.get().onLoadFail(mUrl, message);
                            }
                        }
                        
                        @Override
                        public void onSuccess(final MediaItem item) {
                            Log.d(TAG, "downloadItem  mMediaItem success: " + item);
                            if (mView.get() != null) {
                                // The decode task is created and executed from the posted
                                // runnable, so it starts on the UI thread and its onPostExecute
                                // runs there.
                                mView.get().post(new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        Log.d(TAG, "downloadItem  mMediaItem success1: " + String.valueOf(item));
                                        String localPath = null;
                                        // videos and zoes are shown by their cover image
                                        if ("video".equals(item.getItemType()) || "zoe".equals(item.getItemType())) {
                                            Log.d(TAG, "downloadItem  mMediaItem success2: " + String.valueOf(item));
                                            if (item.getCover() != null)
                                                localPath = item.getCover().getPath();
                                        } else {
                                            localPath = item.getPath();
                                            Log.d(TAG, "downloadItem  mMediaItem success3: " + String.valueOf(item));
                                        }
                                        
                                        if (localPath != null) {
                                            Log.d(TAG, "downloadItem  mMediaItem success4: " + String.valueOf(item));
                                            // The URL, not the local path, is the cache key and
                                            // tag check, matching what loadUrlImage looks up. The
                                            // listener moves to the decode task, which reports the
                                            // final success or failure.
                                            BitmapWorkerTask bitmapWorkerTask = new BitmapWorkerTask(
                                                    mView, mUrl, localPath, mWidth, mHeight, mPosition, mType, mListener);
                                            bitmapWorkerTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                                        } else {
                                            Log.d(TAG, "LocalPath == null");
                                        }
                                    }
                                });
                                
                            }
                        }
                    });
                } else {
                    // This branch is reached when the item reference was cleared. An empty URL
                    // only logs, with no callback.
                    if (!TextUtils.isEmpty(mUrl)) {
                        mCdm.get().downloadURL(mUrl, mWidth, mHeight, new DownloadCallback() {
                            @Override
                            public void onSuccess(MediaItem mediaItem) {
                            }

                            @Override
                            public void onError(String id, String message) {

                                if (mView.get() != null) {
                                    mView.get().post(new Runnable() {
                                        @Override
                                        public void run()
                                        {
                                            // Here the error image goes to this task's own view
                                            // reference rather than the host's.
                                            if (mHost.get() != null)
                                                mHost.get().loadErrorImage(mView.get());
                                        }
                                    });
                                }
                                if (mListener.get() != null) {
                                    mListener.get().onLoadFail(mUrl, message);
                                }
                            }

                        });
                    } else {
                        Log.d(TAG, "the parameter is null");
                    }
                }
            }
            
            return null;
        }
    }
    
    /**
     * Loads without a listener, so results are not reported.
     */
    public void loadUrlImage(CollaborationDownloadManager cdm, MediaItem mediaItem, int position) {
        loadUrlImage(cdm, mediaItem, position, null);
    }

    /**
     * Entry point for binding an item. Failures are checked in this order: missing manager
     * (EMSG[4]), missing item (EMSG[1]), collected view (EMSG[3]). Each is reported only when a
     * listener is given. For a live view it retags the view first, then uses a cached image or
     * shows a placeholder and starts a download.
     */
    public void loadUrlImage(CollaborationDownloadManager cdm, MediaItem mediaItem,
            int position, ImageLoadCallback listener) {
        
        if (cdm == null) {

            if (listener != null) {
                listener.onLoadFail(mediaItem.getUrl(), EMSG[4]);
            }
        } else {
            if (mediaItem == null) {

                if (listener != null) {
                    listener.onLoadFail("", EMSG[1]);
                }
            } else {
                if (mView.get() != null) {
                    BitmapDrawable bitmap = null;
                    if (mView.get() instanceof ImageView) {
                        
                        ImageView imageView = (ImageView)mView.get();
                        // Retagging must come before any task starts, because both tasks compare
                        // the view's tag with their URL to drop stale results.
                        recyleUpdateView(imageView, mediaItem.getUrl());
                        
                        bitmap = getImageDataFromMemCache(mediaItem.getUrl());
                        
                        // For an ImageView, a cached image counts only if its width or height is
                        // at least half the target. For example, with a 400x400 target, a cached
                        // 150x250 bitmap is used since 250 >= 200, while 150x150 triggers a new
                        // download.
                        if (bitmap != null && bitmap.getBitmap() != null
                                && (bitmap.getBitmap().getWidth() >= mWidth / 2
                                || bitmap.getBitmap().getHeight() >= mHeight / 2)) {
                            imageView.setImageDrawable(bitmap);
                            imageView.setScaleType(mFinalType);
                            if (listener != null) {
                                listener.onLoadSuccess(mediaItem.getUrl());
                            }
                        } else {
                            
                            // The placeholder stays until BitmapWorkerTask binds the decoded image
                            // or the error image replaces it.
                            if (mShowDefault) {
                                imageView.setImageResource(mEmptyImage);
                                imageView.setScaleType(mInitType);
                            } else {
                                imageView.setBackgroundColor(Color.BLACK);
                                imageView.setImageDrawable(null);
                            }
                            
                            // mFinalType is the scale type the decode task applies when it binds
                            // the image.
                            startDownloadImageTask(new WeakReference<ImageViewWrapper>(this), mView, mediaItem.getUrl()
                                    , mWidth, mHeight, position, mFinalType, new WeakReference<MediaItem>(mediaItem), new WeakReference<CollaborationDownloadManager>(cdm), new SoftReference<ImageLoadCallback>(listener));
                        }
                        
                    } else if (mView.get() instanceof HtcListItemTileImage) {
                        HtcListItemTileImage listItemTileImage = (HtcListItemTileImage)mView.get(); 
                        recyleUpdateView(listItemTileImage, mediaItem.getUrl());
                        
                        bitmap = getImageDataFromMemCache(mediaItem.getUrl());
                    
                        // Unlike the ImageView path, any cached bitmap is accepted here, whatever
                        // its size.
                        if (bitmap != null) {
                            listItemTileImage.setTileImageDrawable(bitmap);
                            listItemTileImage.setScaleType(mFinalType);
                            if (listener != null) {
                                listener.onLoadSuccess(mediaItem.getUrl());
                            }
                        } else {
                        
                            if (mShowDefault) {
                                listItemTileImage.setTileImageResource(mEmptyImage);
                                listItemTileImage.setScaleType(mInitType);
                            } else {
                                listItemTileImage.setBackgroundColor(Color.BLACK);
                                listItemTileImage.setTileImageDrawable(null);
                            }
                        
                            startDownloadImageTask(new WeakReference<ImageViewWrapper>(this), mView, mediaItem.getUrl()
                                    , mWidth, mHeight, position, mFinalType, new WeakReference<MediaItem>(mediaItem), new WeakReference<CollaborationDownloadManager>(cdm), new SoftReference<ImageLoadCallback>(listener));
                        }
                    } else {
                        Log.d(TAG, "no possible to this case");
                    }
                                    
                } else {

                    if (listener != null) {
                        listener.onLoadFail(mediaItem.getUrl(), EMSG[3]);
                    }
                }
            }
        }
    }
    
    /**
     * Shows the error resource with the initial scale type. It is called from runnables posted to
     * the view, so it runs on the UI thread.
     */
    final void loadErrorImage(View view) {
        if (view instanceof ImageView) {
            ((ImageView)view).setImageResource(mErrorImage);
            ((ImageView)view).setScaleType(mInitType);
        } else if (view instanceof HtcListItemTileImage) {
            ((HtcListItemTileImage)view).setTileImageResource(mErrorImage);
            ((HtcListItemTileImage)view).setScaleType(mInitType);
        } else {
            Log.d(TAG, "no possible to this case");
        }
    }

    /**
     * Bytes held by the drawable's bitmap, the measure used to pick the larger image for the
     * cache. For example, a 100x100 ARGB_8888 bitmap has a byte count of 40000, but decoded into a
     * reused 200x200 buffer its allocation count on KitKat is 160000.
     */
    @TargetApi(19)
    public static int getBitmapSize(BitmapDrawable drawable) {
        Bitmap bitmap = drawable.getBitmap();
        
        // the allocation may be larger than the pixel data when the bitmap is reused
        if (CommonUtils.hasKitKat()) {
            return bitmap.getAllocationByteCount();
        }
        
        return bitmap.getByteCount();
    }

    /**
     * A low-resolution decode, such as one from an EXIF thumbnail, never replaces a larger cached
     * image for the same URL, and an equal size keeps the existing entry.
     */
    static void addImageDataToMemoryCache(String url, BitmapDrawable drawable) {
        // keep the larger of the cached and the new image
        BitmapDrawable cached = getImageDataFromMemCache(url);
        if (cached == null || getBitmapSize(drawable) > getBitmapSize(cached)) {
            mMemoryCache.put(url, drawable);
        }
    }

    static BitmapDrawable getImageDataFromMemCache(String url) {
        // LruCache throws on a null key, so a null URL is answered here as a miss.
        if (url == null)
            return null;
        
        return mMemoryCache.get(url);
    }
    
    /**
     * Chooses the power the decoder subsamples by, from the bounds read into options. For example,
     * a 1600x1200 image requested at 400x400 gives a height ratio of 3 and a width ratio of 4, and
     * 3 is chosen.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        
        int inSampleSize = 1;
        
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        
        if (height > reqHeight || width > reqWidth) {
            
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            
            
            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            
            // A dimension already below its request can round to a ratio of 0. For example, height
            // 150 against 400 gives round(0.375) = 0 while width 500 against 400 gives 1, so the
            // minimum is 0 and is raised to 1.
            if (inSampleSize == 0) {
                inSampleSize = 1;
            }
        }
        
        return inSampleSize;
    }

    /**
     * Decodes a file scaled toward the requested size, at least 100 pixels per side. It reads the
     * bounds, picks a sample size, and tries the EXIF thumbnail for small requests. It then
     * decodes the file, reusing a pooled bitmap where possible, and rotates the result by the EXIF
     * orientation. In this file it runs from BitmapWorkerTask.doInBackground, off the UI thread.
     * It returns null when every attempt fails.
     */
    public static Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight) {
        
        Bitmap bitmap = null;
        
        final int minBitmapSize = 100;
        
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        
        // The bounds-only pass fills outWidth and outHeight without allocating pixels, and it
        // returns no bitmap.
        BitmapFactory.decodeFile(path, options);
        
        // if reqWidth < 100 then set 100
        if (reqWidth < minBitmapSize)
        {
            Log.d(TAG, "decodeSampledBitmapFromPath reqWidth: " + reqWidth);
            reqWidth = minBitmapSize;
        }
        // a too small requested height makes the minimum width be used
        int reqWidthTmp = minBitmapSize;
        if (reqHeight < minBitmapSize)
        {
            Log.d(TAG, "decodeSampledBitmapFromPath reqWidth: " + reqHeight);
        } else {
            reqWidthTmp = reqWidth;
        }
        
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidthTmp, reqHeight);
        // A negative requested size can make calculateInSampleSize return a negative value. Only a
        // positive value reaches the decode.
        if (options.inSampleSize > 0) {

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            
            // This must follow the sample size and bounds, because choosing a reusable bitmap
            // depends on outWidth, outHeight and inSampleSize.
            addInBitmapOptions(options);
            
            //set default to 0, if it is 0, it will not be convert below
            int orientation = 0;
            
            try {
                ExifInterface ei = new ExifInterface(path);
                // Flipped or transposed orientations map to 0 in exifToDegrees and are left
                // unrotated.
                orientation = exifToDegrees(ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
                
                boolean thumb = ei.hasThumbnail();
                
                // small requests are served from the exif thumbnail
                if (thumb && (reqWidthTmp < 400 || reqHeight < 400)) {
                    byte[] thumbnail = ei.getThumbnail();
                    if (thumbnail != null && thumbnail.length != 0) {
                        
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        opt.inDither = false;
                        opt.inPreferredConfig = Bitmap.Config.RGB_565;
                        
                        bitmap = BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length, opt);
                    }
                }
            } catch (IOException e) {
                Log.d(TAG, "get exif fail");
                e.printStackTrace();
            }
            
            options.inDither = false;
            // RGB_565 takes 2 bytes per pixel instead of 4 and drops alpha, halving the memory per
            // cached image.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            
            int retry = 0;
            final int retry_count = 5;
            
            // Up to five decode attempts. From the second attempt on, each is followed by a 500 ms
            // sleep, so five failures block this thread for about two seconds.
            while (bitmap == null && retry < retry_count) {
                bitmap = BitmapFactory.decodeFile(path, options);
                if (retry > 0) {
                    Log.d(TAG, "decodeSampledBitmapFromPath decode bitmap is null then retry. path:" + path + " retry: " + retry);
                    try {
                        Thread.sleep(500);
                    }
                    catch (InterruptedException e) {
                        Log.d(TAG, "decodeSampledBitmapFromPath sleep retry fail");
                        e.printStackTrace();
                    }
                }
                retry++;
            }
            
            if (bitmap != null) {
                // Rotation builds a new bitmap, and that new bitmap is the one returned and later
                // cached.
                if (orientation > 0) {
                    bitmap = convertBitmapToCorrectOrientation(bitmap, orientation);
                }
                
                Log.d(TAG, "decodeSampledBitmapFromPath "
                        + " path: " + path 
                        + " Width: " + bitmap.getWidth()
                        + " Height: " + bitmap.getHeight()
                        + " Density: " + bitmap.getDensity()
                        + " ByteCount: " + bitmap.getByteCount()
                        + " GenerationId: " + bitmap.getGenerationId()
                        );
                
            } else {
                Log.d(TAG, "decodeSampledBitmapFromPath decode bitmap is null. path:" + path);
            }
            
        } else {
            Log.d(TAG, "inSampleSize less or equal 0, it is error from parameter: path :" + path + " reqWidth: " + reqWidthTmp + " reqHeight: " + reqHeight);
            new Throwable().getStackTrace();
        } 
        
        return bitmap;
    }
    
    /**
     * The decoder writes into the chosen bitmap instead of allocating a new one. The bitmap was
     * removed from the pool, so two decodes never receive the same target.
     */
    private static void addInBitmapOptions(BitmapFactory.Options options) {
        // inBitmap only works with mutable bitmaps so force the decoder to
        // return mutable bitmaps.
        options.inMutable = true;
        Bitmap inBitmap = getBitmapFromReusableSet(options);
        if (inBitmap != null) {
            options.inBitmap = inBitmap;
        }
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees; any other value, including normal, gives
     * 0.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { return 90; }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) { return 180; }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) { return 270; }
            
            return 0;
    }   
    
    /**
     * Rotating with a matrix through createBitmap sizes the result to the rotated bounds; for
     * example, a 400x300 bitmap at 90 degrees becomes 300x400.
     */
    private static Bitmap convertBitmapToCorrectOrientation(Bitmap bitmap, int degrees) {
        
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Matrix mtx = new Matrix();
        mtx.preRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, false);
    }

    /**
     * Scans the pool under its lock. Collected or immutable entries are dropped as they are met.
     * The first bitmap that fits is removed and returned, in HashSet iteration order, which is
     * unspecified. It returns null when the pool is empty or nothing fits.
     */
    protected static Bitmap getBitmapFromReusableSet(BitmapFactory.Options options) {
        if (mReusableBitmaps != null && !mReusableBitmaps.isEmpty()) {
            synchronized (mReusableBitmaps) {
                final Iterator<SoftReference<Bitmap>> iterator = mReusableBitmaps.iterator();
                while (iterator.hasNext()) {
                    Bitmap item = iterator.next().get();
                    
                    if (item != null && item.isMutable()) {
                        if (canUseForInBitmap(item, options)) {
                            Log.d(TAG, "getBitmapFromReusableSet avaliable size: " + mReusableBitmaps.size());
                            iterator.remove();
                            return item;
                        }
                    } else {
                        // drop references that were collected or cannot be reused
                        iterator.remove();
                    }
                }
            }
        }
        
        return null;
    }

    /**
     * On KitKat and later, a candidate fits if the sampled image needs no more bytes than it has
     * allocated. For example, 1600x1200 at inSampleSize 4 is 400x300; with an RGB_565 candidate
     * that is 240000 bytes, which a 500x500 RGB_565 candidate (500000 bytes) holds. It is reached
     * only after a positive inSampleSize was set, so the division is defined.
     */
    @TargetApi(19)
    static boolean canUseForInBitmap(Bitmap candidate, BitmapFactory.Options targetOptions) {
        if (!CommonUtils.hasKitKat()) {
            // before KitKat the sizes must match exactly and inSampleSize must be 1
            return candidate.getWidth() == targetOptions.outWidth
                    && candidate.getHeight() == targetOptions.outHeight
                    && targetOptions.inSampleSize == 1;
        }
        
        int width = targetOptions.outWidth / targetOptions.inSampleSize;
        int height = targetOptions.outHeight / targetOptions.inSampleSize;
        int byteCount = width * height * getBytesPerPixel(candidate.getConfig());
        return byteCount <= candidate.getAllocationByteCount();
    }

    /**
     * Bytes per pixel for the candidate's config; every config other than ARGB_8888, RGB_565 and
     * ARGB_4444, including a null config, counts as 1.
     */
    static int getBytesPerPixel(Bitmap.Config config) {
        if (config == Bitmap.Config.ARGB_8888) {
            return 4;
        } else if (config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444) {
            return 2;
        }
        
        return 1;
    }
    
    /**
     * Moves the view's reference from its old URL to newUrl under the count lock. If the old URL's
     * count reaches zero and its image is no longer cached, the bitmap the view shows is offered
     * for reuse. The tag is then set to newUrl and that URL's count incremented, starting at 1 for
     * a new URL.
     */
    private static void recyleUpdateView(ImageView view, String newUrl) {
        String url = (String)view.getTag();
        synchronized (mReferenceCount) {
            if (url != null && mReferenceCount.containsKey(url)) {
                mReferenceCount.put(url, mReferenceCount.get(url) - 1);
                if (mReferenceCount.get(url) == 0) {
                    mReferenceCount.remove(url);
                    if (view != null && mMemoryCache.get(url) == null) {
                        synchronized (mReusableBitmaps) {
                            if (view.getDrawable() != null)
                                mReusableBitmaps.add(
                                        new SoftReference<Bitmap>(
                                                ((BitmapDrawable) (view.getDrawable())).getBitmap()));
                        }
                        
                        Log.d(TAG, "reuse bitmap case 1");
                    }
                }
            }
            
            // The tag changes inside the lock and before any task for newUrl starts, so pending
            // tasks for the old URL see the mismatch and skip binding.
            view.setTag(newUrl);
            
            if (mReferenceCount.containsKey(newUrl)) {
                mReferenceCount.put(newUrl, mReferenceCount.get(newUrl) + 1);
            } else {
                mReferenceCount.put(newUrl, 1);
            }
        }
    }
    
    /**
     * Same as the ImageView version, using the tile image's drawable as the bitmap to offer for
     * reuse.
     */
    private static void recyleUpdateView(HtcListItemTileImage view, String newUrl) {
        String url = (String)view.getTag();
        synchronized (mReferenceCount) {
            if (url != null && mReferenceCount.containsKey(url)) {
                mReferenceCount.put(url, mReferenceCount.get(url) - 1);
                if (mReferenceCount.get(url) == 0) {
                    mReferenceCount.remove(url);
                    if (view != null && mMemoryCache.get(url) == null) {
                        synchronized (mReusableBitmaps) {
                            if (view.getTileImageDrawable() != null)
                                mReusableBitmaps.add(
                                        new SoftReference<Bitmap>(
                                                ((BitmapDrawable) (view.getTileImageDrawable())).getBitmap()));
                        }
                        
                        Log.d(TAG, "reuse bitmap case 1");
                    }
                }
            }
            
            view.setTag(newUrl);
            
            if (mReferenceCount.containsKey(newUrl)) {
                mReferenceCount.put(newUrl, mReferenceCount.get(newUrl) + 1);
            } else {
                mReferenceCount.put(newUrl, 1);
            }
        }
    }

}
