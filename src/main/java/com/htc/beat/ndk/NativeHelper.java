/*
 * Declares static native entry points that take ByteBuffers; the library they need loads once when
 * the class initializes.
 */
package com.htc.beat.ndk;

import android.util.Log;

import java.nio.ByteBuffer;

public class NativeHelper {
    static {
        // A load failure is only logged, so the class still initializes and native calls then
        // throw UnsatisfiedLinkError.
        try { System.loadLibrary( "HMSZero_beat" ); } catch( Throwable e ) {
            Log.w( NativeHelper.class.getSimpleName(), e );
        }
    }

    public static native int allocate(int limit); 
    public static native int free(); 
    public static native int prepareTransform(ByteBuffer headBuf, int contentType, int sampleRate, int channelCount);
    public static native int performTransform(ByteBuffer framePcmBuf);
}
