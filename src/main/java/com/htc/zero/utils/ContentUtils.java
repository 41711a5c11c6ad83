/*
 * Wraps contact-provider reads. query gets a ContentResolver from a Context and runs a query,
 * logging and returning null instead of throwing when the context or resolver is missing or when
 * the provider raises an unsupported-operation, illegal-state or SQLite error. queryContact and
 * startQueryContact aim that read at the contacts Data table, synchronously or through an
 * AsyncQueryHandler. getContactQuerySelection builds the selection that keeps email rows other
 * than the user's own account.
 */
package com.htc.zero.utils;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.htc.zero.app.AppValues;
import com.htc.zero.utils.collaborate.CollaborateUtils;

public class ContentUtils {

    public static final String TAG = "[" + AppValues.TAG + "][" + ContentUtils.class.getSimpleName() + "]";

    /**
     * Projection for contact rows: row id, MIME type, display name, email address and photo URI,
     * in that column order.
     */
    public static final String CONTACT_COLUMNS[] = new String[]{
        ContactsContract.Data._ID,
        ContactsContract.Data.MIMETYPE,
        ContactsContract.Data.DISPLAY_NAME,
        ContactsContract.CommonDataKinds.Email.ADDRESS,
        ContactsContract.Data.PHOTO_URI,
    };

    /**
     * Returns null when the context or resolver is null or when one of the three caught exceptions
     * is thrown. Otherwise it returns whatever the resolver gives, and the caller must close that
     * cursor.
     */
    public static Cursor query(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor ret = null;
        if (context == null) {
            Log.d(TAG, "[query] error context is null.");
            return ret;
        }

        try {
            ContentResolver resolver = context.getContentResolver();
            if (resolver == null) {
                Log.d(TAG, "[query] error resolver is null.");
                return ret;
            }
            ret = resolver.query (uri, projection, selection, selectionArgs, sortOrder);
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "[query] error UnsupportedOperationException", e);
        }catch(IllegalStateException e){
            Log.e(TAG, "[query] error IllegalStateException", e);
        }
          catch (SQLiteException e) {
            Log.e(TAG, "[query] error SQLiteException", e);
        }

        return ret;
    }

    public static String getContactQuerySelection(Context context){

        if(context == null){
            Log.d(TAG, "getContactQuerySelection: context is null");
            return null;
        }

        // email rows only, filtering out the owner; quotes are doubled for the SQL literal.
        String myAccount = String.valueOf(CollaborateUtils.getMyAccount(context)).replace("'", "''");
        // Example: with an account of a'b the clause ends in <> 'a''b'. String.valueOf turns a
        // null account into the text null, so the clause stays well formed.
        return ContactsContract.Data.MIMETYPE + "=\'" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "\'" + " AND " + ContactsContract.CommonDataKinds.Email.ADDRESS + " <> \'" + myAccount + "\'";
    }

    /**
     * Returns silently on a null context or handler. The result arrives later in the handler's
     * onQueryComplete with the same token and cookie.
     */
    public static void startQueryContact(Context context, AsyncQueryHandler queryHandler, int token, Object cookie, String[] projection, String selection, String[] selectionArgs, String sortOrder){
        if (context == null) {
            Log.d(TAG, "startQueryContact: context is null");
            return;
        }
        if (queryHandler == null) {
            Log.d(TAG, "startQueryContact: queryHandler is null");
            return;
        }

        queryHandler.startQuery(token, cookie, ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Synchronous variant with the same null-on-failure rules as query, run against the contacts
     * Data table.
     */
    public static Cursor queryContact(Context context, String[] projection, String selection, String[] selectionArgs, String sortOrder){

        return query (context, ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, sortOrder);
    }
}
