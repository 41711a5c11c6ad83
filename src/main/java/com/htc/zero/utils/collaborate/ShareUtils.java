package com.htc.zero.utils.collaborate;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.htc.zero.R;
import com.htc.zero.library.collaborate.CollaborateEvent;
import com.htc.zero.library.collaborate.MediaItem;
import com.htc.zero.library.collaborate.PlayListItem;
import com.htc.zero.library.collaborate.ShareEvent;
import com.htc.zero.task.ZeroRequestTask;
import com.htc.zero.utils.FileTools;
import com.htc.zero.utils.MediaItemListener;
import com.htc.zero.utils.MediaItemProvider;
import com.htc.zero.utils.settings.ZeroSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the share flow: the play list that travels as JSON in EXTRA_STREAM, the
 * media items it names, the share payload for the server, and the share-via intents.
 */
public class ShareUtils {
    private static final String TAG = "ShareUtils";

    public static ArrayList<PlayListItem> getPlayList(String json) {
        ArrayList<PlayListItem> list = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                list = new Gson().fromJson(json, new TypeToken<ArrayList<PlayListItem>>() {}.getType());
            } catch (Exception e) {
                Log.w(TAG, "[getPlayList] " + e);
            }
        }
        return list != null ? list : new ArrayList<PlayListItem>();
    }

    public static String toJson(List<PlayListItem> playList) {
        return new Gson().toJson(playList);
    }

    /**
     * Media store URIs of the play list's files (the cleaned list when given), which
     * MediaItemProvider reads. Items whose file is gone or not in the media store are left out
     * and their index goes to missingIndex.
     */
    public static ArrayList<Uri> getUriListFromPlayLists(Context context, ArrayList<PlayListItem> playList,
            ArrayList<PlayListItem> cleanedPlayList, ArrayList<Integer> missingIndex) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        List<PlayListItem> list = cleanedPlayList != null ? cleanedPlayList : playList;
        if (list == null) {
            return uris;
        }
        for (int i = 0; i < list.size(); i++) {
            PlayListItem item = list.get(i);
            Uri uri = null;
            if (item != null && item.getPath() != null && new File(item.getPath()).exists()) {
                Uri files = MediaStore.Files.getContentUri("external");
                Cursor c = context.getContentResolver().query(files, new String[] { "_id" }, "_data = ?",
                        new String[] { item.getPath() }, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        uri = ContentUris.withAppendedId(files, c.getLong(0));
                    }
                    c.close();
                }
            }
            if (uri != null) {
                uris.add(uri);
            } else if (missingIndex != null) {
                missingIndex.add(i);
            }
        }
        return uris;
    }

    /**
     * The event's media items that the play list uses, in play-list order, each once; a play-list
     * file the event lacks gets a new item.
     */
    public static ArrayList<MediaItem> getMediaItemListFromPlayList(Context context, List<PlayListItem> playList,
            CollaborateEvent event) {
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        if (playList == null || event == null) {
            return items;
        }
        List<MediaItem> all = event.getAllMediaItems();
        for (PlayListItem playItem : playList) {
            if (playItem == null || playItem.getPath() == null) {
                continue;
            }
            MediaItem found = null;
            for (MediaItem item : all) {
                if (item != null && playItem.getPath().equals(item.getPath()) && !items.contains(item)) {
                    found = item;
                    break;
                }
            }
            // A clip just picked is not in the event yet: it goes up as a new item of mine, built
            // from its media store row as a new share's items are (a video with its cover).
            if (found == null) {
                ArrayList<PlayListItem> picked = new ArrayList<PlayListItem>();
                picked.add(playItem);
                for (Uri uri : getUriListFromPlayLists(context, picked, null, null)) {
                    MediaItemProvider.getMediaItem(context, uri, event.getCollaborateId(), new MediaItemListener() {
                        @Override
                        public void onComplete(MediaItem mediaItem) {
                            items.add(mediaItem);
                        }
                    });
                }
            } else {
                items.add(found);
            }
        }
        return items;
    }

    /**
     * A new local collaboration of my picked items, before the server knows it.
     */
    public static CollaborateEvent makeCollaborateEvent(IBinder service, String collaborateId, boolean isCollection,
            Bundle bundle, ArrayList<MediaItem> items) {
        return CollaborateUtils.createCollaborateEvent(collaborateId, items);
    }

    /**
     * The body of the share API: the collaboration, the texts, theme/script and the uploaded
     * files by server id. Null when an item was not uploaded.
     */
    public static String convertToShareAPIPayload(ShareEvent shareEvent, String userXid, Context context) {
        try {
            JSONObject share = new JSONObject();
            share.put("cid", shareEvent.getCollaborateId());
            share.put("uid", userXid);
            share.put("title", shareEvent.getTitle());
            share.put("desc", shareEvent.getDescription());
            share.put("theme", shareEvent.getTheme());
            share.put("script", shareEvent.getScript());
            JSONArray files = new JSONArray();
            for (MediaItem item : shareEvent.getShareList()) {
                if (item == null || TextUtils.isEmpty(item.getServerFileId())) {
                    return null;
                }
                files.put(item.getServerFileId());
            }
            share.put("files", files);
            if (shareEvent.getCover() != null) {
                share.put("cover", shareEvent.getCover().getServerFileId());
            }
            if (shareEvent.getMusic() != null) {
                JSONObject music = new JSONObject();
                music.put("id", shareEvent.getMusic().getServerFileId());
                music.put("start", shareEvent.getStart());
                music.put("end", shareEvent.getEnd());
                share.put("music", music);
            }
            share.put("audio_included", shareEvent.getAudioIncludedStatus());
            return share.toString();
        } catch (JSONException e) {
            Log.e(TAG, "[convertToShareAPIPayload] " + e);
            return null;
        }
    }

    public static String getErrorNotificationTitle(Context context, ShareEvent shareEvent) {
        if (shareEvent != null && !TextUtils.isEmpty(shareEvent.getTitle())) {
            return shareEvent.getTitle();
        }
        return context.getString(R.string.no_title);
    }

    /**
     * The label of the app with this package name, or the name itself.
     */
    public static String getAppName(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return pm.getApplicationLabel(info).toString();
        } catch (Exception e) {
            return packageName;
        }
    }

    public static ArrayList<String> getFileNames(Context context, ArrayList<String> paths) {
        ArrayList<String> names = new ArrayList<String>();
        for (String path : paths) {
            names.add(new File(path).getName());
        }
        return names;
    }

    /**
     * Video clips are converted to mp4 before the upload, so their names on the server end in
     * ".mp4".
     */
    public static ArrayList<String> upgradeConvertedVideoNames(ArrayList<String> names) {
        ArrayList<String> result = new ArrayList<String>();
        for (String name : names) {
            int dot = name.lastIndexOf('.');
            result.add((dot > 0 ? name.substring(0, dot) : name) + ".mp4");
        }
        return result;
    }

    /**
     * Registers the clip files with the app server (name, size and hash, as the file API takes
     * them), one request each, on the calling thread. The upload service binder is not needed
     * for that.
     */
    public static void uploadFiles(Context context, IBinder service, ArrayList<String> paths) {
        String url = ZeroSettings.getInstance(context).getServerUri() + "file/create/";
        for (String path : paths) {
            File file = new File(path);
            try {
                String body = new JSONObject().put("name", file.getName()).put("size", file.length())
                        .put("hash", FileTools.getFileHash(path)).toString();
                ZeroRequestTask.Response response = new ZeroRequestTask.Builder(context, url, body)
                        .setMethod(0).build().getResponse();
                Log.d(TAG, "[uploadFiles] " + path + " -> " + response.getStatusCode());
            } catch (JSONException e) {
                Log.e(TAG, "[uploadFiles] " + e);
            }
        }
    }

    /**
     * "Share via" text intents of a share link, one per send target kind.
     */
    public static Intent[] getShareMixIntents(Context context, String title, String subject, String shareId) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, subject);
        send.putExtra(Intent.EXTRA_TEXT, title);
        send.putExtra("shareId", shareId);
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        mail.putExtra(Intent.EXTRA_SUBJECT, subject);
        mail.putExtra(Intent.EXTRA_TEXT, title);
        return new Intent[] { send, mail };
    }

    public static Intent prepareShareViaIntent(String subject, String body, String shareId) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, subject);
        send.putExtra(Intent.EXTRA_TEXT, body);
        send.putExtra("shareId", shareId);
        return Intent.createChooser(send, null);
    }

    /**
     * Drops a leading colon (and the blanks after it) from a label.
     */
    public static String removePrefixColon(String text) {
        if (text != null && text.startsWith(":")) {
            return text.substring(1).trim();
        }
        return text;
    }

    /**
     * A list adapter of count rows that only spin, shown while the real rows load.
     */
    public static class ItemLoadingAdapter extends BaseAdapter {
        private final Context mContext;
        private final int mCount;

        public ItemLoadingAdapter(Context context, int count) {
            mContext = context;
            mCount = count;
        }

        @Override
        public int getCount() {
            return mCount;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return convertView != null ? convertView : new ProgressBar(mContext);
        }
    }
}
