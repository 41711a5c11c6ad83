package com.htc.trimslow.engine;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.util.Log;

import com.galvetec.app.hyperlapse.engine.Engine2;

import java.nio.ByteBuffer;

/**
 * Wrapper of Engine v2. Depending on the color format, calls are forwarded
 * either to the Ex functions or to the plain (v1) functions of the engine.
 */
@SuppressWarnings("unused")
public class Engine2Adapter {

    static String TAG = Engine2Adapter.class.getSimpleName();
    final private Engine2 mEngine;
    /**
     * Set by the color format last passed to initializePreprocessEx or initializeEx. Every method
     * with a plain twin reads it, so both init calls and all later calls have to use the same
     * format.
     */
    private boolean mbUsingEx;

    /**
     * working modes and detection accuracies passed to the engine
     */
    public static final int MODE_SOFT = 0;
    public static final int MODE_HYBRID = 1;
    public static final int MODE_HARD = 2;
    public static final int ACCURACY_HIGH = 0;
    public static final int ACCURACY_MIDDLE = 1;
    public static final int ACCURACY_LOW = 2;

    public Engine2Adapter(Context context) {
        Log.i(TAG, "Engine2Adapter");
        mEngine = new Engine2(context);
        // Until an init method runs, all calls go to the Ex functions.
        mbUsingEx = true;
    }

