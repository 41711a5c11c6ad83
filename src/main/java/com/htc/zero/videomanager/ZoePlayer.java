/*
 * Plays the video items of a scrolling list one after another, inside whichever cells are visible.
 * A ZoePlayerCallback supplies the items, the visible range and each cell's view group. play()
 * posts mNextRunnable on mHandler, which rebuilds mPlayList from the visible items and calls
 * doPlay. doPlay takes the best ready item, picks the Zoe or Zero manager by feed type and
 * attaches a new TextureView to the cell; once its surface is available, startPlayZoeVideo starts
 * that manager. ZoeVideoManagerCallback reacts to stop or error by marking the index, removing the
 * view and calling play(true), so init must come before play and pause/resume gate the whole loop.
 */
package com.htc.zero.videomanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.zero.R;
import com.htc.zero.modules.util.CacheFeedItem;
import com.htc.zero.modules.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Stack;

/**
 * Feed Comming/Editing video player. For Internal use.<br>
 * This class manage Zoe video manager and Zero video manager.<br>
 * The PlaybackListener of ZeroVideoManager is controlled by instance of ZoePlayer<br>
 * You should put PlaybackListener to ZoePlayer to help you to control whole procedures of Zero/Zoe.<br>
 **/

public class ZoePlayer{
	static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
	private final String TAG = "ZoePlayer";
	private final String VH_BUNDLE = "export_info";
	/**
	 * Incremented when createZoeVideoManager builds the Zoe manager and decremented in deinit, so
	 * it is only used for logging the 0/1 life cycle.
	 */
	private int mReferenceCountForZoe = 0;
	private int mReferenceCountForZero = 0;
	private Context mContext = null;
	Handler mHandler = null;

	/**
	 * Source of items, cells and visible range; doPlay and getZoesInVisibleRange do nothing while
	 * it is null.
	 */
	private ZoePlayerCallback mZoePlayerCallback = null;
	PlaybackListener mPlaybackListener = null;

	private VideoPlayerManager mPlayerManagerZero = null; // for Zero
	private VideoPlayerManager mPlayerManagerZoe = null; // for Zoe
	/**
	 * Always one of the two managers above (or null after deinit); doPlay switches it by feed type
	 * and stop/deinit act on whichever it points to.
	 */
	VideoPlayerManager mPlayerManager = null; // current playerManager

	/**
	 * Read by ZoeVideoGridItem.needZoeMute, so every item handed to a manager asks for muted
	 * playback while this is true.
	 */
	boolean mIsMute = true;
	/**
	 * Set by pause and cleared by resume; mNextRunnable, doPlay, startPlayZoeVideo and the
	 * stop/error callbacks check it before starting anything.
	 */
	boolean mIsPauseZoeVideo = false;
	private CropType mCropType = CropType.NONE;

	/**
	 * Passed to ZoePlayerCallback.getVisibleRange to decide how much of a cell must show before it
	 * counts as visible.
	 */
	private float mCoveredThreshold = 0.8f;// default threshold
	/**
	 * First and last visible indices from the last getVisibleRange call; -1 means unknown and
	 * makes getZoesInVisibleRange return null until a valid range arrives.
	 */
	private int mFirstVisibleIdx = -1;
	private int mLastVisibleIdx = -1;
	/**
	 * Candidate item indices in play order; doPlay overwrites each taken entry with -1 so later
	 * passes skip it.
	 */
	int[] mPlayList = null;
	/**
	 * Ratios taken from visibleRange[4] onward; reOrderPlayList pairs them by position with
	 * mPlayList and only uses them when both have the same length.
	 */
	ArrayList<Float> mVisibleRatioList = new ArrayList<Float>();
	ArrayList<String> mPlayedList = new ArrayList<String>();
	/**
	 * Indices whose playback reached onZoeVideoStopped; doPlay skips them, updateVisibleRange
	 * prunes those outside the range and resetZoeVisibleRange clears them.
	 */
	SparseBooleanArray mBooleanPlayedList = new SparseBooleanArray();

	ZoeVideoGridItem mZoeVideoItem = null;
	/**
	 * Index-to-path map of the visible items; mNextRunnable detects a new list by reference, since
	 * getZoesInVisibleRange hands back this same object when the range is unchanged.
	 */
	SparseArray<String> mZoeList = null;
	/**
	 * Lets resetZoePlayer run once; it sets this false and the next run of mNextRunnable sets it
	 * true again, so repeated resets in between are ignored.
	 */
	boolean mIsPlayListCreated = true;
	TextureView mTextureView = null;
	/**
	 * One listener serves every TextureView that doPlay creates, so its callbacks always act on
	 * the current mZoeVideoItem and mTextureView.
	 */
	private ZoeSurfaceTextureListener mZoeSurfaceTextureListener = new ZoeSurfaceTextureListener();

	private SparseArray<ImageView> mImageViewPool = null;
	private Stack<ImageView> mImageViewRecycler = new Stack<ImageView>();
	/**
	 * Set by updateVisibleRange when the playing index is still inside the range; play(false) then
	 * leaves the current video running instead of posting mNextRunnable.
	 */
	private boolean mShouldContinuePlayingInRange = false;
	/**
	 * Index of the item started by startPlayZoeVideo; -1 when nothing plays, which makes
	 * play(false) behave like play(true).
	 */
	int mPlayingIndex = -1;
	ImageView mThumbImageView = null;
	/**
	 * Tracks whether mThumbImageView still shows, so onSurfaceTextureUpdated hides it only on the
	 * first frame.
	 */
	boolean mThumbImageViewIsVisible = true;

