/*
 * Static helpers for view effects: fade animations with a completion callback, bitmap drawables
 * for selection borders, a monotonic seconds clock used to time the border drawing, and a cached
 * context for another package. The border builders draw stacked frame drawables into an oversized
 * bitmap and then crop away its outer band by copying it into a bitmap of the requested size. The
 * package context is stored in a static field on first use and returned from there on every later
 * call.
 */
package com.htc.zeroediting.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.htc.zeroediting.R;
import com.htc.zeroediting.resources.ZeroEditingPublicResource;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ViewUtils {
    /**
     * Durations are passed in seconds and multiplied by this value to get milliseconds.
     */
    private static final double SECONDS_TO_MILLIS = 1000d;
    private static final Logger LOG = Logger.getLogger(ViewUtils.class.getName());
    /**
     * Equals 1/1,000,000,000, so multiplying a nanosecond count by it gives seconds.
     */
    private static final double NANO_TO_SECONDS = 1d / TimeUnit.SECONDS.toNanos(1);

    /**
     * Set on the first successful call to createVideoHighlightContext and reused after that.
     */
    private static Context sVHContext;

    public static Animation fadeIn(View view, double duration, final Runnable r, boolean start) {
        return fade(true, view, duration, r, start);
    }

    public static Animation fadeOut(View view, double duration, final Runnable r, boolean start) {
        return fade(false, view, duration, r, start);
    }

    private static Animation fade(boolean fadeIn, View view, double duration, final Runnable r, boolean start) {
        Animation anim = AnimationUtils.loadAnimation(view.getContext(), fadeIn ? R.anim.vh_fade_in : R.anim.vh_fade_out);
        // Math.round converts seconds to whole milliseconds, so 0.25 seconds becomes 250 and
        // 0.0004 seconds becomes 0.
        anim.setDuration(Math.round(duration * SECONDS_TO_MILLIS));
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }
            @Override
            public void onAnimationRepeat(Animation arg0) {
            }
            @Override
            public void onAnimationEnd(Animation arg0) {
                // The callback may be null; when it is present it runs once the animation ends.
                if (r != null) {
                    r.run();
                }
            }
        });
        // If start is false, the animation is returned without being started, and the caller must
        // start it for the callback to fire.
        if (start) {
            view.startAnimation(anim);
        }
        return anim;
    }

    public static BitmapDrawable createThemeSelectedBorder(Resources res, Point dim, int color) {
        double then = getSeconds();
        // Pixel margin added on every side of the working bitmap and later cropped off.
        final int offset = res.getDimensionPixelOffset(R.dimen.contentpicker_select_border_offset);

        // create canvas to accommodate with offset
        Bitmap tmpBmp = Bitmap.createBitmap(dim.x + 2*offset, dim.y + 2*offset, Bitmap.Config.ARGB_8888);
        Drawable selectDrawable = res.getDrawable(R.drawable.video_highlight_preset_frame_pressed);
        Drawable deselectDrawable = res.getDrawable(R.drawable.video_highlight_preset_frame_rest);
        
        Canvas tmpCanvas = new Canvas(tmpBmp);
        
        // Draw highlight border on bmp
        Bitmap bmp = Bitmap.createBitmap(dim.x, dim.y , Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        
        selectDrawable.setBounds(0, 0, tmpBmp.getWidth(), tmpBmp.getHeight());
        deselectDrawable.setBounds(0, 0, tmpBmp.getWidth(), tmpBmp.getHeight());
        // SRC_ATOP replaces the color of the pressed frame's own pixels and keeps its alpha, so
        // only the frame shape is tinted.
        selectDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        
        // The order matters: the rest frame is drawn first, and the tinted pressed frame is drawn
        // over it.
        deselectDrawable.draw(tmpCanvas);
        selectDrawable.draw(tmpCanvas);
                
        // The large bitmap is drawn shifted by -offset, so for 108x68 with an offset of 4 it spans
        // (-4,-4) to (104,64), and only its central 100x60 part lands in bmp.
        canvas.drawBitmap(tmpBmp, new Rect(0, 0, tmpBmp.getWidth(), tmpBmp.getHeight()),
                new Rect(-offset, -offset, -offset + tmpBmp.getWidth(), -offset + tmpBmp.getHeight()),
                new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        LOG.log(Level.INFO, "Spend " + ((getSeconds() - then)) + " to createSelectedBorder");
        return new BitmapDrawable(res, bmp);
    }

    /**
     * Same steps as createThemeSelectedBorder, except that a burst frame is drawn underneath the
     * other two frames.
     */
    public static BitmapDrawable createSelectedBorder(Resources res, Point dim, int color) {
        double then = getSeconds();
        final int offset = res.getDimensionPixelOffset(R.dimen.contentpicker_select_border_offset);
        // create canvas to accommodate with offset
        Bitmap tmpBmp = Bitmap.createBitmap(dim.x + 2*offset, dim.y + 2*offset, Bitmap.Config.ARGB_8888);
        Drawable selectDrawable = res.getDrawable(R.drawable.video_highlight_preset_frame_pressed);
        Drawable deselectDrawable = res.getDrawable(R.drawable.video_highlight_preset_frame_rest);
        Drawable enhanceDrawable = res.getDrawable(R.drawable.gallery_burst_frame);
        
        Canvas tmpCanvas = new Canvas(tmpBmp);
        
        // Draw highlight border on bmp
        Bitmap bmp = Bitmap.createBitmap(dim.x, dim.y , Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);

        enhanceDrawable.setBounds(0, 0, tmpBmp.getWidth(), tmpBmp.getHeight());
        selectDrawable.setBounds(0, 0, tmpBmp.getWidth(), tmpBmp.getHeight());
        deselectDrawable.setBounds(0, 0, tmpBmp.getWidth(), tmpBmp.getHeight());
        selectDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                
        enhanceDrawable.draw(tmpCanvas);
        deselectDrawable.draw(tmpCanvas);
        selectDrawable.draw(tmpCanvas);
        
        canvas.drawBitmap(tmpBmp, new Rect(0, 0, tmpBmp.getWidth(), tmpBmp.getHeight()),
                new Rect(-offset, -offset, -offset + tmpBmp.getWidth(), -offset + tmpBmp.getHeight()),
                new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        LOG.log(Level.INFO, "Spend " + ((getSeconds() - then)) + " to createSelectedBorder");
        return new BitmapDrawable(res, bmp);
    }

    public static BitmapDrawable createDeselectedBorder(Resources res, Point dim) {
        // Returns a fully transparent drawable of the requested size.
        Bitmap bmp = Bitmap.createBitmap(dim.x, dim.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(0x00000000);
        return new BitmapDrawable(res, bmp);
    }

    public static double getSeconds() {
        // nanoTime has an arbitrary origin, so only the difference between two of these readings
        // is meaningful.
        return System.nanoTime() * NANO_TO_SECONDS;
    }

    public static Context createVideoHighlightContext(Context context) throws PackageManager.NameNotFoundException {
        // Only the first caller's context is used to create the package context; later calls
        // return the cached one, whatever argument they pass. The name lookup, and its exception,
        // can happen only while nothing is cached.
        if (sVHContext == null) {
            // CONTEXT_INCLUDE_CODE together with CONTEXT_IGNORE_SECURITY lets callers load the
            // other package's classes as well as its resources.
            sVHContext = context.createPackageContext(ZeroEditingPublicResource.PACKAGE_NAME,
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        }
        return sVHContext;
    }
}
