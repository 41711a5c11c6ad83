/*
 * Static helpers around one shared Engine2Adapter that computes stabilization motion data, plus
 * color format checks and reading and writing that data in video files. The expected order is
 * startEngine, then preprocessBuffer for each frame, then writeMotionData to merge the result into
 * an output file, then finishPreprocess, which discards the engine. The engine lives in a single
 * static field, so a second startEngine replaces the one already running.
 */
package com.htc.trimslow.engine;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.util.Pair;

import com.htc.lib1.media.zoe.HtcZoeExtractor;
import com.htc.trimslow.utils.DLog;
import com.htc.trimslow.utils.HtcZoeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;

public class MorphoUtil {
    private static final String TAG = MorphoUtil.class.getSimpleName();
    private static Engine2Adapter mEngine = null;

    /**
     * True for 1920x1080 frames in the QCOM YVU420 semi-planar format, or for any size in standard
     * YUV420 semi-planar or planar. For example, 1280x720 in the QCOM format returns false.
     */
    public static final boolean isMorphoSupportColorFormat( int width , int height, int colorFormat ){
        int VideoStabResolutionDecoderWidth = 1920;
        int VideoStabResolutionDecoderHeight = 1080;

        boolean ret = ( ( width == VideoStabResolutionDecoderWidth && height == VideoStabResolutionDecoderHeight && //check current resolution
                        colorFormat == MediaCodecUtil.COLOR_QCOM_FormatYVU420SemiPlanar) //check current color format
                        ||
                ( colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar || colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar ) );
        Log.i(TAG, "isMorphoSupportColorFormat(" + width + "," + height + "," + colorFormat+") " );
        return ret;
    }

    /**
     * Returns the given size unchanged; colorFormat only appears in the log.
     */
    public static final Pair<Integer, Integer> getMediaDecoderResolution( int width , int height, int colorFormat ){
        Pair<Integer, Integer> ret = Pair.create( width, height );

        Log.i(TAG,"getMediaDecoderResolution("+ width + "," + height + "," + colorFormat+") = " + ret.first.toString()+","+ret.second.toString() );
        return ret;
    }

    public static void startEngine( Context context, int width, int height, int stepW, int stepH, int motionInfoEvery, int scaleFactorCROP ){
        DLog.d(TAG, "startEngine+++++");

        // Replaces any engine left from an earlier session.
        mEngine = new Engine2Adapter( context );

        DLog.d(TAG, "initializePreprocess+++++");
        mEngine.initializePreprocessEx(width, height, stepW, stepH, motionInfoEvery, 1 );
        DLog.d(TAG, "initializePreprocess-----");

        mEngine.setMode( 0 );

        mEngine.setRollingShutterCoeff( 100, scaleFactorCROP );
        mEngine.setVerticalViewAngle( 45.0 );
        mEngine.setUnreliableLevel( 0);
        mEngine.setNoMovementLevel( 0 );

        //enable preprocess!!
        mEngine.startPreprocess();
        DLog.d(TAG, "startEngine-----");
    }

    public static void preprocessBuffer( ByteBuffer buf, int timeStamp ){
        //feed preprocess buffer!!
        if( mEngine != null ) mEngine.preprocessEx(buf, timeStamp, System.currentTimeMillis() );
    }

    public static void writeMotionData( String opFilePath, int isVideoOrAudio, int nal_u_type, ParcelFileDescriptor sourcePfd ){
        DLog.d(TAG, "writeMotionData+++++");
        // Uses mEngine without a null check, so this must run after startEngine and before
        // finishPreprocess. Nothing is merged if the engine returns no data.
        ByteBuffer mBufferData = mEngine.getPreprocessData();
        if( mBufferData != null ) {
            DLog.d(TAG, "motion data length = " + mBufferData.capacity());
            HtcZoeUtil.mergeUserData(opFilePath, getByteArray(mBufferData), isVideoOrAudio, nal_u_type, sourcePfd);
        }
        DLog.d(TAG, "writeMotionData-----");
    }

    public static void finishPreprocess(){
        // finish preprocess!!
        if( mEngine != null ) mEngine.finishPreprocess();
        // Clearing the field turns later preprocessBuffer calls into no-ops.
        mEngine = null;
    }

    //===========================
    public static ByteBuffer getMotionData( String path ) {
        // Reads the motion-data block from the file at path into a direct buffer. Any exception is
        // logged and yields null.
        Log.d(TAG, "getMotionData+++++");
        ByteBuffer mBufferData = null;
        try {
            HtcZoeExtractor mExtractor = new HtcZoeExtractor();
            mExtractor.setDataSource( path );
            byte [] mBuf = mExtractor.extractHtcDataByIndexAsByteArray("SVMD", 0 );
            mBufferData = ByteBuffer.allocateDirect( mBuf.length );
            mBufferData.put( mBuf );
            // Rewinds after put so readers start at the first byte.
            mBufferData.rewind();
            Log.d(TAG, "mBufferData: " + mBufferData );
            mExtractor.release();
            Log.d(TAG, "getMotionData-----");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getMotionData Error");
            mBufferData = null;
        }
        return mBufferData;
    } // end of getMotionData

    /**
     * Copies the bytes between position and limit of an array-backed buffer, leaving the buffer's
     * position untouched. Buffers without an accessible array, such as direct ones, give null.
     */
    public static byte [] getByteArray( ByteBuffer bBuf ){
        byte [] rBuf = null;
        if ( bBuf.hasArray() ) {
            rBuf = Arrays.copyOfRange(bBuf.array(), bBuf.arrayOffset() + bBuf.position(), bBuf.arrayOffset() + bBuf.limit());
        }
        return rBuf;
    } // end of getByteArray

    /**
     * Writes buf from its position to its limit into path plus the .motion suffix, replacing
     * earlier content. Every error is swallowed, including the one raised while closing when
     * opening failed and the channel stayed null.
     */
    private static void createMotionFile(String path,ByteBuffer buf) {
        FileOutputStream fileOutputStream = null;
        FileChannel fileChannel = null;

        File file = new File( path + ".motion");
        if (!file.exists()) {
            try{
                file.createNewFile();
            }catch(Exception e){e.printStackTrace();}
        }

        File dest = new File(file.getParent(), file.getName());
        try {
            fileOutputStream = new FileOutputStream(dest);
            fileChannel = fileOutputStream.getChannel();
            fileChannel.write(buf);
        } catch (Exception e) {
        } finally {
            try {
                fileChannel.close();
                fileOutputStream.close();
            } catch (Exception e1) {
                // ignore
            }
        }
    } // end of createMotionFile
    //===========================
    public static boolean enablePaddingYUV( int colorFormat ){
        // Padding is enabled only for the QCOM YVU420 semi-planar format, the one
        // isMorphoSupportColorFormat accepts only at 1920x1080.
        return colorFormat == MediaCodecUtil.COLOR_QCOM_FormatYVU420SemiPlanar;
    } // end of enablePaddingYUV

}