	Mode mMode = Mode.ZOE;
	/**
	 * Timeout in milliseconds; onZoeVideoStart schedules mStopPlayRunnable only when this is above
	 * 0.
	 */
	long mMaxTimeMillis = 0;
	/**
	 * Runs on mHandler: refreshes the visible items, rebuilds and orders mPlayList when they
	 * changed, then starts the next candidate through doPlay.
	 */
	private Runnable mNextRunnable = new Runnable() {
		@Override
		public void run() {
			if (!mIsPauseZoeVideo) {
				if (!mIsPlayListCreated) {
					mIsPlayListCreated = true;
				}
				boolean dirtyZoeList = false;
				// This call may run updateVisibleRange, which can stop a video that left the range
				// before the list is rebuilt.
				SparseArray<String> listInVisibleRange = getZoesInVisibleRange();
				if (listInVisibleRange != null) {
					if (listInVisibleRange != mZoeList) {
						if (mZoeList != null) {
							mZoeList.clear();
						}
						mZoeList = listInVisibleRange;
						dirtyZoeList = true;
					}
				} else {
					if (DEBUG) Log.d(TAG, "[Next] ZoeList is null");
					if (mPlaybackListener != null) {
						mPlaybackListener.onPlayListFinish();
					}
					return;
				}
				// Example: keys {3,4,5} give mPlayList [3,4,5]; with ratios [0.5,1.0,0.9]
				// reOrderPlayList turns it into [4,5,3]. mPlayedList is cleared with each rebuild.
				if (true == dirtyZoeList) {
					mPlayedList.clear();
					int countOfVisibleThings = listInVisibleRange.size();
					mPlayList = new int[countOfVisibleThings];
					for (int i = 0; i < countOfVisibleThings; i++) {
						int index = listInVisibleRange.keyAt(i);
						mPlayList[i] = index;
					}
					// create mPlayList
					reOrderPlayList(mPlayList, mVisibleRatioList);
				}
				// Checked again because the callbacks made above may have paused the player in the
				// meantime.
				if (!mIsPauseZoeVideo)	doPlay();
			}
		}
	};

	/**
	 * Seconds handed to the Zero manager only when createZoeVideoManager builds it, so
	 * setPlayDuration must come before init to take effect there.
	 */
	private int mPlayDuration = 5;

	/**
	 * Constructs ZoePlayer.
	 * @param cropType    The crop type for Zoe video
	 */
	public ZoePlayer(CropType cropType) {
		// A null crop type falls back to NONE, which leaves center crop off for every item.
		if (cropType == null) {
			mCropType = CropType.NONE;
		} else {
			mCropType = cropType;
		}
	}

	/**
	 * Set timeout for playing Zoe video
	 * @param timeMillis  The time should be set large than 0 if want to set timeout.
	 */
	public void setMaxZoePlayingTime(long timeMillis) {
		// Zero or a negative value leaves playback without a timeout, because onZoeVideoStart only
		// posts mStopPlayRunnable for values above 0.
		this.mMaxTimeMillis = timeMillis;
	}

	/**
	 * Sets the callback to notify some events to what is playing Zoe Video.<br>
	 * ZoePlayerCallback is for operations based on type of the Zoe video item.
	 * @param callback The callback to notify some events to what is playing Zoe Video.
	 */
	public void setZoePlayerCallback(ZoePlayerCallback callback) {
		if (DEBUG) Log.d2(TAG, "[setZoePlayerCallback] Callback null? ", callback == null);
		this.mZoePlayerCallback = callback;
	}

	/**
	 * Sets the listener to listen to play Zoe/Zero video event.
	 * @param listener  The listener to response Zoe video event.
	 */
	public void setPlaybackListener(PlaybackListener listener) {
		if (DEBUG) Log.d2(TAG, "[setPlaybackListener] listener null? ", listener == null);
		// The Zero manager receives the listener held at init time, so set it before init for that
		// manager to use it.
		this.mPlaybackListener = listener;
	}

	/**
	 * Do some initializations before starts to play Zoe/Zero video.
	 * @param context   The context of this class.
	 * @param handler   The handler to control all Zoe video for Zoe/Zero
	 */
	public void init(Context context, Handler handler) {
		// Must run before play: doPlay needs mContext and a manager, and play needs mHandler to
		// post anything.
		this.mContext = context;
		this.mHandler = handler;
		// Create image view pool
		this.mImageViewPool = new SparseArray<ImageView>();
		// Builds both managers and leaves the Zoe manager current.
		createZoeVideoManager();
	}

	/**
	 * Sets the play duration of Zero video
	 * @param second    The play duration of Zero video.
	 */
	public void setPlayDuration(int second) {
		mPlayDuration = second;
	}

	/**
	 * Builds each manager only if it is missing, so a second init keeps the existing ones; each
	 * gets its own ZoeVideoManagerCallback because that callback keeps per-instance wait state.
	 */
	private void createZoeVideoManager() {
		if (mPlayerManagerZoe == null) {
			mPlayerManagerZoe = new ZoeVideoManager(mContext);
			mReferenceCountForZoe++;
			mPlayerManagerZoe.setZoeVideoPlaybackCallback(new ZoeVideoManagerCallback());
			if (DEBUG) Log.d2(TAG, "[createZoeVideoManager] Create ZoeVideoManager, RefCount ", mReferenceCountForZoe);
		}
		if (mPlayerManagerZero == null) {
			mPlayerManagerZero = new ZeroVideoManager(mContext, mPlaybackListener);
			mPlayerManagerZero.setZoeVideoPlaybackCallback(new ZoeVideoManagerCallback());
			mPlayerManagerZero.setDuration(mPlayDuration);
			mReferenceCountForZero++;
			if (DEBUG) Log.d2(TAG, "[createZeroVideoManager] Create ZeroVideoManager, RefCount ", mReferenceCountForZero);
		}

		// The Zoe manager is the default until doPlay meets a feed type 1 item.
		mPlayerManager = mPlayerManagerZoe;
	}

	/**
	 * Do some de-initializations after ZoePlayer is no more for use.
	 */
	public void deinit() {
		// Makes each manager current in turn so stop(true) acts on it before it is destroyed;
		// afterwards both managers, the pool and the recycler are null, so init is needed again.
		if (mPlayerManagerZoe != null) {
			mPlayerManager = mPlayerManagerZoe;
			stop(true);
			mPlayerManager.destroy();
			mReferenceCountForZoe--;
			if(DEBUG) Log.d2(TAG, "[deinit] Destroy ZoeVideoManager, RefCount ", mReferenceCountForZoe);
		}

		if (mPlayerManagerZero != null) {
			mPlayerManager = mPlayerManagerZero;
			stop(true);
			mPlayerManager.destroy();
			mReferenceCountForZero--;
			if(DEBUG) Log.d2(TAG, "[deinit] Destroy ZeroVideoManager, RefCount ", mReferenceCountForZero);
		}

		mPlayerManagerZero = null;
		mPlayerManagerZoe = null;
		mPlayerManager = null;

		if (mImageViewRecycler != null) {
			if (DEBUG) Log.d2(TAG, "[deinit] mImageViewRecycler, size = ", mImageViewRecycler.size());
			mImageViewRecycler.clear();
		}
		mImageViewRecycler = null;

		if (mImageViewPool != null) {
			if (DEBUG) Log.d2(TAG, "[deinit] mImageViewPool, size = ", mImageViewPool.size());
			mImageViewPool.clear();
		}
		mImageViewPool = null;

		mTextureView = null;

		mZoePlayerCallback = null;
	}

