/*
 * Hands out collections: getCollection ignores its method, sort, filter and options arguments and
 * returns Collection.getTestCollection(), while mContext is stored but not read in this class.
 */
package com.htc.mediacollection;

import android.content.Context;
import android.os.Bundle;

import com.htc.mediacollection.interfaces.Collection;

public class MediaCollectionManager {

	private Context mContext = null;
	
	public MediaCollectionManager(Context context) {
		mContext = context;
	}	
	
	public Collection getCollection(int method, String sort, String filter, Bundle options) {		
		return Collection.getTestCollection();
	}
	
}
