/*
 * Sets up a content picker for collaborator content. Each start2Pick call either snapshots the
 * current selection or, when there is no project or grid, empties the item list and redraws.
 * Background images are built off the UI thread, at a square size chosen by the display rotation.
 */
package com.htc.videohighlights.fragment.picker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.view.ViewGroup;

import com.htc.videohighlights.fragment.view.ContentGridView;
import com.htc.zeroediting.ZeroEditingPreviewPlayerInterfaceV3;
import com.htc.zeroediting.service.VideoEditorProject;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

public class CollaboratorPicker extends ContentPicker
{
    public static String COLLABORATOR_PICKER_NAME = "CollaboratorPicker";

    /**
     * A synchronized set holding a copy of mSelectedItems. It is refilled only by a start2Pick
     * call that has both a project and a grid.
     */
    protected Set<String> mOriginalSelectedItems = Collections.synchronizedSet(new HashSet<String>());

    public CollaboratorPicker(Activity activity, Context context, ZeroEditingPreviewPlayerInterfaceV3 player, ViewGroup rootContainer, ContentGridView rootView, int minSelect, c presenter, boolean isNeedPreview)
    {
        super(activity, context, player, rootContainer, rootView, minSelect, presenter, isNeedPreview);
        setPickerName(COLLABORATOR_PICKER_NAME);
    }

    @Override
    protected void createBackgroundImages(int color)
    {
        android.graphics.Point size;
        int displayRotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
        // Rotations of 90 and 270 count as landscape. ROTATION_0 and ROTATION_180 fall through to
        // the smaller portrait size.
        boolean isLandscape = displayRotation == android.view.Surface.ROTATION_270 || displayRotation == android.view.Surface.ROTATION_90;
        if (isLandscape)
        {
            size = new android.graphics.Point(328, 328);
        }
        else
        {
            size = new android.graphics.Point(262, 262);
        }

        com.htc.videohighlights.util.a background_helper = new com.htc.videohighlights.util.a(this, mResources, size);
        // The helper gets this picker, the resources and the chosen size. THREAD_POOL_EXECUTOR
        // lets it run alongside other AsyncTasks instead of queuing on the default serial
        // executor.
        background_helper.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]
            { true, true, true });
    }

    @Override
    public void start2Pick(VideoEditorProject project, d listener, boolean reset)
    {
        // The superclass is always called with reset false, whatever the caller passed in.
        super.start2Pick(project, listener, false);
        setPickerListener(listener);
        if (project != null && mGridView != null)
        {
            setUserSelectable(true);

            // Cleared and refilled here, so each start2Pick call takes a fresh
            // snapshot.
            mOriginalSelectedItems.clear();
            // This copies the selection as it stands after super.start2Pick has run.
            mOriginalSelectedItems.addAll(mSelectedItems);
            LOG.log(Level.WARNING, "ce_picker org size =  " + mOriginalSelectedItems.size());
        }
        else
        {
            LOG.log(Level.WARNING, "HighlightPicker setVideoProject but project == null || mGridView == null");

            // The list is cleared while holding its own lock, so code that synchronizes on mItems
            // never sees it half cleared.
            synchronized (mItems)
            {
                mItems.clear();
            }

            // Redraws so the grid shows the emptied item list.
            updateView();
        }
    }

    public int getSelectSize()
    {
        return mSelectedItems.size();
    }

    @Override
    public void save(boolean performSave)
    {
        super.save(performSave);
    }
}