	/**
	 * Reset Zoe Video list and reload all visible Zoe video.
	 */
	public void resetZoePlayer() {
		// Only one reset runs until mNextRunnable runs again; stop detaches the current video,
		// then forceRePlay forgets the range and the played indices.
		if (true == mIsPlayListCreated) {
			if (DEBUG) Log.d(TAG, "[refreshZoePlayer]");
			stop();
			forceRePlay();
			mIsPlayListCreated = false;
		}
	}

	/**
	 * Sets the threshold to determined whether the visible area is covered enough
	 * to count into play list.
	 * @param threshold   The visible area range is from 0.0 to 1.0.
	 */
	public void setCoveredItemThreshold(float threshold) {
		// Accepts values in (0, 1]; for example 0 or 1.5 is logged and the previous threshold, 0.8
		// by default, stays.
		if (threshold > 0 && threshold <= 1.0) {
			mCoveredThreshold = threshold;
		} else {
			Log.w2(TAG, "[setCoveredItemThreshold] Threshold value incorrect. ", threshold);
		}
	}


	/**
	 * Clears the cached range and played indices first so mNextRunnable rebuilds the list and may
	 * replay items that already played.
	 */
	public void forceRePlay() {
		resetZoeVisibleRange();
		play(true);
	}

	public void play() {
		play(false);
	}

	/**
	 * isNext asks for the next item; with isNext false, mPlayingIndex 7 and
	 * mShouldContinuePlayingInRange true, nothing is posted and item 7 keeps playing.
	 */
	final void play(boolean isNext) {
		// Cancels any pending run so at most one mNextRunnable is queued.
		removeNextRunnable();

		boolean shouldPlayNext = isNext || mPlayingIndex == -1  ;
		if (true == shouldPlayNext || true != mShouldContinuePlayingInRange) {
			mShouldContinuePlayingInRange = false;
			if (mHandler != null) {
				// Drops a pending timeout from the previous video so it cannot stop the next one.
				mHandler.removeCallbacks(mStopPlayRunnable);
				mHandler.post(mNextRunnable);
			}
		}
	}

	private void removeNextRunnable() {
		if (mHandler != null) {
			mHandler.removeCallbacks(mNextRunnable);
		}
	}

