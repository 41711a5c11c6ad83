// Stand-in for the HTC platform SDK's (obfuscated) audio manager wrapper: passes volume-panel parameters to the system volume panel.
package com.htc.a.a.a;

import android.content.Context;

import java.util.HashMap;

public class a {
    private final Context mContext;
    private HashMap<String, Byte> mParameters;

    public a(Context context) {
        mContext = context;
    }

    /** Sets how the next volume panel is shown (screen mode, direction); the plain system panel takes none. */
    public void a(HashMap<String, Byte> parameters) {
        mParameters = parameters;
    }
}
