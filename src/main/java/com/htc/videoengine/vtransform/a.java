package com.htc.videoengine.vtransform;

import com.htc.videoengine.common.Common.CommonException;

/**
 * The names the effects give GlUtil's error check and program builder.
 */
public class a {

    public static void a() throws CommonException {
        GlUtil.checkGlError();
    }

    public static int a(String vertexSource, String fragmentSource) throws CommonException {
        return GlUtil.createProgram(vertexSource, fragmentSource);
    }
}
