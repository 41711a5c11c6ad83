/*
 * Fills a FragmentInput from an incoming Intent in one of three ways: the EDIT_FROM_GC action, a
 * JSON "collaborate_event" extra, or otherwise a feed case. All three then share the same
 * collection, query and event settings. Only the JSON case carries a real event and a query for
 * its shared files. The other cases use an empty event and a fixed placeholder event id.
 * setCollaborationEventOnDestroy later deletes projects whose id is one of those placeholders.
 * startServiceToRemove sends file URIs for an event to a remove-clips service.
 */
package com.htc.videohighlights.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.htc.videohighlights.fragment.FragmentInput;
import com.htc.zero.library.collaborate.CollaborateEvent;
import com.htc.zero.library.collaborate.Collaborator;
import com.htc.zero.library.collaborate.MediaItem;
import com.htc.zeroediting.service.ApiServiceGateway;
import com.htc.zeroediting.service.ZeroEditingApi;
import com.htc.zeroediting.util.FileUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CollaborationEventFragmentInputUtils {
	protected final static Logger LOG = Logger.getLogger(CollaborationEventFragmentInputUtils.class.getName());

	/**
	 * Saves the activity's hash code and the event id in the input. When the stored hash is -1,
	 * the project with that id is deleted first.
	 */
	private static void setEventData(FragmentInput fragmentInput, Activity activity, String eventID) {
		int hashcodeTmp = activity.hashCode();
		int oldHashCode = fragmentInput.getActivityHashCode();
		LOG.log(Level.INFO, "EOPTag mActivityHashCode = " + oldHashCode);
		LOG.log(Level.INFO, "EOPTag hashCode = " + hashcodeTmp);
        if( oldHashCode == -1 )
        {
            LOG.log(Level.INFO, "EOPTag deteleProjectByID = " + eventID);
            ApiServiceGateway.deteleProjectByID(eventID);
        }
		fragmentInput.setActivityHashCode(hashcodeTmp);

        LOG.log(Level.INFO, "EOPTag  it's " + eventID);
		fragmentInput.setEventId(eventID);
	}

	public static boolean setCollaborationEventAsInput(FragmentInput fragmentInput, Activity activity, Intent intent) {
		try {
			CollaborateEvent event = null;
			// Both extras are read before branching because every case passes them into the input
			// below.
			Uri mediaProviderUri = (Uri) intent.getParcelableExtra("key_intent_provider_uri");
			String where = intent.getStringExtra("key_intent_external_where_string");
            // The action is tested first, so an EDIT_FROM_GC intent follows the GC path even when
            // it also carries a collaborate_event extra.
            if ("com.htc.videohighlight.intent.action.EDIT_FROM_GC".equals(intent.getAction()))
            {
                LOG.log(Level.INFO, "GC case");
                setEventData(fragmentInput, activity, "new_collaborator_event_from_gc");
           } else if (intent.hasExtra("collaborate_event")) {
				LOG.log(Level.INFO, "New Remix case");
				String collaborateEvent = intent.getStringExtra("collaborate_event");
                LOG.log(Level.INFO, "EOPTag Collaborate.COLLABORATE_EVENT = " + collaborateEvent);
				// Malformed JSON throws here. The outer catch then makes the method return false.
				event = new Gson().fromJson(collaborateEvent, CollaborateEvent.class);
                fragmentInput.setPseudoCollaborateEventData(false);
				String eventId = event.getEventId();
                fragmentInput.setEventId(eventId);
                LOG.log(Level.INFO, "it's COLLABRATION EVENT, mEventId = " + eventId);
                // An empty event id is replaced by the remix placeholder, so onDestroy will delete
                // that project.
                if( eventId.isEmpty() )
                {
                    setEventData(fragmentInput, activity, "new_remix_collaborator_event");
                    LOG.log(Level.INFO, "update it's COLLABRATION EVENT, mEventId = " + event.getEventId());
                }

				StringBuilder whereClause = new StringBuilder();
				String[] additionWhere = null;
				List<MediaItem> listMediaItem = getMediaItems(event);
                LOG.log(Level.INFO, "CollaborateEvent item size = " + listMediaItem.size());
				// Builds one placeholder per path. For example, two items give "_data IN (?, ?)"
				// with args [path1, path2]. With no items, the where string stays "" and the args
				// stay null.
				if (listMediaItem.size() > 0) {
					additionWhere = new String[listMediaItem.size()];
					whereClause.append("_data").append(" IN (");
					int index = 0;
					for (MediaItem iitem : listMediaItem) {
						if (index > 0) {
							whereClause.append(", ");
						}
						whereClause.append('?');
						additionWhere[index] = iitem.getPath();
                        LOG.log(Level.INFO, "CollaborateEvent iitem.getPath() = " + iitem.getPath());
						index++;
					}
					whereClause.append(')');
					LOG.log(Level.INFO, "add for content picker local content.");
				}

                // The addition URI is set even when no where clause was built.
                fragmentInput.setAddtionUri(ZeroEditingApi.MEDIA_PROVIDER_URI);
               	fragmentInput.setAdditionWhere(whereClause.toString());
               	fragmentInput.setAdditionArgs(additionWhere);
			} else {
				LOG.log(Level.INFO, "New Feed case");
				// From New Feed
				fragmentInput.setPseudoCollaborateEventData(true);
                setEventData(fragmentInput, activity, "new_collaborator_event_from_dcim");
			}

            // These collection and query settings apply to all three cases.
            fragmentInput.setCollectionSourceType(0);
            fragmentInput.setCollectionType("collection_all_media");
            fragmentInput.setCollectionId("collection_all_media");
            fragmentInput.setMediaProviderUri(mediaProviderUri);
            fragmentInput.setWhere(where);
            fragmentInput.setWhereArgs(null);

			// The GC and feed cases never parse an event, so an empty one is stored and the calls
			// below have an object to work on.
			if (event == null) {
				event = new CollaborateEvent();
			}
            fragmentInput.setCollaborateEvent(event);
            fragmentInput.setEventName(event.getTitle());
            LOG.log(Level.INFO, "CollaborateEvent mEventName = " + event.getTitle());
			// get event date
			String date = null;
			try {
				// The create time is parsed as epoch milliseconds. A null or non-numeric value
				// falls back to the current time, but only when the activity is non-null.
				date = FileUtils.getEventDateString(activity, Long.parseLong(event.getCreateTime()));
			} catch (Exception e) {
				if (activity != null)
					date = FileUtils.getEventDateString(activity, System.currentTimeMillis());
				LOG.log(Level.INFO, "cannot parse ce createtime = " + e.getMessage());
			}
            fragmentInput.setEventDate(date);
   			LOG.log(Level.INFO, "addfile date mEventDate =  " + date);
			// get covers
			if (event.getCover() != null && event.getCover().getPath() != null) {
				// Resolves the cover file to a media-provider content Uri. The cover is recorded
				// only when that lookup succeeds, with its row id taken from the Uri.
				Uri coverUri = FileUtils.getFileContentUri(activity.getApplicationContext(), event.getCover().getPath(), ZeroEditingApi.MEDIA_PROVIDER_URI, null);
				LOG.log(Level.INFO, "CollaborateEvent cover uri = " + coverUri);
				if (coverUri != null) {
                    fragmentInput.setCoverPath(event.getCover().getPath());
                    fragmentInput.setCoverIds(new int[]
							{ (int) ContentUris.parseId(coverUri) });
				}
			}
            // The non-short-circuit | means isDataAvailable always runs and logs, even though
            // pseudo feed data already counts as enough.
            boolean isDataAvailable = (fragmentInput.isPseudoCollaborateEventData()) | CollaborateUtil.isDataAvailable(event);
            fragmentInput.setCEDataEnough(isDataAvailable);
		} catch (Exception e) {
			LOG.log(Level.INFO, "setArgsFromCollaborateEvent Exception !!", e);
			return false;
		}

		return true;
	}

	// Collects the share lists of all collaborators, dropping items without a path
	private static List<MediaItem> getMediaItems(CollaborateEvent collaborateEvent) {

		List<MediaItem> result = new ArrayList<MediaItem>();

		// A null collaborator list gives an empty result. Collaborators with a null share list add
		// nothing.
		List<Collaborator> colloraborators = collaborateEvent.getCollaborators();
		if (colloraborators != null) {
			for (int i = 0; i < colloraborators.size(); i++)
			{
				Collaborator colloraborator = colloraborators.get(i);
				List<MediaItem> shareList = colloraborator.getShareList();

                LOG.log(Level.INFO, "CollaborateEvent DEBUG check collaborator.getFirstName() =  " + colloraborator.getFirstName());
                LOG.log(Level.INFO, "CollaborateEvent DEBUG check collaborator.getLastName() =  " + colloraborator.getLastName());
				LOG.log(Level.INFO, "CollaborateEvent DEBUG check shareList.size() =  " + (shareList != null ? shareList.size() : 0));

				if (shareList != null) {
					result.addAll(shareList);
					if (shareList.toArray() != null)
					{
						LOG.log(Level.INFO, "CollaborateEvent DEBUG check shareList[] =  " + Arrays.toString(shareList.toArray()));
					}
				}
			}
		}

		// Items are removed from a copy, not the list being iterated, which avoids changing a list
		// during its own for-each loop.
		List<MediaItem> cloneResult = new ArrayList<MediaItem>(result);
		List<MediaItem> removeItem = new ArrayList<MediaItem>();
		for (MediaItem item : cloneResult) {
			LOG.log(Level.INFO, "CollaborateEvent DEBUG check path =  " + item.getPath());
			if (TextUtils.isEmpty(item.getPath())) {
				removeItem.add(item);
			}
		}

		// removeAll matches by equals, so every item equal to a path-less one is dropped as well.
		cloneResult.removeAll(removeItem);

		return cloneResult;
	}

	public static void setCollaborationEventOnDestroy(FragmentInput fragmentInput, Activity activity) {
		try {
			String mEventId = fragmentInput.getEventId();
			// Only the three placeholder ids have their projects deleted. Real event ids keep
			// theirs.
			if ("new_collaborator_event_from_dcim".equals(mEventId) || "new_remix_collaborator_event".equals(mEventId)
                    || "new_collaborator_event_from_gc".equals(mEventId)) {
				LOG.log(Level.INFO, "EOPTag  onDestroy deteleProjectByID = " + mEventId);
				ApiServiceGateway.deteleProjectByID(mEventId);
			}
		} catch (Exception e) {
			LOG.log(Level.INFO, "EOPTag onDestroy, exception = " + e);
		}
	}

	public static boolean startServiceToRemove(CollaborateEvent eventData, List<String> fileList, Activity activity) {
		// Returns false without starting anything for a null or empty list or a null event.
		if (fileList == null || fileList == null || fileList.size() == 0 || eventData == null) {
			return false;
		}
		ArrayList<Uri> fileURIList = new ArrayList<Uri>();
		for (String filePath : fileList) {
			LOG.log(Level.INFO, "[startServiceToRemove] delete file path: " + filePath);
			Uri uri = Uri.parse("file://" + filePath);
			fileURIList.add(uri);
		}
		Intent intent = new Intent("com.htc.zero.REMOVE_CLIPS");
		// An explicit package and class name send the intent to one service component.
		intent.setClassName("com.htc.zero", "com.htc.zero.services.CollaborateService");
		intent.putExtra("collaborate_id", eventData.getCollaborateId());
		intent.putExtra("android.intent.extra.STREAM", fileURIList);
		activity.startService(intent);
		// True only means startService was called; the service's outcome is not checked.
		return true;
	}

}
