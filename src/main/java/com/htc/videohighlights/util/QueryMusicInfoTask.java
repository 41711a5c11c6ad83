/*
 * Resolves a display title and artist for a project's selected music on a background thread. It
 * returns a two-element array, or null when there is no project. Four cases are checked in order:
 * library music, an empty URI meaning theme music, a path belonging to a theme (trimmed theme
 * music), and finally any other track read through FileUtils.
 */
package com.htc.videohighlights.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.htc.videohighlights.GPpicker.ZoeLibraryMusicPicker;
import com.htc.videohighlights.fragment.picker.ThemeMapping;
import com.htc.zeroediting.R;
import com.htc.zeroediting.ZeroTheme;
import com.htc.zeroediting.service.VideoEditorProject;
import com.htc.zeroediting.util.FileUtils;

/**
 *  Background task for retrieving Music Info within a selected  Project (Music)
 */
public class QueryMusicInfoTask extends  AsyncTask<Void, Void, String[]> {

    final  String LOG_TAG = QueryMusicInfoTask.class.getSimpleName();
    final VideoEditorProject mProject;
    final Context mContext;

    public QueryMusicInfoTask(VideoEditorProject project, Context context) {
        mProject = project;
        mContext = context;
    }


    @Override
    protected String[] doInBackground(Void... params) {
        // Callers receiving the result must handle null as well as the array.
        if (mProject == null) {
            return null;
        }
        String title;
        String artist;

        String uri =  mProject.getUserSelectedMusic();
        // Library tracks take their name from the music picker, and their artist is a fixed
        // resource string.
        if (ZoeLibraryMusicPicker.isZoeMusic(uri)) {
            title = ZoeLibraryMusicPicker.getZoeMusicName(mContext, uri);
            artist  = mContext.getResources().getString(R.string.vh_music_picker_zoe);
            Log.d(LOG_TAG, "isZoeMusic " + uri);
        } else if (TextUtils.isEmpty(uri)) {
            // uri = null or uri="" means Theme Music is selected
            Object[] info = ThemeMapping.getThemeInfoByName(mProject.getZTheme());
            // The theme info array stores a string resource id boxed as an Integer at
            // THEME_DISPLAY_STRING_ID, so it is cast and then resolved.
            title =mContext.getResources().getString((Integer)info[ThemeMapping.THEME_DISPLAY_STRING_ID]);
            artist  = mContext.getResources().getString(R.string.vh_music_picker_zoe);

        } else {
            // Check if music is trimmed theme music
            ZeroTheme theme = ZeroTheme.getZeroThemeByPath(uri);
            if (theme != null) {
                Object[] info = ThemeMapping.getThemeInfoByName(theme.getName());
                // The title for trimmed theme music is the theme's display name followed by the
                // trimmed-music hint string.
                title =mContext.getResources().getString((Integer)info[ThemeMapping.THEME_DISPLAY_STRING_ID])
                        + mContext.getResources().getString(R.string.hint_trimmed_theme_music);
                artist  = mContext.getResources().getString(R.string.vh_music_picker_zoe);
            } else {
                // For any other URI, title and artist are taken from their fixed positions in the
                // array FileUtils returns.
                String[] trackInfo = FileUtils.getTrackInfoByUri(mContext, uri);
                title = trackInfo[FileUtils.TRACK_INFO_TITLE];
                artist = trackInfo[FileUtils.TRACK_INFO_ARTIST];
            }
        }
        Log.d(LOG_TAG, "title=" + title + " artist=" + artist);
        // Order matters to callers: index 0 is the title and index 1 is the artist.
        String[] result = new String[2];
        result[0] = title;
        result[1] = artist;
        return result;
    }

}
