/*
 * Static helpers used across the app: they turn a Bundle or Intent's extras into log text, close
 * streams and cursors while tolerating null, upper-case text for the locale, classify media into
 * type strings, build MediaItem objects from feed items, check a project's theme, and test whether
 * a collaboration broadcast targets the event that FragmentInput currently holds. The media path
 * runs from toMediaItem into getMediaItemType. That method first asks getHtcType for a flag-based
 * code and falls back to the MIME type. The class holds no state apart from its log tag and cannot
 * be instantiated.
 */
package com.htc.videohighlights.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.htc.lib1.cc.util.res.HtcResUtil;
import com.htc.media.aggregator.feed.Item;
import com.htc.videohighlights.fragment.FragmentInput;
import com.htc.zero.library.collaborate.CollaborateEvent;
import com.htc.zero.library.collaborate.MediaItem;
import com.htc.zeroediting.service.VideoEditorProject;
import com.htc.zeroediting.util.MediaItemUtils;

import java.io.Closeable;
import java.io.IOException;

public final class CommonUtils {

	public final static String LOG_TAG = CommonUtils.class.getSimpleName();

    /**
     * Writes one "key:value" line per entry between a "+\nBundle\n" start marker and a "-Bundle\n"
     * end marker. A null bundle yields just the two markers, and a null value prints as "null"
     * through string concatenation.
     */
    public static String parseBundleInfo(Bundle b){
        final StringBuilder sb = new StringBuilder();
        sb.append("+\nBundle\n");
        
        if(null != b){
            if(null != b){
                for(String key : b.keySet()){
                    sb.append(key + ":" + b.get(key) + "\n");
                } 
            }
        }

        sb.append("-Bundle\n");
        return sb.toString();
    }

    public static String parseIntentInfo(Intent i){
        final StringBuilder sb = new StringBuilder();
        sb.append("+\nIntent\n");
        // A null intent yields only the start and end markers. The class line prints the runtime
        // type of the Intent object, as returned by getClass.
        if(null != i){
            sb.append("action:" + i.getAction() + "\n");
            sb.append("class:" + i.getClass() + "\n");
            if(null != i.getExtras()){
                for(String key : i.getExtras().keySet()){
                    Object o = i.getExtras().get(key);
                    if(null !=o ){
                        sb.append(key + ":" + o.toString() + "\n");
                    }else{
                        // The cast lets the concatenation print "null" for an extra whose value is
                        // null, in the same "key:value" format as the non-null branch.
                        sb.append(key + ":" + (String) null + "\n");
                    }
                } 
            }
        }
        sb.append("-Intent\n");
        return sb.toString();
    }
    
    /**
     * Returns null after a successful close or when given null. If closing fails it returns the
     * IOException message, so callers can log the failure without their own try block.
     */
    public static final String closestream(Closeable is)
	{
		try
		{
			if (null != is)
				is.close();
		}
		catch (IOException e)
		{
			return e.getMessage();
		}

		return null;
	}
	public static final void closecursor(Cursor cursor)
    {
        // Skipping cursors that are already closed lets this be called more than once on the same
        // cursor.
        if ((null != cursor) && (!cursor.isClosed()))
            cursor.close();
	}
    /**
     * Throwing here blocks instantiation through reflection as well as by ordinary callers.
     */
    private CommonUtils() {
        throw new UnsupportedOperationException();
    }

	/**
	 * Converts the text to upper case when the context uses an all-caps locale.
	 *
	 * @param context the current context.
	 * @param text the text to convert.
	 * @return uppercase string if the locale is all-caps. Otherwise returns the original string.
	 */
	public static String toUpperCase(Context context, String text) {
		if (context == null || text == null)
			return text;

		// The no-argument toUpperCase uses the device's default locale for case mapping.
		if (HtcResUtil.isInAllCapsLocale(context))
			return text.toUpperCase();
		else
			return text;
	}

    // Maps HTC type and create-info flags to a media type code, 0 if none matches.
    private static int getHtcType(int htcType, int htcCreateInfo) {
        // Create-info flags are checked first and win over htcType. For example, htcType 0x0008
        // with htcCreateInfo 0x0040 returns 2, not 3.
        if (htcCreateInfo > 0) {
            if ((htcCreateInfo & 0x0010) > 0 || (htcCreateInfo & 0x0020) > 0) {
                return 6;
            } else if ((htcCreateInfo & 0x0040) > 0 || (htcCreateInfo & 0x0080) > 0) {
                return 2;
            }
        }

        // Bits are tested in a fixed priority order, so 0x0009 returns 1 because 0x0001 is tested
        // before 0x0008. A zero or negative value skips the block and yields 0.
        if (htcType > 0) {
            if ((htcType & 0x0001) > 0)
                return 1;
            else if ((htcType & 0x0008) > 0)
                return 3;
            else if ((htcType & 0x0004) > 0)
                return 5;
            else if ((htcType & 0x0040) > 0)
                return 7;
            else if ((htcType & 0x1000) > 0 ||
                     (htcType & 0x0800) > 0)
                    return 8;
        }
        return 0;
    }

