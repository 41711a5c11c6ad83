/*
 * Holds one content-provider query: target URI, projection, selection, selection arguments and
 * sort order, as read by SqlRequest. The array getters hand out copies, so callers cannot change
 * the stored arrays through them.
 */
package com.htc.media.aggregator.service.local;

import android.net.Uri;
import android.text.TextUtils;

import com.htc.zeroediting.util.CommonUtils;

import java.util.Arrays;

public class SqlQueryParams extends QueryParams {

    private final String[] projection;
    private final String selection;
    private final String[] selectionArgs;
    private final String sort;
    private final Uri mediaProviderUri;

    public SqlQueryParams(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sort) {
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sort = sort;
        this.mediaProviderUri = uri;
    }

    public Uri getMediaProviderUri() {
        return mediaProviderUri;
    }

    public String[] getProjection() {
        return Arrays.copyOf(projection, projection.length);
    }

    public String getSelection() {
        return selection;
    }

    public String[] getSelectionArgs() {
        return selectionArgs != null ? Arrays.copyOf(selectionArgs, selectionArgs.length) : null;
    }

    public String getSort() {
        return sort;
    }

    @Override
    public String toString() {
        return "Uri: " + mediaProviderUri +
                "  Projection: " + Arrays.toString(projection) +
                "  Selection: " + selection +
                "  Selection Arguments: " + Arrays.toString(selectionArgs) +
                "  Sort: " + sort;
    }

    @Override
    public boolean isValid() {
        // Parameters count as usable only with a URI and a non-empty selection. SqlRequest throws
        // before querying when this is false, and may treat the selection itself as a URI string.
        return mediaProviderUri != null && !TextUtils.isEmpty(selection);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SqlQueryParams) {
            SqlQueryParams other = (SqlQueryParams) obj;
            return Arrays.equals(this.projection, other.projection)
                    && CommonUtils.equals(this.selection, other.selection)
                    && Arrays.equals(this.selectionArgs, other.selectionArgs)
                    && CommonUtils.equals(this.sort, other.sort)
                    && CommonUtils.equals(this.mediaProviderUri, other.mediaProviderUri);
        } else {
            return false;
        }
    }
}
