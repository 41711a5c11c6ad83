/*
 * Copies image and video rows from the media store into the Shoebox rank table. Each row gets a
 * media type code and a group id, and weight rows are queued for favorites and for rows with a
 * non-negative type. A run reads either every row (full comparison) or only rows modified since
 * the saved import time. It walks them in order, classifying each through the gif, burst, ZOE v2
 * and ZOE v1 checks, where the first match wins. In full-comparison mode a second cursor over the
 * rank table is merged by _id, so rank rows without a media row are deleted and unchanged ones
 * skipped. Queued operations go out in batches through commit, which also advances the saved
 * import time.
 */
package com.htc.zero.engine.logic.sync;

import android.annotation.TargetApi;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.htc.lib1.mediamanager.MediaManagerStore;
import com.htc.zero.Profile;
import com.htc.zero.Shoebox;
import com.htc.zero.engine.Task;
import com.htc.zero.engine.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Runs as a Task whose execute does one media store pass. The pending operation lists and
 * zoe_v2_time are instance fields that outlive a pass. The MTState grouping map is created fresh
 * for every pass.
 */
public class MediaTypeExtract extends Task {
    /**
     * Version one ZOE still names: IMAG, four digits, _ZOE, three digits and an optional _SHOT,
     * for example IMAG0012_ZOE003_SHOT.jpg.
     */
    private static final Pattern ZOE1 = Pattern.compile("IMAG\\d\\d\\d\\d_ZOE\\d\\d\\d(_SHOT)?\\.jpg");
    private static final Pattern ZOE1V = Pattern.compile("IMAG\\d\\d\\d\\d_ZOEVIDEO\\.mp4");
    /**
     * Matched against the text after the last _ZOE in the full path, so 003_SHOT.jpg qualifies but
     * 003.jpg does not.
     */
    private static final Pattern ZOE1_JPG = Pattern.compile("\\d\\d\\d_SHOT\\.jpg");
    /**
     * Matched against the part after /ZOE_, so /DCIM/ZOE_0001.mp4 leaves 0001.mp4, which matches.
     */
    private static final Pattern ZOE2_MP4 = Pattern.compile("\\d\\d\\d\\d\\.mp4");
    private static final Pattern ZOE2_JPG = Pattern.compile("\\d\\d\\d\\d\\.jpg");

    /**
     * Rank table inserts and deletes awaiting commit; with pendingWeightOps they are applied and
     * cleared every 100 rows and once at the end of the pass.
     */
    private final ArrayList<ContentProviderOperation> pendingOps = new ArrayList<ContentProviderOperation>(10);
    private final ArrayList<ContentProviderOperation> pendingWeightOps = new ArrayList<ContentProviderOperation>(10);
    /**
     * Maps a path without its extension to a datetaken value; entries are removed when consumed,
     * and unconsumed ones persist on the instance across passes.
     */
    private final HashMap<String, Long> zoe_v2_time = new HashMap<String, Long>(10);
    /**
     * True: scan every media row in _id order and reconcile against the rank table; false: only
     * rows modified since the saved import time, with no deletes.
     */
    private final boolean mFullComparison;

    @Override
    public String getTagName() {
        return "MediaTypeExtract";
    }

    public MediaTypeExtract(Context context, boolean fullComparison) {
        super(context);

        Log.i("ShoeBox_LGG",
                String.format("MediaTypeExtract(fullComparison=%s)", fullComparison));

        mFullComparison = fullComparison;
    }

