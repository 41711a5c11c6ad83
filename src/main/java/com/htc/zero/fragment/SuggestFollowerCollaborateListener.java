/*
 * Starts a collaboration once the selected media items arrive. Each item is logged as JSON, then a
 * CollaborateEvent is built from the stored collaborateId and the items, saved through
 * CollaborationHelper and passed to IntentHelper.launchVH. Nothing happens if the fragment is no
 * longer resumed.
 */
package com.htc.zero.fragment;

import android.util.Log;

import com.google.gson.Gson;
import com.htc.zero.library.collaborate.CollaborateEvent;
import com.htc.zero.library.collaborate.MediaItem;
import com.htc.zero.logdata.CollaborationHelper;
import com.htc.zero.utils.IntentHelper;
import com.htc.zero.utils.collaborate.CollaborateUtils;
import com.htc.zero.utils.MediaItemsListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class SuggestFollowerCollaborateListener
  implements MediaItemsListener
{

  SuggestFollowerCollaborateListener(SuggestFollowerFragment suggestfollowerfragment, String collaborateId)
  {
    fragment = suggestfollowerfragment;
    this.collaborateId = collaborateId;
  }

  public void onComplete(ArrayList<MediaItem> mediaItems)
  {
    if (!fragment.isResumed())
    {
      Log.d(SuggestFollowerFragment.TAG, "getMediaItems onComplete: current fragment is not resumed, return.");
    }
    else
    {
      for (MediaItem mediaItem : mediaItems)
      {
        // Any failure while serialising an item for the log is swallowed, so logging never stops
        // the save and launch below.
        try
        {
          Gson gson = new Gson();
          Object[] formatArgs = new Object[2];
          formatArgs[0] = "[SelectedItem]::";
          formatArgs[1] = gson.toJson(mediaItem);
          Log.d(SuggestFollowerFragment.TAG, String.format("%s%s", formatArgs));
        }
        catch (Exception exception)
        {
        }
      }
      CollaborateEvent collaborateEvent = CollaborateUtils.createCollaborateEvent(collaborateId, mediaItems);
      new CollaborationHelper(fragment.mContext).saveCollaborateEvent(collaborateEvent);
      // launchVH shares this try with the JSON log line, so a JSONException while formatting the
      // event skips the launch, although the event has already been saved.
      try
      {
        Log.d(SuggestFollowerFragment.TAG, "[VH][StartCollaboration]::" + new JSONObject(new Gson().toJson(collaborateEvent)).toString(2));
        IntentHelper.launchVH(fragment.mActivity, collaborateEvent);
      }
      catch (JSONException jsonException)
      {
        com.htc.zero.utils.LogHelper.logError(SuggestFollowerFragment.TAG, jsonException);
      }
    }
  }

  /**
   * Id passed to createCollaborateEvent together with the received items.
   */
  final String collaborateId;
  final SuggestFollowerFragment fragment;
}
