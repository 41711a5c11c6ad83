/*
 * Keeps one SQLite table of per-track music records: the track path, a detection option, start and
 * end times, file size, paths of a full and a temporary script, a flag choosing between them and a
 * user clip count. SQLiteOpenHelper creates the table on first open and calls onUpgrade when the
 * stored schema version is older; the upgrade drops and recreates the table, so every existing row
 * is lost. Lookups go by track path while updates match rows by script path, so a record can only
 * be updated through its current script path.
 */
package com.htc.zeroediting.generator;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MusicDatabase extends SQLiteOpenHelper {
    
    private static final String LOGTAG = MusicDatabase.class.getSimpleName();
    
    private static final String TABLE_NAME = "MusicTable";
    
    public static final String MUSIC_ID = "music_id";
    public static final String MUSIC_PATHNAME = "music_pathname";
    public static final String MUSIC_DETECTION_OPTION = "music_detection_option";
    public static final String MUSIC_START_TIME = "music_start_time";
    public static final String MUSIC_END_TIME = "music_end_time";
    public static final String MUSIC_FILE_SIZE = "music_file_size";
    public static final String MUSIC_SCRIPT_PATHNAME = "music_script_pathname";
    public static final String MUSIC_TEMP_SCRIPT_PATHNAME = "music_temp_script_pathname";
    public static final String MUSIC_USE_TEMP_OR_FULL_SCRIPT = "music_use_temp_or_full_script";
    public static final String MUSIC_USER_CLIP_NUMBER = "music_user_clip_number";
    
    private static final String DATABASE_NAME = "music.db";
    /**
     * Raising this number makes existing databases go through onUpgrade, which wipes the table.
     */
    private static final int DATABASE_VERSION = 103;
    
    public MusicDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(LOGTAG, "[MBEAT][MusicDB] onCreate");
        // Only music_id is a key; music_pathname has no uniqueness constraint, so insert can store
        // several rows for one path and getData then returns all of them.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + MUSIC_ID
                + " INTEGER primary key autoincrement, " + MUSIC_PATHNAME
                + " text, " + MUSIC_DETECTION_OPTION + " INT, " 
                + MUSIC_START_TIME + " LONG, " + MUSIC_END_TIME + " LONG, "
                + MUSIC_FILE_SIZE + " LONG, " + MUSIC_SCRIPT_PATHNAME 
                + " text, " + MUSIC_TEMP_SCRIPT_PATHNAME + " TEXT, " 
                + MUSIC_USE_TEMP_OR_FULL_SCRIPT + " INT, " 
                + MUSIC_USER_CLIP_NUMBER + " INT " + ");");
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(LOGTAG, "[MBEAT][MusicDB] onUpgrade");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
    
    /**
     * Opens or creates the database in writable mode; SQLiteOpenHelper caches the connection, so
     * repeated calls return the same instance until it is closed.
     */
    public SQLiteDatabase getDB() {
        return getWritableDatabase();
    }
    
    /**
     * Returns every row with all columns; the caller owns the cursor and must close it.
     */
    public Cursor select() {
        Log.d(LOGTAG, "[MBEAT][MusicDB] select");
        SQLiteDatabase db = this.getWritableDatabase();
        
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);

        return cursor;
    }
    
    /**
     * The path is bound as a parameter, so quotes in it need no escaping, and matching is exact.
     */
    public Cursor getData(String pathName) {
        Log.d(LOGTAG, "[MBEAT][MusicDB] getData pathName = " + pathName);
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, MUSIC_PATHNAME + "=?",
                new String[] { pathName }, null, null, null);
                
        return cursor;
    }
    
    /**
     * Returns the new row ID, or -1 if SQLite rejects the insert.
     */
    public long insert(String music_pathname,int music_detection_option, long music_start_time, long music_end_time, long music_file_size, String music_script_pathname,
            String music_temp_script_pathname, int music_use_temp_or_full_script, int music_user_clip_number) {
        Log.d(LOGTAG, "[MBEAT][MusicDB] insert");
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentvalues = new ContentValues();
        
        contentvalues.put(MUSIC_PATHNAME, music_pathname);
        contentvalues.put(MUSIC_DETECTION_OPTION, music_detection_option);
        contentvalues.put(MUSIC_START_TIME, music_start_time);
        contentvalues.put(MUSIC_END_TIME, music_end_time);
        contentvalues.put(MUSIC_FILE_SIZE, music_file_size);
        contentvalues.put(MUSIC_SCRIPT_PATHNAME, music_script_pathname);
        contentvalues.put(MUSIC_TEMP_SCRIPT_PATHNAME, music_temp_script_pathname);
        contentvalues.put(MUSIC_USE_TEMP_OR_FULL_SCRIPT, music_use_temp_or_full_script);
        contentvalues.put(MUSIC_USER_CLIP_NUMBER, music_user_clip_number);
        
        return db.insert(TABLE_NAME, null, contentvalues);
    }
    
    /**
     * Rows are selected by script path and every column, music_pathname included, is overwritten;
     * if no row has that script path nothing changes and 0 is returned, so callers must insert
     * first.
     */
    public int update(String music_pathname,int music_detection_option, long music_start_time, long music_end_time, long music_file_size, String music_script_pathname,
            String music_temp_script_pathname, int music_use_temp_or_full_script, int music_user_clip_number) {
        Log.d(LOGTAG, "[MBEAT][MusicDB] update");
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentvalues = new ContentValues();
        
        contentvalues.put(MUSIC_PATHNAME, music_pathname);
        contentvalues.put(MUSIC_DETECTION_OPTION, music_detection_option);
        contentvalues.put(MUSIC_START_TIME, music_start_time);
        contentvalues.put(MUSIC_END_TIME, music_end_time);
        contentvalues.put(MUSIC_FILE_SIZE, music_file_size);
        contentvalues.put(MUSIC_SCRIPT_PATHNAME, music_script_pathname);
        contentvalues.put(MUSIC_TEMP_SCRIPT_PATHNAME, music_temp_script_pathname);
        contentvalues.put(MUSIC_USE_TEMP_OR_FULL_SCRIPT, music_use_temp_or_full_script);
        contentvalues.put(MUSIC_USER_CLIP_NUMBER, music_user_clip_number);
        
        return db.update(TABLE_NAME, contentvalues,
                MUSIC_SCRIPT_PATHNAME + "=?", new String[] { music_script_pathname });
    }
}
