/*
 * Prepares local media items for upload by writing smaller copies into a private cache folder when
 * it can. compressMedia starts one CompressTask per item on the serial AsyncTask executor. Each
 * task checks the source file, regenerates a missing cover, and picks a compress method by item
 * type. It falls back to the source file when compression fails or the type is not handled.
 * Results come back on the main thread through onPostExecute into updateState, which collects them
 * and calls the listener once every item is done. The cache path and the Thumbnailer are static,
 * so all instances share them.
 */
package com.htc.zero.upload.compression;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.htc.isoparser.utils.ExtractVideo;
import com.htc.isoparser.utils.ExtractVideo.ERR_CODE;
import com.htc.zero.app.AppValues;
import com.htc.zero.library.collaborate.MediaItem;
import com.htc.zero.utils.FileTools;
import com.htc.zero.utils.MediaHelper;
import com.htc.zero.utils.Thumbnailer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @class: MediaCompressor
 * @description: Compress media.
 */
public class MediaCompressor {

    static final String TAG = "[" + AppValues.TAG + "]" + "[" + MediaCompressor.class.getSimpleName() + "]";
    /**
     * Computed on the first getBasePath call and kept for the process; it ends with a slash so
     * file names can be appended directly.
     */
    private static String sBasePath = null;
    /**
     * Created lazily by the video and panorama cover helpers and reused by every later call,
     * across instances.
     */
    private static Thumbnailer sThumbnailer = null;
    Context mContext;
    /**
     * Created afresh by compressMedia; updateState adds to it without a check, so compressMedia
     * must run before any task finishes.
     */
    private List<UploadMediaItemWrapper> mCompletedList;
    private CompressingListener mListener;
    /**
     * Holds the items to compress; the constructor puts exactly one item here, so the listener
     * fires after one result.
     */
    private List<MediaItem> mItemList;

    /**
     * To generate special path for file compression.
     *
     * @param context
     * @return compression path.
     */
    public static String getBasePath(Context context) {
        // Uses the external cache folder when external storage is mounted and the context returns
        // one, otherwise the internal cache. For example, an unmounted card leads to the internal
        // cache, and the result is that folder's path followed by /.compression/.
        if (TextUtils.isEmpty(sBasePath)) {
            File cacheDir = null;

            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                cacheDir = context.getExternalCacheDir();
                if (cacheDir == null) {
                    cacheDir = context.getCacheDir();
                }
            } else {
                cacheDir = context.getCacheDir();
            }

            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }

