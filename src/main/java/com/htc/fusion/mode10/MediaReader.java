/*
 * Opens one media source as an optional audio track and an optional video track, each a
 * MediaReaderTrack with its own extractor, plus a metadata retriever used for rotation. The open
 * overloads all end in either the path form or the file descriptor form with offset and size.
 * start then seeks and launches the tracks, audio first, so that video begins where audio does.
 * The static helpers grab a single frame as a Bitmap or save it as JPEG, apart from any instance.
 */
package com.htc.fusion.mode10;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/* Reads audio and/or video data */

public class MediaReader {
	public static final String TAG = "MediaReader";

	/**
	 * Indexed by the MediaTrackType constants and also used as the MIME prefix a track must match,
	 * so the order must stay audio then video.
	 */
	public static final String TrackType[] = {
		"audio",
		"video",
	};

	/**
	 * Passed to the MediaCodec dequeue calls, which count in microseconds, so this is 10 ms.
	 */
	public static final int Timeout = 10000;

	public static final int MediaStatusInvalid = 0;
	public static final int MediaStatusReady = 1;
	public static final int MediaStatusActive = 2;
	public static final int MediaStatusDone = 3;
	public static final int MediaStatusError = 0x7fffffff;

	public static final int MediaTrackTypeAudio = 0;
	public static final int MediaTrackTypeVideo = 1;
	public static final int MediaTrackTypeCount = 2;
	private final MediaReaderTrack mTrack[] = new MediaReaderTrack[MediaTrackTypeCount];
	private final MediaMetadataRetriever mMetadata = new MediaMetadataRetriever();

	/**
	 * Returns true even when a track fails to open. A failed or unrequested track stays null, so
	 * callers check getTrack or the getters, which return 0 for a missing track.
	 */
	public boolean open(String filePath, boolean wantAudio, boolean wantVideo) {
		Log.d(TAG, "Attempting to open " + filePath);

		 mMetadata.setDataSource(filePath);
		 if (wantAudio) {
			 try {
				 mTrack[MediaTrackTypeAudio] = new MediaReaderTrack(MediaTrackTypeAudio, filePath);
			 }catch (IOException ex) {
				 Log.e(TAG, ex.toString());
				 ex.printStackTrace();
			 }
		 }

		 if (wantVideo) {
			 try {
				 mTrack[MediaTrackTypeVideo] = new MediaReaderTrack(MediaTrackTypeVideo, filePath);
			 }catch (IOException ex) {
				 Log.e(TAG, ex.toString());
				 ex.printStackTrace();
			 }
		 }

		 return true;
	}

	public boolean open(String filePath, long offset, long size, boolean wantAudio, boolean wantVideo)
	{
		Log.d(TAG, "Attempting to open " + filePath);

		FileInputStream fis = null;
		try {
			fis =new FileInputStream(filePath);
		}catch (FileNotFoundException ex) {
			Log.e(TAG, ex.toString());
			ex.printStackTrace();
			return false;
		}
		FileDescriptor fileDescriptor = null;
		try {
			fileDescriptor = fis.getFD();
		}catch (IOException ex) {
			Log.e(TAG, ex.toString());
			ex.printStackTrace();
			return false;
		}
		// The offset and size are relative to the start of the file, as in the descriptor
		// overload.
		return open(fileDescriptor, offset, size, wantAudio, wantVideo);
	}

	public boolean open(FileDescriptor fd, long offset, long size, boolean wantAudio, boolean wantVideo) {
		Log.d(TAG, "Attempting to open " + fd);

		mMetadata.setDataSource(fd, offset, size);
		if (wantAudio) {
			try {
				mTrack[MediaTrackTypeAudio] = new MediaReaderTrack(MediaTrackTypeAudio, fd, offset, size);
			}catch (IOException ex) {
				Log.e(TAG, ex.toString());
				ex.printStackTrace();
			}
		}

		if (wantVideo) {
			try {
				mTrack[MediaTrackTypeVideo] = new MediaReaderTrack(MediaTrackTypeVideo, fd, offset, size);
			}catch (IOException ex) {
				Log.e(TAG, ex.toString());
				ex.printStackTrace();
			}
		}

		return true;
	}

	/**
	 * The offset is relative to the asset. For example, an asset at start offset 4096 with length
	 * 1000, offset 200 and size 5000 is read from 4296 for min(5000, 800) = 800 bytes. Returns
	 * false if openFd throws.
	 */
	public boolean open(AssetManager assets, String assetPath, long offset, long size, boolean wantAudio, boolean wantVideo) {
		Log.d(TAG, "Attempting to open asset " + assetPath);
		boolean bRet = false;

		try {
			AssetFileDescriptor aFD = assets.openFd(assetPath);
			bRet = open(aFD.getFileDescriptor(), aFD.getStartOffset() + offset, Math.min(size, aFD.getLength() - offset), wantAudio, wantVideo);
			aFD.close();
		} catch (IOException ex) {
			Log.e(TAG, ex.toString());
			ex.printStackTrace();
		}

		return bRet;
	}

