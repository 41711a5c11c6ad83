/*
 * Static helpers that reorder and look up a project's selected item ids against the items of its
 * event feed. setSelectUriByType reads the project's selected ids and rewrites them either in
 * DateComparator order or in random order. Date order goes through toChronological and
 * findItemsBySelectUri. It then sets the project's chronological flag to match and writes the
 * array back. isSame compares two id arrays of equal length by membership. findItemPathByUriList
 * maps ids to the link of each matching feed item.
 */
package com.htc.videohighlights.util;

import android.util.Log;

import com.htc.media.aggregator.feed.Feed;
import com.htc.media.aggregator.feed.Item;
import com.htc.zeroediting.playlist.DateComparator;
import com.htc.zeroediting.playlist.SortType;
import com.htc.zeroediting.task.VideoEditorProject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class PlayListHelper {
    private static final String TAG = PlayListHelper.class.getSimpleName();

    /**
     * Returns an array the size of the input holding the matched item ids sorted by
     * DateComparator. Ids with no feed item leave trailing null slots, e.g. three ids with two
     * matches give [first, second, null].
     */
    public static String[] toChronological(VideoEditorProject project, String[] selectedUris) {
        if (selectedUris == null) {
            return null;
        }
        String[] chronological = new String[selectedUris.length];
        List<Item> selectedItems = findItemsBySelectUri(project, selectedUris);
        Collections.sort(selectedItems, new DateComparator());

        // findItemsBySelectUri adds at most one item per selected id, so this branch guards the
        // copy loop against overflowing the array; if it were taken the result would stay all
        // nulls.
        if (selectedItems.size() > selectedUris.length) {
            Log.d(TAG, "toChronological, get shit : " + selectedItems.size());
        } else {
            for (int i = 0, size = selectedItems.size(); i < size; i++) {
                Item item = selectedItems.get(i);
                chronological[i] = item.getId();
            }
        }
        return chronological;
    }

    /**
     * For each selected id in order, adds the first feed item whose id equals it. Null and
     * unmatched ids add nothing, and a duplicated id adds the same item twice. Returns an empty
     * list when the project or its feed is null; otherwise selectedUris must not be null.
     */
    public static List<Item> findItemsBySelectUri(VideoEditorProject project,
            String[] selectedUris) {
        List<Item> find = new ArrayList<Item>();
        if (project != null) {
            Feed sourceFeed = project.getEventFeed();
            if (sourceFeed != null) {
                List<Item> sources = sourceFeed.getItems();
                for (String selectUri : selectedUris) {
                    for (Item source : sources) {
                        if (selectUri != null && selectUri.equals(source.getId())) {
                            find.add(source);
                            Log.d(TAG, "find feed item: " + selectUri + "; " + source.toString());
                            break;
                        }
                    }
                }
            }
        }
        return find;
    }

    public static String[] shuffleSelectUri(String[] selectUris) {
        String[] random = null;
        if (selectUris == null) {
            return null;
        }
        // Shuffles a copy so the caller's array keeps its order; Arrays.asList is backed by the
        // copy, so shuffling the list reorders the copy in place.
        random = Arrays.copyOf(selectUris, selectUris.length);
        Collections.shuffle(Arrays.asList(random));
        return random;
    }

    public static void setSelectUriByType(VideoEditorProject project, SortType type) {
        if (project != null) {
            String[] selectedUris = project.getUserSelectedUris();
            Log.d(TAG, "++ sortSelectUri, to type: " + type + ", " + Arrays.toString(selectedUris));

            // Other sort types keep the ids as read, and they are still written back unchanged
            // below.
            switch (type) {
                case CHRONOLOGICAL:
                    selectedUris = toChronological(project, selectedUris);
                    project.setChronological(true);
                    break;
                case SHUFFLE:
                    selectedUris = shuffleSelectUri(selectedUris);
                    project.setChronological(false);
                    break;
                default:
                    break;
            }
            project.setUserSelectedUris(selectedUris);
            Log.d(TAG, "-- sortSelectUri, " + Arrays.toString(selectedUris));
        }
    }

    /**
     * True when both are null, or when both have equal length and every element of s2 occurs in
     * s1. Duplicates are not counted and the check runs one way, so isSame({a,b},{a,a}) is true
     * while isSame({a,a},{a,b}) is false.
     */
    public static boolean isSame(String[] s1, String[] s2) {
        boolean isSame = false;
        if (s1 == null && s2 == null) {
            isSame = true;
        } else if (s1 != null && s2 != null) {
            if (s1.length == s2.length) {
                isSame = true;

                List<String> compare = new ArrayList<String>(Arrays.asList(s1));
                List<String> find = new ArrayList<String>(Arrays.asList(s2));

                for (String f : find) {
                    if (!compare.contains(f)) {
                        isSame = false;
                        break;
                    }
                }
            } else {
                isSame = false;
            }
        } else {
            isSame = false;
        }
        return isSame;
    }

	/**
	 * Same matching as findItemsBySelectUri, but collects each item's link. Unlike it, returns
	 * null rather than an empty list when the project or feed is null. Unmatched ids are skipped,
	 * so the result can be shorter than uriList.
	 */
	public static List<String> findItemPathByUriList(VideoEditorProject project, List<String> uriList) {
	    List<String> pathList = new ArrayList<String>();
		// check input
		if (project == null) {
			Log.e(TAG, "[findItemsPathByUri] project is null");
			return null;
		}
		Feed sourceFeed = project.getEventFeed();
		if (sourceFeed == null) {
			Log.e(TAG, "[findItemsPathByUri] feed is null");
			return null;
		}
		List<Item> sources = sourceFeed.getItems();
		// find path
		for (String selectUri : uriList) {
			for (Item source : sources) {
				if (selectUri != null && selectUri.equals(source.getId())) {
				    pathList.add(source.getLink());
					Log.d(TAG, "find feed item: " + selectUri + ", path: " + source.getLink());
					break;
				}
			}
		}
		return pathList;
	}
}
