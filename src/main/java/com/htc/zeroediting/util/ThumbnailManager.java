/*
 * Stores, loads and deletes JPEG thumbnails as files named by the caller inside the draft
 * thumbnail directory, through a process-wide singleton that keeps the application context.
 * loadThumbnail first reads only the image bounds. It then decodes again with a sample size, so
 * the bitmap is roughly no larger than the requested size needs.
 */
package com.htc.zeroediting.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class ThumbnailManager {
    private static final String TAG = ThumbnailManager.class.getSimpleName();
    
    private static ThumbnailManager sInst;
    /**
     * Application context, so the singleton does not hold on to an Activity.
     */
    private Context mContext;
    
    public static synchronized ThumbnailManager getInstance(Context context) {
        if (sInst == null) {
            sInst = new ThumbnailManager(context); 
        }
        return sInst;
    }

    private ThumbnailManager(Context context) {
        mContext = context.getApplicationContext();
    }
    
    public boolean saveThumbnail(String name, Bitmap scaledThumbnail) {
        boolean ret = false;
        if (scaledThumbnail != null) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(getThumbnailFile(name));
                // Writes a quality 90 JPEG; the stream is closed in finally whether writing
                // succeeds or throws.
                scaledThumbnail.compress(Bitmap.CompressFormat.JPEG, 90, out);
                ret = true;
            } catch (FileNotFoundException e) {
                Log.w(TAG, "save thumbnail fail", e);
            } finally {
                CommonUtils.closestream(out);
            }
        } else {
            Log.w(TAG, "save thumbnail fail by null bitmap");
        }
        
        return ret;
    }
    
    public boolean deleteThumbnail(String name) {
        return getThumbnailFile(name).delete();
    }
    
    public Bitmap loadThumbnail(String name, Point size) {
        String path = getThumbnailFile(name).getAbsolutePath();
        Bitmap ret = null;
        
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        
        // Uses integer division. A 400x300 file requested at 100x100 gives min(4, 3) = 3, so
        // inSampleSize is 3 and the config is RGB_565. A 150x150 file at 100x100 gives 1 and
        // decodes at full size in the default config. size.x and size.y must be nonzero.
        float factor = Math.min(opts.outWidth / size.x, opts.outHeight / size.y);
        if (factor > 1.0f) {
            opts.inSampleSize = Math.round(factor);
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
        }
            
        opts.inJustDecodeBounds = false;
        opts.inPreferQualityOverSpeed = false;
        ret = BitmapFactory.decodeFile(path, opts);
        
        return ret;
    }
    
    private File getThumbnailFile(String name) {
        // Also used by deleteThumbnail, which returns false when the file does not exist.
        return new File(FileUtils.getDraftThumbnailDir(mContext), name);
    }

}
