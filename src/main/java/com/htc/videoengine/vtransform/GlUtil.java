/*
 * Builds GL objects for the visual transforms on the GL context current on the calling thread.
 * createProgram compiles each shader stage through loadShader, links them and returns the program
 * handle. createTexture allocates an empty texture whose name the caller later passes to
 * deleteTexture. checkGlError turns a pending GL error into an exception.
 */
package com.htc.videoengine.vtransform;

import android.opengl.GLES20;
import android.util.Log;

import com.htc.videoengine.common.Common.CommonException;

/**
 * GL helpers of the visual transform nodes: shader programs, 2D textures and error checks. Each
 * failure is raised as a CommonException carrying the GL error code.
 */
public class GlUtil {

    private static final String TAG = "GlUtil";

    /**
     * glGetError returns and clears one pending error flag, so an error left by an earlier
     * unchecked call is also reported here.
     */
    public static void checkGlError() throws CommonException {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e(TAG, "GL error: 0x" + Integer.toHexString(error));
            throw new CommonException("GL error: 0x" + Integer.toHexString(error), error);
        }
    }

    /**
     * If either shader fails to compile, loadShader throws before any program is created.
     */
    public static int createProgram(String vertexSource, String fragmentSource) throws CommonException {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        checkGlError();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        // The shaders stay attached to the program; deleting them only frees them with it.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        // On a link failure the program is deleted and the method throws with code -1. The
        // driver's info log is read before the delete and goes into the message.
        if (linkStatus[0] != GLES20.GL_TRUE) {
            String info = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new CommonException("Could not link program: " + info, -1);
        }
        return program;
    }

    private static int loadShader(int shaderType, String source) throws CommonException {
        int shader = GLES20.glCreateShader(shaderType);
        checkGlError();
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A zero status means compilation failed: the shader is deleted and the exception names
        // the stage by its GL enum value.
        if (compiled[0] == 0) {
            String info = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new CommonException("Could not compile shader " + shaderType + ": " + info, -1);
        }
        return shader;
    }

    /**
     * An empty 2D texture of the given GL pixel format and size, linear filtered and clamped.
     */
    public static int createTexture(int pixelFormat, int width, int height) throws CommonException {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        // A null data pointer only reserves width by height storage. pixelFormat is passed as both
        // internal format and format, because GLES 2.0 requires the two to match.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, pixelFormat, width, height, 0, pixelFormat,
                GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Binding 0 afterwards keeps later texture calls from changing this texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // One check covers every call above, since error flags stay set until read.
        checkGlError();
        return textures[0];
    }

    public static void deleteTexture(int texture) {
        GLES20.glDeleteTextures(1, new int[] { texture }, 0);
    }
}
