package com.htc.zero.upload;

import android.content.Context;
import android.util.Log;

import com.htc.zero.app.AppValues;
import com.htc.zero.utils.LogHelper;
import com.htc.zero.utils.settings.ZeroSettings;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * This class tracks the upload paths in progress and the brokers waiting on them.
 */
public class UploadMonitor {
    private final String TAG = "[" + AppValues.TAG + "][" + UploadMonitor.class.getSimpleName() + "]";
    
    /** 
     * List of supported storage types.  
     */
    public enum StorageType {
		/**
		 * Settings store the ordinal, so reordering or inserting constants changes the meaning of
		 * saved values. Add new types at the end.
		 */
		UNKNOWN,
		GDRIVE,
		HTC_STORAGE,
		VDISK,
		DROPBOX
    };
    // Paths being uploaded are kept in mQueue. Brokers that ask for a path that is
    // already queued are collected in map, keyed by that path, e.g.
    //map[(media1.jpg, [b1,b2]), (media2.jpg, [b3, b4])]
    BlockingQueue<String> mQueue = new LinkedBlockingQueue<String>(); 
    Map<String, ArrayList<UploadBroker>> map = new ConcurrentHashMap<String, ArrayList<UploadBroker>>();
    /**
     * Created lazily on the first getInstance call.
     */
    private static UploadMonitor mMonitor = null;
    
    private UploadMonitor() {
        
    }
    
    /**
     * To set storage type globally that represents the currently selected storage.
     *
     * @param type the storage type.
     * @param context the context.
     * {@link StorageType}
     */
    public void setStorageType(StorageType type, Context context) {
        ZeroSettings.getInstance(context).setStorageType(type.ordinal());      
    }
    
    /**
     * To get the selected storage type globally.
     *
     * @param context the context.
     * @return the {@link UploadMonitor.StorageType}
     */
    public StorageType getStorageType(Context context) {
        int storageType = ZeroSettings.getInstance(context).getStorageType();
        // A stored ordinal outside the enum's range throws ArrayIndexOutOfBoundsException.
        return StorageType.values()[storageType];
    }
    
    /**
     * To return single instance of UploadMonitor.
     * @return {@link UploadMonitor}
     */
    public static UploadMonitor getInstance() {
        if (mMonitor == null) {
            mMonitor = new UploadMonitor();
        } 
        return mMonitor;
    }
    
    /**
     * To have the broker instance in the memory. When dequeued, it should send to the caller. 
     *
     * @param fileId the upload file path.
     * @param broker the upload obj.
     * @return whether success enqueue or not.
     * <p>
     * {@link CEUploadBroker#fileCreatePostProcessing(String,  String)}
     */
    public synchronized boolean enQueue(String fileId, UploadBroker broker) {
        // Returns true when the path was not queued yet, so this broker should do the upload.
        // Returns false when the path is already queued; the broker is then parked in map until
        // deQueue.
        Log.d(TAG,  LogHelper.getMethodName() + " path:" + fileId);
        boolean bRet = true;
        try {
            if (!mQueue.contains(fileId)) {
                mQueue.put(fileId);
                bRet = true;
            } else {
                bRet = false;
                if (map.containsKey(fileId)) {
                    ArrayList<UploadBroker> list = map.get(fileId);
                    // A broker that asks again for the same path is added again.
                    list.add(broker);
                    Log.d(TAG,  LogHelper.getMethodName() + " updating map item(" + 
                            fileId.substring(fileId.lastIndexOf("/") + 1) + ", " + list.size() + ")");
                } else {
                    ArrayList<UploadBroker> list = new ArrayList<UploadBroker>();
                    list.add(broker);
                    map.put(fileId, list);
                    Log.d(TAG,  LogHelper.getMethodName() + " adding map item(" + 
                            fileId.substring(fileId.lastIndexOf("/") + 1) + ", " + list.size() + ")");
                }
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        Log.d(TAG,  LogHelper.getMethodName() + " queue size:" + mQueue.size() + ", map size:" + map.size() + 
                ", enqueued:" + bRet);
        return bRet; 
    }
    
    /**
     * To remove the broker list at mQueue. At the same time, remove the corresponding broker 
     * list at the map.
     *
     * @param fileId the upload file path.
     * @return the list of {@link UploadBroker}
     * @see {@link CEUploadBroker#fileUploadPostProcessing(String,  Upload)}
     */
    public synchronized ArrayList<UploadBroker> deQueue(String fileId) {
        Log.d(TAG,  LogHelper.getMethodName() + " path:" + fileId);
        ArrayList<UploadBroker> list = null;
        if (fileId == null) {
             return list;
        }
        // Returns the brokers that waited on this path. The first broker, which got true from
        // enQueue, is not in the list. The result is null when none waited or fileId is null.
        boolean bRet = mQueue.remove(fileId);
        list = map.remove(fileId);
        // A size of -1 in the log means no broker was waiting.
        int size = list == null? -1:list.size();
        Log.d(TAG,  LogHelper.getMethodName() + " queue size:" + mQueue.size() + ", map size:" + map.size() + 
                " dequeued:" + bRet + ", brokers:" + size);
        return list;
    }
}
