/*
 * Turns a list of bundles describing weights into insert operations on the weights-import content
 * provider and applies them as one batch, recording timings through Auditoria. Each bundle's fid,
 * source and weight are brought to numeric types, and bundles whose weight is 99 produce no
 * insert. The constructor keeps the list, and execute runs the import once.
 */
package com.htc.zero.engine.logic;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;

import com.htc.zero.Shoebox;
import com.htc.zero.engine.Auditoria;
import com.htc.zero.engine.Task;
import com.htc.zero.engine.Utils;

import java.util.ArrayList;

public class PersistWeights extends Task {

    private final ArrayList<Parcelable> weights;

    public PersistWeights(Context ctx, ArrayList<Parcelable> weights) {
        super(ctx);
        this.weights = weights;
    }

    @Override
    public String getTagName() {
        return "persistWeights";
    }

    @Override
    public void execute() {
        addWeights();
    }

    private void addWeights() {
        Auditoria a = Auditoria.instance(getContext(), "import weights");

        Auditoria write = Auditoria.instance(getContext(), "write import weights");
        ContentValues cv = new ContentValues();
        ArrayList<ContentProviderOperation> cpos = new ArrayList<ContentProviderOperation>();
        Bundle b;
        @SuppressWarnings("unused")
        final ContentValues cv2 = new ContentValues();
        
        final ArrayList<ContentProviderOperation> media_operation = new ArrayList<ContentProviderOperation>();
        long fid;
        for (Parcelable p : weights) {
            b = (Bundle) p;
            // Reset for every bundle, so a bundle with no fid, or a fid that is neither Long nor
            // Integer, is stored as -1 instead of the previous row's value.
            fid = -1;
            
            // fid must be inserted as a long
            if (b.containsKey("fid")) {
                // Both boxed types become a long: an Integer 7 is stored as 7L, while a String or
                // null leaves -1.
                Object id = b.get("fid");
                if (id instanceof Long)
                    fid = (Long) id;
                else if (id instanceof Integer)
                    fid = (Integer) id;
            }
            
            // source and weight come as int or, from ShoeBoxHelper, as long
            int source = b.get("source") instanceof Number ? ((Number) b.get("source")).intValue() : 0;
            // A missing or non-numeric value gives 0, and a Long is narrowed with intValue, so
            // values outside the int range are truncated.
            int weight = b.get("weight") instanceof Number ? ((Number) b.get("weight")).intValue() : 0;

            // weight type 99 is not imported
            if (weight != 99) {

                cv.put("source", source);
                cv.put("fid", fid);
                cv.put("weight", weight);
                // Bundle.getString returns null when the key is absent or holds another type, so
                // value may be stored as null.
                cv.put("value", b.getString("value"));

                cpos.add(ContentProviderOperation
                        .newInsert(Shoebox.WeightsImport.CONTENT_URI)
                        .withValues(cv)
                        .build());
            }
        }
        
        if (media_operation.size() > 0) {
            boolean ok = Utils.applyBatch(getContext(), media_operation, MediaStore.AUTHORITY, 2);
            if (!ok) {
                Log.e("ShoeBox_LGG", "Failed to update MediaStore with new V_FOLDERs");
            }
        }

        // Failure of the batch is only logged, and the audits below still complete.
        boolean ok = Utils.applyBatch(getContext(), cpos, "com.htc.zero.engine.provider.weight", 2);
        if (!ok) {
            Log.e("ShoeBox_LGG", "Failed to update WeightImports");
        }
        // The count is the size of the input list, so it includes bundles skipped for weight 99:
        // ten bundles, two of them 99, still report "10 weight inserted".
        write.complete(weights.size() + " weight inserted");

        Auditoria rank = Auditoria.instance(getContext(), "Rank action");
        rank.complete();

        // The outer audit is completed last, so its entry spans the whole import.
        a.complete();

    }

}
