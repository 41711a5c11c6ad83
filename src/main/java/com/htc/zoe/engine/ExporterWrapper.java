/*
 * Java handle for a native exporter. Exporter gets one through New(), and each control method maps
 * to one native call.
 */
package com.htc.zoe.engine;

import com.htc.zoe.IExporterListener;

class ExporterWrapper extends KuatoBaseWrapper {

    protected ExporterWrapper(int weakId, int weakType, boolean isNativeAlloc) {
        super(weakId, weakType, isNativeAlloc);
    }

    /*package*/static native ExporterWrapper New();

    /**
     * The quality argument is the value Exporter has stored, which is 1 unless changed.
     */
    native void nativeStartExport(ScriptWrapper script, int quality, String filename);

    native void nativeResumeExport();

    native void nativePauseExport();

    native void nativeCancelExport();

    native void nativeSetExporterListener(IExporterListener listener);

}
