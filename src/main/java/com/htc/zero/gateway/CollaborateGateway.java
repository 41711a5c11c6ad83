package com.htc.zero.gateway;

import com.htc.zero.library.collaborate.CollaborateEvent;
import com.htc.zero.library.collaborate.MediaItem;
import com.htc.zero.library.feed.FeedItem;

import java.util.List;

/**
 * Every call is asynchronous; results come back through the listener, never as return values.
 */
public interface CollaborateGateway {
/**
 * Get head collaborations from HTC Zero Cloud.
 * 
 * @param listener
 */
 public void getHeadFeeds(CollaborateFeedsListener listener);

 /**
  * get next page collaborations from HTC Zero Cloud
  * 
  * @param nextFeedsKey
  * @param listener
  */
 public void getNextFeeds(String nextFeedsKey, CollaborateFeedsListener listener);

 /**
  * Get one specific collaboration from HTC Zero Cloud.
  * 
  * @param listener
  * @param cid
  */
 public void getCollaborationById(CollaborationLookupListener listener, String cid);

 /**
  * Join the specific collaboration.
  * 
  * @param listener
  * @param cid
  * @param fid
  * @param theMedias
  */
 public void joinCollaboration(CollaborationChangeListener listener, String cid, String fid, List<MediaItem> theMedias);

 /**
  * Remove media items in a collaboration from HTC Zero Cloud.
  * 
  * @param listener
  * @param collaborateEvent
  * @param theMedias
  */
 public void removeMediaItems(CollaborationChangeListener listener, CollaborateEvent collaborateEvent, List<MediaItem> theMedias);

 /**
  * Data structure for returning more feed data from HTC Zero
  */
 public static class FeedData {
     private List<FeedItem> mList;
     /**
      * Key to hand to getNextFeeds for the following page.
      */
     private String mNextFeedsKey;

     public List<FeedItem> getCollaborateList() {
         return mList;
     }

     public String getNextFeedsKey() {
         return mNextFeedsKey;
     }

     /**
      * Both values are kept as passed, without copying, so getCollaborateList returns the same
      * list instance.
      */
     public FeedData(List<FeedItem> list, String next) {
         mList = list;
         mNextFeedsKey = next;
     }
 }
}