	/**
	 * Runs on mHandler from mNextRunnable; it only prepares the view, and the actual start happens
	 * later in startPlayZoeVideo once the surface exists.
	 */
	final void doPlay() {
		if (mZoePlayerCallback == null || mPlayList == null || mPlayerManager == null || mContext == null || true == mIsPauseZoeVideo)
			return;
		int playCandidate = -1;
		int count = mPlayList.length;
		// Each pass takes the first usable entry and marks it -1, so the loop ends after at most
		// count passes. Example: [4,5,3] with 4 not downloaded and 5 already played: pass 1 takes
		// 5 and repeats, pass 2 takes 3, leaving [4,-1,-1].
		do {
			if (DEBUG) dumpPlayList();
			// Reset playCandidate
			playCandidate = -1;
			for (int i = 0; i < count; i++) {
				if (mPlayList[i] == -1)
					continue;
				CacheFeedItem data = mZoePlayerCallback.getMediaAt(mPlayList[i]);
				if (DEBUG) dumpCacheFeedItem(data, mPlayList[i]);
				String path = null;
				boolean isPathInvalidate = true;
				if (data != null) {
					path = data.getPath();
					// A feed type 0 item with no path is not downloaded yet; it is skipped but
					// stays in mPlayList, so a later pass can take it once a path exists.
					if (data.getFeedType() == 0 && (path == null || path.equals(""))) {
						isPathInvalidate = false;
						if (DEBUG) Log.w2(TAG, "[doPlay] dataPath in index(", mPlayList[i], ")is ", path,
								", not downloaded");
					}
				}
				if (isPathInvalidate) {
					playCandidate = mPlayList[i];
					// Set play list as playing
					mPlayList[i] = -1;
					break;// break for loop
				}
			}
		} while (playCandidate != -1 && mBooleanPlayedList.get(playCandidate, false));

		if (playCandidate != -1) {
			if (DEBUG) Log.d2(TAG, "[doPlay] playCandidate ", playCandidate);
			CacheFeedItem data = mZoePlayerCallback.getMediaAt(playCandidate);
			// The item is fetched again because the list may have changed since the scan; a
			// missing one is already marked -1, so play(true) moves on.
			if (data == null) {
				Log.w2(TAG, "[doPlay] Data is null, ", playCandidate);
				play(true);// playList.get(playCandidate) remove from list, so play next.
				return;
			}
			// feed type 0 is played as Zoe, 1 as Zero editing
			int type = data.getFeedType();
			// A feed type other than 0 or 1 keeps the manager and mode of the previous item.
			if (type == 0) {
				mPlayerManager = mPlayerManagerZoe;
				mMode = Mode.ZOE;
			} else if (type == 1) {
				mPlayerManager = mPlayerManagerZero;
				mMode = Mode.ZEROEDITING;
			}

			String path = "", dataPath = "";
			String collaborate_id = "";
			String share_id = "";
			String page_name = "";
			// Any exception from the item getters skips this item and plays the next one.
			try {
				path = data.getPath();
				dataPath = data.getPath();
				collaborate_id = data.getCollaborateId();
				share_id = data.getShareId();
				page_name = data.getPageName();

			} catch (Exception e) {
				Log.w2(TAG, "[doPlay] Get values error. ", e.getMessage());
				play(true);
				return;
			}

			// Feed type 0 needs a downloaded path and feed type 1 a project id; without them the
			// item is dropped and the next one is tried.
			if (type == 0) {
				if (dataPath == null || dataPath.equals("")) {
					if (DEBUG) Log.w2(TAG, "[doPlay] dataPath in index(", playCandidate, ")is ", dataPath,
							", not downloaded");
					play(true);
					return; // play next
				}
			} else if (type == 1) {
				String projectID = data.getProjectID();
				if (projectID == null || projectID.equals("")) {
					if (DEBUG) Log.w(TAG, "[doPlay] project id is null. Play next. ");
					play(true);
					return;
				}
			}

			mPlayedList.add(path);

			boolean needCenterCrop = false;
			// CENTER and CENTERXY both turn center crop on; NONE leaves it off.
			switch (mCropType) {
			case NONE:
				break;
			case CENTER:
			case CENTERXY:
				needCenterCrop = true;
				break;
			default:
				break;
			}
			// One item object is reused for every video, so its fields always describe the latest
			// candidate.
			if (mZoeVideoItem == null) {
				mZoeVideoItem = new ZoeVideoGridItem();
			}
			mZoeVideoItem.enableCenterCrop(needCenterCrop);
			mZoeVideoItem.setDataPath(dataPath);
			mZoeVideoItem.setItemIndex(playCandidate);

			mZoeVideoItem.setCollaborateId(collaborate_id);
			mZoeVideoItem.setShareId(share_id);
			mZoeVideoItem.setPageName(page_name);

			// Only one TextureView is attached at a time; the old one is detached and its
			// thumbnail shown again before the new one is added.
			removeTextureViewFromParent();
			// create a TextureView dynamically.
			mTextureView = new TextureView(mContext);
			mTextureView.setSurfaceTextureListener(mZoeSurfaceTextureListener);
			mTextureView.setId(R.id.zoe_surface);
			ViewGroup cellViewGroup = mZoePlayerCallback.getZoeViewGroup(playCandidate);
			if (cellViewGroup != null) {
				cellViewGroup.addView(mTextureView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				// find thumb ImageView for hiding action
				ViewGroup parentView = (ViewGroup) cellViewGroup.getParent();
				if (parentView != null) {
					mThumbImageView = (ImageView) parentView.findViewById(R.id.image_fg);
					if (mThumbImageView != null) {
						mThumbImageViewIsVisible = true;
					}
				}
			} else {
				// Without a cell to hold the view the item cannot show, so the next one is tried.
				Log.w(TAG, "[doPlay] cellViewGroup is null");
				play(true); // play next if can't get TextureViewGroup
			}
		} else {
			// With every entry taken or unusable, the play list is finished.
			if (DEBUG) Log.d(TAG, "[doPlay] No Zoe Video candidate to play");
			if (mPlaybackListener != null) {
				mPlaybackListener.onPlayListFinish();
			}
		}
	}

	/**
	 * The callback function is used for TextureViewListener.
	 */
	public void startPlayZoeVideo(SurfaceTexture surface) {
		// Called from onSurfaceTextureAvailable; if the current manager cannot be set up on this
		// surface, the item is abandoned and the next one tried.
		if (mPlayerManager == null || mZoeVideoItem == null || true == mIsPauseZoeVideo)
			return;
		if (DEBUG) Log.d(TAG, "[startPlayZoeVideo] +");
		if (!mPlayerManager.init(mTextureView, surface, mZoeVideoItem)) {
			Log.w(TAG, "[startPlayZoeVideo] init failed. Play next.");
			play(true);
			return;
		}
		boolean ret = false;
		// Zoe mode passes the share details to the manager before playing the file at the item's
		// path.
		if (mMode == Mode.ZOE) {
			String dataPath = mZoeVideoItem.getDataPath();
			String collaborate_id = mZoeVideoItem.getCollaborateId();
			String share_id = mZoeVideoItem.getShareId();
			String page_name = mZoeVideoItem.getPageName();

			mPlayerManager.setBiInfo(collaborate_id, share_id, page_name);

			ret = mPlayerManager.PlayVideo(dataPath);
		} else if (mMode  == Mode.ZEROEDITING) {
			CacheFeedItem data = null;
			// The item is fetched again by index, because only the path and share details are kept
			// in mZoeVideoItem.
			if (mZoePlayerCallback != null) data = mZoePlayerCallback.getMediaAt(mZoeVideoItem.getItemIndex());
			if (data == null) {
				Log.w(TAG, "[startPlayZoeVideo] Not event collection. Play next. ");
				play(true);
				return;
			}
			// Builds the preset bundle: a collection bundle with the project id, the item's SQL
			// where clause, the current time and the external MediaStore files URI, plus the
			// item's VH bundle and its theme id when there is one.
			Bundle presetBundle = new Bundle();
			Bundle collectionBundle = new Bundle();
			Bundle whereParamsBundle = new Bundle();
			Bundle vhBundle = data.getVHBundle();
			whereParamsBundle.putString("key_files_where", data.getSQLWhere());
			collectionBundle.putString("bkey_collection_id", data.getProjectID());
			collectionBundle.putBundle("bkey_collection_where_params", whereParamsBundle);
			collectionBundle.putLong("bkey_collection_time", System.currentTimeMillis());
			collectionBundle.putParcelable("LOAD_MEDIA_PROVIDER_URI", MediaStore.Files.getContentUri("external"));
			presetBundle.putParcelable("key_bundle_collection", collectionBundle);
			presetBundle.putBundle(VH_BUNDLE, vhBundle);
			String zeroThemeId = data.getThemeID();
			if (zeroThemeId != null) {
				presetBundle.putString("theme_id", zeroThemeId);
			}
			presetBundle.putParcelable("LOAD_MEDIA_PROVIDER_URI", MediaStore.Files.getContentUri("external"));
			ret = mPlayerManager.playZeroVideo(presetBundle);
		}
		// Recorded even when ret is false; updateVisibleRange and play(false) rely on it to know
		// what is playing.
		mPlayingIndex = mZoeVideoItem.getItemIndex();
		if (DEBUG) Log.d2(TAG, "[startPlayZoeVideo] Video play success ", ret);
	}

	/**
	 * Sorts playList in place by the ratio at the same position, largest first and lower index on
	 * ties; lists of length 1 or of different lengths are left as they are.
	 */
	final void reOrderPlayList(int[] playList, ArrayList<Float> visibleRatioList) {
		if (playList == null || visibleRatioList == null) {
			return;
		}
		int playListCount = playList.length;
		int visibleRatioListCount = visibleRatioList.size();
		if (playListCount == 1 || visibleRatioListCount == 1 || playListCount != visibleRatioListCount) {
			if (DEBUG) {
				Log.w2(TAG, "[reOrderPlayList] invalidate size. playListCount:", playListCount, " visibleRatioListCount:",
						visibleRatioListCount);
			}
			// Do nothing
			return;
		}

		ArrayList<PlayItemWithVisibleRatio> list = new ArrayList<PlayItemWithVisibleRatio>();
		for (int i = 0; i < playListCount; i++) {
			list.add(new PlayItemWithVisibleRatio(playList[i], visibleRatioList.get(i)));
		}
		// Example: pairs (3,0.5), (4,1.0), (5,0.9) sort to 4, 5, 3 through
		// PlayItemWithVisibleRatio.compareTo.
		Collections.sort(list);
		for (int i = 0; i < playListCount; i++) {
			playList[i] = list.get(i).mIndex;
		}
	}

	/**
	 * Clear all cached ImageView objects in ImageView pool.
	 */
	public void clearAttachedImageView() {
		// Requires init, since the pool is created there and set to null by deinit.
		for (int i = 0; i < mImageViewPool.size(); i++) {
			ImageView image = mImageViewPool.valueAt(i);
			if (image != null) {
				ViewGroup parentView = (ViewGroup) image.getParent();
				if (parentView != null) {
					// A detached image is emptied, the cell's thumbnail is shown again and the
					// view is kept in the recycler; one without a parent is only emptied and not
					// recycled.
					parentView.removeView(image);
					image.setImageBitmap(null);
					// recover foreground("image_fg") Image
					ImageView thumbImage = (ImageView) parentView.findViewById(R.id.image_fg);
					if (thumbImage != null) {
						thumbImage.setVisibility(View.VISIBLE);
					}
					mImageViewRecycler.push(image);
				} else {
					image.setImageBitmap(null);
					Log.w(TAG, "[clearAttachedImageView] can't get parent.");
				}
			}
		}
		// The pool is empty afterwards whatever branch each entry took.
		mImageViewPool.clear();
	}

	/**
	 * Copies the current video frame into the cell's zoe_lastframe image and hides image_fg, so
	 * the cell keeps the last frame after the TextureView is removed.
	 */
	final void captureLastScreen() {
		// Zero editing mode never captures, and neither does a player without a context.
		if (mMode == Mode.ZEROEDITING || mContext == null) {
			// Do not capture for Zero
			return;
		}
		if (mTextureView != null) {
			ViewGroup parent = null;
			parent = (ViewGroup) mTextureView.getParent();

			if (parent == null || mZoeVideoItem == null) {
				return;
			}

			Bitmap bitmap = mTextureView.getBitmap();
			if (bitmap != null) {

				ImageView targetImageView = (ImageView) parent.findViewById(R.id.zoe_lastframe);
				if (targetImageView != null) {
					ImageView foregroundImage = (ImageView) parent.findViewById(R.id.image_fg);
					if (foregroundImage != null) {
						foregroundImage.setVisibility(View.INVISIBLE);
					}
					targetImageView.setImageBitmap(bitmap);
				}

			}
		}
	}

        /**
         * Detaches the current TextureView and shows the thumbnail again; the flag in myBoolean
         * then tells onZoeVideoBeforeStop, which waits on another thread, that removal is done.
         */
        final void removeTextureViewFromParent(MyBooleanObject myBoolean) {
                if (DEBUG)
                        Log.d(TAG, "[removeTextureViewFromParent] + ");
                if (mTextureView != null) {
                        if (mTextureView.getParent() != null) {
                                ViewGroup parentView = (ViewGroup) mTextureView.getParent();
                                parentView.removeView(mTextureView);
                        }
                }
                if (mThumbImageView != null) {
                        mThumbImageView.setVisibility(View.VISIBLE);
                        mThumbImageViewIsVisible = true;
                        mThumbImageView = null;
                }
                mTextureView = null;

                // For #9674, wait for TextureView to be removed.
                if(myBoolean != null){
                        myBoolean.bool = true;
                }
                if (DEBUG)
                        Log.d(TAG, "[removeTextureViewFromParent] - ");
        }

        final void removeTextureViewFromParent() {
                removeTextureViewFromParent(null);
        }

	/**
	 * Stops a previously playing Zoe/Zero video if needed.
	 * @param isForce  True for stopping immediately when it's Zoe. ZeroVideoManager will stop video when needed regardless of isForce value.
	 */
	public void stop(boolean isForce) {
		// Does nothing before init or after deinit, when no manager is current.
		if (mPlayerManager == null) {
			return;
		}

		if (DEBUG) {
			Log.d2(TAG, "[stop] ", isForce);
		}
		// Clearing the index first means a later play(false) is not held back by
		// mShouldContinuePlayingInRange.
		mPlayingIndex = -1;
		removeTextureViewFromParent();
		removeNextRunnable();
		// Remove stop play runnable.
		if (mHandler != null) {
			mHandler.removeCallbacks(mStopPlayRunnable);
		}
		if (mPlayerManager != null) {
			// always pass true to ZeroVideoManager
			boolean bStop = (mMode == Mode.ZEROEDITING) ? true : isForce;
			mPlayerManager.StopVideo(bStop);
		}
	}

	/**
	 * Stops a previously playing Zoe/Zero video. <br>
     * It's Zoe will stop immediately.
	 */
	public void stop() {
		stop(true);
	}

	/**
	 * Simulate the call of onPause.<br>
     * It's will stop playing Zoe/Zero video then prepare to pause the playing presentation.
	 */
	public void pause() {
		// Stops only on the first call; the Zero listener is unlocked on every call, even when
		// already paused.
		if (DEBUG) {
			Log.d(TAG, "[onPause] ");
		}
		if (false == mIsPauseZoeVideo) {
			mIsPauseZoeVideo = true;
			stop(true);
		}
		// Remove Zero region listener
		if (mPlayerManagerZero != null
				&& mPlayerManagerZero instanceof ZeroVideoManager) {
			((ZeroVideoManager) mPlayerManagerZero).unLockListenerType();
		}
	}

	/**
	 * Simulate the callback of onResume.<br>
	 * It's will replays Zoe/Zero video.
	 */
	public void resume() {
		// Replays only when coming out of pause, forgetting the old range and played indices; the
		// Zero listener is locked on every call.
		if (DEBUG) {
			Log.d(TAG, "[onResume] ");
		}
		if (true == mIsPauseZoeVideo) {
			mIsPauseZoeVideo = false;
			forceRePlay();
		}
		// Add Zero region listener
		if (mPlayerManagerZero != null
				&& mPlayerManagerZero instanceof ZeroVideoManager) {
			((ZeroVideoManager) mPlayerManagerZero).lockListenerType(this, mContext);
		}
	}

	/**
	 * The callback's array holds first and last visible index in [0] and [1], the range bounds in
	 * [2] and [3] and ratios from [4] on. Returns false only when the range is unchanged and
	 * mZoeList exists, telling the caller to reuse it.
	 */
	public boolean updateVisibleRange() {
		if (mZoePlayerCallback == null) {
			return true;
		}

		float visibleRange[] = mZoePlayerCallback.getVisibleRange(mCoveredThreshold);
		if (visibleRange == null) {
			Log.w(TAG, "[updateVisibleRange] Visible range is null");
			return true;
		}

		// Example: {5, 2, ...} or {-1, 3, ...} is rejected; true is returned while the stored
		// range stays as it was.
		if (visibleRange[0] > visibleRange[1] || visibleRange[0] < 0) {
			Log.w2(TAG, "[updateVisibleRange] Visible range incorrect. firstIdx ", visibleRange[0], ", lastIdx ",
					visibleRange[1]);
			return true;
		}

		int newFirstVisibleIndex = (int) visibleRange[0];
		int newLastVisibleIndex = (int) visibleRange[1];
		int rangeFrom = (int) visibleRange[2];
		int rangeTo = (int) visibleRange[3];

		// Example: with bounds 1..6 and item 7 playing, stop(false) ends it; with item 4 playing,
		// it is allowed to continue.
		if(mPlayingIndex != -1 && rangeFrom <= rangeTo && rangeFrom >= 0){

			if(mPlayingIndex >= rangeFrom && mPlayingIndex <= rangeTo){
				mShouldContinuePlayingInRange = true;
			}else{
				mShouldContinuePlayingInRange = false;
				stop(false);
			}
		}

		if (mZoeList != null && mFirstVisibleIdx == newFirstVisibleIndex && mLastVisibleIdx == newLastVisibleIndex) {
			return false;
		}
		if (DEBUG)
			dumpVisibleRange(visibleRange);
		// Dropping the list makes getZoesInVisibleRange build a new object, which mNextRunnable
		// then treats as changed.
		if (mZoeList != null) {
			mZoeList.clear();
			mZoeList = null;
		}
		mFirstVisibleIdx = newFirstVisibleIndex;
		mLastVisibleIdx = newLastVisibleIndex;
		mVisibleRatioList.clear();
		// The ratios replace the old ones only when the range changed.
		for (int ix=4; ix<visibleRange.length; ix++) {
			mVisibleRatioList.add(visibleRange[ix]);
		}

		// With bad bounds the played indices are not pruned, but the range still counts as
		// changed.
		if (rangeFrom > rangeTo || rangeFrom < 0 || mBooleanPlayedList == null) {
			return true;
		}

		// Remove unused data
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int i = 0, size = mBooleanPlayedList.size(); i < size; i++) {
			int keyValue = mBooleanPlayedList.keyAt(i);
			if (keyValue < rangeFrom || keyValue > rangeTo) {
				list.add(keyValue);
			}
		}
		for (int key : list) {
			mBooleanPlayedList.delete(key);
		}
		return true;
	}