            sBasePath = cacheDir.getAbsolutePath() + "/.compression/";
        }

        // Made again on each call, as clearCacheDir deletes it.
        File outputDir = new File(sBasePath);
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }

        Log.d(TAG, "Got compressed base path: " + sBasePath);
        return sBasePath;
    }

    /**
     * To remove all compressed files for uploading.
     *
     * @param context
     */
    public static void clearCacheDir(Context context) {
        Log.d(TAG, "Clear all compressed files.");
        // getBasePath recreates the folder before it is listed. Only files directly inside it are
        // deleted, and the folder delete succeeds only if nothing else is left in it.
        File dir = new File(getBasePath(context));
        try {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
            dir.delete();
        } catch (Exception ex) {
            // Deletion failures are logged and swallowed; the next getBasePath call recreates the
            // folder anyway.
            Log.d(TAG, "Delete failed.");
        }
    }

    /**
     * Regenerates the cover only when the cover file is missing, so existing covers are reused as
     * they are.
     */
    static void ensureZoeCoverCached(String zoeFile, String coverFile) {
        if (!isFileExisted(coverFile)) {
            Log.d(TAG, "Re-generate the zoe cover.");
            MediaHelper.getZoeCoverTask(zoeFile, coverFile);
        }
    }

    /**
     * Same check as for zoe covers, but the frame is produced through the shared Thumbnailer,
     * which is created here with this context on first use.
     */
    static void ensureVideoCoverCached(Context context, String videoFile, String coverFile) {
        if (!isFileExisted(coverFile)) {
            Log.d(TAG, "Re-generate the video cover.");
            if (sThumbnailer == null) {
                sThumbnailer = new Thumbnailer(context);
            }
            sThumbnailer.getVideoThumbs(videoFile, coverFile);
        }
    }

    /**
     * The item's cover width and height are passed on so a regenerated cover matches the expected
     * cover size.
     */
    static void ensurePanoramaCoverCached(Context context, String panoramaFile, String coverFile, int coverWidth, int coverHeight) {
        if (!isFileExisted(coverFile)) {
            Log.d(TAG, "Re-generate the panorama cover.");
            if (sThumbnailer == null) {
                sThumbnailer = new Thumbnailer(context);
            }
            sThumbnailer.generatePanoPlusThumbsTask(panoramaFile, coverFile, coverWidth, coverHeight, 16, 2);
        }
    }

    /**
     * Returns false for a null or empty path, and also when the existence check throws, so callers
     * treat any error as a missing file.
     */
    static boolean isFileExisted(final String path) {
        boolean result = false;
        try {
            result = !TextUtils.isEmpty(path) && new File(path).exists();
        } catch (Exception ex) {
            Log.d(TAG, "Check file existence fail");
        }

        return result;
    }

    /**
     * Runs one item's compression off the main thread and hands the result to updateState. The
     * result is never null because doInBackground falls back to compressUnsupported.
     */
    private class CompressTask extends AsyncTask<Void, Void, UploadMediaItemWrapper> {
        private MediaItem mMediaItem;

        CompressTask(final MediaItem item) {
            super();
            mMediaItem = item;
        }

        @Override
        protected UploadMediaItemWrapper doInBackground(Void... params) {
            UploadMediaItemWrapper wrapper = null;

            String type = mMediaItem.getItemType();
            String path = mMediaItem.getPath();

            // The do-while(false) lets a missing source file break out early to the fallback
            // below.
            do {
                if (!isFileExisted(path)) {
                    break;
                }

                if ("photo".equals(type)) {
                    wrapper = new UploadMediaItemWrapper(compressImage(path, mMediaItem.getWidth(), mMediaItem.getHeight()), null, mMediaItem);
                } else if ("zoe".equals(type)) {
                    // Zoe, panorama and video items need a cover item with a path. Without one,
                    // wrapper stays null and the item goes out uncompressed with no cover.
                    MediaItem coverItem = mMediaItem.getCover();
                    if (coverItem != null && coverItem.getPath() != null) {
                        // The cover is regenerated first so that compressImage below finds a file
                        // to read.
                        MediaCompressor.ensureZoeCoverCached(path, coverItem.getPath());
                        wrapper = new UploadMediaItemWrapper(compressZoe(path, mMediaItem.getWidth(), mMediaItem.getHeight()), compressImage(coverItem.getPath(), coverItem.getWidth(), coverItem.getHeight()),
                                mMediaItem);
                    }
                } else if ("panorama".equals(type)) {
                    MediaItem coverItem = mMediaItem.getCover();
                    if (coverItem != null && coverItem.getPath() != null) {
                        MediaCompressor.ensurePanoramaCoverCached(mContext, path, coverItem.getPath(), coverItem.getWidth(), coverItem.getHeight());
                        // Panorama files are passed through unchanged; only their cover is
                        // compressed.
                        wrapper = new UploadMediaItemWrapper(compressUnsupported(path), compressImage(coverItem.getPath(), coverItem.getWidth(), coverItem.getHeight()), mMediaItem);
                    }
                } else if ("video".equals(type)) {
                    MediaItem coverItem = mMediaItem.getCover();
                    if (coverItem != null && coverItem.getPath() != null) {
                        MediaCompressor.ensureVideoCoverCached(mContext, path, coverItem.getPath());
                        wrapper = new UploadMediaItemWrapper(compressVideo(path, mMediaItem.getWidth(), mMediaItem.getHeight()), compressImage(coverItem.getPath(), coverItem.getWidth(), coverItem.getHeight()),
                                mMediaItem);
                    }
                }
            } while (false);

            // Reached for a missing source file, an unhandled type, or a missing cover. The result
            // then keeps the source path, with zero size and zero dimensions.
            if (wrapper == null) {
                wrapper = new UploadMediaItemWrapper(compressUnsupported(path), null, mMediaItem);
            }

            return wrapper;
        }

        @Override
        protected void onPostExecute(UploadMediaItemWrapper result) {
            // Runs on the main thread, where updateState counts the result.
            updateState(result);
        }

        /**
         * Reports true only when the metadata rotation is 90 or 270 degrees. Missing metadata or
         * an unparsable value yields false, so the dimensions are left as given.
         */
        private boolean isVideoNeedRotation(String videoPath) {
            boolean ret = false;

            try {
                MediaMetadataRetriever retriever = FileTools.getMetaForVideo(videoPath);
                if (retriever != null) {
                    String rotStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    retriever.release();

                    if (rotStr != null) {
                        int rot = Integer.parseInt(rotStr);
                        if (rot == 90 || rot == 270) {
                            ret = true;
                        }
                    }
                }
            } catch (Exception ex) {
                Log.d(TAG, "Exception occur when adjust the video width and height.");
            }

            return ret;
        }

        private UploadMediaItemWrapper.UploadUnitWrapper compressImage(String filePath, int width, int height) {
            Log.v(TAG, "Compressing source image file : " + filePath);
            // The name combines the current time in milliseconds with the source file hash, so
            // repeated compressions of the same file get distinct names.
            String compressedPath = getBasePath(mContext) + "image_" + new Date().getTime() + "_" + FileTools.getFileHash(filePath) + ".jpg";
            Log.d(TAG, "compressed file name = " + compressedPath);
            long compressedSize = 0;
            Bitmap bitmap = null;
            Bitmap scaledbitmap = null;
            Bitmap rotatedbitmap = null;
            boolean boolRet = false;
            FileOutputStream fileOutputStream = null;
            int w, h, rotatedW = 0, rotatedH = 0;

            // A zero width or height from the item is treated as unknown, so the image bounds are
            // decoded from the file instead.
            if (width == 0 || height == 0) {
                BitmapFactory.Options options = Thumbnailer.decodeImageBounds(filePath);
                width = options.outWidth;
                height = options.outHeight;
            }

            // check w > h or w <= h
            float fRatio = (float) width / height;
            // The longer side becomes 1280 pixels and the other keeps the ratio. For 4000x3000,
            // fRatio is about 1.333, giving 1280x960; 3000x4000 gives fRatio 0.75 and 960x1280.
            // Square images take the else branch and become 1280x1280, and smaller images are
            // scaled up the same way. A side that truncates to 0 is raised to 1.
            if (width > height) {
                w = 1280;
                h = fRatio != 0 ? (int) (1280 / fRatio) : 1;
                if (h == 0) {
                    h = 1;
                }
            } else {
                h = 1280;
                w = (int) (1280 * fRatio);
                if (w == 0) {
                    w = 1;
                }
            }
            Log.d(TAG, "compressed file (width, height) = (" + w + ", " + h + ")");

            try {
                // Scaling happens before rotation, so the matrix is applied to the already scaled
                // bitmap. With a 90-degree rotation, a 1280x960 scaled bitmap becomes 960x1280.
                Matrix matrix = new Matrix();
                matrix.postRotate(Thumbnailer.getImageRotation(filePath));

                bitmap = Thumbnailer.loadBitmap(filePath);
                // scale
                scaledbitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
                rotatedbitmap = Bitmap.createBitmap(scaledbitmap, 0, 0, scaledbitmap.getWidth(), scaledbitmap.getHeight(), matrix, true);
                // The rotated size is the one reported on success, so the stored dimensions match
                // the saved JPEG.
                rotatedW = rotatedbitmap.getWidth();
                rotatedH = rotatedbitmap.getHeight();
                Log.d(TAG, "rotated file (width, height) = (" + rotatedW + ", " + rotatedH + ")");

                fileOutputStream = new FileOutputStream(compressedPath);
                // Writes JPEG at quality 90. boolRet stays false if anything before this throws,
                // which selects the fallback below.
                boolRet = rotatedbitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                fileOutputStream.flush();
                // On success, each intermediate bitmap is recycled after the write to free its
                // pixel memory promptly.
                bitmap.recycle();
                scaledbitmap.recycle();
                rotatedbitmap.recycle();
            } catch (NullPointerException e) {
                Log.e(TAG, "Load image failed.");
            } catch (FileNotFoundException e) {
                Log.e(TAG, "File not found");
            } catch (IOException e) {
                Log.e(TAG, "IO exception");
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "Out of memory error when compress image.");
            } catch (Throwable th) {
                Log.e(TAG, "Unknown exception or error: " + th);
            } finally {
                // Closing in finally releases the output stream on both success and failure.
                FileTools.closeQuietly(fileOutputStream);
            }

            UploadMediaItemWrapper.UploadUnitWrapper wrapper = null;
            if (boolRet) {
                File compressedFile = new File(compressedPath);
                compressedSize = compressedFile.length();
                String absolutePath = compressedFile.getPath();
                Log.d(TAG, "compressed file path = " + absolutePath);
                Log.d(TAG, "compressed file size = " + compressedSize);
                width = rotatedW;
                height = rotatedH;
                // Marked temporary, so unlink later deletes this compressed copy.
                wrapper = new UploadMediaItemWrapper.UploadUnitWrapper(true, absolutePath, width, height, compressedSize);
            } else {
                Log.d(TAG, "Compress image failed, fallback to uncompressed version.");
                // The fallback uploads the original file, marked not temporary so unlink never
                // deletes it. Its dimensions are swapped for a 90 or 270 degree rotation to match
                // the orientation the success path reports.
                File uncompressedFile = new File(filePath);
                try {
                    // adjust the width and height to the image rotation.
                    int rot = Thumbnailer.getImageRotation(filePath);
                    if (rot == 90 || rot == 270) {
                        int temp = width;
                        width = height;
                        height = temp;
                    }
                } catch (Exception ex) {
                    Log.d(TAG, "Exception occur when adjust the image width and height.");
                }
                Log.d(TAG, "w, h = " + width + "," + height);
                compressedSize = uncompressedFile.length();
                wrapper = new UploadMediaItemWrapper.UploadUnitWrapper(false, filePath, width, height, compressedSize);
            }
            return wrapper;
        }

        private UploadMediaItemWrapper.UploadUnitWrapper compressZoe(String filePath, int width, int height) {
            Log.v(TAG, "Compressing source zoe file : " + filePath);
            // Dimensions are swapped before extraction for 90 or 270 degree videos, so success and
            // fallback both report the displayed orientation. For example, 1920x1080 with rotation
            // 90 becomes width 1080 and height 1920.
            if (isVideoNeedRotation(filePath)) {
                int temp = width;
                width = height;
                height = temp;
            }
            Log.d(TAG, "w, h = " + width + "," + height);
            String compressedPath = getBasePath(mContext) + "zoe_" + new Date().getTime() + "_" + FileTools.getFileHash(filePath) + ".mp4";

            Log.d(TAG, "compressed file name = " + compressedPath);
            long compressedSize = 0;
            ERR_CODE errcode = ERR_CODE.ERR_UNKNOWN;
            FileInputStream fileInputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                try {
                    fileInputStream = new FileInputStream(filePath);
                    fileOutputStream = new FileOutputStream(compressedPath);
                    // Copies the video track from the source into the new mp4 through file
                    // descriptors. Only ERR_OK counts as success, and any exception leaves errcode
                    // at ERR_UNKNOWN.
                    errcode = ExtractVideo.extractVideoTrack(fileInputStream.getFD(), fileOutputStream.getFD(), null, mContext);
                } catch (FileNotFoundException e) {
                    Log.e(TAG, "File not found");
                } catch (IOException e) {
                    Log.d(TAG, "IO exception");
                } catch (OutOfMemoryError e) {
                    Log.e(TAG, "Out of memory error when compress zoe.");
                } catch (InterruptedException e) {
                    Log.d(TAG, "Interrupt exception");
                } catch (Throwable th) {
                    Log.e(TAG, "Unknown exception or error: " + th);
                }
            } finally {
                // Both streams are closed whether extraction succeeded or threw.
                FileTools.closeQuietly(fileInputStream);
                FileTools.closeQuietly(fileOutputStream);
            }

            UploadMediaItemWrapper.UploadUnitWrapper wrapper = null;
            if (errcode == ERR_CODE.ERR_OK) {
                File compressedFile = new File(compressedPath);
                compressedSize = compressedFile.length();
                String absolutePath = compressedFile.getPath();
                Log.d(TAG, "compressed file path = " + absolutePath);
                Log.d(TAG, "compressed file size = " + compressedSize);
                wrapper = new UploadMediaItemWrapper.UploadUnitWrapper(true, absolutePath, width, height, compressedSize);
            } else {
                Log.d(TAG, "Compress zoe failed, fallback to uncompressed version.");
                File uncompressedFile = new File(filePath);
                compressedSize = uncompressedFile.length();
                wrapper = new UploadMediaItemWrapper.UploadUnitWrapper(false, filePath, width, height, compressedSize);
            }
            return wrapper;
        }

        /**
         * No compressed copy is made. The source path is returned as non-temporary, with its byte
         * size and rotation-adjusted dimensions.
         */
        private UploadMediaItemWrapper.UploadUnitWrapper compressVideo(String filePath, int width, int height) {
            Log.v(TAG, "Compressing source video file : " + filePath);
            Log.v(TAG, "Vdieo format compression is not supported currently.");
            if (isVideoNeedRotation(filePath)) {
                int temp = width;
                width = height;
                height = temp;
            }
            Log.d(TAG, "w, h = " + width + "," + height);
            long compressedSize = 0;
            File uncompressedFile = new File(filePath);
            compressedSize = uncompressedFile.length();
            return new UploadMediaItemWrapper.UploadUnitWrapper(false, filePath, width, height, compressedSize);
        }

        /**
         * Returns the source path as a non-temporary unit with width, height and size all zero.
         */
        private UploadMediaItemWrapper.UploadUnitWrapper compressUnsupported(String filePath) {
            Log.v(TAG, "Unsupported compressing file : " + filePath);

            long compressedSize = 0;

            return new UploadMediaItemWrapper.UploadUnitWrapper(false, filePath, 0, 0, compressedSize);
        }
    }

    /**
     * Wraps the single item in a list so compressMedia and updateState can treat it as a batch.
     */
    public MediaCompressor(Context context, MediaItem item, CompressingListener listener) {
        mContext = context;
        mItemList = new ArrayList<MediaItem>();
        mItemList.add(item);
        mListener = listener;
    }

    /**
     * Resets the completed list, then queues every item on the serial executor, so tasks run one
     * after another rather than in parallel.
     */
    public void compressMedia() {
        mCompletedList = new ArrayList<UploadMediaItemWrapper>();
        for (MediaItem item : mItemList) {
            new CompressTask(item).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

    /**
     * Synchronized so that counting results stays consistent. The listener fires only when the
     * completed count reaches the item count, for example on the first result of a one-item batch.
     * Null results are not added, so they do not count toward completion.
     */
    synchronized void updateState(UploadMediaItemWrapper wrapper) {
        if (wrapper != null) {
            mCompletedList.add(wrapper);
        }
        if (mCompletedList.size() == mItemList.size()) {
            mListener.compressingCompleted(mCompletedList);
        }
    }

}
