// Stand-in for the HTC Common Control SDK: HtcShareActivity, the share-target chooser.
package com.htc.lib1.cc.app;

import android.app.Activity;
import android.content.Intent;

public class HtcShareActivity {

    public static void startActivityForResult(Intent intent, int requestCode, Activity activity) {
        activity.startActivityForResult(Intent.createChooser(intent, null), requestCode);
    }
}
