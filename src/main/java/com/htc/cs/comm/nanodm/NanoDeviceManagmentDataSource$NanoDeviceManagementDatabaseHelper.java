/*
 * Creates and upgrades the SQLite schema for the device-management store. It has a profiles table,
 * a namespaces table with unique names plus ttl and timestamp, and a configs table whose rows
 * point to a namespace id and are unique per namespace and key.
 */
package com.htc.cs.comm.nanodm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.htc.cs.logging.Logger;

class NanoDeviceManagmentDataSource$NanoDeviceManagementDatabaseHelper extends SQLiteOpenHelper {
    private Logger mLogger;
    final NanoDeviceManagmentDataSource dataSource;

    public NanoDeviceManagmentDataSource$NanoDeviceManagementDatabaseHelper(NanoDeviceManagmentDataSource source, Context context) {
        // Schema version 1; raising this number makes existing installs run onUpgrade.
        super(context, "nanodm.db", null, 1);
        Logger logger;
        this.dataSource = source;
        logger = Logger.getLogger(this);
        this.mLogger = logger;
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE profiles ( _id INTEGER PRIMARY KEY AUTOINCREMENT, api_level TEXT, android_version TEXT, customer_id TEXT, model_id TEXT, rom_version TEXT, sense_version TEXT)");
        db.execSQL("CREATE TABLE namespaces ( _id INTEGER PRIMARY KEY AUTOINCREMENT, namespace TEXT NOT NULL, ttl INTEGER NOT NULL, timestamp INTEGER NOT NULL, UNIQUE(namespace))");
        db.execSQL("CREATE TABLE configs (  _id INTEGER PRIMARY KEY AUTOINCREMENT, namespaces_id INTEGER NOT NULL, key TEXT NOT NULL, value TEXT, UNIQUE (namespaces_id,key))");
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        this.mLogger.warning("Upgrading database from version ", oldVersion, " to ", newVersion, ". All existing table will be dropped.");
        // An upgrade keeps no data: all three tables are dropped and rebuilt, so the next fetch
        // finds no stored profile and uploads it again.
        db.execSQL("DROP TABLE IF EXISTS profiles");
        db.execSQL("DROP TABLE IF EXISTS namespaces");
        db.execSQL("DROP TABLE IF EXISTS configs");
        onCreate(db);
    }
}
