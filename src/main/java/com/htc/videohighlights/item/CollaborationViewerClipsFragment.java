/*
 * Serializable data holders for a collaboration's clips. A ClipItemPortfolio groups an author's
 * name and id, a collaborate id and a list of ClipItem entries. Each ClipItem carries a clip's
 * type, paths, server file id, selection and deletion marks, and media details set after
 * construction. Both nested classes implement Serializable, so a portfolio can be serialized
 * together with its whole item list.
 */
package com.htc.videohighlights.item;

import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

import java.io.Serializable;
import java.util.ArrayList;

public class CollaborationViewerClipsFragment {
	private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

	/**
	 * The Class ClipItemPortfolio.
	 */
	public static class ClipItemPortfolio implements Serializable{
		/**
		 * Fixed serial version id; changing it makes previously serialized portfolios fail to
		 * deserialize.
		 */
		private static final long serialVersionUID = -4165257153798861479L;

		private final String mAuthorName;
		private final String mAuthorId;

		// For current portfolio content
		private final ArrayList<ClipItem> mItemList;

		private final String mCollaborateId;

		/**
		 * Instantiates a new clip item portfolio.
		 *
		 * @param authorName the author name
		 * @param authorId the author id
		 * @param items the clip items
		 * @param collaborateId the collaborate id
		 */
		public ClipItemPortfolio(final String authorName, final String authorId, final ArrayList<ClipItem> items, final String collaborateId) {
			mAuthorName = authorName;
			mAuthorId = authorId;
			// Keeps the caller's list itself, not a copy, so later changes by the caller show in
			// getSize and getItem; a null list makes those two calls throw NullPointerException.
			mItemList = items;
			mCollaborateId = collaborateId;
		}

		public String getAuthorName() {
			return mAuthorName;
		}

		public String getAuthorId() {
			return mAuthorId;
		}

		public String getCollaborateId() {
			return mCollaborateId;
		}

		/**
		 * Gets the size.
		 * 
		 * @return the size
		 */
		public int getSize() {
			return mItemList.size();
		}

		/**
		 * Gets the item.
		 * 
		 * @param index the index
		 * @return the item
		 */
		public ClipItem getItem(int index) {
			// Indexes the stored list directly; an index outside 0 to getSize() - 1 throws
			// IndexOutOfBoundsException.
			return mItemList.get(index);
		}

		public ArrayList<ClipItem> getItemList() {
			// Returns the live list, so edits through it change this portfolio.
			return mItemList;
		}
	}

	/**
	 * The Class ClipItem.
	 * Item to contain a clip of contents.
	 */
	public static class ClipItem implements Serializable {
		/**
		 * Serial id for ClipItem; it must stay the same for stored items to deserialize, as with
		 * the portfolio's id.
		 */
		private static final long serialVersionUID = -7718632294820203395L;

		/**
		 * The clip type is the only field fixed at construction; every other field has a setter.
		 */
		private final String mClipType;
		private String mLocalPath = null;
		/**
		 * Null unless set through the itemId constructor or setItemId.
		 */
		private String mItemId;
		private boolean mMarkDeletion;
		private String mCoverPath = null;
		private String mServerFileId = null;
		private boolean mSelected = false;

		private int mIsDrm = 0;
		private String mMimeType = null;
		private int mHeight = 0;
		private int mWidth = 0;
		/**
		 * Stays -1 until setDuration is called.
		 */
		private double mDuration = -1;

		/**
		 * Main constructor; the other two delegate here with markDeletion false.
		 */
		public ClipItem(final String clipType, final String localPath, final String mServerFileId , boolean markDeletion) {
			mClipType = clipType;
			mLocalPath = localPath;
			mMarkDeletion = markDeletion;
			this.mServerFileId = mServerFileId;
		}

		public ClipItem(final String clipType, final String localPath, final String mServerFileId , final String itemId) {
			this(clipType, localPath, mServerFileId, false);
			// Builds an unmarked clip first, then records the item id.
			mItemId = itemId;
		}

		public ClipItem(final String clipType, final String localPath, final String mServerFileId ) {
			this(clipType, localPath, mServerFileId, false);
		}

		public void setMimeType(final String mimeType) {
			mMimeType = mimeType;
		}

		public String getMimeType() {
			return mMimeType;
		}

		public void setIsDrm(final int isDrm) {
			mIsDrm = isDrm;
		}

		public int getIsDrm() {
			return mIsDrm;
		}

		public void setHeight(final int height) {
			mHeight = height;
		}

		public int getHeight() {
			return mHeight;
		}

		public void setWidth(final int width) {
			mWidth = width;
		}

		public int getWidth() {
			return mWidth;
		}

		public void setDuration(final double duration) {
			mDuration = duration;
		}

		public double getDuration() {
			return mDuration;
		}

		public void setItemId(String mItemId) {
			this.mItemId = mItemId;
		}

		public String getItemId() {
			return mItemId;
		}

		public String getClipType() {
			return mClipType;
		}

		public String getLocalPath() {
			return mLocalPath;
		}

		public void setLocalPath(final String localPath) {
			mLocalPath = localPath;
		}

		public boolean isMarkDeletion() {
			return mMarkDeletion;
		}

		public void SetCoverPath(final String coverPath) {
			mCoverPath = coverPath;
		}

		public String GetCoverPath() {
			return mCoverPath;
		}

		public void setMarkDeletion(final boolean markDelection) {
			mMarkDeletion = markDelection;
		}

		public String getServerFileId() {
			return mServerFileId;
		}

		public void setmServerFileId(final String serverFileId) {
			mServerFileId = serverFileId;
		}

		public boolean isSelected() {
			return mSelected;
		}

		public void setSelected(final boolean isSelected) {
			mSelected = isSelected;
		}
	}
}
