/*
 * Static checks on collaborate-event data: whether the event has a usable id, whether a
 * collaborator or the event has shared clips, and whether enough of those clips have local paths.
 * It also builds a display name for a collaborator. Most checks catch exceptions and return false.
 */
package com.htc.videohighlights.util;

import android.text.TextUtils;

import com.htc.videohighlights.fragment.FragmentInput;
import com.htc.zero.library.collaborate.CollaborateEvent;
import com.htc.zero.library.collaborate.Collaborator;
import com.htc.zero.library.collaborate.MediaItem;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CollaborateUtil
{
    /**
     * Minimum count of items with paths that isDataAvailable needs once any item lacks a path. The
     * field is public and non-final, so other code can change it.
     */
    public static int CE_OK_CONTENT = 4;
    protected final static Logger LOG = Logger.getLogger(CollaborateUtil.class.getName());

    public static boolean isCEAvailable(CollaborateEvent eventData)
    {
        boolean ret = false;
        try
        {
            if (eventData != null&& !TextUtils.isEmpty(eventData.getCollaborateId()))
            {
                // An id counts as available only when it is non-empty and does not contain the
                // substring "temp".
                if (!eventData.getCollaborateId().contains("temp"))
                {
                    LOG.log(Level.WARNING, "ETester : isCollaborateEventAvailable true");
                    ret = true;
                }
                else
                {
                    LOG.log(Level.WARNING, "ETester : isCollaborateEventAvailable false");
                }
            }
            else
            {
                LOG.log(Level.WARNING, "ETester : isCollaborateEventAvailable false");
            }

        } catch (Exception e)
        {
            LOG.log(Level.INFO, "isCEAvailable Exception !!");
            e.printStackTrace();
        }

        return ret;
    }

    public static boolean isCollaboratorWithClips(Collaborator c)
    {
         boolean ret = false;
        if (c != null)
        {

            // A null or empty share list means the collaborator has no clips.
            if ((c.getShareList() == null || c.getShareList().size() <= 0))
            {
                LOG.log(Level.WARNING, "ETester : isCollaboratorWithClips false : c.getShareList() " + c.getShareList());
            }
            else
            {
                LOG.log(Level.WARNING, "ETester : isCollaboratorWithClips true");
                ret = true;
            }

        }
        else
        {
            LOG.log(Level.WARNING, "ETester : isCollaboratorWithClips false : Collaborator is null");
        }

        return ret;
    }

    public static boolean isCENeedDownload()
    {
        boolean ret = false;
        try
        {
            // The event comes from the current FragmentInput. Any exception, whether from fetching
            // it or from isCEWithData, is logged and gives false.
            CollaborateEvent eventData = FragmentInput.getCurrent().getCollaborateEvent();
            ret = isCEWithData(eventData);
        } catch (Exception e)
        {
            LOG.log(Level.WARNING, "isCENeedDownload, error", e);
        }

        LOG.log(Level.INFO, "isCENeedDownload, isCEWithData: " + ret);

        return ret;
    }

    public static boolean isCEWithData(CollaborateEvent eventData)
    {
        LOG.log(Level.INFO, "isCEWithData ++");

        boolean ret = false;
        if(eventData != null && !TextUtils.isEmpty(eventData.getCollaborateId()))
        {
            // Returns true at the first collaborator whose share list is non-null and non-empty.
            // An event with a blank id is never checked.
            for (Collaborator c : eventData.getCollaborators())
            {
                if (c.getShareList() != null && c.getShareList().size() > 0)
                {
                    ret = true;
                    LOG.log(Level.INFO, "isCEWithData got shareList --");
                    return ret;
                }
            }
        }

        LOG.log(Level.INFO, "isCEWithData --");
        return ret;
    }

    public static boolean isDataAvailable(CollaborateEvent eventData)
    {
        boolean ret = false;
        try
        {
            if (eventData != null && !TextUtils.isEmpty(eventData.getCollaborateId()))
            {
                LOG.log(Level.WARNING, "ETester : isDataAvailable ++");
                // Counts every shared item across all collaborators: items with a non-empty path
                // go to content_ok, the rest to content_fail. Null collaborators and null share
                // lists are skipped.
                int content_ok = 0;
                int content_fail = 0;
                for (Collaborator c : eventData.getCollaborators())
                {
                    if (c != null && c.getShareList() != null && c.getShareList().size() > 0)
                    {
                        for (MediaItem mi : c.getShareList())
                        {
                            if (!TextUtils.isEmpty(mi.getPath()))
                                content_ok++;
                            else
                                content_fail++;
                        }

                    }

                }

                LOG.log(Level.WARNING, "ETester : isDataAvailable content_ok = " + content_ok + " content_fail =" + content_fail);
                // Worked examples. 3 ok and 0 fail gives true. 5 ok and 1 fail gives true, since 5
                // >= CE_OK_CONTENT (4). 3 ok and 1 fail gives false. No items at all gives false.
                if (content_fail == 0 && content_ok >= 1)
                    ret = true;
                else if (content_fail > 0 && content_ok >= CE_OK_CONTENT)
                    ret = true;
                else
                {
                    LOG.log(Level.WARNING, "ETester : isDataAvailable false");
                    ret = false;
                }

            }
            else
            {
                LOG.log(Level.WARNING, "ETester : isDataAvailable false");
                ret = false;
            }
        } catch (Exception e)
        {
            LOG.log(Level.INFO, "isDataAvailable Exception !!");
            e.printStackTrace();
            ret = false;
        }

        return ret;
    }


    public static String getOwnerName(Collaborator c)
    {
        String ret = "";
        if ( c == null )
        {
        	return ret;
        }

        if (!TextUtils.isEmpty(c.getFirstName()))
            ret = c.getFirstName();
        else
            ret = c.getLastName();

        if (TextUtils.isEmpty(ret) && !TextUtils.isEmpty(c.getEmail()))
        {
            int indexOfMark = c.getEmail().indexOf("@");
            // Requiring an index above 0 means an email starting with '@', or one with no '@', is
            // used whole rather than cut to an empty string.
            if( indexOfMark > 0 )
            	ret = c.getEmail().substring(0, c.getEmail().indexOf("@"));
            else ret = c.getEmail().substring(0, c.getEmail().length());
        }

        // Reached when the first name is empty and the last name is null with no email to fall
        // back on.
        if(ret == null)
        	ret = "";

        return ret;
    }

}
