/*
 * Supplies a media cache manager with CacheFeedItem entries for a feed list, giving each adapter
 * row eight consecutive cache indices: index i belongs to row i/8 and slot i%8. Slot 0 is the
 * cover, slot 1 the video link, slot 2 the poster avatar and slots 3 to 7 the avatars of up to
 * five comments. getMediaAt reads and fills the adapter's mMediaList, building all eight slots of
 * a row at once through makeNewCacheFeed.
 */
package com.htc.zero.adapter;

import android.text.TextUtils;
import android.util.SparseArray;

import com.htc.zero.cls.CommentItem;
import com.htc.zero.library.collaborate.MediaItem;
import com.htc.zero.library.feed.FeedItem;
import com.htc.zero.modules.util.CacheFeedItem;
import com.htc.zero.modules.util.Log;
import com.htc.zero.modules.util.MediaCacheManager.DataProvider;

import java.util.List;

class ShareListAdapter$CacheDataProvider implements DataProvider<CacheFeedItem>{
	final ShareListAdapter adapter;
	public ShareListAdapter$CacheDataProvider(ShareListAdapter info){
		adapter = info;
	}
	/**
	 * Groups slots by sub-index: slot 0 gives set 110, slot 1 gives 111, slots 2 to 7 give 112;
	 * e.g. index 19 has 19%8 = 3, so 112. A negative index gives a negative remainder in Java,
	 * reaches the default branch, logs and returns -1.
	 */
	@Override
	public int getCacheSetID(int index, int subIndex) {
		int cacheTypeID = -1;
		switch (index%8) {
		case 0:
			cacheTypeID = 110;
			break;
		case 1:
			cacheTypeID = 111;
			break;
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			cacheTypeID = 112;
			break;
		default:
			Log.e(ShareListAdapter.TAG, String.format("getCacheSetID(%s, %s) unhandled case", index, subIndex));
			break;
		}
		return cacheTypeID;
	}

	/**
	 * Resolves i to row j = i/8 and slot k = i%8; e.g. 19 gives row 2, slot 3, the first comment
	 * avatar. Returns null when the row is missing, is not a FeedItem or has no key.
	 */
	@Override
	public CacheFeedItem getMediaAt(int i) {
		Object o = null;
		int j = i/8;
		// getItem throws for a position past the end of the list, so the exception is logged and
		// the row treated as missing.
		try{
			 o = adapter.getItem(j);
		}catch(Exception e){
			Log.w(ShareListAdapter.TAG, "[getMediaAt] "+e);
		}
		CacheFeedItem cf = null;
		if(o==null || !(o instanceof FeedItem)){
			//skip
		}else{
			FeedItem fi = (FeedItem) o;
			String key = adapter.getMediaListKey(fi);
			if(key==null){
				Log.w2(ShareListAdapter.TAG, "[HtcZero][ShareListAdapter][getMediaAt] key is null -> index: ", i, ", feed type: ", fi.getFeedType());
				return null;
			}
			int k = i%8;
			SparseArray<CacheFeedItem> sa = adapter.mMediaList.get(key);
			// previous entries, handed over so a downloaded video link path can be kept
			SparseArray<CacheFeedItem> preArray = null;
			if(sa!=null){
				String listShareId = null;
				if((fi.getShareFeed())!=null){
					listShareId = fi.getShareFeed().getShareId();
				}
				String cacheShareId = null;
				CacheFeedItem cachedFeed = sa.get(k);
				if(cachedFeed!=null)
					cacheShareId = cachedFeed.getShareId();
				// A cached slot with a different share ID means the key now holds other content,
				// so the array is dropped and rebuilt without carrying old entries over.
				if(listShareId!=null && cacheShareId!=null && listShareId.compareToIgnoreCase(cacheShareId)!=0){
					Log.d(ShareListAdapter.TAG, " mMediaList.remove: listShareId:"+listShareId+", cacheShareId:"+cacheShareId);
					adapter.mMediaList.remove(key);
					cachedFeed = null;
					sa = null;
				}

				// With the row's flag clear, the array is rebuilt once, the flag is set and the
				// old array is handed over as preArray; while the flag stays set, the existing
				// array is reused.
				if(adapter.mNeedUpdateCacheFeedItemArray.get(j)){
					cachedFeed = null;
				}else{
					Log.d(ShareListAdapter.TAG, String.format("makeNewCacheFeedItem(%s)", j));
					adapter.mNeedUpdateCacheFeedItemArray.put(j, true);
					cachedFeed = null;
					preArray = sa;
					sa = null;
				}
			}
			if(sa==null){
				sa = makeNewCacheFeed(fi, preArray);
				adapter.mMediaList.put(key, sa);
				Log.d(ShareListAdapter.TAG, "  mMediaList.put: key:"+key);
			}
			cf = sa.get(k);
			if(cf!=null && TextUtils.isEmpty(cf.getUrl()) && TextUtils.isEmpty(cf.getPath())){
				Log.w2(ShareListAdapter.TAG, "[HtcZero][ShareListAdapter][getMediaAt] no target url and path can decode bitmap -> index: ", i, ", url: ", cf.getUrl(), ", path: ", cf.getPath());
			}
		}
		return cf;
	}

