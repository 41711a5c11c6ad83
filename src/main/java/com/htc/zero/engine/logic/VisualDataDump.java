/*
 * Builds a debug HTML page of ranked media grouped by event, then opens it in Chrome. createPage
 * empties the eventDump directory on external storage, makes a folder for this run's images, and
 * queries the rank provider's memory view, newest first. Consecutive rows with the same group id
 * form one VisualDataDump$EventDump, which writes thumbnails and appends HTML to the static
 * sb_root. The static fields hold the state shared with the event dumps (image folder, relative
 * image path, page buffer, weight cache, user context) and are reset on every run, so two runs at
 * once would overwrite each other.
 */
package com.htc.zero.engine.logic;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.SparseArray;

import com.htc.zero.Shoebox;
import com.htc.zero.engine.RelevanceEngine;
import com.htc.zero.engine.Task;
import com.htc.zero.engine.providers.WeightProvider;
import com.htc.zero.engine.weight.UserContext;
import com.htc.zero.engine.weight.Weight;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class VisualDataDump extends Task {
    public VisualDataDump(Context ctx) {
        super(ctx);
        // uc is static, so each new task replaces the user context that every event dump uses for
        // enable.
        uc = new UserContext(ctx);
    }

    @Override
    public String getTagName() {
        return "VisualDataDump";
    }

    @Override
    public void execute() {
        createPage();
    }
    
    /**
     * Deletes the contents recursively but keeps the directory itself. Subdirectories are emptied
     * first because File.delete fails on a non-empty directory, and a null listing stops the walk.
     */
    private void clean(File f) {
        if (f == null)
            return;
        if (f.exists() && f.isDirectory()) {
            File[] files = f.listFiles();
            if (files == null)
                return;
            for (File file : files) {
                if (file.isDirectory()) {
                    clean(file);
                }
                file.delete();
            }
        }
    }

    public void createPage() {

        long runtime = System.currentTimeMillis();
        dl.log("vdumpSetup", "clean eventDump dir");
        RelevanceEngine.toast(getContext(), "SB RE visual generation");
        try {
            clean(new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/eventDump"));
        } catch (Throwable e) {
            // ignored
        }
        
        // rDir is relative to the page for img src, and fdir is the absolute folder: runtime 1000
        // puts images in eventDump/img/run1000, referenced from eventDump/run1000.html.
        rDir = "img/run" + runtime;
        fdir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/eventDump/" + rDir);
        fdir.mkdirs();

        // create nomedia for eventDump directory
        File nomedia = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/eventDump/.nomedia");

        // A .nomedia file tells the Android media scanner to skip the thumbnails in this tree.
        if (!nomedia.exists()) {
            try {
                boolean r = nomedia.createNewFile();
                if (!r) {
                    dl.log("vdumpSetup", "Could not create .nomedia file");
                }
            } catch (IOException e) {
                dl.logEx("vdumpSetup", e, "could not create .nomedia");
            }
        }

        // Clears any text a failed earlier run left in the static buffer.
        sb_root.setLength(0);
        sb_root.append("<html>");
        sb_root.append("<head><style id=\"template-skin-1\" type=\"text/css\">"
                + ".pic { display: inline-block;}" + ".hl {background: green;}"
                + ".grp {border-style: solid;}" + "</style></head>");
        sb_root.append(String.format(Locale.ENGLISH, "<body><h1> run at %tc on %s</h1>",
                runtime, System.getProperty("ro.product.version")));

        // The code reads columns by index: 0 is g_id, 1 datetaken, 4 g_rank, 5 _id and 6
        // similarity_id.
        final Cursor c = getContext().getContentResolver().query(
                Uri.withAppendedPath(Shoebox.Rank.CONTENT_URI, "memory"),
                new String[] {
                        "g_id", "datetaken", "latitude", "longitude",
                        "g_rank", "_id", "similarity_id"
                },
                "htc_media_type >= 0 and source_type > 0",
                null,
                "datetaken desc");

        if (c != null){
            try {
                VisualDataDump$EventDump ed = null;
                String vfolder = "-1"; // store last vfolder
                // Loaded once per run, before any item is added, and keyed by media id for
                // EventDump.addItem.
                wCache = WeightProvider.cache(getContext());
                while (c.moveToNext()) {
                    final String gid = "" + c.getInt(0);
                    try {
                        // A new event starts whenever g_id changes between consecutive rows, so
                        // group ids 3, 3, 4, 3 give three events, two of them named 3.
                        if (ed == null || !vfolder.equals(gid)) {
                            if (ed != null)
                                ed.dump();
                            vfolder = gid;
                            ed = new VisualDataDump$EventDump(c.getLong(1), vfolder, getContext(), dl);
                        }
                        ed.addItem(c.getInt(5), c.getLong(1), c.getFloat(4), c.getInt(6));
                    } catch (Throwable e) {
                        dl.logEx("dumpItem", e);
                    }
                }
                // The loop dumps an event only when the next one starts, so the final event is
                // flushed here.
                if (ed != null) {
                    ed.dump();
                }
                sb_root.append("</body></html>");
                File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/eventDump/run" + runtime + ".html");
                FileWriter fw = null;
                try {
                    fw = new FileWriter(f);
                    fw.write(sb_root.toString());
                    sb_root = new StringBuilder();
                    fw.flush();
                } finally {
                    if (fw != null) {
                        fw.close();
                    }
                }
            } catch (Throwable e) {
                dl.logEx("ClusterDump", e);
            } finally {
                c.close();
            }
        }

        // Runs even when the query returned null or writing failed, so the browser may open a
        // missing or partial page.
        startBrowser(runtime);
    }

    private void startBrowser(long runtime) {
        RelevanceEngine.toast(getContext(), "SB RE visual generation done");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // An explicit Chrome component is used; startActivity throws ActivityNotFoundException
        // when that component is absent, and NEW_TASK is needed when the context is not an
        // activity.
        intent.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main"));
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/eventDump/run"
                + runtime
                + ".html"));
        getContext().startActivity(intent);
    }

    /**
     * Set by createPage for each run and used by EventDump as the folder for thumbnails.
     */
    static File fdir;
    static StringBuilder sb_root = new StringBuilder();
    static String rDir = "";
    static SparseArray<ArrayList<Weight>> wCache;
    static UserContext uc ;

}
