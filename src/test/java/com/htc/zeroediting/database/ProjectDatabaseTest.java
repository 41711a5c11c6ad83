/*
 * Exercises the project content provider through the resolver that TriedDevice.setUp() yields. A
 * row inserted at the project content URI must come back from a query by _ID with its title, draft
 * type and date added. An insert and a query on another path under the same authority must both
 * give null.
 */
package com.htc.zeroediting.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.htc.zero.TriedDevice;
import com.htc.zeroediting.database.ProjectProviderStore.Project.ProjectColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The project table behind content://com.htc.zeroediting.provider.project/project. */
@RunWith(RobolectricTestRunner.class)
public class ProjectDatabaseTest {

    @Test
    public void insertedProjectIsQueriedBack() {
        ContentResolver resolver = TriedDevice.setUp().getContentResolver();
        ContentValues values = new ContentValues();
        // The ID is a string, and the query below selects by that same string "p1".
        values.put(ProjectColumns._ID, "p1");
        values.put(ProjectColumns.TITLE, "Trip");
        values.put(ProjectColumns.DRAFT_TYPE, ProjectProviderStore.DraftType.ZERO_DRAFT);
        values.put(ProjectColumns.DATE_ADDED, 1000L);
        assertNotNull(resolver.insert(ProjectProviderStore.Project.getContentUri(), values));

        // The projection's order sets the column indexes read below: _ID at 0, title at 1, draft
        // type at 2 and date added at 3.
        Cursor cursor = resolver.query(ProjectProviderStore.Project.getContentUri(),
                new String[] { ProjectColumns._ID, ProjectColumns.TITLE, ProjectColumns.DRAFT_TYPE,
                        ProjectColumns.DATE_ADDED }, ProjectColumns._ID + "=?", new String[] { "p1" }, null);
        // Exactly one row matches "p1", so the insert stored one row and the selection argument
        // was bound to _ID.
        assertEquals(1, cursor.getCount());
        assertTrue(cursor.moveToFirst());
        assertEquals("Trip", cursor.getString(1));
        assertEquals(ProjectProviderStore.DraftType.ZERO_DRAFT, cursor.getInt(2));
        assertEquals(1000L, cursor.getLong(3));
        cursor.close();
    }

    @Test
    public void otherUrisOfTheAuthorityMatchNothing() {
        ContentResolver resolver = TriedDevice.setUp().getContentResolver();
        Uri other = Uri.parse("content://" + ProjectProviderStore.AUTHORITY + "/other");
        ContentValues values = new ContentValues();
        values.put(ProjectColumns._ID, "p2");
        // An unmatched path gives null from insert and, on the next line, null from query, rather
        // than throwing.
        assertNull(resolver.insert(other, values));
        assertNull(resolver.query(other, null, null, null, null));
    }
}