	/**
	 * Setting both indices to -1 makes the next updateVisibleRange see a change and rebuild the
	 * list.
	 */
	private void resetZoeVisibleRange() {
		mLastVisibleIdx = -1;
		mFirstVisibleIdx = -1;

		if (mBooleanPlayedList != null) {
			mBooleanPlayedList.clear();
		}
	}

	/**
	 * Returns the cached list when the range is unchanged, otherwise a new index-to-path map for
	 * every non-null item from first to last. Returns null for an unknown range, no items or a
	 * failing getPath.
	 */
	final SparseArray<String> getZoesInVisibleRange() {
		SparseArray<String> retVal = null;
		if (mZoePlayerCallback != null) {

			if (updateVisibleRange() == false && mZoeList != null) {
				return mZoeList;
			}

			if (mFirstVisibleIdx == -1 || mLastVisibleIdx == -1) {
				Log.w2(TAG, "[getZoesInVisibleRange] Visible range incorrect. ", mFirstVisibleIdx, " ~ ", mLastVisibleIdx);
				return null;
			}

			SparseArray<String> listInVisibleRange = new SparseArray<String>();

			for (int i = mFirstVisibleIdx; i <= mLastVisibleIdx; i++) {
				CacheFeedItem item = mZoePlayerCallback.getMediaAt(i);
				if (item == null) {
					if (DEBUG)
						Log.d2(TAG, "[getZoesInVisibleRange] Item is null, index ", i);
					continue;
				}
				try {
					listInVisibleRange.put(i, item.getPath());
				} catch (Exception e) {
					Log.w2(TAG, "[getZoesInVisibleRange] ", e.getMessage());
					return null;
				}
			}
			if (listInVisibleRange.size() == 0) {
				listInVisibleRange = null;
			}
			retVal = listInVisibleRange;
		}

		return retVal;
	}

