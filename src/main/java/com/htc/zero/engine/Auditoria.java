/*
 * Keeps a fixed pool of ten audit records that serve as a stack of nested timed sections while
 * Settings.DEBUG is on. instance takes the next pooled record, raises the depth and makes that
 * record current. complete writes timer averages, elapsed time and memory figures into the
 * record's buffer, then release lowers the depth. The finished buffer is appended to the enclosing
 * record, or logged when the outermost section ends. Calls must nest, because release relies on
 * depth alone. Past ten levels, a shared inactive record is returned.
 */
package com.htc.zero.engine;

import android.util.Log;

import java.util.HashMap;

public class Auditoria {

	private final static Runtime runtime;

	/**
	 * Named timers accumulate count and total here until complete prints and clears them.
	 */
	private HashMap<String, Timer> timers = new HashMap<String, Timer>();
	static {
		runtime = Runtime.getRuntime();
	}
	private boolean active = true;
	protected String cname = "";
	protected String reason = "";
	protected String finalReason = "";
	protected long start = 0;
	protected long end = 0;
	protected int level = 0;

	protected StringBuffer buffer = new StringBuffer();

	protected StringBuffer csvBuffer = new StringBuffer();

	/**
	 * Shared fallback; being inactive, its complete only logs one line and never changes depth.
	 */
	private static Auditoria err = new Auditoria(false);

	/**
	 * Counts records taken from the pool and not yet released; pool[depth - 1] is the innermost
	 * open one.
	 */
	private static int depth = 0;

	private static Auditoria[] pool = new Auditoria[10];

	private static Auditoria curAudit = null;

	public static Auditoria getCurrent() {
		return curAudit;
	}

	private static void persistLog(String txt) {

	}

	private Auditoria() {

	}

	private Auditoria(boolean isActive) {
		this.active = isActive;
	}

	static {
		for (int i = 0; i < 10; i++)
			pool[i] = new Auditoria();
	}

	public synchronized void timer(String name, long time) {
		Timer t_count = timers.get(name);
		if (t_count == null) {
			t_count = new Timer(this);
			timers.put(name, t_count);
		}

		t_count.add(time);
	}

	/**
	 * returns an empty string if audit was not complete
	 */
	public String complete() {
		return complete("");
	}

	public synchronized String complete(String final_reason) {
		String iret = "";

		try {

			if (Settings.DEBUG == false)
				return "";

			this.finalReason = final_reason;
			end = System.currentTimeMillis();
			
			if (!active) {
				Log.i("ShoeBox_LGG",
						"[IADT:" + (end - start) + "ms:" + cname + "]" + reason
								+ final_reason);
				iret = "[IADT:" + (end - start) + "ms:" + cname + "]"
						+ reason + final_reason;
			} else {

				StringBuffer sb = new StringBuffer();
				// One tab per level, where level is the depth at creation, 1 for the outermost;
				// level 2 gives two tabs.
				for (int i = 0; i < level; i++)
					sb.append("\t");
				String spaces = sb.toString();
				if (timers.size() > 0) {

					buffer.append(spaces).append("[");
					for (String s : timers.keySet()) {
						buffer.append(s)
								.append(":")
								.append(String.format("%s, avg=%1.2fms",
										timers.get(s).count, timers.get(s)
												.avg())).append(", ");
					}
					buffer.append("]\n");
				}

				buffer.append(spaces).append(
						String.format(
								"completed in %sms ; Total (%sKb/%sKb); allocated(%sKb); free(%sKb): ", end
										- start, runtime.totalMemory() / 1024,
								runtime.maxMemory() / 1024, (runtime
										.totalMemory() - runtime.freeMemory()) / 1024, runtime.freeMemory() / 1024));

				// Newlines in the reason are re-indented so multi-line reasons stay aligned under
				// this section.
				if (final_reason.length() > 0)
					buffer.append(final_reason.replace("\n", "\n" + spaces));
				buffer.append("\n");

				csvBuffer
						.append(String.format("%s,%s,%s,%s,%s,%s\n", level,
								start, end, cname, reason, finalReason));

				timers.clear();

				iret = release(this);
			}

		} catch (Throwable t) {
			Log.d("ShoeBox_LGG", "audit issue");
			iret = "";
		}
		return iret;

	}

	/**
	 * For example, depth 2 becomes 1, so this buffer is appended to pool[0], which becomes current
	 * again. At 0 the buffer is logged instead. Buffers are then replaced so the pooled record
	 * starts empty on its next use.
	 */
	private static synchronized String release(Auditoria audit) {
		depth--;
		if (depth == 0) {
			Log.i("ShoeBox_LGG_AUD", audit.buffer.toString());
			persistLog(audit.buffer.toString());
			curAudit = null;
		} else {
			Log.i("ShoeBox_LGG_AUD", audit.buffer.toString());
			curAudit = pool[depth - 1];
			pool[depth - 1].buffer.append(audit.buffer.toString());
			pool[depth - 1].csvBuffer.append(audit.csvBuffer.toString());
		}
		String ret = audit.buffer.toString();
		audit.buffer = new StringBuffer();
		audit.csvBuffer = new StringBuffer();

		return ret;
	}

	public static synchronized Auditoria instance(Object obj, String reason) {

		Auditoria audit = null;
		// The limit of ten matches the pool size; pool[depth++] would otherwise run past the
		// array.
		if (depth >= 10 || Settings.DEBUG == false) {
			return err;
		}

		try {
			audit = pool[depth++];
			audit.level = depth;
			audit.cname = obj.getClass().getSimpleName();
			audit.reason = reason;
			audit.start = System.currentTimeMillis();

			audit.buffer.insert(0, "[ADT:" + audit.cname + "]" + audit.reason
					+ "\n");

			// Tabs are inserted at index 0 after the header, so they land in front of it, one per
			// nesting level.
			for (int i = 0; i < depth; i++)
				audit.buffer.insert(0, "\t");
			curAudit = audit;
		} catch (Throwable t) {
			return err;
		}

		return audit;
	}

}