    @Override
    public void execute() {
        fromMediaStore();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void fromMediaStore() {
        // The full-comparison merge below assumes both cursors ascend by _id, so this order must
        // stay; incremental runs switch to date_modified order instead.
        String sortOrder = MediaStore.Files.FileColumns._ID + " ASC";
        long timeLimit = 0;

        Uri uri = MediaManagerStore.Files.EXTERNAL_CONTENT_URI;
        boolean isstore = true;

        long beginImportTime = System.currentTimeMillis();

        Cursor cursor = null;
        Cursor compare = null;
        ContentProviderClient client = null;
        try {

            if (!mFullComparison) {
                // The stored import time is in seconds, the same unit as the media store's
                // date_modified column.
                timeLimit = settings.getImport_time();
                // A stored import time beyond this run's start is pulled back to two hours before
                // the start (2 h = 7,200 s).
                if (timeLimit > beginImportTime / 1000) {
                    timeLimit = beginImportTime / 1000 - (60L * 60 * 2); // 2hours
                }
                dl.log("query", "all media for date_modified over %s %tc", timeLimit,
                        1000 * timeLimit);
                sortOrder = MediaStore.Files.FileColumns.DATE_MODIFIED + " ASC";
            }

            try {
                // An unstable client lets a provider crash surface as exceptions here rather than
                // ending this process; acquisition failures are only logged.
                client = getContext().getContentResolver().acquireUnstableContentProviderClient(
                        uri);
            } catch (Throwable te) {
                dl.logEx("extractType", te);
            }
            // Falls back to the platform external files URI; isstore=false makes Profile.MS pick
            // the column names for that provider.
            if (null == client) {
                uri = MediaStore.Files.getContentUri("external");
                isstore = false;
                try {
                    client = getContext().getContentResolver().acquireUnstableContentProviderClient(
                            uri);
                } catch (Throwable te) {
                    dl.logEx("extractType", te);
                }
            }
            // With no client from either provider, nothing is queried or committed.
            if (null != client) {
                // Columns are read by position below: 0 _id, 2 bits tested by zoe_v1, 3 media
                // type, 4 a value compared with the rank table, 5 mime type, 6 datetaken, 7 file
                // path, 12 date_modified.
                cursor = client.query(
                        uri,
                        new String[] {
                                MediaStore.Files.FileColumns._ID, Profile.MS
                                        .column1Name(isstore), Profile.MS
                                        .column2Name(isstore),
                                MediaStore.Files.FileColumns.MEDIA_TYPE,
                                Profile.MS.column4Name(isstore),
                                MediaStore.Files.FileColumns.MIME_TYPE,
                                "datetaken",
                                MediaStore.Files.FileColumns.DATA,
                                "latitude",
                                "longitude",
                                MediaStore.Files.FileColumns.HEIGHT,
                                MediaStore.Files.FileColumns.WIDTH,
                                MediaStore.Files.FileColumns.DATE_MODIFIED
                        },
                        MediaStore.Files.FileColumns.MEDIA_TYPE + " IN ("
                                + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + ","
                                + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ") "
                                + "AND " + MediaStore.Files.FileColumns.DATE_MODIFIED + " "
                                + "BETWEEN " + timeLimit + " AND " + beginImportTime,
                        null, sortOrder);

                if (mFullComparison) {
                    // Rank columns 0, 1 and 2 are _id, the column Profile.MS names in position
                    // four, and _data, matching media cursor positions 0, 4 and 7 in the merge.
                    compare = getContext()
                            .getContentResolver()
                            .query(Shoebox.Rank.CONTENT_URI,
                                    new String[] {
                                            "_id", Profile.MS.column4Name(true),
                                            "_data"
                                    }, null, null, "_id ASC");
                    // Places compare on its first row; on an empty table moveToPosition(0) fails
                    // and leaves it after the last row, so the merge loops never read from it.
                    if (compare.getCount() > 0) {
                        compare.moveToNext();
                    } else {
                        compare.moveToPosition(0);
                    }
                }

                ContentValues values = new ContentValues();
                int processCount = 0;
                MTState mtState = new MTState();

                // With no media rows the merge and trailing deletes are skipped, so an empty query
                // never clears the rank table; commit still runs afterwards.
                if (null != cursor && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        try {

                            // Checked before the increment, so it also fires on the very first row
                            // with nothing queued, then before rows 101, 201 and so on.
                            if (processCount % 100 == 0) {
                                commit(timeLimit);
                            }
                            processCount++;

                            boolean needUpdate = true;

                            // Rank ids below the current media id have no media row left; for
                            // example, rank ids 3, 4 and 7 against media id 7 delete 3 and 4.
                            if (null != compare) {
                                // Rows no longer in the media store are deleted from the rank table.
                                while (!compare.isAfterLast()
                                        && compare.getLong(0) < cursor.getLong(0)) {
                                    pendingOps.add(ContentProviderOperation
                                            .newDelete(Shoebox.Rank.CONTENT_URI)
                                            .withSelection("_id="
                                                    + compare.getLong(0), null).build());
                                    compare.moveToNext();
                                }

                                // An equal id is skipped when the path matches and the media value
                                // at position 4 is negative or equal to the rank copy; a media id
                                // missing from the rank table keeps needUpdate true and is
                                // inserted.
                                if (!compare.isAfterLast() && compare.getLong(0) == cursor.getLong(0)) {
                                    if ((cursor.getInt(4) < 0 || compare.getInt(1) == cursor
                                            .getInt(4))
                                            && cursor.getString(7).equals(compare.getString(2))) {
                                        needUpdate = false;
                                    }
                                    compare.moveToNext();
                                }
                            }

                            if (needUpdate) {

                                // Tracks the largest date_modified among inserted rows; commit
                                // saves it as the next import time, so skipped rows never move it
                                // forward.
                                if (cursor.getLong(12) > timeLimit) {
                                    timeLimit = cursor.getLong(12);
                                }

                                // Copies every queried column under its column name into one
                                // values object that is reused for each row.
                                DatabaseUtils.cursorRowToContentValues(cursor, values);

                                // Extract Weight.
                                Integer favorite = values.getAsInteger("favorite");
                                // Only the low bit is tested, so favorite values 1 and 3 both
                                // qualify while 2 does not.
                                if (null != favorite && (favorite & 1) == 1) {
                                    pendingWeightOps
                                            .add(ContentProviderOperation
                                                    .newInsert(Shoebox.WeightsImport.CONTENT_URI)
                                                    .withValue("source",
                                                            78)
                                                    .withValue("fid",
                                                            cursor.getLong(0))
                                                    .withValue(
                                                            "weight",
                                                            8)
                                                    .withValue("value", "1").build());
                                }
                                // favorite, htc_type, date_modified and v_folder are all stripped
                                // so they never reach the rank insert.
                                values.remove("favorite");

                                // Push to Shoebox table columns.
                                values.remove("htc_type");
                                values.remove("date_modified");

                                // init zoe params
                                values.put("m_group", -1);

                                // A classifier overwrites this, and may replace m_group -1 with a
                                // group id; -1 remains only for a media type that is neither image
                                // nor video.
                                mtState.type = -1;

                                if (cursor.getInt(3) == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                                    // First true result decides: gif 6; burst 2 for a group's
                                    // first row and -2 for later ones; ZOE v2 still -3; ZOE v1 3
                                    // or -3; otherwise a plain image, 0.
                                    if (gif(cursor, mtState)) {
                                        // Use mime type to detect gif.
                                    } else if (burst_v1(cursor, values, mtState)) {
                                        // NO-OP
                                    } else if (burst_v2(cursor, values, mtState)) {
                                        // NO-OP
                                    } else if (zoe_v2(cursor, values, mtState)) {
                                        // NO-OP
                                    } else if (zoe_v1(cursor, values, mtState)) {
                                        // NO-OP
                                    } else {
                                        mtState.type = 0;
                                    }
                                } else if (cursor.getInt(3) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                                    // Videos try ZOE v2 (type 3) before ZOE v1 (type -3); any
                                    // other video is 1.
                                    if (zoe_v2(cursor, values, mtState) || zoe_v1(cursor, values, mtState)) {
                                        // NO-OP
                                    } else {
                                        mtState.type = 1;
                                    }
                                }

                                // Extract Weight.
                                if (mtState.type >= 0) {
                                    // Rows with type -2 or -3 get no type weight row; types 0, 1,
                                    // 2, 3 and 6 do.
                                    pendingWeightOps
                                            .add(ContentProviderOperation
                                                    .newInsert(Shoebox.WeightsImport.CONTENT_URI)
                                                    .withValue("source",
                                                            77)
                                                    .withValue("fid",
                                                            cursor.getLong(0))
                                                    .withValue(
                                                            "weight",
                                                            14)
                                                    .withValue("value", mtState.type)
                                                    .build());
                                }

                                // The match is case-sensitive, so a path with /dcim/ in lower case
                                // gets -1.
                                if (cursor.getString(7).contains("/DCIM/")) {
                                    values.put("source_type",
                                            1);
                                } else {
                                    values.put("source_type",
                                            -1);
                                }

                                // Push media type to Shoebox
                                values.put("htc_media_type",
                                        mtState.type);

                                values.remove("v_folder");
                                // The insert carries the media store _id copied into values
                                // together with the derived columns.
                                pendingOps.add(ContentProviderOperation
                                        .newInsert(Shoebox.Rank.CONTENT_URI).withValues(values)
                                        .build());
                            }
                        } catch (Throwable e) {
                            // A failing row is logged and its rank insert is not queued, but a
                            // favorite weight op queued for it before the failure stays queued.
                            dl.logEx("extractType", e);
                        }
                    }
                    if (null != compare) {
                        // Rank rows after the last media row have no media row left.
                        while (!compare.isAfterLast()) {
                            pendingOps.add(ContentProviderOperation
                                    .newDelete(Shoebox.Rank.CONTENT_URI)
                                    .withSelection("_id="
                                            + compare.getLong(0), null).build());
                            compare.moveToNext();
                        }
                    }
                }
                // Flushes whatever was queued since the last periodic commit.
                commit(timeLimit);
            }
        } catch (Throwable e) {
            dl.logEx("extractType", e);
        } finally {
            // In finally, so an exception anywhere above still closes both cursors and releases
            // the client.
            if (null != cursor)
                cursor.close();
            if (null != client)
                client.release();
            if (null != compare)
                compare.close();
        }
    }

