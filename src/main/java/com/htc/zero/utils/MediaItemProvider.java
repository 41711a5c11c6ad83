/*
 * Turns media content URIs into MediaItem objects for a project. getMediaItem queries one URI
 * through CommonUtils.getMediaFromDB and hands the cursor to queryMediaItemFromMediaStore. That
 * method picks a builder from the first row's htc_type, favorite and mime_type columns.
 * getMediaItems runs the same lookup for a list of URIs on a background task and reports all
 * results together. Video covers are written as JPEG files under the project's
 * FileTools.getCacheDir directory, and zoe covers come from MediaHelper.getZoeCover with that
 * directory, so building those items touches files.
 */
package com.htc.zero.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.htc.zero.app.AppValues;
import com.htc.zero.library.collaborate.MediaItem;

import java.util.ArrayList;
import java.util.Collections;

public class MediaItemProvider {
    final static String TAG = "[" + AppValues.TAG + "][" + MediaItemProvider.class.getSimpleName() + "]";

    /**
     * The listener receives null when the cursor is null or has no rows; otherwise it gets the
     * item built from the first row. The result comes through the cursor callback, so whether it
     * arrives before or after this method returns depends on getMediaFromDB.
     */
    public static void getMediaItem(final Context context, Uri inputUri, final String projectId, final MediaItemListener listener) {
        CursorListener delegateListener = new CursorListener() {
            @Override
            public void onComplete(Cursor c) {
                MediaItem mediaItem;
                if (null != c && c.getCount() > 0) {
                    mediaItem = queryMediaItemFromMediaStore(context, projectId, c);
                    // The cursor is closed only after the item is fully built, because every
                    // builder below still reads columns from it.
                    FileTools.closeQuietly(c);
                } else {
                    Log.e(TAG, "[getMediaItem]cursor be null");
                    mediaItem = null;
                }

                listener.onComplete(mediaItem);
            }
        };

        CommonUtils.getMediaFromDB(context, inputUri, null, null, null, null, delegateListener, false);
    }


 /**
  * Reads only the first row. The returned item is never null: when the mime type is neither image
  * nor video, it stays an empty MediaItem and is still marked with file status true.
  */
 static  MediaItem queryMediaItemFromMediaStore(final Context context,
                                                          final String projectId, final Cursor c) {
        MediaItem tmp_mediaItem = new MediaItem();
        c.moveToFirst();
        int htcType;
        int favorite = 0;
        // favorite is read before htc_type. If the favorite read throws, both values stay 0; if
        // the htc_type read throws, favorite keeps the value already read. The catch turns a
        // missing column into htcType 0 instead of failing the whole lookup.
        try {
            //if this is a hTC device, it will return htcType
            favorite = c.getInt(c.getColumnIndex("favorite"));
            htcType = c.getInt(c.getColumnIndex("htc_type"));

        } catch (Exception exception) {
            Log.e(TAG, "this is non hTC device", exception);
            htcType = 0;
        }
        Log.d(TAG, "htcType :: " + htcType);
        String path = c.getString(c.getColumnIndex("_data"));
        // The code returned by CommonUtils.getHtcType picks the builder. Codes 1, 2, 3 and 7 have
        // their own builders, and any other code falls back to the plain mime-type check in
        // default.
        switch (CommonUtils.getHtcType(htcType, favorite)) {
            case 1:
                tmp_mediaItem = zoeToMediaItem(context, projectId, c, path);
                break;
            case 2:
                String minetype = c.getString(c.getColumnIndex("mime_type"));
                // For code 2, a missing or non-image mime type is built as a video and then
                // relabelled zoe, overriding the video type that videoToMediaItem sets. An image
                // mime type gives a plain photo.
                if (minetype == null || !minetype.contains("image")) {
                    tmp_mediaItem = videoToMediaItem(context, projectId, c, path, 0);
                    tmp_mediaItem.setItemType("zoe");
                } else {
                    tmp_mediaItem = photoToMediaItem(c, path);
                }
                break;

            case 3:
                tmp_mediaItem = panoramaToMediaItem(context, projectId, c, path);
                break;
            case 7:
                tmp_mediaItem = ThreeDMacroMediaItem(c, path);
                break;
            default:
                String minetype2 = c.getString(c.getColumnIndex("mime_type"));
                if (minetype2 != null && minetype2.contains("image")) {
                    tmp_mediaItem = photoToMediaItem(c, path);
                } else if (minetype2 != null && minetype2.contains("video")) {
                    tmp_mediaItem = videoToMediaItem(context, projectId, c, path, -1);
                } else {
                    Log.e(TAG, "[getMediaInfo][NotMedia][minetype]::" + minetype2);
                }
                break;
        }

        tmp_mediaItem.setFileStatus(true);
        return tmp_mediaItem;
    }


