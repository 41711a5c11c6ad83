/*
 * Stores submitted weight entries in an SQLite table and returns them either as raw rows or as one
 * computed rank per media id. Insert stamps each entry with the current time. A weights query
 * merges a fid's entries through Weight.sum, scores the fid with rank, and saves the run time in
 * Settings, so a later query that is not "all" covers only fids with entries since then. The
 * helper and settings are static, shared by every instance and created lazily by db(), which must
 * run before settings is read.
 */
package com.htc.zero.engine.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;

import com.htc.zero.engine.Settings;
import com.htc.zero.engine.weight.UserContext;
import com.htc.zero.engine.weight.Weight;

import java.util.ArrayList;

/**
 * Holds the weight entries apps submit (source, fid, weight type, value) and turns them into ranks:
 * import inserts or lists entries, weights/all and weights/new give (_id, rank) per media id.
 */
public class WeightProvider extends ContentProvider {

    public static final String AUTHORITY = "com.htc.zero.engine.provider.weight";
    /**
     * Stays null until db() runs. query reads it through settings(), which calls db() first.
     */
    public static Settings settings;

    private static final int IMPORT = 1;
    private static final int IMPORT_FAV = 2;
    private static final int WEIGHTS = 3;
    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sMatcher.addURI(AUTHORITY, "import", IMPORT);
        sMatcher.addURI(AUTHORITY, "import/fav", IMPORT_FAV);
        // Matches any single segment. Only "all" loads every entry, and any other segment, such as
        // "new", starts from the last run.
        sMatcher.addURI(AUTHORITY, "weights/*", WEIGHTS);
    }

    /**
     * Shared by every provider instance and created once, under db()'s lock.
     */
    private static DbHelper sHelper;

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, "sbx_weights.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE import (_id INTEGER PRIMARY KEY AUTOINCREMENT, source INTEGER, fid INTEGER,"
                    + " weight INTEGER, value TEXT, time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Synchronized, so concurrent first calls create only one helper. It also fills settings,
     * which is why settings() calls it.
     */
    private static synchronized SQLiteDatabase db(Context context) {
        if (sHelper == null) {
            sHelper = new DbHelper(context.getApplicationContext());
        }
        if (settings == null) {
            settings = Settings.getInstance(context);
        }
        return sHelper.getWritableDatabase();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * The merged weights of every media id with entries since since, keyed by id. Entries of one
     * type are merged in order, so the newest value wins.
     */
    private static SparseArray<ArrayList<Weight>> load(Context context, long since) {
        SparseArray<ArrayList<Weight>> result = new SparseArray<ArrayList<Weight>>();
        // The subquery selects fids with an entry at or after since, and the outer query then
        // loads all of their entries. For example, if the last run was at 200 and fid 7 has
        // entries at 100 and 300, both rows load.
        Cursor c = db(context).rawQuery("SELECT fid, weight, value FROM import WHERE fid IN"
                + " (SELECT fid FROM import WHERE time >= ?) ORDER BY _id", new String[] { String.valueOf(since) });
        try {
            while (c.moveToNext()) {
                int fid = (int) c.getLong(0);
                ArrayList<Weight> current = result.get(fid);
                if (current == null) {
                    current = new ArrayList<Weight>();
                    result.put(fid, current);
                }
                // Each row reaches Weight.sum as its type, this fid's list so far, and a
                // one-element list holding the row's value.
                ArrayList<String> mods = new ArrayList<String>();
                mods.add(c.getString(2));
                Weight.sum(c.getInt(1), current, mods);
            }
        } finally {
            // Runs in finally, so the cursor is closed even when merging throws.
            c.close();
        }
        return result;
    }

    public static SparseArray<ArrayList<Weight>> cache(Context context) {
        // Long.MIN_VALUE satisfies time >= ? for every row, so every fid is loaded.
        return load(context, Long.MIN_VALUE);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // IMPORT_FAV and unmatched URIs store nothing and return null.
        if (sMatcher.match(uri) != IMPORT) {
            // favorites come from the gallery, which this device does not have
            return null;
        }
        // Copies the values so the caller's object is not changed, and any time the caller
        // supplies is overwritten.
        ContentValues cv = new ContentValues(values);
        cv.put("time", System.currentTimeMillis());
        long id = db(getContext()).insert("import", null, cv);
        // insert returns -1 on failure. Otherwise the row id is appended, for example
        // .../import/42.
        return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (sMatcher.match(uri)) {
        case IMPORT:
            return db(getContext()).query("import", projection, selection, selectionArgs, null, null, sortOrder);
        case WEIGHTS:
            boolean all = "all".equals(uri.getLastPathSegment());
            // A null value means no earlier run, so every entry is loaded.
            Long last = settings(getContext()).getLastRun().get("weights");
            long since = all || last == null ? Long.MIN_VALUE : last;
            // Taken before loading, so entries inserted during this computation have a time of at
            // least now and are picked up next run.
            long now = System.currentTimeMillis();
            SparseArray<ArrayList<Weight>> weights = load(getContext(), since);
            // One UserContext is reused, with currentId set to each media id before it is ranked.
            UserContext userContext = new UserContext(getContext());
            MatrixCursor ranks = new MatrixCursor(new String[] { "_id", "rank" });
            for (int i = 0; i < weights.size(); i++) {
                userContext.currentId = weights.keyAt(i);
                ranks.addRow(new Object[] { weights.keyAt(i), rank(weights.keyAt(i), weights.valueAt(i), userContext) });
            }
            // A query on "all" also advances the last-run time.
            settings.getLastRun().put("weights", now);
            settings.save();
            return ranks;
        // IMPORT_FAV also ends here.
        default:
            Log.w("ShoeBox_LGG", "unknown uri " + uri);
            return null;
        }
    }

    private static Settings settings(Context context) {
        // Called only for its side effect of initializing settings.
        db(context);
        return settings;
    }

    /**
     * Mean of the enabled weights' scores, each counted by its weight. A media with no enabled
     * weight ranks 0.
     */
    static float rank(long id, ArrayList<Weight> weights, UserContext userContext) {
        float sum = 0;
        int total = 0;
        for (Weight w : weights) {
            float e = w.enable(id, userContext);
            // Negative scores and non-positive weights are skipped. For example, (1, weight 3),
            // (0.5, weight 1) and (-1, weight 2) give 3.5 / 4 = 0.875.
            if (e < 0 || w.getWeight() <= 0)
                continue;
            sum += e * w.getWeight();
            total += w.getWeight();
        }
        return total == 0 ? 0 : sum / total;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The selection is passed through, and a null selection deletes every row.
        if (sMatcher.match(uri) != IMPORT)
            return 0;
        return db(getContext()).delete("import", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
