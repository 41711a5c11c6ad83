/*
 * Stores the device profile, namespace lifetimes and per-namespace config pairs in SQLite behind
 * one process-wide instance. Every public instance method is synchronized on that instance, so
 * calls from different threads run one at a time. Namespace rows carry a ttl in seconds and an
 * insert time in milliseconds, and getNamespaces drops a namespace together with its configs once
 * that time has passed. Config rows point to a namespace through the row id that addNamespace
 * returns.
 */
package com.htc.cs.comm.nanodm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.htc.cs.logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class NanoDeviceManagmentDataSource {
    private Logger mLogger = Logger.getLogger(this);
    private static NanoDeviceManagmentDataSource sInstance;

    private SQLiteOpenHelper mDbHelper;

    private NanoDeviceManagmentDataSource(Context context) {
        this.mDbHelper = new NanoDeviceManagmentDataSource$NanoDeviceManagementDatabaseHelper(this, context);
    }

    public static synchronized NanoDeviceManagmentDataSource get(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("'context' is null.");
        }
        if (sInstance == null) {
            sInstance = new NanoDeviceManagmentDataSource(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Reads the first profiles row, or returns null when the table is empty.
     */
    public synchronized DeviceProfile getDeviceProfile() {
        DeviceProfile deviceProfile;
        SQLiteDatabase db = this.mDbHelper.getReadableDatabase();
        Cursor cursor = db.query("profiles", new String[]{"api_level", "android_version", "customer_id", "model_id", "rom_version", "sense_version"}, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            deviceProfile = new DeviceProfile();
            deviceProfile.AndroidAPILevel = cursor.getString(cursor.getColumnIndex("api_level"));
            deviceProfile.AndroidVersion = cursor.getString(cursor.getColumnIndex("android_version"));
            deviceProfile.CustomerID = cursor.getString(cursor.getColumnIndex("customer_id"));
            deviceProfile.ModelID = cursor.getString(cursor.getColumnIndex("model_id"));
            deviceProfile.ROMVersion = cursor.getString(cursor.getColumnIndex("rom_version"));
            deviceProfile.SenseVersion = cursor.getString(cursor.getColumnIndex("sense_version"));
        } else {
            this.mLogger.debug("No device profile found.");
            deviceProfile = null;
        }
        cursor.close();
        return deviceProfile;
    }

    public synchronized void setDeviceProfile(DeviceProfile profile) {
        if (profile == null) {
            throw new IllegalArgumentException("'profile' is null.");
        }
        ContentValues values = new ContentValues();
        values.put("api_level", profile.AndroidAPILevel);
        values.put("android_version", profile.AndroidVersion);
        values.put("customer_id", profile.CustomerID);
        values.put("model_id", profile.ModelID);
        values.put("rom_version", profile.ROMVersion);
        values.put("sense_version", profile.SenseVersion);
        SQLiteDatabase db = this.mDbHelper.getWritableDatabase();
        // Clearing the table before the insert keeps a single profile row, so getDeviceProfile
        // always reads the latest profile.
        db.delete("profiles", null, null);
        try {
            throwOnErrorOccurs(db.insert("profiles", null, values));
        } finally {
            db.close();
        }
    }

    public synchronized String[] getNamespaces() {
        SQLiteDatabase db = this.mDbHelper.getWritableDatabase();
        // The writable database and a transaction are used because expired rows are deleted during
        // the scan; those deletes are committed together.
        db.beginTransaction();
        Cursor cursor = db.query("namespaces", new String[]{"_id", "namespace", "ttl", "timestamp"}, null, null, null, null, null);
        List<String> namespaces = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                long ttl = cursor.getLong(cursor.getColumnIndex("ttl"));
                long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                String namespace = cursor.getString(cursor.getColumnIndex("namespace"));
                // ttl is in seconds, timestamp in milliseconds
                if (ttl * 1000 + timestamp > System.currentTimeMillis()) {
                    namespaces.add(namespace);
                } else {
                    this.mLogger.debug("Namespace '", namespace, "' has expired.");
                    // Configs are deleted by namespace id before the namespace row, so no config
                    // row is left pointing at a removed id.
                    db.delete("configs", "namespaces_id=?", new String[]{String.valueOf(id)});
                    db.delete("namespaces", "namespace=?", new String[]{namespace});
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.setTransactionSuccessful();
        db.endTransaction();
        return (String[]) namespaces.toArray(new String[namespaces.size()]);
    }

    public synchronized long addNamespace(String namespace, long ttl) {
        long throwOnErrorOccurs;
        if (TextUtils.isEmpty(namespace)) {
            throw new IllegalArgumentException("'namespace' is null or empty.");
        }
        // A ttl of zero or below would be treated as expired by getNamespaces right away, so only
        // positive values are accepted.
        if (0 >= ttl) {
            throw new IllegalArgumentException("Invalid 'ttl': " + ttl);
        }
        ContentValues values = new ContentValues();
        values.put("namespace", namespace);
        values.put("ttl", Long.valueOf(ttl));
        // The insert time is taken here, so the ttl counts from when the response is stored, not
        // from when it was requested.
        values.put("timestamp", Long.valueOf(System.currentTimeMillis()));
        SQLiteDatabase db = this.mDbHelper.getWritableDatabase();
        try {
            // The new row id is returned for addConfig. A second row for the same namespace breaks
            // the UNIQUE constraint, insert returns -1, and IllegalStateException follows.
            throwOnErrorOccurs = throwOnErrorOccurs(db.insert("namespaces", null, values));
        } finally {
            db.close();
        }
        return throwOnErrorOccurs;
    }

    /**
     * Looks up a namespace's row id and throws IllegalStateException when none exists; getConfig
     * passes that exception on to its caller.
     */
    public synchronized long getId(String namespace) {
        long j;
        if (TextUtils.isEmpty(namespace)) {
            throw new IllegalArgumentException("'namespace' is null or empty.");
        }
        String whereClause = "namespace=?";
        String[] whereArgs = {namespace};
        SQLiteDatabase db = this.mDbHelper.getReadableDatabase();
        Cursor cursor = db.query("namespaces", new String[]{"_id"}, whereClause, whereArgs, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                j = cursor.getLong(cursor.getColumnIndex("_id"));
            } else {
                throw new IllegalStateException("No satisfied row found.");
            }
        } finally {
            cursor.close();
        }
        return j;
    }

    public synchronized Map<String, String> getConfig(String namespace) {
        if (TextUtils.isEmpty(namespace)) {
            throw new IllegalArgumentException("'namespace' is null or empty.");
        }
        long namespacesId = getId(namespace);
        String whereClause = "namespaces_id=?";
        String[] whereArgs = {String.valueOf(namespacesId)};
        SQLiteDatabase db = this.mDbHelper.getReadableDatabase();
        Cursor cursor = db.query("configs", new String[]{"key", "value"}, whereClause, whereArgs, null, null, null);
        // Keys map to their stored values, which may be null; a namespace with no config rows
        // gives an empty map.
        Map<String, String> configs = new HashMap<>();
        if (cursor.moveToFirst()) {
            do {
                configs.put(cursor.getString(cursor.getColumnIndex("key")), cursor.getString(cursor.getColumnIndex("value")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return configs;
    }

    public synchronized void addConfig(long namespacesId, String key, String value) {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("'key' is null or empty.");
        }
        SQLiteDatabase db = this.mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("namespaces_id", Long.valueOf(namespacesId));
        values.put("key", key);
        values.put("value", value);
        try {
            // A repeated key within one namespace breaks UNIQUE(namespaces_id, key) and surfaces
            // as IllegalStateException.
            throwOnErrorOccurs(db.insert("configs", null, values));
        } finally {
            db.close();
        }
    }

    /**
     * SQLiteDatabase.insert reports failure as -1 instead of throwing. This method turns -1 into
     * IllegalStateException and passes any other row id through.
     */
    private long throwOnErrorOccurs(long result) {
        if (-1 != result) {
            return result;
        }
        throw new IllegalStateException("SQL execution fails.");
    }
}
