/*
 * Extends the platform SurfaceTexture so that each frame-available event is forwarded to a native
 * callback. The constructor registers the object as its own listener and then fills the texture
 * with transparent pixels by drawing through a temporary Surface. Listener registration first
 * tries a superclass method taking a listener and a boolean, found by reflection, and falls back
 * to the public one-argument setter when that lookup or call fails.
 */
package com.htc.fusion.fx;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.Log;
import android.view.Surface;

import java.lang.reflect.Method;

public class SurfaceTexture extends android.graphics.SurfaceTexture
        implements android.graphics.SurfaceTexture.OnFrameAvailableListener {


    private final float[] mMatrix = new float[16];

    /**
     * Looked up once when the class loads; stays null if the superclass has no such overload.
     */
    static Method sMthd_setOnFrameAvailableListener;
    static {
        try {
            sMthd_setOnFrameAvailableListener = SurfaceTexture.class.getSuperclass().getDeclaredMethod(
                    "setOnFrameAvailableListener", OnFrameAvailableListener.class, boolean.class);
            // setAccessible lets invoke reach the method even when it is not public.
            sMthd_setOnFrameAvailableListener.setAccessible(true);
        } catch (Exception e) {
            Log.d("SurfaceTexture", e.toString());
        }
    }


    SurfaceTexture(int texName) {
        super(texName);
        setFrameAvailableCallbackEnabled(true);

        clearColor();
    }

    private float[] updateAndGetTransformMatrix() {
        // Latches the newest frame before reading its transform; the same mMatrix array is filled
        // and returned on every call.
        updateTexImage();
        getTransformMatrix(mMatrix);

        return mMatrix;
    }

    private void clearColor() {
        Surface surface = null;
        try {
            surface = new Surface(this);
            Canvas canvas = surface.lockCanvas(null);
            // CLEAR mode sets every pixel to 0x00000000, fully transparent, and updateTexImage
            // then latches that cleared frame into the texture.
            canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
            surface.unlockCanvasAndPost(canvas);
            updateTexImage();
        } catch (IllegalStateException e) {
            Log.w("SurfaceTexture", "Ignoring updateTexImage illegal state exception");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The temporary Surface is released whether or not drawing succeeded.
        if (surface != null) surface.release();
    }

    private static native void nativeOnFrameAvailable();

    @Override
    public void onFrameAvailable(android.graphics.SurfaceTexture surfaceTexture) {
        nativeOnFrameAvailable();
    }

public void setFrameAvailableCallbackEnabled(boolean enabled) {

		boolean succeeded = false;
        if (sMthd_setOnFrameAvailableListener != null) {
            try {
            	// Passing null as the listener removes the callback when disabling; the boolean
            	// argument is always false.
            	sMthd_setOnFrameAvailableListener.invoke(this, 
            			enabled ? this : null /* listener */, 
		                        false);
            	succeeded = true;
            } catch (Exception e) {
            	Log.d("SurfaceTexture", e.toString());
            }
        }
        // Used when the reflected method is missing or its call threw.
        if (!succeeded) {
	        setOnFrameAvailableListener(
	        		enabled ? this : null);
        }
    }

}
