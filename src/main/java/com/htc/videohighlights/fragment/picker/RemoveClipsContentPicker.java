/*
 * Lets the user pick clips out of an existing project. Once started against a project it makes
 * every item selectable and starts from an empty selection, keeping the earlier selection in
 * mOriginalSelectedItems. The chosen media ids are read back as MediaStore content URIs through
 * getSelectedUris. save always throws, so the picker never writes its own selection. Thumbnail
 * frames come from a background task whose square size depends on the screen rotation.
 */
package com.htc.videohighlights.fragment.picker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.htc.videohighlights.fragment.view.ContentGridView;
import com.htc.videohighlights.util.CreateSEPickerItemFrameAsyncTask;
import com.htc.zeroediting.ZeroEditingPreviewPlayerInterfaceV3;
import com.htc.zeroediting.service.VideoEditorProject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;

/**
 * {@link RemoveClipsContentPicker} allows user to select remove clips in the project
 */
public class RemoveClipsContentPicker extends ContentPicker {
    
    public static String RCPICKER_NAME = "RemoveClipsContentPicker";
    
    /**
     * Copy of mSelectedItems taken by start2Pick before the selection is emptied. It is wrapped as
     * a synchronized set so each single call such as add or clear is atomic across threads.
     */
    protected Set<Long> mOriginalSelectedItems = Collections.synchronizedSet(new HashSet<Long>());

    /**
     * Grid-based variant; the picker name is set only after the superclass constructor has run.
     */
    public RemoveClipsContentPicker(Activity activity, Context context, ZeroEditingPreviewPlayerInterfaceV3 zeroPlayer,
            ViewGroup root, ContentGridView gridView, int scrollBarStyle,
            AnimationChecker checker, boolean showHeadDummyView) {
        super(activity, context, zeroPlayer, root, gridView, scrollBarStyle, checker, showHeadDummyView);
        setPickerName(RCPICKER_NAME);
    }

    /**
     * Pager-and-tab variant, tagged with the same RCPICKER_NAME.
     */
    public RemoveClipsContentPicker(Activity activity, Context context, ZeroEditingPreviewPlayerInterfaceV3 zeroPlayer,
            PickerViewPager mViewPager, LinearLayout tabContainer, int videoType,
            PickerListener listener, AnimationChecker checker, boolean showHeadDummyView) {
        super(activity, context, zeroPlayer, mViewPager, tabContainer, videoType, listener, checker, showHeadDummyView);
        setPickerName(RCPICKER_NAME);
    }
    
    @Override
    protected void createBackgroundImages(int clipType) {
        
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        
        // Rotation 90 or 270 gives 328-pixel square frames and any other rotation gives 262, e.g.
        // ROTATION_0 yields Point(262, 262).
        int orientation = display.getRotation();
        int width = 328;
        
        if((orientation != Surface.ROTATION_90) && (orientation != Surface.ROTATION_270)){
            width = 262;
        }
        new CreateSEPickerItemFrameAsyncTask(this, mResources, new Point(width, width))
            .execute(true, true, true);
    }

  
    @Override
    public void start2Pick(VideoEditorProject project, PickerListener listener, boolean showHeadDummyView) {
        // The head dummy view is always turned off for this picker, whatever the caller passes,
        // and the listener is set again after super returns.
        super.start2Pick(project, listener, false);
        setPickerListener(listener);
        
        if (project == null || mGridView == null) {
            LOG.log(Level.WARNING, "HighlightPicker setVideoProject but project == null || mGridView == null");
            // Cleared under the mItems monitor so any other block synchronized on mItems never
            // sees it half-cleared; the view is then refreshed to show nothing.
            synchronized (mItems) {
                mItems.clear();
            }
            updateView();
        } else {
            // all photos & videos are selectable in project
            setUserSelectable(true);
            
            // backup the original selected items of Picker
            mOriginalSelectedItems.clear();
            // The copy must come before the clear: in the other order the backup would be empty
            // and the earlier selection would be lost.
            mOriginalSelectedItems.addAll(mSelectedItems);
            mSelectedItems.clear();
            
            LOG.log(Level.WARNING,"se_picker org size =  "+ mOriginalSelectedItems.size());
        }
    }

    @Override
    public void onVHItemClick(Object result) {
        super.onVHItemClick(result);
    }
    
    public int getSelectSize(){
        return mSelectedItems.size();
    }
        
    @Override
    public void save(boolean loadContent) {
        // Any call throws; the selection is taken out through getSelectedUris instead.
        throw new IllegalStateException("Don't save in RemoveClipsContentPicker !! ");
    }
    
    /**
     * Builds one content URI on the external volume for each selected id, in the iteration order
     * of mSelectedItems, e.g. ids 7 and 9 give two URIs ending in /7 and /9. With nothing selected
     * it returns null rather than an empty list, so callers must check for null.
     */
    public ArrayList<Uri> getSelectedUris(){
        ArrayList<Uri> uris = new ArrayList<Uri>();
        if(mSelectedItems.size() > 0){

            Collection<Long> coll = mSelectedItems;
            Iterator<Long> iter = coll.iterator();
            long id;
            while(iter.hasNext()) {
                id = iter.next();
                uris.add(MediaStore.Files.getContentUri("external", id));
            }
            LOG.log(Level.INFO, "[ETester] get Selected Uris : " + Arrays.toString(uris.toArray()));
        } else {
            uris = null;
            LOG.log(Level.INFO, "[ETester] get Selected Uris : " + "null");
        }
        
        return uris;
    }
}
