package com.htc.studio.software.upload.service;

import com.htc.studio.software.upload.LogUtil;

import java.util.ArrayList;

public class FileHistory {
	private ArrayList<File> mFiles = new ArrayList<File>();
	
	/*package */FileHistory() {}
	
	/**
	 * Returns null, and logs an error, when no recorded file has this id.
	 */
	public File find(int id) {
		int i = mFiles.size() -1;
		// search from the end, most recent files first
		while (i >= 0) {
			if (mFiles.get(i).id() == id)
				return mFiles.get(i);
			i--;
		}
		
		LogUtil.errorS("Can not find " + id);
		return null;
	}

	public boolean exist(int id) {
		int i = mFiles.size() -1;
		// search from the end, most recent files first
		while (i >= 0) {
			if (mFiles.get(i).id() == id)
				return true;
			i--;
		}
		return false;
	}
	
	/**
	 * Returns the file's id, or -1 when that id is already recorded. A file whose own id is -1
	 * would be indistinguishable from a refusal.
	 */
	public int add(File f) {
		if (exist(f.id())) {
			LogUtil.warning("file already in the queue");
			return -1;
		} else {
			mFiles.add(f);
			return f.id();
		}
	}
}
