/*
 * Holds small string helpers: adding a trailing slash to URLs, turning a Locale into a lowercase
 * language-country tag, and writing strings to an output stream.
 */
package com.htc.cs.comm;

import android.text.TextUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Locale;

public class StringUtils {
	
	/**
	 * A null url throws from endsWith. For example, "a/b" becomes "a/b/" while "a/" is returned
	 * unchanged.
	 */
	public static String addTrailingSlash(String url)
	{
		String result = url;
		if( !url.endsWith("/"))
		{
			result = url + "/";
		}
		
		return result;
	}

	/** Same as addTrailingSlash. */
	public static String normalizeUri(String url) {
		return addTrailingSlash(url);
	}

	/**
	 * For example, language "zh" with country "TW" gives "zh-tw", and no country gives "zh". A
	 * null locale or empty language gives "en-us".
	 */
	public static String getLocaleString(Locale locale) {
		String localeStr = null;
		
		if(locale==null||TextUtils.isEmpty(locale.getLanguage())){
			localeStr = "en-us";
		} else {
			StringBuilder builder = new StringBuilder();
			builder.append(locale.getLanguage().toLowerCase(Locale.US));
			
			if(!TextUtils.isEmpty(locale.getCountry())) {
				builder.append("-").append(locale.getCountry().toLowerCase(Locale.US));
			}
			
			localeStr = builder.toString();
		}
		return localeStr;
	}
	
	public static class StringStreamWriter {

		private OutputStream mOutStream;

		public StringStreamWriter(OutputStream outStream) {
			if (outStream == null) {
				throw new IllegalArgumentException("'ostream' is null.");
			}
			mOutStream = outStream;
		}

		/**
		 * Null or empty strings write nothing. Each call wraps the stream in a new writer using
		 * the platform default charset and flushes it without closing, so the stream stays open.
		 */
		public void write(String str) throws IOException {
			if (!TextUtils.isEmpty(str)) {
				OutputStreamWriter writer = new OutputStreamWriter(mOutStream);
				writer.write(str);
				writer.flush();
			}

		}

	}
	
	
}