	/**
	 * Slots 0 to 2 always get an item and slots 3 to 7 get an item or an explicit null, so get(k)
	 * never returns an entry left over from an earlier array.
	 */
	private SparseArray<CacheFeedItem> makeNewCacheFeed(FeedItem fi, SparseArray<CacheFeedItem> preArray){
		SparseArray<CacheFeedItem> sa = new SparseArray<CacheFeedItem>(8);
		CacheFeedItem cf = new CacheFeedItem(fi);
		boolean result = false;
		MediaItem mi = fi.getDisplayCover();
		if(mi!=null){
			cf.setUrl(mi.getUrl());
			cf.setPath(mi.getPath());
			// A missing item type is inferred: a path containing ".mp4" gives video, any other
			// path or no path gives photo.
			if(cf.getItemType()==null){
				if(mi.getPath()!=null){
					if(mi.getPath().contains(".mp4")){
						cf.setItemType("video");
					}else{
						cf.setItemType("photo");
					}
					Log.w2(ShareListAdapter.TAG, "[HtcZero][CacheDataProvider][makeNewCacheFeed]: type recover: ", cf.getItemType(), " : ", cf.getPath());
				}else{
					cf.setItemType("photo");
				}
			}
		}
		sa.put(0, cf);
		cf = new CacheFeedItem(fi);
		cf.setItemType("video_link");
		if(preArray!=null){
			// The do-while(false) lets each break jump to the fallback below; a missing slot 1 or
			// a null video link throws, is caught, and also ends in the fallback.
			do{
				try{
					CacheFeedItem old_videoLink = preArray.get(1);
					if(old_videoLink.getUrl()==null){
						Log.w(ShareListAdapter.TAG, "[HtcZero][makeNewCacheFeed]: old_videoLink.getUrl() is null");
						break;
					}
					// The old downloaded path is kept only when the link is unchanged (ignoring
					// case), the feed has no video path and the old path is non-empty.
					if( (old_videoLink.getUrl().compareToIgnoreCase(fi.getDisplayVideoLink())==0)
							&& TextUtils.isEmpty(fi.getDisplayVideoPath()) && !TextUtils.isEmpty(old_videoLink.getPath())){
						cf.setUrl(fi.getDisplayVideoLink());
						cf.setPath(old_videoLink.getPath());
						result = true;
						Log.w(ShareListAdapter.TAG, "[HtcZero][makeNewCacheFeed]: merge from legacy url:"+fi.getDisplayVideoLink());
						Log.w(ShareListAdapter.TAG, "[HtcZero][makeNewCacheFeed]: merge from legacy path:"+old_videoLink.getPath());
						break;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}while(false);
		}
		if(!result){
			cf.setUrl(fi.getDisplayVideoLink());
			cf.setPath(fi.getDisplayVideoPath());
		}
		sa.put(1, cf);
		//getAvatorBitmap
		cf = new CacheFeedItem(fi);
		cf.setItemType("photo");
		cf.setUrl(adapter.getAvatarLink(fi));
		cf.setPath(fi.getDisplayAvatarPath());
		sa.put(2, cf);

		List<CommentItem> values =  null;
		if(adapter.mCommentListMap!=null && fi.getShareFeed()!=null && fi.getShareFeed().getShareId()!=null
				&& adapter.mCommentListMap.get(fi.getShareFeed().getShareId())!=null){
			values = adapter.mCommentListMap.get(fi.getShareFeed().getShareId());
		}
		// Slots 3 to 7 take the avatar URL of comments 0 to 4 when they exist, with no path; e.g.
		// two comments fill slots 3 and 4 and leave 5 to 7 null.
		if(values!=null && values.size() > 0){
			cf = new CacheFeedItem(fi);
			cf.setItemType("photo");
			cf.setUrl(values.get(0).getAvator());
			cf.setPath(null);
			sa.put(3, cf);
		}else{
			sa.put(3, null);
		}
		if(values!=null && values.size() > 1){
			cf = new CacheFeedItem(fi);
			cf.setItemType("photo");
			cf.setUrl(values.get(1).getAvator());
			cf.setPath(null);
			sa.put(4, cf);
		}else{
			sa.put(4, null);
		}
		if(values!=null && values.size() > 2){
			cf = new CacheFeedItem(fi);
			cf.setItemType("photo");
			cf.setUrl(values.get(2).getAvator());
			cf.setPath(null);
			sa.put(5, cf);
		}else{
			sa.put(5, null);
		}
		if(values!=null && values.size() > 3){
			cf = new CacheFeedItem(fi);
			cf.setItemType("photo");
			cf.setUrl(values.get(3).getAvator());
			cf.setPath(null);
			sa.put(6, cf);
		}else{
			sa.put(6, null);
		}
		if(values!=null && values.size() > 4){
			cf = new CacheFeedItem(fi);
			cf.setItemType("photo");
			cf.setUrl(values.get(4).getAvator());
			cf.setPath(null);
			sa.put(7, cf);
		}else{
			sa.put(7, null);
		}	
		return sa;
	}
	@Override
	public int getOnScreenItemSize() {
		return 24;
	}

	@Override
	public boolean allowParallelDecodeAt(int index){
		return false;
	}

	/**
	 * Eight indices per row; while the adapter is loading it reports one row, so this gives 8.
	 */
	@Override
	public int getCount() {
		return adapter.getCount()*8;
	}
}
