/*
 * Holds the pieces of a content provider query: URI, projection, selection, selection arguments
 * and sort, each of which may be null. The URI is kept as its string form and parsed again on each
 * getMediaProviderUri call. The array getters hand out copies made with Arrays.copyOf. SqlQuery
 * rejects params for which isValid is false, and equals compares all five fields.
 */
package com.htc.zeroediting.database;

import android.net.Uri;
import android.text.TextUtils;

import com.htc.zeroediting.util.CommonUtils;

import java.util.Arrays;

public class SqlQueryParams extends QueryParams {

    private final String mediaProviderUri;
    private final String[] projection;
    private final String selection;
    private final String[] selectionArgs;
    private final String sort;

    /**
     * @param uri nullable
     * @param projection nullable
     * @param selection nullable
     * @param selectionArgs nullable
     * @param sort nullable
     */
    public SqlQueryParams(Uri uri, String[] projection, String selection, String[] selectionArgs, String sort) {
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sort = sort;
        // Storing the string lets equals and toString work on plain strings.
        this.mediaProviderUri = uri != null ? uri.toString() : null;
    }

    /**
     * @return maybe null
     */
    public Uri getMediaProviderUri() {
        // Returns a newly parsed Uri on each call, or null when no URI was given.
        return mediaProviderUri != null ? Uri.parse(mediaProviderUri) : null;
    }

    /**
     * @return maybe null
     */
    public String[] getProjection() {
        // Callers get a copy, so editing the returned array leaves the stored one unchanged.
        return projection != null
                ? Arrays.copyOf(projection, projection.length)
                : null;
    }

    /**
     * @return maybe null
     */
    public String getSelection() {
        return selection;
    }

    /**
     * @return maybe null
     */
    public String[] getSelectionArgs() {
        return selectionArgs != null
                ? Arrays.copyOf(selectionArgs, selectionArgs.length)
                : null;
    }

    /**
     * @return maybe null
     */
    public String getSort() {
        return sort;
    }

    @Override
    public String toString() {
        String uri = "Uri: " + mediaProviderUri;
        String projection = "  Projection: " + Arrays.toString(this.projection);
        String selection = "  Selection: " + this.selection;
        String args = "  Selection Arguments: " + Arrays.toString(this.selectionArgs);
        String sort = "  Sort: " + this.sort;
        return uri + projection + selection + args + sort;
    }

    @Override
    public boolean isValid() {
        // An empty selection counts as missing through TextUtils.isEmpty. Projection, args and
        // sort may all be null.
        return mediaProviderUri != null
                && !TextUtils.isEmpty(selection);
    }

    @Override
    public boolean equals(Object o) {
        // Arrays.equals treats two null arrays as equal and otherwise compares elements in order.
        // The URI is compared by its string form.
        if (!(o instanceof SqlQueryParams)) {
            return false;
        }
        SqlQueryParams that = (SqlQueryParams)o;
        return Arrays.equals(this.projection, that.projection)
                && CommonUtils.equals(this.selection, that.selection)
                && Arrays.equals(this.selectionArgs, that.selectionArgs)
                && CommonUtils.equals(this.sort, that.sort)
                && CommonUtils.equals(this.mediaProviderUri, that.mediaProviderUri);
    }
}
