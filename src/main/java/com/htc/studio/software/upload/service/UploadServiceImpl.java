/*
 * Keeps a registry of StorageClients indexed by factory id. Ids are handed out in order and match
 * the list position, and every call looks up its id first, returning -1 or false when it is
 * unknown.
 */
package com.htc.studio.software.upload.service;

import android.content.Context;
import android.os.Message;
import android.os.Messenger;

import com.htc.studio.software.upload.LogUtil;

import java.util.ArrayList;

public class UploadServiceImpl {
    private int mCurrentFactoryid = 0;

    StorageFactory mStorageFactory;

    public UploadServiceImpl(Context context) {
        mStorageFactory = new StorageFactory(context);
    }

    private ArrayList<StorageClient> mStorageClients = new ArrayList<>();


    private int addFactory(StorageClient factory) {
        int factoryid = mCurrentFactoryid++;
        LogUtil.informS("add factory : " + factoryid);
        // The index always equals the current size, because ids start at 0 and only grow, so this
        // appends. Example: the third factory gets id 2 at index 2.
        mStorageClients.add(factoryid, factory);
        return factoryid;
    }

    private StorageClient getFactory(int factoryid) {
       // unknown ids yield null so callers can report "no such factory"
       if (factoryid < 0 || factoryid >= mStorageClients.size()) {
           return null;
       }
       return mStorageClients.get(factoryid);
    }


    private Message newMessage(int what, int uploadid) {
        return Message.obtain(null, what, uploadid, 0);
    }

    int newFactory(int type, Messenger messenger) {

        LogUtil.debug("creating storage");
        // The type code chooses the backend; StorageFactory handles unknown codes.
        Storage storage = mStorageFactory.newStorage(type);
        if (storage == null) {
            LogUtil.error("failed to create storage");
            return -1;
        }
        StorageClient factory = new StorageClient(storage, messenger);
        return addFactory(factory);
    }

    int newUpload(int factoryid, String pathname, Messenger messenger) {
        StorageClient factory = getFactory(factoryid);
        if (factory == null) {
            LogUtil.warningS("Failed in newUpload, no such factory " + factoryid);
            return -1;
        }
        LogUtil.inform("well receive storage client for new upload");
        // The result is an upload id that is unique only within this factory, so later calls need
        // both ids.
        int result = factory.newUpload(pathname, messenger);

        return result;
    }

    public boolean startUpload(int factoryid, int uploadid) {
        StorageClient factory = getFactory(factoryid);
        if (factory == null) {
            LogUtil.warningS("Failed in startUpload, no such factory " + factoryid);
            return false;
        }
        return factory.startUpload(uploadid);
    }

    public boolean pauseUpload(int factoryid, int uploadid) {
        StorageClient factory = getFactory(factoryid);
        if (factory == null) {
            LogUtil.warningS("Failed in pauseUpload, no such factory " + factoryid);
            return false;
        }
        return factory.pauseUpload(uploadid);
    }

    public boolean cancelUpload(int factoryid, int uploadid) {
        StorageClient factory = getFactory(factoryid);
        if (factory == null) {
            LogUtil.warningS("Failed in cancelUpload, no such factory " + factoryid);
            return false;
        }
        return factory.cancelUpload(uploadid);
    }

    public boolean newToken(int factoryid, String token) {
        StorageClient factory = getFactory(factoryid);
        if (factory == null) {
            LogUtil.warningS("Failed in newToken, no such factory " + factoryid);
            return false;
        }
        // Always returns true once the factory exists; a failed token comes back later as a
        // TOKEN_FAILED message.
        factory.newToken(token);
        return true;
    }
}
