/*
 * Runs the gallery create path end to end across real activities: the dispatcher's picker request
 * is built into a CollaboratorSelectActivity, its grid is clicked, and the picker's result intent
 * is replayed into the dispatcher. The editor the dispatcher then starts is opened with
 * ReopenDraftTest helpers, its clip count is checked, and it is saved. The test then polls the
 * project provider until a row appears. Media seeding, polling and saving come from
 * GeneratePreviewTest, ReopenDraftTest and SaveDraftTest.
 */
package com.htc.videohighlights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Checkable;
import android.widget.GridView;

import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.videohighlights.fragment.GeneratePreviewTest;
import com.htc.videohighlights.fragment.MainPageFragment;
import com.htc.videohighlights.fragment.ReopenDraftTest;
import com.htc.zero.TriedDevice;
import com.htc.zeroediting.R;
import com.htc.zeroediting.database.ProjectProviderStore;
import com.htc.zeroediting.task.SaveDraftTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/**
 * The home page's "+" opens the gallery picker through DispatcherActivity; the picked items
 * open the editor as a new highlight, which "Done" then "Save draft" stores under a draft id of its
 * own.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateFromGalleryTest {

    @Test
    public void pickedItemsOpenTheEditorAndSaveUnderADraftId() throws Exception {
        Application app = TriedDevice.setUp();
        // The camera roll is seeded before the picker loads, since the grid wait below expects
        // exactly three items.
        GeneratePreviewTest.cameraRoll(app);
        Intent add = new Intent().setClassName(app, DispatcherActivity.class.getName()).putExtra("KEY_DIRECT_TO_PICKER", 0);
        DispatcherActivity dispatcher = Robolectric.buildActivity(DispatcherActivity.class, add).create().get();
        ShadowActivity.IntentForResult pick = shadowOf(dispatcher).getNextStartedActivityForResult();
        CollaboratorSelectActivity picker = Robolectric.buildActivity(CollaboratorSelectActivity.class, pick.intent)
                .create().start().resume().get();
        GridView grid = (GridView) picker.findViewById(R.id.content_view);
        // Waits until all three items are listed and the third one's checkbox already reads
        // checked, so the click below adds a second pick instead of racing the grid's load.
        ReopenDraftTest.idleUntil(() -> grid.getCount() == 3
                && ((Checkable) grid.getAdapter().getView(2, null, grid).findViewById(R.id.chk_dark)).isChecked());
        grid.getAdapter().getView(1, null, grid).performClick(); // one more beside the pick the new project comes with
        ArrayList<View> ok = new ArrayList<View>();
        // OK is found by the platform's localized "OK" text in the picker's window, and the first
        // match is clicked.
        picker.getWindow().getDecorView().findViewsWithText(ok, app.getString(android.R.string.ok), View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        // The picker's own result intent is handed to the dispatcher, joining the two activities
        // as the system would.
        shadowOf(dispatcher).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        MainPageFragment editor = ReopenDraftTest.openEditor(shadowOf(dispatcher).getNextStartedActivity());
        // "Clips (2)" is the item already checked plus the one clicked, 1 + 1 = 2.
        assertEquals("Clips (2)", ((HtcListItem2LineText) ReopenDraftTest.row(editor, 1).findViewById(R.id.text1)).getPrimaryText());

        SaveDraftTest.save(editor);
        String[] id = new String[1];
        // The lambda assigns as it polls, so id[0] holds the first non-null id when idleUntil
        // returns; the one-element array is what lets the lambda write it.
        ReopenDraftTest.idleUntil(() -> (id[0] = latestDraftId(app)) != null);
        // The id doubles as the failure message, so a wrong prefix shows the actual value.
        assertTrue(id[0], id[0].startsWith("ZeroDraft:"));
    }

    /**
     * Returns the _ID of the provider's last row in default order, or null when the query gives no
     * cursor or no rows; try-with-resources closes the cursor when there is one.
     */
    private static String latestDraftId(Context context) {
        try (Cursor cursor = context.getContentResolver().query(ProjectProviderStore.Project.getContentUri(),
                new String[] {ProjectProviderStore.Project.ProjectColumns._ID}, null, null, null)) {
            return cursor != null && cursor.moveToLast() ? cursor.getString(0) : null;
        }
    }
}
