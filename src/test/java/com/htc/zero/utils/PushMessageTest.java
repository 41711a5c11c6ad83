/*
 * Sends GCM-style RECEIVE broadcasts through the ordered broadcast path and checks the
 * notifications the app posts. A FOLLOWING_YOU push should give a notification whose text names
 * the follower and whose tap opens ProfileActivity. Two COLLABORATE pushes should give one
 * notification per collaboration, with the first keeping its own share id.
 */
package com.htc.zero.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.htc.zero.TriedDevice;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A push that someone follows me arrives from GCM for this app; the push client hands its
 * payload to the app's PushMessageReceiver, which shows the "following you" notification.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void followingPushShowsNotification() {
        Context context = TriedDevice.setUp();
        // The category and "__apps" both name the app package, and the message type is
        // FOLLOWING_YOU. The sender's first and last names form the notification text.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.htc.zero")
                .putExtra("__apps", "com.htc.zero").putExtra("message", "FOLLOWING_YOU")
                .putExtra("sender", "u7").putExtra("FirstName", "Bob").putExtra("LastName", "Lee");

        context.sendOrderedBroadcast(push, null);
        // Idling the main looper lets the receivers of the ordered broadcast run before the
        // notification is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the hash code of the message type string, so every FOLLOWING_YOU
        // push shares one id.
        Notification notification = shadowOf(nm).getNotification("FOLLOWING_YOU".hashCode());
        assertNotNull(notification);
        assertEquals("Bob Lee is following you",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("com.htc.zero.activity.ProfileActivity",
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void eachRemixNotificationOpensItsOwnShare() {
        Context context = TriedDevice.setUp();
        // Two COLLABORATE pushes are sent, c1 with remix s1 and c2 with remix s2, and the looper
        // is idled after each.
        for (String n : new String[] {"1", "2"}) {
            context.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.htc.zero")
                    .putExtra("__apps", "com.htc.zero").putExtra("message", "COLLABORATE")
                    .putExtra("id", "c" + n).putExtra("remix", "s" + n).putExtra("collaborator", "Bob"), null);
            shadowOf(Looper.getMainLooper()).idle();
        }

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is Math.abs of the collaboration id's hash. Reading c1's notification after c2's
        // push shows the second push did not overwrite its share id.
        Notification first = shadowOf(nm).getNotification(Math.abs("c1".hashCode()));
        assertNotNull(first);
        assertEquals("s1", shadowOf(first.contentIntent).getSavedIntent().getStringExtra("share_id"));
    }
}
