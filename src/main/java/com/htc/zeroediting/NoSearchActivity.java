/*
 * Activity that declines search requests by returning false from onSearchRequested.
 */
package com.htc.zeroediting;

import com.htc.videohighlights.VideoHighlightBaseActivity;

public class NoSearchActivity extends VideoHighlightBaseActivity{

	@Override
	public boolean onSearchRequested() {
		return false;
	}	
}