    /**
     * Applies the rank batch first and the weight batch only if that succeeded; the import time is
     * saved only when both succeed and time is nonzero. Both lists are cleared either way, so
     * operations from a failed batch are dropped, not retried.
     */
    private void commit(long time) {
        if (pendingOps != null
                && Utils.applyBatch(getContext(), pendingOps, "com.htc.zero.engine.provider.rank")
                && pendingWeightOps != null
                && Utils.applyBatch(getContext(), pendingWeightOps,
                        "com.htc.zero.engine.provider.weight") && time != 0) {
            Log.i("ShoeBox_LGG", "settings.setImport_time(" + time + ")");
            settings.setImport_time(time);
            settings.save();
        }
        if (null != pendingOps) {
            pendingOps.clear();
        }
        if (null != pendingWeightOps) {
            pendingWeightOps.clear();
        }
    }

    /**
     * Recognizes version one ZOE media by the 0x40 bit in column 2 or by file name, and groups
     * rows by the path before the last _ZOE. Example: .../IMAG0012_ZOE003_SHOT.jpg and
     * .../IMAG0012_ZOEVIDEO.mp4 both key on .../IMAG0012. Whichever comes later takes the earlier
     * one's _id as m_group.
     */
    private boolean zoe_v1(Cursor cursor, ContentValues values, MTState mtState) {
        boolean isZoe = true;

        String data = cursor.getString(7);
        File f = new File(data);

        if ((cursor.getInt(2) & 0x40) != 0
                || ZOE1.matcher(f.getName()).matches() || ZOE1V.matcher(f.getName()).matches()) {
            // ZOE_1_0 FALL BACK
            if (cursor.getInt(3) == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                // With both 0x40 and 0x80 set the still is type 3 regardless of its name.
                if ((cursor.getInt(2) & 0x40) > 0
                        &&
                        (cursor.getInt(2) & 0x80) > 0) {
                    // is a zoe jpg
                    mtState.type = 3;
                } else {
                    // The last split piece is the text after the final _ZOE:
                    // IMAG0012_ZOE003_SHOT.jpg gives 003_SHOT.jpg (type 3), IMAG0012_ZOE003.jpg
                    // gives 003.jpg (type -3).
                    String fn[] = data.split("_ZOE");
                    String narrow = fn[fn.length - 1];

                    if (ZOE1_JPG.matcher(narrow).matches()) {
                        // is a zoe jpg
                        mtState.type = 3;
                    } else {
                        // <IMAGxxxx><_ZOE>xxx
                        mtState.type = -3;
                    }
                }
            } else if (cursor.getInt(3) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                // Every ZOE v1 video, such as IMAG0012_ZOEVIDEO.mp4, is -3.
                mtState.type = -3;
            }

            String key = data.substring(0, data.lastIndexOf("_ZOE"));

            // The first row seen with a key supplies the group id for later rows with that key in
            // this pass; ghm is shared with the burst and ZOE v2 checks.
            if (mtState.ghm.containsKey(key)) {
                values.put("m_group", mtState.ghm.get(key));
            } else {
                mtState.ghm.put(key, cursor.getInt(0));
                values.put("m_group", cursor.getInt(0));
            }
        } else {
            isZoe = false;
        }

        return isZoe;
    }

