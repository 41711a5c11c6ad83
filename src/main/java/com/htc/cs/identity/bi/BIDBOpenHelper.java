/*
 * Creates and versions the SQLite database behind the event provider. It holds a single table,
 * bi_event_data, with an autoincrement _ID, the event text, the orientation as text and a
 * timestamp.
 */
package com.htc.cs.identity.bi;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.htc.cs.logging.Logger;

public class BIDBOpenHelper extends SQLiteOpenHelper{   
    
  private static final int DATABASE_VERSION = 1;
    
  private static final String NAME = "com.htc.cs.bi.event.db";
  
  private Logger mLogger;

  public BIDBOpenHelper(Context context) 
  {
      super(context, NAME, null, DATABASE_VERSION);
      mLogger = Logger.getLogger(this);
  }

  @Override
  public void onCreate(SQLiteDatabase db) 
  {
      String createSQL;
      
      mLogger.verbose();
      
      createSQL =  "CREATE TABLE bi_event_data (" +
                "_ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "eventtype TEXT," +
                "orientation TEXT," +
                "timestamp DATETIME" +
              ");";
      
      db.execSQL(createSQL);

  }

    @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
  {
      String dropSQL;
      
      mLogger.verbose();
      
      // On upgrade the table is dropped and rebuilt through onCreate, so stored events are
      // discarded rather than migrated.
      dropSQL = "DROP TABLE IF EXISTS bi_event_data";
      
      db.execSQL(dropSQL);
      onCreate(db);
  }

}
