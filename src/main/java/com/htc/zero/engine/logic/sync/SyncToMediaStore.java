/*
 * Copies rank scores from the rank provider into a favorite bit in the media store column named by
 * Profile.MS.c(true). Both tables are read in ascending _id order and walked together as a merge
 * join. Each matched row whose bit disagrees with "rank above Settings.HIGHLIGHT_THRESHOLD_F" gets
 * an update that flips the bit. The updates are applied in one batch, and the totals are saved to
 * Statistics. The work runs only when Settings.SYNC_FAVORITE_BIT is set, and it ends early when
 * Profile.require(101) is true.
 */
package com.htc.zero.engine.logic.sync;

import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.DeadObjectException;
import android.os.RemoteException;

import com.htc.lib1.mediamanager.MediaManagerStore;
import com.htc.lib1.mediamanager.MediaManagerStore.Files;
import com.htc.zero.Profile;
import com.htc.zero.Shoebox;
import com.htc.zero.engine.Auditoria;
import com.htc.zero.engine.Settings;
import com.htc.zero.engine.Task;
import com.htc.zero.engine.Utils;
import com.htc.zero.engine.providers.RankProvider;
import com.htc.zero.engine.settings.Statistics;

import java.util.ArrayList;

public class SyncToMediaStore extends Task {
    public SyncToMediaStore(Context context) {
        super(context);
    }

    @Override
    public String getTagName() {
        return "SyncToMediaStore";
    }

    @Override
    public void execute() {
        if (Settings.SYNC_FAVORITE_BIT)
            syncRankToMediaStore();
    }

    private void syncRankToMediaStore() {
        Auditoria au = null;
        au = Auditoria.instance(this, "rank_sort");
        Cursor rank_cursor = null;
        Cursor media_cursor = null;
        ContentProviderClient media_provider_client = null;
        if (Profile.require(101)) {
            au.complete("stock android");
            return;
        }

        // ----- rank MediaStore synchronization
        rank_cursor = getContext().getContentResolver().query(Shoebox.Rank.rankUri().build(), new String[] {
                "_id", "rank"
        }, RankProvider.HAS_RANK_QUERY, null, "_id ASC");
        Uri muri = MediaManagerStore.Files.EXTERNAL_CONTENT_URI;
        try {
            // An unstable client makes the caller get a DeadObjectException if the media provider
            // dies, rather than being killed along with it.
            media_provider_client = getContext().getContentResolver()
                    .acquireUnstableContentProviderClient(muri);
            if (media_provider_client != null) {
                media_cursor = media_provider_client.query(muri, new String[] {
                        "_id", Profile.MS.c(true)
                }, Utils.MEDIA_QUERY, null, "_id ASC");
                if (null != rank_cursor) {
                    Statistics s = Statistics.getInstance(getContext());
                    if (null != media_cursor) {
                        // Positions the media cursor on its first row; on an empty result it is
                        // already after last, so every rank row then falls into the not-found
                        // branch.
                        media_cursor.moveToNext();
                        s.item_total = media_cursor.getCount();
                    }
                    ArrayList<ContentProviderOperation> operations = new ArrayList<>(10);
                    new ContentValues().put("g_typ", 2);
                    long rank_id;
                    int owner;
                    int highlight_count = 0;
                    // set returns the same instance, so new_rank aliases old_rank; new_rank is
                    // null only when this row's rank column is null, and such rows are counted and
                    // updated nowhere.
                    SyncRank old_rank = new SyncRank(null, -1.0f), new_rank = null;
                    if (rank_cursor.getCount() > 0) {
                        while (rank_cursor.moveToNext()) {
                            new_rank = null;
                            rank_id = rank_cursor.getLong(0);
                            if (!rank_cursor.isNull(1)) {
                                new_rank = old_rank.set(rank_cursor.getFloat(1));
                            }
                            // Move to the position at new rank_id
                            // item must be ordered by _id ASC
                            if (null != media_cursor && !media_cursor.isAfterLast()) {
                                // Advances the media cursor to the first _id not below rank_id.
                                // For example, with rank ids 3 and 7 and media ids 1, 3, 5, 8: id
                                // 3 skips 1 and matches, while id 7 skips 3 and 5 and stops at 8,
                                // so it takes the not-found branch.
                                while (media_cursor.getLong(0) < rank_id
                                        && media_cursor.moveToNext()) {
                                }
                            }
                            if (null != media_cursor && !media_cursor.isAfterLast()
                                    && media_cursor.getLong(0) == rank_id) {
                                if (null != new_rank) {
                                    owner = media_cursor.getInt(1);
                                    if (new_rank.val > Settings.HIGHLIGHT_THRESHOLD_F) {
                                        highlight_count++;
                                    }
                                    // Flip the favorite bit when it disagrees with the rank threshold
                                    if ((new_rank.val > Settings.HIGHLIGHT_THRESHOLD_F) != (1 == (owner & 0x0001))) {
                                        operations.add(ContentProviderOperation
                                                .newUpdate(
                                                        Files.EXTERNAL_CONTENT_URI.buildUpon()
                                                                .appendPath(rank_id + "").build())
                                                .withValue(Profile.MS.c(true), owner ^ 0x0001).build());
                                    }
                                }
                            } else {
                                if (Settings.DEBUG) {
                                    dl.log("sortRank", "record not found while rank_sort " + rank_id
                                            + " v_folder is likely to be null");
                                }
                            }
                        }
                    }
                    // item_favorite counts matched, non-null ranks above the threshold; item_total
                    // is only refreshed when the media query returned a cursor.
                    s.item_favorite = highlight_count;
                    s.save(getContext());
                    if (Settings.DEBUG) {
                        dl.log("Statistics", "RankSort find %s highlight over %s items or %2.3f%%",
                                highlight_count, rank_cursor.getCount(), (highlight_count / (float)rank_cursor.getCount()) * 100);
                    }
                    // The batch is applied even when it is empty; the Applybatch_lockDB parameter
                    // is passed on the target URI.
                    Utils.applyBatch(
                            getContext(),
                            operations,
                            Files.EXTERNAL_CONTENT_URI
                                    .buildUpon()
                                    .appendQueryParameter("Applybatch_lockDB",
                                            "true").build());
                }
            }
        } catch (DeadObjectException e) {
            dl.logEx("sortRank", e, "Error calling MediaStore provider, DeadObjectException");
        } catch (RemoteException e) {
            dl.logEx("sortRank", e, "Error calling MediaStore provider, RemoteException");
        } catch (Exception e) {
            dl.logEx("sortRank", e, "Error calling MediaStore provider, Uncaught Exception");
        } finally {
            // The finally block closes both cursors and releases the client whichever path was
            // taken, including the early failures.
            if (rank_cursor != null)
                rank_cursor.close();
            if (media_cursor != null)
                media_cursor.close();
            if (media_provider_client != null)
                media_provider_client.release();
        }
        au.complete();
    }
}
