/*
 * Mutable record for one media row of the GroupOffset query. setAll refills every field from the
 * cursor's current row, which lets GroupOffset reuse instances across groups. mRank is the working
 * rank that GroupOffset adjusts, while iRank keeps the rank as read for comparison.
 */
package com.htc.zero.engine.logic;

import android.database.Cursor;

import com.htc.zero.engine.jni.FreakDescriptor;
import com.htc.zero.engine.jni.ImageDescriptor;
import com.htc.zero.engine.weight.Weight;

import java.util.ArrayList;

class MediaDescriptor {

	public long mId;
	public float mRank;
	public long mGroupId;
	public int gEdit;
	public long mDateTaken;
	public long simid;
	public ImageDescriptor signature;
	public byte[] signatureByte;
	public long mVFolder;
	public float iRank;
	final GroupOffset owner;
	int mFaces;
	
	
	/**
	 * simid -1 marks an item not yet in any similarity set; surfGroup2 tests simid < 0 before
	 * giving an item its own id.
	 */
	public MediaDescriptor(GroupOffset owner) {
		this.owner = owner;
		mGroupId = -1;
		signature = null;
		gEdit = -1;
		simid = -1;
		signatureByte =null;
	}
	
	public MediaDescriptor(GroupOffset owner, Cursor cursor) {
		this(owner);
		setAll(cursor);
	}

	public MediaDescriptor setAll(Cursor cursor) {
		Long ln = cursor.getLong(cursor.getColumnIndex("datetaken"));
		if (ln != null) mDateTaken = ln;
		ln = cursor.getLong(cursor.getColumnIndex("_id"));
		if (ln != null) mId = ln ;
		this.mVFolder = cursor.getLong(cursor.getColumnIndex("g_id"));		
		// Reset first so that a reused descriptor does not keep the previous row's signature when
		// the blob is null or cannot be read.
		signature = null;
		try {
			signatureByte = cursor.getBlob(cursor.getColumnIndex("signature"));
			if (signatureByte!=null) {
				signature= new FreakDescriptor(signatureByte);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ln = cursor.getLong(cursor.getColumnIndex("m_group"));
		if (ln != null) mGroupId= ln;
		Float f = cursor.getFloat(cursor.getColumnIndex("rank"));
		// Reset so that a reused descriptor starts outside any similarity set.
		simid = -1;
		// Both ranks start equal; GroupOffset later compares them to detect changed items.
		this.mRank = this.iRank = f != null ? f : .5f;
		mFaces = 0;
		// mFaces is read from the cached weights of this media id. When several type-17 weights
		// are present, the last parsable one wins, and an unparsable value leaves the earlier
		// value.
		if (owner.cache != null) {
			ArrayList<Weight> weights = owner.cache.get((int)mId);
			for (Weight weight: weights) {
				if (weight != null && weight.getType() == 17) {
					try {
						mFaces = Integer.parseInt(weight.getValue());
					} catch (Throwable th) {
						// DO NOTHING
					}
				}
				
			}
			
		}
		return this;
	}
	
	@Override
	public String toString() {
		return String.format("MediaDescriptor(id=%s,time=%tc,rank=%s,iRank=%s)",mId,mDateTaken,mRank,iRank);
	}
}
