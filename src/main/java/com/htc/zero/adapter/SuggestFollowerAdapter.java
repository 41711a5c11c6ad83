/*
 * Extends ShareListAdapter to list suggested users, each row with a follow button. The base class
 * builds each row; this class then sets the button from a position-to-status map supplied through
 * setFolloweeMap and registers a callback on the row. When the user toggles follow, that callback
 * writes the new status into the same map, updates the button and passes the whole map to the
 * follow-all listener, if one is set. The avatar, title and media-key hooks read the feed item's
 * owner fields.
 */
package com.htc.zero.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.htc.zero.app.AppValues;
import com.htc.zero.library.feed.FeedItem;
import com.htc.zero.utils.CommonUtils;
import com.htc.zero.widget.NetworkConnectionAware;
import com.htc.zero.view.ShareItemView;
import com.htc.zero.view.ShareItemView.IUpdateFollowStatus;

import java.util.List;
import java.util.Map;

public class SuggestFollowerAdapter extends ShareListAdapter {
	/**
	 * Maps a position to UNFOLLOWING_STATUS (-1) or FOLLOWING_STATUS (1). The caller's map is kept
	 * by reference and changed here on each toggle.
	 */
	Map<Integer, Integer> mFolloweeListMap;
    /**
     * Null until setUIUpdateFollowAllStatus is called; while it is null, toggles update only the
     * map and the button.
     */
    UIUpdateFollowAllListener mUIUpdateFollowAllListener;
    public final int UNFOLLOWING_STATUS = -1;
    public final int FOLLOWING_STATUS = 1;
    
	private static final String TAG = String.format("[%s][%s]", 
			AppValues.TAG, SuggestFollowerAdapter.class.getSimpleName());	
	
	public SuggestFollowerAdapter( Activity activity, List< FeedItem > feedItems, NetworkConnectionAware callback ) {
		super( activity, feedItems, callback );
		mUIUpdateFollowAllListener = null;
	}

	@Override
	protected ShareItemView getItemView(LayoutInflater inflator) {
		ShareItemView itemView = ShareItemView.createSuggestFollowerItemView(inflator);		
		itemView.expandFollowBtnTouchArea();
		return itemView;
	}
	@Override
	public View getView( int position, View view, ViewGroup parent ) {
		View outView = super.getView(position, view, parent);
		// Follow handling is applied only to ShareItemView rows.
		if (outView instanceof ShareItemView) {
			setFollowButton((ShareItemView)outView, position);
			onUpdateFollowStatus((ShareItemView)outView);
		}
		
		return outView;
	}

	protected void setFollowButton(ShareItemView view, int position) {
		if (view == null)
			Log.d(TAG, "setFollowButton: view is null");
		else if (mFolloweeListMap != null && mFolloweeListMap.containsKey(position))
			view.updateFollowButton(mFolloweeListMap.get(position));
	}
	
	protected void onUpdateFollowStatus(final ShareItemView view) {
		if (view != null) {
			view.setIUpdateFollowStatus(
				new IUpdateFollowStatus() {					
					@Override
					public void onUpdateFollowMap(int position, boolean following) {
						if (mFolloweeListMap != null) {
							if (! following) {
								mFolloweeListMap.put(position, UNFOLLOWING_STATUS);
								view.updateFollowButton(UNFOLLOWING_STATUS);
								if (mUIUpdateFollowAllListener != null) {
								    mUIUpdateFollowAllListener.onUpdateFollowAll(mFolloweeListMap);
								}						
							}
							else {
								mFolloweeListMap.put(position, FOLLOWING_STATUS);
								view.updateFollowButton(FOLLOWING_STATUS);
								if (mUIUpdateFollowAllListener != null) {
								    mUIUpdateFollowAllListener.onUpdateFollowAll(mFolloweeListMap);
								}									  
							}
						}
					}
				}
			);
		}		
	}
	
	public void setFolloweeMap(Map<Integer, Integer> map) {
		mFolloweeListMap = map;
	}	
	
	@Override
	protected String getAvatarLink(FeedItem feedItem) {
		return feedItem == null ? null : feedItem.getAvatar();
	}

	@Override
	protected void setTitleAndName(ShareItemView itemView, FeedItem feedItem) {
		if (itemView != null && feedItem != null) {
			itemView.setCollaboratorPrimaryText(
					CommonUtils.getDisplayName(feedItem.getFirstName(), feedItem.getLastName(), feedItem.getOwnerXId()));
			// Clears the secondary text so a recycled row drops its earlier text.
			itemView.setCollaboratorSecondaryText("");
		}
	}
	
	@Override
	protected String getMediaListKey(FeedItem feedItem) {
		// Uses the owner id as the media list key, so a null feed item gives a null key.
		return feedItem == null ? null : feedItem.getOwnerXId();
	}
	
	public void setUIUpdateFollowAllStatus( UIUpdateFollowAllListener listener ) {
		mUIUpdateFollowAllListener = listener;
	}
}
