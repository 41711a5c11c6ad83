/*
 * A Runnable that records one successful upload for a share id. run looks up the collaborate id
 * stored for the share through DelayPostHelper, loads that collaborate event and passes it to
 * CollaborateUtils.setShareFeeds. It then collects every share id of the event's collaborators. An
 * empty result marks the post as new through updatePreferencePostSuccessNew, otherwise as a remix;
 * a BI "upload_process" event with upload_success true follows in both cases.
 */
package com.htc.zero.utils;

import android.content.Context;
import android.util.Log;

import com.htc.zero.bi.BiUtils;
import com.htc.zero.library.collaborate.CollaborateEvent;
import com.htc.zero.library.collaborate.Collaborator;
import com.htc.zero.logdata.CollaborationHelper;
import com.htc.zero.utils.collaborate.CollaborateUtils;
import com.htc.zeroediting.util.ApptentiveUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostSuccessLog implements Runnable
{
    public static final String TAG = PostSuccessLog.class.getSimpleName();

    private String mShareId;

    private Context mContext;

    public PostSuccessLog(Context context, String shareId)
    {
        mContext = context;
        mShareId = shareId;
    }

    @Override
    public void run()
    {
        String collaborateId = getCollaborateIdFromDB(mShareId);
        Log.d(TAG, "sendPostSuccessLog shareId = " + mShareId + ", collaborateId = " + collaborateId);

        CollaborationHelper helper = new CollaborationHelper(mContext);
        CollaborateEvent collaborateEvent = helper.getCollaborateEventByCollaborateId(collaborateId);
        CollaborateUtils.setShareFeeds(mContext, collaborateEvent);
        List<String> shareIds = new ArrayList<String>();
        // A null event leaves the list empty, so the post counts as new.
        if (collaborateEvent != null)
        {
            for (Collaborator collaborator : collaborateEvent.getCollaborators())
            {
                if (collaborator.getShareIds() != null)
                    shareIds.addAll(collaborator.getShareIds());
            }
        }

        if (shareIds.isEmpty())
            ApptentiveUtils.updatePreferencePostSuccessNew(mContext, mShareId); // New
        else
            ApptentiveUtils.updatePreferencePostSuccessRemix(mContext, mShareId); // Remix

        Map<String, Object> eventData = new HashMap<String, Object>(1);
        eventData.put("upload_success", true);
        BiUtils.sendBiData("upload_process", eventData);
    }

    /**
     * Returns null when the query throws; the error is only logged.
     */
    private String getCollaborateIdFromDB(String shareId)
    {
        String collaborateId = null;
        DelayPostHelper dHelper = new DelayPostHelper(mContext);
        try
        {
            collaborateId = dHelper.queryCollaborateId(shareId);
        }
        catch (Exception e)
        {
            Log.e(TAG, "query CollaborateId error!");
        }
        return collaborateId;
    }
}
