package com.htc.zero.logdata;

import com.htc.zero.library.collaborate.CollaborateEvent;

/**
 * Told the stored copy of a collaboration, read by
 * CollaborationHelper.getCollaborateEventByCollaborateIdInBackground (null when none is stored).
 */
public interface OnCollaborateEventUpdateListener {

    void onCollaborateEventUpdate(CollaborateEvent event);
}
