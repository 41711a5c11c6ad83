/*
 * Runs the home activity twice in one Robolectric process to check that declining the usage-data
 * agreement lasts. The first launch must start the agreement dialog activity; the test builds that
 * activity, presses the negative button and waits for it to finish. It then clears the helper's
 * static shown flag, drains the recorded service and activity starts, and reruns the application's
 * onCreate to act like a new process. The second launch must start no activity, and a BI event
 * sent after it must start no service with the add-log action.
 */
package com.htc.zero.bi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.htc.zero.activity.ZeroMainActivity;
import com.htc.zero.app.AppValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

/**
 * The first resume asks for the usage-data agreement; a decline is kept, so after a restart
 * the app neither asks again nor stores a BI log.
 */
@RunWith(RobolectricTestRunner.class)
public class BiAgreementTest {

    @Test
    public void declinedAgreementHoldsAfterARestart() {
        // A tried device, but the agreement not yet answered: that is what this job is about.
        Application app = RuntimeEnvironment.getApplication();
        ShadowBuild.setManufacturer("HTC");
        // The permissions in AppValues.sPermissions are granted before setup, so the first launch
        // runs with all of them held.
        shadowOf(app).grantPermissions(AppValues.sPermissions);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try (ActivityController<ZeroMainActivity> main =
                Robolectric.buildActivity(ZeroMainActivity.class, launch).setup()) {
            // Robolectric records a started activity instead of running it, so the test reads the
            // intent here and builds the dialog activity itself.
            Intent ask = shadowOf(app).getNextStartedActivity();
            assertNotNull("agreement asked", ask);
            assertEquals(BiAgreementHelper.BiAgreementDialog.class.getName(), ask.getComponent().getClassName());

            BiAgreementHelper.BiAgreementDialog dialogActivity =
                    Robolectric.buildActivity(BiAgreementHelper.BiAgreementDialog.class, ask).setup().get();
            // The dialog activity shows an AlertDialog during setup, and the shadow returns the
            // latest one shown.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // Work the click posts to the main looper runs only when the looper is idled, so this
            // comes before the finishing check.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(dialogActivity.isFinishing());
        }

        // restart: a new process has fresh statics and runs the application's start again
        ReflectionHelpers.setStaticField(BiAgreementHelper.class, "sDialogHasShowed", false);
        // These empty loops drain the intents the first launch recorded, so the checks below see
        // only what the second launch starts.
        while (shadowOf(app).getNextStartedService() != null) {
        }
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        // This reruns the application's start, as a new process would, and leaves the stored
        // agreement answer in place.
        app.onCreate();

        try (ActivityController<ZeroMainActivity> main =
                Robolectric.buildActivity(ZeroMainActivity.class, launch).setup()) {
            assertNull("not asked again", shadowOf(app).getNextStartedActivity());
            BiUtils.sendBiData("session", "feed_mine", "onResume");
            Intent started;
            // Each service the send started is checked, and one with the add-log action would mean
            // the decline was ignored.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                assertNotEquals("no log stored", "com.htc.BiLogClient.ACTION_ADD_LOG", started.getAction());
            }
        }
    }
}