    /**
     * Builds a zoe item whose cover is the image at the path MediaHelper.getZoeCover returns for
     * this clip and cache directory. The cover's size comes from a bounds-only decode, so no
     * pixels are loaded. The item's width and height come from the video metadata and its duration
     * from the duration column. If FileTools.getMetaForVideo returns null, an empty MediaItem
     * without a cover is returned.
     */
    private static MediaItem zoeToMediaItem(Context context, String projectId, Cursor c, String path) {
        MediaMetadataRetriever retriever;
        MediaItem tmp_mediaItem;
        MediaItem tmp_temp;
        MediaItem thumbnail = new MediaItem();
        String savePath = MediaHelper.getZoeCover(path, FileTools.getCacheDir(context, projectId));
        thumbnail.setPath(savePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(savePath, options);
        thumbnail.setWidth(options.outWidth);
        thumbnail.setHeight(options.outHeight);
        thumbnail.setItemType("photo");


        tmp_temp = new MediaItem();
        retriever =FileTools.getMetaForVideo(path);
        if (null != retriever) {
            tmp_temp.setWidth(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
            tmp_temp.setHeight(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
            tmp_temp.setCover(thumbnail);
            tmp_temp.setPath(path);
            tmp_temp.setItemType("zoe");
            tmp_temp.setDuration(c.getInt(c.getColumnIndex("duration")));
            tmp_temp.setFileStatus(true);
            // The retriever is released once width and height are read; a failing release is only
            // logged.
            try {
                retriever.release();
            } catch (java.io.IOException e) {
                Log.w(TAG, "release: " + e);
            }
        }
        tmp_mediaItem = tmp_temp;
        return tmp_mediaItem;
    }

    /**
     * The cover points at the panorama file itself with a fixed 1024 x 576 size, while the item
     * takes its real width and height from the cursor columns. No file is read or written here.
     */
    private static MediaItem panoramaToMediaItem(Context context, String projectId, Cursor c, String path) {
        Thumbnailer thumbnailer = new Thumbnailer(context);
        MediaItem thumbnail = new MediaItem();
        MediaItem tmp_mediaItem;
        thumbnail.setPath(path);
        thumbnail.setWidth(1024);
        thumbnail.setHeight(576);
        thumbnail.setItemType("photo");
        tmp_mediaItem = new MediaItem();
        tmp_mediaItem.setCover(thumbnail);
        tmp_mediaItem.setPath(path);
        tmp_mediaItem.setWidth(c.getInt(c.getColumnIndex("width")));
        tmp_mediaItem.setHeight(c.getInt(c.getColumnIndex("height")));
        tmp_mediaItem.setItemType("panorama");
        tmp_mediaItem.setFileStatus(true);
        return tmp_mediaItem;
    }

    /**
     * Needs only the path plus the width and height columns, so the file itself is never opened.
     */
    private static MediaItem photoToMediaItem(Cursor c, String path) {
        MediaItem tmp_mediaItem;
        tmp_mediaItem = new MediaItem();
        tmp_mediaItem.setPath(path);
        tmp_mediaItem.setItemType("photo");
        tmp_mediaItem.setWidth(c.getInt(c.getColumnIndex("width")));
        tmp_mediaItem.setHeight(c.getInt(c.getColumnIndex("height")));
        tmp_mediaItem.setFileStatus(true);

        return tmp_mediaItem;
    }

    /**
     * Same as photoToMediaItem except that the item type is 3d_macro.
     */
    private static MediaItem ThreeDMacroMediaItem(Cursor c, String path) {
        MediaItem tmp_mediaItem;
        tmp_mediaItem = new MediaItem();
        tmp_mediaItem.setPath(path);
        tmp_mediaItem.setItemType("3d_macro");
        tmp_mediaItem.setWidth(c.getInt(c.getColumnIndex("width")));
        tmp_mediaItem.setHeight(c.getInt(c.getColumnIndex("height")));
        tmp_mediaItem.setFileStatus(true);

        return tmp_mediaItem;
    }

    /**
     * Builds a video item sized from the retriever metadata, with its duration taken from the
     * cursor column. The cover file name is the video's file name plus .jpg, so /sdcard/clip.mp4
     * gives <cache dir>/clip.mp4.jpg. The same video in the same project therefore always rewrites
     * the same cover. If no retriever is returned, the item comes back empty.
     */
    private static MediaItem videoToMediaItem(Context context, String projectId, Cursor c, String path, int unknowType) {
        MediaItem tmp_mediaItem;
        MediaItem tmp_firstItem;
        tmp_mediaItem = new MediaItem();


        MediaMetadataRetriever retriever = FileTools.getMetaForVideo(path);
        if (null != retriever) {
            Thumbnailer thumbnailer = new Thumbnailer(context);
            int video_width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int video_height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

            final MediaItem thumbnail = new MediaItem();
            // The cover is the video's first frame, kept under the project cache dir.
            String coverPath = FileTools.getCacheDir(context, projectId) + "/" + new java.io.File(path).getName() + ".jpg";
            thumbnailer.getVideoThumbs(path, coverPath);
            thumbnail.setPath(coverPath);
            // The cover size is read back from the file on disk. If no readable file is there,
            // BitmapFactory reports -1 for both width and height.
            BitmapFactory.Options option = Thumbnailer.decodeImageBounds(thumbnail.getPath());
            thumbnail.setWidth(option.outWidth);
            thumbnail.setHeight(option.outHeight);
            thumbnail.setItemType("photo");

            tmp_firstItem = thumbnail;

            tmp_mediaItem.setCover(tmp_firstItem);
            tmp_mediaItem.setWidth(video_width);
            tmp_mediaItem.setHeight(video_height);
            tmp_mediaItem.setPath(path);
            tmp_mediaItem.setDuration(c.getInt(c.getColumnIndex("duration")));
            tmp_mediaItem.setItemType("video");
            tmp_mediaItem.setFileStatus(true);
            try {
                retriever.release();
            } catch (java.io.IOException e) {
                Log.w(TAG, "release: " + e);
            }

        }
        return tmp_mediaItem;
    }

    /**
     * A null list returns at once without calling the listener. An empty list never calls it
     * either, because the size check below is never reached. Lookups are issued in list order from
     * one task on the serial executor, so this task queues behind any other serial AsyncTask.
     */
    public static void getMediaItems(final Context context, final ArrayList<Uri> list, final String projectId,final MediaItemsListener listener) {
        final ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        if (null == list) {
            return;
        }
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                for (final Uri uri : list) {
                    getMediaItem(context, uri, projectId, new MediaItemListener() {
                        @Override
                        public void onComplete(MediaItem mediaItem) {
                            items.add(mediaItem);

                            // Completion is counted by callbacks, nulls included, so the listener
                            // fires once, when the last URI answers. Only then are null results
                            // dropped, so the delivered list can be shorter than the input: three
                            // URIs where one has no row give a list of two.
                            if (items.size() == list.size()) {
                                items.removeAll(Collections.singleton(null));

                                listener.onComplete(items);
                            }
                        }
                    });
                }

                return null;
            }
        };

        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

}
