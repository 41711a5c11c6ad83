package com.htc.videohighlights.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.htc.videohighlights.SequentialPickerActivity;
import com.htc.zeroediting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Job 11: "Clips" in the editor opens the sequential picker on the draft's clips; putting them in
 * chronological order and pressing OK hands the new order back to the editor's project.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChooseClipsTest {

    /** The device's media table: three photos taken at 3000, 1000 and 2000 ms. */
    public static class MediaProvider extends ContentProvider {
        static final List<String> COLUMNS = Arrays.asList("_id", "_display_name", "_data", "mime_type", "media_type",
                "datetaken", "date_modified", "orientation", "width", "height", "duration");

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            long[][] photos = {{5, 3000}, {6, 1000}, {7, 2000}};
            for (long[] photo : photos) {
                File file = new File(getContext().getCacheDir(), photo[0] + ".jpg");
                try {
                    file.createNewFile();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                Object[] values = {photo[0], file.getName(), file.getPath(), "image/jpeg", 1, photo[1], 1, 0, 640, 480, 0};
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    int column = COLUMNS.indexOf(projection[i]);
                    row[i] = column >= 0 ? values[column] : null;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void reorderedClipsGoBackToTheEditor() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        MainPageFragment editor = ReopenDraftTest.openDraft("draft-11", "Walk",
                "{\"mUserSelectedUris\":[\"5\",\"6\",\"7\"],\"mIsChronological\":false}");

        editor.handleListViewClick(0);
        ShadowActivity.IntentForResult request = shadowOf(editor.getActivity()).getNextStartedActivityForResult();
        assertEquals(1012, request.requestCode);
        assertEquals(SequentialPickerActivity.class.getName(), request.intent.getComponent().getClassName());

        SequentialPickerActivity picker = Robolectric.buildActivity(SequentialPickerActivity.class, request.intent)
                .create().start().resume().get();
        shadowOf(picker).clickMenuItem(R.id.item_restore_chronological_order);
        findButton(picker.getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(android.R.string.ok))
                .performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        shadowOf(editor.getActivity()).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertArrayEquals(new String[] {"6", "7", "5"}, editor.mPlayer.getVideoProject().getUserSelectedUris());
        assertEquals(true, editor.mPlayer.getVideoProject().isChronological());
    }

    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
