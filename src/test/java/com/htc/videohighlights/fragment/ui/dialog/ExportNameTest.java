/*
 * The test opens a draft and makes the export storage report free space through the StatFs shadow.
 * It presses Done, found by its content description, and chooses item 1, then the first entry of
 * the quality dialog titled export_quality_3. It reaches the file-name dialog, empties the name,
 * presses OK twice and drains every started service to find the ADD_TASK intent carrying the
 * offered name.
 */
package com.htc.videohighlights.fragment.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.htc.videohighlights.fragment.MainPageFragment;
import com.htc.videohighlights.fragment.ReopenDraftTest;
import com.htc.zeroediting.R;
import com.htc.zeroediting.export.Constants;
import com.htc.zeroediting.export.ExportService;
import com.htc.zeroediting.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;

/**
 * The file name step of "Done": OK on an emptied name keeps the dialog open with the
 * offered name back in place; OK then queues the export under that name.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportNameTest {

    @Test
    public void emptyNameKeepsTheDialogOpenWithTheOfferedName() throws Exception {
        MainPageFragment editor = ReopenDraftTest.openDraft("draft-16", "Park", "{\"mUserSelectedUris\":[\"5\",\"6\"]}");
        Context context = editor.getActivity().getApplication();
        // Registers 100000 total, free and available blocks for the export storage path, so StatFs
        // queries on it report space.
        ShadowStatFs.registerStats(FileUtils.getExportStorage(), 100000, 100000, 100000);
        ArrayList<View> done = new ArrayList<View>();
        // The Done button is matched by a content description equal to the menu_save string.
        editor.getActivity().getWindow().getDecorView().findViewsWithText(done,
                context.getString(R.string.menu_save), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        done.get(0).performClick();
        tapItem(ShadowAlertDialog.getLatestAlertDialog(), 1); // save draft and video
        // Polls until the latest dialog is the quality dialog, identified by its title.
        ReopenDraftTest.idleUntil(() -> context.getString(R.string.export_quality_3).equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        AlertDialog quality = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Standard quality", ((ListView) shadowOf(quality).getView()).getAdapter().getItem(0).toString());
        tapItem(quality, 0);
        ReopenDraftTest.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != quality);

        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = (EditText) name.findViewById(R.id.edit_export_file_name);
        // The offered name is kept so the test can check that it is put back after the empty OK
        // and then used for the export.
        String offered = field.getText().toString();
        field.setText("");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK on an empty name must leave the dialog showing.
        assertTrue(name.isShowing());
        assertEquals(offered, field.getText().toString());

        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ReopenDraftTest.idleUntil(() -> !name.isShowing());
        Intent add = null;
        // Every started service is popped, and the last ADD_TASK intent is kept.
        for (Intent started; (started = shadowOf(editor.getActivity().getApplication()).getNextStartedService()) != null; ) {
            if (ExportService.TaskType.ADD_TASK == started.getSerializableExtra(Constants.KEY_TASK_TYPE)) {
                add = started;
            }
        }
        assertNotNull(add);
        assertEquals(offered, add.getBundleExtra(Constants.KEY_BUNDLE).getString(Constants.KEY_EXPORT_FILE_NAME));
    }

    private static void tapItem(AlertDialog dialog, int position) {
        ((ListView) shadowOf(dialog).getView()).performItemClick(null, position, position);
    }
}
