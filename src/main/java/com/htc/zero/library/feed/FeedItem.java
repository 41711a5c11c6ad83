/*
 * Holds one feed entry: its server data (names, cover, ShareFeed) plus the state of a local
 * posting (status, error fields, share and project ids, SQL where string). The display getters and
 * setters work on the attached ShareFeed when there is one, and on the item's own fields
 * otherwise. Java serialization is custom: writeObject and readObject move every field in one
 * fixed order, then an optional view holder Bundle marshalled through a Parcel. compareTo sorts by
 * the numeric order string when both items have one, and by ShareFeed create time, newest first,
 * otherwise.
 */
package com.htc.zero.library.feed;

import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;

import com.htc.zero.library.collaborate.MediaItem;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

public class FeedItem implements Serializable, Comparable<FeedItem> {

	/**
	 * Fields are read back by position, not by name, so a stored stream only loads while this id
	 * and the shared sequence in writeObject/readObject both stay unchanged.
	 */
	private static final long serialVersionUID = 1939198211352352505L;
	private int feedID;
	private String avatarLink;
	private String avatarPath;
	private int shareCount;
	private String collaborateId;
	private ShareFeed shareFeed;
	private boolean isJoin = true;
	private int feedType = FEED_TYPE_SERVER;
	private MediaItem cover;
	private String ownerXId;
	private boolean isPublic = true;
	private String firstName;
	private String lastName;
	private String title;
	private String createTime;
	private String lastUpdateTime;
	private String shareID;
	private String projectID;
	private String SQLWhere;
	private int status;
	private int errorCode;
	private int errorTitle;
	private int errorMessage;

	
	/**
	 * Holds a decimal number as text, parsed with Long.parseLong in compareTo; while it is null on
	 * either item, sorting falls back to create time.
	 */
	private String order = null;
	
	// optional view holder cache, serialized as a parcel
	private Bundle VHBundle;

	private static final String TAG = "[Shoebox][" + FeedItem.class.getSimpleName() + "]";

	public static final int FEED_TYPE_SERVER = 0;
	public static final int FEED_TYPE_POSTING = 1;

	/** States of a posting feed (the share_status ShareService reports). */
	public static final int FEED_STATE_DEFAULT = 0;
	public static final int FEED_STATE_POSTING = 1;
	public static final int FEED_STATE_COMPLETE = 2;
	public static final int FEED_STATE_FAILED = 4;
	public static final int FEED_STATE_WAITING = 5;
	public static final int FEED_STATE_DELETE = 6;

	/** Error code of a share the storage had no room for. */
	public static final int ERROR_LOCKER_FULL = 102;

	/** Set by the server on the squares of a sponsored profile. */
	private boolean isAsp;
	/** False when the server sent the square without its full data. */
	private boolean isFullData = true;

	public boolean isAsp() {
		return isAsp;
	}

	public boolean isFullData() {
		return isFullData;
	}

	/** A share that adds media to a collaboration the server already has. */
	public boolean isAddMedia() {
		// Example: "temp_3" gives false and "c42" gives true; a null id also gives false.
		return collaborateId != null && !collaborateId.contains("temp");
	}

	public FeedItem() {

	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getOwnerXId() {
		return ownerXId;
	}

	public void setOwnerXId(String ownerXId) {
		this.ownerXId = ownerXId;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		// Empty input, null and the literal text "null" all become "", so after this call the
		// getter never returns null; before any call the field is still null.
		this.firstName = (TextUtils.isEmpty(firstName) || firstName.equals("null")) ? "" : firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = (TextUtils.isEmpty(lastName) || lastName.equals("null")) ? "" : lastName;
	}

	public MediaItem getCover() {
		return cover;
	}

	public MediaItem getDisplayCover(){
		// The ShareFeed cover wins whenever a ShareFeed is attached, even if this item has its own
		// cover.
		return shareFeed != null ? shareFeed.getCover() : getCover();
	}
	
	public void setCover(MediaItem cover) {
		this.cover = cover;
	}

	public int getShareCount() {
		return shareCount;
	}

	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}

	public String getCollaborateId() {
		return collaborateId;
	}

