/*
 * Turns a bucket of imported photos and videos into per-segment media item lists for a scripted
 * playlist. The constructor narrows the feed items into media source units, prepare() loads those
 * units into a collaboration group and a special-order group, and each process() call then walks
 * one batch of segments, filling each segment's list from a first-cut filler, a special-order
 * sub-group or the front entry of the host group. Host-group entries are tried as a multi-view
 * (MPOV) cut first, then cover, manual highlight, auto highlight, zoe and normal sources.
 * prepare() must run before the first process(). Across process() calls the class keeps running
 * cut and MPOV totals so that about a fifth of all cuts become MPOV cuts, and it carries the last
 * segment's view count forward for neighbor checks. Results are read through getMediaItemListHT()
 * and getFeedItemResult(), and the next process() clears both.
 */
package com.htc.zeroediting.playlist.v2;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;

import com.android.media.videoeditor.MediaItem;
import com.htc.assetsloader.LocalImageVideoAssetsLoader;
import com.htc.videohighlights.util.DeviceInfo;
import com.htc.zeroediting.ZeroTheme;
import com.htc.zeroediting.framework.HtcMediaImageItem;
import com.htc.zeroediting.framework.HtcMediaVideoItem;
import com.htc.zeroediting.framework.HtcVideoEditorImpl;
import com.htc.zeroediting.generator.mpov.MpovConfig;
import com.htc.zeroediting.generator.mpov.MpovLayout;
import com.htc.zeroediting.playlist.common.MediaSourceUnit;
import com.htc.zeroediting.playlist.common.MediaSourceUnitGroup;
import com.htc.zeroediting.playlist.common.MediaSourceUtil;
import com.htc.zeroediting.script.control.MediaSegment;
import com.htc.zeroediting.service.ApiService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class CollaborationMediaSourceManager{
    private final static String LOGTAG = "CollaborationMediaSourceManager";

    /**
     * When set, each step of process() picks the next segment at random from those still unhandled
     * instead of taking the front one; which source unit is drawn is random either way.
     */
    private final boolean bRandomPick ;
    private final Context mContext ;
    /**
     * Feed items the units are built from: the parsed selection when one was given, otherwise the
     * tree item's contents; the constructor throws rather than leave it empty.
     */
    private final ArrayList<LocalImageVideoAssetsLoader.FeedItem> mBucketList ;
    /**
     * Maps a cover's link to its feed item; only key presence is used, to flag matching units as
     * covers. Null when no cover list was given, so every lookup checks for null first.
     */
    private final HashMap<String,LocalImageVideoAssetsLoader.FeedItem> mCoverHT ;
    /**
     * Upper bound on how many bucket items, counted back from the end of the bucket, are
     * considered when units are built.
     */
    private final int mMaxContentSize ;
    private final ZeroTheme mZeroTheme ;
    private final HtcVideoEditorImpl mVideoEditor;

    private final MediaSourceUnitCollaborationGroup mMediaSourceUnitCollaborationGroup ;
    private final MediaSourceUnitSpecialOrderGroup mMediaSourceUnitSpecialOrderGroup ;
    /**
     * Units built once in the constructor, in reverse bucket order; prepare() hands this same list
     * to both groups, and the first-cut filler always draws from its first entry.
     */
    private final ArrayList<MediaSourceUnit> mMSUList ;

    /**
     * Output of the current process() call, keyed by segment index; an entry is registered before
     * any source is tried, so a segment that found nothing still maps to an empty list.
     */
    private HashMap<Integer,ArrayList<MediaItem>> mMediaItemListHT ;
    /**
     * Feed item of every media item created by addMediaDataList2D during the current call, in
     * creation order.
     */
    private ArrayList<LocalImageVideoAssetsLoader.FeedItem> mGeneratedFeedItemList ;
    /**
     * True from prepare() until the end of the next process(); gates the first-cut filler and
     * special-order sub-group 0.
     */
    private boolean bIsFirst ;
    /**
     * Running total of segments over all process() calls; together with mMpovCutNumber it drives
     * calculateMpovCutNumber.
     */
    private int mCutNumber ;
    /**
     * Running total of MPOV cuts planned so far across calls, not of cuts actually made.
     */
    private int mMpovCutNumber ;
    /**
     * MPOV cuts actually made in the current call; set back to zero at the start of each
     * process().
     */
    private int mPartialMpovCutNumber ;
    /**
     * MPOV target of the previous call; its shortfall against mPartialMpovCutNumber is carried
     * into the next target.
     */
    private int mMpovCutNumberPrev ;
    /**
     * Number of media items in the previous call's last segment; used as the previous neighbor of
     * segment 0 in the next call.
     */
    private int mViewNumberPrev ;
    /**
     * Segment index that splits the first call: lower indexes get filler cuts from the first unit,
     * and this exact index draws from special-order sub-group 0.
     */
    private int mFirstCut ;
    private Random mRnd = null ;
    /**
     * Layout table that addMpovMediaDataFromMSUG queries with portrait and landscape counts and a
     * way number.
     */
    private MpovConfig mMpovConfig ;

    private static final boolean BOKEH_TEST = false ;
    /**
     * Minimum duration for an MPOV cut, compared against the segment's media duration divided by
     * 1000.
     */
    private static final int MPOV_DURATION_MIN = 1000 ; // ms
    /**
     * Target share of MPOV cuts over all cuts so far; 0.2 means one cut in five.
     */
    private static final double MPOV_RATIO = 0.2 ;
    /**
     * Decoder count the device reports for 1920x1080 video; caps how many video views a single
     * MPOV cut may hold before further views fall back to photos.
     */
    public static final int MPOV_HARDWARE_LIMIT_FOR_VIDEO_NUMBER = DeviceInfo.getMaxVideoDecoderNumbers(1920, 1080) ;

    /**
     * Builds the bucket, cover map and unit list, zeroes the counters, and throws when the bucket
     * is empty. When the selection list is non-empty it replaces the tree item's contents, after
     * parseSelectFeedItemList maps zoe images to their videos. prepare() must still run before
     * process().
     */
    public CollaborationMediaSourceManager( Context context,
                                            HtcVideoEditorImpl videoEditor,
                                            LocalImageVideoAssetsLoader.FeedItem item,
                                            ArrayList<LocalImageVideoAssetsLoader.FeedItem> selectItemList,
                                            ArrayList<LocalImageVideoAssetsLoader.FeedItem> coverList,
                                            ZeroTheme zeroTheme,
                                            int maxContentSize,
                                            int firstCut,
                                            boolean randomPick) throws Exception{

        mContext = context ;
        mVideoEditor = videoEditor;
        mBucketList = new ArrayList<LocalImageVideoAssetsLoader.FeedItem>() ;
        mFirstCut = firstCut ;
        bRandomPick = randomPick ;

        if( selectItemList != null && selectItemList.size() > 0 ) {
            mBucketList.addAll( parseSelectFeedItemList( item, selectItemList ) ) ;
        }
        else {
            mBucketList.addAll( item.getContentsArrayList() ) ;
        }

        if( mBucketList.size() <= 0 )
            throw new Exception("There is no media sources to generate playlist!!") ;

        if( coverList != null && coverList.size() > 0 ) {
            mCoverHT = new HashMap<String,LocalImageVideoAssetsLoader.FeedItem>() ;
            // A later cover with the same link replaces an earlier one; only the key matters to
            // the unit builder.
            for( LocalImageVideoAssetsLoader.FeedItem cover : coverList ) {
                mCoverHT.put( cover.getLink(), cover ) ;
            }
        }
        else {
            mCoverHT = null ;
        }

        mZeroTheme = zeroTheme ;
        mMaxContentSize = maxContentSize ;
        mMediaSourceUnitCollaborationGroup = new MediaSourceUnitCollaborationGroup() ;
        mMediaSourceUnitSpecialOrderGroup = new MediaSourceUnitSpecialOrderGroup() ;
        mRnd = new Random() ;
        mMediaItemListHT = new HashMap<>() ;
        mGeneratedFeedItemList = new ArrayList<LocalImageVideoAssetsLoader.FeedItem>() ;
        // Runs after mBucketList, mMaxContentSize and mCoverHT are set, because the unit builder
        // reads all three.
        mMSUList = initImportMediaSourceUnitList() ;
        mCutNumber = 0 ;
        mMpovCutNumber = 0 ;
        mPartialMpovCutNumber = 0 ;
        mMpovCutNumberPrev = 0 ;
        mViewNumberPrev = 0 ;

        // The exception is only printed, so a failing MpovConfig leaves the field null while
        // construction still succeeds.
        try {
            mMpovConfig = new MpovConfig() ;
        }catch (Exception e) {
            e.printStackTrace() ;
        }

        Log.d( LOGTAG, "[MPLV2] MPOV_HARDWARE_LIMIT_FOR_VIDEO_NUMBER = " + MPOV_HARDWARE_LIMIT_FOR_VIDEO_NUMBER ) ;
    }

    /**
     * Loads the unit list into both groups and sets the first-call flag again. Call it before
     * process(), and again to restart a run; it does not reset the cut and MPOV totals that
     * process() keeps.
     */
    public void prepare() {
        mMediaSourceUnitCollaborationGroup.initGroup( mMSUList ) ;
        mMediaSourceUnitSpecialOrderGroup.initGroup( mMSUList ) ;
        mGeneratedFeedItemList.clear() ;
        bIsFirst = true ;
    }

    /**
     * Fills one media item list per segment of this batch. targetGroupNumber is the group count
     * asked of the collaboration group, and the segment count replaces it when isLast is set. The
     * MPOV target for the batch is this batch's share of the running ratio plus the previous
     * batch's shortfall.
     */
    public void process( List<MediaSegment> mediaSegmentList, int targetGroupNumber, boolean isLast ){
        Log.d( LOGTAG, "[MPLV2] process++" ) ;

        Log.d( LOGTAG, "[MPLV2][process] targetGroupNumber = " + targetGroupNumber ) ;
        Log.d( LOGTAG, "[MPLV2][process] mediaSegmentList.size() = " + mediaSegmentList.size() ) ;
        Log.d( LOGTAG, "[MPLV2][process] isLast = " + isLast ) ;

        // Working copy: handled segments are removed from it, while the loop count follows the
        // caller's list, so each segment is visited once and the caller's list is left untouched.
        ArrayList<MediaSegment> newMediaSegmentList = new ArrayList<MediaSegment>() ;
        newMediaSegmentList.addAll( mediaSegmentList ) ;

        mMediaItemListHT.clear() ;
        mGeneratedFeedItemList.clear();

        // Example: a first batch of 7 segments gives round(1.4) = 1 planned MPOV cut. If none is
        // made, a next batch of 8 gives round(3.0) - 1 = 2, plus the carried 1, for a target of 3.
        int shouldBeMpovCutNumber = calculateMpovCutNumber( mediaSegmentList.size() ) + ( mMpovCutNumberPrev - mPartialMpovCutNumber ) ;
        mMpovCutNumberPrev = shouldBeMpovCutNumber ;
        // Set to zero only after the carry-over above has used the previous batch's count.
        mPartialMpovCutNumber = 0 ;

        Log.d( LOGTAG, "[MPLV2][process] mpovTargetSize = " + shouldBeMpovCutNumber ) ;

        // Starts non-positive so that a missing regroup is detected below.
        int currentGroupSize = -1 ;
        for( int i = 0; i < mediaSegmentList.size(); i++ ) {
            Log.d( LOGTAG, "[MPLV2][process] mPartialMpovCutNumber = " + mPartialMpovCutNumber ) ;

            ArrayList<MediaItem> miList = new ArrayList<MediaItem>() ;
            int executeIdx = 0 ;
            // Without random pick the front of the working copy is always taken, so segments are
            // handled in the caller's order.
            if( bRandomPick ) {
                executeIdx =  Math.abs( mRnd.nextInt() ) % newMediaSegmentList.size() ;
            }
            // Registered up front under the segment's own index, which later code treats as a
            // position: checkNeighborMpovCut looks up index-1 and index+1, and the end of
            // process() reads index size-1.
            mMediaItemListHT.put( Integer.valueOf( newMediaSegmentList.get( executeIdx ).getIndex() ), miList ) ;

            Log.d( LOGTAG, "[MPLV2][process] executeIndex = " + executeIdx ) ;

            // The labeled block lets a segment with no usable source break out while still
            // reaching the removal after the block. The segment index is passed where the helpers
            // name a start time, and the media duration is divided by 1000.
            findCut:
            if( checkFirstCut( newMediaSegmentList.get( executeIdx ).getIndex(), (int)(newMediaSegmentList.get( executeIdx ).getMediaDuration() / 1000), miList, bIsFirst, mFirstCut ) ){
                Log.d( LOGTAG, "[MPLV2][process] Add dummy cut!" ) ;
                // Filler segments are removed and the loop moves on without touching the host
                // group, so they use up none of its entries.
                newMediaSegmentList.remove( executeIdx ) ;
                continue ;
            }
            else if( !getMediaItemFromSpecialOrderGroup( newMediaSegmentList.get( executeIdx ).getIndex(), (int)(newMediaSegmentList.get( executeIdx ).getMediaDuration() / 1000), miList, bIsFirst, mFirstCut, mediaSegmentList.size(), isLast ) ) {

                // Regroups once per batch, on the first visit; on the last batch the group count
                // equals the segment count. The third argument is the number of MPOV cuts still
                // owed in this batch.
                if( i == 0 ) {
                    if( isLast )
                        currentGroupSize = mMediaSourceUnitCollaborationGroup.reGroup( mediaSegmentList.size(), mediaSegmentList.size(), shouldBeMpovCutNumber - mPartialMpovCutNumber ) ;
                    else
                        currentGroupSize = mMediaSourceUnitCollaborationGroup.reGroup( targetGroupNumber, mediaSegmentList.size(), shouldBeMpovCutNumber - mPartialMpovCutNumber ) ;

                    Log.d( LOGTAG, "[MPLV2][process] retGroupSize = " + currentGroupSize ) ;
                }

                // Also reached on the first normal segment when segment 0 went to a filler or
                // special-order cut, since currentGroupSize is then still -1 and the i == 0
                // regroup was skipped.
                if( currentGroupSize <= 0 ) {
                    // all necessary groups are empty, need to perform a reset and re-group
                    mMediaSourceUnitCollaborationGroup.getHostGroup().resetMediaSourceUnitToOriginal(); // recycle resource
                    if( isLast )
                        currentGroupSize = mMediaSourceUnitCollaborationGroup.reGroup( mediaSegmentList.size(), mediaSegmentList.size(), shouldBeMpovCutNumber - mPartialMpovCutNumber ) ;
                    else
                        currentGroupSize = mMediaSourceUnitCollaborationGroup.reGroup( targetGroupNumber, mediaSegmentList.size(), shouldBeMpovCutNumber - mPartialMpovCutNumber ) ;
                }

                // Allows one reset-and-regroup per segment once the groups run out; a second
                // exhaustion abandons the segment.
                boolean bRetryWithReGroup = true ;
                // Always tries the front host group, and on failure that group is dropped so the
                // next one becomes index 0. The scene size passed is the number of segments left
                // including this one: 10 segments at i = 3 gives 7.
                while( !getMediaItemByOrder( 0, newMediaSegmentList.get( executeIdx ).getIndex(), (int)(newMediaSegmentList.get( executeIdx ).getMediaDuration() / 1000), miList, newMediaSegmentList.get( executeIdx ), mediaSegmentList.size()-i, shouldBeMpovCutNumber - mPartialMpovCutNumber ) ){
                    mMediaSourceUnitCollaborationGroup.getHostGroup().removeGroup(0) ; // recycle resource
                    currentGroupSize--;
                    if( currentGroupSize <= 0 ) {
                        // On the first exhaustion the host group is reset and regrouped once. On
                        // the second, break findCut leaves the labeled block, skipping the group
                        // removal after the loop but still dropping the segment from the working
                        // copy, so its registered list stays empty.
                        if (bRetryWithReGroup) {
                            // all groups are empty
                            // need to perform a reset and re-group
                            mMediaSourceUnitCollaborationGroup.getHostGroup().resetMediaSourceUnitToOriginal(); // recycle resource
                            if (isLast)
                                currentGroupSize = mMediaSourceUnitCollaborationGroup.reGroup( mediaSegmentList.size(), mediaSegmentList.size(), shouldBeMpovCutNumber - mPartialMpovCutNumber) ;
                            else
                                currentGroupSize = mMediaSourceUnitCollaborationGroup.reGroup(targetGroupNumber, mediaSegmentList.size(), shouldBeMpovCutNumber - mPartialMpovCutNumber);

                            bRetryWithReGroup = false ;
                        }
                        else {
                            // no usable media source even after re-grouping, leave this segment as it is
                            break findCut ;
                        }
                    }
                }

                // The group that served this segment is consumed, so each host group entry backs
                // at most one segment.
                mMediaSourceUnitCollaborationGroup.getHostGroup().removeGroup(0) ; // recycle resource
                currentGroupSize--;
            }
            else {
                // Special-order cuts bypass the host group, so no group entry is removed for them.
                Log.d( LOGTAG, "[MPLV2][process] Special order GET: " + miList.get(0).getFilename() ) ;
            }

            newMediaSegmentList.remove( executeIdx ) ;
        }

        // The first-cut rules apply only to the first batch after prepare().
        bIsFirst = false ;
        // Saved for the next batch's neighbor check of segment 0; a missing entry counts as zero
        // views.
        if( mMediaItemListHT.get( mediaSegmentList.size()-1 ) != null )
            mViewNumberPrev = mMediaItemListHT.get( mediaSegmentList.size()-1 ).size() ;
        else
            mViewNumberPrev = 0 ;

        Log.d( LOGTAG, "[MPLV2] process--" ) ;
    }

    /**
     * Returns the live map, which the next process() clears and refills; copy it if it is needed
     * beyond that call.
     */
    public HashMap<Integer,ArrayList<MediaItem>> getMediaItemListHT(){
        return mMediaItemListHT ;
    }

    /**
     * Live list that both prepare() and process() clear before refilling.
     */
    public ArrayList<LocalImageVideoAssetsLoader.FeedItem> getFeedItemResult(){
        return mGeneratedFeedItemList ;
    }

    // only for image item
    private int getDefaultImageMediaItemDuration(){
        return 4000 ;
    }



    //****************************************************************************************************************//
    //**  Private Function
    //****************************************************************************************************************//
    // only deal with import case
    private ArrayList<MediaSourceUnit> initImportMediaSourceUnitList(){
        ArrayList<MediaSourceUnit> msuList = new ArrayList<MediaSourceUnit>() ;

        int importContentIdx = mBucketList.size()-1 ;
        // Example: 12 bucket items with a limit of 5 give units for items 11 down to 7; items 6 to
        // 0 are walked but skipped.
        int resSize = Math.min( mBucketList.size(), mMaxContentSize ) ;

        Log.d( LOGTAG, "[MPLV2] mBucketList.size() = " + mBucketList.size() ) ;
        Log.d( LOGTAG, "[MPLV2] mMaxContentSize = " + mMaxContentSize ) ;
        Log.d( LOGTAG, "[MPLV2] resSize = " + resSize ) ;

        while( importContentIdx>=0 ) {
            LocalImageVideoAssetsLoader.FeedItem msourceItem = mBucketList.get( importContentIdx ) ;
            if( resSize > 0 ){
                resSize-- ;
                Log.d( LOGTAG, "[MPLV2] order = " + msourceItem.getOrder() +
                        ", duo Effect = " + msourceItem.getDuoEffectType() +
                        ", file: " + msourceItem.getLink() ) ;

                if( MediaSourceUtil.isZoeMedia( msourceItem ) ) {
                    if( msourceItem.getDataType() == 1 ) {
                        // Video units take the feed item's duration multiplied by 1000.
                        MediaSourceUnit msu = new MediaSourceUnit( msourceItem, (int)(msourceItem.getDuration() * 1000) );
                        if (msu != null) {
                            if( mCoverHT != null && mCoverHT.containsKey( msu.getLink()) )
                                msu.setCover( true ) ;
                            msuList.add(msu);
                        }
                    }
                }
                else {
                    if( msourceItem.getDataType() == 1 ) {
                        MediaSourceUnit msu = new MediaSourceUnit( msourceItem, (int)(msourceItem.getDuration() * 1000) );
                        if (msu != null) {
                            if( mCoverHT != null && mCoverHT.containsKey( msu.getLink()) )
                                msu.setCover( true ) ;
                            msuList.add(msu);
                        }
                    }
                    else if( msourceItem.getDataType() == 0 ) {
                        // Image units have no duration of their own, so they get the fixed default
                        // span.
                        MediaSourceUnit msu = new MediaSourceUnit( msourceItem, getDefaultImageMediaItemDuration() ) ;
                        if (msu != null) {
                            if( mCoverHT != null && mCoverHT.containsKey( msu.getLink()) )
                                msu.setCover( true ) ;
                            msuList.add(msu);
                        }
                    }
                }
            }

            importContentIdx-- ;
        }

        return msuList ;
    }

    /**
     * Cuts a file name down to its key: everything before "_bokeh" when that text appears past
     * position 0, otherwise everything before the last dot. For example, "clip_bokeh.mp4" and
     * "clip.mp4" both give "clip"; a name with neither, or whose only dot is at position 0, gives
     * null.
     */
    private String getMSUKey( String fname ){
        String retString = null ;
        int posBokeh = fname.indexOf( "_bokeh" ) ;
        int posDot = fname.lastIndexOf( '.'  ) ;

        Log.d( LOGTAG, "[MKEY] filename = " + fname ) ;
        if( posBokeh > 0 ) {
            retString = fname.substring( 0, posBokeh ) ;
            Log.d( LOGTAG, "[MKEY] posBokeh = " + posBokeh ) ;
        }
        else if( posDot > 0 ){
            retString = fname.substring( 0, posDot ) ;
            Log.d( LOGTAG, "[MKEY] posDot = " + posDot ) ;
        }

        Log.d( LOGTAG, "[MKEY] retString = " + retString ) ;
        Log.d( LOGTAG, "[MKEY] ---------------------------------------------------" ) ;
        return retString ;
    }

    /**
     * Filler for the first batch: a segment before mFirstCut takes a span from the first unit of
     * mMSUList, chosen by getFixedPeriodRandSmart. It returns false, sending the segment down the
     * normal path, when this is not the first batch, the index is at or past the first cut, the
     * unit list is empty, or no span can be made.
     */
    private boolean checkFirstCut( int startTime, int duration, ArrayList<MediaItem> miList, boolean bFirst, int firstCut ){

        if( bFirst && startTime < firstCut ) {
            if( mMSUList.size() > 0 )
                return addMediaDataList2D( mMSUList.get(0), startTime, duration, miList, false, 0 ) ;
        }

        return false ;
    }

    /**
     * Serves two fixed positions from the special-order group: sub-group 0 for segment mFirstCut
     * in the first batch, and sub-group 1 for the final segment (index sceneSize - 1) of the last
     * batch. Any other segment, or an empty sub-group, returns false. addMediaDataFromMSUList
     * removes each unit it tries from the list the sub-group returns.
     */
    private boolean getMediaItemFromSpecialOrderGroup( int startTime, int duration, ArrayList<MediaItem> miList, boolean bFirst, int firstCut, int sceneSize, boolean bLast ){
        boolean bRet = false ;

        if( bFirst && startTime == firstCut ) {
            ArrayList<MediaSourceUnit> originalMSUList = mMediaSourceUnitSpecialOrderGroup.getMediaSourceUnitGroupList().get(0).getMediaSourceUnitList() ;
            if( originalMSUList.size() > 0 )
                bRet = addMediaDataFromMSUList( originalMSUList, startTime, duration, miList ) ;
        }
        else if( bLast && startTime == sceneSize-1 ){
            ArrayList<MediaSourceUnit> originalMSUList = mMediaSourceUnitSpecialOrderGroup.getMediaSourceUnitGroupList().get(1).getMediaSourceUnitList() ;
            if( originalMSUList.size() > 0 )
                bRet = addMediaDataFromMSUList( originalMSUList, startTime, duration, miList ) ;
        }

        return bRet ;
    }

    /**
     * Adds this batch to the running cut total and returns how many more MPOV cuts bring the
     * running MPOV total to 20% of it, rounded. The MPOV total then grows by that amount, so
     * rounding drift does not build up: totals of 3 and then 6 cuts give round(0.6) = 1, then
     * round(1.2) - 1 = 0.
     */
    private int calculateMpovCutNumber( int sceneNumber ) {
        int expectedMpovCutNumber ;

        mCutNumber += sceneNumber ;
        expectedMpovCutNumber = (int)Math.round( mCutNumber * MPOV_RATIO ) - mMpovCutNumber ;
        mMpovCutNumber += expectedMpovCutNumber ;

        return expectedMpovCutNumber ;
    }

    /**
     * Reports whether the segment before or after idx already holds more than one item, which only
     * an MPOV cut produces, so that an MPOV cut is not placed next to another one. A neighbor not
     * yet filled in this batch counts as zero; for idx 0 the previous batch's last count is used.
     */
    private boolean checkNeighborMpovCut( int idx ) {
        int prevMediaItemNumber ;
        int nextMediaItemNumber ;

        // first media segment
        if( idx == 0 ) {
            prevMediaItemNumber = mViewNumberPrev ;
        }
        else {
            prevMediaItemNumber = ( mMediaItemListHT.get( idx-1 ) != null ) ? mMediaItemListHT.get( idx-1 ).size() : 0 ;
        }

        nextMediaItemNumber = ( mMediaItemListHT.get( idx+1 ) != null ) ? mMediaItemListHT.get( idx+1 ).size() : 0 ;

        return prevMediaItemNumber > 1 || nextMediaItemNumber > 1 ;
    }

    //Spec: If Duration≧1000ms, it will try to get MPOV first.
    private boolean getMediaItemByOrder( int curSceneIdx, int startTime, int duration, ArrayList<MediaItem> miList, MediaSegment mediaSegment, int sceneSize, int shouldBeMpovCutNumber ){
        boolean bRet = false ;
        ArrayList<MediaSourceUnit> normalList = new ArrayList<MediaSourceUnit>() ;
        ArrayList<MediaSourceUnit> coverList = new ArrayList<MediaSourceUnit>() ;
        ArrayList<MediaSourceUnit> mHighlightList = new ArrayList<MediaSourceUnit>() ;
        ArrayList<MediaSourceUnit> aHighlightList = new ArrayList<MediaSourceUnit>() ;
        ArrayList<MediaSourceUnit> zoeList = new ArrayList<MediaSourceUnit>() ;
        MediaSourceUnitMpovGroup msugMpov = null ;


        MediaSourceUnitGroup msug = mMediaSourceUnitCollaborationGroup.getHostGroup().getGroup( curSceneIdx ) ;

        // step 1. populate lists from the sub groups
        if( msug.getMediaSourceUnitGroupList().size() > 0 ) {
            for( int i=0; i<msug.getMediaSourceUnitGroupList().size(); i++ ) {
                if( msug.getMediaSourceUnitGroupList().get(i).getTag() == MediaSourceUnitCoverGroup.class.getName() ) {
                    coverList.addAll( msug.getMediaSourceUnitGroupList().get( i ).getMediaSourceUnitList() ) ;
                }
                else if( msug.getMediaSourceUnitGroupList().get(i).getTag() == MediaSourceUnitManualHighlightGroup.class.getName() ) {
                    mHighlightList.addAll( msug.getMediaSourceUnitGroupList().get( i ).getMediaSourceUnitList() ) ;
                }
                else if( msug.getMediaSourceUnitGroupList().get(i).getTag() == MediaSourceUnitAutoHighlightGroup.class.getName() ) {
                    aHighlightList.addAll( msug.getMediaSourceUnitGroupList().get( i ).getMediaSourceUnitList() ) ;
                }
                else if( msug.getMediaSourceUnitGroupList().get(i).getTag() == MediaSourceUnitZoeGroup.class.getName() ) {
                    zoeList.addAll( msug.getMediaSourceUnitGroupList().get( i ).getMediaSourceUnitList() ) ;
                }
                else if( msug.getMediaSourceUnitGroupList().get(i).getTag() == MediaSourceUnitMpovGroup.class.getName() ) {
                    msugMpov = (MediaSourceUnitMpovGroup)(msug.getMediaSourceUnitGroupList().get( i )) ;
                }
                else {
                    Log.d( LOGTAG, "[MPLV2][getMediaItemByOrder] Should not come into this condition!!" ) ;
                }
            }
        }

        // step 2. populate normal list
        normalList.addAll( msug.getMediaSourceUnitList() ) ;

        // step 3. check if need new mpov cut
        // 1. order conflict: no previous cut and next cut are mpov cut
        // 2. duration is too short
        // 3. "isSelect" is set or should add mpov cut according to the ratio
        if( msugMpov.getSelected() ) {
            // An MPOV attempt is abandoned when a neighbor is already an MPOV cut, when the cut is
            // shorter than MPOV_DURATION_MIN, or when the views cannot be filled. Each abandon
            // asks the host group to recompute its MPOV plan from the segments left and the MPOV
            // cuts still owed, clears any partial items, and falls through to the single-source
            // lists.
            if (checkNeighborMpovCut( startTime )) {
                Log.d( LOGTAG, "[MPLV2] Add mpov cut fail because previous or next cut are mpov cut!!" ) ;
                mMediaSourceUnitCollaborationGroup.getHostGroup().updateMpovGroup( sceneSize, shouldBeMpovCutNumber ) ; // make it be re-calculate
                miList.clear();
            }
            else {
                if (duration < MPOV_DURATION_MIN) {
                    Log.d(LOGTAG, "[MPLV2] Add mpov cut fail because cut's duration < " + MPOV_DURATION_MIN + " ms!!");
                    mMediaSourceUnitCollaborationGroup.getHostGroup().updateMpovGroup( sceneSize, shouldBeMpovCutNumber ) ; // make it be re-calculate
                    miList.clear();
                }
                else {
                    // The MPOV sub-group is passed as is, not copied, so the units it draws are
                    // taken from the lists that group returns.
                    bRet = addMpovMediaDataFromMSUG(msugMpov, startTime, duration, miList, mediaSegment);
                    if (bRet) {
                        Log.d(LOGTAG, "[MPLV2] Add mpov cut success!!");
                        // Counts toward this batch's target; process() subtracts it to get the
                        // MPOV cuts still owed, and any remainder carries into the next batch.
                        mPartialMpovCutNumber += 1;

                        return bRet ;
                    } else {
                        Log.d(LOGTAG, "[MPLV2] Add mopv cut fail!!");
                        mMediaSourceUnitCollaborationGroup.getHostGroup().updateMpovGroup( sceneSize, shouldBeMpovCutNumber ) ; // make it be re-calculate
                        miList.clear();
                    }
                }
            }
        }

        // Each list is tried only if the ones before it yielded nothing, and a success adds a
        // single item.
        bRet = addMediaDataFromMSUList( coverList, startTime, duration, miList ) ;
        if( bRet ) {
            Log.d( LOGTAG, "[MPLV2] Add cut from cover group" ) ;
        }
        else {
            bRet = addMediaDataFromMSUList( mHighlightList, startTime, duration, miList ) ;
            if( bRet ) {
                Log.d( LOGTAG, "[MPLV2] Add cut from manual highlight group" ) ;
            }
            else {
                bRet = addMediaDataFromMSUList( aHighlightList, startTime, duration, miList ) ;
                if( bRet ) {
                    Log.d( LOGTAG, "[MPLV2] Add cut from auto highlight group" ) ;
                }
                else {
                    bRet = addMediaDataFromMSUList( zoeList, startTime, duration, miList ) ;
                    if( bRet ) {
                        Log.d( LOGTAG, "[MPLV2] Add cut from zoe group" ) ;
                    }
                    else {
                        bRet = addMediaDataFromMSUList( normalList, startTime, duration, miList ) ;
                        if( bRet ) {
                            Log.d( LOGTAG, "[MPLV2] Add cut from normal timeline group" ) ;
                        }
                    }
                }
            }
        }

        return bRet ;
    }

    /**
     * Single-source form: the span is chosen by getFixedPeriodRandSmart and the clip layout id is
     * 0.
     */
    private boolean addMediaDataFromMSUList( ArrayList<MediaSourceUnit> lst, int startTime, int duration, ArrayList<MediaItem> miList ) {
        return addMediaDataFromMSUList( lst, startTime, duration, miList, false, 0 ) ;
    }

    /**
     * Draws units at random from lst until one yields an item. Each drawn unit is asked first for
     * the requested duration, then for its own duration minus one. It is removed from lst whether
     * or not it succeeds, so lst shrinks by one per draw and the loop makes at most as many draws
     * as lst had entries. An empty list returns false at once. bFixedPeriod selects
     * getFixedPeriodSmart over getFixedPeriodRandSmart, and layoutIndex becomes the item's clip
     * layout id.
     */
    private boolean addMediaDataFromMSUList( ArrayList<MediaSourceUnit> lst, int startTime, int duration, ArrayList<MediaItem> miList, boolean bFixedPeriod, int layoutIndex ){
        int lstSize = lst.size() ;

        if( lstSize > 0 ) {
            int idx = 0 ;
            do {
                idx =  Math.abs( mRnd.nextInt() ) % lstSize ;
                if( addMediaDataList2D(lst.get(idx), startTime, duration, miList, bFixedPeriod, layoutIndex) )
                {
                    lst.remove( idx ) ;
                    return true ;
                }
                else {
                    if (addMediaDataList2D(lst.get(idx), startTime, lst.get(idx).getDuration()-1, miList, bFixedPeriod, layoutIndex))
                    {
                        lst.remove( idx ) ;
                        return true ;
                    }
                }

                lst.remove( idx ) ; //can't be used, so remove it from list
                lstSize = lst.size() ;
            } while( lstSize > 0 ) ;

            return false ;
        }

        return false ;
    }

    /**
     * Adds one MPOV view from a pair of sub-groups. hardwareVideoLimitCount is the number of views
     * already filled from first-index groups in this cut. While it is below the decoder limit and
     * the first-index group has units, a unit is drawn there and 1 is returned. Otherwise the
     * second-index group is used, refilled from its original units when empty, and 2 is returned.
     * A failed draw returns 0, and a failed first-index draw does not fall back to the second
     * group.
     */
    private int addMpovMediaDataFromSpecifiedMSUG ( MediaSourceUnitMpovGroup msgMpov, int startTime, int duration, ArrayList<MediaItem> miList, int hardwareVideoLimitCount, int indexPortraitMovie, int indexPortraitPhoto, int layoutIndex ) {

        Log.d( LOGTAG, "[MPLV2] hardwareVideoLimitCount = " + hardwareVideoLimitCount ) ;
        if( hardwareVideoLimitCount < MPOV_HARDWARE_LIMIT_FOR_VIDEO_NUMBER && msgMpov.getMediaSourceUnitGroupList().get( indexPortraitMovie ).getMediaSourceUnitList().size() > 0 ){
            if( addMediaDataFromMSUList( msgMpov.getMediaSourceUnitGroupList().get( indexPortraitMovie ).getMediaSourceUnitList(), startTime, duration, miList, true, layoutIndex ) )
                return 1 ;
        }
        else {
            // Only the second-index group is refilled here, so its units can repeat across MPOV
            // cuts.
            if( msgMpov.getMediaSourceUnitGroupList().get( indexPortraitPhoto ).getMediaSourceUnitList().size() <= 0 )
                msgMpov.getMediaSourceUnitGroupList().get( indexPortraitPhoto ).resetMediaSourceUnitToOriginal(); // recycle resource

            if( msgMpov.getMediaSourceUnitGroupList().get( indexPortraitPhoto ).getMediaSourceUnitList().size() > 0 ){
                if( addMediaDataFromMSUList( msgMpov.getMediaSourceUnitGroupList().get( indexPortraitPhoto ).getMediaSourceUnitList(), startTime, duration, miList, true, layoutIndex ) ) {
                    return 2 ;
                }
            }
        }

        return 0 ;
    }

    /**
     * Builds one MPOV cut in miList. The way number comes from the first MPOV unit's orientation,
     * and the layout is looked up from the group's portrait and landscape counts. Views are filled
     * main first, then portrait and landscape views in order, then square views in a second pass.
     * A view that cannot be filled returns false at once, leaving earlier views in miList for the
     * caller to clear; on success the layout is stored on the segment.
     */
    private boolean addMpovMediaDataFromMSUG( MediaSourceUnitMpovGroup msgMpov, int startTime, int duration, ArrayList<MediaItem> miList, MediaSegment mediaSegment ) {
        boolean bRet = false ;
        int mpovWayNumber = 0 ;
        MpovLayout mpovLayout = null ;
        int result = 0 ;

        if( msgMpov == null ) {
            Log.d( LOGTAG, "[MPLV2] msugMpov's content is NOT enough!!" ) ;
            return bRet ;
        }

        if( msgMpov.getMediaSourceUnitList().size() <= 0 ) {
            Log.d( LOGTAG, "[MPLV2] msugMpov's content is NOT enough!!" ) ;
            return bRet ;
        }

        // The first unit alone decides the way number for the whole cut.
        if( msgMpov.getMediaSourceUnitList().get(0).getOrientation() == 40001 )
            mpovWayNumber = 1 ;
        else
            mpovWayNumber = 2 ;

        mpovLayout = mMpovConfig.getMpovLayout( msgMpov.getPortraitNumber(), msgMpov.getLandscapeNumber(), mpovWayNumber ) ;
        Log.d( LOGTAG, "[MPLV2] Step 0: mpovLayout = " + mpovLayout ) ;

        bRet = false ;
        // Counts the views filled from first-index groups. It is passed as the hardware count, so
        // once it reaches the decoder limit the remaining views come from the second-index groups.
        int layoutIdx = 0 ;
        if( mpovLayout != null ) {

            // set layout index considering the main also;
            for( int j=0; j<mpovLayout.getMpovViewNumber(); j++ ) {
                int nViewId = mpovLayout.getMpovView(j).getId() ;

                // The main view uses sub-groups 4 and 5 whatever its orientation; portrait views
                // use 2 and 3, landscape views 0 and 1, and square views 6 and 7.
                if( j == 0 ) { //Add new cut for main first

                    result = addMpovMediaDataFromSpecifiedMSUG( msgMpov, startTime, duration, miList, layoutIdx, 4, 5, nViewId ) ;
                    if( result == 1 ) {
                        layoutIdx++ ;
                    }
                    else if( result == 2 ) {
                        //not add
                    }
                    else {
                        return false ;
                    }
                    // bRet turns true once any view is filled, so a layout with no views gives
                    // false.
                    bRet = true ;
                }
                else if( mpovLayout.getMpovView(j).getOrientation() == 2 ) { // portrait

                    result = addMpovMediaDataFromSpecifiedMSUG( msgMpov, startTime, duration, miList, layoutIdx, 2, 3, nViewId ) ;

                    if( result == 1 ) {
                        layoutIdx++ ;
                    }
                    else if( result == 2 ) {
                        //not add
                    }
                    else {
                        return false ;
                    }
                    bRet = true ;
                }
                else if( mpovLayout.getMpovView(j).getOrientation() == 1 ) { // landscape

                    result = addMpovMediaDataFromSpecifiedMSUG( msgMpov, startTime, duration, miList, layoutIdx, 0, 1, nViewId ) ;
                    if( result == 1 ) {
                        layoutIdx++ ;
                    }
                    else if( result == 2 ) {
                        //not add
                    }
                    else {
                        return false ;
                    }
                    bRet = true ;
                }
            }

            // Square views are filled only after every other view, so they get whatever video
            // budget remains.
            for( int j=0; j<mpovLayout.getMpovViewNumber(); j++ ) {
                int nViewId = mpovLayout.getMpovView(j).getId() ;

                if( j != 0 ) { // not for main
                    if (mpovLayout.getMpovView(j).getOrientation() == 3) { // square

                        result = addMpovMediaDataFromSpecifiedMSUG( msgMpov, startTime, duration, miList, layoutIdx, 6, 7, nViewId ) ;
                        if( result == 1 ) {
                            layoutIdx++ ;
                        }
                        else if( result == 2 ) {
                            //not add
                        }
                        else {
                            return false ;
                        }
                        bRet = true ;
                    }
                }
            }

            mediaSegment.setMpovLayout( mpovLayout ) ;
        }
        else {
            // No layout matched the exact counts, so the layout is asked again with landscape-led
            // counts when the group has landscape units, or portrait-led counts otherwise.
            if( msgMpov.getLandscapeNumber() > 0 ) {
                // When sub-group 3 has no original units, the request is zero portrait views and
                // the decoder limit as the landscape count; otherwise the real portrait count is
                // paired with a landscape count of 100.
                if( msgMpov.getMediaSourceUnitGroupList().get(3).getMediaSourceUnitOriginalList().size() <= 0 ) { // mpov photo group is empty
                    mpovLayout = mMpovConfig.getMpovLayout(0, MPOV_HARDWARE_LIMIT_FOR_VIDEO_NUMBER, mpovWayNumber);
                }
                else {
                    mpovLayout = mMpovConfig.getMpovLayout(msgMpov.getPortraitNumber(), 100, mpovWayNumber);
                }

                Log.d( LOGTAG, "[MPLV2] Step 1: mpovLayout = " + mpovLayout ) ;
                if (mpovLayout != null) {
                    layoutIdx = 0 ;
                    // Same two-pass fill as for the exact-count layout, with the video count
                    // starting from zero.
                    for( int j=0; j<mpovLayout.getMpovViewNumber(); j++ ) {
                        int nViewId = mpovLayout.getMpovView(j).getId() ;

                        if( j == 0 ) { //Add new cut for main first
                            result = addMpovMediaDataFromSpecifiedMSUG( msgMpov, startTime, duration, miList, layoutIdx, 4, 5, nViewId ) ;
                            if( result == 1 ) {
                                layoutIdx++ ;
                            }
                            else if( result == 2 ) {
                                //not add
                            }
                            else {
                                return false ;
                            }
                            bRet = true ;
                        }
                        else if( mpovLayout.getMpovView(j).getOrientation() == 2 ) { // portrait

                            result = addMpovMediaDataFromSpecifiedMSUG( msgMpov, startTime, duration, miList, layoutIdx, 2, 3, nViewId ) ;
                            if( result == 1 ) {
                                layoutIdx++ ;
                            }
                            else if( result == 2 ) {
                                //not add
                            }
                            else {
                                return false ;
                            }
                            bRet = true ;
                        }
                        else if( mpovLayout.getMpovView(j).getOrientation() == 1 ) { // landscape

                            result = addMpovMediaDataFromSpecifiedMSUG( msgMpov, startTime, duration, miList, layoutIdx, 0, 1, nViewId ) ;
                            if( result == 1 ) {
                                layoutIdx++ ;
                            }
                            else if( result == 2 ) {
                                //not add
                            }
                            else {
                                return false ;
                            }
                            bRet = true ;
                        }
                    }

                    for( int j=0; j<mpovLayout.getMpovViewNumber(); j++ ) {
                        int nViewId = mpovLayout.getMpovView(j).getId() ;

                        if( j != 0 ) { // not for main
                            if (mpovLayout.getMpovView(j).getOrientation() == 3) { // square

                                result = addMpovMediaDataFromSpecifiedMSUG( msgMpov, startTime, duration, miList, layoutIdx, 6, 7, nViewId ) ;
                                if( result == 1 ) {
                                    layoutIdx++ ;
                                }
                                else if( result == 2 ) {
                                    //not add
                                }
                                else {
                                    return false ;
                                }
                                bRet = true ;
                            }
                        }
                    }

                    mediaSegment.setMpovLayout( mpovLayout ) ;
                }
                else {
                    // bRet stays false here, so the caller abandons the MPOV attempt and clears
                    // miList.
                    Log.d(LOGTAG, "[MPLV2] Can NOT get suitable layout for landscape case!!");
                }
            }
            else if( msgMpov.getPortraitNumber() > 0 ) {
                // Mirror of the landscape case: it checks sub-group 1 and swaps the portrait and
                // landscape arguments.
                if( msgMpov.getMediaSourceUnitGroupList().get(1).getMediaSourceUnitOriginalList().size() <= 0 ) { // mpov photo group is empty
                    mpovLayout = mMpovConfig.getMpovLayout(MPOV_HARDWARE_LIMIT_FOR_VIDEO_NUMBER, 0, mpovWayNumber);
                }
                else {
                    mpovLayout = mMpovConfig.getMpovLayout(100, msgMpov.getLandscapeNumber(), mpovWayNumber);
                }

                Log.d( LOGTAG, "[MPLV2] Step 2: mpovLayout = " + mpovLayout ) ;
                if (mpovLayout != null) {
                    layoutIdx = 0 ;
                    // Same two-pass fill as above.
                    for( int j=0; j<mpovLayout.getMpovViewNumber(); j++ ) {
                        int nViewId = mpovLayout.getMpovView(j).getId() ;

                        if( j == 0 ) { //Add new cut for main first
                            result = addMpovMediaDataFromSpecifiedMSUG( msgMpov, startTime, duration, miList, layoutIdx, 4, 5, nViewId ) ;
                            if( result == 1 ) {
                                layoutIdx++ ;
                            }
                            else if( result == 2 ) {
                                //not add
                            }
                            else {
                                return false ;
                            }
                            bRet = true ;
                        }
                        else if( mpovLayout.getMpovView(j).getOrientation() == 2 ) { // portrait

                            result = addMpovMediaDataFromSpecifiedMSUG( msgMpov, startTime, duration, miList, layoutIdx, 2, 3, nViewId ) ;
                            if( result == 1 ) {
                                layoutIdx++ ;
                            }
                            else if( result == 2 ) {
                                //not add
                            }
                            else {
                                return false ;
                            }
                            bRet = true ;
                        }
                        else if( mpovLayout.getMpovView(j).getOrientation() == 1 ) { // landscape

                            result = addMpovMediaDataFromSpecifiedMSUG( msgMpov, startTime, duration, miList, layoutIdx, 0, 1, nViewId ) ;
                            if( result == 1 ) {
                                layoutIdx++ ;
                            }
                            else if( result == 2 ) {
                                //not add
                            }
                            else {
                                return false ;
                            }
                            bRet = true ;
                        }
                    }

                    for( int j=0; j<mpovLayout.getMpovViewNumber(); j++ ) {
                        int nViewId = mpovLayout.getMpovView(j).getId() ;

                        if( j != 0 ) { // not for main
                            if (mpovLayout.getMpovView(j).getOrientation() == 3) { // square

                                result = addMpovMediaDataFromSpecifiedMSUG( msgMpov, startTime, duration, miList, layoutIdx, 6, 7, nViewId ) ;
                                if( result == 1 ) {
                                    layoutIdx++ ;
                                }
                                else if( result == 2 ) {
                                    //not add
                                }
                                else {
                                    return false ;
                                }
                                bRet = true ;
                            }
                        }
                    }

                    mediaSegment.setMpovLayout( mpovLayout ) ;
                }
                else {
                    Log.d(LOGTAG, "[MPLV2] Can NOT get suitable layout for portrait case!!");
                }
            }
            else {
                // This condition should not happen!
                Log.d( LOGTAG, "[MPLV2] Illegal condition!!" ) ;
            }
        }

        return bRet ;
    }

    /**
     * Creates one media item from a span of msi, appends it to miList, and records its feed item
     * in mGeneratedFeedItemList. bLooping picks getFixedPeriodSmart over getFixedPeriodRandSmart,
     * and a span of (-1, -1) means none could be made, so the method returns false. Data type 1
     * gives a video item clipped to the span and data type 0 an image item lasting the span's
     * length; a construction failure returns false with nothing added.
     */
    private boolean addMediaDataList2D( MediaSourceUnit msi, int startTime, int duration, ArrayList<MediaItem> miList, boolean bLooping, int layoutIndex ){
        boolean bRet = true ;
        MediaItem mi = null ;
        Point iPoint ;

        // get the segment data from timeline
        if( msi == null ){
            Log.d( LOGTAG, "[MPLV2][addMediaData] msi is null" ) ;
            return false ;
        }

        if( bLooping )
            iPoint = msi.getFixedPeriodSmart( duration, false ) ;
        else
            iPoint = msi.getFixedPeriodRandSmart( duration, false ) ;

        if( iPoint.x == -1 && iPoint.y == -1 )
            return false ;

        Log.d( LOGTAG, "[MPLV2][addMediaData] msi getLink = " + msi.getLink() ) ;
        if( msi.getDataType() == 1 ) {
            try{
                mi = new HtcMediaVideoItem( mVideoEditor, ApiService.generateId( ), msi.getLink(), 0, msi.getFeedItem() ) ;

                // The unit's stored duration is replaced by the one the video item reports, so
                // later span requests on this unit use the item's value; BOKEH_TEST is false, so
                // this runs every time the two differ.
                long origDuration = (long) msi.getDuration();
                long newDuration = mi.getDuration();

                if ((!BOKEH_TEST) && (origDuration != newDuration)) {
                    msi.setDuration((int) newDuration);
                }

                ((HtcMediaVideoItem)mi).setExtractBoundaries( iPoint.x, iPoint.y ) ;
                mi.setDuoEffectType(msi.getDuoEffectType()) ;
                mi.setDuoEffectSubType(msi.getDuoEffectSubType()) ;
                mi.setDualLensDepthMap(msi.getDualLensDepthMap()) ;
            } catch( Exception e ){
                Log.d( LOGTAG, "[MPLV2][addMediaData] Create video MediaItem fail!!" ) ;
                e.printStackTrace();
                return false ;
            }

        }
        else if( msi.getDataType() == 0 ) {
            // For example, a span of (500, 4500) gives an image lasting 4000.
            int duration2D = iPoint.y - iPoint.x ;
            try{
                mi = new HtcMediaImageItem( mVideoEditor, ApiService.generateId( ), msi.getLink(), duration2D, 0, msi.getFeedItem() ) ;
                mi.setDuoEffectType(msi.getDuoEffectType()) ;
                mi.setDuoEffectSubType(msi.getDuoEffectSubType()) ;
                mi.setDualLensDepthMap(msi.getDualLensDepthMap()) ;
            }catch( Exception e ){
                Log.d( LOGTAG, "[MPLV2][addMediaData] Create image MediaItem fail!!" ) ;
                e.printStackTrace();
                return false ;
            }
        }

        // layoutIndex is the MPOV view id, or 0 for single-source cuts.
        mi.setClipLayoutId( layoutIndex ) ;
        miList.add(mi) ;
        mGeneratedFeedItemList.add( msi.getFeedItem() ) ;
        Log.d( LOGTAG, "[MPLV2][addMediaDataList2D] Add into miList for"
                + mi.getFilename() + ", current miList size = " + miList.size() ) ;

        return bRet ;
    }

    /**
     * Resolves the selection against the tree item's contents. Zoe items of data type 1 and all
     * non-zoe items pass through. A selected zoe item of type 0 is replaced by the tree's zoe
     * type-1 item with the same name minus its last extension, and is dropped when there is none.
     * Null entries are skipped and selection order is kept.
     */
    private ArrayList<LocalImageVideoAssetsLoader.FeedItem> parseSelectFeedItemList( LocalImageVideoAssetsLoader.FeedItem treeFeedItem, ArrayList<LocalImageVideoAssetsLoader.FeedItem> selectItems ){
        ArrayList<LocalImageVideoAssetsLoader.FeedItem> retList = new ArrayList<LocalImageVideoAssetsLoader.FeedItem>() ;
        HashMap<String, LocalImageVideoAssetsLoader.FeedItem> ht = new HashMap<String, LocalImageVideoAssetsLoader.FeedItem>() ;
        List<LocalImageVideoAssetsLoader.FeedItem> originalList = treeFeedItem.getContentsArrayList() ;

        if( originalList.size() > 0 ) {
            for( int i=0; i<originalList.size(); i++ ) {
                LocalImageVideoAssetsLoader.FeedItem orig = originalList.get(i) ;
                if( orig != null ) {
                    if( MediaSourceUtil.isZoeMedia( orig ) ) {
                        if( orig.getDataType() == 1 ) {
                            String name = MediaSourceUtil.getName( orig ) ;
                            // Keyed by name without its last extension, so a selected zoe image
                            // "A.jpg" finds the video "A.mp4"; a later video with the same base
                            // name replaces an earlier one.
                            ht.put( name.substring( 0, name.lastIndexOf( "." ) ), orig ) ;
                        }
                    }
                }
            }
        }

        if( selectItems.size() > 0 ) {
            for( int i=0; i<selectItems.size(); i++ ) {
                LocalImageVideoAssetsLoader.FeedItem item = selectItems.get(i) ;
                if( item != null ) {
                    if( MediaSourceUtil.isZoeMedia( item ) ) {
                        if( item.getDataType() == 1 ) {
                            retList.add( item ) ;
                        }
                        else if( item.getDataType() == 0 ) {
                            String name = MediaSourceUtil.getName( item ) ;
                            name = name.substring( 0, name.lastIndexOf( "." ) ) ;
                            if( ht.get( name ) != null ) {
                                retList.add( ht.get( name ) ) ;
                            }
                        }
                    }
                    else {
                        retList.add( item ) ;
                    }
                }
            }
        }

        return retList ;
    }
}
