/*
 * Base for picker tabs that keeps the hosting Activity, the loaded VideoEditorProject, a selection
 * listener and an item-click flag. onLoadProject stores the project before it calls the start2Pick
 * hook, so a subclass that reads mVideoProject inside start2Pick sees the new project. onDestroy
 * drops the listener, so later selections reach no listener.
 */
package com.htc.videohighlights.fragment.picker;

import android.app.Activity;

import com.htc.zeroediting.task.VideoEditorProject;

import java.util.logging.Logger;

public abstract class BasePicker {
    protected static final Logger LOG = Logger.getLogger(BasePicker.class.getName());

    private String mPickerName;
    protected Activity mActivity;

    protected VideoEditorProject mVideoProject;

    protected PickerListener mPickerListener;
    protected void setActivity(Activity activity){
        mActivity = activity;
    }
    public Activity getActivity(){
        return mActivity;
    }
    protected void setPickerName(String pickerName){
        mPickerName = pickerName;
    }
    public String getPickerName(){
        return mPickerName;
    }
    public VideoEditorProject getVideoProject(){
        return mVideoProject;
    }

    public void setPickerListener(PickerListener listener){
        mPickerListener = listener;
    }
    public PickerListener getPickerListener(){
        return mPickerListener;
    }
    public void onLoadProject(VideoEditorProject videoProject){
        mVideoProject = videoProject;
        start2Pick();
    }
    abstract public void cleanSelected();
    abstract public void updateViewNow();

    protected void start2Pick(){
    }
    public void onStop(){
    }
    public void onDestroy(){
        mPickerListener = null;
    }

    /**
     * Starts true and can be changed with setEnableItemClick. A subclass may override
     * isEnableItemClick, and then this flag is no longer consulted.
     */
    private boolean mEnableItemClick = true;
    public void setEnableItemClick(boolean enable) { mEnableItemClick = enable; }
    public boolean isEnableItemClick(){ return mEnableItemClick; }

    /**
     * Callback through which a picker reports a chosen item: the picker's own name, a resource id,
     * and the item objects.
     */
    public static interface PickerListener {
        public void onSingleItemSelect(String pickerName, String resourceId, Object... items);
    }

}
