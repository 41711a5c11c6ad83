/*
 * A Serializable model of a shared event: ids, title, string timestamps, cover and music items, a
 * list of Collaborator entries, share feeds and a privacy setting. Sorting with compareTo orders
 * events by numeric create time, newest first. Media lookups walk the collaborators and use the
 * first one marked as account owner. Getters return the live lists, so callers can edit the
 * event's state directly.
 */
package com.htc.zero.library.collaborate;

import com.htc.zero.library.feed.ShareFeed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CollaborateEvent implements Serializable, Comparable<CollaborateEvent> {

    public static final String PRIVACY_PRIVATE = "private";
    public static final String PRIVACY_PUBLIC = "public";
    /**
     * Stored serialized instances can only be read back while this value and the field layout stay
     * compatible.
     */
    private static final long serialVersionUID = -9199076615798049811L;
    private String mEventId;
    private String mCollaborateId;
    private String mTitle;
    private String mCoverUrl;
    private MediaItem mCover;
    private String mOwner;
    private String mOwnerId;
    private String mOwnerIcon;
    private String mCreateTime;
    private String mStartTime;
    private String mEndTime;
    private String mLocation;
    private List<Collaborator> mCollaborators;
    private boolean mIsJoined;
    private MediaItem mMusic;
    private String inviteId;
    /**
     * Starts public, and the constructor does not reset it.
     */
    private String privacy = PRIVACY_PUBLIC;
    /**
     * Stays null until the first addShareList call, so getShareList can return null.
     */
    private List<ShareFeed> shareList;

    /**
     * The text fields start as "", but mOwnerId, mOwnerIcon and inviteId stay null, and a new
     * event counts as joined.
     */
    public CollaborateEvent() {
        mEventId = "";
        mCollaborateId = "";
        mTitle = "";
        mCoverUrl = "";
        mCover = null;
        mOwner = "";
        mCreateTime = "";
        mStartTime = "";
        mEndTime = "";
        mLocation = "";
        mCollaborators = new ArrayList<Collaborator>();
        mIsJoined = true;
        mMusic = null;      
    }

    public String getEventId() {
        return mEventId;
    }

    public void setEventId(String id) {
        mEventId = id;
    }

    public String getCollaborateId() {
        return mCollaborateId;
    }

    public void setCollaborateId(String id) {
        mCollaborateId = id;
    }
    
    /**
     * The live list is returned, so adding to or removing from it changes this event.
     */
    public List<Collaborator> getCollaborators(){
        return mCollaborators;
    }
    
    /**
     * Passing a null list throws from ArrayList.addAll; duplicates are not checked.
     */
    public void addCollaborators(List<Collaborator> items){
    	mCollaborators.addAll(items);
    }
    
    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void addCollaborator(Collaborator item) {
        try {
            mCollaborators.add(item);
        }
        catch (Exception ex) {
        }
    }

    /**
     * Removes by position, not by object; an index out of range is swallowed. Example: remove(5)
     * on three collaborators leaves the list unchanged.
     */
    public void removeCollaborator(int i) {
        try {
            mCollaborators.remove(i);
        }
        catch (Exception ex) {
        }
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }

    public void setCoverUrl(String cover) {
        mCoverUrl = cover;
    }

    public MediaItem getCover() {
        return mCover;
    }

    public void setCover(MediaItem cover) {
        mCover = cover;
    }

    public String getOwner() {
        return mOwner;
    }

    public void setOwner(String owner) {
        mOwner = owner;
    }

    public void setOwnerId(String ownerId) {
        mOwnerId = ownerId;
    }

    public void setOwnerIcon(String ownerIcon) {
        mOwnerIcon = ownerIcon;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(String createTime) {
        mCreateTime = createTime;
    }
    
    public String getStartTime(){
    	return mStartTime;
    }
    
    public void setStartTime(String startTime){
    	mStartTime = startTime;
    }
    
    public String getEndTime(){
    	return mEndTime;
    }
    
    public void setEndTime(String endTime) {
    	mEndTime = endTime;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String location) {
        mLocation = location;
    }  

    public void setJoined(boolean status){
    	mIsJoined = status;
    }
    
    public boolean isJoined(){
    	return mIsJoined;
    }
    
    public String getInviteId() {
		return inviteId;
	}

	public void setInviteId(String inviteId) {
		this.inviteId = inviteId;
	}

	@Override
    public int compareTo(CollaborateEvent another) {
    	int value = 0;
        // A null argument leaves value at 0, so it ties with this event.
        if (this != null && another != null) {
        	try{
        		Date myDate = new Date(parseCreateTime(mCreateTime));
        		// The comparison is reversed, with another's date against this one's. Example:
        		// this "2000" and another "1000" gives -1, so this sorts first. A null or
        		// unparseable time counts as the oldest, so it sorts last.
        		value = new Date(parseCreateTime(another.mCreateTime)).compareTo(myDate);
        	}catch(Exception ex){
        		
        	}
        }
        return value;
    }

    /**
     * Decimal text is read as epoch-style milliseconds. Example: "1500" gives 1500, while "abc",
     * "" or null give Long.MIN_VALUE, because parseLong throws NumberFormatException for each.
     */
    private static long parseCreateTime(String time) {
        try {
            return Long.parseLong(time);
        } catch (NumberFormatException ex) {
            return Long.MIN_VALUE;
        }
    }

    public MediaItem getMusic() {
    	return mMusic;
    }
    
    public void setMusic(MediaItem music){
    	mMusic = music;
    }

    /**
     * Only the first account-owner collaborator is asked; with no owner, the result is null.
     */
    public MediaItem getMyMediaItemByPath(String path) {
    	MediaItem mediaItem = null;
    	for(Collaborator collaborator : mCollaborators){
    		if(collaborator.isAccountOwner()){
    			mediaItem = collaborator.getMediaItem(path);
    			break;
    		}
    	}
    	return mediaItem;
    }

    public List<ShareFeed> getShareList() {
        return shareList;
    }

    public void addShareList(List<ShareFeed> shareList) {
        if (this.shareList == null)
        	this.shareList = new ArrayList<ShareFeed>();
        // Feeds pile up across calls with no de-duplication; a null argument throws from addAll.
        this.shareList.addAll(shareList);
    }

    /**
     * A copy of the account owner's items (edits do not reach the owner's share list), or null.
     */
    public List<MediaItem> getMedia() {
        for (Collaborator collaborator : mCollaborators) {
            if (collaborator.isAccountOwner()) {
                return new ArrayList<MediaItem>(collaborator.getShareList());
            }
        }
        return null;
    }

    public List<MediaItem> getAllMediaItems(){
    	List<MediaItem> list = new ArrayList<MediaItem>();
    	// Items come out in collaborator order and are not de-duplicated. Collaborators with a
    	// null share list are skipped, and with none the result is empty, never null.
    	for(Collaborator collaborator : mCollaborators){
    		if(collaborator.getShareList() != null)
    			list.addAll(collaborator.getShareList());
    	}
    	return list;
    }

	public String getPrivacy() {
		return privacy;
	}

	public boolean isPrivacyPublic() {
		// An exact, case-sensitive match: null or "Public" counts as not public.
		return PRIVACY_PUBLIC.equals(privacy);
	}
	
	public void setPrivacy(String privacy) {
		this.privacy = privacy;
	}
}
