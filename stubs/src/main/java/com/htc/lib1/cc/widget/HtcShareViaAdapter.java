// Stand-in for the HTC Common Control SDK: HtcShareViaAdapter, lists the activities that can take a share intent.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public class HtcShareViaAdapter {
    private final Intent mIntent;
    private final Context mContext;

    public HtcShareViaAdapter(Intent intent, Context context) {
        mIntent = intent;
        mContext = context;
    }

    public List<ResolveInfo> getShareListResolveInfo() {
        return mContext.getPackageManager().queryIntentActivities(mIntent, 0);
    }
}
