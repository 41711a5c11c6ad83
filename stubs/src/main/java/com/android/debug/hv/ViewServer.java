// Stand-in for ViewServer (hierarchy-viewer server): no server is started, as on a non-debuggable build.
package com.android.debug.hv;

import android.app.Activity;
import android.content.Context;

public class ViewServer {
    private static ViewServer sServer;

    public static synchronized ViewServer get(Context context) {
        if (sServer == null) {
            sServer = new ViewServer();
        }
        return sServer;
    }

    public void addWindow(Activity activity) {
    }

    public void removeWindow(Activity activity) {
    }

    public void setFocusedWindow(Activity activity) {
    }
}
