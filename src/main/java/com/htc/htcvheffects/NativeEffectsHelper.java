/*
 * Loads a native effects library and exposes a thin Java facade over its static native entry
 * points. Instance methods either pass a format object straight through or unpack a few of its
 * fields into primitive arguments and arrays first. Instances hold no fields, so every instance
 * forwards to the same static natives, and any effect state is kept behind them. Some natives are
 * public and can be called directly; the private ones are reachable only through the wrappers
 * below.
 */
package com.htc.htcvheffects;

import com.htc.htcvheffects.HtcEffect$FilterInitParameter;
import com.htc.htcvheffects.formats.ColorFormat;
import com.htc.htcvheffects.formats.FilterFormat;
import com.htc.htcvheffects.formats.LayoutFormat;
import com.htc.htcvheffects.formats.PreprocessFormat;
import com.htc.htcvheffects.formats.TransformFormat;
import com.htc.htcvheffects.formats.TransitionFormat;

import java.nio.ByteBuffer;

public class NativeEffectsHelper {
	
	static{
		// The static initializer runs once, when the class is first loaded; if the library cannot
		// be found, class initialization fails with an UnsatisfiedLinkError and no method here can
		// be used.
		System.loadLibrary("HMSZero_vheffects");
	}
	public NativeEffectsHelper() {
	}	

	public void setColor(ColorFormat format) {
		// isStatic is passed as the isAutoColor argument, and the trailing dummy parameter always
		// receives 0.
		NativeEffectsHelper.nativeSetColor(format.getColorType(),format.isMirror(),format.isStatic(),0);
	}

	public void setFilter(FilterFormat format) {
		// Only layers 0 to 2 are read, so both arrays always have length 3, in layer order.
		int[] opacities = {
			format.getLayerOpacity(0),format.getLayerOpacity(1),format.getLayerOpacity(2)
		};
		// types[i] and opacities[i] describe the same layer; the native side receives them as
		// parallel arrays matched by index.
		int[] types = {
			format.getLayerType(0),format.getLayerType(1),format.getLayerType(2)
		};
		// getDuration and getStartTime are passed in the second and third positions, which the
		// native declaration names startFrame and l.
		NativeEffectsHelper.nativeSetFilter(
				format.getFilterType(), format.getDuration(), format.getStartTime(),
				opacities,types);
	}

	public void setTransform(TransformFormat format) {
		NativeEffectsHelper.nativeSetTransform(format);
	}

	public void setPreprocess(PreprocessFormat format) {
		NativeEffectsHelper.nativeSetPreprocess(format);
	}

	public void setTransition(TransitionFormat format) {
		NativeEffectsHelper.nativeSetTransition(format);
	}

	public void setLayout(LayoutFormat format) {
		NativeEffectsHelper.nativeSetLayout(format);
	}


	public void swapInternalRenderTarget() {
		NativeEffectsHelper.nativeSwapInternalRenderTarget();
	}

	public void changeViewSize(int width, int height) {
		NativeEffectsHelper.nativeChangeViewSize(width, height);
	}

	public void release() {
		NativeEffectsHelper.nativeRelease();
	}

	public void setRenderTarget(int frameBufferID ,int w ,int h) {
		NativeEffectsHelper.nativeSetRenderTarget(frameBufferID, w, h);
	}public void setOrientation(int w ,int h) {
		NativeEffectsHelper.nativeSetOrientation(w, h);
	}

	
    static public native void render(long j, int i, int w, int h, int srOrientation);
    
    static public native int nativeIsMPOVEnable();
    
    static public native void nativeSetQuadData(int type, int i, int w, int h,
            int srOrientation);
    
    static public native void nativeSetOESSourcTexure(int id, int w ,int h,int type);
    
    static public native int nativeSetParameter(String key, String val);
    
    static public native void nativeSetTranMultiQuad(int count);
    
    static public native int nativeGetMaxTexureInput();
    
    static public native void nativeStopFilter();
    static public native void nativeStopLayout();

    static public native void nativeStopColor();
    /**
     * With no access modifier this native is package-private, so code in this package can call it
     * directly as well as through setPreprocess.
     */
    static native void nativeSetPreprocess(PreprocessFormat format);
    
    static public native void nativeStopPreprocess();

    static public native void nativeSetTransition(TransitionFormat format);
    
    static public native void nativeStopTransition();
	
    static public native void nativeStopMPOV();

    static public native void nativeStopTransform(); 
    
    static public native void nativeInit(int w, int h,HtcEffect$FilterInitParameter fp ,boolean isPictureMode);

    static public native void nativeSetColor(int type,boolean isMirror, boolean isAutoColor,int dummy);
    
    static public native void renderNormalImage(ByteBuffer data, long time, int w, int h);

    /**
     * Private natives like this one can only be reached through the public instance wrappers
     * above.
     */
    static private native void nativeSetLayout(LayoutFormat format);

    static private native void nativeChangeViewSize(int w, int h);

    static private native void nativeSetFilter(int filerId,int startFrame, long l,
    		int[] opacity, int[] type);

    static private native void nativeSetTransform(TransformFormat format);

    static private native void nativeSetOrientation(int w, int h);

    static private native void nativeSwapInternalRenderTarget();

    static private native void nativeSetRenderTarget(int nInputFBO, int nWidth, int nHeight);

    static private native void nativeRelease();

}
