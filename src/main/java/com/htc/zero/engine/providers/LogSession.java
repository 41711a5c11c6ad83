/*
 * Collects one logging session's records, grouped under string keys by put, together with the
 * memories, coordinates and status flags that session carries, and builds the session's JSON file
 * path from clazz and session. Each LogItem pairs a message with memory text and can capture
 * application stack frames to print later.
 */
package com.htc.zero.engine.providers;

import android.os.Environment;

import com.htc.zero.engine.providers.memfeed.Memory;

import java.util.ArrayList;
import java.util.HashMap;

public class LogSession {
	public static final String ROOT_DIR=Environment.getExternalStorageDirectory().getPath()+"/ShoeboxDbLog/";
	public String clazz;
	public long session;
	public ArrayList<Memory> memories = new ArrayList<Memory>();
	public float longitude = 0;
	public float latitude = 0;

	public boolean loadingError = false;
	public boolean simulation = false;
	public int returnCount = 0;
	public boolean opened = false;
	public HashMap<String, ArrayList<LogItem>> records= new HashMap<String, ArrayList<LogItem>>();
	
	
	/**
	 * Creates the key's list on first use, so items under a key keep their insertion order and
	 * records never maps a key to null.
	 */
	public void put(String key, LogItem item) {
		ArrayList<LogItem> list = records.get(key);
		if (list == null) {
			list = new ArrayList<LogItem>();
			records.put(key, list);
		}
		list.add(item);
	}


	public String getFile() {
		return ROOT_DIR + "/"+clazz+"/" + session + ".json";
	}

	@Override
	public String toString() {
	    return "";
	}

	public static class LogItem {
		public String message;
		public String memory;
		public String[] exStack = null;
		
		public LogItem(String message, String memory) {
			super();
			this.message = message;
			this.memory = memory;
		}

		// keeps at most five frames from the app's own packages
		public void setStack(Throwable t) {
			// Each call replaces any earlier capture, and slots beyond the frames that matched
			// stay null.
			exStack = new String[5];
			int i = 0;
			for (StackTraceElement e : t.getStackTrace()) {
				if (e.getClassName().startsWith("com.htc")) {
					exStack[i] = e.toString();
					i++;
					if (i>4)
						break;
				}
			}		
		}
		
		/**
		 * Returns NoStack until setStack has run; otherwise it prints one tab-indented line per
		 * captured frame, so two matching frames give two lines.
		 */
		public String getStack() {
			if (exStack == null)
				return "NoStack";
			StringBuilder b = new StringBuilder(); 
			for (String s:exStack) {
				if (s != null) {
					b.append("\t");
					b.append(s);
					b.append("\n");
				}
			}
			return b.toString();
		}

	}
}