    public static String getMediaItemType(int htcType, int htcCreateInfo, String mimeType) {
        String mediaItemType = null;
        // Codes 5, 6 and 8, like 0, fall to the default branch and are classified by MIME type
        // alone, giving "photo", "video" or null.
        switch(getHtcType(htcType, htcCreateInfo)) {
            case 1:
            case 2:
                mediaItemType = "zoe";
                break;
            case 3:
                mediaItemType = "panorama";
                break;
            case 7:
                mediaItemType = "3d_macro";
                break;
            default:
                // A null or unrecognized MIME type is logged, and the method returns null.
                if (mimeType == null) {
                    Log.e(LOG_TAG, "[getMediaInfo][NotMedia][minetype]: " + mimeType);
                } else if (MediaItemUtils.isImageMimeType(mimeType)) {
                    mediaItemType = "photo";
                } else if (MediaItemUtils.isVideoMimeType(mimeType)) {
                    mediaItemType = "video";
                } else {
                    Log.e(LOG_TAG, "[getMediaInfo][NotMedia][minetype]: " + mimeType);
                }
        }
        return mediaItemType;
    }

    /**
     * @param feedItem the feed item to convert.
     * @return corresponding MediaItem object.
     */
    public static MediaItem toMediaItem(Item feedItem) {
        MediaItem item = new MediaItem();
        item.setPath(feedItem.getLink());
        item.setName(feedItem.getTitle());
        // The feed item's favorite value is passed in as the create-info flags.
        item.setItemType(getMediaItemType(feedItem.getHtcType(),
                                          feedItem.getFavorite(),
                                          feedItem.getMimeType()));
        return item;
    }

	public static boolean isZeroTheme(VideoEditorProject project)
	{
	    // project must not be null. A null theme name is logged and counts as false; otherwise the
	    // result is an exact, case-sensitive match with "zoe:theme:zero".
	    String theme_name = project.getZTheme();
	    boolean isZeroTheme = false;
        if (theme_name == null) {
            Log.e(LOG_TAG, "isZeroTheme(), theme_name is null");
        } else {
            Log.d(LOG_TAG, "isZeroTheme(), theme_name: " + theme_name);
            isZeroTheme = theme_name.equals("zoe:theme:zero");
        }

        return isZeroTheme;
	}

    public static boolean isCurrentEventBroadcast(Intent collaborateIntent) {
        // Each missing piece ends the check with false: the current event, its id, the intent, the
        // "collaborate_event" extra or the parsed event. Callers get false rather than an
        // exception for absent data.
        CollaborateEvent currentEvent = FragmentInput.getCurrent().getCollaborateEvent();
        if (currentEvent == null) {
            Log.d(LOG_TAG, "[isCurrentEventBroadcast] current_event is null");
            return false;
        }
        String currentEventId = currentEvent.getCollaborateId();
        if (currentEventId == null) {
            Log.d(LOG_TAG, "[isCurrentEventBroadcast] current_event_id is null");
            return false;
        }

        if (collaborateIntent == null) {
            Log.d(LOG_TAG, "[isCurrentEventBroadcast] intent is null");
            return false;
        }

        String collaborationData = collaborateIntent.getStringExtra("collaborate_event");
        if (collaborationData == null) {
            Log.d(LOG_TAG, "[isCurrentEventBroadcast] collaborationData is null");
            return false;
        }

        // The extra holds the event as JSON. Gson throws JsonSyntaxException on malformed text,
        // and that exception is not caught here.
        CollaborateEvent broadcastEvent = (new Gson()).
                                          fromJson(collaborationData, CollaborateEvent.class);
        if (broadcastEvent == null) {
            Log.d(LOG_TAG, "[isCurrentEventBroadcast] broadcast_event is null");
            return false;
        }

        String broadcastEventId = broadcastEvent.getCollaborateId();
        Log.d(LOG_TAG, "[isCurrentEventBroadcast] current_event_id: " + currentEventId + ", broadcast_event_id: " + broadcastEventId);
        // currentEventId is known to be non-null here, so a broadcast event without an id simply
        // compares unequal.
        return currentEventId.equals(broadcastEventId);
    }

	public static <T> boolean equals(T obj1, T obj2) {
	    // Identical references, including two nulls, are equal. Otherwise a null first argument
	    // gives false, and a non-null one defers to its own equals.
	    return (obj1 == obj2) ? true : ((obj1 != null) ? obj1.equals(obj2) : false);
	}
}
