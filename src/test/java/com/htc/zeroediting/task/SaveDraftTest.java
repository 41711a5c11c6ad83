/*
 * Checks how drafts are saved. One test opens draft-15 and types a title into the first row's
 * title field. It saves through save() and polls the provider until the stored title matches, then
 * checks that the draft type is ZERO_DRAFT. save() clicks the done control and picks the first
 * item of the dialog that follows, after checking that this item reads "Save draft". The other
 * test saves the same ID twice through ProjectProviderHelper. The second save must replace the
 * title, keep dateAdded and move dateModified forward.
 */
package com.htc.zeroediting.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.htc.videohighlights.fragment.MainPageFragment;
import com.htc.videohighlights.fragment.ReopenDraftTest;
import com.htc.zero.TriedDevice;
import com.htc.zeroediting.R;
import com.htc.zeroediting.database.ProjectProviderStore;
import com.htc.zeroediting.util.ProjectProviderHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/** A title typed in the editor is in the draft that "Done" then "Save draft" stores. */
@RunWith(RobolectricTestRunner.class)
public class SaveDraftTest {

    @Test
    public void typedTitleIsInTheSavedDraft() throws Exception {
        MainPageFragment editor = ReopenDraftTest.openDraft("draft-15", "Beach", "{\"mUserSelectedUris\":[\"5\",\"6\"]}");
        Context context = editor.getActivity().getApplication();

        ((EditText) ReopenDraftTest.row(editor, 0).findViewById(R.id.add_title_input)).setText("Sunset walk");
        save(editor);
        // save() does not wait for the write, so the test polls loadProject until the typed title
        // is stored.
        ReopenDraftTest.idleUntil(() -> "Sunset walk".equals(ProjectProviderHelper.loadProject(context, "draft-15").title));

        ProjectProviderHelper.ProjectRecord record = ProjectProviderHelper.loadProject(context, "draft-15");
        assertEquals("Sunset walk", record.title);
        assertEquals(ProjectProviderStore.DraftType.ZERO_DRAFT, record.draftType);
    }

    /** Taps the editor's "Done" and picks "Save draft". */
    public static void save(MainPageFragment editor) {
        ArrayList<View> done = new ArrayList<View>();
        editor.getActivity().getWindow().getDecorView().findViewsWithText(done,
                editor.getString(R.string.menu_save), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        done.get(0).performClick();
        AlertDialog saveChange = ShadowAlertDialog.getLatestAlertDialog();
        // The text of item 0 is checked before the click, so a changed menu order fails here
        // instead of setting off another action.
        assertEquals("Save draft", ((ListView) shadowOf(saveChange).getView()).getAdapter().getItem(0).toString());
        ((ListView) shadowOf(saveChange).getView()).performItemClick(null, 0, 0);
    }

    @Test
    public void savingAgainKeepsTheDateAdded() throws Exception {
        Application context = TriedDevice.setUp();
        // saveProject returns true on success. The first call creates the row whose dateAdded is
        // kept below.
        assertTrue(ProjectProviderHelper.saveProject(context, "draft-2", "One", 1, null, "{}", null));
        long added = ProjectProviderHelper.loadProject(context, "draft-2").dateAdded;
        // The 5 ms pause keeps the two saves from sharing a timestamp, which the strict
        // dateModified > added check needs.
        Thread.sleep(5);
        assertTrue(ProjectProviderHelper.saveProject(context, "draft-2", "Two", 1, null, "{}", null));

        ProjectProviderHelper.ProjectRecord record = ProjectProviderHelper.loadProject(context, "draft-2");
        assertEquals("Two", record.title);
        // An unchanged dateAdded shows that the second save updated the row and did not replace it
        // with a new one.
        assertEquals(added, record.dateAdded);
        assertTrue(record.dateModified > added);
    }
}
