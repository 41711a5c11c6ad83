/*
 * Persists a queue of task bundles as a properties XML file and rebuilds it; the three methods are
 * synchronized on the helper, so a save, load or delete never interleaves with another.
 */
package com.htc.trimslow.utils;

import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Keeps the task queue of an editor service in a file of the app (e.g. "trim_tasks.xml"). The
 * plain values of each task bundle are stored as strings ("index.key"); loadQueue gives them back
 * as string extras.
 */
public class TaskSavingHelper {
    private static final String TAG = TaskSavingHelper.class.getSimpleName();
    private final File mFile;

    public TaskSavingHelper(Context context, String fileName) {
        mFile = new File(context.getFilesDir(), fileName);
    }

    public synchronized void saveQueue(List<Bundle> queue) {
        // An empty queue removes the file rather than writing an empty one, so loadQueue then
        // returns an empty list.
        if (queue.isEmpty()) {
            deleteQueue();
            return;
        }
        Properties props = new Properties();
        for (int i = 0; i < queue.size(); i++) {
            Bundle bundle = queue.get(i);
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                // Other value types, such as nested bundles or parcelables, are dropped and do not
                // come back from loadQueue.
                if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                    props.setProperty(i + "." + key, String.valueOf(value));
                }
            }
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(mFile);
            props.storeToXML(out, null);
        } catch (IOException e) {
            Log.w(TAG, "cannot save task queue: " + e.getMessage());
        } finally {
            CommonUtils.close(out);
        }
    }

    public synchronized ArrayList<Bundle> loadQueue() {
        ArrayList<Bundle> queue = new ArrayList<Bundle>();
        if (!mFile.exists()) {
            return queue;
        }
        Properties props = new Properties();
        InputStream in = null;
        try {
            in = new FileInputStream(mFile);
            props.loadFromXML(in);
        } catch (IOException e) {
            Log.w(TAG, "cannot load task queue: " + e.getMessage());
            // A file that cannot be read or parsed yields an empty queue.
            return queue;
        } finally {
            CommonUtils.close(in);
        }
        for (String name : props.stringPropertyNames()) {
            int dot = name.indexOf('.');
            // The index is the text before the first dot, so a key containing dots, like "0.a.b",
            // keeps "a.b" as its name.
            int index = Integer.parseInt(name.substring(0, dot));
            // Pads with empty bundles up to the index, since names come back unordered; for
            // example, index 2 read first adds bundles 0, 1 and 2.
            while (queue.size() <= index) {
                queue.add(new Bundle());
            }
            queue.get(index).putString(name.substring(dot + 1), props.getProperty(name));
        }
        return queue;
    }

    public synchronized void deleteQueue() {
        if (mFile.exists() && !mFile.delete()) {
            Log.w(TAG, "cannot delete " + mFile);
        }
    }
}
