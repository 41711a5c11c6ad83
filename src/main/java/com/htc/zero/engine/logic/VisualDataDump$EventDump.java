/*
 * Gathers one event's media items for the visual dump page. For each item it saves a micro
 * thumbnail JPEG into VisualDataDump.fdir and appends HTML describing the item to a private
 * buffer. Consecutive items that share a similarity id are nested inside one group div, and curSim
 * carries the open group from one call to the next. dump copies the buffer into the shared
 * VisualDataDump.sb_root under a heading with the event's times and item count, and only for
 * events of eight or more items.
 */
package com.htc.zero.engine.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.htc.zero.engine.DebugLog;
import com.htc.zero.engine.Settings;
import com.htc.zero.engine.weight.Weight;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class VisualDataDump$EventDump {
    private final StringBuilder sb = new StringBuilder();
    private final long start;
    private final Context ctx;
    private DebugLog dl;
    final ArrayList<VisualDataDump$EventDump$Item> al = new ArrayList<VisualDataDump$EventDump$Item>();

    int curSim = -1; // similarity id of the current group

    private final String vfolder;

    public VisualDataDump$EventDump(long i, String vfolder, Context ctx, DebugLog dl) {
        this.start = i;
        this.vfolder = vfolder;
        this.ctx = ctx;
        this.dl = dl;
    }

    public void addItem(int id, long time, float rank, final int simId) {
        al.add(new VisualDataDump$EventDump$Item(this, id, time, rank));

        // The index is taken after the add, so it starts at 1: with vfolder "12", third item,
        // start 1000 and id 55 the name is "event_12_x_3_1000_55.jpg".
        String filename = String.format(Locale.ENGLISH, "event_%s_x_%s_%s_%s.jpg", vfolder,
                al.size(),
                start, id);
        File f = new File(VisualDataDump.fdir, filename);
        FileOutputStream fos = null;
        Bitmap bm = null;
        try {
            fos = new FileOutputStream(f);
            // The image thumbnail is tried first, then the video thumbnail for the same id.
            // Because the stream is already open, an id with neither still leaves an empty file
            // behind.
            bm = MediaStore.Images.Thumbnails.getThumbnail(
                    ctx.getContentResolver(), id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
            if (bm == null) {
                bm = MediaStore.Video.Thumbnails.getThumbnail(
                        ctx.getContentResolver(), id,
                        MediaStore.Images.Thumbnails.MICRO_KIND, null);
            }
            if (bm != null) {
                bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                bm.recycle();
            } else {
                dl.log("addItem", "image fail to thumbnail " + id);
            }
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
            if (bm != null) {
                bm.recycle();
            }
        }

        final String hl;
        // Only a rank strictly above the threshold gets class "hl", which the page style paints
        // green.
        if (rank > Settings.HIGHLIGHT_THRESHOLD_F) {
            hl = "hl";
        } else {
            hl = "nohl";
        }

        // The group changes when simId changes: for simIds 5, 5, 7 the first item opens group 5,
        // the second stays in it, and the third closes 5 and opens 7. An id of -1 opens a "nogrp"
        // div.
        if (curSim != -1 && curSim != simId) {
            // end of old div
            sb.append("</div>");
        }

        if (curSim != simId) {
            // start new
            sb.append("<div style=\"display: inline-block;\" class=\"");
            curSim = simId;
            if (curSim != -1) {
                sb.append("grp");
            } else {
                sb.append("nogrp");
            }
            sb.append("\"/>");
        }

        sb.append("<div style=\"display: inline-block;\" class=\"pic " + hl + "\">");

        sb.append("<div>" + id + "/" + simId + "</div>");

        sb.append("<div class=\"sbx_img\">" + "<img src=\"" + VisualDataDump.rDir + "/" + filename + "\">"
                + "</div>");
        sb.append("<div>Rank : " + rank + "</div>");

        // weights
        try {
            // Reads the item's weights from the cache that createPage filled. An id with no entry
            // throws here, and the catch leaves the item with no weight lines. Type 14 is skipped.
            for (Weight w : VisualDataDump.wCache.get(id)) {

                if (w.getType() == 14) {
                    continue;
                }

                sb.append("<div>" + w.getTypeName() + " : " + w.getValue() + " : "
                        + w.enable(-1L, VisualDataDump.uc) + "</div>");
            }
        } catch (Throwable e) { 
        }
        // Closes the per-item "pic" div opened above.
        sb.append("</div>");
    }

    public void dump() {
        // Smaller events add nothing to the page, though their thumbnails are already written to
        // disk.
        if (al.size() < 8)
            return;

        // Closes the last group div that addItem left open.
        if (curSim != -1) {
            // end of old div
            sb.append("</div>");
        }

        // %tc prints millis as a full date and time. start is the first item's datetaken, and the
        // second time is the last item added.
        VisualDataDump.sb_root.append(String.format(Locale.ENGLISH,
                "<div><h2>Event %s, from %tc to %tc [%s]</h2><div>",
                vfolder,
                start,
                al.get(al.size() - 1).time,
                al.size()));
        VisualDataDump.sb_root.append(sb);
        VisualDataDump.sb_root.append("</div></div>");
    }

}