	/**
	 * Indicates the new index of the current video.<br>
	 * Should be called when the video index is changed by something like a swipe event.
	 * @param videoIndex    The Zoe/Zero video index that is changing.
	 */
	public void onVideoUpdate(int videoIndex) {
		// Only negative indices are rejected; the index itself is not stored, and the posted
		// runnable decides whether to play.
		if (videoIndex < 0 || true == mIsPauseZoeVideo) {
			return;
		}

		if (DEBUG) {
            Log.d2(TAG, "[onVideoUpdate] index: ", videoIndex, " --------- play");
		}

		if (mHandler != null) {
			// Removing before posting keeps at most one update queued, so quick successive changes
			// give one play.
			mHandler.removeCallbacks(mVideoUpdateRunnable);
			mHandler.post(mVideoUpdateRunnable);
		}
	}

	/**
	 * The first four entries are indices and bounds, so they print as ints; the ratios print as
	 * floats.
	 */
	private void dumpVisibleRange(float[] visibleRange) {
		if (visibleRange == null || DEBUG == false) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("[dumpVisibleRange] ");
		for (int i=0; i<visibleRange.length; i++) {
			if (i<4) {
				sb.append((int)visibleRange[i]);
			} else {
				sb.append(visibleRange[i]);
			}
			sb.append(", ");
		}
		Log.d(TAG, sb.toString());
	}

