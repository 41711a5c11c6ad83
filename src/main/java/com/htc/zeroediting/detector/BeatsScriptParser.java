/*
 * Reads a beat script into BeatsScriptItem objects numbered by array position. The script is a
 * JSON array of objects, each with a long "timestamp" and an int "type". parse(String) opens the
 * file and hands the stream to parse(InputStream), which decodes UTF-8 through Gson, closes the
 * stream and returns the list it appended to.
 */
package com.htc.zeroediting.detector;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class BeatsScriptParser {

    private static final String TAG = "BeatsScriptParser";
    /**
     * Accumulates across parse calls. A second parse appends items whose indices restart at 0, and
     * every parse returns this same list.
     */
    private ArrayList<BeatsScriptItem> mItems;

    public BeatsScriptParser() {
        mItems = new ArrayList<BeatsScriptItem>();
    }

    public List<BeatsScriptItem> parse(InputStream in) {
        JsonParser parser = new JsonParser();
        JsonReader reader = null;
        try {
            reader = new JsonReader(new BufferedReader(new InputStreamReader(in, "UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        JsonArray array = parser.parse(reader).getAsJsonArray();
        Log.d(TAG, "[Sam] array.size() = " + array.size());

        for (int i = 0; i < array.size(); i++) {
            JsonObject object = array.get(i).getAsJsonObject();
            Log.d(TAG, "[Sam] JsonObject = " + object);
            BeatsScriptItem item = new BeatsScriptItem(i);
            long timestamp = object.get("timestamp").getAsLong();
            int beatstype = object.get("type").getAsInt();
            Log.d(TAG, "[Sam] timestamp = " + timestamp + " beatstype = " + beatstype);
            item.setTimeStamp(timestamp);
            item.setBeatsType(beatstype);
            mItems.add(item);
        }

        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mItems.size() == 0) {
        }
        return mItems;
    }

    /**
     * A missing file leaves the stream null, and that null is still handed to parse(InputStream).
     */
    public List<BeatsScriptItem> parse(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(new File(path));
        } catch (FileNotFoundException e) {
        }
        return parse(in);
    }

    /**
     * Replaces the list that later parse calls append to and return.
     */
    public void setScriptItemList(ArrayList<BeatsScriptItem> list) {
        mItems = list;
    }
}
