/*
 * Sets the build's manufacturer to "Other" and launches ZeroMainActivity with the package's launch
 * intent. It then checks that the main activity starts OverlayActivity and finishes. The overlay
 * built from that intent must show a description containing the phrase and the link text, and must
 * finish when OK is pressed.
 */
package com.htc.zero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.htc.zero.R;
import com.htc.zero.TriedDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/**
 * On a device that is not supported, the launcher opens OverlayActivity and ends; its
 * notice explains it with a link, and OK closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class NonHtcNoticeTest {

    @Test
    public void noticeShowsTheMessageAndOkCloses() {
        Application app = TriedDevice.setUp();
        // the device's maker is what this job is about
        ShadowBuild.setManufacturer("Other");
        // This is the same intent the home-screen launcher sends, so the main activity goes
        // through its normal start-up path.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ZeroMainActivity main = Robolectric.buildActivity(ZeroMainActivity.class, launch).setup().get();
        // Reads the one activity the main activity started during setup.
        Intent notice = shadowOf(main).getNextStartedActivity();
        assertEquals(OverlayActivity.class.getName(), notice.getComponent().getClassName());
        assertTrue(main.isFinishing());

        OverlayActivity activity = Robolectric.buildActivity(OverlayActivity.class, notice).setup().get();
        // Runs work posted to the main looper during setup, so any text that is set later is in
        // place before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        TextView description = activity.findViewById(R.id3.non_htc_description);
        String text = description.getText().toString();
        assertTrue(text, text.contains("supported devices"));
        // The link text is a separate string resource, and the description must embed it.
        assertTrue(text, text.contains(activity.getString(R.string2.non_htc_link_text)));

        // The OK button alone is expected to finish the overlay.
        activity.findViewById(R.id3.non_htc_ok_button).performClick();
        assertTrue(activity.isFinishing());
    }
}
