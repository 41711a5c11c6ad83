/*
 * Background task that fills a MusicItem's title, artist and cover from its path and returns the
 * cover drawable. doInBackground takes the first item and, if the picker's static music groups are
 * empty, builds the shared theme and music tables first. download_Image then reads track metadata
 * and either overrides it for library theme music or looks up album art for other songs. The item
 * is mutated off the UI thread and kept in the protected item field.
 */
package com.htc.videohighlights.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.htc.videohighlights.GPpicker.ZoeLibraryMusicPicker;
import com.htc.videohighlights.fragment.picker.MusicItem;
import com.htc.videohighlights.fragment.picker.ThemeMapping;
import com.htc.zeroediting.R;
import com.htc.zeroediting.util.CommonUtils;
import com.htc.zeroediting.util.FileUtils;
import com.htc.zeroediting.util.kuato.ZoeSessionHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class QueryTrackInfoTask extends AsyncTask<MusicItem, Void, Drawable> {

    private String LOG_TAG = QueryTrackInfoTask.class.getSimpleName();

    protected Context mContext;
    /**
     * Item handled by the last doInBackground call; null until the task runs.
     */
    protected MusicItem item;

    public QueryTrackInfoTask(Context context) {
        this.mContext = context;
    }

    @Override
    protected Drawable doInBackground(MusicItem... params) {
        MusicItem item = null;
        Drawable drawable = null;
        // Only params[0] is processed, so callers must pass at least one item, and that item must
        // not be null.
        if (params != null) {
            this.item = params[0];
            item = this.item;

            // Items with a null path get no metadata or cover, and the task returns null.
            if (item.getPath() != null) {
                // The theme and music tables are static and can be empty in a fresh process; the
                // zoe music lookups in download_Image depend on them.
                if (ZoeLibraryMusicPicker.ZOE_MUSIC_GROUPS.size() == 0) {
                    initZeroTheme(mContext);
                }
                drawable = download_Image(item);
            }
        }
        return drawable;
    }

    private Drawable download_Image(MusicItem item) {
        Drawable drawable = null;
        try {
            Log.d(LOG_TAG, "++ QueryTrackInfoTask " + item);
            // Starts from the default album art, so branches that find no image, or fail after
            // this point, still set a cover.
            drawable = mContext.getResources().getDrawable(R.drawable.music_default_albumart_list_item);
            // File metadata is the baseline; the branches below replace it for empty paths and for
            // zoe music.
            String[] info = FileUtils.getTrackInfoByUri(mContext, item.getPath());
            item.setArtist(info[FileUtils.TRACK_INFO_ARTIST]);
            item.setTitle(info[FileUtils.TRACK_INFO_TITLE]);

            if (TextUtils.isEmpty(item.getPath())) {
                item.setArtist(mContext.getResources().getString(R.string.vh_theme_no_track_artist));
                item.setTitle(mContext.getResources().getString(R.string.vh_theme_no_track_title));
            } else if (ZoeLibraryMusicPicker.isZoeMusic(item.getPath())) {
                item.setTitle(ZoeLibraryMusicPicker.getZoeMusicName(item.getPath()));
                ThemeMapping.ThemeInfo zeroTheme = ZoeLibraryMusicPicker.getZeroThemeByMusicPath(item.getPath());
                // Default theme items show the theme's title (when it has a resource) and its icon
                // file instead of album art, and the artist is cleared.
                if (item.isDefaultTheme() && zeroTheme != null) {
                    // just load Icon
                    if (zeroTheme.getTitleRes() > 0) {
                        item.setTitle(mContext.getResources().getString(zeroTheme.getTitleRes()));
                    }
                    item.setArtist(null);
                    FileInputStream stream = null;
                    try {
                        String fileName = zeroTheme.getIconPath();
                        Log.d(LOG_TAG, "GetIcon() filename is " + fileName);
                        // A missing icon file throws FileNotFoundException, which is an
                        // IOException, so the default art is kept.
                        stream = new FileInputStream(new File(fileName));
                        Bitmap bitmap = BitmapFactory.decodeStream(stream);
                        if (bitmap != null) {
                            drawable = new BitmapDrawable(mContext.getResources(), bitmap);
                        } else {
                            Log.e(LOG_TAG, "GetIcon() filename is " + fileName + ", failed to load");
                        }
                    }  catch (IOException e) {
						Log.e(LOG_TAG, "GetIcon() failed to load.", e);
                    }finally{
                        CommonUtils.closestream(stream);
                    }
                }else{
                    item.setTitle(ZoeLibraryMusicPicker.getZoeMusicName(item.getPath()));
                    item.setArtist(mContext.getResources().getString(R.string.vh_music_picker_zoe));
                }
            } else {
                // Other songs take album art from FileUtils; the Uri string is decoded as a file
                // path, and a failed decode keeps the default art.
                Uri uri = FileUtils.getAlbumArtBySong(mContext, item.getPath());

                Log.d(LOG_TAG, "cover uris=" + uri);
                if (uri != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(uri.toString());
                    if (bitmap != null) {
                        drawable = new BitmapDrawable(mContext.getResources(), bitmap);
                    }
                }
            }
            Log.d(LOG_TAG, "item.artist=" + item.getArtist());
            Log.d(LOG_TAG, "item.title=" + item.getTitle());
        } catch (Exception e) {
            Log.e(LOG_TAG, "exception: " + e.getMessage(), e);
        }

        // The cover is written back to the item on every path, including after an exception.
        item.setCover(drawable);
        Log.d(LOG_TAG, "-- QueryTrackInfoTask");
        return drawable;
    }

    /**
     * Builds theme mapping and zoe music data only when ThemeMapping reports no supported themes.
     * It opens a zoe session to obtain the theme manager and closes it in finally, whether or not
     * initialisation succeeds.
     */
    private void initZeroTheme(Context context) {
        int ztCount = ThemeMapping.getSupportZeroTheme().length;
        Log.d(LOG_TAG, "++ ZeroTheme.getSupportZeroTheme().length : " + ztCount);
        if (ztCount <= 0) {
            // init zeroTheme
            ZoeSessionHelper zoeSessionHelper = new ZoeSessionHelper(context);
            try {
                    zoeSessionHelper.initZoeSession();
                // Both static tables load their resources through the video highlight context that
                // CommonUtils creates from the caller's context.
                Context zeroediting = CommonUtils.createVideoHighlightContext(context);
                ThemeMapping.initStaticResource(zeroediting,
                        zoeSessionHelper.getThemeManager());
                ZoeLibraryMusicPicker.initZoeMusicData(zeroediting,
                        zoeSessionHelper.getThemeManager());
                    Log.d(LOG_TAG, "initStaticResource complete");
                } catch (Exception e) {
                    Log.d(LOG_TAG, "initStaticResource fail ", e);
                } finally {
                zoeSessionHelper.closeZoeSession();
            }

        }
        Log.d(LOG_TAG,
                "-- ZeroTheme.getSupportZeroTheme().length : "
                        + ThemeMapping.getSupportZeroTheme().length);
    }
}
