/*
 * Drives the music tab. It finds the list view in the given layout, backs it with a
 * MusicPickerAdapter, and turns each row click into an outcome chosen by the row's action code: it
 * launches music search or video settings, reports a song to the PickerListener, or clears the
 * recent lists. Loading a project runs start2Pick, which primes the adapter's player with the
 * current music and posts a refresh. Recent music sits in two adapter lists: index 0 serves the
 * getZoe* accessors and index 1 serves the getMy* accessors.
 */
package com.htc.videohighlights.fragment.picker;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.htc.lib1.cc.widget.IDividerController;
import com.htc.videohighlights.VideoHighlightActivity;
import com.htc.videohighlights.fragment.view.ContentListView;
import com.htc.videohighlights.util.IntentHelper;
import com.htc.videohighlights.widget.VHListView;
import com.htc.zero.bi.BiUtils;
import com.htc.zeroediting.R;

import java.util.ArrayList;
import java.util.List;

public class MusicPicker extends BasePicker{
    static String LOG_TAG = "MusicPicker";
    public static String PICKER_NAME = LOG_TAG;
    ContentListView mListView = null;
    MusicPickerAdapter mAdapter= null;

    /**
     * If activity or rootLayout is null, construction stops before the name, activity and listener
     * are set. If the layout lacks the list view, mAdapter and the click handlers stay unset. A
     * null listener is only logged, and selections are then dropped.
     */
    public MusicPicker(Activity activity, PickerViewPager pickerViewPager, ViewGroup rootLayout, PickerListener pickerListener) {
        if (activity == null || rootLayout == null) {
            Log.d(LOG_TAG, "MusicPicker has no context or layout");
            return;
        }
        if(pickerListener == null){
            Log.d(LOG_TAG, "MusicPicker has no listner");
        }
        setPickerName(PICKER_NAME);
        setActivity(activity);
        setPickerListener(pickerListener);
        mListView = (ContentListView)rootLayout.findViewById(R.id.music_picker_listview);
        if (mListView == null){
            Log.d(LOG_TAG, "MusicPicker has no mGridView");
            return;
        }
        mListView.setFocusableInTouchMode(false);
        mListView.setScrollEnabled(true);
        mAdapter = new MusicPickerAdapter(activity, this);
        mListView.setAdapter(mAdapter);
        mListView.setDividerController(new IDividerController() {
            @Override
            public int getDividerType(int position) {
                // theme and separator rows get divider type 0, all others 1
                boolean DvidedSeparator = true;
                // A missing adapter or item, or a null identity, falls through to type 1. For
                // example "Zoe music seperate" gives 0 and "Songs" gives 1.
                if (mListView != null && mListView.getAdapter() != null) {
                    MusicItem item = (MusicItem) mListView.getAdapter().getItem(position);
                    if (item != null) {
                        String ID = item.getIdentityID();
                        if (ID != null) {
                            if (ID.equals("Theme") ||
                                    (ID.equals("My music seperate")) ||
                                    (ID.equals("Search my library new")) ||
                                    (ID.equals("Zoe music seperate")) ) {
                                DvidedSeparator = false;
                            }
                        }
                    }
                }
                return (DvidedSeparator) ? 1 : 0;
            }
        });
        mListView.setOnItemClickListener(new VHListView.ItemClickListener() {
            public void onItemClick(VHListView parent, View view, int position, long id) {
                MusicItem item = (MusicItem) mAdapter.getItem(position);
                String name = item.getPath();
                String currentItemID = item.getIdentityID();
                Log.d(LOG_TAG, "onItemClick, position=" + position + ", name=" + name + ", action=" + item.getAction() + ", ID = " + currentItemID);
                // Action codes come from the MusicItem constructor. Rows with action 0, such as
                // separators, match no case and do nothing.
                switch (item.getAction()) {
                    case 1:
                        // isEnableItemClick is overridden below to always return true, so
                        // setEnableItemClick(false) here does not block later clicks.
                        if (isEnableItemClick()) {
                            setEnableItemClick(false);

                            // original theme music and my music library need to be launched
                            boolean isMyMusicLibrary = false;
                            // Tells the search screen whether the current music is something other
                            // than the default theme music.
                            if(!mAdapter.getCurrentItem().isDefaultTheme()) {
                                isMyMusicLibrary = true;
                            }

                            // Both launchers pass the user-selected music, the current item's
                            // path, the project duration and whether the video's audio is on. Only
                            // the tab index differs: 1 for these two rows and 0 for the my-library
                            // row. Nothing is launched while no project is loaded.
                            if(currentItemID.equals("Search zoe library") || currentItemID.equals("Theme_no_Music")) {
                                BiUtils.sendBiData("music_top", "zoe_music");
                                //here we must pass in an index to indicate which tab we should show by default...
                                if (mVideoProject != null) {
                                    IntentHelper.launchMusicSearch(getActivity(), VideoHighlightActivity.REQUEST_MUSIC, mVideoProject.getUserSelectedMusic(),
                                            mAdapter.getCurrentItem().getPath(), isMyMusicLibrary, 1, false, mVideoProject.getProjectDuration(), !mVideoProject.isVideoAudioMute());
                                }
                            } else if (currentItemID.equals("Search my library new")) {
                                BiUtils.sendBiData("music_top", "my_music");
                                //here we must pass in an index to indicate which tab we should show by default...
                                if (mVideoProject != null) {
                                    IntentHelper.launchMusicSearch(getActivity(), VideoHighlightActivity.REQUEST_MUSIC, mVideoProject.getUserSelectedMusic(),
                                            mAdapter.getCurrentItem().getPath(), isMyMusicLibrary, 0, false, mVideoProject.getProjectDuration(), !mVideoProject.isVideoAudioMute());
                                }
                            } else if (currentItemID.equals("Theme")) {
                                // The Theme row opens the video settings screen instead of a
                                // search.
                                startVideoSetting();
                            }
                        }
                        break;
                    case 2:
                        if (isEnableItemClick()) {
                            setEnableItemClick(false);
                            Log.d(LOG_TAG, "onItemClick, recent used music items");
                            PickerListener listener = getPickerListener();
                            if (listener != null) {
                                Log.d(LOG_TAG, "[jdoe] ITEM_ACTION_CALL_BACK " + " title = " + item.getTitle() + ", path=" + item.getPath()
                                        + ", cover=" + item.getCover() + ", start time=" + item.getMusicStartTime() + ", end time = " + item.getMusicEndTime());
                                if (item.isZoeMusic()) {
                                    BiUtils.sendBiData("music_top", "select_zoe");
                                } else {
                                    BiUtils.sendBiData("music_top", "select_recent");
                                }
                                // Passes the item's path as the resource id, followed by the item
                                // itself.
                                listener.onSingleItemSelect(getPickerName(), name, item);
                            }
                        }
                        break;
                    case 3:
                        // Empties both recent lists, then redraws at once on the click's thread.
                        mAdapter.clearRecentMusic(0);
                        mAdapter.clearRecentMusic(1);
                        updateViewNow();
                        break;
                }
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {
            }
        });
    }
    /**
     * Opens video settings for the adapter's current item. When both trim times are zero, no
     * window was chosen and the whole project is used: with a 30000 ms project the screen gets 0
     * to 30000. A stored window such as 5000 to 12000 is passed unchanged. The flag after the
     * audio switch is true only when the user has not picked music. Any exception while building
     * or launching is logged and swallowed, and the sendBiData call is then skipped.
     */
    public void startVideoSetting(){
        MusicItem item = mAdapter.getCurrentItem();
        Log.d(LOG_TAG, "startVideoSetting, name=" + item.getPath() + ", action=" + item.getAction() + ", ID = " + item.getIdentityID());
        try {
            long startTime = 0;
            long endTime = 0;
            // EndTime and StartTime both equal 0 to avoid set a 0 time to music.
            if ((item.getMusicStartTime() == 0) && (item.getMusicEndTime() == 0)) {
                startTime = 0;
                endTime = mVideoProject.getProjectDuration();
            } else {
                startTime = item.getMusicStartTime();
                endTime = item.getMusicEndTime();
            }

            IntentHelper.launchVideoSetting(getActivity(), mVideoProject.getCurrentMusic(), mVideoProject.getUserSelectedMusic(),
                    startTime, endTime, !mVideoProject.isVideoAudioMute(), ((mVideoProject.getUserSelectedMusic() != null) ? false : true ), mVideoProject.getProjectDuration());
            BiUtils.sendBiData("music_top", "edit");
        } catch (Exception e) {
            Log.d(LOG_TAG, "cannot launchVideoSetting", e);
        }
    }
    @Override
    public void start2Pick(){
        super.start2Pick();
        if (mVideoProject == null){
            Log.d(LOG_TAG, "MusicPicker setVideoProject but project == null");
            return;
        }
        if (mAdapter != null) {
            // so for music tab, will make current music setting here
            mAdapter.setupPlayer(getCurrentMusic());
        }
        // The refresh is posted rather than run directly, so this method can be called from any
        // thread.
        updateView();
    }
    /**
     * Posts the check to the main thread and redraws only when the adapter reports that it changed
     * something for the given theme.
     */
    public void checkAfterProjectLoaded(final String theme, final boolean forceSetting){
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mAdapter.checkAfterProjectLoaded(theme, forceSetting)){
                    updateViewNow();
                }
            }
        });
    }
    /**
     * Hands the item to the adapter without redrawing the list itself.
     */
    public void updateMusicListNow(MusicItem item){
        mAdapter.updateMusicList(item);
    }
    public MusicItem getCurrentMusic(){
        return mAdapter.getCurrentMusic();
    }
    public ArrayList<String> getZoeRecentMusic() {
        return mAdapter.getRecentMusic(0);
    }
    public ArrayList<String> getMyRecentMusic() {
        return mAdapter.getRecentMusic(1);
    }
    public ArrayList<Long> getZoeRecentMusicStartTime(){
        return mAdapter.getRecentMusicStartTime(0);
    }
    public ArrayList<Long> getMyRecentMusicStartTime(){
        return mAdapter.getRecentMusicStartTime(1);
    }
    public ArrayList<Long> getZoeRecentMusicEndTime(){
        return mAdapter.getRecentMusicEndTime(0);
    }
    public ArrayList<Long> getMyRecentMusicEndTime(){
        return mAdapter.getRecentMusicEndTime(1);
    }
    /**
     * Posts notifyDataSetChanged and invalidateViews to the main looper, so callers off the UI
     * thread can request a redraw. updateViewNow does the same work synchronously.
     */
    public void updateView(){
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
                mListView.invalidateViews();
            }
        });
    }
    @Override
    public void onStop(){
        super.onStop();
        mAdapter.onStop();
    }
    /**
     * The adapter first restores its own recent state on the calling thread. The device-side
     * recent list (index 1) is then queried on a new thread. Its results are added on the main
     * thread, followed by one redraw, so the additions and the repaint happen together on the UI
     * thread.
     */
    public void restoreRecentMusic(final Context context){
        mAdapter.restoreRecentMusic(context);
        //And we will restore the music in my device
        Log.d(LOG_TAG, "restoreRecentMusic going to readRecentMusicFromSDCard");
        Thread readMusicThread = new Thread(new Runnable() {
            public void run() {
                Log.d(LOG_TAG, "+++ queryRecentMusic");
                final List<MusicItem> items = MusicPickerAdapter.queryRecentMusic(context, 1);
                Log.d(LOG_TAG, "--- queryRecentMusic");
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        for (MusicItem item : items) {
                            mAdapter.addRecentMusic(item, 1);
                        }
                        updateViewNow();
                    }
                });
            }
        });
        readMusicThread.start();
    }

    @Override
    public void updateViewNow() {
        if(mAdapter != null)
            mAdapter.notifyDataSetChanged();
        if(mListView != null)
            mListView.invalidateViews();
    }

    @Override
    public void cleanSelected() {
        //do nothing
    }

    @Override
    public boolean isEnableItemClick() {
        return true;
    }
    /**
     * Smoothly scrolls until row 0 sits at the top edge; does nothing when no list view was found.
     */
    public void scrollToTop(){
        if(mListView != null)
            mListView.smoothScrollToPositionFromTop(0,0);
    }
}