    /**
     * Recognizes version two names .../ZOE_dddd.jpg (type -3) and .../ZOE_dddd.mp4 (type 3); a
     * path of another shape returns false with type unchanged.
     */
    private boolean zoe_v2(Cursor cursor, ContentValues values, MTState mtState) {
        boolean isZoe = true;

        String data = cursor.getString(7);

        if (cursor.getInt(3) == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
            // Exactly two pieces are required, so a path with /ZOE_ twice is rejected;
            // /DCIM/ZOE_0001.jpg splits into /DCIM and 0001.jpg.
            String fn[] = data.split("/ZOE_");

            if (fn.length == 2 && ZOE2_JPG.matcher(fn[1]).matches()) {
                mtState.type = -3;
            } else {
                isZoe = false;
            }
        } else if (cursor.getInt(3) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            String fn[] = data.split("/ZOE_");

            if (fn.length == 2 && ZOE2_MP4.matcher(fn[1]).matches()) {
                mtState.type = 3;
            } else {
                isZoe = false;
            }
        }

        // Images are not grouped here.
        if (isZoe && cursor.getInt(3) != MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
            // For example /DCIM/ZOE_0001.mp4 keys on /DCIM/ZOE_0001.
            String key = data.substring(0, data.lastIndexOf('.'));

            // check for dateTaken
            if (mtState.type == -3) {
                zoe_v2_time.put(key, cursor.getLong(6));
            } else if (mtState.type == 3
                    && zoe_v2_time.containsKey(key)) {
                // The stored time replaces the video's datetaken and is removed so it applies only
                // once.
                values.put("datetaken", zoe_v2_time.remove(key));
            }

            if (mtState.ghm.containsKey(key)) {
                values.put("m_group", mtState.ghm.get(key));
            } else {
                mtState.ghm.put(key, cursor.getInt(0));
                values.put("m_group", cursor.getInt(0));
            }
        }

        return isZoe;
    }

