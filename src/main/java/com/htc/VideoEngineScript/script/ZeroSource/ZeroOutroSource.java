/*
 * Renders a static outro frame on a worker thread and hands it to BitmapSource once ready. prepare
 * marks the source as Preparing, composes the frame from OutroInfo, then runs the base prepare, or
 * reports an error to the prepared listener when no bitmap results. The frame layers an icon, the
 * info's event bitmap and two text labels, with the icon and labels placed at coordinates laid out
 * for a 1080-pixel height and multiplied by mYScaleRatio. The icon comes from the info's bitmap,
 * else its icon path, else a file under mResourcePath, so setResourcePath must precede prepare to
 * matter.
 */
package com.htc.VideoEngineScript.script.ZeroSource;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import com.htc.VideoEngineScript.script.ProjectScript;
import com.htc.videoengine.interfaces.ISourceNode$State;
import com.htc.videoengine.source.BitmapSource;

import java.io.File;

public class ZeroOutroSource extends BitmapSource {
    @SuppressLint("SdCardPath")
    private String mResourcePath = "/sdcard/Android/data/com.htc.album/files";
    ProjectScript.OutroInfo mOutroInfo = null;
    private float mYScaleRatio = 1.0f; // Scale relative to a height of 1080.


    public ZeroOutroSource(ProjectScript.OutroInfo sparseArray, int srcWidth,
            int srcHeight, boolean autoLoop) {
        super(null, srcWidth, srcHeight, autoLoop);

        mOutroInfo = sparseArray;
        // The info must be non-null since the ratio reads its height; outroHeight 720 gives
        // 720/1080 ≈ 0.667.
        mYScaleRatio = (float) mOutroInfo.outroHeight / (float) 1080;
    }

    @Override
    public void prepare(final long timecode) {
        mState = ISourceNode$State.Preparing;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // mBitmap is assigned and the base prepare is called on this worker thread, not
                // the caller's.
                mBitmap = composeOutroBitmap(mOutroInfo);

                // A null bitmap with no listener only logs, leaving the state at Preparing.
                if (mBitmap == null && mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepareError(ZeroOutroSource.this, new Exception(
                            "failed to create bitmap"));
                } else if (mBitmap != null) {
                    ZeroOutroSource.super.prepare(timecode);
                } else
                    Log.d("ZeroOutroSource", "prepare bitmap fail");
            }

        }, "PrepareZeroOutroSource").start();
    }

    public void setResourcePath(String mResourcePath) {
        this.mResourcePath = mResourcePath;
    }

    private String composeZoeIconPath() {
        return (mResourcePath + "/zero_editor/resources/texture/icon_btn_zoe_dark.png");
    }

    final Bitmap composeOutroBitmap(ProjectScript.OutroInfo sparseArray) {
        if (sparseArray == null) {
            return null;
        }
        
    	// RGB_565 has no alpha channel, so the frame is opaque.
    	Bitmap outroBitmap = Bitmap.createBitmap(sparseArray.outroWidth,
                sparseArray.outroHeight, Bitmap.Config.RGB_565);

        if (outroBitmap  == null) {

            return null;
        }
        
        Canvas canvas = new Canvas(outroBitmap);
        Paint paint = new Paint();
        
        // ZOE Icon
        Bitmap zoeIconBit = sparseArray.zoeIconBitmap;
        if (zoeIconBit == null) {
			String path = sparseArray.zoeIconPath != null ? sparseArray.zoeIconPath
					: composeZoeIconPath();
			File file = new File(path);
			if (file.exists()) {
				zoeIconBit = BitmapFactory.decodeFile(path);
			}
    	}
        
		if (zoeIconBit != null) {
			// Scales the icon by the height ratio, at least 1 pixel per side: a 96x96 icon at
			// ratio 0.5 becomes 48x48 and is drawn at (796, 415).
			zoeIconBit = Bitmap.createScaledBitmap(zoeIconBit,
					(int) Math.max(zoeIconBit.getWidth() * mYScaleRatio, 1),
					(int) Math.max(zoeIconBit.getHeight() * mYScaleRatio, 1),
					false);
		}

     	if (zoeIconBit != null) {
            canvas.drawBitmap(zoeIconBit,
                    (int) (1593 * mYScaleRatio), (int) (830 * mYScaleRatio),
                    paint);
        }
		
        // Event bitmap
        paint.setAntiAlias(true);
        // This text size is replaced before any text is drawn; the event bitmap is drawn unscaled
        // at the info's eventPos.
        paint.setTextSize(30);
        paint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        canvas.drawBitmap(sparseArray.eventBitmap, sparseArray.eventPos.x, 
        		sparseArray.eventPos.y, paint);

        // FILM BY
        {
            // At ratio 0.5 this label sits at (663, 444) with size 24.
            int textX = (int) (1327 * mYScaleRatio);
            int textY = (int) (888 * mYScaleRatio);
            int textSize = (int) (48 * mYScaleRatio);

            paint.setColor(sparseArray.filmByColor);
            paint.setTextSize(textSize);
            canvas.drawText(sparseArray.filmByText, textX, textY, paint);
        }

        // zoe
        {
            int textX = (int) (1691 * mYScaleRatio);
            int textY = (int) (892 * mYScaleRatio);

            // The second label switches to a condensed face; at ratio 0.5 it has size 36 at (845,
            // 446).
            paint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
            int textSize = (int) (72 * mYScaleRatio);

            paint.setColor(sparseArray.zoeTextColor);
            paint.setTextSize(textSize);
            canvas.drawText(sparseArray.zoeText, textX, textY, paint);
        }
        
        return outroBitmap;
    }
}
