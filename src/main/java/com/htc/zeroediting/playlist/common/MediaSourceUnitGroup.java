/*
 * Holds a group of media source units in two lists: a working list that callers can edit, and an
 * original list that resetMediaSourceUnitToOriginal copies back into the working list. It also
 * holds a list of child groups. Subclasses fill both unit lists in their initGroup and set mTag.
 * Removal of a unit or a group matches on getId rather than object identity, so every entry with
 * the given id is dropped.
 */
package com.htc.zeroediting.playlist.common;

import com.htc.zeroediting.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class MediaSourceUnitGroup {
	private static final String LOGTAG = "MediaSourceUnitGroup";
	
	/**
	 * Fixed at construction from StringUtils.randomString(12); removeMediaSourceUnitGroup compares
	 * groups by this value.
	 */
	private final String mId = StringUtils.randomString(12);
	protected String mTag;

	private ArrayList<MediaSourceUnitGroup> mMediaSourceUnitGroupList = new ArrayList<MediaSourceUnitGroup>();

	private ArrayList<MediaSourceUnit> mMediaSourceUnitList = new ArrayList<MediaSourceUnit>();
	private ArrayList<MediaSourceUnit> mMediaSourceUnitOriginalList = new ArrayList<MediaSourceUnit>();

	public String getId() {
		return mId;
	}
	
	public String getTag() {
		return mTag;
	}

	public ArrayList<MediaSourceUnit> getMediaSourceUnitList() {
		return mMediaSourceUnitList;
	}
	
	public void addMediaSourceUnit(MediaSourceUnit msu) {
		if(this.getMediaSourceUnitList() != null) {
			this.getMediaSourceUnitList().add(msu);
		}
	}
	
	/**
	 * Walks the whole working list with an iterator, so every entry whose id equals removedMsu's
	 * id is dropped, not only the first. The iterator's remove avoids a
	 * ConcurrentModificationException, and the original list is left untouched.
	 */
	public void removeMediaSourceUnit(MediaSourceUnit removedMsu) {
		if(this.getMediaSourceUnitList() != null && this.getMediaSourceUnitList().size() > 0) {
			Iterator<MediaSourceUnit> iterator = this.getMediaSourceUnitList().iterator();
			while(iterator.hasNext()) {
				MediaSourceUnit msu = iterator.next();
				if(msu.getId().equals(removedMsu.getId())) {
					iterator.remove();
				}
			}
		}
	}

	public ArrayList<MediaSourceUnit> getMediaSourceUnitOriginalList() {
		return mMediaSourceUnitOriginalList;
	}
	
	public void addMediaSourceUnitOriginal(MediaSourceUnit msu) {
		if(this.getMediaSourceUnitOriginalList() != null) {
			this.getMediaSourceUnitOriginalList().add(msu);
		}		
	}
	
	/**
	 * Empties the working list and refills it with the same unit references from the original
	 * list, in their original order, undoing any add or remove made since the group was filled.
	 */
	public void resetMediaSourceUnitToOriginal() {
		ArrayList<MediaSourceUnit> msuListOrig = this.getMediaSourceUnitOriginalList();
		this.getMediaSourceUnitList().clear();
		this.getMediaSourceUnitList().addAll(msuListOrig);
	}
	
	public ArrayList<MediaSourceUnitGroup> getMediaSourceUnitGroupList() {
		return mMediaSourceUnitGroupList;
	}
		
	public void addMediaSourceUnitGroup(MediaSourceUnitGroup msug) {
		if(this.getMediaSourceUnitGroupList() != null) {
			this.getMediaSourceUnitGroupList().add(msug);
		}
	}

	public void removeMediaSourceUnitGroup(MediaSourceUnitGroup removedMsug) {
		if(this.getMediaSourceUnitGroupList() != null && this.getMediaSourceUnitGroupList().size() > 0) {
			Iterator<MediaSourceUnitGroup> iterator = this.getMediaSourceUnitGroupList().iterator();
			while(iterator.hasNext()) {
				MediaSourceUnitGroup msug = iterator.next();
				if(msug.getId().equals(removedMsug.getId())) {
					iterator.remove();
				}
			}
		}
	}
}
