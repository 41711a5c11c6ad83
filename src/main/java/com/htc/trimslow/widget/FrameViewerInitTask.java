/*
 * Reads a video's metadata off the UI thread and then sets up a VideoFrameViewer on the UI thread.
 * onPreExecute shows the viewer's progress bar. doInBackground writes the duration, the
 * rotation-corrected size and the sample timestamps straight into viewer fields. onPostExecute
 * hides the bar and either shows a failure toast or builds the VideoSource and FrameList, sizes
 * the frames, runs any start() that was waiting, reveals the select area and refreshes the
 * adapter. The success branch depends on doInBackground having filled mVideoLength and mTimestamps
 * first.
 */
package com.htc.trimslow.widget;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

/**
 * A {@link AsyncTask} helper class to init {@link VideoFrameViewer}.
 *
 */
class FrameViewerInitTask extends AsyncTask<Void, Void, Boolean> {

    final VideoFrameViewer viewer;
    final String filepath;

    FrameViewerInitTask(VideoFrameViewer viewer, String filepath) {
        this.viewer = viewer;
        this.filepath = filepath;
    }

    @Override
    protected void onPreExecute() {
        viewer.mLoading.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        viewer.mLoading.setVisibility(View.GONE);
        if (!result) {
            Toast.makeText(viewer.getContext(),
                "frame viewer init fail", Toast.LENGTH_SHORT).show();
        } else {
            viewer.mVideoSource = new VideoSource(filepath);
            viewer.mFrameList = viewer.new FrameList(viewer.mVideoLength, viewer.mTimestamps);
            viewer.updateFrameWidth(viewer.mTimestamps.length);
            // start() sets this flag when it is called before mVideoSource exists; the pending
            // start is run here, once the source and frame size are known.
            if (viewer.mDelayVideoSourceStart) {
                //Do not start until viewer ready
                viewer.mDelayVideoSourceStart = false;
                viewer.mVideoSource.start(viewer.mFrameDisplaySize.x, viewer.mFrameDisplaySize.y);
            }
            viewer.mSelectArea.setVisibility(View.VISIBLE);
            viewer.mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean success = true;

        final MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(filepath);
            // A missing metadata value makes parseInt throw, and the catch below turns that into a
            // failed init.
            viewer.mVideoLength = Integer.parseInt(mmr.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_DURATION));
            final int videoWidth = Integer.parseInt(mmr.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            final int videoHeight = Integer.parseInt(mmr.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            final int rotateAngle = Integer.parseInt(mmr.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            // For 90 or 270 degree rotation the stored width and height are swapped to match the
            // upright picture, e.g. 1920x1080 at 90 degrees becomes 1080x1920; updateFrameWidth
            // uses this to pick a portrait or landscape thumbnail shape.
            if (rotateAngle == 90 ||
                    rotateAngle == 270) {
                viewer.mVideoWidth = videoHeight;
                viewer.mVideoHeight = videoWidth;
            } else {
                viewer.mVideoWidth = videoWidth;
                viewer.mVideoHeight = videoHeight;
            }
            Log.d(VideoFrameViewer.TAG, "Video length is " + viewer.mVideoLength
                    + "  w/h = " + viewer.mVideoWidth + "x" + viewer.mVideoHeight
                    + "  rotate: " + rotateAngle);
        } catch (Exception ex) {
            Log.w(VideoFrameViewer.TAG, "fail to retrieve media data", ex);
            success = false;
        } finally {
            // Runs on both the success path and the failure path, so the retriever is released
            // either way.
            mmr.release();
        }

        if (success) {
            // A zero or negative duration fails the init even when every value parsed, because the
            // highlight slicing divides by the duration.
            if (viewer.mVideoLength <= 0) {
                success = false;
            } else {
                viewer.mTimestamps = VideoFrameViewer.parseSampleTable(filepath);
                // A null table (parse error or no video track) or an empty one also fails, so
                // onPostExecute never builds a FrameList without frames.
                success &= (viewer.mTimestamps != null && viewer.mTimestamps.length > 0);
            }
        }

        return Boolean.valueOf(success);
    }

}
