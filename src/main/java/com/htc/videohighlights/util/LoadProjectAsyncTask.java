/*
 * Reads the current highlight inputs from FragmentInput on a background thread and hands them to
 * the preview player's load call. The listener is registered before loading begins. The bundle
 * adds the media provider URI and a caller package chosen from the source app. The task returns
 * nothing, so completion is reported only through the listener.
 */
package com.htc.videohighlights.util;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.htc.videohighlights.fragment.FragmentInput;
import com.htc.zeroediting.ZeroEditingPreviewPlayerInterfaceV3;
import com.htc.zeroediting.ZeroEditingPreviewPlayerListener;

/**
 *  Async Task for loading project in HighlightPreviewPlayer
 */
public class LoadProjectAsyncTask extends AsyncTask<Void, Void, Void> {

    private final ZeroEditingPreviewPlayerInterfaceV3 mPlayer;
    private final ZeroEditingPreviewPlayerListener mListener;
    /**
     * @param l A app callback after initializing player completed
     */
    public LoadProjectAsyncTask(ZeroEditingPreviewPlayerInterfaceV3 player, ZeroEditingPreviewPlayerListener l) {
        super();
        mPlayer = player;
        mListener = l;
    }

    @Override
    protected Void doInBackground(Void... params) {

        // Set before load so that callbacks raised while loading reach the app listener.
        mPlayer.setListener(mListener);

        // Each value is fetched by integer key and cast. A stored value of a different type makes
        // the cast throw inside the background thread.
        String musicUri = (String) FragmentInput.getCurrent().getEventValue(1);
        String title = (String) FragmentInput.getCurrent().getEventValue(3);
        String[] videoUris = (String[]) FragmentInput.getCurrent().getEventValue(2);
        String theme = (String) FragmentInput.getCurrent().getEventValue(7);
        String engine = (String) FragmentInput.getCurrent().getEventValue(0);
        int[] engineSelection= (int[]) FragmentInput.getCurrent().getEventValue(4);

        // Load highlight project parameter from Bundle
        Bundle b = new Bundle();

        Uri mediaProviderUri = FragmentInput.getCurrent().getMediaProviderUri();
        b.putParcelable("LOAD_MEDIA_PROVIDER_URI", mediaProviderUri);

        // Only a "gallery" source maps to the album package; any other value, including null, maps
        // to the zero package, and calling equals on the literal keeps a null source from
        // throwing.
        String caller = "gallery".equals(FragmentInput.getCurrent().getFromApp()) ? "com.htc.album" : "com.htc.zero";
        b.putString("caller_package",caller);

        // The remaining positional arguments are passed as null, -1 or 0, so only the bundle
        // carries the extra parameters.
        mPlayer.load(musicUri, videoUris, engineSelection, engine, title, theme, null, null, null, -1, null, 0, 0, null, b);

        return null;
    }

}