	public void release() {
	}

	/**
	 * Returns the time decoding actually starts from, in seconds. It returns -1 if a track's
	 * decoder could not start, and NaN for a null texture. Only the video track gets the render
	 * target; audio decodes into byte buffers.
	 */
	public float start(float startTime, SurfaceTexture surfaceTexture) {
		if (null == surfaceTexture) {
			Log.e(TAG, "surfaceTexture cannot be null");
			return Float.NaN;
		}
		RenderTarget renderTarget = new RenderTarget(surfaceTexture);

		float decodeStartTime = startTime;
		if (null != mTrack[MediaTrackTypeAudio]) {
			/* Audio always starts from the closest keyframe before startTime */
			decodeStartTime = mTrack[MediaTrackTypeAudio].start(decodeStartTime, null);
			if (decodeStartTime < 0.f) {
				decodeStartTime = -1.f;
			} else {
				/* Start video track using the audio track start time */
				if (null != mTrack[MediaTrackTypeVideo]) {
					// Video seeks to its own sync point at or before the audio start. Its returned
					// time is used only to detect failure, so the result reported is the audio
					// time.
					if (mTrack[MediaTrackTypeVideo].start(decodeStartTime, renderTarget) < 0.f) {
						decodeStartTime = -1.f;
					}
				}
			}
		} else if (null != mTrack[MediaTrackTypeVideo]) {
			// With no audio track, the video sync point is the reported start.
			decodeStartTime = mTrack[MediaTrackTypeVideo].start(decodeStartTime, renderTarget);
		}

		return decodeStartTime;
	}

	public MediaReaderTrack getTrack(int type) {
		// type must be 0 or 1, or the array access throws.
		return mTrack[type];
	}

	public int getWidth() {
		return (null == mTrack[MediaTrackTypeVideo]) ? 0 : mTrack[MediaTrackTypeVideo].getWidth();
	}

	public int getHeight() {
		return (null == mTrack[MediaTrackTypeVideo]) ? 0 : mTrack[MediaTrackTypeVideo].getHeight();
	}

	public int getRotation() {
		String rotation = mMetadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
		// The metadata gives rotation in degrees as text; a missing value gives 0.
		return (null == rotation || rotation.isEmpty()) ? 0 : Integer.parseInt(rotation);
	}

	public int getSampleRate() {
		return (null == mTrack[MediaTrackTypeAudio]) ? 0 : mTrack[MediaTrackTypeAudio].getSampleRate();
	}

	public int getChannelCount() {
		return (null == mTrack[MediaTrackTypeAudio]) ? 0 : mTrack[MediaTrackTypeAudio].getChannelCount();
	}

	/**
	 * The time in seconds becomes microseconds, e.g. 1.5 gives 1500000, and OPTION_PREVIOUS_SYNC
	 * picks the sync frame at or before it. The retriever is always released, but an exception
	 * from setDataSource reaches the caller.
	 */
	public static Bitmap captureFrame(String filePath, float time) {
		final int unit = 1000000;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(filePath);
			return retriever.getFrameAtTime((long)(unit * time), MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
		} finally {
			try {
				retriever.release();
			} catch (Exception ex) {
				/* nop */
			}
		}
	}

	/**
	 * Returns false when no frame was captured or the JPEG write failed. Both timings are logged
	 * in seconds.
	 */
	public static boolean saveFrame(String mediaPath, float time, String imagePath) {
		boolean bSuccess = false;

		long start, end;
		start = System.nanoTime();
		Bitmap bitmap = captureFrame(mediaPath, time);
		end = System.nanoTime();
		Log.d(TAG, "captureFrame "+(end-start)/1000000000.);

		start = System.nanoTime();
		if (null != bitmap) {
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(imagePath);
				// Uses JPEG quality 75 on a 0 to 100 scale.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fileOutputStream);
				bSuccess = true;
			} catch (IOException ex) {
				Log.e(TAG, ex.toString());
				ex.printStackTrace();
			} finally {
				if (null != fileOutputStream) {
					try {
						fileOutputStream.close();
					} catch (IOException ex) {
						Log.e(TAG, ex.toString());
						ex.printStackTrace();
					}
				}
			}
		}
		end = System.nanoTime();
		Log.d(TAG, "saveFrame "+(end-start)/1000000000.);

		return bSuccess;
	}
}
