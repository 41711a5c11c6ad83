package com.htc.zero.engine;

import android.util.Log;

import com.htc.zero.engine.providers.LogSession;
import com.htc.zero.engine.providers.LogSession.LogItem;
import com.htc.zero.engine.providers.memfeed.Memory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DebugLog {

	private static long sessionTime = System.currentTimeMillis();
	private static final ArrayList<DebugLog> autoReset = new ArrayList<DebugLog>();
	private static final Object lock = new Object();
	private LogSession session = null;

	/**
	 * Creates a new DebugLog for the given class. If autoReseted is true,
	 * resetSession does take into account the new session
	 */
	public DebugLog(String clazz, boolean autoReseted) {
		this(clazz);
		if (autoReseted)
			autoReset.add(this);
	}

	/**
	 * Resets all attached autoReseted DebugLog objects
	 */
	public static void resetSession() {
		sessionTime = System.currentTimeMillis();
		// Each log is persisted under the old session before it is stamped with the new time.
		for (DebugLog dl : autoReset) {
			dl.close();
			dl.session.session = sessionTime;
		}
	}

	/**
	 * Creates a new DebugLog for the given class. It will not be autoReseted.
	 */
	public DebugLog(String clazz) {
		// Takes the session time current at construction. Later resets only reach logs registered
		// for auto-reset.
		session = new LogSession();
		session.clazz = clazz;
		session.session = sessionTime;
	}

	/**
	 * Logs using the given Memory object
	 * 
	 * @param tag
	 *            tag to use
	 * @param memory
	 *            memory to use, we take its key
	 * @param format
	 *            text format
	 * @param args
	 *            arguments for the format
	 */
	public void log(String tag, Memory memory, String format, Object... args) {
		if (Settings.DEBUG) {
			String msg = String.format(format, args);
			// memory must not be null. Its key is right-aligned to 12 characters in the logcat
			// line.
			session.put(tag, new LogSession.LogItem(msg, memory.getKey()));
			_log(session.clazz, tag,
					String.format("[Event %12s]", memory.getKey()) + msg);
		}
	}

	/**
	 * Same as {@link #log(String, Memory, String, Object...)} but without
	 * Memory object
	 */
	public void log(String tag, String format, Object... args) {
		if (Settings.DEBUG) {
			String msg = String.format(format, args);
			session.put(tag, new LogSession.LogItem(msg, null));
			_log(session.clazz, tag, msg);
		}
	}

	/**
	 * Persists the current session in the device
	 */
	public void close() {
		if (Settings.DEBUG) {
			if (Settings.PERSIST) {
				FileOutputStream fos = null;
				try {
					File f = new File(session.getFile());
					f.getParentFile().mkdirs();
					fos = new FileOutputStream(session.getFile());
					// The file is overwritten with the whole session so far, and write failures
					// are ignored.
					fos.write(session.toString().getBytes("UTF-8"));
				} catch (Exception e) {

				} finally {
					if (fos != null)
						try {
							fos.close();
						} catch (IOException e) {
						}
				}
			}
		}
	}

	private static void _log(String clazz, String tag, String msg) {
		// Serialises logcat output across all instances.
		synchronized (lock) {
			Log.d("ShoeBox_LGG_DL", "[" + clazz + "][" + tag + "] " + msg);
		}
	}

	public void logEx(String tag, Throwable e) {
		logEx(tag, e, null);
	}

	public void logEx(String tag, Throwable ex, String format, Object... args) {
		if (Settings.DEBUG) {
			String msg = null;
			// Without a format only the class and message are kept. Items are stored under
			// "exception" whatever tag is given, with the stack trace attached.
			if (format != null) {
				msg = ex.getClass().getSimpleName() + " : " + ex.getMessage()
						+ "\n" + String.format(format, args);
			} else {
				msg = ex.getClass().getSimpleName() + " : " + ex.getMessage();
			}

			LogSession.LogItem local = new LogSession.LogItem(msg, null);
			local.setStack(ex);
			session.put("exception", local);

			Log.e("ShoeBox_LGG_DL", "[exception][" + tag + "]" + msg + "\n"
					+ local.getStack());
		}
	}

}