    /**
     * Treats any path with DCIM/ followed by three digits and BURST as a burst; the replace maps
     * 101BURST, 102BURST and so on to 100BURST so one lookup covers them all.
     */
    private boolean burst_v1(Cursor cursor, ContentValues values, MTState mtState) {
        boolean isBurst = false;

        String data = cursor.getString(7);
        String burst = data.replaceFirst("DCIM/\\d\\d\\dBURST", "DCIM/100BURST");

        if (burst.lastIndexOf("DCIM/100BURST") >= 0) {
            // The key is everything before the last IMAG: /DCIM/101BURST/IMAG0003.jpg keys on
            // /DCIM/101BURST/, so such a folder forms one group.
            String key = data.substring(0, data.lastIndexOf("IMAG"));
            burst(key, cursor, values, mtState);
            isBurst = true;
        }

        return isBurst;
    }

    /**
     * Groups by the prefix before the last _BURST: IMAG0005_BURST001.jpg and IMAG0005_BURST002.jpg
     * in one folder share .../IMAG0005. Paths in DCIM/nnnBURST folders never get here because
     * burst_v1 runs first.
     */
    private boolean burst_v2(Cursor cursor, ContentValues values, MTState mtState) {
        boolean isBurst = false;

        String data = cursor.getString(7);
        if (data.lastIndexOf("_BURST") >= 0) {
            String key = data.substring(0, data.lastIndexOf("_BURST"));
            burst(key, cursor, values, mtState);
            isBurst = true;
        }

        return isBurst;
    }

    /**
     * The first row with a key is type 2 with its own _id as group id; later rows with that key
     * are -2 under that id. Because ghm is new each pass, an incremental run starts a fresh group
     * for a burst whose first row was imported in an earlier run.
     */
    private void burst(String key, Cursor cursor, ContentValues values, MTState mtState) {
        if (mtState.ghm.containsKey(key)) {
            // Burst collect, burst之後的放在前一個的m_group裡。
            values.put("m_group", mtState.ghm.get(key));
            mtState.type = -2;
        } else {
            // Burst collect, 發現burst，放在group id
            mtState.ghm.put(key, cursor.getInt(0));
            values.put("m_group", mtState.ghm.get(key));
            mtState.type = 2;
        }
    }

    /**
     * Relies only on an exact mime type match, so image/GIF or a null mime type is not counted as
     * a gif.
     */
    private boolean gif(Cursor cursor, MTState mtState) {
        boolean isGif = false;
        String mimeType = cursor.getString(5);

        if ("image/gif".equals(mimeType)) {
            mtState.type = 6;
            isGif = true;
        }

        return isGif;
    }

}
