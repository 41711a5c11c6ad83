/*
 * Applies service reports to its UploadImpl. Progress and status arrive in arg1 and fire listener
 * callbacks, while the URL and extras are only stored, with no callback.
 */
package com.htc.studio.software.upload.client;

import android.os.Handler;
import android.os.Message;

import com.htc.studio.software.upload.LogUtil;
import com.htc.studio.software.upload.Protocol;

class UploadImpl$UploadHander extends Handler {
    final UploadImpl upload;
    
    /**
     * No Looper is given, so the handler binds to the Looper of the thread that builds it.
     * UploadImpl must therefore be created on a thread that has a Looper, and reports are handled
     * on that thread.
     */
    UploadImpl$UploadHander(UploadImpl _upload) {
        upload = _upload;
    }
    
    @Override
    public void handleMessage(Message msg) {
        LogUtil.informS(Protocol.showMessage(msg));
        switch(msg.what) {        
        case Protocol.UPLOAD_PROGRESS:
            upload.mProgress = msg.arg1;
            upload.reportProgress();
            break;
        case Protocol.UPLOAD_STATUS:
            upload.mStatus = msg.arg1;
            upload.reportStatus();
            break;
        case Protocol.UPLOAD_URL:
            upload.mUrl = msg.getData().getString("url");
            break;
        case Protocol.UPLOAD_EXTRA_INFO:
            upload.mExtras = msg.getData();
            break;
        default:
            super.handleMessage(msg);
        }
    }        
}