    /**
     * check whether to use the Ex functions or the plain functions
     *
     * @param colorFormat 19 (COLOR_FormatYUV420Planar): plain functions,
     *                    others: Ex functions
     */
    private void setUsingEx(int colorFormat) {
        // Only this exact value selects the plain functions. Every other format, semi-planar ones
        // included, selects Ex.
        if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
            mbUsingEx = false;
            Log.i(TAG, "setUsingEx no Ex");
        } else {
            Log.i(TAG, "setUsingEx Ex");
            mbUsingEx = true;
        }
    }

    /**
     * initialize engine preprocess.
     *
     * @param input_width         [IN]: width in pixel of input image
     * @param input_height        [IN]: height in line of input image
     * @param crop_width          [IN]: width in pixel of crop region
     * @param crop_height         [IN]: height in line of crop region
     * @param colorFormat         [IN]: color format
     * @param face_detect_quality [IN]: detect accuracy
     */
    public final void initializePreprocessEx(int input_width, int input_height,
                                             int crop_width, int crop_height, int colorFormat,
                                             int face_detect_quality) {
        Log.i(TAG, "[initializePreprocessEx]" + "width = " + input_width + " height = " + input_height + " decWidth = "
                + crop_width + " decHeight = " + crop_height + " format = " + colorFormat + " accuracy = "
                + face_detect_quality);
        // This must come before the branch, which reads the flag it sets.
        setUsingEx(colorFormat);
        if (mbUsingEx) {
            mEngine.initializePreprocessEx(input_width, input_height,
                    crop_width, crop_height, colorFormat, face_detect_quality);
        } else {
            // The plain function takes no crop size, so crop_width and crop_height are dropped on
            // this path.
            mEngine.initializePreprocess(input_width, input_height,
                    colorFormat, face_detect_quality);
        }
    }

    /**
     * data passed into engine in preprocess.
     *
     * @param image          [IN]: buffer of image
     * @param rs_line_time   [IN]: only used by the plain function
     * @param original_index [IN]: passed to both functions
     */
    public final void preprocessEx(ByteBuffer image, int rs_line_time, long original_index) {
        if (mbUsingEx) {
            mEngine.preprocessEx(image, original_index);
        } else {
            mEngine.preprocess(image, rs_line_time, original_index);
        }
    }

    /**
     * initialize engine
     *
     * @param startBuffer  [IN]: buffer of first frame
     * @param input_width  [IN]: width in pixel of input image
     * @param input_height [IN]: height in line of input image
     * @param crop_width   [IN]: width in pixel of crop region
     * @param crop_height  [IN]: height in line of crop region
     * @param ex_param1    [IN]: only used by the Ex function
     * @param ex_param2    [IN]: only used by the Ex function
     * @param colorFormat  [IN]: color format
     * @param accuracy     [IN]: detect accuracy. ACCURACY_HIGH/ACCURACY_MIDDLE/ACCURACY_LOW
     */
    public final void initializeEx(ByteBuffer startBuffer, int input_width, int input_height,
                                   int crop_width, int crop_height, int ex_param1, int ex_param2,
                                   int colorFormat, int accuracy) {
        setUsingEx(colorFormat);
        Log.i(TAG, "initializeEx " + mbUsingEx);
        if (mbUsingEx) {
            mEngine.initializeEx(startBuffer, input_width, input_height,
                    crop_width, crop_height, ex_param1, ex_param2, colorFormat, accuracy);
        } else {
            mEngine.initialize(startBuffer, input_width, input_height,
                    crop_width, crop_height, colorFormat, accuracy);
        }
    }

    /**
     * get matrix for indicated frame.
     *
     * @param matrix_dat  [OUT]: matrix for the output frame
     * @param frame_index [IN]: frame number need to be estimated
     */
    public final void getMatrixEx(float[] matrix_dat, int frame_index) {
        if (mbUsingEx) {
            mEngine.getMatrixEx(matrix_dat, frame_index);
        } else {
            mEngine.getMatrix(matrix_dat, frame_index);
        }
    }

    /**
     * process 1 image.
     *
     * @param image_buf    [IN]: buffer of input frame
     * @param dst          [OUT]: buffer of output frame
     * @param correct_flag [IN]: distortion correction flag
     * @param angle        [IN]: only used by the plain function
     */
    public final int processEx(ByteBuffer image_buf, ByteBuffer dst, int correct_flag, int angle) {
        // The engine's return value is passed through unchanged on both paths.
        return mbUsingEx ? mEngine.processEx(image_buf, dst, correct_flag) : mEngine.process(image_buf, dst, correct_flag, angle);
    }

    /**
     * set rolling shutter coefficients.
     *
     * @param coeff1 [IN]: rolling shutter coeff 1
     * @param coeff2 [IN]: rolling shutter coeff 2
     */
    public final void setRollingShutterCoeff(int coeff1, int coeff2) {
        // This setter and the lifecycle calls below reach the engine the same way whatever the
        // flag holds.
        mEngine.setRollingShutterCoeff(coeff1, coeff2);
    }

    /**
     * set image stabilization effect level.
     *
     * @param parameter [IN]: fix level
     */
    public final void setFixLevel(int parameter) {
        mEngine.setFixLevel(parameter);
    }

    /**
     * change the working mode of the engine.
     *
     * @param mode [IN]: MODE_HARD/MODE_SOFT/MODE_HYBRID
     */
    public final void setMode(int mode) {
        mEngine.setMode(mode);
    }

    /**
     * start engine
     */
    public final void start() {
        mEngine.start();
    }

    /**
     * start preprocess
     */
    public final void startPreprocess() {
        mEngine.startPreprocess();
    }

    /**
     * get preprocess data which is in engine.
     */
    public final ByteBuffer getPreprocessData(){
        return mEngine.getPreprocessData();
    }

    /**
     * get frame number of this video.
     *
     * @return frame number
     */
    public final int getFrameNum() {
        return mEngine.getFrameNum();
    }

    /**
     * finish engine
     */
    public final void finish() {
        mEngine.finish();
    }

    /**
     * finish preprocess
     */
    public final void finishPreprocess() {
        mEngine.finishPreprocess();
    }

    /**
     * set camera vertical view angle (in degrees)
     *
     * @param verticalViewAngle
     */
    public final void setVerticalViewAngle(double verticalViewAngle) {
        mEngine.setVerticalViewAngle(verticalViewAngle);
    }

    /**
     * Set the level to control a threshold of operating the tracker.
     *
     * @param unreliableLevel [IN]: unreliable level
     */
    public final void setUnreliableLevel(int unreliableLevel) {
        mEngine.setUnreliableLevel(unreliableLevel);
    }

    /**
     * Set the level to control a threshold of checking no movement.
     *
     * @param noMovementLevel [IN]: no movement level
     */
    public final void setNoMovementLevel(int noMovementLevel) {
        mEngine.setNoMovementLevel(noMovementLevel);
    }
}
