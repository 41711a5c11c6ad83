/*
 * Lists the device's music tracks from MediaStore in a single-choice ListView and reports a tapped
 * track to the picker listener as a MusicItem. setSortMode cancels any running QueryTask and
 * starts a new background query. When the query finishes, its cursor goes into the adapter and
 * updateViewNow checks the row whose id equals mSelectedId. mSelectedId is shared state: taps,
 * setSelected, setSelectedId and cleanSelected write it, and every refresh reads it. stop,
 * stopUserLibraryMusicPicker and release tear down in growing steps: cancel the query, then drop
 * the cursor, then drop the listener.
 */
package com.htc.videohighlights.GPpicker;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.htc.videohighlights.fragment.picker.BasePicker;
import com.htc.videohighlights.fragment.picker.MusicItem;
import com.htc.videohighlights.fragment.picker.PickerViewPager;

/**
 * The "My music" page of ViewPagerMusicPickerActivity: the device's music tracks, sorted by track,
 * album or artist (sort modes Menu.FIRST + 0..2) and filtered by a search key. A tap selects the
 * track and hands a MusicItem to the picker listener.
 */
public class UserLibraryMusicPicker extends BasePicker {
    private static final String LOG_TAG = UserLibraryMusicPicker.class.getSimpleName();
    public static final String PICKER_NAME = "UserLibraryMusicPicker";

    /**
     * The column order matters because onItemClick reads title at 1, artist at 2, data at 4 and
     * duration at 5 by index. _ID comes first because SimpleCursorAdapter needs an _id column.
     */
    private static final String[] PROJECTION = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DURATION};
    /**
     * Indexed by sortMode - Menu.FIRST: Menu.FIRST sorts by title, Menu.FIRST + 1 by album and
     * Menu.FIRST + 2 by artist.
     */
    private static final String[] SORT_ORDERS = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST};

    /**
     * Starting at Menu.FIRST makes start() sort by title until another mode is set.
     */
    public int mSortMode = Menu.FIRST;
    /**
     * -1 stands for no selection.
     */
    public long mSelectedId = -1L;

    private ListView mListView;
    private SimpleCursorAdapter mAdapter;
    private QueryTask mQueryTask;

    public UserLibraryMusicPicker(Activity activity, PickerViewPager viewPager, ViewGroup root, PickerListener listener) {
        setPickerName(PICKER_NAME);
        setActivity(activity);
        setPickerListener(listener);
        // Without an activity or root there is no list or adapter, so setSortMode returns false
        // and updateViewNow does nothing.
        if (activity == null || root == null) {
            Log.d(LOG_TAG, "UserLibraryMusicPicker has no context or layout");
            return;
        }
        mListView = new ListView(activity);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Starts with a null cursor; QueryTask supplies the real one later.
        mAdapter = new SimpleCursorAdapter(activity, android.R.layout.simple_list_item_activated_2, null,
                new String[] {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST},
                new int[] {android.R.id.text1, android.R.id.text2}, 0);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns the adapter's cursor moved to this position, so the column reads
                // below belong to the tapped row.
                Cursor c = (Cursor) mAdapter.getItem(position);
                mSelectedId = id;
                MusicItem item = new MusicItem(String.valueOf(id));
                item.setTitle(c.getString(1));
                item.setArtist(c.getString(2));
                item.setPath(c.getString(4));
                item.setMusicTotalDuration(c.getLong(5));
                item.setUri(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));
                item.setSelected(true);
                PickerListener l = getPickerListener();
                if (l != null) {
                    l.onSingleItemSelect(PICKER_NAME, String.valueOf(id), item);
                }
            }
        });
        root.addView(mListView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Selects the track of an audio content Uri (null selects nothing). */
    public void setSelected(Uri uri) {
        // The selection is reset first, so a null Uri, or one whose id can't be parsed, clears it
        // instead of keeping the old id.
        mSelectedId = -1L;
        if (uri != null) {
            try {
                mSelectedId = ContentUris.parseId(uri);
            } catch (RuntimeException e) {
                Log.d(LOG_TAG, "not a track uri: " + uri);
            }
        }
        updateViewNow();
    }

    public void setSelectedId(long id) {
        mSelectedId = id;
        updateViewNow();
    }

    public boolean setSortMode(int sortMode) {
        return setSortMode(sortMode, null);
    }

    /** Reloads the list in the given sort mode, keeping only titles, artists or albums with the key. */
    public boolean setSortMode(int sortMode, String searchKey) {
        // Example: sortMode Menu.FIRST + 1 gives index 1, album order; Menu.FIRST + 3 gives index
        // 3, which is out of range and returns false without changing mSortMode.
        int index = sortMode - Menu.FIRST;
        if (index < 0 || index >= SORT_ORDERS.length || mAdapter == null) {
            return false;
        }
        mSortMode = sortMode;
        // The previous query is cancelled first so that its older result cannot replace the newer
        // one.
        stop();
        mQueryTask = new QueryTask(SORT_ORDERS[index], searchKey);
        mQueryTask.execute();
        return true;
    }

    public void start() {
        setSortMode(mSortMode, null);
    }

    public void stop() {
        if (mQueryTask != null) {
            // After cancel, onPostExecute is not called; onCancelled closes any cursor the query
            // produced.
            mQueryTask.cancel(true);
            mQueryTask = null;
        }
    }

    public void stopUserLibraryMusicPicker() {
        stop();
        if (mAdapter != null) {
            // changeCursor(null) closes the adapter's current cursor and empties the list.
            mAdapter.changeCursor(null);
        }
    }

    public void release() {
        stopUserLibraryMusicPicker();
        setPickerListener(null);
    }

    @Override
    public void cleanSelected() {
        mSelectedId = -1L;
        if (mListView != null) {
            mListView.clearChoices();
            mListView.requestLayout();
        }
    }

    @Override
    public void updateViewNow() {
        if (mListView == null || mAdapter == null) {
            return;
        }
        // Clearing first means that if mSelectedId is not in the list, no row stays checked; the
        // loop stops at the first matching id.
        mListView.clearChoices();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            if (mAdapter.getItemId(i) == mSelectedId) {
                mListView.setItemChecked(i, true);
                break;
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private class QueryTask extends AsyncTask<Void, Void, Cursor> {
        private final String mOrder;
        private final String mKey;

        QueryTask(String order, String key) {
            mOrder = order;
            mKey = key;
        }

        @Override
        protected Cursor doInBackground(Void... params) {
            String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
            String[] args = null;
            // A null or empty key keeps every music row. Example: key "rock" binds "%rock%" to all
            // three placeholders, matching that text anywhere in title, artist or album.
            if (!TextUtils.isEmpty(mKey)) {
                selection += " AND (" + MediaStore.Audio.Media.TITLE + " LIKE ? OR " + MediaStore.Audio.Media.ARTIST
                        + " LIKE ? OR " + MediaStore.Audio.Media.ALBUM + " LIKE ?)";
                String like = "%" + mKey + "%";
                args = new String[] {like, like, like};
            }
            try {
                // Runs on a background thread; any RuntimeException from the query is logged and
                // turned into a null cursor.
                return getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        PROJECTION, selection, args, mOrder);
            } catch (RuntimeException e) {
                Log.d(LOG_TAG, "query music failed", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            // When nothing will take the cursor, it is closed here so it does not stay open.
            if (isCancelled() || mAdapter == null) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            // changeCursor closes the previous cursor; updateViewNow then checks the selected id
            // among the new rows.
            mAdapter.changeCursor(cursor);
            updateViewNow();
        }

        @Override
        protected void onCancelled(Cursor cursor) {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
