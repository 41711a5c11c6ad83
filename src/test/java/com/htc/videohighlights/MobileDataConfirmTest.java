/*
 * Builds MobileNetworkConfirmActivity twice in one test so that the second launch sees what the
 * first stored. The first run answers its dialog with the checkbox ticked and OK; ShadowDialog is
 * then reset, so a null latest dialog proves the second run showed none.
 */
package com.htc.videohighlights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CompoundButton;

import com.htc.zero.TriedDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Before downloading assets on mobile data the user is asked; "don't ask again"
 * with OK is remembered, so the next request is confirmed without a dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileDataConfirmTest {

    @Test
    public void okWithDontAskAgainIsRemembered() {
        TriedDevice.setUp();
        MobileNetworkConfirmActivity first = Robolectric.buildActivity(MobileNetworkConfirmActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ((CompoundButton) dialog.findViewById(com.htc.zeroediting.R.id.dlg_chkbox)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work posted by the click runs before the result code is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
        assertTrue(first.isFinishing());

        // Without this reset the first dialog would still be the latest one, and the assertNull
        // below could not pass.
        ShadowDialog.reset();
        MobileNetworkConfirmActivity second = Robolectric.buildActivity(MobileNetworkConfirmActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
        // The static check reads the remembered choice through the second activity's context.
        assertTrue(MobileNetworkConfirmActivity.isMobileNetworkConfirmed(second));
    }
}
