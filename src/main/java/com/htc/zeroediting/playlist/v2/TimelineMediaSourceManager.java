/*
 * Builds a video-editor playlist by assigning media items to script segments. The constructor
 * turns feed items into a capped list of media source units, prepare() derives free still images
 * and sets up the special-order and timeline groups, and each process() call fills one batch of
 * segments. For each segment, process() tries a placeholder first cut, then a special-order first
 * or last cut, then the timeline groups through getMediaItemByOrder, which walks sub-groups in a
 * fixed priority and hands units to addMediaDataFromMSUList and addMediaDataList2D to create
 * items. Between calls it keeps a first-batch flag, the type and size of the last cut, and the
 * shortfall of dual-lens effect cuts.
 */
package com.htc.zeroediting.playlist.v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.android.media.videoeditor.MediaItem;
import com.htc.assetsloader.LocalImageVideoAssetsLoader.FeedItem;
import com.htc.zeroediting.ZeroTheme;
import com.htc.zeroediting.framework.HtcMediaImageItem;
import com.htc.zeroediting.framework.HtcMediaVideoItem;
import com.htc.zeroediting.framework.HtcVideoEditorImpl;
import com.htc.zeroediting.playlist.common.MediaSourceUnit;
import com.htc.zeroediting.playlist.common.MediaSourceUnitGroup;
import com.htc.zeroediting.playlist.common.MediaSourceUtil;
import com.htc.zeroediting.script.control.MediaSegment;
import com.htc.zeroediting.service.ApiService;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class TimelineMediaSourceManager {
    private static final String LOGTAG = "TimelineMediaSourceManager";
    private static final int LONG_DURATION = 15;
    private static final int MEDIUM_DURATION = 10;
    /**
     * Return codes of getMediaItemByOrder. process removes the top timeline group only on
     * RETURN_ADD_MEDIA_SUCCESS, so a cut taken from the free image group leaves the current group
     * in place for the next segment.
     */
    private static final int RETURN_ADD_MEDIA_FAIL = 0;
    private static final int RETURN_ADD_MEDIA_SUCCESS = 1;
    private static final int RETURN_ADD_MEDIA_SUCCESS_FROM_FREE_GROUP = 2;
    /**
     * One random source shared by segment order, unit selection and fake effect choice; the
     * constructor assigns a new instance.
     */
    private Random mRnd = null;
    private final Context mContext;
    private final HtcVideoEditorImpl mVideoEditor;
    /**
     * Feed items the playlist may draw from, filled once in the constructor; it is never empty
     * after construction because the constructor throws otherwise.
     */
    private final ArrayList<FeedItem> mBucketList;
    /**
     * Cover feed items keyed by link, used only to flag matching units as covers; null when no
     * cover list was given, so every lookup checks for null first.
     */
    private final HashMap<String, FeedItem> mCoverHT;
    private final ZeroTheme mZeroTheme;
    /**
     * Effect codes that can stand in for a dual-lens effect. Created in prepare();
     * randSelectFakeDuoEffect removes theme-excluded codes from it, and those removals last until
     * the next prepare().
     */
    private ArrayList<Integer> mCandidateFakeEffects =  null;
    private final MediaSourceUnitTimelineGroup mMediaSourceUnitTimelineGroup;
    private final MediaSourceUnitSpecialOrderGroup mMediaSourceUnitSpecialOrderGroup;
    /**
     * Units built by initImportMediaSourceUnitList. A video longer than 10 appears twice as the
     * same object so that it can fill two segments.
     */
    private final ArrayList<MediaSourceUnit> mMSUList;
    /**
     * Still-image units used when a segment sits beside a video cut; decodeVideoToImageIfNeeded
     * leaves it empty unless bNoContinuousFHDVideo is set.
     */
    private ArrayList<MediaSourceUnit> mFreeImageMSUList;
    private final int mMaxContentSize;
    private final boolean bRandomPick;
    /**
     * When true, a segment beside a video cut is filled from the free image group, and a video end
     * cut beside a video is skipped.
     */
    private final boolean bNoContinuousFHDVideo;
    /**
     * Segment index that takes the first special-order cut; on the first batch, segments with a
     * lower index get a placeholder cut from the first unit instead.
     */
    private int mFirstCut;
    /**
     * True only for the first process() call after prepare(); both first-cut rules check it.
     */
    private boolean bIsFirst;
    /**
     * Result map from segment index to the items made for it; cleared and refilled by every
     * process() call.
     */
    private HashMap<Integer, ArrayList<MediaItem>> mMediaItemListHT;
    private ArrayList<FeedItem> mGeneratedFeedItemList;
    /**
     * Type (1 for video, 0 for image), width and height of the last segment's item from the
     * previous batch; checkNeighborCut reads them as the left neighbor of segment 0.
     */
    private int mCutTypePrev;
    private int mCutWidthPrev;
    private int mCutHeightPrev;
    private boolean mEnableDecorate3DContent = false;

    /**
     * Image units are sized with this value divided by 1000, which gives 4.
     */
    private int getDefaultImageMediaItemDuration() {
        return 4000;
    }

    /**
     * Returns the smallest i for which (i+1)/size reaches ratio. For size 4 and ratio 0.3, i=0
     * gives 0.25 and i=1 gives 0.5, so it returns 1; a size of 1 returns 0, and a size of 0 skips
     * the loop and also returns 0.
     */
    private int getDuoEffectTargetNumber(int size, float ratio) {
        for( int i = 0; i < size; i++ ) {
            if( ((float)(i+1))/size >= ratio ) {
                return i;
            }
        }
        return 0;
    }
    private static final float DUO_EFFECT_UFOCUS_RATIO = 0.3f;  //30% of content is for duo effect, that can be 3D or sketch/speedy effect
    /**
     * Inside process() this counts cuts that received a dual-lens effect; at the end of process()
     * it is replaced by the batch target minus that count, the shortfall carried into the next
     * batch.
     */
    private int mDuoEffectNumberPrev;
    private int mDuoEffectTargetNumber;
    /**
     * This batch's target plus the shortfall carried from the previous batch; process passes what
     * is still missing of it to reGroup.
     */
    private int mDuoEffectTargetNumberPartial;
    /**
     * Count of segments in the batch not yet filled, including the current one; set on each
     * iteration of process().
     */
    private int mDuoEffectSegmentSizeLeft;

    /**
     * Builds the source list and the group objects but no playlist. prepare() must run before
     * process(), since it creates the fake effect candidates and initializes the groups that
     * process reads. Throws when neither the selection nor feedItem yields any content.
     */
    public TimelineMediaSourceManager(
            Context context,
            HtcVideoEditorImpl videoEditor,
            FeedItem feedItem,
            ArrayList<FeedItem> selectFeedItemList,
            ArrayList<FeedItem> coverFeedItemList,
            ZeroTheme zeroTheme,
            int maxContentSize,
            int firstCut,
            boolean randomPick,
            boolean noContinuousFHDVideo,
            boolean enableDecorate3DContent) throws Exception {
        mContext = context;
        mVideoEditor = videoEditor;
        mEnableDecorate3DContent = enableDecorate3DContent;
        mBucketList = new ArrayList<>();
        mFirstCut = firstCut;
        bRandomPick = randomPick;
        bNoContinuousFHDVideo = noContinuousFHDVideo;

        //Prepare content we need
        if (selectFeedItemList != null && (selectFeedItemList.size() > 0)) {
            // A non-empty selection goes through parseSelectFeedItemList, which swaps Zoe images
            // for their matching Zoe videos; otherwise every content item of feedItem is used as
            // is.
            mBucketList.addAll(parseSelectFeedItemList(feedItem, selectFeedItemList));
        } else {
            mBucketList.addAll(feedItem.getContentsArrayList());
        }

        if (mBucketList.size() <= 0) {
            throw new Exception("There is no media sources to generate playlist!!");
        }

        if (coverFeedItemList != null && coverFeedItemList.size() > 0) {
            mCoverHT = new HashMap<>();
            for (FeedItem item : coverFeedItemList) {
                // Keyed by link so that unit creation can flag a cover with a single containsKey
                // lookup; when two cover items share a link, the later one is kept.
                mCoverHT.put(item.getLink(), item);
            }
        } else {
            mCoverHT = null;
        }

        mZeroTheme = zeroTheme;
        mMaxContentSize = maxContentSize;
        //Prepare groups
        mMediaSourceUnitTimelineGroup = new MediaSourceUnitTimelineGroup();
        // The special-order group holds first-cut and end-cut units; the timeline group receives
        // its chosen unit in prepare().
        mMediaSourceUnitSpecialOrderGroup = new MediaSourceUnitSpecialOrderGroup();

        mRnd = new Random();
        mMediaItemListHT = new HashMap<>();
        mGeneratedFeedItemList = new ArrayList<>();

        // Runs after mBucketList, mMaxContentSize and mCoverHT are set, because it reads all
        // three.
        mMSUList = initImportMediaSourceUnitList();
        mCutTypePrev = 0;
        mCutWidthPrev = 0;
        mCutHeightPrev = 0;

        //duo effect related
        mFreeImageMSUList = null;
        mDuoEffectNumberPrev = 0;
        mDuoEffectTargetNumber = 0;
        mDuoEffectTargetNumberPartial = 0;
        mDuoEffectSegmentSizeLeft = 0;
    }

    /**
     * Restores both fake effects, undoing exclusions that a theme applied during earlier batches.
     */
    private void intCandidateFakeEffects(){
        mCandidateFakeEffects = new ArrayList<>();
        mCandidateFakeEffects.add(5); //sketch
        mCandidateFakeEffects.add(6); //speedy
    }

    /**
     * Order matters here. Free images are derived from mMSUList first, then the special-order
     * group picks its unit, and the timeline group is built from the units, the free images and
     * that unit. The generated feed item list is cleared and the next process() call is marked as
     * the first batch.
     */
    public  void prepare() {
        intCandidateFakeEffects();
        mFreeImageMSUList = decodeVideoToImageIfNeeded(mMSUList);
        MediaSourceUnit specialOrderUnit = mMediaSourceUnitSpecialOrderGroup.initGroup(mMSUList);
        mMediaSourceUnitTimelineGroup.initGroup(mMSUList, mFreeImageMSUList, specialOrderUnit);
        mGeneratedFeedItemList.clear();
        bIsFirst = true;
    }

    /**
     * Fills every segment of mediaSegmentList with media items, keyed by segment index in
     * mMediaItemListHT. groupNumber sets how many timeline groups to form; on the last batch
     * (bIsLast) one group per segment is formed instead, and the end special-order cut is used.
     * With bRandomPick the segments are filled in random order, so a neighbor check may find an
     * adjacent segment still empty.
     */
    public void process(List<MediaSegment> mediaSegmentList, int groupNumber, boolean bIsLast) {
        Log.d(LOGTAG, "[MPLV2] process++");
        Log.d(LOGTAG, "[MPLV2][process] targetGroupNumber = " + groupNumber);
        Log.d(LOGTAG, "[MPLV2][process] mediaSegmentList.size() = " + mediaSegmentList.size());
        Log.d(LOGTAG, "[MPLV2][process] isLast = " + bIsLast);

        int targetGroupNumber = -1;
        //Prepare media segment list
        ArrayList<MediaSegment> msiList = new ArrayList<>();
        // Working copy: each iteration removes the segment it filled, so each segment is filled
        // exactly once and the caller's list is left untouched.
        msiList.addAll(mediaSegmentList);
        //Prepare media item list
        mMediaItemListHT.clear();
        mGeneratedFeedItemList.clear();

        //Calculate result
        Log.d(LOGTAG, "[MPLV2][process] mDuoEffectNumberPrev = " + mDuoEffectNumberPrev);
        // The target comes from this batch's size. Adding the previous shortfall means dual-lens
        // cuts missed earlier are tried again now, and clearing the counter lets it count this
        // batch's duo cuts from zero.
        mDuoEffectTargetNumber = getDuoEffectTargetNumber(mediaSegmentList.size(), DUO_EFFECT_UFOCUS_RATIO);
        mDuoEffectTargetNumberPartial = mDuoEffectTargetNumber + mDuoEffectNumberPrev;
        mDuoEffectNumberPrev = 0;
        Log.d(LOGTAG, "[MPLV2][process] mDuoEffectTargetNumber = " + mDuoEffectTargetNumber);
        Log.d(LOGTAG, "[MPLV2][process] mDuoEffectTargetNumberPartial = " + mDuoEffectTargetNumberPartial);

        for (int i=0; i < mediaSegmentList.size(); i++) {
            ArrayList<MediaItem> miList = new ArrayList<>();
            int executeIndex = 0;
            if (bRandomPick) {
                // Picks among segments not yet filled; with random pick off, index 0 takes them in
                // list order.
                executeIndex = Math.abs(mRnd.nextInt()) % msiList.size();
            }
            // The list is registered before it is filled, so a segment that ends up with nothing
            // still has an empty entry.
            mMediaItemListHT.put(msiList.get(executeIndex).getIndex(), miList);
            Log.d(LOGTAG, "[MPLV2][process] executeIndex = " + executeIndex);
            // Groups are formed once per batch, on the first iteration, with the dual-lens target
            // still outstanding; on the last batch the group count equals the segment count.
            if (0 == i) {
                if (bIsLast) {
                    targetGroupNumber = mMediaSourceUnitTimelineGroup.reGroup(mediaSegmentList.size(), mediaSegmentList.size(), mDuoEffectTargetNumberPartial - mDuoEffectNumberPrev);
                }
                else {
                    targetGroupNumber = mMediaSourceUnitTimelineGroup.reGroup(groupNumber, mediaSegmentList.size(), mDuoEffectTargetNumberPartial - mDuoEffectNumberPrev);
                }
                Log.d(LOGTAG, "[MPLV2][process] retGroupSize = " + targetGroupNumber);
            }
            // Recorded before this segment is removed from the working copy, so it includes the
            // current segment.
            mDuoEffectSegmentSizeLeft = msiList.size();
            Log.d(LOGTAG, "[MPLV2][process] mDuoEffectSegmentSizeLeft = " + mDuoEffectSegmentSizeLeft);

            // Priority per segment: placeholder first cut, then the special-order first or last
            // cut, then the timeline groups.
            if (!checkFirstCut(
                    msiList.get(executeIndex).getIndex(),
                    (int)(msiList.get(executeIndex).getMediaDuration()/1000),
                    miList,
                    bIsFirst,
                    mFirstCut)){

                //Add first cut for specific effect
                if (!getMediaItemFromSpecialOrderGroup(
                        msiList.get(executeIndex).getIndex(),
                        (int)(msiList.get(executeIndex).getMediaDuration()/1000),
                        miList,
                        bIsFirst,
                        mFirstCut,
                        mediaSegmentList.size(),
                        bIsLast)) {
                    //Get media item from edit group
                    if (targetGroupNumber <= 0) {
                        //re-prepare if the group size is 0
                        mMediaSourceUnitTimelineGroup.resetMediaSourceUnitToOriginal();
                        if (bIsLast) {
                            targetGroupNumber = mMediaSourceUnitTimelineGroup.reGroup(mediaSegmentList.size(), mediaSegmentList.size(), mDuoEffectTargetNumberPartial - mDuoEffectNumberPrev);
                        } else {
                            targetGroupNumber = mMediaSourceUnitTimelineGroup.reGroup(groupNumber, mediaSegmentList.size(), mDuoEffectTargetNumberPartial - mDuoEffectNumberPrev);
                        }
                    }

                    // targetGroupNumber counts the groups left in this batch, and groups are
                    // rebuilt from the original units whenever none are left. While reResetDone is
                    // true, one more rebuild is allowed in the retry loop; once it has been used,
                    // running out of groups again ends the loop and leaves this segment's list
                    // empty.
                    boolean reResetDone = true;
                    //Allows one more reset of the timeline groups when they run out of content
                    int ret = getMediaItemByOrder(
                            0,
                            msiList.get(executeIndex).getIndex(),
                            (int)(msiList.get(executeIndex).getMediaDuration()/1000),
                            miList,
                            msiList.get(executeIndex),
                            mediaSegmentList.size(),
                            bIsLast);

                    // Each failure discards the top group and retries with the next one. Example:
                    // with two groups left and both failing, the count falls to 0, the groups are
                    // rebuilt once, and if the rebuilt groups also run out the loop breaks.
                    while(!(ret == RETURN_ADD_MEDIA_SUCCESS || ret == RETURN_ADD_MEDIA_SUCCESS_FROM_FREE_GROUP)) {
                        //Remove the top group because it is not able to get items
                        mMediaSourceUnitTimelineGroup.removeGroup(0);
                        targetGroupNumber--;
                        if (targetGroupNumber <= 0) {
                            if (!reResetDone) {
                                break;
                            }
                            //re-prepare if the group size is 0
                            mMediaSourceUnitTimelineGroup.resetMediaSourceUnitToOriginal();
                            if (bIsLast) {
                                targetGroupNumber = mMediaSourceUnitTimelineGroup.reGroup(mediaSegmentList.size(), mediaSegmentList.size(), mDuoEffectTargetNumberPartial - mDuoEffectNumberPrev);
                            } else {
                                targetGroupNumber = mMediaSourceUnitTimelineGroup.reGroup(groupNumber, mediaSegmentList.size(), mDuoEffectTargetNumberPartial - mDuoEffectNumberPrev);
                            }
                            reResetDone = false;
                        }

                        ret = getMediaItemByOrder(
                                0,
                                msiList.get(executeIndex).getIndex(),
                                (int)(msiList.get(executeIndex).getMediaDuration()/1000),
                                miList,
                                msiList.get(executeIndex),
                                mediaSegmentList.size(),
                                bIsLast);
                    }
                    // A cut from the free image group does not use up the top group, so only a
                    // plain success moves on to the next group.
                    if(ret == RETURN_ADD_MEDIA_SUCCESS) {
                        mMediaSourceUnitTimelineGroup.removeGroup(0);
                        targetGroupNumber--;
                    }
                } else {
                    //Set special order segment as fixed
                    msiList.get(executeIndex).setFixed(true);
                    Log.d(LOGTAG, "[MPLV2][process] Special order GET: "+miList.get(0).getFilename());
                }
            } else {
                Log.d(LOGTAG, "[MPLV2][process] Add dummy cut!");
            }
            //remove element by executeIndex
            msiList.remove(executeIndex);
        }
        // Later batches skip both first-cut rules.
        bIsFirst = false;

        // Saves the item at segment index size-1 so that the next batch's segment 0 knows its left
        // neighbor; an image still saves its size, but checkNeighborCut only counts type 1.
        if(mMediaItemListHT.get(mediaSegmentList.size()-1) != null && !mMediaItemListHT.get(mediaSegmentList.size()-1).isEmpty()) {
            MediaItem item = mMediaItemListHT.get(mediaSegmentList.size()-1).get(0);
            //Check if it is a video (1) or image (0)
            if (item instanceof HtcMediaVideoItem) {
                mCutTypePrev = 1;
                mCutWidthPrev = item.getWidth();
                mCutHeightPrev = item.getHeight();
            } else {
                mCutTypePrev = 0;
                mCutWidthPrev = item.getWidth();
                mCutHeightPrev = item.getHeight();
            }
        }
        else{
            // With no item for the last segment, zeros mark the neighbor as not a video.
            mCutTypePrev = 0;
            mCutWidthPrev = 0;
            mCutHeightPrev = 0;
        }
        Log.d(LOGTAG, "[MPLV2][process] FOUND = " + mDuoEffectNumberPrev + ", RATIO = " + (mDuoEffectNumberPrev * 100.0f) / mediaSegmentList.size());
        // Stores the shortfall: target plus carry minus cuts found. Example: a target of 1 with a
        // carry of 1 gives 2, and if one duo cut was made, 1 carries into the next batch; finding
        // more than the target makes the value negative and lowers the next target.
        mDuoEffectNumberPrev = mDuoEffectTargetNumberPartial - mDuoEffectNumberPrev;
        Log.d(LOGTAG, "[MPLV2] process--");
    }

    /**
     * Returns the live map, not a copy; the next process() call clears it, so read or copy it
     * before then.
     */
    public HashMap<Integer, ArrayList<MediaItem>> getMediaItemListHT() {
        return mMediaItemListHT;
    }

    /**
     * Feed items of every item made in the latest process() call, in creation order, including
     * placeholder and special-order cuts; the same list object is cleared by the next call.
     */
    public ArrayList<FeedItem> getFeedItemResult() {
        return mGeneratedFeedItemList;
    }

    /**
     * Splits the bucket into must-use items (order 1 or 2) and the rest. It takes items from the
     * end of the must-use list first and from the end of the rest afterwards, so must-use items
     * survive the mMaxContentSize cap. Example: 3 must-use items, 10 others and a cap of 5 keep
     * all 3 must-use items plus the last 2 others.
     */
    private ArrayList<MediaSourceUnit> initImportMediaSourceUnitList() throws Exception {

        ArrayList<MediaSourceUnit> msuList = new ArrayList<>();
        ArrayList<FeedItem> haveToUseContentList = new ArrayList<>();
        ArrayList<FeedItem> contentList = new ArrayList<>();

        //Collect content
        for(int i=0; i<mBucketList.size(); i++) {
            FeedItem fi = mBucketList.get(i);
            if (fi != null) {
                //Order 1 and 2 mark content that has to be used
                if ((fi.getOrder() == 1) ||
                        (fi.getOrder() == 2)) {
                    haveToUseContentList.add(fi);
                }
                else {
                    contentList.add(fi);
                }
            }
        }
        int haveToUseContentListSize = haveToUseContentList.size();
        int contentListSize = contentList.size();
        int resultSize = haveToUseContentListSize + contentListSize;

        // The cap counts feed items, not units, so a Zoe image or an item of another type uses a
        // slot without adding a unit.
        int msiSize = Math.min(resultSize, mMaxContentSize);
        Log.d(LOGTAG, "[MPLV2] mBucketList.size() = " + mBucketList.size());
        Log.d(LOGTAG, "[MPLV2] mMaxContentSize = " + mMaxContentSize);
        Log.d(LOGTAG, "[MPLV2] resSize = " + msiSize);
        Log.d(LOGTAG, "[MPLV2] haveToCnt = " + haveToUseContentListSize);
        Log.d(LOGTAG, "[MPLV2] freeCnt = " + contentListSize);

        //Build param for MediaSourceUnit
        for(int i=resultSize-1; i>=0; i--) {
            // Must-use items are drawn while any remain; because resultSize equals both counts
            // added together, the two lists run out exactly when the loop ends.
            FeedItem fi = null;
            if (haveToUseContentListSize > 0) {
                fi = haveToUseContentList.get(haveToUseContentListSize-1);
                haveToUseContentListSize--;
            }
            else {
                if (contentListSize > 0) {
                    fi = contentList.get(contentListSize-1);
                    contentListSize--;
                }
                else {
                    throw(new Exception("Content's count is not correct. haveToCnt = " + haveToUseContentListSize + ", freeCnt = " + contentListSize));
                }
            }

            if (msiSize > 0) {
                msiSize--;
                // For Zoe items only videos become units; Zoe images are skipped here but still
                // count against the cap.
                if (MediaSourceUtil.isZoeMedia(fi)) {
                    //Generate column data by generate MediaSourceUnit
                    if (fi.getDataType() == 1) {
                        //For video track
                        MediaSourceUnit msu = new MediaSourceUnit(fi, (int)(fi.getDuration()*1000));
                        // Video units are created with the feed item's duration times 1000.
                        if(msu != null) {
                            if (mCoverHT != null) {
                                if (mCoverHT.containsKey(msu.getLink())) {
                                    msu.setCover(true);
                                }
                            }

                            //Duration is longer than 10 secs, divide into two part
                            int dividedSectionNum = 1;
                            // The branches above 15 and above 10 both give 2 sections, so a
                            // duration of 12 or 20 adds the same unit twice, while 8 adds it once.
                            if (fi.getDuration()>15) {
                                dividedSectionNum = 2;
                            }
                            else if (fi.getDuration()>10) {
                                dividedSectionNum = 2;
                            }
                            msu.setDividedSectionNum(dividedSectionNum);
                            for (int k=0; k<dividedSectionNum; k++) {
                                msuList.add(msu);
                            }
                        }
                    }
                }
                else {
                    //Generate column data by generate MediaSourceUnit
                    if (fi.getDataType() == 1) {
                        //For video track
                        MediaSourceUnit msu = new MediaSourceUnit(fi, (int)(fi.getDuration()*1000));
                        if(msu != null) {
                            if (mCoverHT != null) {
                                if (mCoverHT.containsKey(msu.getLink())) {
                                    msu.setCover(true);
                                }
                            }

                            //Duration is longer than 10 secs, divide into two part
                            int dividedSectionNum = 1;
                            if (fi.getDuration()>15) {
                                dividedSectionNum = 2;
                            }
                            else if (fi.getDuration()>10) {
                                dividedSectionNum = 2;
                            }
                            msu.setDividedSectionNum(dividedSectionNum);
                            for (int k=0; k<dividedSectionNum; k++) {
                                msuList.add(msu);
                            }
                        }
                    } else if (fi.getDataType() == 0) {
                        //For image track
                        MediaSourceUnit msu = new MediaSourceUnit(fi, getDefaultImageMediaItemDuration()/1000);
                        // Non-Zoe images also become units, using
                        // getDefaultImageMediaItemDuration()/1000 as their duration and never
                        // divided into sections.
                        if(msu != null) {
                            if (mCoverHT != null) {
                                if (mCoverHT.containsKey(msu.getLink())) {
                                    msu.setCover(true);
                                }
                            }
                            msuList.add(msu);
                        }
                    }
                }
            }
        }
        return msuList;
    }

    /**
     * Returns the file's lines joined with no separator, or an empty string when the file is
     * missing or unreadable; the caller compares the result directly with a link.
     */
    private String readFromFile(String file) {
        String result = "";
        InputStream inputStream;

        try {
            inputStream = new FileInputStream(file);

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                String receiveString;
                StringBuilder stringBuilder = new StringBuilder();

                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }
                inputStream.close();
                result = stringBuilder.toString();
            }
        }
        catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }
        return result;
    }

    /**
     * Acts only when bNoContinuousFHDVideo is set and otherwise returns an empty list. Every image
     * unit becomes a free image as is. If there is no image unit at all, one video frame is saved
     * as snapshoot_free.jpg in the project folder, and snapshoot_file.txt records that video's
     * link so a later run can reuse the JPEG.
     */
    private ArrayList<MediaSourceUnit> decodeVideoToImageIfNeeded(ArrayList<MediaSourceUnit> msuList) {

        ArrayList<MediaSourceUnit> freeImageList = new ArrayList<>();
        if (bNoContinuousFHDVideo) {
            //File that records the video the snapshot was taken from
            String snapShootFile = mVideoEditor.getProjectPath()+File.separatorChar+"snapshoot_file.txt";
            String oldSnapShootFile = readFromFile(snapShootFile);
            Log.d(LOGTAG, "[MPLV2] snapShootFile = " + oldSnapShootFile);

            //Check folder and parse content need decoding
            boolean decodeFromVideo = true;
            // decodeFromVideo stays true only if no unit is an image; updateSnapShoot stays true
            // only if no video matches the recorded link.
            boolean updateSnapShoot = true;
            for (int i=0; i < msuList.size(); i++) {
                FeedItem fi = msuList.get(i).getFeedItem();
                if (fi == null) {
                    // Units without a feed item take no part in either check.
                    continue;
                }
                int type = fi.getDataType();

                if (type == 0) {
                    //add into result ArrayList
                    freeImageList.add(msuList.get(i));
                    decodeFromVideo = false;
                }
                // A match with any video unit means the stored JPEG came from a video still in
                // use, so it need not be rebuilt.
                if (type == 1) {
                    //check snapshoot file
                    if (oldSnapShootFile.equals(fi.getLink())) {
                        //equal, it is unnecessary to update
                        updateSnapShoot = false;
                    }
                }
            }
            Log.d(LOGTAG, "[MPLV2] decodeFromVideo = " + decodeFromVideo);
            Log.d(LOGTAG, "[MPLV2] updateSnapShoot = " + updateSnapShoot);

            //Process transcoding
            if (decodeFromVideo == true) {
                // Runs only when there is no image unit to serve as a free image.
                MediaMetadataRetriever mediaMetadataRetriever = null;
                Bitmap bitmap = null;
                FileOutputStream fileOutputStream = null;
                BufferedOutputStream bufferedOutputStream = null;
                try {
                    final String freeFileImage = mVideoEditor.getProjectPath()+File.separatorChar+"snapshoot_free.jpg";
                    File jpgFile = new File(freeFileImage);
                    // Rebuilds the JPEG when the source video changed, or when the file is missing
                    // or empty.
                    if ((updateSnapShoot == true) || (jpgFile.exists() == false) || (jpgFile.length() <= 0)){
                        // Tries units in order and stops at the first one that yields a frame; a
                        // unit that throws is logged, and the next unit is tried.
                        for (int i=0; i<msuList.size(); i++) {
                            try{
                                mediaMetadataRetriever = new MediaMetadataRetriever();

                                mediaMetadataRetriever.setDataSource(msuList.get(i).getLink());
                                // getFrameAtTime takes microseconds; the unit's duration times
                                // 1000, scaled by 0.3, gives a point 30% into the clip.
                                bitmap = mediaMetadataRetriever.getFrameAtTime((long)(msuList.get(i).getDuration()*1000*0.3));
                                fileOutputStream = new FileOutputStream(jpgFile);
                                bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bufferedOutputStream);
                                // Every snapshot is written to the same path, so this adds one
                                // free image unit, created with 4000 as its duration argument.
                                freeImageList.add(new MediaSourceUnit(freeFileImage, 0, 4000, null)); //create a msu for this free file;

                                //Update snapshot
                                try {
                                    BufferedOutputStream fileWriter = new BufferedOutputStream(new FileOutputStream(snapShootFile));
                                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileWriter);
                                    outputStreamWriter.write(msuList.get(i).getLink());
                                    outputStreamWriter.close();
                                } catch (IOException e) {
                                    Log.d(LOGTAG, "[MPLV2] File write failed: " + e.toString());
                                }
                                // Stops after the first success so that the recorded link names
                                // the video the JPEG came from.
                                break;
                            }catch(Exception err){
                                Log.d(LOGTAG, "[MPLV2] Transcode to image fail!!");
                                err.printStackTrace();
                            }
                        }
                    } else {
                        //Reuse the existing snapshot image
                        freeImageList.add(new MediaSourceUnit(freeFileImage, 0, 4000, null));
                    }
                }
                finally {
                    //clean
                    if(null != mediaMetadataRetriever){
                        try {
                            mediaMetadataRetriever.release();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        if(null != bufferedOutputStream){
                            bufferedOutputStream.close();
                        }
                        if(null != fileOutputStream){
                            fileOutputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return freeImageList;
    }


    /**
     * On the first batch only, fills each segment whose index is below firstCutOption with a cut
     * from the first unit of mMSUList. If the requested duration does not fit, it retries with the
     * unit's duration divided by its section count, minus 1; 12000 over 2 sections gives 5999. A
     * true result makes process skip every other source for that segment.
     */
    private boolean checkFirstCut(int fileoptionindex, int duration, ArrayList<MediaItem> miList, boolean isFirstShot, int firstCutOption) {
        if (!isFirstShot) {
            return false;
        }
        if ((fileoptionindex < firstCutOption) && (mMSUList.size() > 0)) {
            //Add dummy MediaItem for the first shot
            MediaSourceUnit msu = mMSUList.get(0);
            boolean ret = addMediaDataList2D(msu, fileoptionindex, duration, miList, 0, false, 0, 0);
            if (ret == false) {
                //Use the last section
                ret = addMediaDataList2D(msu, fileoptionindex, msu.getDuration()/msu.getDividedSectionNum()-1, miList, 0, false,0, 0);
            }
            //Reset the current section of the unit
            msu.resetCurrentSection();
            return (ret);
        }
        return false;
    }

    //Returns true if the previous or next cut is a video with known size
    private boolean checkNeighborCut(int segmentIndex, int mediaSegmentListSize, boolean bIsLast){
        // The left neighbor of segment 0 is the last cut of the previous batch; for any other
        // segment it is the entry at segmentIndex-1. Entries not yet filled, which random order
        // can leave, count as not a video. On the last batch, the second-to-last segment counts
        // its right neighbor as a video whenever the end special-order group holds any video unit,
        // because that unit may fill the last segment.
        boolean bRet = false;
        int prevCutWidth = 0;
        int prevCutHeight = 0;
        int prevCutType = 0;
        int nextCutWidth = 0;
        int nextCutHeight = 0;
        int nextCutType = 0;

        if(segmentIndex == 0){
            prevCutType = mCutTypePrev;
            prevCutWidth = mCutWidthPrev;
            prevCutHeight = mCutHeightPrev;
        }
        else{ //media segmentation
            if((mMediaItemListHT.get(segmentIndex-1) != null) && !mMediaItemListHT.get(segmentIndex-1).isEmpty() && (mMediaItemListHT.get(segmentIndex-1).get(0) != null)) {
                if (mMediaItemListHT.get(segmentIndex - 1).get(0) instanceof HtcMediaVideoItem) {
                    //Check if it is a video or image
                    prevCutType = 1;
                    prevCutWidth = mMediaItemListHT.get(segmentIndex-1).get(0).getWidth();
                    prevCutHeight = mMediaItemListHT.get(segmentIndex-1).get(0).getHeight();
                } else {
                    //image is always ok.
                    prevCutType = 0;
                    prevCutWidth = 0;
                    prevCutHeight = 0;
                }
            }
        }

        if(bIsLast && (mediaSegmentListSize > 1) && (segmentIndex == mediaSegmentListSize-2)){
            //check if there are video content in the end special order group
            boolean doesContainVideo = false;
            // Special-order sub-group 1 holds the end-cut units.
            ArrayList<MediaSourceUnit> preMediaSourceUnitList = mMediaSourceUnitSpecialOrderGroup.getMediaSourceUnitGroupList().get(1).getMediaSourceUnitList();
            for (int k=0; k < preMediaSourceUnitList.size(); k++){
                //check video
                if (preMediaSourceUnitList.get(k).getDataType() == 1){
                    doesContainVideo = true;
                    break;
                }
            }
            if (doesContainVideo == true) {
                nextCutType = 1;
                // Width and height of 1 stand in for the unknown size of the end video so that the
                // positive-size test below passes.
                nextCutWidth = 1;
                nextCutHeight = 1;
            } else {
                if((mMediaItemListHT.get(segmentIndex+1) != null) && !mMediaItemListHT.get(segmentIndex+1).isEmpty() && (mMediaItemListHT.get(segmentIndex+1).get(0) != null)) {
                    if (mMediaItemListHT.get(segmentIndex + 1).get(0) instanceof HtcMediaVideoItem) {
                        //Check if it is a video or image
                        nextCutType = 1;
                        nextCutWidth = mMediaItemListHT.get(segmentIndex+1).get(0).getWidth();
                        nextCutHeight = mMediaItemListHT.get(segmentIndex+1).get(0).getHeight();
                    } else {
                        //image is always ok.
                        nextCutType = 0;
                        nextCutWidth = 0;
                        nextCutHeight = 0;
                    }
                }
            }
        }
        else{
            if((mMediaItemListHT.get(segmentIndex+1) != null) && !mMediaItemListHT.get(segmentIndex+1).isEmpty() && (mMediaItemListHT.get(segmentIndex+1).get(0) != null)) {
                if (mMediaItemListHT.get(segmentIndex + 1).get(0) instanceof HtcMediaVideoItem) {
                    //Check if it is a video or image
                    nextCutType = 1;
                    nextCutWidth = mMediaItemListHT.get(segmentIndex+1).get(0).getWidth();
                    nextCutHeight = mMediaItemListHT.get(segmentIndex+1).get(0).getHeight();
                } else {
                    //image is always ok.
                    nextCutType = 0;
                    nextCutWidth = 0;
                    nextCutHeight = 0;
                }
            }
        }

        // A neighbor counts only as a video with positive width and height; image neighbors set
        // all three values to zero.
        if((prevCutType == 1) && (prevCutWidth > 0) && (prevCutHeight > 0)){
            bRet = true;
        }
        if((nextCutType == 1) && (nextCutWidth > 0) && (nextCutHeight > 0)){
            bRet = true;
        }
        return bRet;
    }

    /**
     * Sub-group 0 of the special-order group serves the first batch at segment firstCutOption;
     * sub-group 1 serves the last batch at the last segment. Returns false for any other segment,
     * or when the sub-group is empty or no cut fits, so that process falls back to the timeline
     * groups.
     */
    private boolean getMediaItemFromSpecialOrderGroup(
            int segmentIndex,
            int duration,
            ArrayList<MediaItem> miList,
            boolean isFirstShot,
            int firstCutOption,
            int mediaSegmentListSize,
            boolean bIsLast){
        boolean ret = false;

        if (isFirstShot && segmentIndex == firstCutOption) {
            //special order group for the first cut
            ArrayList<MediaSourceUnit> msuList = mMediaSourceUnitSpecialOrderGroup.getMediaSourceUnitGroupList().get(0).getMediaSourceUnitList();
            int duoEffectType = 0;
            int duoEffectSubType = 0;
            ArrayList<MediaSourceUnit> retMSUList = new ArrayList<>();
            if (msuList.size() > 0) {
                duoEffectType = msuList.get(0).getDuoEffectType();
                duoEffectSubType = msuList.get(0).getDuoEffectSubType();
                // With 3D decoration on, the first cut gets no dual-lens effect.
                if (mEnableDecorate3DContent) {
                    duoEffectType = 0;
                    duoEffectSubType = 0;
                }
                // Only depth-map units take the effect. After the cut is made, the unit returned
                // in retMSUList has its effect reset, because the created item has already copied
                // it.
                if (msuList.get(0).getDualLensDepthMap() == 1){
                    Log.d(LOGTAG, "[MPLV2][FirstCut] GetDuoLensDepthMap");
                    msuList.get(0).setDuoEffectType(duoEffectType);
                    msuList.get(0).setDuoEffectSubType(duoEffectSubType);
                }
                ret = addMediaDataFromMSUList(msuList, segmentIndex, duration, miList, retMSUList, duoEffectType, duoEffectSubType);
                if (retMSUList.size() > 0) {
                    if (retMSUList.get(0).getDualLensDepthMap() == 1) {
                        retMSUList.get(0).resetDuoEffectType();
                    }
                }
            }
        }
        else if(bIsLast && (segmentIndex == mediaSegmentListSize-1)){
            //special order group for the last cut
            ArrayList<MediaSourceUnit> msuList = mMediaSourceUnitSpecialOrderGroup.getMediaSourceUnitGroupList().get(1).getMediaSourceUnitList();
            // An empty end sub-group leaves ret false.
            if (msuList.size() > 0) {
                if (msuList.get(0).getDataType() == 1){
                    // A video end cut beside a video neighbor is skipped, leaving ret false so
                    // that the timeline groups fill the last segment.
                    if (bNoContinuousFHDVideo == true) {
                        //Check cut between end cut and previous one
                        if(checkNeighborCut(segmentIndex, mediaSegmentListSize, bIsLast)==true){
                            //Neighbor is a video, skip the video end cut
                        }
                        else{
                            //Type is video
                            ret = addMediaDataFromMSUList(msuList, segmentIndex, duration, miList, null, 0);
                        }
                    }
                    else{
                        //Type is video
                        ret = addMediaDataFromMSUList(msuList, segmentIndex, duration, miList, null, 0);
                    }
                }
                else{
                    //Type is image
                    ret = addMediaDataFromMSUList(msuList, segmentIndex, duration, miList, null, 0);
                }
            }
        }
        return ret;
    }

    /**
     * Copies the units of each sub-group of timeline group `group` into local lists by tag, so a
     * pick removes units only from these copies; process always passes 0, the top group. It then
     * tries the free images (only beside a video), cover, manual highlight, dual lens (only when
     * selected), auto highlight, Zoe, and finally the group's own units. Returns
     * RETURN_ADD_MEDIA_FAIL when every list is exhausted.
     */
    private int getMediaItemByOrder(int group, int segmentIndex, int duration, ArrayList<MediaItem> miList,
                                    MediaSegment mediaSourceInfo, int mediaSegmentListSize, boolean bIsLast) {
        boolean isGet = false;
        int ret = RETURN_ADD_MEDIA_FAIL;
        ArrayList<MediaSourceUnit> retMSUList = new ArrayList<>();
        //Get media data from specific MediaSourceUnitGroup
        ArrayList<MediaSourceUnit> msuTimelineList = new ArrayList<>(); //for normal timeline group
        ArrayList<MediaSourceUnit> msuCoverList = new ArrayList<>();
        ArrayList<MediaSourceUnit> msuUi2DList = new ArrayList<>(); //For user interaction, HighlightGroup
        ArrayList<MediaSourceUnit> msuDualLensList = new ArrayList<>();
        ArrayList<MediaSourceUnit> msuAppList = new ArrayList<>(); //for auto highlight group
        ArrayList<MediaSourceUnit> msuZoeList = new ArrayList<>();
        ArrayList<MediaSourceUnit> msuFreeImageList = new ArrayList<>();

        MediaSourceUnitDualLensGroup dualLensGroup = null;
        MediaSourceUnitGroup group2D = mMediaSourceUnitTimelineGroup.getGroup(group);
        //add in the order:
        if (group2D.getMediaSourceUnitGroupList().size() <=0) {
            //do nothing
        }
        else {
            for (int i = 0; i < group2D.getMediaSourceUnitGroupList().size(); i++) {
                if (group2D.getMediaSourceUnitGroupList().get(i).getTag() == MediaSourceUnitCoverGroup.class.getName()) {
                    msuCoverList.addAll(group2D.getMediaSourceUnitGroupList().get(i).getMediaSourceUnitList());
                } else if (group2D.getMediaSourceUnitGroupList().get(i).getTag() == MediaSourceUnitManualHighlightGroup.class.getName()) {
                    msuUi2DList.addAll(group2D.getMediaSourceUnitGroupList().get(i).getMediaSourceUnitList());
                } else if (group2D.getMediaSourceUnitGroupList().get(i).getTag() == MediaSourceUnitDualLensGroup.class.getName()) {
                    msuDualLensList.addAll(group2D.getMediaSourceUnitGroupList().get(i).getMediaSourceUnitList());
                    dualLensGroup = (MediaSourceUnitDualLensGroup) group2D.getMediaSourceUnitGroupList().get(i);
                } else if (group2D.getMediaSourceUnitGroupList().get(i).getTag() == MediaSourceUnitAutoHighlightGroup.class.getName()) {
                    msuAppList.addAll(group2D.getMediaSourceUnitGroupList().get(i).getMediaSourceUnitList());
                } else if (group2D.getMediaSourceUnitGroupList().get(i).getTag() == MediaSourceUnitZoeGroup.class.getName()) {
                    msuZoeList.addAll(group2D.getMediaSourceUnitGroupList().get(i).getMediaSourceUnitList());
                } else if (group2D.getMediaSourceUnitGroupList().get(i).getTag() == MediaSourceUnitFreeGroup.class.getName()) {
                    //Check the group if it is empty, if yes then refresh the group
                    if (group2D.getMediaSourceUnitGroupList().get(i).getMediaSourceUnitList().size() <= 0) {
                        // An empty free sub-group is refilled in every timeline group at the same
                        // sub-group position, so free images repeat once all have been used.
                        for (int j=0; j<mMediaSourceUnitTimelineGroup.getMediaSourceUnitGroupList().size(); j++) {
                            mMediaSourceUnitTimelineGroup.getGroup(j).getMediaSourceUnitGroupList().get(i).resetMediaSourceUnitToOriginal();
                        }
                    }
                    msuFreeImageList.addAll(group2D.getMediaSourceUnitGroupList().get(i).getMediaSourceUnitList());
                } else {
                    //Do nothing, it should not come here
                    Log.d(LOGTAG, "[MPLV2][getMediaItemByOrder] Should not come into this condition!!");
                }
            }
        }
        // The group's own units are the last resort when no sub-group yields a cut.
        msuTimelineList.addAll(group2D.getMediaSourceUnitList()); //if we can not find any content in this segment, we get the content from this normal timeline group

        //First priority: free group when a neighbor cut is a video
        if(bNoContinuousFHDVideo){
            if (checkNeighborCut(segmentIndex, mediaSegmentListSize, bIsLast)) {
                //neighbor is a video, add an image from the free group
                Log.d(LOGTAG, "[MPLV2] msuFreeList size = " + msuFreeImageList.size());
                // bFirstInList takes free images in list order rather than at random. The image
                // used is then passed to removeMediaSourceUnitFromAllGroup with the
                // "AllSpecialGroup" tag.
                isGet = addMediaDataFromMSUList(msuFreeImageList, segmentIndex, duration, miList, retMSUList, 0, false, 0, 0, true);
                if (isGet == true){
                    Log.d(LOGTAG, "[MPLV2] Add cut from free group");
                    Log.d(LOGTAG, "[MPLV2] retMSUList size = " + retMSUList.size());
                    if (retMSUList.size() > 0) {
                        //remove from all specialgroup
                        mMediaSourceUnitTimelineGroup.removeMediaSourceUnitFromAllGroup("AllSpecialGroup", retMSUList);
                    }
                    ret = RETURN_ADD_MEDIA_SUCCESS_FROM_FREE_GROUP;
                    return (ret);
                }
            }
        }
        //Second Priority:
        isGet = addMediaDataFromMSUList(msuCoverList, segmentIndex, duration, miList, null, 0);
        if (isGet == true) {
            //isGet is true
            Log.d(LOGTAG, "[MPLV2] Add cut from cover group");
            ret = RETURN_ADD_MEDIA_SUCCESS;
            return (ret);
        }
        else{
            //try manual highlight group, with duo effect if dual lens is selected
            int duoEffectType = 0;
            //isGet is false
            if (dualLensGroup.getSelected() == true) {
                // When dual lens is selected, manual highlight cuts request effect 2, or a fake
                // effect with 3D decoration on. Only depth-map units take the request, so the duo
                // counter rises only when the used unit ends up with an effect above 0.
                duoEffectType = 2; //Other effect type
                retMSUList.clear();
                if (mEnableDecorate3DContent) {
                    duoEffectType = randSelectFakeDuoEffect(mZeroTheme);
                }
                isGet = addMediaDataFromMSUList(msuUi2DList, segmentIndex, duration, miList, retMSUList, duoEffectType);
                if (isGet == true){
                    Log.d(LOGTAG, "[MPLV2] retMSUList size = " + retMSUList.size());
                    if (retMSUList.size() > 0) {
                        if (retMSUList.get(0).getDuoEffectType() > 0) {
                            Log.d(LOGTAG, "[MPLV2] Add cut from manual highlight group with dual lens effect");
                            //add this player list to mMediaItemListHT
                            mDuoEffectNumberPrev = mDuoEffectNumberPrev + 1;
                        }
                        else {
                            Log.d(LOGTAG, "[MPLV2] Add cut from manual highlight group without dual lens effect");
                            //add this player list to mMediaItemListHT
                        }
                    }
                    ret = RETURN_ADD_MEDIA_SUCCESS;
                    return(ret);
                }
            } else {
                isGet = addMediaDataFromMSUList(msuUi2DList, segmentIndex, duration, miList, null, 0);
                if (isGet == true){
                    Log.d(LOGTAG, "[MPLV2] Add cut from manual highlight group");
                    //add this player list to mMediaItemListHT
                    ret = RETURN_ADD_MEDIA_SUCCESS;
                    return(ret);
                }
            }

            // The effect from the manual highlight attempt carries over: with decoration on, a
            // fake effect already chosen is kept and a new pick happens only if none was found.
            // Every cut from the dual-lens list counts toward the duo target.
            if (dualLensGroup.getSelected() == true) {
                if (mEnableDecorate3DContent) {
                    if (!isFakeDuoEffect(duoEffectType)) {
                        duoEffectType = randSelectFakeDuoEffect(mZeroTheme);
                    }
                }
                else {
                    duoEffectType = 2; //Other effect type
                }
                isGet = addMediaDataFromMSUList(msuDualLensList, segmentIndex, duration, miList, null, duoEffectType);
                if (isGet == true){
                    //add this player list to mMediaItemListHT
                    mDuoEffectNumberPrev = mDuoEffectNumberPrev + 1;
                    Log.d(LOGTAG, "[MPLV2] Add cut from dual lens group");
                    ret = RETURN_ADD_MEDIA_SUCCESS;
                    return(ret);
                }
            }

            // The remaining sources request no effect.
            isGet = addMediaDataFromMSUList(msuAppList, segmentIndex, duration, miList, null, 0);
            if (isGet == true) {
                Log.d(LOGTAG, "[MPLV2] Add cut from auto highlight group");
                //add this player list to mMediaItemListHT
                ret = RETURN_ADD_MEDIA_SUCCESS;
                return (ret);
            } else {
                isGet = addMediaDataFromMSUList(msuZoeList, segmentIndex, duration, miList, null, 0);
                if (isGet == true) {
                    Log.d(LOGTAG, "[MPLV2] Add cut from zoe group");
                    //add this player list to mMediaItemListHT
                    ret = RETURN_ADD_MEDIA_SUCCESS;
                    return (ret);
                } else {
                    //Last: use group2D
                    isGet = addMediaDataFromMSUList(msuTimelineList, segmentIndex, duration, miList, null, 0);
                    if (isGet == true) {
                        //add this player list to mMediaItemListHT
                        Log.d(LOGTAG, "[MPLV2] Add cut from normal timeline group");
                        ret = RETURN_ADD_MEDIA_SUCCESS;
                    }
                }
            }
        }
        return(ret);
    }

    /**
     * Shorthand overloads fill in defaults: random pick, no fixed period, zero faces and, for this
     * one, sub-type 0.
     */
    private boolean addMediaDataFromMSUList(ArrayList<MediaSourceUnit> msuList, int segmentIndex, int duration, ArrayList<MediaItem> miList,
                                            ArrayList<MediaSourceUnit> retMSUList, int duoEffectType){
        return(addMediaDataFromMSUList(msuList, segmentIndex, duration, miList, retMSUList, duoEffectType, false, 0, 0));
    }

    private boolean addMediaDataFromMSUList(ArrayList<MediaSourceUnit> msuList, int segmentIndex, int duration, ArrayList<MediaItem> miList,
                                            ArrayList<MediaSourceUnit> retMSUList, int duoEffectType, int duoEffectSubType){
        return(addMediaDataFromMSUList(msuList, segmentIndex, duration, miList, retMSUList, duoEffectType, false, 0, duoEffectSubType));
    }

    private boolean addMediaDataFromMSUList(ArrayList<MediaSourceUnit> msuList, int segmentIndex, int duration, ArrayList<MediaItem> miList,
                                            ArrayList<MediaSourceUnit> retMSUList, int duoEffectType, boolean bFixedPeriod, int faceNum, int duoEffectSubType){
        return(addMediaDataFromMSUList(msuList, segmentIndex, duration, miList, retMSUList, duoEffectType, bFixedPeriod, faceNum, duoEffectSubType, false));
    }
    /**
     * Picks a random unit, or the first one with bFirstInList, and asks addMediaDataList2D for a
     * cut of `duration`; if that fails, it retries the same unit with the length described below.
     * A unit that fails both tries is dropped from msuList and another is picked, until the list
     * is empty. The unit used is also removed and, when retMSUList is given, left as its only
     * element.
     */
    private boolean addMediaDataFromMSUList(ArrayList<MediaSourceUnit> msuList, int segmentIndex, int duration, ArrayList<MediaItem> miList,
                                            ArrayList<MediaSourceUnit> retMSUList, int duoEffectType, boolean bFixedPeriod, int faceNum, int duoEffectSubType, boolean bFirstInList){
        boolean ret = false;
        int index = 0;
        int listSize = msuList.size();
        MediaSourceUnit msi = null;

        if (listSize > 0){
            while(true) {
                // With bFirstInList the random value is replaced by 0, so after a failed unit is
                // dropped the next element in order is tried.
                index = Math.abs(mRnd.nextInt()) % listSize;
                if (bFirstInList) {
                    index = 0; //always get frist element
                }
                msi = msuList.get(index);
                //Add media data
                ret = addMediaDataList2D(msi, segmentIndex, duration, miList, duoEffectType, bFixedPeriod, faceNum, duoEffectSubType);
                if (ret == true) {
                    if (retMSUList != null) {
                        retMSUList.clear();
                        retMSUList.add(msuList.get(index));
                    }
                    msuList.remove(index);
                    ret = true;
                    break;
                } else {
                    // The second try uses one section's length minus 1; a duration of 10000 over 2
                    // sections gives 4999.
                    int lastSection = msuList.get(index).getDuration()/msuList.get(index).getDividedSectionNum() - 1;
                    ret = addMediaDataList2D(msi, segmentIndex, lastSection, miList, duoEffectType, bFixedPeriod, faceNum, duoEffectSubType);
                    if (ret == true) {
                        if (retMSUList != null) {
                            retMSUList.clear();
                            retMSUList.add(msuList.get(index));
                        }
                        msuList.remove(index);
                        ret = true;
                        break;
                    } else {
                        //Not enough duration, try to get another one
                        msuList.remove(index);
                        // Example: with three units, a first pick that fails both tries leaves two
                        // to choose from.
                        listSize = msuList.size();
                        if (listSize <= 0) {
                            break;
                        }
                    }
                }
            }
        }
        return(ret);
    }

    /**
     * Asks the unit for a start/end period, fixed or random according to bFixedPeriod; (-1,-1)
     * means none fits and nothing is added. Otherwise it builds a video item trimmed to the
     * period, or an image item lasting p.y - p.x, copies the unit's effect and depth map onto it,
     * and appends the item to miList and its feed item to mGeneratedFeedItemList. Returns false
     * when item creation throws.
     */
    private boolean addMediaDataList2D(MediaSourceUnit msi, int segmentIndex, int duration, ArrayList<MediaItem> miList, int duoEffectType,
                                       boolean bFixedPeriod, int faceNum, int duoEffectSubType){
        boolean ret = true;
        MediaItem mi = null;
        Point p = null;

        if(msi == null){
            ret = false;
            Log.d(LOGTAG, "[MPLV2][addMediaData] msi is null");
        } else {
            if (bFixedPeriod) {
                p = msi.getFixedPeriodSmart(duration, false);
            } else {
                p = msi.getFixedPeriodRandSmart(duration, false);
            }

            if ((p.x == -1) && (p.y == -1)) {
                ret = false;
            }
            else {
                Log.d(LOGTAG, "[MPLV2] msi getLink = " + msi.getLink());
                // Data type 1 is video and 0 is image, as elsewhere in this class.
                if (msi.getDataType() == 1) {
                    try {
                        //Video track
                        mi = new HtcMediaVideoItem(mVideoEditor, ApiService.generateId(), msi.getLink(), 0, msi.getFeedItem());
                        // The unit's duration is replaced by the one the created item reports, so
                        // later section arithmetic uses that length.
                        if (mi.getDuration() != msi.getDuration()) {
                            msi.setDuration((int) mi.getDuration());
                        }

                        ((HtcMediaVideoItem)mi).setExtractBoundaries(p.x, p.y); //(startTime, endTime)
                        // Only depth-map units take the requested effect and sub-type; other units
                        // keep whatever effect they already carry.
                        if (msi.getDualLensDepthMap() == 1){
                            msi.setDuoEffectType(duoEffectType);
                            msi.setDuoEffectSubType(duoEffectSubType);
                        }

                        mi.setDuoEffectType(msi.getDuoEffectType());
                        mi.setDuoEffectSubType(msi.getDuoEffectSubType());
                        mi.setDualLensDepthMap(msi.getDualLensDepthMap());

                    } catch (Exception e) {
                        ret = false;
                        Log.d(LOGTAG, "[MPLV2][addMediaData] Create video MediaItem fail!!");
                        e.printStackTrace();
                        return(ret);
                    }
                } else if (msi.getDataType() == 0) {
                    // Image length is the span of the period; a period from 1000 to 5000 gives
                    // 4000.
                    int tmpDuration = p.y - p.x;
                    //Image track
                    try {
                        mi = new HtcMediaImageItem(mVideoEditor, ApiService.generateId(), msi.getLink(), tmpDuration, 0, msi.getFeedItem());
                        // For images only the effect type is applied; the sub-type stays as the
                        // unit already has it.
                        if (msi.getDualLensDepthMap() == 1){
                            msi.setDuoEffectType(duoEffectType);
                        }
                        mi.setDuoEffectType(msi.getDuoEffectType());
                        mi.setDuoEffectSubType(msi.getDuoEffectSubType());
                        mi.setDualLensDepthMap(msi.getDualLensDepthMap());
                    } catch (Exception e) {
                        ret = false;
                        Log.d(LOGTAG, "[MPLV2][addMediaData] Create image MediaItem fail!!");
                        e.printStackTrace();
                        return(ret);
                    }
                }
                //set face number
                mi.setClipLayoutId(faceNum);

                // Add into the miList
                miList.add(mi);
                //add FeedItem into mGeneratedFeedItemList
                mGeneratedFeedItemList.add(msi.getFeedItem());
                Log.d(LOGTAG, "[MPLV2] mi.getDuoEffectType() = " + mi.getDuoEffectType() + ", mi.getDualLensDepthMap() = " + mi.getDualLensDepthMap());
                Log.d(LOGTAG, "[MPLV2] Add into miList for" + mi.getFilename() + ", current miList size = " + miList.size());
            }
        }
        return(ret);
    }

    /**
     * Indexes the feed's Zoe videos by file name without extension, then maps each selected item.
     * Zoe videos and non-Zoe items pass through; a Zoe image is replaced by the Zoe video with the
     * same base name, so a selected clip.jpg becomes the video whose name without extension is
     * clip. A Zoe image with no matching video is dropped.
     */
    private ArrayList<FeedItem> parseSelectFeedItemList(FeedItem feedItem, ArrayList<FeedItem> selectFeedItemList){
        ArrayList<FeedItem> retFeedList = new ArrayList<>();
        HashMap<String, FeedItem> oriContentHT = new HashMap<>();
        List<FeedItem> feedItemList = feedItem.getContentsArrayList();

        if (feedItemList.size() > 0) {
            for (int i=0; i<feedItemList.size(); i++) {
                FeedItem fi = feedItemList.get(i);
                if (fi == null) {
                    continue;
                }
                //only parse zoe content
                if (MediaSourceUtil.isZoeMedia(fi)) {
                    if (fi.getDataType() == 1) {
                        String tmpName = MediaSourceUtil.getName(fi);
                        // When two videos share a base name, the later one is kept.
                        oriContentHT.put(tmpName.substring(0, tmpName.lastIndexOf(".")), fi);
                    }
                }
            }
        }

        if (selectFeedItemList.size() > 0) {
            for (int i=0; i<selectFeedItemList.size(); i++) {
                FeedItem fi = selectFeedItemList.get(i);
                if (fi == null) {
                    continue;
                }

                if (MediaSourceUtil.isZoeMedia(fi)) {
                    if (fi.getDataType() == 1) {
                        retFeedList.add(fi);
                    } else if (fi.getDataType() == 0) {
                        String tmpName = MediaSourceUtil.getName(fi);
                        String imageFileName = tmpName.substring(0, tmpName.lastIndexOf("."));
                        if (oriContentHT.get(imageFileName) != null) {
                            retFeedList.add(oriContentHT.get(imageFileName));
                        }
                    }
                } else {
                    retFeedList.add(fi);
                }
            }
        }
        return retFeedList;
    }

    /**
     * Removes the theme's excluded effects by value, because the Integer loop variable selects
     * remove(Object). Then returns the only remaining candidate or a random one, or 0 when the
     * theme is null or no candidate is left. The exclusions persist until prepare() rebuilds the
     * candidate list.
     */
    private int randSelectFakeDuoEffect(ZeroTheme theme){
        int effect = 0;
        int index;

        if (theme == null)
            return effect;

        for (Integer i : theme.getExcludeEffects()) {
            mCandidateFakeEffects.remove(i);
        }

        if (mCandidateFakeEffects.size() == 1) {
            effect = mCandidateFakeEffects.get(0);
        } else if (mCandidateFakeEffects.size() > 1)  {
            index = mRnd.nextInt(mCandidateFakeEffects.size());
            effect = mCandidateFakeEffects.get(index);
        }

        if (effect == 5)
            Log.d(LOGTAG, "randSelectFakeDuoEffect, sketch");
        else if (effect == 6)
            Log.d(LOGTAG, "randSelectFakeDuoEffect, speedy");
        else if (effect == 0)
            Log.d(LOGTAG, "randSelectFakeDuoEffect, none");


        return effect;
    }

    //5 is sketch, 6 is speedy
    private boolean isFakeDuoEffect(int effect) {
        // True only for the two codes that randSelectFakeDuoEffect can return other than 0.
        return (effect == 5 || effect == 6) ;
    }
}
