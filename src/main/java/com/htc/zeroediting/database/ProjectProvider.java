/*
 * Serves one SQLite table of projects in project.db through a ContentProvider whose only URI is
 * the project table path. query, insert, update and delete each match the URI, open the database
 * through DatabaseHelper, act on the table, and then notify ContentResolver observers when rows
 * changed. A URI that does not match returns null or 0 without opening the database, and a failure
 * to open it is logged and turned into the same empty result. The table schema comes from the
 * ProjectColumns names in ProjectProviderStore.
 */
package com.htc.zeroediting.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.htc.zeroediting.database.ProjectProviderStore.Project;
import com.htc.zeroediting.database.ProjectProviderStore.Project.ProjectColumns;

public class ProjectProvider extends ContentProvider {

    private static final String DATABASE_NAME = "project.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version, which
     * updateDatabase uses to apply only the missing steps.
     */
    private static final int DATABASE_VERSION = 1;
    private static final int MATCH_PROJECT = 1;
    private static final String VND_SUBTYPE = "vnd.com.htc.zeroediting.provider.project";
    private static final String VND_DIR = "vnd.android.cursor.dir/" + VND_SUBTYPE;
    private static final String VND_ITEM = "vnd.android.cursor.item/" + VND_SUBTYPE;

    static final private String TAG = ProjectProvider.class.getSimpleName();
    /**
     * NO_MATCH is -1, which is why every operation tests match >= 0.
     */
    static final private UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static{
        // Only the bare table path matches; URIs with further segments, such as one with an
        // appended id, get NO_MATCH.
        sUriMatcher.addURI(ProjectProviderStore.AUTHORITY, Project.TAG, MATCH_PROJECT);
    }

    private DatabaseHelper mDatabaseHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d(TAG, "onCreate");
            // A fresh database runs every step from version 0, the same path an upgrade takes.
            updateDatabase(db, 0, DATABASE_VERSION);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d(TAG, "onUpgrade - oldV: " + oldVersion + "  newV: " + newVersion);
            updateDatabase(db, oldVersion, newVersion);
        }

        /**
         * Steps are cumulative; each is guarded by oldVersion below the version that introduced
         * it.
         */
        private void updateDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
            // version 1: Create project table
            if (oldVersion < 1) {
                // _id is a TEXT primary key supplied by callers, so inserting an existing _id is
                // ignored by insert's conflict mode.
                db.execSQL("CREATE TABLE " + Project.TAG + " ("
                        + ProjectColumns._ID + " TEXT PRIMARY KEY, "
                        + ProjectColumns.TITLE + " TEXT, "
                        + ProjectColumns.FROM_APP + " TEXT, "
                        + ProjectColumns.DRAFT_TYPE + " INTEGER, "
                        + ProjectColumns.DATE_ADDED + " INTEGER, "
                        + ProjectColumns.DATE_MODIFIED + " INTEGER, "
                        + ProjectColumns.QUERY_PARAM + "  TEXT, "
                        + ProjectColumns.PROJECT_CONFIG + " TEXT, "
                        + ProjectColumns.ENGINE_SCRIPT + " TEXT"
                        + ");");
            }
        }

        private void createIndex(SQLiteDatabase db, String tableName, String indexName) {
            // Creates an index named index_<column> on that single column of tableName.
            db.execSQL("CREATE INDEX index_" + indexName + " ON " + tableName + "(" + indexName + ");");
        }

    }

    @Override
    public boolean onCreate() {
        // Constructing the helper does not open the file; each operation opens it through
        // getReadableDatabase or getWritableDatabase.
        mDatabaseHelper = new DatabaseHelper(getContext(), DATABASE_NAME, null, DATABASE_VERSION);
        return false;
    }

    @Override
    public String getType(Uri uri) {
        String type = null;
        // Only the project path yields a MIME type, VND_ITEM; every other URI gets null.
        int match = sUriMatcher.match(uri);
        if (match >= 0) {
            switch (match) {
                case MATCH_PROJECT:
                    type = VND_ITEM;
                    break;
                default:
                    // do nothing here
                    break;
            }
        }
        return type;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        int match = sUriMatcher.match(uri);
        if (match >= 0) {
            SQLiteDatabase db = null;
            try {
                // This call may create or upgrade the database; any failure is logged and a null
                // cursor returned.
                db = mDatabaseHelper.getReadableDatabase();
            } catch (Exception e) {
                Log.w(TAG, "query fail", e);
                return cursor;
            }

            switch (match) {
                case MATCH_PROJECT:
                    cursor = db.query(Project.TAG, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                default:
                    // do nothing here
                    break;
            } // end switch

            if (cursor != null) {
                // Observers of the cursor are told to re-query when notifyChange is later called
                // for this URI.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            }
        } // end if

        // return
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri retUri = null;
        int match = sUriMatcher.match(uri);
        if (match >= 0) {
            SQLiteDatabase db = null;
            try {
                db = mDatabaseHelper.getWritableDatabase();
            } catch (Exception e) {
                Log.w(TAG, "insert fail", e);
                return retUri;
            }

            switch (match) {
                case MATCH_PROJECT:
                    // CONFLICT_IGNORE skips a row whose _id already exists, so it is not replaced
                    // and -1 is returned.
                    long rowId = db.insertWithOnConflict(Project.TAG, null, values, SQLiteDatabase.CONFLICT_IGNORE);
                    // rowId is SQLite's internal row id, not the TEXT _id, so the returned URI
                    // ends with that row id.
                    if (rowId >= 0) {
                        retUri = ContentUris.withAppendedId(uri, rowId);
                    }
                    break;
                default:
                    // do nothing here
                    break;
            } // end switch

            if (retUri != null) {// insert success
                // Observers are notified with the new row's URI only when a row was actually
                // inserted.
                notifyChange(retUri);
            } // end if
        } // end if

        // return
        return retUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deleteCount = 0;
        int match = sUriMatcher.match(uri);
        if (match >= 0) {
            SQLiteDatabase db = null;
            try {
                db = mDatabaseHelper.getWritableDatabase();
            } catch (Exception e) {
                Log.w(TAG, "delete fail", e);
                return deleteCount;
            }

            switch (match) {
                case MATCH_PROJECT:
                    // A null selection deletes every row in the table.
                    deleteCount = db.delete(Project.TAG, selection, selectionArgs);
                    break;
                default:
                    // do nothing here
                    break;
            } // end switch

            if (deleteCount > 0) { // at least one item is deleted
                notifyChange(uri);
            } // end if
        } // end if

        // return
        return deleteCount;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int updateCount = 0;
        int match = sUriMatcher.match(uri);
        if (match >= 0) {
            SQLiteDatabase db = null;
            try {
                db = mDatabaseHelper.getWritableDatabase();
            } catch (Exception e) {
                Log.w(TAG, "update fail", e);
                return updateCount;
            }

            switch (match) {
                case MATCH_PROJECT:
                    // Returns the number of rows changed; 0 when no row matched the selection.
                    updateCount = db.update(Project.TAG, values, selection, selectionArgs);
                    break;
                default:
                    // do nothing here
                    break;
            } // end switch

            if (updateCount > 0) { // at least one item is updated
                notifyChange(uri);
            } // end if
        } // end if

        // return
        return updateCount;
    }

    private void notifyChange(Uri uri) {
        // A null observer means every registered observer of the URI is notified.
        getContext().getContentResolver().notifyChange(uri, null);
    }

}
