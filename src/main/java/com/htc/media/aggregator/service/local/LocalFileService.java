/*
 * Turns local media items into thumbnail bitmaps and runs media-provider queries as feeds.
 * requestImage queues a CacheImageRequest on the pool's binary-data queue; its process tries the
 * disk cache, then a MediaStore thumbnail, and if neither fits it hands off to an ImageRequest
 * through requestBlockingData, which decodes from the original file or panorama retriever and
 * writes the result back as a WEBP cache entry plus a timestamp. The task pool, context, disk
 * cache and service name come in through setters and have to be set before the first request,
 * because request constructors and process methods read them directly.
 */
package com.htc.media.aggregator.service.local;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import com.htc.lib1.panoviewer.DataRetriever;
import com.htc.media.aggregator.MediaAggregatorUtils;
import com.htc.media.aggregator.MediaSource;
import com.htc.media.aggregator.feed.Feed;
import com.htc.media.aggregator.feed.Item;
import com.htc.media.aggregator.service.DiskCacheUser;
import com.htc.media.aggregator.service.RequestItem;
import com.htc.media.aggregator.service.RequestTaskPool;
import com.htc.media.aggregator.service.ServiceProvider;
import com.htc.media.aggregator.service.ServiceRequestCallback;
import com.htc.videohighlights.fragment.picker.SequentialPicker;
import com.htc.videohighlights.util.ViewUtils;
import com.htc.zeroediting.util.MediaItemUtils;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LocalFileService implements DiskCacheUser,ServiceProvider{

    private static final String TAG = LocalFileService.class.getSimpleName();
    private static final Logger  LOG = Logger.getLogger(TAG);
    private String serviceName;
    private Context context ;
    private DiskLruCache mDiskCache;
    private RequestTaskPool taskPool;
    /**
     * Shared by every ImageRequest of this service instance, so only one getFrameAtTime call runs
     * at a time across them.
     */
    private Object mVideoThumbnailLock = new Object();
    /**
     * Second-stage request that decodes the original file. It exists only after the cache stage
     * found nothing usable, and it is the only path that writes new entries into the disk cache.
     */
    private final class ImageRequest extends CacheImageRequest{
        /**
         * True when the cache stage already had a MediaStore thumbnail. Errors here are then only
         * logged and not sent to the callback.
         */
        private final boolean mSuccessToLoadCacheImage;

        public ImageRequest(MediaSource.REQUEST_SCOPE scope, PRIORITY priority, ServiceRequestCallback<Bitmap> callback, Item mItem, Point maxSize,
                boolean successToLoadCacheImage, Object... userObject) {
            super(scope, priority, callback, mItem, maxSize, userObject);
            mSuccessToLoadCacheImage = successToLoadCacheImage;
        }

        /**
         * Copies the caller's requested size (mRequestSize), not the derived mMaxSize, so the
         * superclass constructor derives the same mMaxSize and cache key again. Priority is always
         * IMAGE_DATA here.
         */
        public ImageRequest(CacheImageRequest request,boolean successToLoadCacheImage){
            super(request.getScope(),PRIORITY.IMAGE_DATA,request.getCallback(),
                    request.mItem,request.mRequestSize,request.getUserObjects());
            mSuccessToLoadCacheImage = successToLoadCacheImage;
        }

        @Override
        public void promoteCacheResult(Bitmap bitmap) {
            super.promoteCacheResult(bitmap);
            // Set before the write, so process does not promote the same bitmap a second time.
            mNewCacheResultPromoted = true;
            BufferedOutputStream out = null;
            DiskLruCache.Editor editor = null;

            if(bitmap !=null && !bitmap.isRecycled()){
                double startTime = ViewUtils.getSeconds();
                try{
                    editor = mDiskCache.edit(mCacheKey);
                    // DiskLruCache.edit returns null while another editor is open on the same key,
                    // so the write is skipped rather than blocking.
                    if (editor == null) {
                        LOG.log(Level.WARNING, "The editor was opened");
                        return;
                    }
                    out = new BufferedOutputStream(editor.newOutputStream(0));
                    // The timestamp is stored as decimal text because process reads it back with
                    // snapshot.getString(1) and Long.parseLong.
                    editor.set(1, Long.toString(new Date().getTime()));
                    bitmap.compress(Bitmap.CompressFormat.WEBP, 75, out);
                }
                catch (Exception e)
                {
                    LOG.log(Level.WARNING, null, e);
                }
                finally{
                    try
                    {
                        if (out != null)
                            out.close();
                        if (editor != null)
                            editor.commit();
                    }
                    catch (IOException e)
                    {
                        LOG.log(Level.WARNING, null, e);
                    }
                    double spendTime = ViewUtils.getSeconds() - startTime;
                    LOG.log(Level.INFO, "Spend: " + spendTime +" to encode " + mItem.getUrl());
                }
            }
            else{
                // Null bitmaps also end up here, for example after a canceled or failed decode, so
                // nothing is written for them.
                LOG.log(Level.INFO, "Fail to store image to diskCache, because the image was recycled: " + mItem.getUrl());
            }

        }

        @Override
        protected void process() {
            Exception error = null;
            try{
                Bitmap bmp = null;
                String type =  mItem.getMimeType().toLowerCase(Locale.getDefault());
                double startTime = ViewUtils.getSeconds();
                if(!canceled.get()){
                    if((mItem.getHtcType() & 8L) != 0L){
                        //local Pano
                        DataRetriever retriever = new DataRetriever();
                        // bits per pixel for the decoded thumbnail
                        int decodePreferredConfig;
                        // The 16-bit depth is used only when the default format is one of the two
                        // 16-bit configs. Every other format asks for 32.
                        if(MediaAggregatorUtils.DEFAULT_IMAGE_FORMAT == Bitmap.Config.RGB_565 || MediaAggregatorUtils.DEFAULT_IMAGE_FORMAT == Bitmap.Config.ARGB_4444){
                            decodePreferredConfig = 16;
                        }
                        else{
                            decodePreferredConfig = 32;
                        }
                        retriever.setDataSource(mItem.getUrl());

                        long t0 = System.currentTimeMillis();
                        // The panorama decode uses mMaxSize unchanged, since the constructor skips
                        // crop-based resizing for panoramas.
                        bmp = retriever.decodeThumbnail(mMaxSize.x, mMaxSize.y, decodePreferredConfig, 2, false, null);
                        if(bmp !=null){
                            LOG.log(Level.INFO, String.format("PANORAMA, decodeThumbSize: %d x %d",bmp.getWidth(),bmp.getHeight()));
                        }
                        
                        long t1 = System.currentTimeMillis();
                        long delta1 = t1 - t0;                      
                        LOG.log(Level.INFO, String.format("PANORAMA, delta t1 decodeThumb: %d", delta1));

                        retriever.Release();
                    }else{
                        // The suffix test is case-insensitive, so "IMG.JPG" decodes as an image
                        // even if its MIME type is not recognised as one.
                        if(MediaItemUtils.isImageMimeType(type) || mItem.getUrl().toLowerCase(Locale.getDefault()).endsWith(".jpg")){
                            if(!isCanceled()){
                                bmp = MediaAggregatorUtils.loadFileImage(mMaxSize,new File(mItem.getUrl()));
                            }
                        }else if(MediaItemUtils.isVideoMimeType(type)){
                            if(!isCanceled()){
                                MediaMetadataRetriever retriever = null;
                                try{
                                    retriever = new MediaMetadataRetriever();
                                    retriever.setDataSource(mItem.getUrl());

                                    synchronized (mVideoThumbnailLock) {

                    // A negative time lets MediaMetadataRetriever pick any frame it considers
                    // representative, instead of a frame at a fixed position.
                    bmp  = retriever.getFrameAtTime(-1);
                }
                                }finally{
                                    retriever.release();
                                }
                            }
                        }else{
                            // Caught below. It reaches callback.onError only when no MediaStore
                            // thumbnail was found earlier and the request is not canceled.
                            throw new IOException("Unknow mediaDataLink: " + mItem);
                        }                   
                        
                    }
                    
                    double decodingTime = ViewUtils.getSeconds()-startTime;
                    startTime = ViewUtils.getSeconds();
                    // postOnLoad runs even when bmp is null, so the caller always hears back from
                    // this stage.
                    postOnLoad(bmp);
                    if(!mNewCacheResultPromoted){
                        // With a null bmp, promoteCacheResult only logs and skips the disk write.
                        promoteCacheResult(bmp);
                    }
                    double postTime = ViewUtils.getSeconds() - startTime;
                    if(bmp !=null){
                        LOG.log(Level.INFO, "Load original file thumbnail: " + mItem.getUrl() +", decode image time = " 
                                + decodingTime + ", onLoad time = " + postTime);
                    }
                    else{
                        LOG.log(Level.INFO, "Load thumbnail: " + mItem.getUrl() +" was canceled");
                    }
                        
                }
                else{
                    LOG.log(Level.INFO, "Load thumbnail: " + mItem.getUrl() +"was canceled");
                }
            }
            catch (Exception e){
                error = e;
            }
            if (error!=null){
                LOG.log(Level.WARNING, null, error);
                // Suppressed when the cache stage already had a usable thumbnail, so a late
                // failure here does not override that result with an error.
                if(!mSuccessToLoadCacheImage && callback!=null && !canceled.get())
                    callback.onError(this,error);
            }
        }

        @Override
        protected void forceClose() {
            
        }
    }
    /**
     * First-stage request: serves a thumbnail from the disk cache or MediaStore, or starts an
     * ImageRequest. Its constructor also derives the decode size and cache key shared with that
     * ImageRequest.
     */
    private class CacheImageRequest extends RequestItem<Bitmap>{
        /**
         * Largest target, in both dimensions, that a MediaStore thumbnail may satisfy. It is also
         * the size assumed for MINI_KIND thumbnails when setting decoder options.
         */
        protected static final int MAX_MEDIA_PROVIDER_THUMBNAIL_SIZE =512;

        /**
         * Decode target derived in the constructor. It can differ from the size the caller asked
         * for.
         */
        protected final Point mMaxSize = new Point();

        /**
         * The size the caller asked for. It is kept separately so ImageRequest can rebuild the
         * same request.
         */
        protected final Point mRequestSize = new Point();

        /**
         * Built as lowercased service name, item id and requested size. For example, name "Local",
         * id "42" and a 200x200 request give "local_42_200x200". Locale.ENGLISH keeps the key
         * independent of the device locale.
         */
        protected final String mCacheKey;

        protected Item mItem;

        protected boolean mNewCacheResultPromoted = false;

        /**
         * The follow-up ImageRequest, kept so cancel can reach it.
         */
        protected RequestItem<Bitmap> mImageRequest = null;

        public CacheImageRequest(MediaSource.REQUEST_SCOPE scope, PRIORITY priority, ServiceRequestCallback<Bitmap> callback,Item item,Point maxSize, Object... userObject) {
            super(scope, priority, callback, userObject);
            mRequestSize.set(maxSize.x, maxSize.y);
            mItem = item;
            // Needs serviceName to be set already, or toLowerCase throws on null.
            mCacheKey = serviceName.toLowerCase(Locale.ENGLISH)
                    + "_" + item.getId() + "_" +maxSize.x+"x"+maxSize.y;
            if((item.getHtcType() & 8L) != 0L){
                // Don't resize panorama photo
                mMaxSize.set(maxSize.x,maxSize.y);
            }
            else{
                Point originSize ;
                // Item dimensions are used only when both are positive. Otherwise images are
                // measured from the file. Any other type with no dimensions keeps the requested
                // size and returns early.
                if(item.getWidth()>0 && item.getHeight()>0){

                    originSize = new Point((int)item.getWidth(), (int)item.getHeight());
                }
                else if(MediaItemUtils.isImageMimeType(item.getMimeType())){
                    originSize =  MediaAggregatorUtils.getImageSize(new File(item.getUrl()));
                    
                }
                else{
                    mMaxSize.set(maxSize.x,maxSize.y);
                    return;
                }
                PointF crop = new PointF(maxSize.x, maxSize.y);
                PointF element = new PointF(originSize.x,originSize.y);
                RectF cropRect = MediaAggregatorUtils.getCropRectangle(element, crop, true);
    
                // The width is the rounded crop-rect width plus twice its left offset, i.e. right
                // + left. For example, left 10 and right 110 give 120. The height is computed the
                // same way from top and bottom.
                int requestWidth = Math.round(cropRect.right - cropRect.left + cropRect.left*2);
                int requestHeight = Math.round(cropRect.bottom - cropRect.top + cropRect.top * 2);
                mMaxSize.set(requestWidth, requestHeight);
            }

            
        }

        @Override
        public void promoteCacheResult(Bitmap bitmap) {
            super.promoteCacheResult(bitmap);
        }

        private LocalFileService getService(){
            return LocalFileService.this;
        }
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + getService().hashCode();
            result = prime * result
                    + ((mMaxSize == null) ? 0 : mMaxSize.hashCode());
            result = prime * result + ((mItem == null) ? 0 : mItem.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // instanceof also matches ImageRequest, so a first-stage and second-stage request with
            // the same fields are equal.
            if (!(obj instanceof CacheImageRequest))
                return false;
            CacheImageRequest other = (CacheImageRequest) obj;
            if (!getService().equals(other.getService()))
                return false;
            if (mMaxSize == null) {
                if (other.mMaxSize != null)
                    return false;
            } else if (!mMaxSize.equals(other.mMaxSize))
                return false;
            if (mItem == null) {
                if (other.mItem != null)
                    return false;
            } else if (!mItem.equals(other.mItem))
                return false;
            return true;
        }

        @Override
        protected void process() {
            Exception error = null;
            try{
                Bitmap bmp = null;
                BitmapFactory.Options opts = new BitmapFactory.Options();
                String type =  mItem.getMimeType().toLowerCase(Locale.getDefault());
                double startTime = ViewUtils.getSeconds();
                File file = new File(mItem.getUrl());
                boolean isListSelect = false;
                final Object[] userObjects = getUserObjects();
                // A SequentialPicker.RequestInfo as the first user object marks a list selection,
                // which always forces a decode from the original file (see the check at the
                // MediaStore thumbnail).
                if(userObjects != null && userObjects.length >= 1 && userObjects[0] instanceof SequentialPicker.RequestInfo){
                    isListSelect = true;
                }
                if(!canceled.get()){
                    // First try to read disk cache
                    double t1 = ViewUtils.getSeconds();
                    // A null snapshot means no entry for this key. That covers entries removed
                    // earlier as stale.
                    DiskLruCache.Snapshot snapshot = mDiskCache.get(mCacheKey);

                    if (snapshot != null)
                    {
                        BufferedInputStream stream = null;
                        try
                        {
                            opts.inMutable = true;
                            opts.inPreferredConfig =MediaAggregatorUtils.DEFAULT_IMAGE_FORMAT;
                            String lastModified = snapshot.getString(1);
                            // A missing timestamp counts as 0, so the entry is used only if
                            // file.lastModified is also 0, which is what File returns for a
                            // missing file. For example, an entry stamped 900 for a file modified
                            // at 1000 is removed.
                            long cacheGenerateTime = (lastModified !=null)?Long.parseLong(lastModified):0;
                            if(cacheGenerateTime>=file.lastModified()){                             
                                stream = new BufferedInputStream(snapshot.getInputStream(0));
                                Bitmap temp = BitmapFactory.decodeStream(stream);
                                // WEBP entries can decode as ARGB_8888. When the default format is
                                // RGB_565 they are copied into that format and the decoded
                                // original is recycled.
                                if(temp !=null && temp.getConfig() == Bitmap.Config.ARGB_8888 && MediaAggregatorUtils.DEFAULT_IMAGE_FORMAT == Bitmap.Config.RGB_565){
                                    bmp = temp.copy(MediaAggregatorUtils.DEFAULT_IMAGE_FORMAT, true);
                                    temp.recycle();
                                }
                                else{
                                    bmp = temp;
                                }
                                double t2 = ViewUtils.getSeconds();
                                LOG.log(Level.INFO, "Disk cache hit: " +  mItem.getUrl()
                                        + ", spend " + (t2 -t1) + " to decode image from diskCache " 
                                        + (bmp != null ? ("width = " + bmp.getWidth() + ", height = " +bmp.getHeight()):"null"));
                            }
                            //original image was modified, invalidate cache
                            else{
                                mDiskCache.remove(mCacheKey);
                                LOG.log(Level.INFO, "Original file was updated, remove cache: " + mItem.getUrl());
                            }
            
                        }
                        catch (Throwable e)
                        {
                            // Any Throwable, including decoder errors, drops the entry and falls
                            // through to the other sources instead of failing the request.
                            bmp = null;
                            mDiskCache.remove(mCacheKey);
                            LOG.log(Level.WARNING, null, e);
                        }
                        finally{
                            if (stream != null)
                            {
                                // An IOException from close escapes to the outer catch and is
                                // reported through onError.
                                stream.close();
                            }
                        }
                    }
                    else{
                        LOG.log(Level.INFO, "Disk cache miss: " +  mItem.getUrl());
                    }

                    if(bmp == null){
                        // Panoramas skip MediaStore thumbnails entirely and always decode through
                        // ImageRequest.
                        if((mItem.getHtcType() & 8L) != 0L){
                            // panorama a special image request
                            requestBlockingImage(false);
                        }
                        else{
                            if(MediaItemUtils.isImageMimeType(type) || mItem.getUrl().toLowerCase(Locale.getDefault()).endsWith(".jpg")){
                                Point thumbnailSize = null;
                                int thumbnailSizeCat = MediaStore.Images.Thumbnails.FULL_SCREEN_KIND;
                                // if the original file was modified , we should
                                // discard media data provider's thumbnail, and
                                // create thumbnail from the original file
                                boolean isModify = (file.lastModified() >mItem.getLastModifiedDate().getTime())? true:false;
    
                                // When the file is newer than the item's recorded date,
                                // thumbnailSize stays null. MediaStore is then skipped, bmp stays
                                // null, and an original decode follows with error reporting on.
                                if(!isModify){
                                    // Targets up to 96 in both dimensions use MICRO_KIND (96x96).
                                    // Larger ones use MINI_KIND, assumed to be 512x512.
                                    if(mMaxSize.x<=96
                                            && mMaxSize.y<=96){
                                        thumbnailSizeCat = MediaStore.Images.Thumbnails.MICRO_KIND;
                                        thumbnailSize = new Point(96,96);
                                    }
                                    else{
                                        thumbnailSizeCat = MediaStore.Images.Thumbnails.MINI_KIND;
                                        thumbnailSize = new Point(MAX_MEDIA_PROVIDER_THUMBNAIL_SIZE, MAX_MEDIA_PROVIDER_THUMBNAIL_SIZE);
                                    }
                                }
    
                                if(!canceled.get()){
                                    if(thumbnailSize !=null && thumbnailSizeCat != MediaStore.Images.Thumbnails.FULL_SCREEN_KIND){
                                        MediaAggregatorUtils.applyImageDecoderOption(thumbnailSize, mMaxSize, opts);
                                        // The item id must be numeric. Otherwise parseInt throws
                                        // and the request ends in onError.
                                        bmp = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), Integer.parseInt(mItem.getId()), thumbnailSizeCat, opts);
                                        // A missing MINI thumbnail falls back to MICRO, decoded
                                        // with default options.
                                        if(bmp == null && thumbnailSizeCat == MediaStore.Images.Thumbnails.MINI_KIND){
                                            bmp = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), Integer.parseInt(mItem.getId()),MediaStore.Images.Thumbnails.MICRO_KIND, null);
                                        }
                                    }
        
                                    // The provider thumbnail is kept only for targets within
                                    // 512x512 and outside list selection. For example, 300x300
                                    // keeps it and 800x600 goes on to an original decode. The
                                    // boolean passed on tells the ImageRequest whether a bitmap
                                    // already exists.
                                    if(bmp!=null && (mMaxSize.x<=MAX_MEDIA_PROVIDER_THUMBNAIL_SIZE
                                            && mMaxSize.y<=MAX_MEDIA_PROVIDER_THUMBNAIL_SIZE) && !isListSelect){
                                        LOG.log(Level.INFO, "Using MediaProvider's thumbnail: " + mItem.getUrl());
                                    }
                                    else{
                                        requestBlockingImage(bmp !=null?true:false);
                                    }
                                }
                            }else if(MediaItemUtils.isVideoMimeType(type)){
                                Point thumbnailSize = null;
                                int thumbnailSizeCat = MediaStore.Video.Thumbnails.FULL_SCREEN_KIND;
                                // if the original file was modified , we should
                                // discard media data provider's thumbnail, and
                                // create thumbnail from the original file
                                boolean isModify = (file.lastModified() >mItem.getLastModifiedDate().getTime())? true:false;
                                // Video thumbnails always decode mutable and favour speed. Unlike
                                // the image branch, these options are set before checking whether
                                // the file was modified.
                                opts.inMutable = true;
                                opts.inPreferQualityOverSpeed = false;
                                if(!isModify){
                                    if(mMaxSize.x<=96
                                            && mMaxSize.y<=96){
                                        thumbnailSizeCat = MediaStore.Video.Thumbnails.MICRO_KIND;
                                        thumbnailSize = new Point(96,96);
                                    }
                                    else{
                                        thumbnailSizeCat = MediaStore.Video.Thumbnails.MINI_KIND;
                                        thumbnailSize = new Point(MAX_MEDIA_PROVIDER_THUMBNAIL_SIZE, MAX_MEDIA_PROVIDER_THUMBNAIL_SIZE);
                                    }
                                }

                                if(!canceled.get()){
                                    if(thumbnailSize !=null){
                                        MediaAggregatorUtils.applyImageDecoderOption(thumbnailSize, mMaxSize, opts);
                                        bmp = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), Integer.parseInt(mItem.getId()), thumbnailSizeCat, opts);
                                        if(bmp == null && thumbnailSizeCat == MediaStore.Video.Thumbnails.MINI_KIND){
                                            bmp = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), Integer.parseInt(mItem.getId()),MediaStore.Video.Thumbnails.MICRO_KIND, null);
                                        }
                                    }
        
                                    if(bmp!=null && (mMaxSize.x<=MAX_MEDIA_PROVIDER_THUMBNAIL_SIZE
                                            && mMaxSize.y<=MAX_MEDIA_PROVIDER_THUMBNAIL_SIZE) && !isListSelect){
                                        LOG.log(Level.INFO, "Using MediaProvider's thumbnail: " + mItem.getUrl());
                                    }
                                    else{
                                        requestBlockingImage(bmp !=null?true:false);
                                    }
                                }
    
                            }else{
                                throw new IOException("Unknow mediaDataLink: " + mItem);
                            }
                        }
                    }
                    double decodingTime = ViewUtils.getSeconds()-startTime;
                    startTime = ViewUtils.getSeconds();
                    // Only a non-null result is posted here. A null bmp at this point means the
                    // ImageRequest, if one ran, does the posting.
                    if(bmp!=null){
                        postOnLoad(bmp);
                    }
                    if(!mNewCacheResultPromoted){
                        // This class's promoteCacheResult only calls the superclass, so disk-cache
                        // hits and MediaStore thumbnails are never written back to the cache.
                        promoteCacheResult(bmp);
                    }
                    double postTime = ViewUtils.getSeconds() - startTime;
                    LOG.log(Level.INFO, "Load cache thumbnail: " + mItem.getUrl() +", decode image time = " 
                            + decodingTime + ", onLoad time = " + postTime);
    
    
                }
                else{
                    // A request canceled before it starts still gets a null postOnLoad.
                    postOnLoad(bmp);
                }
            }catch (Exception e){
                error = e;
            }
            if (error!=null){
                LOG.log(Level.WARNING, null, error);
                // Reported only when not canceled, so canceled work ends silently.
                if(callback!=null && !canceled.get())
                    callback.onError(this,error);
            }
        }

        private void requestBlockingImage(boolean successToLoadCacheImage) {
            // No follow-up is created after cancellation, so mImageRequest stays null and cancel
            // has nothing extra to stop.
            if(!isCanceled()){
                LOG.log(Level.INFO, "Decode thumbnail from original file: " + mItem.getUrl());
                // The copy constructor reuses this request's callback and requested size, so the
                // follow-up reports to the same caller under the same cache key.
                mImageRequest = new ImageRequest(this,successToLoadCacheImage);
                taskPool.requestBlockingData(mImageRequest);
            }

        }

        @Override
        public void cancel() {
            if(mImageRequest !=null){
                mImageRequest.cancel();
            }
            super.cancel();
        }

        /**
         * Exposed for ImageRequest's copy constructor, which passes this callback on unchanged.
         */
        protected ServiceRequestCallback<Bitmap> getCallback(){
            return this.callback;
        }

        @Override
        protected void forceClose() {
            
        }
    }

    @Override
    public RequestItem<Bitmap> requestImage(Item item, Point mediaSize,MediaSource.REQUEST_SCOPE scope, ServiceRequestCallback<Bitmap> callback,
            Object... userObjects) {
        // mediaSize becomes the requested size that feeds the cache key and the derived decode
        // size.
        CacheImageRequest request = new CacheImageRequest(scope,RequestItem.PRIORITY.IMAGE_DATA,callback,item, mediaSize,userObjects);
        taskPool.requestBinaryData(request);
        return request;
    }

    /**
     * The parameter is the media provider query; its whole result comes as one feed, so start and
     * count are not applied here.
     */
    @Override
    public RequestItem<Feed> request(Object parameter, int start, int count, MediaSource.REQUEST_SCOPE scope,
            ServiceRequestCallback<Feed> callback, Object... userObjects) throws NoSuchMethodException {
        // Only SqlQueryParams is accepted. Any other parameter, null included, fails at once with
        // NoSuchMethodException before anything is queued.
        if (!(parameter instanceof SqlQueryParams)) {
            throw new NoSuchMethodException("Unknown query: " + parameter);
        }
        // The SqlRequest gets the application context and service name, and runs at MEDIA_LIST
        // priority through the pool's general queue.
        SqlRequest request = new SqlRequest(context, scope, RequestItem.PRIORITY.MEDIA_LIST, callback,
                serviceName, (SqlQueryParams) parameter, userObjects);
        taskPool.request(request);
        return request;
    }

    @Override
    public void setReqeustTaskPool(RequestTaskPool pool) {
        // Needs to be set before requestImage or request, since both queue their work on this
        // pool.
        this.taskPool = pool;
    }
    @Override
    public void setContext(Context c) {
        // Stores the application context so the service does not keep a shorter-lived context
        // alive. MediaStore thumbnail lookups use its content resolver.
        context = c.getApplicationContext();
    }
    @Override
    public void setDiskCache(DiskLruCache cache) {
        // Shared by every request of this service. Read in CacheImageRequest.process and written
        // in ImageRequest.promoteCacheResult.
        mDiskCache = cache;
    }
    @Override
    public String getServiceName() {
        return serviceName;
    }
    @Override
    public void setServiceName(String name) {
        // Becomes part of every cache key, so changing it stops earlier entries from being found.
        serviceName = name;
    }
}
