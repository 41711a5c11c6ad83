/*
 * Turns a protocol type code into a new Storage. Unknown codes log an error and fall back to
 * TestStorage, so every shown branch returns a non-null object.
 */
package com.htc.studio.software.upload.service;

import android.content.Context;

import com.htc.studio.software.upload.LogUtil;
import com.htc.studio.software.upload.Protocol;

public class StorageFactory {
    private Context context;

    public StorageFactory(Context context) {
        this.context = context;
    }

    Storage newStorage(int type) {
        Storage storage = null;
        switch (type) {
        case Protocol.FACTORY_HTC:
            storage = new HtcStorage(context);
            break;
        case Protocol.FACTORY_VDISK:
            storage = new VDiskStorage(context);
            break;
        case Protocol.FACTORY_GDRIVE:
            storage = new GDriveStorage(context);
            break;
        // The test type and unknown types share one branch; the check only keeps the error log
        // away from the real test type.
        case Protocol.FACTORY_TEST:
        default:
            if (type != Protocol.FACTORY_TEST)
                LogUtil.error("Unknown storage type");
            storage = new TestStorage();
            break;
        }

        return storage;
    }
}
