/*
 * Watches property files on the file system and hands their contents to native code. The static
 * registerListener builds a NativeFileObserver for path plus property, stores it in a table under
 * that joined name and starts it. Each file event rereads the whole file and passes the property
 * name and its text to firePropertyEvent. One eagerly created instance holds the observers and the
 * application context, both guarded by a single lock, and getLocalContents works only after
 * setApplicationContext has stored a context.
 */
package com.htc.fusion.fx;

import android.content.Context;
import android.os.FileObserver;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * FxPropertyManager is a singleton monitoring for changes in certain fusion properties on the file system
 *
 */

public class FxPropertyManager {

    /**
     * Watches the file named by path and property joined with no separator, so path must end with
     * one; for example "/data/fx/" plus "UnlockFPS" watches "/data/fx/UnlockFPS".
     */
    private static class NativeFileObserver extends android.os.FileObserver {
        protected String mPath;
        protected String mPropertyName;

        public NativeFileObserver(String path, String property) {
            super(path + property);
            mPath = path;
            mPropertyName = property;
        }

        public NativeFileObserver(String path, String property, int mask) {
            super(path + property, mask);
            mPath = path;
            mPropertyName = property;
        }

        @Override
        public void onEvent(int event, String path) {
            // The event code and relative path are ignored: every event rereads the whole file, so
            // native code gets the current text, or null when the read fails.
            FxPropertyManager.firePropertyEvent(mPropertyName, FxPropertyManager.getContents(mPath + mPropertyName));
        }
    }

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static FxPropertyManager sInstance = new FxPropertyManager();
    /**
     * Keys are path plus property, so at most one observer exists per watched file.
     */
    private Hashtable<String, FileObserver> mFileObservers = new Hashtable<String, FileObserver>();
    
    private FxPropertyManager() {
    }

    private static FxPropertyManager getInstance() {
        return sInstance;
    }

    /**
     * One lock covers both the context and the observer table.
     */
    private Object mlock = new Object();
    private Context mApplicationContext = null;

    /**
     * The first non-null context is kept. A later call with a different reference is only logged,
     * and a repeat with the same reference does nothing; after a null first call, a later call can
     * still set it.
     */
    private void setContext(Context context) {
        synchronized (mlock) {
            if (mApplicationContext == null) {
                mApplicationContext = context;
            } else if (mApplicationContext != context) {
                Log.e("FxPropertyManager", "setApplicationContext already called and the applicationContext are different!");
            }
        }
    }

    private Context getContext() {
        synchronized (mlock) {
            return mApplicationContext;
        }
    }

    private void registerListener(String id, FileObserver fileObserver) {
        synchronized (mlock) {
            // For a duplicate key the new observer is dropped without being started, and the
            // existing one keeps watching.
            if (mFileObservers.containsKey(id)) {
                Log.e("FxPropertyManager", "An observer is already watching: " + id);
            } else {
                Log.i("FxPropertyManager", "Observing " + id);
                mFileObservers.put(id, fileObserver);
                fileObserver.startWatching();
            }
        }
    }

    private void unregisterListenerInternal(String id) {
        synchronized (mlock) {
            if (!mFileObservers.containsKey(id)) {
                Log.e("FxPropertyManager", "Cannot find observer watching: " + id);
            } else {
                Log.i("FxPropertyManager", "Stop observing " + id);
                // The observer is stopped before removal, so it sends no events once it is out of
                // the table.
                mFileObservers.get(id).stopWatching();
                mFileObservers.remove(id);
            }
        }
    }

    private static native void firePropertyEvent(String propertyName, String args);

    /**
     * Get application context
     * @return application context
     */
    public static Context getApplicationContext() {
        return getInstance().getContext();
    }

    /**
     * Set application context
     * @param context the application context to be set
     */
    public static void setApplicationContext(Context context) {
        getInstance().setContext(context);
    }

    public static native String getPropertyValue(String propertyName);

    /**
     * Builds its key the same way as unregisterListener, so calling both with the same arguments
     * removes the observer.
     */
    protected static void registerListener(String path, String property) {
        // FileObserver.CREATE | FileObserver.MOVED_TO | FileObserver.CLOSE_WRITE
        NativeFileObserver fo = new NativeFileObserver(path, property, 0x188);
        getInstance().registerListener(path + property, fo);
    }

    protected static void unregisterListener(String path, String property) {
        getInstance().unregisterListenerInternal(path + property);
    }

    public static native void registerPropertyCallback(String id, FxPropertyCallback listener);

    /**
     * Rejoins lines with "\n", so line endings become "\n" and a final newline is dropped;
     * "a\r\nb\n" gives "a\nb". An empty file gives null because the first readLine returns null.
     * An exception is logged, and the text gathered before it is returned.
     */
    protected static String getContents(FileInputStream fis) {
        String ret = null;
        try {
            DataInputStream in = new DataInputStream(fis);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine;

            strLine = br.readLine();
            ret = strLine;
            while ((strLine = br.readLine()) != null) {
                ret += "\n" + strLine;
            }
            br.close();
            in.close();
        } catch (Exception e) {
            Log.e("FxPropertyManager", "Error: " + e.getMessage());
        }
        return ret;
    }

    protected static String getContents(String path) {
        String ret = null;
        try {
            FileInputStream fis = new FileInputStream(path);
            ret = getContents(fis);
            fis.close();
        } catch (Exception e) {
            Log.e("FxPropertyManager", "Error: " + e.getMessage());
        }
        return ret;
    }

    /**
     * If no context was set, getApplicationContext returns null; the NullPointerException is
     * caught and logged, and null is returned.
     */
    protected static String getLocalContents(String filename) {
        // reads from the application's private files
        String ret = null;
        try {
            FileInputStream fis = getApplicationContext().openFileInput(filename);
            ret = getContents(fis);
            fis.close();
        } catch (Exception e) {
            Log.e("FxPropertyManager", "Error: " + e.getMessage());
        }
        return ret;
    }

    /**
     * The property name for changing the default Fusion pixel format.
     */
    public static final String OVERRIDE_PIXEL_FORMAT = "ForceFormat";

    /**
     * The property name for reordering Fusion's draw sequence.
     */
    public static final String ENABLE_FRONT_TO_BACK = "EnableFrontToBack";

    /**
     * The property name for unlocking the Fusion frame rate.
     */
    public static final String ENABLE_UNLOCK_FRAMERATE = "UnlockFPS";
}
