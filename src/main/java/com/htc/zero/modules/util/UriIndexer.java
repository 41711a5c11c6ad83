/*
 * Records, for each string key, the distinct int positions it was put at, and answers whether any
 * of those positions falls within a range.
 */
package com.htc.zero.modules.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class UriIndexer {

	private HashMap<String, ArrayList<Integer>> mIndexer = null;
	
	public UriIndexer () {
		mIndexer = new HashMap<String, ArrayList<Integer>>(16);
	}
	
	public void put (String key, int index) {	
		ArrayList<Integer> indexer = mIndexer.get(key);

		if (indexer==null) {
			indexer = new ArrayList<Integer>(2);
			mIndexer.put(key, indexer);
		}
				
		// Duplicates are skipped; contains compares boxed Integers by value.
		if(!indexer.contains(index)) {
			indexer.add(Integer.valueOf(index));
		}
	}
	
	/**
	 * The range includes both ends. A negative bound, start > end or an unknown key all give
	 * false. Example: with indices 3 and 40, range 0 to 5 gives true and range 10 to 20 gives
	 * false.
	 */
	public boolean isInRange (String key, int start, int end) {
		boolean result = false; 
		
		ArrayList<Integer> indexer = mIndexer.get(key);
		
		if (indexer!=null && indexer.size()>0) {
			
			if (start>=0 && end>=0) {
				
				if (start<=end) {
					
					Iterator<Integer> it = indexer.iterator();
					
					while (it.hasNext()) {
						int index = it.next().intValue();
						if ( start <= index && index <= end) {
							result = true;
							break;
						}
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the stored list itself, or null for an unknown key.
	 */
	public ArrayList<Integer> getIndexMap (String key) {
		return mIndexer.get(key);
	}
	
	public void clear () {
		mIndexer.clear();
	}
}
