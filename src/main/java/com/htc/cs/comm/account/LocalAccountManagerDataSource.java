/*
 * Keeps accounts, auth tokens and user data in a SQLite database, one table each, all keyed by
 * account name and type. get() hands out one instance per application context. Every public method
 * is synchronized on that instance, so reads and writes from different threads don't interleave.
 * Writes to tokens and user data replace any earlier row with the same key, while adding an
 * account fails on a duplicate.
 */
package com.htc.cs.comm.account;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own store of accounts, auth tokens and user data, used when the system account
 * manager can't hold HTC Accounts for this app.
 */
public class LocalAccountManagerDataSource extends SQLiteOpenHelper {

    private static LocalAccountManagerDataSource sInstance;

    private final Context mContext;

    /** One store per application (a new application, as in a new test, gets its own). */
    public static synchronized LocalAccountManagerDataSource get(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Compared by identity: a different application context builds a new helper on the same
        // database name.
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new LocalAccountManagerDataSource(appContext);
        }
        return sInstance;
    }

    private LocalAccountManagerDataSource(Context context) {
        // Version 1; onCreate runs only when the database file does not exist yet.
        super(context, "local_accounts.db", null, 1);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary keys make name and type unique per account, and add the token type or the
        // user-data key in the other tables, which is what lets replace() overwrite a row.
        db.execSQL("CREATE TABLE accounts (name TEXT NOT NULL, type TEXT NOT NULL, password TEXT, PRIMARY KEY (name, type))");
        db.execSQL("CREATE TABLE authtokens (name TEXT NOT NULL, type TEXT NOT NULL, token_type TEXT NOT NULL, token TEXT, PRIMARY KEY (name, type, token_type))");
        db.execSQL("CREATE TABLE userdata (name TEXT NOT NULL, type TEXT NOT NULL, key TEXT NOT NULL, value TEXT, PRIMARY KEY (name, type, key))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized Account[] getAccounts(String type) {
        List<Account> accounts = new ArrayList<Account>();
        // With no matching rows the result is an empty array, not null.
        Cursor cursor = getReadableDatabase().query("accounts", new String[] { "name" }, "type = ?", new String[] { type }, null, null, null);
        try {
            while (cursor.moveToNext()) {
                accounts.add(new Account(cursor.getString(0), type));
            }
        } finally {
            cursor.close();
        }
        return accounts.toArray(new Account[accounts.size()]);
    }

    public synchronized boolean addAccount(Account account, String password) {
        ContentValues values = new ContentValues();
        values.put("name", account.name);
        values.put("type", account.type);
        values.put("password", password);
        // insert returns -1 on failure, which includes a second account with the same name and
        // type.
        return getWritableDatabase().insert("accounts", null, values) != -1;
    }

    public synchronized void removeAccount(Account account) {
        String[] args = new String[] { account.name, account.type };
        SQLiteDatabase db = getWritableDatabase();
        // The account's token and user-data rows are deleted too, so a later account with the same
        // name starts empty.
        db.delete("accounts", "name = ? AND type = ?", args);
        db.delete("authtokens", "name = ? AND type = ?", args);
        db.delete("userdata", "name = ? AND type = ?", args);
    }

    public synchronized String getAuthToken(Account account, String tokenType) {
        return queryValue("authtokens", "token", "token_type", account, tokenType);
    }

    public synchronized void setAuthToken(Account account, String tokenType, String token) {
        ContentValues values = new ContentValues();
        values.put("name", account.name);
        values.put("type", account.type);
        values.put("token_type", tokenType);
        values.put("token", token);
        // replace is INSERT OR REPLACE, so a second token for the same account and token type
        // overwrites the first. A null token is stored as null, which reads back the same as no
        // token.
        getWritableDatabase().replace("authtokens", null, values);
    }

    public synchronized void invalidateAuthToken(String accountType, String token) {
        // Deletes every row with that token value among accounts of the type, whatever the token
        // type.
        getWritableDatabase().delete("authtokens", "type = ? AND token = ?", new String[] { accountType, token });
    }

    public synchronized String getUserData(Account account, String key) {
        return queryValue("userdata", "value", "key", account, key);
    }

    public synchronized void setUserData(Account account, String key, String value) {
        ContentValues values = new ContentValues();
        values.put("name", account.name);
        values.put("type", account.type);
        values.put("key", key);
        values.put("value", value);
        getWritableDatabase().replace("userdata", null, values);
    }

    private String queryValue(String table, String column, String keyColumn, Account account, String key) {
        // keyColumn is joined into the SQL text and is only given the fixed names "token_type" and
        // "key"; the values themselves go in as bound arguments.
        Cursor cursor = getReadableDatabase().query(table, new String[] { column }, "name = ? AND type = ? AND " + keyColumn + " = ?",
                new String[] { account.name, account.type, key }, null, null, null);
        try {
            // Only the first row is read; the primary keys allow at most one.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
