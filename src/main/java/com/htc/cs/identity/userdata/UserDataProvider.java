/*
 * Exposes the current account's user data through a content provider as key/value rows, and lets
 * callers clear three token entries by deleting their URIs. The authority is derived from the
 * hosting package, so the URIs matched here agree with getContentUri and with notifyDataChange,
 * which UserDataHelper calls after each write. Reads and deletes go through the AccountHelper's
 * UserDataHelper; when no account exists they log a warning and return an empty cursor or 0.
 * Insert, update and getType do nothing.
 */
package com.htc.cs.identity.userdata;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.htc.cs.comm.account.HtcAccountNotExistsException;
import com.htc.cs.identity.AccountHelper;
import com.htc.cs.identity.exception.MissingUserDataException;
import com.htc.cs.logging.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UserDataProvider extends ContentProvider {
    private AccountHelper mAccountHelper;
    /**
     * Static and built once, by the first onCreate, using that provider's authority. Match codes
     * are 1 for the whole list and 2 to 4 for the token entries.
     */
    private static UriMatcher sUriMatcher;

    private Logger mLogger = Logger.getLogger(this);

    public static Uri getContentUri(Context context) {
        final String AUTHORITY = getAuthority(context);
        return Uri.parse("content://" + AUTHORITY + "/userdata");
    }

    private static String getAuthority(Context context) {
        String packageName = context.getPackageName();
        String authority;
        if (packageName.startsWith("com.htc.cs.identity")) {
            authority = "com.htc.cs.identity.provider.userdata";
        } else {
            authority = packageName + ".identity.provider.userdata";
        }
        return authority;
    }

    /**
     * Notify that the user data had changed.<br>
     * Let the content observers know by calling this API. Otherwise, they won't be notified of the change of user data.
     *
     * @param context
     */
    public static void notifyDataChange(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("'context' is null.");
        }
        // A null observer argument means every registered observer of the URI is notified.
        context.getContentResolver().notifyChange(getContentUri(context), null);
    }

    @Override
    public boolean onCreate() {
        mAccountHelper = new AccountHelper(getContext());
        if (sUriMatcher == null) {
            sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            sUriMatcher.addURI(getAuthority(getContext()), "userdata", 1);
            sUriMatcher.addURI(getAuthority(getContext()), "userdata/virtualAccountToken", 2);
            sUriMatcher.addURI(getAuthority(getContext()), "userdata/sinaToken", 3);
            sUriMatcher.addURI(getAuthority(getContext()), "userdata/qqToken", 4);
        }
        return true;
    }

    /* (non-Javadoc)
     * Clear the user data representing the uri of the specific part of user data.
     *
     * @see android.content.ContentProvider#delete(android.net.Uri,
     * java.lang.String, java.lang.String[])
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        mLogger.debug("uri:", uri);
        try {
            // Only the token URIs are deletable; each clears one entry and reports one row. The
            // plain list URI and unknown URIs fall to the default and return 0.
            switch (sUriMatcher.match(uri)) {
            case 2:
                mAccountHelper.getUserDataHelper().clearVirtualAccountToken();
                return 1;
            case 3:
                mAccountHelper.getUserDataHelper().clearSinaToken();
                return 1;
            case 4:
                mAccountHelper.getUserDataHelper().clearQQToken();
                return 1;
            default:
                mLogger.warning("No matching for the given uri: ", uri);
            }
        } catch (HtcAccountNotExistsException e) {
            mLogger.warning(e.getMessage());
        }
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /* (non-Javadoc)
     * Inserting is not supported; always returns null.
     *
     * @see android.content.ContentProvider#insert(android.net.Uri,
     * android.content.ContentValues)
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        mLogger.debug("uri:", uri, ", projection: ", Arrays.toString(projection));
        // Columns come from the caller's projection, or "key" and "value" when it is null. Only
        // "key" and "value" are filled; other columns stay null.
        if (projection == null) {
            projection = new String[] { "key", "value" };
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        // Example: projection {"value", "_id", "key"} gives indices value=0 and key=2, so each row
        // is [value, null, key].
        Map<String, Integer> indices = findIndices(projection);
        // URIs for single token entries are not queryable; they and unknown URIs return a cursor
        // with columns but no rows.
        switch (sUriMatcher.match(uri)) {
        case 1:
            try {
                UserDataHelper helper = mAccountHelper.getUserDataHelper();
                Set<String> keySet;
                try {
                    keySet = helper.getUserDataKeySet();
                } catch (MissingUserDataException e) {
                    mLogger.informative("It appears you came from older Sense version with FOTA. Try to rebuild keyset now.");
                    keySet = helper.rebuildKeySet(); //rebuild the key set. This is to make compatible with FOTA upgrading.
                }
                // getUserData may remove keys from the live index while it is being iterated, and
                // the concurrent set's iterator tolerates that. A key in the index with no stored
                // value stops the whole query with an IllegalStateException instead of being
                // skipped.
                for (String key : keySet) {
                    try {
                        String value = helper.getUserData(key);
                        Object[] row = generateRow(projection.length, indices, key, value);
                        cursor.addRow(row);
                    } catch (MissingUserDataException e) {
                        throw new IllegalStateException(e.getMessage(), e);
                    }
                }
            } catch (HtcAccountNotExistsException e1) {
                mLogger.warning(e1.getMessage());
            }
            break;
        default:
            mLogger.warning("No matching for the given uri: ", uri);
        }
        return cursor;
    }

    private Map<String, Integer> findIndices(String[] projection) {
        Map<String, Integer> indices = new HashMap<String, Integer>();
        // When a column name repeats, the last occurrence wins and only that column is filled.
        for (int i = 0; i < projection.length; i ++) {
            if ("key".equals(projection[i])) {
                indices.put("key", i);
            } else if ("value".equals(projection[i])) {
                indices.put("value", i);
            }
        }
        return indices;
    }

    private Object [] generateRow(int size, Map<String, Integer> indices, Object key, Object value) {
        // Columns other than key and value stay null; if the projection names neither, every row
        // is all nulls.
        Object [] row = new Object[size];
        if (indices.containsKey("key")) {
            row[indices.get("key")] = key;
        }
        if (indices.containsKey("value")) {
            row[indices.get("value")] = value;
        }
        return row;
    }

    /* (non-Javadoc)
     * Updating is not supported; always returns 0.
     *
     * @see android.content.ContentProvider#update(android.net.Uri,
     * android.content.ContentValues, java.lang.String, java.lang.String[])
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }

}