	public void setCollaborateId(String collaborateId) {
		this.collaborateId = collaborateId;
	}

	public boolean isJoin() {
		return isJoin;
	}

	public void setJoin(boolean isJoin) {
		this.isJoin = isJoin;
	}

	public String getAvatar() {
		return avatarLink;
	}

	public void setAvatar(String str) {
		this.avatarLink = str;
	}

	public String getDisplayAvatarLink() {
		return shareFeed != null ? shareFeed.getAvatar() : avatarLink;
	}

	/**
	 * Writes to the same object the matching getter reads, so a value set here is read back
	 * unchanged.
	 */
	public void setDisplayAvatarLink(String str) {
		if (shareFeed != null) {
			shareFeed.setAvatar(str);
		} else {
			avatarLink = str;
		}
	}

	public String getDisplayAvatarPath() {
		return shareFeed != null ? shareFeed.getAvatarPath() : avatarPath;
	}

	public void setDisplayAvatarPath(String str) {
		if (shareFeed != null) {
			shareFeed.setAvatarPath(str);
		} else {
			avatarPath = str;
		}
	}

	public ShareFeed getShareFeed() {
		return shareFeed;
	}

	public void setShareFeed(ShareFeed shareFeed) {
		this.shareFeed = shareFeed;
	}

	public int getFeedType() {
		return feedType;
	}

	public void setFeedType(int feedType) {
		this.feedType = feedType;
	}

	public String getDisplayVideoLink() {
		// With no ShareFeed there is no video, so this returns null and the video setters do
		// nothing.
		return shareFeed != null ? shareFeed.getPreviewUrl() : null;
	}

	public void setDisplayVideoLink(String videoLink) {
		if (shareFeed != null) {
			shareFeed.setVideoUrl(videoLink);
		}
	}

	public String getDisplayVideoPath() {
		return shareFeed != null ? shareFeed.getVideoPath() : null;
	}

	public void setDisplayVideoPath(String videoPath) {
		if (shareFeed != null) {
			shareFeed.setVideoPath(videoPath);
		}
	}

