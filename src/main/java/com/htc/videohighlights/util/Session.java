/*
 * Pairs a fixed session token with a mutable project reference that starts null.
 */
package com.htc.videohighlights.util;

import com.htc.zeroediting.task.VideoEditorProject;

public class Session {
    
    public final String sessionToken;
    public VideoEditorProject project;
    public Session(String sessionToken) {
        this.sessionToken = sessionToken;
    }
}
