package com.htc.trimslow.service;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The task queue of a VideoEditorService, keyed by input path in the order the tasks were added.
 * Every change is written through the service's TaskSavingHelper, so a service that is killed can
 * report its unfinished tasks when it starts again.
 */
class TaskQueueMap extends LinkedHashMap<String, Bundle> {
    private final VideoEditorService mService;

    TaskQueueMap(VideoEditorService service) {
        mService = service;
    }

    @Override
    public Bundle put(String key, Bundle value) {
        Bundle old = super.put(key, value);
        save();
        return old;
    }

    @Override
    public Bundle remove(Object key) {
        Bundle old = super.remove(key);
        save();
        return old;
    }

    private void save() {
        if (mService.mTaskSavingHelper != null) {
            mService.mTaskSavingHelper.saveQueue(new ArrayList<Bundle>(values()));
        }
    }
}