	/**
	 * defaultWriteObject is not called, so each field is written here by hand. A new field must be
	 * added here and in readObject at the same position, or every later value is read into the
	 * wrong field. cover and shareFeed go through writeObject, so MediaItem and ShareFeed must be
	 * Serializable.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(lastUpdateTime);
		out.writeObject(collaborateId);
		out.writeObject(title);

		out.writeObject(createTime);
		out.writeObject(ownerXId);
		out.writeObject(firstName);
		out.writeObject(lastName);
		out.writeObject(cover);
		out.writeInt(shareCount);
		out.writeBoolean(isJoin);
		out.writeObject(shareFeed);
		out.writeObject(avatarLink);
		out.writeObject(avatarPath);

		out.writeInt(feedID);
		out.writeInt(feedType);
		out.writeObject(shareID);
		out.writeObject(projectID);
		out.writeInt(status);
		out.writeInt(errorCode);
		out.writeInt(errorTitle);
		out.writeInt(errorMessage);
		out.writeObject(SQLWhere);
		out.writeBoolean(isPublic);
		out.writeObject(order);
		out.writeBoolean(isAsp);
		out.writeBoolean(isFullData);
		
		// optional
		if (VHBundle != null) {
			Parcel p = Parcel.obtain();
			VHBundle.writeToParcel(p, 0);
			byte[] data = p.marshall();
			out.writeInt(data.length);
			out.write(data);
		}
	}

	/**
	 * Must read in exactly the order writeObject writes, with matching readInt, readBoolean or
	 * readObject calls for each type.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {

		lastUpdateTime = (String) in.readObject();
		collaborateId = (String) in.readObject();
		title = (String) in.readObject();

		createTime = (String) in.readObject();
		ownerXId = (String) in.readObject();
		firstName = (String) in.readObject();
		lastName = (String) in.readObject();
		cover = (MediaItem) in.readObject();
		shareCount = in.readInt();
		isJoin = in.readBoolean();
		shareFeed = (ShareFeed) in.readObject();
		avatarLink = (String) in.readObject();
		avatarPath = (String) in.readObject();

		feedID = in.readInt();
		feedType = in.readInt();
		shareID = (String) in.readObject();
		projectID = (String) in.readObject();
		status = in.readInt();
		errorCode = in.readInt();
		errorTitle = in.readInt();
		errorMessage = in.readInt();
		SQLWhere = (String) in.readObject();
		isPublic = in.readBoolean();
		order = (String) in.readObject();
		isAsp = in.readBoolean();
		isFullData = in.readBoolean();
		
		// optional
		try {
			// When no bundle was written, this readInt hits the end of the object's data and
			// throws. The catch then leaves VHBundle null. A decode failure further on also leaves
			// it null, because it is assigned only as the last step.
			int size = in.readInt();
			byte[] data = new byte[size];
			in.readFully(data, 0, size);

			Parcel p = Parcel.obtain();
			p.unmarshall(data, 0, data.length);
			// unmarshall leaves the read position after the copied bytes, so it is moved back to
			// the start before readBundle.
			p.setDataPosition(0);

			VHBundle = p.readBundle();
		} catch (Exception e) {
			// no view holder cache was written, just skip
		}

	}

	@Override
	public int compareTo(FeedItem other) {
		// Example: orders "5" and "12" give Long.compare(5, 12) < 0, so the order is ascending.
		// Without both orders, create times 1000 (this) and 2000 (other) give
		// date2.compareTo(date1) > 0, so the newer item sorts first. A non-numeric value or a null
		// shareFeed throws; it is logged and 0 is returned, so the pair counts as equal.
		try {
			if(this != null && other != null) {
				if(this.order != null && other.order != null){
					return Long.compare(Long.parseLong(this.order), Long.parseLong(other.order));
				} else {
					Date date1 = new Date(Long.parseLong(this.shareFeed.getCreateTime()));
					Date date2 = new Date(Long.parseLong(other.shareFeed.getCreateTime()));
					return date2.compareTo(date1);		
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "FeedItem [compareTo]::" + e.getMessage());
		}
		return 0;
	}

	public int getFeedID() {
		return feedID;
	}

	public void setFeedID(int feedID) {
		this.feedID = feedID;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getShareID() {
		return shareID;
	}

	public void setShareID(String shareID) {
		this.shareID = shareID;
	}

	/**
	 * Builds a posting row. shareFeed is still null at this point, so setDisplayAvatarLink stores
	 * into avatarLink. Fields not passed keep their defaults: isJoin true, order null, names null.
	 */
	public FeedItem(int feedID, int feedType, int status, int errorCode, int errorTitle, int errorMessage, String shareID,
			String collaborateId, String projectID, String displayAvatarLink, boolean isPublic,
			Bundle VHBundle, String sqlWhere, MediaItem cover) {
		this.feedID = feedID;
		this.feedType = feedType;
		setStatus(status);
		setErrorCode(errorCode);
		setErrorTitle(errorTitle);
		setErrorMessage(errorMessage);
		setShareID(shareID);
		this.collaborateId = collaborateId;
		setProjectID(projectID);
		setDisplayAvatarLink(displayAvatarLink);
		setVHBundle(VHBundle);
		setSQLWhere(sqlWhere);

		this.cover = cover;
		this.isPublic = isPublic;
	}

	public String getProjectID() {
		return projectID;
	}

	public void setProjectID(String projectID) {
		this.projectID = projectID;
	}

	public Bundle getVHBundle() {
		return VHBundle;
	}

	public void setVHBundle(Bundle vHBundle) {
		VHBundle = vHBundle;
	}

	public String getSQLWhere() {
		return SQLWhere;
	}

	public void setSQLWhere(String sQLWhere) {
		SQLWhere = sQLWhere;
	}

	public int getErrorTitle() {
		return errorTitle;
	}

	public void setErrorTitle(int errorTitle) {
		this.errorTitle = errorTitle;
	}

	public int getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(int errorMessage) {
		this.errorMessage = errorMessage;
	}

	public boolean isPublic() {
		return isPublic;
	}

	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}
	
	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}
}
