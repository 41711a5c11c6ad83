package com.htc.zero.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.htc.zero.TriedDevice;
import com.htc.zero.utils.DelayPostHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Job 31: when the server has finished a share, DELAY_POST takes the share's saved post info out of
 * the delay-post store; with no social network picked it shows the "posted" notification under the
 * share's notification id.
 */
@RunWith(RobolectricTestRunner.class)
public class DelayPostTest {

    @Test
    public void finishedShareWithoutDestinationsShowsCompleteNotification() throws Exception {
        Context context = TriedDevice.setUp();
        DelayPostHelper.PostInfo info = new DelayPostHelper.PostInfo();
        info.setShareId("s1");
        info.setCollaborateId("c1");
        info.setShareDest(new ArrayList<String>());
        new DelayPostHelper(context).saveDelayPostInfo(info, 12);

        Intent intent = new Intent("com.htc.zero.DELAY_POST").putExtra("share_id", "s1");
        Robolectric.buildService(ShareService.class, intent).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 400 && shadowOf(nm).getNotification(12) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNotNull(shadowOf(nm).getNotification(12));
        assertFalse(new DelayPostHelper(context).isInDB("s1"));
    }
}
