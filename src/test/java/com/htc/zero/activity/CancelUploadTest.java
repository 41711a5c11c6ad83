/*
 * Both tests build ConfirmCancelShareActivity with a feed_id extra, click Yes on its dialog, and
 * read the started-service queue for the ShareService intent, skipping the others. The second test
 * builds two confirmations and answers only the first dialog shown. It then checks that the cancel
 * carries that activity's feed id, 7, and not the newer 8.
 */
package com.htc.zero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.htc.zero.TriedDevice;
import com.htc.zero.services.ShareService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The upload notification opens ConfirmCancelShareActivity; Yes asks ShareService to
 * cancel that feed's upload, and the activity closes with its dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class CancelUploadTest {

    @Test
    public void yesSendsCancelUploadForTheFeed() {
        TriedDevice.setUp();
        Intent launch = new Intent().putExtra("feed_id", 7);
        ConfirmCancelShareActivity activity =
                Robolectric.buildActivity(ConfirmCancelShareActivity.class, launch).setup().get();
        // Lets the activity show its dialog before Yes is clicked.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent service = shadowOf(activity).getNextStartedService();
        // Steps through the started services until one targets ShareService.
        while (!ShareService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(activity).getNextStartedService(); // past the app's BI log service
        }
        assertEquals("com.htc.zero.CANCEL_UPLOAD", service.getAction());
        // -1 is the default, so an intent without feed_id fails this check.
        assertEquals(7, service.getIntExtra("feed_id", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void yesOnTheOlderOfTwoConfirmationsCancelsItsOwnFeed() {
        TriedDevice.setUp();
        ConfirmCancelShareActivity older = Robolectric.buildActivity(ConfirmCancelShareActivity.class,
                new Intent().putExtra("feed_id", 7)).setup().get();
        Robolectric.buildActivity(ConfirmCancelShareActivity.class, new Intent().putExtra("feed_id", 8)).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // The first dialog shown belongs to the older activity, the one with feed 7.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent service = shadowOf(older).getNextStartedService();
        while (!ShareService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(older).getNextStartedService();
        }
        assertEquals(7, service.getIntExtra("feed_id", -1));
    }
}
