/*
 * Backs the music picker's list with one synchronized list: the current-music row sits at index 0,
 * followed by a "my music" recent group, a Zoe recent group, their search rows and a trailing
 * BROWSE separator, and getView builds each row from the entry's identity ID and layout type.
 * Selecting music goes through setCurrentMusic, which takes start and end times from the host's
 * video project, adjusts them, rebuilds the preview AudioEntry, saves the choice through the
 * hosting activity and swaps the row at index 0. Durations, theme-preferred Zoe tracks,
 * file-existence checks and cover lookups run on worker threads or AsyncTasks. Their list changes
 * are applied on the main thread before the host is asked to redraw. Per-group counters must match
 * the number of entries between each separator and its search row.
 */
package com.htc.videohighlights.fragment.picker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.htc.lib1.cc.widget.HtcImageButton;
import com.htc.videohighlights.GPpicker.ZoeLibraryMusicPicker;
import com.htc.videohighlights.MusicPickerActivity;
import com.htc.videohighlights.settings2.AudioEntry;
import com.htc.videohighlights.util.QueryTrackInfoTask;
import com.htc.videohighlights.util.ViewUtils;
import com.htc.videohighlights.widget.VHListItem;
import com.htc.videohighlights.widget.VHListItem2LineText;
import com.htc.videohighlights.widget.VHListItemSeparator;
import com.htc.videohighlights.widget.VHListItemTileImage;
import com.htc.videohighlights.widget.VHListItemTileImageLayout;
import com.htc.videohighlights.widget.VHThemeProgressButton;
import com.htc.zero.bi.BiUtils;
import com.htc.zeroediting.R;
import com.htc.zeroediting.util.FileUtils;
import com.htc.zeroediting.util.MusicUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MusicPickerAdapter extends BaseAdapter {
    static String LOG_TAG = "MusicPickerAdapter";
    /**
     * Host picker this adapter calls back into for the video project, for redraws (updateViewNow)
     * and for opening video settings; several paths dereference it without a null check.
     */
    MusicPicker mPicker;

    private Context mContext;

    /**
     * Preview player for the current row, rebuilt by setupPlayer for every new selection and
     * stopped and released in onStop.
     */
    AudioEntry mAudioEntry;
    /**
     * Playback position relative to the clip start, kept here so a freshly built Theme row can
     * restore its progress button.
     */
    int mCurrentProgress;
    /**
     * Number of recent entries between each group's separator and its search row; every insert or
     * removal inside a group must adjust the matching counter, or the RECENT_MUSIC_MAX_COUNT check
     * in addRecentMusic goes wrong.
     */
    private int mMyRecentMusicCount = 0;
    private int mZoeRecentMusicCount = 0;
    /**
     * The current-music row always lives at this position, so every read and replacement of the
     * current item uses index 0.
     */
    static int CURRENT_ITEM_INDEX = 0;
    /**
     * Upper bound that addRecentMusic keeps on a group by dropping its bottom entry before
     * inserting a new one at the top.
     */
    private static int RECENT_MUSIC_MAX_COUNT = 3;

    /**
     * Ordered skeleton built by the constructor: Theme, My separator, My search, Zoe separator,
     * Zoe search, BROWSE; recent entries are inserted between a separator and its search row. Each
     * single call is synchronized, but an indexOf followed by get or remove is not atomic, so
     * mutations stay on the main thread.
     */
    List<Object> mMusicItemListQ = null;
    /**
     * Static label shown as the artist of every Zoe track, loaded from resources by each
     * constructor call.
     */
    private static String mZOE_Artist = null;
    /**
     * Static placeholder cover set by each new adapter and used by QueryMusicInfoTask when no
     * artwork is found.
     */
    public static Drawable mLoaingCover = null;
    /**
     * Marker nodes that getRecentMusicRangeIndices locates with indexOf to find where each recent
     * group begins and ends.
     */
    private MusicItem mNodeZoeRecent = null;
    private MusicItem mNodeZoeSearch = null;
    private MusicItem mNodeMyRecent = null;
    private MusicItem mNodeMySearch = null;
    /**
     * Added last and never moved, so it remains the final element, which getCount leaves out of
     * the visible rows.
     */
    private MusicItem nodeBrowseSeparate = null;
    
    /**
     * One slot per list position, up to 20; static fields are initialised when the class loads,
     * before these instance arrays, so both arrays have length 20.
     */
    QueryMusicInfoTask[] mQueryTrackInfoArray = new QueryMusicInfoTask[MAX_QUERY_TRACK_INFO_TASK_NUMBER];
    CheckTrackExist[] mCheckTrackExistArray = new CheckTrackExist[MAX_QUERY_TRACK_INFO_TASK_NUMBER];
    private static int MAX_QUERY_TRACK_INFO_TASK_NUMBER = 20;
    /**
     * Clip length in milliseconds (end minus start) from the last setupPlayer, reused by getView
     * to size the progress button.
     */
    private int mCurrentMax;
    private LayoutInflater mInflater;
    /**
     * Progress button of the most recently built Theme row; playback events update it, and it is
     * null until the first Theme row is drawn.
     */
    VHThemeProgressButton mProgressButton;

    /**
     * Builds the fixed skeleton in the order the range lookups depend on: the current row first,
     * then each separator directly before its search row, then BROWSE.
     */
    public MusicPickerAdapter(Context context, MusicPicker musicPicker) {
        mContext = context;
        mPicker = musicPicker;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLoaingCover = mContext.getResources().getDrawable(R.drawable.music_default_albumart_list_item);
        mZOE_Artist = mContext.getResources().getString(R.string.vh_music_picker_zoe);
        mMusicItemListQ = Collections.synchronizedList(new LinkedList<Object>());

        // Current-music placeholder at index 0; the animate flag makes getView fade its album art
        // in once on first display.
        MusicItem nodeTheme = new MusicItem("Theme");
        nodeTheme.setAnimate(true);
        mMusicItemListQ.add(nodeTheme);

        mNodeMyRecent   = new MusicItem("My music seperate");
        mMusicItemListQ.add(mNodeMyRecent);
        mNodeMySearch = new MusicItem("Search my library new");
        mNodeMySearch.setCover(mContext.getResources().getDrawable(R.drawable.icon_btn_search_light));
        mMusicItemListQ.add(mNodeMySearch);

        mNodeZoeRecent  = new MusicItem("Zoe music seperate");
        mMusicItemListQ.add(mNodeZoeRecent );
        mNodeZoeSearch = new MusicItem("Search zoe library");
        mNodeZoeSearch.setCover(mContext.getResources().getDrawable(R.drawable.icon_btn_search_light));
        mMusicItemListQ.add(mNodeZoeSearch);
        
        // Trailing separator; because getCount subtracts one, this last element is not reported as
        // a row.
        nodeBrowseSeparate = new MusicItem("BROWSE");
        mMusicItemListQ.add(nodeBrowseSeparate);
    }

    /**
     * Reads whatever node currently occupies index 0, which setCurrentMusic replaces on every
     * selection.
     */
    public MusicItem getCurrentMusic() {
        return (MusicItem) mMusicItemListQ.get(CURRENT_ITEM_INDEX);
    }

    /**
     * Lists the recent entries of one group, with target 0 for Zoe and 1 for my music, in
     * top-to-bottom order; any other target gives the range [0,0] and an empty result.
     */
    public ArrayList<String> getRecentMusic(
            int target) { // zoe recent => get Zoe musics, my recent => get my musics
        MusicItem element = null;

        ArrayList<String> musicItemList = new ArrayList<String>();
        int[] indices = getRecentMusicRangeIndices(target);
        int indexStart = indices[0];
        int indexEnd = indices[1];
        // Both bounds are excluded. For example, with indices 1 and 4 the loop reads positions 2
        // and 3, the two entries between the separator and the search row.
        for (int i = indexStart + 1; i < indexEnd; ++i) {
            element = (MusicItem) mMusicItemListQ.get(i);
            String info = null;
            // Default-theme entries have no file path, so their title (the theme id) is reported
            // instead; all other entries report their path.
            if ((element.isDefaultTheme())) {
                info = element.getTitle();
            } else {
                info = element.getPath();
            }
            musicItemList.add(info);
        }
        // for debug
        Log.d(LOG_TAG, "debug getRecentMusic size=" + musicItemList.size());
        for (int i = 0; i < musicItemList.size(); ++i) {
            Log.d(LOG_TAG, "debug getRecentMusic [" + i + "]=" + musicItemList.get(i));
        }
        // debug - end
        return musicItemList;
    }

    /**
     * Returns start times in the same order as getRecentMusic, so the i-th value belongs to the
     * i-th path as long as the list is unchanged between calls.
     */
    public ArrayList<Long> getRecentMusicStartTime(int target) {
        MusicItem element = null;

        ArrayList<Long> musicItemList = new ArrayList<Long>();
        int[] indices = getRecentMusicRangeIndices(target);
        int indexStart = indices[0];
        int indexEnd = indices[1];
        for (int i = indexStart + 1; i < indexEnd; ++i) {
            element = (MusicItem) mMusicItemListQ.get(i);
            long info = element.getMusicStartTime();
            musicItemList.add(info);
        }

        return musicItemList;
    }

    /**
     * Returns end times in the same order as getRecentMusic and getRecentMusicStartTime.
     */
    public ArrayList<Long> getRecentMusicEndTime(int target) {
        MusicItem element = null;

        ArrayList<Long> musicItemList = new ArrayList<Long>();
        int[] indices = getRecentMusicRangeIndices(target);
        int indexStart = indices[0];
        int indexEnd = indices[1];
        for (int i = indexStart + 1; i < indexEnd; ++i) {
            element = (MusicItem) mMusicItemListQ.get(i);
            long info = element.getMusicEndTime();
            musicItemList.add(info);
        }

        return musicItemList;
    }

    /**
     * Resyncs the picker after a project loads: it feeds the project's current music into
     * updateMusicList and reloads the theme-preferred Zoe tracks. Both changes complete
     * asynchronously, so they are not yet visible when this returns.
     */
    public boolean checkAfterProjectLoaded(String themeId, boolean isAfterToggle) {
        boolean musicChanged = false;

        // Only ids that ThemeMapping recognises trigger the sync; a null or unknown theme leaves
        // the list untouched.
        if (themeId != null && ThemeMapping.isTheme(themeId)) {
            MusicItem nodeCurrentMusic = (MusicItem) mMusicItemListQ.get(CURRENT_ITEM_INDEX);

            Log.d(LOG_TAG,
                    "checkAfterProjectLoaded, nodeCurrentMusic: " + nodeCurrentMusic);

            // sync music
            if (mPicker != null && mPicker.getVideoProject() != null) {
                String audio = mPicker.getVideoProject().getCurrentMusic();
                // The project's music is wrapped as a "Theme" node, and updateMusicList then makes
                // it current on the main thread after measuring its duration.
                MusicItem nodeThemeMusic = new MusicItem("Theme");
                nodeThemeMusic.setPath(audio);
                Log.d(LOG_TAG,
                        "checkAfterProjectLoaded, project audio = " + audio + " ,nodeCurrentMusic.getPath() = "
                        + nodeCurrentMusic.getPath());
                // put to the Q
                updateMusicList(nodeThemeMusic); 

            } else {
                Log.d(LOG_TAG, "checkAfterProjectLoaded, unexpected");
            }

            // update theme list
            updateZoePreferMusicList(themeId);
        }
        return musicChanged;
    }

    /**
     * Same node as getCurrentMusic, reached through the adapter's getItem.
     */
    public MusicItem getCurrentItem() {
        return (MusicItem) getItem(CURRENT_ITEM_INDEX);
    }

    /**
     * Prepares playback for a node with a non-empty path: it works out the clip window, replaces
     * the AudioEntry and resets the progress button; nodes without a path or a project are
     * ignored.
     */
    public void setupPlayer(MusicItem node) {
        Log.d(LOG_TAG, "+++ setupPlayer: " + node);
        if (mPicker != null && mPicker.getVideoProject() != null && node != null && !TextUtils.isEmpty(node.getPath())) {
            int startTime = (int) node.getMusicStartTime();
            int endTime = (int) node.getMusicEndTime();

            // Zero start and zero end mean no window was set, so the whole project length is used.
            // For example, start 0, end 0 and a 30000 ms project give endTime 30000 and a progress
            // max of 30000.
            if ((startTime == 0) && (node.getMusicEndTime() == 0)) {
                endTime = (int) mPicker.getVideoProject().getProjectDuration();
            }
            Log.d(LOG_TAG, "startTime: " + startTime + "  endTime: " + endTime);

            // init AudioEntry
            if (mAudioEntry != null) {
                // The previous player is stopped and released before being replaced, so two
                // previews never hold media at once.
                mAudioEntry.stopMedia();
                mAudioEntry.releaseMedia();
            }
            mAudioEntry = new AudioEntry(node.getPath(), startTime, endTime);
            mAudioEntry.setCustomEventListener(mOnEventListener);

            // init progress button
            mCurrentMax = endTime - startTime;
            // The button may not exist yet if no Theme row has been drawn; getView applies
            // mCurrentMax later when it captures the button.
            if (mProgressButton != null) {
                if (mCurrentMax > 0) {
                    mProgressButton.setMax(mCurrentMax);
                } else {
                    // A zero or negative window would be an invalid max, so the largest int is
                    // used instead.
                    mProgressButton.setMax(Integer.MAX_VALUE);
                }
                // A new selection always restarts from position 0 and shows the play icon.
                mProgressButton.setProgress(mCurrentProgress = 0);
                mProgressButton.setImageResource(R.drawable.icon_btn_play_dark_s);
            }
            Log.d(LOG_TAG, "--- setupPlayer: " + node);
        }
    }

    /**
     * Fits the node's start and end times to the project length through
     * MusicUtils.adjustStartEndTime, writing the two returned values back onto the node.
     */
    private void adjustStartEndTime(MusicItem node) {
        if (mPicker != null && mPicker.getVideoProject() != null) {
            int videoProjectDuration = (int) mPicker.getVideoProject().getProjectDuration();

            Log.d(LOG_TAG,
                    "++ MusicStartTime:" + node.getMusicStartTime() + " MusicEndTime:"
                            + node.getMusicEndTime() + " MusicDuration:" + node.getMusicTotalDuration() + " projectDuration: "
                            + videoProjectDuration);
            // The adjustment needs the track's total length; when getMusicDuration has not filled
            // it in, the times are left as they are.
            if (node.getMusicTotalDuration() > 0) {
                long[] startEndTime = MusicUtils.adjustStartEndTime(node.getMusicStartTime(), node.getMusicEndTime(), videoProjectDuration,
                        node.getMusicTotalDuration());
                node.setMusicStartTime(startEndTime[0]);
                node.setMusicEndTime(startEndTime[1]);
                Log.d(LOG_TAG,
                        "-- MusicStartTime:" + node.getMusicStartTime() + " MusicEndTime:"
                                + node.getMusicEndTime());
            }
        }
    }

    /**
     * Makes nodeSelected the current music and returns true when the row at index 0 changes by
     * path or attributes. It reads the project's user-selected music and times, classifies the
     * node, adjusts and previews it, saves it through the hosting activity and puts a fresh Theme
     * or Theme_no_Music node at index 0.
     */
    public boolean setCurrentMusic(MusicItem nodeSelected) {
        // nodeCurrentMusic = current item
        // nodeSelected = user selected
        boolean CurrentMusicChanged = false;

        if (nodeSelected != null) {
            MusicItem nodeTheme = null;
            // The type decides the later steps: only type 1 is removed from my recent list and
            // gets a cover query; types 0 and 3 skip both.
            int musicType = 0; // 0: zoemusic 1:my music 3:default music
            String projectTheme = null;
            String audio = null;
            long startTime = 0; // start time
            long endTime = 0; // end time

            String path = null;
            String name = null;

            nodeTheme = new MusicItem("Theme");

            // Without a picker or project these stay null and zero, which leads to the no-music or
            // theme-default branches below.
            if (mPicker != null && mPicker.getVideoProject() != null) {
                projectTheme = mPicker.getVideoProject().getTheme();
                audio = mPicker.getVideoProject().getUserSelectedMusic();
                startTime = mPicker.getVideoProject().getMusicStartTime();
                endTime = mPicker.getVideoProject().getMusicEndTime();
            }

            Log.d(LOG_TAG, "setCurrentItem, get audio = " + audio + "music = " + nodeSelected);
            // First case: the project names a user-selected file. The node is treated as a chosen
            // track, and Zoe tracks get their name, cover and artist from the Zoe library.
            if (!TextUtils.isEmpty(audio)) {
                // check if its a zoe music
                path = nodeSelected.getPath();
                boolean isZoeMusic = ZoeLibraryMusicPicker.isZoeMusic(path);
                // When the selected path equals the project's music, the project's saved start and
                // end times replace the node's times.
                if (audio.equals(path)) {
                    // should trust project
                    nodeSelected.setMusicStartTime(startTime);
                    nodeSelected.setMusicEndTime(endTime);

                } else {
                    Log.e(LOG_TAG, "setCurrentItem, what's the fucking case");
                }
                nodeSelected.setDefaultTheme(false);
                nodeSelected.setZoeMusic(isZoeMusic);

                // A non-Zoe file counts as my music (type 1); a Zoe track keeps type 0.
                if (!isZoeMusic) {
                    musicType = 1;
                } else {
                    name = ZoeLibraryMusicPicker.getZoeMusicName(path);
                    Drawable cover = ZoeLibraryMusicPicker.getZoeMusicCover(mContext, path);
                    nodeSelected.setTitle(name);
                    nodeSelected.setCover(cover);
                    nodeSelected.setArtist(mZOE_Artist);
                    Log.d(LOG_TAG, "select music " + path + " is Zoe music");
                }
            } else if (TextUtils.isEmpty(audio) && TextUtils.isEmpty(nodeSelected.getPath())) {
                // Second case: neither the project nor the node has a path. The node becomes the
                // "no track" default theme, and index 0 will hold a Theme_no_Music node.
                nodeSelected.setArtist(mContext.getResources().getString(
                        R.string.vh_theme_no_track_artist));
                nodeSelected
                        .setTitle(mContext.getResources().getString(R.string.vh_theme_no_track_title));
                nodeSelected.setDefaultTheme(true);
                nodeSelected.setZoeMusic(false);

                nodeTheme = new MusicItem("Theme_no_Music");

                musicType = 3;
                Log.d(LOG_TAG, "default music case");
            } else {
                // Third case: the node has a path but the project has no user music. The node is
                // shown as the theme's default music titled from ThemeMapping, and it still counts
                // as type 1.
                musicType = 1;
                ThemeMapping.ThemeInfo info = ThemeMapping.getThemeInfo(projectTheme);
                String titleId = null;
                // A non-positive title resource leaves the title null.
                if (info.getTitleRes() > 0) {
                    titleId = mContext.getResources().getString(info.getTitleRes());
                }
                nodeSelected.setArtist(null);
                nodeSelected.setTitle(titleId);
                nodeSelected.setDefaultTheme(true);
                nodeSelected.setZoeMusic(false);
                Log.d(LOG_TAG, "not select music & get theme default music");
            }

            Log.d(LOG_TAG, "setCurrentMusic, new current node " + nodeSelected);
            // Times are adjusted before setupPlayer so that the preview and the values saved next
            // both use the fitted window.
            adjustStartEndTime(nodeSelected);
            setupPlayer(nodeSelected);
            // update audio related to project
            ((MusicPickerActivity) mContext).saveMusicItemToXML(nodeSelected, mContext, !mPicker.getVideoProject().isVideoAudioMute());

            // move selected music to the top of music list
            Log.d(LOG_TAG, "setCurrentMusic, check removeRecentMusic");
            // Only my-music tracks are removed from the my recent group, so the track does not
            // appear both as current and as a recent entry.
            if (musicType == 1)
                removeRecentMusic(nodeSelected, musicType); // remove same music => and just update property

            // The old current node is kept so the change check below can compare it with the
            // replacement.
            MusicItem nodeOldCurrentMusic = ((MusicItem) mMusicItemListQ.get(CURRENT_ITEM_INDEX));
            // The new index-0 node keeps its own identity ID ("Theme" or "Theme_no_Music") and
            // takes the selected node's fields through copy.
            nodeTheme.copy(nodeSelected);

            // Removal and insertion at the same index keep the list length unchanged, so the group
            // ranges do not shift.
            mMusicItemListQ.remove(CURRENT_ITEM_INDEX);
            mMusicItemListQ.add(CURRENT_ITEM_INDEX, nodeTheme);

            // Only type 1 starts a track-info query, which fills in the cover through
            // QueryMusicInfoTask.onPostExecute; slot 0 always yields a task.
            if (musicType != 0 && musicType != 3) {
                QueryMusicInfoTask task = getQueryTrackInfoTask(CURRENT_ITEM_INDEX);
                task.execute(nodeTheme);
            }

            Log.d(LOG_TAG, "setCurrentMusic, current node " + nodeOldCurrentMusic);
            Log.d(LOG_TAG, "setCurrentMusic done, current node " + nodeTheme);
            // The change flag is set unless the old and new nodes match both by path and by
            // attribute.
            if (!(nodeOldCurrentMusic.compareByPath(nodeTheme) &&
                    nodeOldCurrentMusic.comapreByAttribute(nodeTheme)))
                CurrentMusicChanged = true;
        }
        return CurrentMusicChanged;
    }

    /**
     * Inserts a new "Song" node at the top of a group (0 Zoe, 1 mine) after removing any entry
     * with the same path, and drops the bottom entry when the group is full. It returns false only
     * for a null item or a null path.
     */
    public boolean addRecentMusic(MusicItem musicItem, int target) { // 0 = zoe, 1 = mine
        boolean addFlag = true;
        int indexToRemove = -1;
        if (musicItem != null && musicItem.getPath() != null) {
            // The node gets the "Song" identity so that getView draws it through the song branch;
            // the forced update makes that branch query its track info.
            MusicItem nodeMusic = new MusicItem("Song");
            nodeMusic.copy(musicItem);
            nodeMusic.setForceUpdate(true); // double insurance
            // Insert MusicItem as Recent Music behind of "Recent Music"
            // 1. check if the same?
            Log.d(LOG_TAG, "addRecentMusic, check removeRecentMusic");
            // Removing a same-path entry first moves a re-added track to the top rather than
            // listing it twice, and lowers the counter.
            removeRecentMusic(nodeMusic, target);

            // 2. check if recent item exceed 3?
            int[] indices = getRecentMusicRangeIndices(target);
            // The range is read after the removal above, because that removal can shift the search
            // row's index.
            int indexStart = indices[0];
            int indexEnd = indices[1];
            int indexRecentMusicCount = getRecentMusicCount(target);
            // Full group: with three entries and range [1,5], position 4 (the bottom entry) is
            // removed, the new node goes to position 2, and the count stays at 3.
            if (indexRecentMusicCount >= RECENT_MUSIC_MAX_COUNT) {
                // if, remove bottom one
                indexToRemove = indexEnd;
                mMusicItemListQ.remove(indexToRemove - 1);
                Log.d(LOG_TAG, "addRecentMusic more than "
                        + RECENT_MUSIC_MAX_COUNT + " reecnt, remove one");
                // insert
                mMusicItemListQ.add(indexStart + 1, nodeMusic);
            } else {
                // else, just insert right behind the separator
                mMusicItemListQ.add(indexStart + 1, nodeMusic);
                // Only a real insertion grows the counter; the full-group path removes one entry
                // and adds one.
                increaseRecentMusicCount(target);
            }
            // 3. update music count
            Log.d(LOG_TAG, "addRecentMusic recent music count=" + getRecentMusicCount(target));
            Log.d(LOG_TAG, "addRecentMusic, add music " + nodeMusic);
        } else {
            addFlag = false;
        }
        return addFlag;
    }

    /**
     * Scans one group for entries whose path matches musicItem, removes each match it finds and
     * lowers that group's counter, and returns true if anything was removed.
     */
    public boolean removeRecentMusic(MusicItem musicItem, int target) {
        boolean removeFlag = false;
        if (musicItem != null && mMusicItemListQ != null) {
            MusicItem itemReturn = null;
            // 1, get index range for zoe or my
            int[] indices = getRecentMusicRangeIndices(target);
            int indexStart = indices[0];
            int indexEnd = indices[1];
            // 2, check the same item? => check by path
            for (int i = indexStart + 1; i < indexEnd; ++i) {
                itemReturn = (MusicItem) mMusicItemListQ.get(i);
                if (itemReturn != null) {
                    Log.d(LOG_TAG, "removeRecentMusic check " + itemReturn);
                    if (itemReturn.compareByPath(musicItem)) {
                        mMusicItemListQ.remove(i);
                        decreaseRecentMusicCount(target);
                        Log.d(LOG_TAG, "removeRecentMusic find the same item & remove " + itemReturn);
                        removeFlag = true;
                    }
                }
            }
        }
        return removeFlag;
    }

    /**
     * Replaces the Zoe recent group with the tracks the Zoe library prefers for themeId. A worker
     * thread builds the list and measures durations, then the main thread swaps the entries in; it
     * returns false only for a null themeId.
     */
    public boolean updateZoePreferMusicList(final String themeId) {
        // one thread to get Zoe musics of theme
        boolean updateStarted = false;
        if (themeId != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d(LOG_TAG, "+++ getZoePreferMusicList");
                    // Runs off the main thread because getZoePreferMusicList opens each track with
                    // MediaMetadataRetriever.
                    final ArrayList<MusicItem> list = getZoePreferMusicList(themeId);
                    Log.d(LOG_TAG, "--- getZoePreferMusicList");
                    // List changes and redraws are posted to the main looper so that they never
                    // race getView.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // remove old theme copy
                            clearRecentMusic(0);
                            // getZoePreferMusicList returns the group reversed, and inserting each
                            // item directly after the separator reverses it again. For example, a
                            // group A,B,C arrives as C,B,A and ends up shown as A,B,C.
                            int indexStart = getRecentMusicRangeIndices(0)[0];
                            for (MusicItem musicItem : list) {
                                MusicItem newNode = new MusicItem(
                                        "Theme_prefer_musics");
                                newNode.copy(musicItem);
                                newNode.setZoeMusic(true);
                                mMusicItemListQ.add(indexStart + 1, newNode);
                                increaseRecentMusicCount(0);
                            }
                            // Redraw once after all the insertions rather than once per item.
                            mPicker.updateViewNow();
                        }
                    });
                }
            }).start();
            updateStarted = true;
        } else {
            updateStarted = false;
        }
        return updateStarted;
    }

    // prepare them now
    final ArrayList<MusicItem> getZoePreferMusicList(String themeId) {
        // Builds theme-preferred Zoe nodes in reverse group order, each marked as Zoe music and
        // given its total duration; an unknown theme yields an empty list.
        ArrayList<MusicItem> list = new ArrayList<MusicItem>();
        ZoeLibraryMusicPicker.ZoeMusicGroup zoeGroup = ZoeLibraryMusicPicker.getThemePreferMusic(themeId);
        if (zoeGroup != null) {
            ArrayList<MusicItem> arrayList = zoeGroup.getAllMusics();
            int size = arrayList.size();
            // Walking backwards is what lets the prepend loop in updateZoePreferMusicList restore
            // the group's own order.
            for (int i = size - 1; i >= 0; --i) {
                MusicItem musicItem = arrayList.get(i);
                MusicItem newNode = new MusicItem("Theme_prefer_musics");
                newNode.copy(musicItem);
                newNode.setZoeMusic(true);
                // Duration is measured here, on the caller's worker thread, so that
                // adjustStartEndTime can later fit the times.
                getMusicDuration(newNode);
                list.add(newNode);
            }
        }

        return list;
    }

    /**
     * Makes music the current item asynchronously: its duration is read on a worker thread, then
     * the main thread runs setCurrentMusic and, if the row changed, moves the previous my-music
     * selection into the my recent group.
     */
    public void updateMusicList(final MusicItem music) {
        if (music != null) {
            // one thread to handle MusicItem setting and update UI
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d(LOG_TAG, "+++ updateMusicList, getMusicTotalDuration " + music.getPath());
                    // The total duration must be known before setCurrentMusic, because
                    // adjustStartEndTime skips nodes whose duration is zero or less.
                    getMusicDuration(music);
                    Log.d(LOG_TAG, "--- updateMusicList, getMusicTotalDuration " + music.getPath());
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Captured before setCurrentMusic replaces index 0, so this is the
                            // outgoing selection.
                            MusicItem currentItem = ((MusicItem) mMusicItemListQ
                                    .get(CURRENT_ITEM_INDEX));
                            Log.d(LOG_TAG, "updateMusicList, going to insert music, "
                                    + music);
                            Log.d(LOG_TAG, "updateMusicList, before insert music, current music "
                                    + currentItem);
                            // Default-theme and Zoe selections are not kept in the my recent
                            // group; only a displaced my-music track is added there.
                            if (setCurrentMusic(music)) {
                                // update music list
                                if (!currentItem.isDefaultTheme() && !currentItem.isZoeMusic()) {
                                    addRecentMusic(currentItem, 1);
                                }
                            }
                            Log.d(LOG_TAG, "updateMusicList, after insert music, current music "
                                    + mMusicItemListQ.get(CURRENT_ITEM_INDEX));
                            mPicker.updateViewNow();
                        }
                    });
                }
            }).start();
        }
    }
    
    /**
     * Empties one group by repeatedly removing the node right after its separator until that slot
     * holds a search row, then zeroes the counter and redraws.
     */
    public void clearRecentMusic(int target) {
        int indexStart = getRecentMusicRangeIndices(target)[0];
        MusicItem node = (MusicItem) mMusicItemListQ.get(indexStart + 1);
        // The loop stops at either search row; with the fixed layout, the first one reached is the
        // group's own search row.
        while (!(node.getIdentityID().equals("Search zoe library") || 
                node.getIdentityID().equals("Search my library new"))) {
            // Removes by value, so the node currently in the slot right after the separator is the
            // one taken out.
            mMusicItemListQ.remove(node);
            node = (MusicItem) mMusicItemListQ.get(indexStart + 1);
        }

        // The counter is reset directly, since the removals above do not decrement it.
        resetRecentMusicCount(target);
        mPicker.updateViewNow();
    }
    
    /**
     * Empties the my recent group through clearRecentMusic(1).
     */
    public void restoreRecentMusic(Context context) {
        clearRecentMusic(1);
    }

    /**
     * Each layout type returned by getItemViewType must lie between 0 and 3 to fit this count.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes straight from the node's layout type, which also selects the
        // inflated layout in getView.
        return ((MusicItem) mMusicItemListQ.get(position)).getLayoutType();
    }

    /**
     * Placeholder cover shared by all adapters, used when a track has no artwork.
     */
    public static Drawable getLoadingCover() {
        return mLoaingCover;
    }

    /**
     * Track-info task whose result becomes the item's cover. The item is held by the
     * QueryTrackInfoTask base class, and tasks come from getQueryTrackInfoTask so that each
     * position has at most one running.
     */
    public class QueryMusicInfoTask extends QueryTrackInfoTask {

        public QueryMusicInfoTask(Context context) {
            super(context);
        }

        @Override
        protected void onPostExecute(Drawable result) {
            // Without artwork the shared loading cover is used, so the row never shows a stale
            // cover.
            if (result != null) {
                item.setCover(result);
            } else {
                item.setCover(getLoadingCover());
            }
            Log.d(LOG_TAG, "done");
            // Clearing the flag stops getView from starting another query for this item on the
            // next redraw.
            item.setForceUpdate(false);
            mPicker.updateViewNow();
        }
    }

    /**
     * Returns the positions of a group's separator and search row (target 0 is Zoe, 1 is mine);
     * the recent entries lie strictly between them, and any other target gives [0,0], an empty
     * range.
     */
    final int[] getRecentMusicRangeIndices(int target) {
        int[] indices = new int[2];
        boolean isZoeMusic = false;
        if (target == 0) {
            indices[0] = mMusicItemListQ.indexOf(mNodeZoeRecent);
            indices[1] = mMusicItemListQ.indexOf(mNodeZoeSearch);
            isZoeMusic = true;
        } else if (target == 1) {
            indices[0] = mMusicItemListQ.indexOf(mNodeMyRecent);
            indices[1] = mMusicItemListQ.indexOf(mNodeMySearch);
            isZoeMusic = false;
        }

        Log.d(LOG_TAG, "getRecentMusicRangeIndices, " + indices[0] + "~" + indices[1]
                + ", isZoeMusic=" + isZoeMusic);
        return indices;
    }
    
    /**
     * Returns the counter for target 0 or 1, and 0 for any other target.
     */
    private int getRecentMusicCount(int target) {
        return (target == 0) ? mZoeRecentMusicCount :
                ((target == 1) ? mMyRecentMusicCount : 0);
    }
    
    /**
     * Grows the Zoe or my counter; other targets are ignored.
     */
    final void increaseRecentMusicCount(int target) {
        if (target == 0) {
            ++mZoeRecentMusicCount;
        } else if (target == 1) {
            ++mMyRecentMusicCount;
        }
    }

    /**
     * Shrinks the Zoe or my counter; other targets are ignored.
     */
    private void decreaseRecentMusicCount(int target) {
        if (target == 0) {
            --mZoeRecentMusicCount;
        } else if (target == 1) {
            --mMyRecentMusicCount;
        }
    }
    
    /**
     * Zeroes the Zoe or my counter; other targets are ignored.
     */
    private void resetRecentMusicCount(int target) {
        if (target == 0) {
            mZoeRecentMusicCount = 0;
        } else if (target == 1) {
            mMyRecentMusicCount = 0;
        }
    }

    /**
     * The two group separators cannot be clicked; every other row, including search rows, can.
     */
    @Override
    public boolean isEnabled(int position) {
        String identityID = ((MusicItem) getItem(position)).getIdentityID();
        return !(identityID.equals("My music seperate") || identityID.equals("Zoe music seperate"));
    }

    /**
     * Every row reports id 0, so positions, not ids, identify rows.
     */
    @Override
    public final long getItemId(int position) {
        return 0;
    }

    /**
     * Positions map directly onto the list, so index 0 is always the current-music row.
     */
    @Override
    public final Object getItem(int position) {
        return mMusicItemListQ.get(position);
    }

    /**
     * One less than the list size, so the trailing BROWSE node is never requested by the list
     * view.
     */
    @Override
    public final int getCount() {
        return mMusicItemListQ.size() - 1;
    }

    /**
     * Holds the child views of one inflated row; only the fields for the row's layout type are
     * set, and the rest stay null.
     */
    static class ViewHolder {
        RelativeLayout music_loading = null;
        VHListItemTileImage music_art = null;
        VHListItemTileImageLayout music_art_current = null; 
        VHListItem2LineText music_text = null;
        VHThemeProgressButton music_button = null;
        HtcImageButton music_edit = null;
    }

    /**
     * Play and pause toggle for the current row's preview; taps before any setupPlayer do nothing.
     */
    View.OnClickListener mButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mAudioEntry != null) {
                if (mAudioEntry.isplayingMedia()) {
                    mAudioEntry.pauseMedia();
                } else {
                    mAudioEntry.playMedia();
                    // A usage event is reported only when playback starts, not when it pauses.
                    BiUtils.sendBiData("music_top", "play");
                }
            }
        }
    };
    
    /**
     * The edit button on the current row hands control to the host's video settings.
     */
    View.OnClickListener mMusicEditListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPicker.startVideoSetting();
        }
    };
    
    // updates the progress button from playback status and progress events
    private AudioEntry.StatusListener mOnEventListener = new AudioEntry.StatusListener() {
        @Override
        public void onEvent(Bundle bundle) {
            // Status codes change the button: 101 shows the pause icon, 102 and 103 show the play
            // icon, 104 dims and disables it, 105 restores it, and any other code leaves it as it
            // is.
            int state = bundle.getInt("EVENT_STATUS");
            switch (state) {
                case 101:
                    if (mProgressButton != null) {
                        mProgressButton.setImageResource(R.drawable.icon_btn_pause_dark_s);
                    }
                    break;
                case 102:
                    if (mProgressButton != null) {
                        mProgressButton.setImageResource(R.drawable.icon_btn_play_dark_s);
                    }
                    break;
                case 103:
                    if (mProgressButton != null) {
                        mProgressButton.setImageResource(R.drawable.icon_btn_play_dark_s);
                    }
                    break;
                case 104:
                    if (mProgressButton != null) {
                        mProgressButton.setAlpha(0.5f);
                        mProgressButton.setEnabled(false);
                    }
                    break;
                case 105:
                    if (mProgressButton != null) {
                        mProgressButton.setAlpha(1f);
                        mProgressButton.setEnabled(true);
                    }
                    break;
                default:
            }

            // The progress is read for every event, whatever its status code.
            int progress = bundle.getInt("EVENT_PROGRESS");
            Log.d(LOG_TAG, "mAudioEntry EVENT_PROGRESS progress = " + progress + " " + state);

            // The player reports absolute positions, so the project's music start time is
            // subtracted. For example, 12000 with a start of 10000 shows 2000 on a button whose
            // max is the clip length.
            if (progress > 0) {
                mCurrentProgress = progress
                        - (int) mPicker.getVideoProject().getMusicStartTime();

                if (mProgressButton != null) {
                    mProgressButton.setProgress(mCurrentProgress);
                }
            }
        }
    };

    /**
     * Builds a row for the given position. Separators become VHListItemSeparator views; other rows
     * take their title, subtitle and cover from their identity ID, then inflate the layout for
     * their type. A new view is created on every call and convertView is not read.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = null;

        boolean isSeparator = false;
        int layoutType = 0;
        MusicItem musicItem = (MusicItem) getItem(position);

        layoutType = musicItem.getLayoutType();

        String identityID = musicItem.getIdentityID();
        String title = null;
        String subTitle = null;
        Drawable cover = musicItem.getCover();
        Log.d(LOG_TAG, "getView" + " position=" + position + ", ID=" + identityID + ", item.title="
                + musicItem.getTitle() + ", item.path="
                + musicItem.getPath() + ", item.artist="
                + musicItem.getArtist() + ", item.cover="
                + musicItem.getCover() + ", item.mLayoutType="
                + musicItem.getLayoutType() + ", item.isDefaultTheme="
                + musicItem.isDefaultTheme() + ", item.isZoeMusic="
                + musicItem.isZoeMusic());

        // Only the two group separators use localized strings; BROWSE and any missing context fall
        // back to the raw identity ID.
        if (identityID.equals("Zoe music seperate") || identityID.equals("My music seperate") || identityID.equals("BROWSE")) {
            view = new VHListItemSeparator(mContext);
            String nameSeperator = null;
            if (identityID.equals("My music seperate")) {
                if (mContext != null && mContext.getResources() != null) {
                    nameSeperator = mContext.getResources().getString(R.string.recent_music_indicator);
                } else {
                    nameSeperator = identityID;
                }
            } else if (identityID.equals("Zoe music seperate")) {
                if (mContext != null && mContext.getResources() != null) {
                    nameSeperator = mContext.getResources().getString(R.string.zoe_recent_music_indicator);
                } else {
                    nameSeperator = identityID;
                }
            } else {
                nameSeperator = identityID;
            }
            ((VHListItemSeparator) view).setText(0, nameSeperator);
            isSeparator = true;
        } else if (identityID.equals("Clear recent")) {
            title = identityID;
        } else if (identityID.equals("Theme_prefer_musics")) {
            // Theme-preferred Zoe tracks take their cover from the Zoe library by path and always
            // show the Zoe artist label.
            title = musicItem.getTitle();
            cover = ZoeLibraryMusicPicker.getZoeMusicCover(mContext, musicItem.getPath());
            subTitle = mZOE_Artist;
        } else if (identityID.equals("Theme_no_Music")) {
            title = musicItem.getTitle();
            subTitle = musicItem.getArtist();
            // set no music cover; a null path asks for the no-music cover
            cover = ZoeLibraryMusicPicker.getZoeMusicCover(mContext, null);
        } else if (identityID.equals("Theme")) {
            // For the current row, a default theme that is not Zoe shows its artist, which may be
            // the "no track" string; otherwise a row with a title shows the Zoe label or its own
            // artist, and a missing title leaves no subtitle.
            title = musicItem.getTitle();
            if (musicItem.isDefaultTheme() && !musicItem.isZoeMusic()) {
                subTitle = musicItem.getArtist();
            } else if (title != null) {
                if (musicItem.isZoeMusic()) {
                    subTitle = mZOE_Artist;
                } else {
                    subTitle = musicItem.getArtist();
                }
            }
            cover = musicItem.getCover();
        } else if (identityID.equals("Search my library")) {
            // Search rows start with their identity ID as title and switch to the localized string
            // when resources are available.
            title = identityID;
            if (mContext != null && mContext.getResources() != null) {
                title = mContext.getResources().getString(R.string.search_my_library);
            }
        } else if (identityID.equals("Search zoe library")) {
            title = identityID;
            if (mContext != null && mContext.getResources() != null) {
                title = mContext.getResources().getString(R.string.browse_zoe_library);
            }
        } else if (identityID.equals("Search my library new")) {
            title = identityID;
            if (mContext != null && mContext.getResources() != null) {
                title = mContext.getResources().getString(R.string.browse_my_library);
            }
        } else if (identityID.equals("Artists")) {
            title = identityID;
        } else if (identityID.equals("Albums")) {
            title = identityID;
        } else if (identityID.equals("Songs")) {
            title = identityID;
        } else if (identityID.equals("Playlists")) {
            title = identityID;
        } else { // Song
            // Every song row with a path starts a file-existence check, and a missing file removes
            // the entry in CheckTrackExist.onPostExecute.
            if (musicItem.getPath() != null) {// let's check
                CheckTrackExist task = getCheckTrackExistTask(position);
                task.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        musicItem);
            }

            // The flag is cleared before the query starts, so repeated redraws do not start
            // duplicate queries; the cover and texts arrive when the task finishes and calls
            // updateViewNow.
            if (musicItem.isForceUpdate()) {
                musicItem.setForceUpdate(false);
                QueryMusicInfoTask task = getQueryTrackInfoTask(position);
                task.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        musicItem);
                Log.d(LOG_TAG, "select music & QueryTrackInfo, use item.path="
                        + musicItem.getPath());
                // No cover is drawn while the query runs; the tile keeps whatever it shows until
                // the refresh.
                cover = null;
            } else {
                // Default-theme entries store the theme id as their title, so the visible title
                // comes from ThemeMapping's resource, and a non-positive resource leaves the title
                // null.
                if (musicItem.isDefaultTheme()) {
                    ThemeMapping.ThemeInfo info = ThemeMapping.getThemeInfo(musicItem.getTitle());
                    if (info.getTitleRes() > 0) {
                        title = mContext.getResources().getString(info.getTitleRes());
                    }
                } else {
                    title = musicItem.getTitle();
                }

                subTitle = musicItem.getArtist();

                cover = musicItem.getCover();
                Log.d(LOG_TAG, "getView, recent music " + position + " update");
            }

            Log.d(LOG_TAG,
                    " position=" + position + ", musicItem = " + musicItem.getTitle()
                            + ", path=" + musicItem.getPath() + ", cover="
                            + musicItem.getCover());
        }

        VHListItem row = null;
        if (isSeparator) {
            // do nothing
        } else {
            // row is null at this point, so the instanceof test fails and a new ViewHolder is
            // created on every call.
            if (row instanceof VHListItem) {
                holder = (ViewHolder) row.getTag();
                view = null;
            } else {
                holder = new ViewHolder();
            }
            // Layout 2 is a plain text row with only the two-line text view bound.
            if (layoutType == 2) {
                view = null;
                view = (VHListItem) mInflater.inflate(
                        R.layout.vh_music_picker_layout_text_next, parent, false);
                holder.music_text = (VHListItem2LineText) view
                        .findViewById(R.id.music_text);

            } else if (layoutType == 3) {
                // Layout 3 is the current-music row: album art, text, the progress play button and
                // the edit button, each wired to the adapter's shared listeners.
                view = null;
                view = (VHListItem) mInflater.inflate(
                        R.layout.vh_music_picker_layout_btn, parent, false);

                holder.music_art_current = (VHListItemTileImageLayout) view.findViewById(R.id.music_album_art);
                holder.music_text = (VHListItem2LineText) view.findViewById(R.id.music_text);
                holder.music_button = (VHThemeProgressButton) view.findViewById(R.id.music_button);
                holder.music_button.setOnClickListener(mButtonListener);
                
                holder.music_edit = (HtcImageButton) view.findViewById(R.id.music_edit);
                holder.music_edit.setOnClickListener(mMusicEditListener);

            } else if (layoutType == 1) {
                // Layout 1 is the standard row with a tile image and two lines of text.
                view = null;
                view = (VHListItem) mInflater.inflate(
                        R.layout.vh_music_picker_layout, parent, false);

                holder.music_art = (VHListItemTileImage) view.findViewById(R.id.music_album_art);
                holder.music_text = (VHListItem2LineText) view.findViewById(R.id.music_text);
                
            }

            // The holder is stored on the view for any code that reads the row's child views back
            // through getTag.
            view.setTag(holder);

            if (holder != null) {
                if (holder.music_text != null) {
                    holder.music_text.setPrimaryText(title);

                    // A null subtitle hides the second line, so rows such as search entries show a
                    // single line.
                    if (subTitle != null) {
                        holder.music_text.setVisibility(View.VISIBLE);
                        holder.music_text.setSecondaryText(subTitle);
                    } else {
                        holder.music_text.setSecondaryTextVisibility(View.GONE);
                    }
                }

                // Art is updated only when a cover exists; search rows then hide their tile
                // entirely.
                if (holder.music_art != null && cover != null) {
                    holder.music_art.setTileImageDrawable(cover);

                    if (identityID.equals("Search my library")
                            || identityID.equals("Search zoe library") 
                            || identityID.equals("Search my library new")) {
                        holder.music_art.setScaleType(ImageView.ScaleType.CENTER);
                        holder.music_art.setBackground(null);
                        holder.music_art.setVisibility(View.GONE);
                    } else {
                        holder.music_art.setVisibility(View.VISIBLE);
                    }
                }
                
                // The current row takes its art from its node, and the fade-in runs only once
                // because the animate flag is cleared right after.
                if (holder.music_art_current != null && identityID.equals("Theme")) {
                    if(cover != null)
                    holder.music_art_current.setTileImageDrawable(cover);
                    
                    if (musicItem.isAnimate()) {
                        ViewUtils.fadeIn(holder.music_art_current, 1.0, null, true);
                        musicItem.setAnimate(false);
                    }
                }
                if(holder.music_loading != null)
                    holder.music_loading.setVisibility(View.GONE);
                // The current row's button becomes the target of playback events, and it is
                // restored to the stored max and progress when a clip has been set up.
                if (identityID.equals("Theme")) {
                    if (holder.music_button != null) {
                        mProgressButton = holder.music_button;
                        if (mCurrentMax > 0) {
                            mProgressButton.setMax(mCurrentMax);
                            mProgressButton.setProgress(mCurrentProgress);
                        }
                    }
                }
            }
        }

        return view;
    }
    
    /**
     * Returns a new track-info task for a position, first cancelling any task still held for that
     * slot; positions outside 0 to 19 get null.
     */
    private QueryMusicInfoTask getQueryTrackInfoTask(int index) {
        QueryMusicInfoTask task = null;
        if (index >= 0 && index < MAX_QUERY_TRACK_INFO_TASK_NUMBER) {
            if (mQueryTrackInfoArray[index] != null) {
                // Cancelling with interruption stops an older query from overwriting the cover of
                // a row that has since been reused for another item.
                mQueryTrackInfoArray[index].cancel(true);
                mQueryTrackInfoArray[index] = null;
            }
            mQueryTrackInfoArray[index] = new QueryMusicInfoTask(mContext);
            task = mQueryTrackInfoArray[index];
        }
        return task;
    }

    /**
     * Same slot rule as getQueryTrackInfoTask, applied to file-existence checks.
     */
    private CheckTrackExist getCheckTrackExistTask(int index) {
        CheckTrackExist task = null;
        if (index >= 0 && index < MAX_QUERY_TRACK_INFO_TASK_NUMBER) {
            if (mCheckTrackExistArray[index] != null) {
                mCheckTrackExistArray[index].cancel(true);
                mCheckTrackExistArray[index] = null;
            }
            mCheckTrackExistArray[index] = new CheckTrackExist();
            task = mCheckTrackExistArray[index];
        }
        return task;
    }

    /**
     * Checks on a pool thread whether an entry's file still exists, and on the main thread removes
     * the entry from the list when it does not.
     */
    public class CheckTrackExist extends AsyncTask<MusicItem, Void, Boolean> {
        private String LOG_TAG = "CheckTrackExist";
        MusicItem item;

        @Override
        protected Boolean doInBackground(MusicItem... params) {
            Boolean returnBoolean = false;
            // A missing argument array or a null path counts as "not found".
            if (params == null) {
                return returnBoolean;
            }
            item = params[0];
            String path = item.getPath();
            if (path == null) {
                return returnBoolean;
            }
            // Only the filesystem is consulted, so a path that cannot be opened as a local file
            // reports false.
            File file = new File(path);
            Log.d(LOG_TAG, "CheckTrackExist, music=" + file);
            if (!file.exists()) {
                Log.d(LOG_TAG, "CheckTrackExist, f.exists()=false");
                returnBoolean = false;
            } else {
                Log.d(LOG_TAG, "CheckTrackExist, f.exists()=true");
                returnBoolean = true;
            }
            return returnBoolean;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.d(LOG_TAG, "CheckTrackExist, done & result=" + result);
            // Nothing changes for files that exist.
            if (!result) {
                int index = mMusicItemListQ.indexOf(item);
                // The counter is lowered only for the group whose range contained the entry, so
                // the counters stay in step with the list after the removal.
                for (int target = 0; target <= 1; ++target) {
                    int[] indices = getRecentMusicRangeIndices(target);
                    if (index > indices[0] && index < indices[1]) {
                        decreaseRecentMusicCount(target);
                    }
                }
                // Removal is by value, so it still works if the entry's index moved while the
                // check was running.
                mMusicItemListQ.remove(item);
                Log.d(LOG_TAG, "CheckTrackExist, remove recent music due to file missing");
                item.setForceUpdate(true); // if be selected after itemRemove, should be update again.
                // Unlike the other paths, this refreshes through the adapter's own
                // notifyDataSetChanged.
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Parses a saved recent-music file into nodes: entries are separated by ';' and fields by '_'.
     * The last four fields are mode, mode segment, start and end, and everything before them,
     * joined back with '_', is the path or theme id.
     */
    public static List<MusicItem> queryRecentMusic(Context context, int target) {
        // Target 0 reads the Zoe file; every other target reads the my-music file.
        String recentFilename = (target == 0) ? "zeo_recent.txt" : "my_recent.txt";
        List<MusicItem> musicItemList = new LinkedList<MusicItem>();
        String list = FileUtils.readRecentMusicFromSDCard(recentFilename);
        String musicInfo = "";
        String[] outerlist = null;
        String[] innerlist = null;
        String musicStart = null;
        String musicEnd = null;
        String musicMode = null;
        String musicModeSegment = null;

        // A null or empty file gives an empty result.
        if (list != null && !list.equals(""))
            outerlist = list.split(";");

        if (outerlist != null) {
            // Entries are read from last to first, so the returned list is in the reverse of file
            // order.
            for (int i = outerlist.length - 1; i >= 0; i--) {
                musicInfo = "";
                musicMode = null;
                musicModeSegment = null;
                musicStart = musicEnd = null;
                // Blank entries between separators are skipped.
                if ((outerlist[i]).trim() != null && !(outerlist[i]).trim().equals(""))
                    innerlist = (outerlist[i]).trim().split("_");
                else
                    continue;

                if (innerlist != null) {
                    int index = innerlist.length - 1;
                    // For example, "a_b.mp3_1_2_0_30000" splits into six fields: mode "1", segment
                    // "2", start "0", end "30000", and "a_b.mp3" rebuilt from the first two.
                    // Entries with fewer than five fields are skipped.
                    if (innerlist.length >= 5) {
                        musicMode = innerlist[index - 3].trim();
                        musicModeSegment = innerlist[index - 2].trim();
                        musicStart = innerlist[index - 1].trim();
                        musicEnd = innerlist[index - 0].trim();
                    } else {
                        continue;
                    }

                    // Rejoining the leading fields keeps underscores inside a path from being lost
                    // by the split.
                    for (int j = 0; j <= index - 4; j++) {
                        if (j == index - 4)
                            musicInfo = musicInfo.concat(innerlist[j]);
                        else
                            musicInfo = musicInfo.concat(innerlist[j]) + "_";
                    }
                    Log.i(LOG_TAG, "tesla:: musicInfo=" + musicInfo);
                    Log.i(LOG_TAG, "tesla:: musicMode=" + musicMode);
                    Log.i(LOG_TAG, "tesla:: musicModeSegment=" + musicModeSegment);
                    Log.i(LOG_TAG, "tesla:: musicStart=" + musicStart);
                    Log.i(LOG_TAG, "tesla:: musicEnd=" + musicEnd);
                }

                // All five parts must be non-empty; a start or end that is not a number makes
                // parseLong throw NumberFormatException out of this method.
                if (musicInfo != null && !musicInfo.equals("") && musicMode != null
                        && !musicMode.equals("") && musicModeSegment != null
                        && !musicModeSegment.equals("") && musicStart != null
                        && !musicStart.equals("") && musicEnd != null && !musicEnd.equals("")) {

                    long startTime = Long.parseLong(musicStart);
                    long endTime = Long.parseLong(musicEnd);

                    // Entries come back as "Song" nodes, which getView draws through the song
                    // branch.
                    MusicItem musicitem = new MusicItem("Song");
                    // For my music, a theme id becomes a default-theme node titled with that id,
                    // and anything else becomes a file path.
                    if (target == 1) {
                        if (ThemeMapping.isTheme(musicInfo)) {
                            musicitem.setTitle(musicInfo);
                            musicitem.setDefaultTheme(true);
                            musicitem.setMusicStartTime(startTime);
                            musicitem.setMusicEndTime(endTime);
                        } else {
                            musicitem.setPath(musicInfo);
                            musicitem.setMusicStartTime(startTime);
                            musicitem.setMusicEndTime(endTime);
                        }
                    } else {
                        musicitem.setZoeMusic(true);
                        musicitem.setPath(musicInfo);
                        musicitem.setMusicStartTime(startTime);
                        musicitem.setMusicEndTime(endTime);
                    }

                    // Nodes are collected, with their durations measured, only for target 1; for
                    // any other target the returned list stays empty.
                    if (target == 1) {
                        getMusicDuration(musicitem);
                        musicItemList.add(musicitem);
                    }
                }
            }
        }

        return musicItemList;
    }
    
    /**
     * Fills in a node's total length from the file's metadata. It blocks while opening the file,
     * so callers run it off the main thread; failures are logged and leave the duration unchanged.
     */
    static void getMusicDuration(MusicItem item) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            String path = item.getPath();

            if (path != null) {
                // A positive duration is kept, so repeated calls do not reopen the file.
                if (item.getMusicTotalDuration() <= 0) { // have not been counted
                    Log.d(LOG_TAG, "++ get music duration " + path);
                    mmr.setDataSource(path);
                    String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // A missing duration tag makes parseLong throw, which the catch below absorbs.
                    long musicTotalDuration = Long.parseLong(durationStr);
                    item.setMusicTotalDuration(musicTotalDuration);
                    Log.d(LOG_TAG, "-- get music duration : " + musicTotalDuration);
                }
            }
        } catch (Exception ex) {
            Log.d(LOG_TAG, " cannot get music duration", ex);
        } finally {
            try {
                // The retriever is released even after a failure, so no native resource is held.
                mmr.release();
            } catch (java.io.IOException ex) {
                Log.d(LOG_TAG, " cannot release retriever", ex);
            }
        }
    }
    
    /**
     * Cancels every pending track-info and existence task, then stops and releases the preview
     * player so no callbacks or audio outlive the screen.
     */
    public void onStop() {
        for (int index = 0; index < MAX_QUERY_TRACK_INFO_TASK_NUMBER; ++index) {
            if (mQueryTrackInfoArray[index] != null) {
                mQueryTrackInfoArray[index].cancel(true);
                mQueryTrackInfoArray[index] = null;
            }
            if (mCheckTrackExistArray[index] != null) {
                mCheckTrackExistArray[index].cancel(true);
                mCheckTrackExistArray[index] = null;
            }
        }
        
        // The player is nulled after release, so the play button does nothing until setupPlayer
        // runs again.
        if (mAudioEntry != null) {
            mAudioEntry.stopMedia();
            mAudioEntry.releaseMedia();
            mAudioEntry = null;
        }
    }
}
