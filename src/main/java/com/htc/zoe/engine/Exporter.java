/*
 * Exporter is the binder-side exporter, and each call goes to a native exporter wrapper that is
 * allocated in the constructor and released through destroy(). The quality level is stored in Java
 * and read only when an export starts, so setQualityLevel must come before startExport to take
 * effect. Pause, resume, cancel and the listener go straight to the native side.
 */
package com.htc.zoe.engine;

import com.htc.zoe.IExporter;
import com.htc.zoe.IExporterListener;
import com.htc.zoe.IScript;

public class Exporter extends IExporter.Stub {

    private static final String TAG = "Zoe";
    private final ZoeService mZoeService;
    private final ExporterWrapper mWrapper;

    /**
     * The default quality of 1 is used until setQualityLevel is called.
     */
    private int mQuality = 1;

    public Exporter(ZoeService zoeService) {
        mZoeService = zoeService;
        mWrapper = ExporterWrapper.New();
    }

    /*package*/void destroy() {
        mWrapper.destroy();
    }

    @Override
    public void setQualityLevel(int quality) {
        mQuality = quality;
    }

    @Override
    public void startExport(IScript script, String targetFilePath) {
        // The script must be this engine's Script, because any other IScript implementation throws
        // ClassCastException at this cast.
        mWrapper.nativeStartExport(((Script)script).getWrapper(), mQuality, targetFilePath);
    }

    @Override
    public void resumeExport() {
        mWrapper.nativeResumeExport();
    }

    @Override
    public void pauseExport() {
        mWrapper.nativePauseExport();
    }

    @Override
    public void cancelExport() {
        mWrapper.nativeCancelExport();
    }

    @Override
    public void setExporterListener(IExporterListener listener) {
        mWrapper.nativeSetExporterListener(listener);
    }

}
