/*
 * Keeps ranked media and their groupings in one SQLite database with three tables. ranks holds
 * media rows, groups holds one row per group type and id, and members links media ids to groups
 * with a per-group rank. The UriMatcher routes each call: the bare rank path reads and writes
 * ranks directly, while collection and group paths become SQL over groups and members, filtered by
 * type and, for a group path, by id. Query builds a raw join whose positional arguments must be
 * appended in the same order as their placeholders, before the caller's selection arguments.
 */
package com.htc.zero.engine.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The Shoebox rank table: one row per media id (copied from the media store by MediaTypeExtract,
 * ranked by RankTask), and collections of groups over it. rank/<collection>[/<group id>] joins
 * each media row with its group of that collection ("memory" or a numeric group type): g_id, g_rank
 * and the group details gd_*, hl_cnt. Query flags: withNull keeps media in no group, cover keeps the
 * best ranked media of each group, newEvents=from;to keeps groups updated in that span.
 */
public class RankProvider extends ContentProvider {

    public static final String AUTHORITY = "com.htc.zero.engine.provider.rank";
    public static final String HAS_RANK_QUERY = "rank IS NOT NULL";
    /**
     * Group type of the "memory" collection.
     */
    public static final int MEMORY = 2;

    private static final String TAG = "ShoeBox_LGG";
    private static final int RANK = 1;
    private static final int COLLECTION = 2;
    private static final int GROUP = 3;
    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sMatcher.addURI(AUTHORITY, "rank", RANK);
        sMatcher.addURI(AUTHORITY, "rank/*", COLLECTION);
        sMatcher.addURI(AUTHORITY, "rank/*/#", GROUP);
    }

    private SQLiteOpenHelper mHelper;

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, "sbx_rank.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE ranks (_id INTEGER PRIMARY KEY, rank REAL, media_type INTEGER,"
                    + " orientation INTEGER, mime_type TEXT, datetaken INTEGER, _data TEXT, latitude REAL,"
                    + " longitude REAL, height INTEGER, width INTEGER, m_group INTEGER, source_type INTEGER,"
                    + " htc_media_type INTEGER, similarity_id INTEGER, signature BLOB)");
            // The composite key makes group ids unique within a type, which the CONFLICT_REPLACE
            // insert relies on.
            db.execSQL("CREATE TABLE groups (g_typ INTEGER, g_id INTEGER, gd_title TEXT, gd_start INTEGER,"
                    + " gd_end INTEGER, gd_lat REAL, gd_lng REAL, gd_size INTEGER, gd_rank REAL, hl_cnt INTEGER,"
                    + " gd_last_update INTEGER, PRIMARY KEY (g_typ, g_id))");
            // The unique pair lets a media id belong to at most one group per type. Inserting it
            // into another group of the same type replaces, and so moves, its old membership.
            db.execSQL("CREATE TABLE members (g_typ INTEGER, g_id INTEGER, g_r_id INTEGER, g_rank REAL,"
                    + " UNIQUE (g_typ, g_r_id) ON CONFLICT REPLACE)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        mHelper = new DbHelper(getContext());
        return true;
    }

    /**
     * For example, rank/memory/7 gives type "2", while rank/5 gives type "5".
     */
    private static String type(Uri uri) {
        String collection = uri.getPathSegments().get(1);
        return "memory".equals(collection) ? String.valueOf(MEMORY) : collection;
    }

    /**
     * For example, first {"2","7"} with more {"x"} gives {"2","7","x"}. A null more returns first
     * as it is.
     */
    private static String[] args(String[] first, String[] more) {
        if (more == null) {
            return first;
        }
        ArrayList<String> all = new ArrayList<String>(Arrays.asList(first));
        all.addAll(Arrays.asList(more));
        return all.toArray(new String[all.size()]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        int match = sMatcher.match(uri);
        if (match == RANK) {
            return db.query("ranks", projection, selection, selectionArgs, null, null, sortOrder);
        }
        // NO_MATCH is -1, so any path that is not a rank path ends here.
        if (match < 0) {
            Log.w(TAG, "[Rank] unknown uri " + uri);
            return null;
        }
        ArrayList<String> args = new ArrayList<String>();
        args.add(type(uri));
        // The inner join keeps only media that are in a group of this type. withNull makes it a
        // LEFT join, which keeps the other media with null group columns.
        StringBuilder sql = new StringBuilder("SELECT ")
                .append(projection == null ? "*" : TextUtils.join(",", projection))
                .append(" FROM ranks ").append(uri.getQueryParameter("withNull") != null ? "LEFT " : "")
                .append("JOIN (SELECT m.g_r_id AS r_id, m.g_rank AS g_rank, g.* FROM members m JOIN groups g")
                .append(" ON g.g_typ = m.g_typ AND g.g_id = m.g_id WHERE g.g_typ = ?");
        if (match == GROUP) {
            sql.append(" AND g.g_id = ?");
            args.add(uri.getLastPathSegment());
        }
        String events = uri.getQueryParameter("newEvents");
        if (events != null) {
            // The value must be two numbers joined by ';'. For example, "100;200" keeps groups
            // whose gd_last_update is from 100 through 200 inclusive.
            String[] span = events.split(";");
            sql.append(" AND g.gd_last_update BETWEEN ? AND ?");
            args.add(span[0]);
            args.add(span[1]);
        }
        // WHERE 1 lets every later filter start with AND.
        sql.append(") grp ON grp.r_id = ranks._id WHERE 1");
        if (uri.getQueryParameter("cover") != null) {
            // The correlated subquery picks the member of the row's group with the highest
            // ranks.rank, and LIMIT 1 breaks ties arbitrarily. For ungrouped rows kept by
            // withNull, the subquery yields NULL, so they drop out.
            sql.append(" AND ranks._id = (SELECT m2.g_r_id FROM members m2 JOIN ranks r2 ON r2._id = m2.g_r_id")
                    .append(" WHERE m2.g_typ = grp.g_typ AND m2.g_id = grp.g_id ORDER BY r2.rank DESC LIMIT 1)");
        }
        // Parentheses keep an OR in the caller's selection from escaping the AND chain.
        if (!TextUtils.isEmpty(selection)) {
            sql.append(" AND (").append(selection).append(')');
        }
        if (!TextUtils.isEmpty(sortOrder)) {
            sql.append(" ORDER BY ").append(sortOrder);
        }
        // The arguments go in placeholder order: type, then group id, then span bounds, then the
        // caller's arguments.
        return db.rawQuery(sql.toString(), args(args.toArray(new String[args.size()]), selectionArgs));
    }

    /**
     * A media row is updated in place when its id is known, so its rank and groups stay. A group
     * row takes its members from g_r_id, a comma list of media ids.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int match = sMatcher.match(uri);
        if (match == RANK) {
            Long id = values.getAsLong("_id");
            // getAsLong returns null when _id is absent. An update that touches no row falls
            // through to a plain insert, and a failed insert yields -1, which ends up in the
            // returned uri.
            if (id == null || db.update("ranks", values, "_id = ?", new String[] { String.valueOf(id) }) == 0) {
                id = db.insert("ranks", null, values);
            }
            return Uri.withAppendedPath(uri, String.valueOf(id));
        }
        if (match != COLLECTION) {
            return null;
        }
        // Works on a copy, so the caller's values keep their g_r_id.
        ContentValues group = new ContentValues(values);
        String members = group.getAsString("g_r_id");
        group.remove("g_r_id");
        group.put("g_typ", type(uri));
        // REPLACE overwrites every column of an existing group with the same type and id. Columns
        // missing from values become null, and the old members stay.
        db.insertWithOnConflict("groups", null, group, SQLiteDatabase.CONFLICT_REPLACE);
        if (members != null) {
            // For example, "4,9,,12" adds 4, 9 and 12; empty pieces are skipped. A non-numeric
            // piece throws NumberFormatException after the group row is already written.
            for (String member : members.split(",")) {
                if (member.length() > 0) {
                    ContentValues row = new ContentValues();
                    row.put("g_typ", type(uri));
                    row.put("g_id", group.getAsLong("g_id"));
                    row.put("g_r_id", Long.parseLong(member));
                    db.insert("members", null, row);
                }
            }
        }
        return Uri.withAppendedPath(uri, group.getAsString("g_id"));
    }

    /**
     * On groups, g_r_id with g_rank (two comma lists in the same order) set the members' adjusted
     * ranks; the other values go to the group rows.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int match = sMatcher.match(uri);
        if (match == RANK) {
            return db.update("ranks", values, selection, selectionArgs);
        }
        if (match < 0) {
            return 0;
        }
        // Removing both lists leaves only group columns for the groups update below.
        ContentValues group = new ContentValues(values);
        String ids = group.getAsString("g_r_id");
        String ranks = group.getAsString("g_rank");
        group.remove("g_r_id");
        group.remove("g_rank");
        String where = match == GROUP ? "g_typ = ? AND g_id = ?" : "g_typ = ?";
        String[] whereArgs = match == GROUP ? new String[] { type(uri), uri.getLastPathSegment() }
                : new String[] { type(uri) };
        if (ids != null && ranks != null) {
            String[] id = ids.split(",");
            String[] rank = ranks.split(",");
            // Pairs are matched by position, and extra entries in the longer list are ignored. For
            // example, ids "3,8" with ranks "0.5,0.9,0.1" set 3 to 0.5 and 8 to 0.9.
            for (int i = 0; i < id.length && i < rank.length; i++) {
                ContentValues row = new ContentValues();
                row.put("g_rank", Float.parseFloat(rank[i]));
                // Scoped by the uri's type and group, so the same media's rank in other
                // collections is untouched.
                db.update("members", row, where + " AND g_r_id = ?", args(whereArgs, new String[] { id[i] }));
            }
        }
        // When only member ranks were given, 0 is returned even if member rows changed; the count
        // covers group rows only.
        if (group.size() == 0) {
            return 0;
        }
        if (!TextUtils.isEmpty(selection)) {
            where += " AND (" + selection + ")";
        }
        return db.update("groups", group, where, args(whereArgs, selectionArgs));
    }

    /**
     * On one group, a selection (on g_r_id) removes those members; without one the group goes.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int match = sMatcher.match(uri);
        if (match == RANK) {
            return db.delete("ranks", selection, selectionArgs);
        }
        if (match < 0) {
            return 0;
        }
        String where = match == GROUP ? "g_typ = ? AND g_id = ?" : "g_typ = ?";
        String[] whereArgs = match == GROUP ? new String[] { type(uri), uri.getLastPathSegment() }
                : new String[] { type(uri) };
        // Here the selection applies to members columns such as g_r_id, and the group row itself
        // stays.
        if (match == GROUP && !TextUtils.isEmpty(selection)) {
            return db.delete("members", where + " AND (" + selection + ")", args(whereArgs, selectionArgs));
        }
        // Members are deleted first with the same filter, so removing a whole collection leaves no
        // orphan links. Media rows in ranks are never deleted through these paths.
        db.delete("members", where, whereArgs);
        return db.delete("groups", where, whereArgs);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is declared for any path.
        return null;
    }
}
