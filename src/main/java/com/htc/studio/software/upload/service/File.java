/*
 * Contract for one upload item: start, pause and cancel it, set its URL, progress and extras, and
 * read its status, progress, local file and id.
 */
package com.htc.studio.software.upload.service;

import android.os.Bundle;

public interface File {
	public boolean   start();
	public boolean   pause();
	public boolean   cancel();

	public boolean   setUrl(String url);
	public boolean   setProgress(int progress);
	public boolean   setExtraInfo(Bundle bundle);
	
	public int       status();
	public int       progress();
	public java.io.File getFile();
	public String    debug();
	public int       id();   // unique identifier for this file
	public String    url();
	public String    fileName();
}