	private void dumpCacheFeedItem(CacheFeedItem data, int index) {
		if (DEBUG == false)
			return;
		StringBuilder sb = new StringBuilder();
		sb.append("[dumpCacheFeedItem] ");
		sb.append(index);
		sb.append(":");
		sb.append(data);
		if (data != null) {
			sb.append(" Path:");
			sb.append(data.getPath());
			sb.append(" Type:");
			sb.append(data.getFeedType());
			sb.append(" ProjectID:");
			sb.append(data.getProjectID());
			sb.append(" ThemeID:");
			sb.append(data.getThemeID());
		}
		Log.d(TAG, sb.toString());
	}

	private void dumpPlayList() {
		if (DEBUG == false || mPlayList == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("[dumpPlayList] mPlayList");
		sb.append(mPlayList);
		for (int i = 0; i < mPlayList.length; i++) {
			sb.append(", ");
			sb.append(mPlayList[i]);
		}
		sb.append(", mBooleanPlayedList ");
		sb.append(mBooleanPlayedList);
		Log.d(TAG, sb.toString());
	}

	/**
	 * Posted with mMaxTimeMillis delay by onZoeVideoStart, and ends the current video as if it had
	 * completed.
	 */
	Runnable mStopPlayRunnable = new Runnable() {
		@Override
		public void run() {
			if (DEBUG) Log.d(TAG, "mStopPlayRunnable run");
			if (mPlayerManager != null) {
				mPlayerManager.StopVideoAsCompletion();
			}
		}
	};

	/**
	 * Starts the next item only when no TextureView is attached, so an update during playback or
	 * while a view is being set up is ignored.
	 */
	private Runnable mVideoUpdateRunnable = new Runnable() {
		@Override
		public void run() {
			if (mTextureView != null) {
				return;
			}
			if (DEBUG) Log.d(TAG, "[mVideoUpdateRunnable] trigger play");
			play(true);
		}
	};

	/**
	 * The crop type of the Zoe video.<br>
	 * CENTER and CENTERXY are the same.<br>
	 */
	public enum CropType{
		NONE,
		CENTER,
		CENTERXY;
	}

	/**
	 * The mode of current playing video.<br>
	 */
	public enum Mode{
		/** Zoe video. */
		ZOE,
		/** Zero video. */
		ZEROEDITING;
	}

	/**
	 * This is for thread synchronization.
	 */
	class MyBooleanObject{
		public boolean bool = false;
	}

	/**
	 * This class is for comparing the ranking of each playable Zoe video according to
	 * the attributes of the item index and the ratio of its visible range to whole screen.<br>
	 * Items are sorted by the visibleRatio, larger first, then by index.
	 */
	class PlayItemWithVisibleRatio implements Comparable<PlayItemWithVisibleRatio> {
		int mIndex;
		float mRatio;

		public PlayItemWithVisibleRatio(int index, float ratio) {
			mIndex = index;
			mRatio = ratio;
		}

		@Override
		public int compareTo(PlayItemWithVisibleRatio another) {
			int retVal = -1;
			int anotherIndex = another.mIndex;
			float anotherRatio = another.mRatio;

			if (Float.compare(mRatio, anotherRatio) > 0) {
				// bigger
				retVal = -1;
			} else if(Float.compare(mRatio, anotherRatio) < 0) {
				// smaller
				retVal = 1;
			} else {
				// equal
				if (mIndex < anotherIndex) {
					retVal = -1;
				} else if (mIndex > anotherIndex) {
					retVal = 1;
				} else {
					// equal
					retVal = 0;
				}
			}
			return retVal;
		}

	}

	/**
	 *  For playing ZoeVideo.
	 */
	class ZoeSurfaceTextureListener implements TextureView.SurfaceTextureListener {

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, final int width, final int height) {
			if (DEBUG) {
				Log.d2(TAG, "[onSurfaceTextureAvailable]+ ", surface != null ? surface.hashCode() : 0, ",w=", width,
						",h=", height);
			}
			// The crop size is the view size; the view starts fully transparent until
			// onZoeVideoStart sets alpha back to 1, and a zero size or missing item skips to the
			// next.
			if (mZoeVideoItem != null && width > 0 && height > 0) {
				mZoeVideoItem.setCropW(width);
				mZoeVideoItem.setCropH(height);
				if (mTextureView != null) {
					mTextureView.setAlpha(0);
				}
				startPlayZoeVideo(surface);
			} else {
				Log.w(TAG, "[onSurfaceTextureAvailable] ZoeVideoItem is null or incorrect size.");
				play(true);
			}
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			if (DEBUG) {
				Log.d2(TAG, "[onSurfaceTextureDestroyed]- ", surface == null ? 0 : surface.hashCode(), " is destroyed.");
			}
			// Returning true lets the TextureView release its SurfaceTexture in Zero editing mode;
			// returning false in Zoe mode leaves the release to other code.
			if (mMode != Mode.ZOE) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, final int height) {
			if (DEBUG) Log.d2(TAG, "[onSurfaceTextureSizeChanged] w=", width, ",h=", height);
			// With a valid size the crop is updated and the manager recomputes its UV setup for
			// the new width and height.
			if (mPlayerManager == null || mZoeVideoItem == null || width <= 0 || height <= 0) {
				Log.w(TAG, "[onSurfaceTextureSizeChanged] ZoeVideoItem is null or incorrect size.");
			} else {
				mZoeVideoItem.setCropW(width);
				mZoeVideoItem.setCropH(height);
				mPlayerManager.update2DUVSetup(width, height);
			}
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
			// Runs on every frame, but the flag makes it hide the thumbnail only once per attached
			// view.
			if (mThumbImageView != null && mThumbImageViewIsVisible) {
				mThumbImageView.setVisibility(View.INVISIBLE);
				mThumbImageViewIsVisible = false;
			}
		}
	}

	/**
	 * This class contains the data that used to store and get information about
	 * the Zoe video that are available for playback.<br>
	 */
	class ZoeVideoGridItem implements ZoeVideoItem{
		private boolean mIsCenterCrop = false;
		private String mDataPath = null;
		private int mCropW = -1;
		private int mCropH = -1;
		private int mItemIndex = -1;
		private String mCollaborateId = null;
		private String mShareId = null;
		private String mPageName = null;

		public void setShareId(String shareId) {
			mShareId = shareId;
		}

