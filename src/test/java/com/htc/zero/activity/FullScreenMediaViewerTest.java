/*
 * Opens FullScreenMediaViewer with a collaborator portfolio of one video and one photo, in the
 * same shape the collaborator grid sends when an item is tapped. It checks the title and the
 * starting page, that the photo page shows a decoded picture, and that the video page's play
 * button starts VideoPlayer with the file's path. Loading is asynchronous, so the test polls,
 * advancing the main looper's clock in each round.
 */
package com.htc.zero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.htc.videohighlights.item.CollaborationViewerClipsFragment.ClipItem;
import com.htc.videohighlights.item.CollaborationViewerClipsFragment.ClipItemPortfolio;
import com.htc.zero.R;
import com.htc.zero.TriedDevice;
import com.htc.zero.view.MediaPlayerViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/**
 * A collaborator's shared items open full screen at the tapped one, titled with the
 * collaborator's name; a photo's page shows the picture, a video's page plays the file.
 */
@RunWith(RobolectricTestRunner.class)
public class FullScreenMediaViewerTest {

    @Test
    public void showsThePortfolioFromTheTappedItem() throws Exception {
        TriedDevice.setUp();
        Application app = RuntimeEnvironment.getApplication();
        // A real 64×48 PNG is written to the cache, so the viewer has a decodable image.
        File photo = new File(app.getCacheDir(), "beach.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        File video = new File(app.getCacheDir(), "surf.mp4");
        // The video file is created empty; addFrame registers a bitmap for its path, so the shadow
        // metadata retriever can return a frame without real video data.
        video.createNewFile();
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), -1,
                Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));

        // What CollaboratorShareListViewerActivity sends when an item of its grid is tapped.
        ArrayList<ClipItem> clips = new ArrayList<ClipItem>();
        // The video is at index 0 and the photo at index 1.
        clips.add(new ClipItem("video", video.getPath(), "f1"));
        clips.add(new ClipItem("photo", photo.getPath(), "f2"));
        ArrayList<ClipItemPortfolio> portfolios = new ArrayList<ClipItemPortfolio>();
        portfolios.add(new ClipItemPortfolio("Ann Lee", "u1", clips, "c1"));
        // Portfolio 0 with clip 1 makes the viewer open on the photo, which is why the current
        // item is expected to be 1.
        Intent intent = new Intent(Intent.ACTION_VIEW).setClass(app, FullScreenMediaViewer.class)
                .putExtra("SELECTED_CLIP_ITEM_PORTFOLIO_INDEX", 0)
                .putExtra("SELECTED_CLIP_ITEM_INDEX", 1)
                .putExtra("CLIP_ITEM_PORTFOLIO_LIST", portfolios);
        FullScreenMediaViewer viewer = Robolectric.buildActivity(FullScreenMediaViewer.class, intent).setup().get();

        // The title comes from the portfolio's collaborator name, "Ann Lee".
        assertEquals("Ann Lee", viewer.getTitle().toString());
        MediaPlayerViewPager pager = viewer.findViewById(R.id.media_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // Each page is tagged with its position. The picture decodes asynchronously, so the test
        // polls up to 1000 rounds of a 20 ms sleep plus a 50 ms looper advance.
        ImageView page = pager.findViewWithTag(1);
        for (int i = 0; i < 1000 && page.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNotNull("photo shown", page.getDrawable());

        // The video's page shows its first frame with a play button that plays the file.
        View play = ((View) pager.findViewWithTag(0)).findViewById(R.id.play_btn);
        // The play button gets its listener only after the page has loaded, so clicking earlier
        // would do nothing.
        for (int i = 0; i < 1000 && !play.hasOnClickListeners(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The video page is made current before the click, so the play action acts on the page
        // that is shown.
        pager.setCurrentItem(0);
        play.performClick();
        // The click is expected to start VideoPlayer directly, with the file's path in
        // "video_path".
        Intent played = shadowOf(viewer).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), played.getComponent().getClassName());
        assertEquals(video.getPath(), played.getStringExtra("video_path"));
    }
}
