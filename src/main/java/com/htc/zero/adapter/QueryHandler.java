/*
 * Receives the results of ContactCursorAdapter's contact query off the main thread. For token 5001
 * it hands the cursor to changeCursor, which replaces and closes the previous cursor; results for
 * other tokens are dropped.
 */
package com.htc.zero.adapter;

import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

/**
 * AsyncQueryHandler to avoid blocking main thread
 */
class QueryHandler extends AsyncQueryHandler {
    final ContactCursorAdapter adapter;

    @SuppressLint("ParserError")
    public QueryHandler(ContactCursorAdapter adapter, ContentResolver cr) {
        super(cr);
        this.adapter = adapter;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        switch (token) {
            // 5001 matches QUERY_TOKEN_GET_CURSOR in ContactCursorAdapter, so both values must
            // change together.
            case 5001: // contact query token of ContactCursorAdapter
                adapter.changeCursor(cursor);
                break;

            default:
                break;
        }
    }

}