		public void setCollaborateId(String collaborateId) {
			mCollaborateId = collaborateId;
		}
		public void setPageName(String PageName) {
			mPageName = PageName;
		}
		public String getShareId() {
			return mShareId;
		}

		public String getCollaborateId() {
			return mCollaborateId;
		}
		public String getPageName() {
			return mPageName;
		}

		public void setDataPath(String dataPath) {
			mDataPath = dataPath;
		}

		public void enableCenterCrop(boolean bEnable) {
			mIsCenterCrop = bEnable;
		}

		public void setCropW(int width) {
			mCropW = width;
		}

		public void setCropH(int height) {
			mCropH = height;
		}

		public void setItemIndex(int index) {
			mItemIndex = index;
		}

		public int getItemIndex() {
			return mItemIndex;
		}

		@Override
		public boolean needZoeCenterCrop() {
			return mIsCenterCrop;
		}

		@Override
		public boolean needZoeMute() {
			return mIsMute;
		}

		public String getDataPath() {
			return mDataPath;
		}

		@Override
		public int getCropW() {
			return mCropW;
		}

		@Override
		public int getCropH() {
			return mCropH;
		}
	}

	/**
	 * Manager events: view changes are posted to mHandler, while played-index tracking and moving
	 * to the next item happen in the calling thread.
	 */
	class ZoeVideoManagerCallback implements ZoeVideoPlaybackCallback{
		private static final String TAG = "ZoeVideoManagerCallback";
		/**
		 * Set by onTextureViewRemovalInterrupt to end the wait in onZoeVideoBeforeStop early.
		 */
		private boolean mIsTextureViewRemoved = false;

		@Override
		public void onZoeVideoStart() {
			// Makes the view visible once playback has started and, when a timeout is set,
			// restarts its countdown.
			final Handler handler = mHandler;
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (mTextureView != null) {
							mTextureView.setAlpha(1f);
						}
					}
				});
				if (mMaxTimeMillis > 0) {
					handler.removeCallbacks(mStopPlayRunnable);
					handler.postDelayed(mStopPlayRunnable, mMaxTimeMillis);
				}
			}
		}

		@Override
		public void onZoeVideoBeforeStop(final boolean isError) {
			if (DEBUG) Log.d(TAG, "[onZoeVideoBeforeStop] + ");
			final Handler handler = mHandler;
			if (handler != null) {
				// Only Zoe mode cancels the timeout here; in Zero editing mode it stays until
				// onZoeVideoStopped or onZoeVideoError.
				if (mMode == Mode.ZOE) handler.removeCallbacks(mStopPlayRunnable);
			}

			final MyBooleanObject object = new MyBooleanObject();
			object.bool = false;

			final Runnable textureVeiwRemovalRunnable = new Runnable() {
				@Override
				public void run() {
					// After an error no last frame is kept, so the cell falls back to its
					// thumbnail.
					if (!isError)	{
						captureLastScreen();
					}
					removeTextureViewFromParent(object);
				}
			};

			mIsTextureViewRemoved = false;
			// With no view to remove or no handler to run on, there is nothing to wait for.
			if (handler != null && mTextureView != null ) {
				handler.post(textureVeiwRemovalRunnable);
			} else {
				if (DEBUG) Log.w(TAG, "[onZoeVideoBeforeStop] Handler is null!");
				object.bool = true;
			}

			// For #9674, prevent threads conflict
			int counter = 0;
			while (object.bool == false && !mIsTextureViewRemoved){
				counter++;
				// Polls every 10 ms and logs every 300 polls, about every 3 seconds of waiting.
				if (counter % 300 == 0) {
					Log.w2(TAG, "[onZoeVideoBeforeStop]For #9674, waiting for TextureView to be detached, counter = ", counter);
				}
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// If the wait ended by interrupt, the queued removal is withdrawn so it cannot later
			// remove a view attached for the next item.
			if (mIsTextureViewRemoved && handler != null) {
				handler.removeCallbacks(textureVeiwRemovalRunnable);
			}

			mIsTextureViewRemoved = false;
			if (DEBUG) Log.d2(TAG, "[onZoeVideoBeforeStop] - , counter = ", counter);
		}

		@Override
		public void onZoeVideoStopped() {
			final Handler handler = mHandler;
			if (handler != null) {
				if (mMode == Mode.ZOE) {
					handler.removeCallbacks(mStopPlayRunnable);
				} else if (mMode == Mode.ZEROEDITING) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							removeTextureViewFromParent();
						}
					});
				}
			}
			if (mZoeVideoItem != null) {
				int playedItemIndex = mZoeVideoItem.getItemIndex();
				mBooleanPlayedList.put(playedItemIndex, true);
				if (DEBUG) Log.d2(TAG, "[onZoeVideoStopped] Add playedItem index ", playedItemIndex);
			}
			if (!mIsPauseZoeVideo) {
				if (DEBUG) Log.d(TAG, "[onZoeVideoStopped] Next ");
				mPlayingIndex = -1;
				play(true);
			}
		}

		@Override
		public void onZoeVideoError() {
			final Handler handler = mHandler;
			if (handler != null) {
				if (mMode == Mode.ZOE) {
					handler.removeCallbacks(mStopPlayRunnable);
				} else if (mMode == Mode.ZEROEDITING) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							removeTextureViewFromParent();
						}
					});
				}
			}
			if (!mIsPauseZoeVideo) {
				if (DEBUG) Log.d(TAG, "[onZoeVideoError] Try to Play Next ");
				mPlayingIndex = -1;
				play(true);
			}
		}

		@Override
		public void onTextureViewRemovalInterrupt() {
			if (DEBUG) Log.d(TAG, "[onTextureViewRemovalInterrupt]" + "TextureView should have been removed.");
			// The manager reports the view already gone, which ends the wait in
			// onZoeVideoBeforeStop.
			mIsTextureViewRemoved = true;
		}

		@Override
		public void onZoeVideoUVSetup(final float scaleX, final float scaleY) {
			Handler handler = mHandler;
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (mTextureView != null && mZoeVideoItem != null) {
							Matrix matrix = new Matrix();
							matrix.reset();
							matrix.preScale(scaleX, scaleY, mZoeVideoItem.getCropW() / 2.0f, mZoeVideoItem.getCropH() / 2.0f);
							mTextureView.setTransform(matrix);
						} else {
							Log.e(TAG, "[onZoeVideoUVSetup] TextureView or ZoeVideoItem is null.");
						}
					}
				});
			}
		}
	}
}
