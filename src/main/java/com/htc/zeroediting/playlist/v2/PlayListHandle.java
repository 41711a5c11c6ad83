/*
 * Builds a movie in an HtcVideoEditorImpl from a parsed script and a set of feed items, one part
 * at a time. After the audio settings are given, preparePartialGeneration installs the background
 * track, parses the script into media segments, and creates and prepares a timeline or
 * collaboration source manager. Each performPartialGeneration call reparses that part's script and
 * has the manager pick media items per segment. It may merge short cuts, stamps each script item's
 * media source with a final type, and appends the items to the editor with rising clip positions.
 * Clip position and the two cover candidates carry across parts, so one instance serves a whole
 * project and getCover reads the best cover found.
 */
package com.htc.zeroediting.playlist.v2;

import android.content.Context;
import android.util.Log;

import com.android.media.videoeditor.AudioTrack;
import com.android.media.videoeditor.MediaItem;
import com.android.media.videoeditor.MediaVideoItem;
import com.htc.assetsloader.LocalImageVideoAssetsLoader;
import com.htc.zeroediting.ZeroTheme;
import com.htc.zeroediting.framework.HtcAudioTrack;
import com.htc.zeroediting.framework.HtcMediaImageItem;
import com.htc.zeroediting.framework.HtcMediaVideoItem;
import com.htc.zeroediting.framework.HtcVideoEditorImpl;
import com.htc.zeroediting.generator.mpov.MpovLayout;
import com.htc.zeroediting.generator.mpov.MpovView;
import com.htc.zeroediting.script.component.ScriptItem;
import com.htc.zeroediting.script.control.MediaSegment;
import com.htc.zeroediting.script.control.ScriptParser;
import com.htc.zeroediting.script.control.ScriptParserException;
import com.htc.zeroediting.service.ApiService;
import com.htc.zeroediting.service.MovieAudioTrack;
import com.htc.zeroediting.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

/**
 * The methods depend on call order: the audio setters first, then preparePartialGeneration, then
 * one performPartialGeneration per script part, with isLastPart true only on the final one. The
 * fields that persist between calls are the clip position, the end item and the cover trackers, so
 * a second project needs a new instance.
 */
public class PlayListHandle {
    protected static final Logger LOG = Logger.getLogger(PlayListHandle.class.getName());
    private static final String LOGTAG = "PlayListHandle";
    /**
     * Callers may pass any of these, but the constructor rewrites the value. Only the two
     * TIMELINE_WITH_RANDOMPICK values can reach the switch statements, because mMediaSampleType is
     * assigned nowhere else.
     */
    public static final int ZERO_EDITOR_MEDIA_SAMPLE_TYPE_RANDOM = 10000;
    public static final int ZERO_EDITOR_MEDIA_SAMPLE_TYPE_TIMELINE = 10001;
    public static final int ZERO_EDITOR_MEDIA_SAMPLE_TYPE_RE_SHUFFLE = 10002;
    public static final int ZERO_EDITOR_MEDIA_SAMPLE_TYPE_COLLABORATION = 10004;
    public static final int ZERO_EDITOR_MEDIA_SAMPLE_TYPE_COLLABORATION_RANDOM = 10005;
    public static final int ZERO_EDITOR_MEDIA_SAMPLE_TYPE_TIMELINE_WITH_RANDOMPICK = 10006;
    public static final int ZERO_EDITOR_MEDIA_SAMPLE_TYPE_TIMELINE_WITH_RANDOMPICK_RANDOM = 10007;

    private static final int MEDIA_SEGMENT_DURATION_MIN = 1000000; // us
    /**
     * Number of whole-or-partial seconds from the first segment's start to mProjectEndTimeUs. It
     * is recomputed by every updateMediaSegmentList call and handed to the source manager's
     * process call.
     */
    private int mTargetGroupNumber;
    /**
     * Still image that stands in for the last segment when the new outro is off. Once created it
     * stays set, and performPartialGeneration appends it on the last part.
     */
    private MediaItem mEndMediaItem = null;
    /**
     * Audio window in microseconds. Zero for both start and end means the whole track is used,
     * with no extract boundaries.
     */
    private long mAudioStartTimeUs = 0L;
    private long mAudioEndTimeUs = 0L;
    /**
     * Defaults to the audio end time on setAudioPathFile and can be moved later by
     * updateProjectEndTime; it only affects the group count computed per part.
     */
    private long mProjectEndTimeUs = 0L;
    /**
     * 1 when the audio window starts after zero. In that case doPostProcessing refuses to merge
     * the second cut into the first.
     */
    private int mFirstCut = 0;
    /**
     * Starts at -1 so the first pre-increment yields position 0. It is never reset, so positions
     * keep rising across parts and the end item gets the next free one.
     */
    private int mClipPosition = -1;
    /**
     * Read only inside applyBackgroundMusic, so changing it after preparePartialGeneration has no
     * effect on the installed track.
     */
    private boolean bAudioMute = false;
    /**
     * Passed as the threshold and lowered volume to the track's enableDucking call.
     */
    private static final int DUCK_THRESHOLD = 20;
    private static final int DUCK_TRACK_VOLUME = 65;

    /**
     * Volume and mute applied to every video item's own soundtrack. Mute defaults to true, so clip
     * audio stays silent unless setAudioVideoVolume is called with false.
     */
    private long mVideoAudioVolumePercentage = 100;
    private boolean mVideoAudioMute = true;
    private static final int DEFAULT_AUDIO_TRACK_VOLUME = 100;

    /**
     * Only one of these two managers is created, chosen by mMediaSampleType in
     * preparePartialGeneration. The matching perform method returns false while its manager is
     * null.
     */
    private TimelineMediaSourceManager mTimelineMediaSourceManager; // Handle
    // Timeline
    // flow
    private CollaborationMediaSourceManager mCollaborationMediaSourceManager; // Handle
    // Collaboration
    // flow

    // //////////////////////////////////
    // Post Processing relative API //
    // //////////////////////////////////
    private static final boolean POST_PROCESSING_ENABLE = true;
    // - Current Cut -//
    private static final int POST_PROCESSING_CURRENT_DURATION_MIN = 2000; // ms
    // - Merged Cut -//
    private static final int POST_PROCESSING_MERGED_DURATION_MAX = 4000; // ms
    private static final int POST_PROCESSING_MERGED_DURATION_MIN = 2000; // ms
    // - MPOV Cut -//
    private static final int POST_PROCESSING_MPOV_DURATION_MIN = 2000; // ms
    // - Last Cut -//
    private static final int POST_PROCESSING_LAST_CUT_DURATION_MIN = 2000; // ms

    /**
     * Output slots of doPostProcessing, filled only when it succeeds and read back right away by
     * the timeline path.
     */
    HashMap<Integer, ArrayList<MediaItem>> mPostProcessMediaItemListHT = null;
    ArrayList<MediaSegment> mPostProcessMediaSegmentList = null;
    ArrayList<ScriptItem> mPostProcessScriptItemList = null;

    // Feature flags
    private boolean mEnableNewOutro = false;
    /**
     * Bit flags for mPlaylistOption; only bit 1 is tested, turning into the noContinuousFhdVideo
     * argument of the timeline manager.
     */
    public static final int PLAYLIST_OPTION_MASK_NO_CONTINUOUS_FHD_VIDEO = 1;
    public static final int PLAYLIST_OPTION_MASK_RESERVED_0001 = 2;
    public static final int PLAYLIST_OPTION_MASK_RESERVED_0002 = 4;
    public static final int PLAYLIST_OPTION_MASK_RESERVED_0003 = 8;

    /**
     * Forwarded only to the timeline manager's constructor.
     */
    private boolean mEnableDecorate3DContent = false;

    /**
     * When null, applyBackgroundMusic falls back to the theme's raw-resource track.
     */
    private String mAudioPathFile;
    private LocalImageVideoAssetsLoader.FeedItem mBucket = null;
    /**
     * These lists hold their own copies of the caller's references, filled once in the
     * constructor, so later changes to the caller's lists are not seen here.
     */
    private final ArrayList<LocalImageVideoAssetsLoader.FeedItem> mCoverFeedItemList = new ArrayList<LocalImageVideoAssetsLoader.FeedItem>();
    private final ArrayList<LocalImageVideoAssetsLoader.FeedItem> mSelectFeedItemList = new ArrayList<LocalImageVideoAssetsLoader.FeedItem>();
    private final ArrayList<LocalImageVideoAssetsLoader.FeedItem> mPlaylistFeedItemList = new ArrayList<LocalImageVideoAssetsLoader.FeedItem>();
    private Context mContext;
    private ZeroTheme mZeroTheme;
    /**
     * Replaced on every updateMediaSegmentList call, and again by the merged list when post
     * processing succeeds.
     */
    private List<MediaSegment> mMediaSegmentList = null;

    private HtcVideoEditorImpl mVideoEditor = null;
    /**
     * The initial value is always overwritten by the constructor mapping.
     */
    private int mMediaSampleType = ZERO_EDITOR_MEDIA_SAMPLE_TYPE_TIMELINE;

    private int mPlaylistOption = 0;

    /**
     * Best highlight rank and newest publish time seen so far, with the link of the item that set
     * each. Both start at zero, so an item only becomes a candidate when its value is above zero.
     */
    private double mMaxHighlightRank;
    private long mMaxTime;
    private String mHighlightRankCover;
    private String mTimeCover;

    /**
     * Copies the three feed lists (a null list leaves its copy empty) and maps the requested
     * sample type. It creates the theme from themeId and clears the cover trackers; nothing is
     * prepared until preparePartialGeneration runs.
     */
    public PlayListHandle(Context context, HtcVideoEditorImpl videoEditor, LocalImageVideoAssetsLoader.FeedItem OchidBucket,
            List<LocalImageVideoAssetsLoader.FeedItem> CoverFeedItemList, List<LocalImageVideoAssetsLoader.FeedItem> SelectFeedItemList,
            List<LocalImageVideoAssetsLoader.FeedItem> PlaylistFeedItemList, int mediaSampleType, int playlistOption, String themeId, boolean EnableNewOutro, boolean EnableDecorate3DContent) {
        mContext = context;
        mVideoEditor = videoEditor;
        mBucket = OchidBucket;
        mEnableNewOutro = EnableNewOutro;
        mEnableDecorate3DContent = EnableDecorate3DContent;

        if (CoverFeedItemList != null) {
            mCoverFeedItemList.addAll(CoverFeedItemList);
            mCoverFeedItemList.trimToSize();
        }

        if (SelectFeedItemList != null) {
            mSelectFeedItemList.addAll(SelectFeedItemList);
            mSelectFeedItemList.trimToSize();
        }

        if (PlaylistFeedItemList != null) {
            mPlaylistFeedItemList.addAll(PlaylistFeedItemList);
            mPlaylistFeedItemList.trimToSize();
        }

        mMediaSampleType = mediaSampleType;
        // Mapping example: passing TIMELINE (10001) gives TIMELINE_WITH_RANDOMPICK (10006), while
        // RANDOM (10000), or any other value including the collaboration types, gives
        // TIMELINE_WITH_RANDOMPICK_RANDOM (10007).
        if (mMediaSampleType == ZERO_EDITOR_MEDIA_SAMPLE_TYPE_TIMELINE) {
            mMediaSampleType = ZERO_EDITOR_MEDIA_SAMPLE_TYPE_TIMELINE_WITH_RANDOMPICK;
        } else {
            mMediaSampleType = ZERO_EDITOR_MEDIA_SAMPLE_TYPE_TIMELINE_WITH_RANDOMPICK_RANDOM;
        }

        mPlaylistOption = playlistOption;

        // The theme's id later selects the default background music in applyBackgroundMusic.
        mZeroTheme = new ZeroTheme(themeId);

        mMaxHighlightRank = 0;
        mMaxTime = 0;
        mHighlightRankCover = null;
        mTimeCover = null;
    }

    /**
     * Must run before preparePartialGeneration, since the track, its extract window and mFirstCut
     * are read there. It also resets the project end to the audio end, so any updateProjectEndTime
     * call has to come after it.
     */
    public void setAudioPathFile(String audioPathName, long lAudioStartTimeUs, long lAudioEndTimeUs) {
        Log.d(LOGTAG, "[MBEAT][setAudioPathFile] Start Time: " + lAudioStartTimeUs + " us, End Time: " + lAudioEndTimeUs + " us, Audio File: " + audioPathName);
        mAudioPathFile = audioPathName;
        mAudioStartTimeUs = lAudioStartTimeUs;
        mAudioEndTimeUs = lAudioEndTimeUs;
        mProjectEndTimeUs = mAudioEndTimeUs;

        // First cut is marked when the audio does not start at the beginning
        mFirstCut = ((mAudioStartTimeUs == 0) ? 0 : 1);
    }

    /**
     * Takes effect only if called before preparePartialGeneration installs the track.
     */
    public void setAudioMute(boolean mute) {
        Log.d(LOGTAG, "[MBEAT][setAudioMute] Mute: " + mute);
        bAudioMute = mute;
    }

    /**
     * Read during each performPartialGeneration, so the values at that moment apply to the items
     * added in that part.
     */
    public void setAudioVideoVolume(long videoAudioVolumePercentage, boolean videoAudioMute) {
        mVideoAudioVolumePercentage = videoAudioVolumePercentage;
        mVideoAudioMute = videoAudioMute;
    }

    /**
     * Creates the end image item from a fixed file under the resources root's clip folder, lasting
     * lDurationMs milliseconds. On IOException it logs and returns false, and mEndMediaItem keeps
     * whatever it held before.
     */
    private boolean createEndMediaItem(long lDurationMs) {
        boolean ret = false;

        try {
            mEndMediaItem = new HtcMediaImageItem(mVideoEditor, ApiService.generateId(), FileUtils.getResourcesRootDir()
                    .getAbsolutePath() + File.separatorChar + "clip" + File.separatorChar + "end_htc_c.png", lDurationMs, 0, null);

            if (mEndMediaItem != null) {
                Log.d(LOGTAG, "[MBEAT][createEndMediaItem] mEndMediaItem.getDuration() = " + mEndMediaItem.getDuration());

                ret = true;
            }
        } catch (IOException e) {
            Log.d(LOGTAG, "[MBEAT][createEndMediaItem] createEndMediaItem e = " + e);
        }

        return ret;
    }

    /**
     * Does nothing when no end item was created, so callers may invoke it unconditionally.
     */
    private void applyEndMediaItem() {
        if (mEndMediaItem != null) {
            mVideoEditor.addMediaItem(mEndMediaItem, true);
        }
    }

    /**
     * Only stores the value; it changes mTargetGroupNumber the next time a script part is parsed.
     */
    public void updateProjectEndTime(long lProjectEndTimeUs) throws IOException {
        Log.d(LOGTAG, "[MBEAT][updateProjectEndTime] updateProjectEndTime++ lProjectEndTimeUs = " + lProjectEndTimeUs);
        mProjectEndTimeUs = lProjectEndTimeUs;
        Log.d(LOGTAG, "[MBEAT][updateProjectEndTime] updateProjectEndTime--");
    }

    /**
     * Every branch follows the same order: replace the background music, parse the first script
     * part (which also sets mTargetGroupNumber), then build and prepare the source manager. The
     * manager receives mFirstCut, so setAudioPathFile must already have run. An unknown type, or a
     * null script list, throws instead of leaving a half-prepared state.
     */
    public void preparePartialGeneration(ArrayList<ScriptItem> scriptItemList) throws Exception {
        Log.d(LOGTAG, "[MBEAT][preparePartialGeneration] preparePartialGeneration++");

        Log.d(LOGTAG, "[MBEAT][preparePartialGeneration] mMediaSampleType = " + mMediaSampleType);
        switch (mMediaSampleType) {
        case ZERO_EDITOR_MEDIA_SAMPLE_TYPE_COLLABORATION: {
            // The boolean result is ignored; failures surface as IOException from the audio track
            // constructor.
            applyBackgroundMusic(mZeroTheme.getId());

            // updateMediaSegmentList returns false only for a null script list; parse errors
            // arrive as exceptions instead.
            if (updateMediaSegmentList(scriptItemList) == false) {
                Log.d(LOGTAG, "[MBEAT][preparePartialGeneration] updateMediaSegmentList fail");
                throw new Exception("Incorrect media segment list!!!");
            } else {
                Log.d(LOGTAG, "[MBEAT][preparePartialGeneration] mMediaSegmentList size = " + mMediaSegmentList.size());
            }

            // The trailing boolean is the only difference from the next case: false here and true
            // for the _RANDOM variant.
            mCollaborationMediaSourceManager = new CollaborationMediaSourceManager(mContext, mVideoEditor, mBucket,
                    mSelectFeedItemList, mCoverFeedItemList, mZeroTheme, 200, mFirstCut, false);

            mCollaborationMediaSourceManager.prepare();
        }
            break;
        case ZERO_EDITOR_MEDIA_SAMPLE_TYPE_COLLABORATION_RANDOM: {
            applyBackgroundMusic(mZeroTheme.getId());

            if (updateMediaSegmentList(scriptItemList) == false) {
                Log.d(LOGTAG, "[MBEAT][preparePartialGeneration] updateMediaSegmentList fail");
                throw new Exception("Incorrect media segment list!!!");
            } else {
                Log.d(LOGTAG, "[MBEAT][preparePartialGeneration] mMediaSegmentList size = " + mMediaSegmentList.size());
            }

            mCollaborationMediaSourceManager = new CollaborationMediaSourceManager(mContext, mVideoEditor, mBucket,
                    mSelectFeedItemList, mCoverFeedItemList, mZeroTheme, 200, mFirstCut, true);

            mCollaborationMediaSourceManager.prepare();
        }
            break;
        case ZERO_EDITOR_MEDIA_SAMPLE_TYPE_TIMELINE_WITH_RANDOMPICK: {
            applyBackgroundMusic(mZeroTheme.getId());

            if (updateMediaSegmentList(scriptItemList) == false) {
                Log.d(LOGTAG, "[MBEAT][preparePartialGeneration] updateMediaSegmentList fail");
                throw new Exception("Incorrect media segment list!!!");
            } else {
                Log.d(LOGTAG, "[MBEAT][preparePartialGeneration] mMediaSegmentList size = " + mMediaSegmentList.size());
            }

            // Tests bit 1 of the option mask: an option value of 5 (binary 101) gives true, while
            // 4 (binary 100) gives false.
            boolean noContinuousFhdVideo = (mPlaylistOption & PLAYLIST_OPTION_MASK_NO_CONTINUOUS_FHD_VIDEO) == PLAYLIST_OPTION_MASK_NO_CONTINUOUS_FHD_VIDEO;
            mTimelineMediaSourceManager = new TimelineMediaSourceManager(mContext, mVideoEditor, mBucket, mSelectFeedItemList,
                    mCoverFeedItemList, mZeroTheme, 200, mFirstCut, false, noContinuousFhdVideo, mEnableDecorate3DContent);

            mTimelineMediaSourceManager.prepare();
        }
            break;
        case ZERO_EDITOR_MEDIA_SAMPLE_TYPE_TIMELINE_WITH_RANDOMPICK_RANDOM: {
            applyBackgroundMusic(mZeroTheme.getId());

            if (updateMediaSegmentList(scriptItemList) == false) {
                Log.d(LOGTAG, "[MBEAT][preparePartialGeneration] updateMediaSegmentList fail");
                throw new Exception("Incorrect media segment list!!!");
            } else {
                Log.d(LOGTAG, "[MBEAT][preparePartialGeneration] mMediaSegmentList size = " + mMediaSegmentList.size());
            }

            boolean noContinuousFhdVideo = (mPlaylistOption & PLAYLIST_OPTION_MASK_NO_CONTINUOUS_FHD_VIDEO) == PLAYLIST_OPTION_MASK_NO_CONTINUOUS_FHD_VIDEO;
            mTimelineMediaSourceManager = new TimelineMediaSourceManager(mContext, mVideoEditor, mBucket, mSelectFeedItemList,
                    mCoverFeedItemList, mZeroTheme, 200, mFirstCut, true, noContinuousFhdVideo, mEnableDecorate3DContent);

            mTimelineMediaSourceManager.prepare();
        }
            break;
        default:
            throw new Exception("Incorrect mMediaSampleType!!!");
        }

        Log.d(LOGTAG, "[MBEAT][preparePartialGeneration] preparePartialGeneration--");
    }

    /**
     * Parses this part's script, then fills the editor through the manager built in
     * preparePartialGeneration. On the last part with the new outro off, the final segment is
     * replaced by the end image, which is appended after everything else. Returns false when
     * parsing yields nothing or a segment ends up with no media, and throws for an unknown sample
     * type.
     */
    public boolean performPartialGeneration(ArrayList<ScriptItem> scriptItemList, boolean isLastPart) throws Exception {
        Log.d(LOGTAG, "[MBEAT][performPartialGeneration] performPartialGeneration++ media sample type =" + mMediaSampleType);

        boolean ret = false;
        long startTime = System.currentTimeMillis();
        switch (mMediaSampleType) {
        case ZERO_EDITOR_MEDIA_SAMPLE_TYPE_COLLABORATION:
        case ZERO_EDITOR_MEDIA_SAMPLE_TYPE_COLLABORATION_RANDOM: {
            if (updateMediaSegmentList(scriptItemList) == false) {
                ret = false;
            } else {
                if (mEnableNewOutro == false) {
                    // Replace the last segment with the end media item
                    if ((isLastPart == true) && (mMediaSegmentList.size() > 0)) {
                        // Segment durations are in microseconds and the image wants milliseconds.
                        // For example, a last segment of 2,400,000 us yields a 2400 ms end image.
                        ret = createEndMediaItem(mMediaSegmentList.get(mMediaSegmentList.size() - 1).getMediaDuration() / 1000);

                        // The segment is dropped only when the image exists; otherwise it stays
                        // and is filled with normal media.
                        if (ret) {
                            mMediaSegmentList.remove(mMediaSegmentList.size() - 1);
                        }
                    }
                }

                Log.d(LOGTAG, "[MBEAT][performPartialGeneration] mMediaSegmentList size = " + mMediaSegmentList.size());

                // A last part with a single segment leaves the list empty after the swap, so the
                // manager is skipped and ret keeps the createEndMediaItem result.
                if (mMediaSegmentList.size() > 0) {
                    ret = performPartialGenerationByCollaboration(scriptItemList, isLastPart);
                }
            }
        }
            break;
        case ZERO_EDITOR_MEDIA_SAMPLE_TYPE_TIMELINE_WITH_RANDOMPICK:
        case ZERO_EDITOR_MEDIA_SAMPLE_TYPE_TIMELINE_WITH_RANDOMPICK_RANDOM: {
            if (updateMediaSegmentList(scriptItemList) == false) {
                ret = false;
            } else {
                if (mEnableNewOutro == false) {
                    // Replace the last segment with the end media item
                    if ((isLastPart == true) && (mMediaSegmentList.size() > 0)) {
                        ret = createEndMediaItem(mMediaSegmentList.get(mMediaSegmentList.size() - 1).getMediaDuration() / 1000);

                        if (ret) {
                            mMediaSegmentList.remove(mMediaSegmentList.size() - 1);
                        }
                    }
                }

                Log.d(LOGTAG, "[MBEAT][performPartialGeneration] mMediaSegmentList size = " + mMediaSegmentList.size());

                if (mMediaSegmentList.size() > 0) {
                    ret = performPartialGenerationByTimeline(scriptItemList, isLastPart);
                }
            }
        }
            break;
        default:
            throw new Exception("Incorrect mMediaSampleType!!!");
        }

        // The end item is placed after this part's media at the next clip position, so it follows
        // every item added by earlier parts too.
        if (mEnableNewOutro == false) {
            if (isLastPart == true) {
                if (mEndMediaItem != null) {
                    mClipPosition++;
                    mEndMediaItem.setClipPosition(mClipPosition);
                }

                applyEndMediaItem();
            }
        }

        long endTime = System.currentTimeMillis();
        Log.d(LOGTAG, "[MBEAT][performPartialGeneration] performPartialGeneration time = " + (endTime - startTime));

        Log.d(LOGTAG, "[MBEAT][performPartialGeneration] performPartialGeneration--");

        return ret;
    }

    /**
     * The same editor instance passed to the constructor, now holding the audio track and every
     * media item added so far.
     */
    public HtcVideoEditorImpl getResult() {
        return mVideoEditor;
    }

    /**
     * Prefers the link of the highest-ranked item seen across all parts. It falls back to the
     * newest item's link, and returns null if neither tracker was ever set.
     */
    public String getCover() {
        String cover = null;

        if (mHighlightRankCover != null) {
            Log.d(LOGTAG, "[MBEAT][MPLV2] Get highlightRankCover: " + mHighlightRankCover);
            cover = mHighlightRankCover;
        } else {
            Log.d(LOGTAG, "[MBEAT][MPLV2] Get timeCover: " + mTimeCover);
            cover = mTimeCover;
        }

        return cover;
    }

    /**
     * Removes every existing audio track, then adds one track built from mAudioPathFile, or from
     * the theme's raw resource when no path was set. The track gets looping off, ducking, default
     * volume, the audio effect and the current mute flag.
     */
    private boolean applyBackgroundMusic(String backgroundMusic) throws IOException {
        boolean ret = false;
        MovieAudioTrack movieAudioTrack = new MovieAudioTrack(backgroundMusic);

        if (movieAudioTrack != null) {

            List<AudioTrack> audioTrackList = mVideoEditor.getAllAudioTracks();

            // clear previous audio track.
            while (audioTrackList.size() > 0) {
                // Always removes the first entry of the list returned by the editor.
                mVideoEditor.removeAudioTrack(audioTrackList.get(0).getId());
            }

            HtcAudioTrack audioTrackEx = null;

            if (mAudioPathFile != null) {
                audioTrackEx = new HtcAudioTrack(mVideoEditor, ApiService.generateId(), mAudioPathFile);
            } else {
                audioTrackEx = new HtcAudioTrack(mVideoEditor, ApiService.generateId(), FileUtils.getAudioTrackFilename(movieAudioTrack
                        .getRawResourceId()));
            }

            // Looping is disabled, so the track plays once within its extract window.
            audioTrackEx.disableLoop();
            audioTrackEx.enableDucking(DUCK_THRESHOLD, DUCK_TRACK_VOLUME); // VE ducking
            audioTrackEx.setVolume(DEFAULT_AUDIO_TRACK_VOLUME); // default setting
            Log.d(LOGTAG, "[MBEAT][applyBackgroundMusic] audioTrackEx.getDuration() = " + audioTrackEx.getDuration());
            audioTrackEx.setAudioEffect(true);
            audioTrackEx.setMute(bAudioMute);

            // Converts the microsecond window to milliseconds, e.g. 1,500,000 to 31,500,000 us
            // becomes 1500 to 31500 ms. It is skipped only when both ends are zero.
            if ((mAudioStartTimeUs != 0L) || (mAudioEndTimeUs != 0L)) {
                audioTrackEx.setExtractBoundaries(mAudioStartTimeUs / 1000L, mAudioEndTimeUs / 1000L);
            }

            mVideoEditor.addAudioTrack(audioTrackEx);

            ret = true;
        }

        return ret;
    }

    /**
     * Returns the first index after oldIndex whose transition type has bit 1 set, or the list size
     * when none remains. For example, with transition types 0,1,0,1, starting from -1 gives 1,
     * then 3, then 4. Items whose type was cleared to 0 by a merge are skipped here, which keeps
     * script items aligned with the merged segments.
     */
    private int getNextTransitionScriptItemIndex(ArrayList<ScriptItem> scriptItemList, int oldIndex) {
        int newIndex = oldIndex + 1;

        // skip not transition script item
        for (; newIndex < scriptItemList.size(); newIndex++) {
            if ((scriptItemList.get(newIndex).getTransition().mType & 1) == 1) {
                break;
            }
        }

        return newIndex;
    }

    /**
     * Runs the timeline manager for this part, post-processes the result, then adds each segment's
     * items to the editor in order. It marks each segment's script item as video (64) or image
     * (32) and records the cover candidates. It returns false as soon as a segment has no media,
     * leaving the items added before it in the editor.
     */
    private boolean performPartialGenerationByTimeline(ArrayList<ScriptItem> scriptItemList, boolean isLastPart) {
        boolean ret = false;

        if (mTimelineMediaSourceManager != null) {
            // After this call the manager's map holds one item list per segment, keyed by the
            // segment's index from 0.
            mTimelineMediaSourceManager.process(mMediaSegmentList, mTargetGroupNumber, isLastPart);
            HashMap<Integer, ArrayList<MediaItem>> mediaItemListHT = mTimelineMediaSourceManager.getMediaItemListHT();

            // Post Processing
            if (doPostProcessing(scriptItemList, mMediaSegmentList, mediaItemListHT, isLastPart)) {
                // On success all three inputs are swapped together, so segment index, item map key
                // and script order stay consistent.
                mediaItemListHT = getPostProcessMediaItemListHT();
                mMediaSegmentList = getPostProcessMediaSegmentList();
                // The merged script list is a new list holding the same ScriptItem objects, so the
                // final-type writes below still land on the caller's items.
                scriptItemList = getPostProcessScriptItemList();
            }

            Log.d(LOGTAG, "[MBEAT][MPLV2] mMediaSegmentList.size() = " + mMediaSegmentList.size() + ", mediaItemListHT.size() = "
                    + mediaItemListHT.size());

            // Restarts at -1 so the first call lands on the first transition script item, pairing
            // script items with segments in order.
            int scriptItemIndex = -1;
            for (int numIndex = 0; numIndex < mMediaSegmentList.size(); numIndex++) {
                // Incremented once per segment, so all items of one segment share a clip position.
                mClipPosition++;

                int mediaDuration = (int) (mMediaSegmentList.get(numIndex).getMediaDuration() / 1000);

                scriptItemIndex = getNextTransitionScriptItemIndex(scriptItemList, scriptItemIndex);

                // Assumes a key for every segment index; the map is built with one entry per
                // segment.
                int mediaArraySize = mediaItemListHT.get(numIndex).size();

                if (mediaArraySize > 0) {
                    for (int numIndex2 = 0; numIndex2 < mediaArraySize; numIndex2++) {
                        if (mediaItemListHT != null && numIndex < mediaItemListHT.size()) {
                            MediaItem mediaItem = mediaItemListHT.get(numIndex).get(numIndex2);
                            if (mediaItem instanceof MediaVideoItem) {
                                // With several items in one segment, each write overwrites the
                                // last, so the final item decides the segment's type.
                                scriptItemList.get(scriptItemIndex).getMediaSource().mFinalType = 64;

                                ((HtcMediaVideoItem) mediaItem).setVolume((int) mVideoAudioVolumePercentage);
                                ((HtcMediaVideoItem) mediaItem).setMute(mVideoAudioMute);
                                Log.d(LOGTAG,
                                        "[MBEAT][MPLV2][ByTimeline] cut # " + mMediaSegmentList.get(numIndex).getIndex() + ", view id: "
                                                + mediaItem.getClipLayoutId() + ", f_type: "
                                                + mMediaSegmentList.get(numIndex).getMediaSource().mFinalType + ", duration: " + mediaDuration
                                                + " " + mediaItem.getFilename() + " B: " + ((MediaVideoItem) mediaItem).getBoundaryBeginTime() +
                                                " E: " + ((MediaVideoItem) mediaItem).getBoundaryEndTime());
                            } else {
                                // Image items also pass their duo effect type to the script item
                                // as its hint.
                                scriptItemList.get(scriptItemIndex).getMediaSource().mFinalType = 32;

                                // Pass the duo effect type of the picture as the script item hint
                                scriptItemList.get(scriptItemIndex).getMediaSource().setHint(mediaItem.getDuoEffectType());
                                Log.d(LOGTAG,
                                        "[MBEAT][MPLV2][ByTimeline] cut # " + mMediaSegmentList.get(numIndex).getIndex() + ", view id: "
                                                + mediaItem.getClipLayoutId() + ", f_type: "
                                                + mMediaSegmentList.get(numIndex).getMediaSource().mFinalType + ", duration: " + mediaDuration
                                                + " " + mediaItem.getFilename() + ", hint: " +
                                                mediaItem.getDuoEffectType());
                            }

                            mediaItem.setClipPosition(mClipPosition);

                            // With the new outro on, the last segment of the last part is flagged
                            // as the last item and added with the extra true argument. Every other
                            // item uses the plain add.
                            if (mEnableNewOutro && isLastPart && (numIndex == mMediaSegmentList.size() - 1)) {
                                mediaItem.setAsLastItem(true);
                                mVideoEditor.addMediaItem(mediaItem, true);
                            } else {
                                mVideoEditor.addMediaItem(mediaItem);
                            }
                        }
                    }
                } else {
                    Log.d(LOGTAG, "[MBEAT][MPLV2][ByTimeline] No media is used in this script segment,  fail return!!");
                    return false;
                }
            }

            // Got cover candidate!!
            updateCoverCandidate(mTimelineMediaSourceManager.getFeedItemResult());

            ret = true;
        }

        return ret;
    }

    /**
     * Runs the collaboration manager, then merges short multi-view cuts with a three-cut sliding
     * window. It stamps each script item with 64, 32, or 96 for a multi-view layout, and adds the
     * items to the editor, taking multi-view items in main-view order. As with the timeline path,
     * a segment without media stops the loop and returns false.
     */
    private boolean performPartialGenerationByCollaboration(ArrayList<ScriptItem> scriptItemList, boolean isLastPart) {
        boolean ret = false;

        if (mCollaborationMediaSourceManager != null) {
            mCollaborationMediaSourceManager.process(mMediaSegmentList, mTargetGroupNumber, isLastPart);
            HashMap<Integer, ArrayList<MediaItem>> mediaItemListHT = mCollaborationMediaSourceManager.getMediaItemListHT();

            // Post Processing - M2oV Cut
            HashMap<Integer, ArrayList<MediaItem>> mergedMediaItemListHT = new HashMap<Integer, ArrayList<MediaItem>>();
            // Output of the merge pass, keyed and ordered by M_MergedNumIndex, which counts
            // emitted cuts.
            ArrayList<MediaSegment> mergedMediaSegmentList = new ArrayList<MediaSegment>();

            // Advanced once per cut from the second iteration on, so on iteration k it points at
            // cut B's (index k-1) transition script item.
            int scriptItemIndex = -1;
            int M_MergedNumIndex = 0;

            // Cut B: the cut read in the previous iteration
            ArrayList<MediaItem> currentMediaItemArray = null;
            MediaSegment mediaSegmentB = null;
            int mediaDurationB = 0; // ms

            Log.d(LOGTAG, "[MBEAT][MPLV2][Before PP] mMediaSegmentList.size() = " + mMediaSegmentList.size()
                    + ", mediaItemListHT.size() = " + mediaItemListHT.size());

            // Cut A: the pending cut before B
            int numIndex = 0;
            int mediaDurationA = 0; // ms
            MediaSegment mediaSegmentA = null;
            ArrayList<MediaItem> preMediaItemArray = null;

            // Each iteration reads cut C and decides what to do with pending cut A, then shifts C
            // into B. Cut A is emitted unchanged, emitted as a single view, or merged with B,
            // depending on A's view count and duration and on whether C is a single view.
            while (numIndex < mediaItemListHT.size()) {
                // Cut C: the cut read in this iteration
                MediaSegment mediaSegmentC = mMediaSegmentList.get(numIndex);
                ArrayList<MediaItem> nextMediaItemArray = mediaItemListHT.get(numIndex);
                int mediaDurationC = (int) (mediaSegmentC.getMediaDuration() / 1000);

                // The first cut only seeds B; nothing can be decided yet.
                if (numIndex == 0) {
                    preMediaItemArray = null;
                    mediaSegmentA = null;
                    mediaDurationA = 0;
                } else if (numIndex == 1) {
                    scriptItemIndex = getNextTransitionScriptItemIndex(scriptItemList, scriptItemIndex);

                    preMediaItemArray = currentMediaItemArray;
                    mediaSegmentA = mediaSegmentB;
                    mediaDurationA = mediaDurationB;
                } else {
                    scriptItemIndex = getNextTransitionScriptItemIndex(scriptItemList, scriptItemIndex);

                    Log.d(LOGTAG, "[MPLV2] (durationA, durationB, durationC) = (" + mediaDurationA + ", " +
                            mediaDurationB + ", " + mediaDurationC + ")");

                    // Merges when A is multi-view, shorter than 2000 ms and C is a single view.
                    // A's items are stretched over A plus B, and B's items are dropped. B's
                    // transition type is cleared so the final loop's
                    // getNextTransitionScriptItemIndex skips B's script item. Example: A of 1500
                    // ms with two views, B of 1000 ms, single-view C: A becomes 2500 ms and is
                    // emitted, and A is left empty.
                    if ((mediaSegmentA != null) && (preMediaItemArray != null) && (mediaDurationA != 0)
                            && (preMediaItemArray.size() > 1)
                            && (mediaDurationA < POST_PROCESSING_MPOV_DURATION_MIN) && (nextMediaItemArray.size() == 1)) {
                        // Reset merge cut B duration
                        Log.d(LOGTAG, "[MPLV2] Merge cut B to MPOV cut A!!");

                        // Update result
                        for (int numIndex2 = 0; numIndex2 < preMediaItemArray.size(); numIndex2++) {
                            MediaItem mediaItem = preMediaItemArray.get(numIndex2);
                            if (mediaItem instanceof MediaVideoItem) {
                                // Video stays within its own length: a 2000 ms clip asked to cover
                                // 2500 ms gets boundaries 0 to 1999, while a 4000 ms clip gets 0
                                // to 2500.
                                if (mediaItem.getDuration() < (mediaDurationA + mediaDurationB)) {
                                    ((HtcMediaVideoItem) mediaItem).setExtractBoundaries(0L, mediaItem.getDuration() - 1L);
                                } else {
                                    ((HtcMediaVideoItem) mediaItem).setExtractBoundaries(0L, (mediaDurationA + mediaDurationB));
                                }
                            } else {
                                ((HtcMediaImageItem) mediaItem).setDuration(mediaDurationA + mediaDurationB);
                            }
                        }

                        // Update script
                        scriptItemList.get(scriptItemIndex).getTransition().mType = 0;

                        // Update result
                        mediaSegmentA.setEndTime(mediaSegmentB.getEndTime());

                        // A now ends where B ended, so the merged segment covers both time ranges.
                        mergedMediaSegmentList.add(mediaSegmentA);
                        mergedMediaItemListHT.put(M_MergedNumIndex, preMediaItemArray);

                        M_MergedNumIndex++;

                        // Update
                        preMediaItemArray = null;
                        // Clearing A makes the next iteration take the skip branch, which only
                        // promotes the new B to A, since the old B was absorbed.
                        mediaSegmentA = null;
                        mediaDurationA = 0;
                    } else if ((mediaSegmentA != null) && (preMediaItemArray != null) && (mediaDurationA != 0)
                            && (preMediaItemArray.size() > 1)
                            && (mediaDurationA < POST_PROCESSING_MPOV_DURATION_MIN) && (nextMediaItemArray.size() > 1)) {
                        // Change MPOV cut A to normal cut
                        Log.d(LOGTAG, "[MPLV2] Change MPOV cut A to normal cut!!");

                        // Keep only the first media item
                        for (int numIndex2 = preMediaItemArray.size() - 1; numIndex2 >= 1; numIndex2--) {
                            // Removes from the end down to index 1, keeping only the first item.
                            preMediaItemArray.remove(numIndex2);
                        }
                        // Without a layout, the final loop treats this cut as a normal cut rather
                        // than a multi-view one.
                        mediaSegmentA.setMpovLayout(null);

                        // Update result
                        mergedMediaSegmentList.add(mediaSegmentA);
                        mergedMediaItemListHT.put(M_MergedNumIndex, preMediaItemArray);

                        // Update
                        mediaSegmentA = mediaSegmentB;
                        // The short multi-view cut was not merged, because C also has several
                        // views, so B becomes the new pending cut.
                        preMediaItemArray = currentMediaItemArray;
                        mediaDurationA = mediaDurationB;

                        M_MergedNumIndex++;
                    } else if ((mediaSegmentA != null) && (preMediaItemArray != null) && (mediaDurationA != 0)) {
                        // Pass normal cut
                        Log.d(LOGTAG, "[MPLV2] Pass normal cut!!");

                        // Update result
                        mergedMediaSegmentList.add(mediaSegmentA);
                        // Any other valid pending cut, including a multi-view one of 2000 ms or
                        // more, is emitted as is.
                        mergedMediaItemListHT.put(M_MergedNumIndex, preMediaItemArray);

                        // Update
                        mediaSegmentA = mediaSegmentB;
                        preMediaItemArray = currentMediaItemArray;
                        mediaDurationA = mediaDurationB;

                        M_MergedNumIndex++;
                    } else {
                        // Skip merge cut B duration
                        Log.d(LOGTAG, "[MPLV2] Skip merged cut!!");

                        // Reached only when A was cleared by a merge on the previous iteration.
                        preMediaItemArray = currentMediaItemArray;
                        mediaSegmentA = mediaSegmentB;
                        mediaDurationA = mediaDurationB;
                    }
                }

                numIndex++;

                // Update
                mediaSegmentB = mediaSegmentC;
                // C becomes B for the next iteration; B's duration stays in ms.
                mediaDurationB = mediaDurationC;
                currentMediaItemArray = nextMediaItemArray;
            }

            // A single cut never reaches the decision branches, so it is emitted straight from B.
            if (mediaItemListHT.size() == 1) {
                mergedMediaItemListHT.put(M_MergedNumIndex, currentMediaItemArray);
                mergedMediaSegmentList.add(mediaSegmentB);
            } else {
                // Update result
                if (preMediaItemArray != null) {
                    // After the loop, a still-pending A and the last cut B are emitted in order; B
                    // is never merged into anything.
                    mergedMediaSegmentList.add(mediaSegmentA);
                    mergedMediaItemListHT.put(M_MergedNumIndex, preMediaItemArray);
                    M_MergedNumIndex++;
                }

                if (currentMediaItemArray != null) {
                    mergedMediaSegmentList.add(mediaSegmentB);
                    mergedMediaItemListHT.put(M_MergedNumIndex, currentMediaItemArray);
                }
            }

            // Update result
            if ((mergedMediaItemListHT.size() > 0) && (mergedMediaSegmentList.size() > 0)
                    && (mergedMediaItemListHT.size() == mergedMediaSegmentList.size())) {
                // Sizes match, so the merged segments replace mMediaSegmentList for the final
                // loop.
                Log.d(LOGTAG, "[MPLV2] MERGE CUT FLOW SUCCESS!!!");

                mMediaSegmentList = mergedMediaSegmentList;
            } else {
                Log.d(LOGTAG, "[MPLV2] MERGE CUT FLOW FAIL!!! Should NOT happens!!!");

                // On mismatch the original map is used with the original segment list, so keys and
                // segments still line up.
                mergedMediaItemListHT = mediaItemListHT;
            }

            Log.d(LOGTAG, "[MBEAT][MPLV2] mMediaSegmentList.size() = " + mMediaSegmentList.size() + ", mediaItemListHT.size() = "
                    + mergedMediaItemListHT.size());

            // Update editor and script
            scriptItemIndex = -1;
            // Script items are walked again from -1; cleared transitions make merged-away cuts
            // invisible here.
            for (numIndex = 0; numIndex < mMediaSegmentList.size(); numIndex++) {
                mClipPosition++;

                int mediaDuration = (int) (mMediaSegmentList.get(numIndex).getMediaDuration() / 1000);

                scriptItemIndex = getNextTransitionScriptItemIndex(scriptItemList, scriptItemIndex);

                // Get M2oV main views
                ArrayList<MpovView> mainMpovViewList = new ArrayList<MpovView>();
                // Collects the layout's main views in order; each media item of a multi-view
                // segment is matched by position to one of them.
                MpovLayout mpovLayout = mMediaSegmentList.get(numIndex).getMpovLayout();
                if (mpovLayout != null) {
                    Log.d(LOGTAG, "[MPLV2] mpovLayout.getMpovViewNumber() = " + mpovLayout.getMpovViewNumber());
                    for (int j = 0; j < mpovLayout.getMpovViewNumber(); j++) {
                        if (mpovLayout.getMpovView(j).isMainView()) {
                            mainMpovViewList.add(mpovLayout.getMpovView(j));
                        }
                    }
                }

                // Read once before the loop, because the multi-view branch removes items from this
                // list as it goes.
                int subListSize = mergedMediaItemListHT.get(numIndex).size();
                Log.d(LOGTAG, "[MPLV2] mainMpovViewList.size() = " + mainMpovViewList.size() + ", subListSize = " + subListSize);

                if (subListSize > 0) {
                    for (int numIndex2 = 0; numIndex2 < subListSize; numIndex2++) {
                        if (mergedMediaItemListHT != null && numIndex < mergedMediaItemListHT.size()) {
                            MediaItem mediaItem = null;

                            if (mMediaSegmentList.get(numIndex).getMpovLayout() != null) {
                                // Requires at least as many main views as items in the segment.
                                // Each pass takes and removes the list's current first item, so
                                // items are used in their stored order and the list ends up empty.
                                MpovView mpovView = mainMpovViewList.get(numIndex2);

                                int count = mergedMediaItemListHT.get(numIndex).size();
                                for (int j = 0; j < count; j++) {
                                    if (mpovView.isMainView()) {
                                        mediaItem = mergedMediaItemListHT.get(numIndex).get(j);
                                        mergedMediaItemListHT.get(numIndex).remove(j);
                                        break;
                                    }
                                }
                            } else {
                                mediaItem = mergedMediaItemListHT.get(numIndex).get(numIndex2);
                            }

                            if (mediaItem instanceof MediaVideoItem) {
                                if (mpovLayout != null) {
                                    // Multi-view segments get type 96 plus the layout and its view
                                    // count, whatever kind each item is; otherwise video gives 64
                                    // and image gives 32.
                                    scriptItemList.get(scriptItemIndex).getMediaSource().mFinalType = 96;

                                    scriptItemList.get(scriptItemIndex).getMediaSource().mNumberInLayout = mMediaSegmentList.get(numIndex)
                                            .getMpovLayout().getMpovViewNumber();
                                    scriptItemList.get(scriptItemIndex).getMediaSource().mMpovLayout = mMediaSegmentList.get(numIndex)
                                            .getMpovLayout();

                                } else {
                                    scriptItemList.get(scriptItemIndex).getMediaSource().mFinalType = 64;
                                }

                                ((HtcMediaVideoItem) mediaItem).setVolume((int) mVideoAudioVolumePercentage);
                                ((HtcMediaVideoItem) mediaItem).setMute(mVideoAudioMute);
                                Log.d(LOGTAG,
                                        "[MBEAT][MPLV2][ByCollaboration] cut # " + mMediaSegmentList.get(numIndex).getIndex() + ", view id: "
                                                + mediaItem.getClipLayoutId() + ", f_type: "
                                                + mMediaSegmentList.get(numIndex).getMediaSource().mFinalType + ", duration: " + mediaDuration
                                                + " " + mediaItem.getFilename() + " B: " + ((MediaVideoItem) mediaItem).getBoundaryBeginTime()
                                                + " E: " + ((MediaVideoItem) mediaItem).getBoundaryEndTime());
                            } else {
                                if (mpovLayout != null) {
                                    scriptItemList.get(scriptItemIndex).getMediaSource().mFinalType = 96;

                                    scriptItemList.get(scriptItemIndex).getMediaSource().mNumberInLayout = mMediaSegmentList.get(numIndex)
                                            .getMpovLayout().getMpovViewNumber();
                                    scriptItemList.get(scriptItemIndex).getMediaSource().mMpovLayout = mMediaSegmentList.get(numIndex)
                                            .getMpovLayout();
                                } else {
                                    scriptItemList.get(scriptItemIndex).getMediaSource().mFinalType = 32;
                                }

                                Log.d(LOGTAG, "[MBEAT][MPLV2][ByCollaboration] cut # " + mMediaSegmentList.get(numIndex).getIndex() + ", view id: "
                                        + mediaItem.getClipLayoutId() + ", f_type: "
                                        + mMediaSegmentList.get(numIndex).getMediaSource().mFinalType + ", duration: " + mediaDuration
                                        + " " + mediaItem.getFilename());
                            }

                            // Unlike the timeline path, every item here uses the plain add, with
                            // no last-item flag.
                            mediaItem.setClipPosition(mClipPosition);
                            mVideoEditor.addMediaItem(mediaItem);
                        }
                    }
                } else {
                    Log.d(LOGTAG, "[MBEAT][MPLV2][ByCollaboration] No media is used in this script segment,  fail return!!");
                    return false;
                }
            }

            // Got cover candidate!!
            updateCoverCandidate(mCollaborationMediaSourceManager.getFeedItemResult());

            ret = true;
        }

        return ret;
    }

    /**
     * Parses the given script items into segments and sets mTargetGroupNumber from the first
     * segment's start to the project end. A null list returns false without touching state. Any
     * exception, including from an empty segment list, is logged and rethrown.
     */
    private boolean updateMediaSegmentList(ArrayList<ScriptItem> scriptItemList) throws ScriptParserException {
        boolean ret = false;
        ScriptParser scriptParser = new ScriptParser(mContext);
        try {

            if (scriptItemList != null) {
                scriptParser.setScriptItemList(scriptItemList);
                scriptParser.parseMediaSegmentList();
                mMediaSegmentList = scriptParser.getMediaSegmentList();

                // Timing is measured from the first segment's start, not from zero, so a part
                // starting late gets fewer groups.
                long lastTimeUs = mMediaSegmentList.get(0).getStartTime(); // us

                Log.d(LOGTAG, "[MBEAT][updateMediaSegmentList] lastTimeUs = " + lastTimeUs + "; mProjectEndTimeUs = " + mProjectEndTimeUs);

                // Number of one-second groups up to the project end, rounded up
                if (mProjectEndTimeUs > lastTimeUs) {
                    // Rounds up to whole seconds: an end of 7,300,000 us from a start of 0 gives 8
                    // groups, while 7,500,000 from 500,000 gives exactly 7.
                    if (((mProjectEndTimeUs - lastTimeUs) % 1000000L) != 0) {
                        mTargetGroupNumber = (int) ((mProjectEndTimeUs - lastTimeUs) / 1000000L) + 1;
                    } else {
                        mTargetGroupNumber = (int) ((mProjectEndTimeUs - lastTimeUs) / 1000000L);
                    }
                } else {
                    // A project end at or before the first segment's start yields zero groups.
                    mTargetGroupNumber = 0;
                }

                ret = true;
            }
        } catch (Exception e) {
            Log.d(LOGTAG, "[MBEAT][updateMediaSegmentList] e = " + e);
            e.printStackTrace();

            // The caller sees the original exception after it is logged.
            throw e;
        }

        return ret;
    }

    /**
     * Scans the manager's chosen feed items and keeps the link of the highest highlight rank and
     * of the newest publish date. Only strictly larger values replace a candidate, so on a tie the
     * item seen first keeps the slot. Null items are skipped, and the maxima persist across parts.
     */
    private void updateCoverCandidate(ArrayList<LocalImageVideoAssetsLoader.FeedItem> feedItemResult) {
        LocalImageVideoAssetsLoader.FeedItem item = null;
        for (int itemIndex = 0; itemIndex < feedItemResult.size(); itemIndex++) {
            item = feedItemResult.get(itemIndex);
            if (item != null) {
                double highlightRank = item.getHighlightRank();
                long time = item.getPubDate().getTime();

                // Update highlightRank cover
                if (highlightRank > mMaxHighlightRank) {
                    // Value and link are updated together so getCover returns the link matching
                    // the stored maximum.
                    mMaxHighlightRank = highlightRank;
                    mHighlightRankCover = item.getLink();

                    Log.d(LOGTAG, "[MPLV2] Update HighlightRank cover to " + mHighlightRankCover + ", highlightRank = " + highlightRank
                            + ", itemIndex = " + itemIndex);
                }

                // Update time cover
                if (time > mMaxTime) {
                    // Publish time is compared in epoch milliseconds from the item's date.
                    mMaxTime = time;
                    mTimeCover = item.getLink();

                    Log.d(LOGTAG, "[MPLV2] Update Time cover to " + mTimeCover + ", time = " + time + ", itemIndex = " + itemIndex);
                }
            }
        }
    }

    private HashMap<Integer, ArrayList<MediaItem>> getPostProcessMediaItemListHT() {
        return mPostProcessMediaItemListHT;
    }

    private void setPostProcessMediaItemListHT(HashMap<Integer, ArrayList<MediaItem>> mediaItemListHT) {
        mPostProcessMediaItemListHT = mediaItemListHT;
    }

    private ArrayList<MediaSegment> getPostProcessMediaSegmentList() {
        return mPostProcessMediaSegmentList;
    }

    private void setPostProcessMediaSegmentList(ArrayList<MediaSegment> mediaSegmentList) {
        mPostProcessMediaSegmentList = mediaSegmentList;
    }

    private ArrayList<ScriptItem> getPostProcessScriptItemList() {
        return mPostProcessScriptItemList;
    }

    private void setPostProcessScriptItemList(ArrayList<ScriptItem> scriptList) {
        mPostProcessScriptItemList = scriptList;
    }

    private boolean checkMergeCondition(ArrayList<MediaItem> mediaPostItemArray, int mediaDurationPrevious, int mediaDurationCurrent,
            boolean isLastAttribute) {
        return false;
    }

    // Post Processing mechanism
    private boolean doPostProcessing(ArrayList<ScriptItem> scriptItemList, List<MediaSegment> mediaSegmentList,
            HashMap<Integer, ArrayList<MediaItem>> mediaItemListHT, boolean isLastAttribute) {
        // Pairs each cut B with pending cut A. When checkMergeCondition approves, B is not fixed,
        // and this is not the protected second cut, B is merged into A by stretching A's items and
        // clearing B's transition. Otherwise A is emitted and B becomes pending. Results go to the
        // post-process fields only when item and segment counts match and are non-zero.
        boolean ret = false;

        // Fresh output containers, so the caller's map and segment list are not modified; only the
        // shared segment, item and script objects may be.
        HashMap<Integer, ArrayList<MediaItem>> mergedMediaItemListHT = new HashMap<Integer, ArrayList<MediaItem>>();
        ArrayList<MediaSegment> mergedMediaSegmentList = new ArrayList<MediaSegment>();

        ArrayList<ScriptItem> mergedScriptList = new ArrayList<ScriptItem>();

        int M_MergedNumIndex = 0;

        // Copies references only: clearing a transition on this list changes the same ScriptItem
        // the caller holds.
        mergedScriptList.addAll(scriptItemList);

        Log.d(LOGTAG, "[MBEAT][MPLV2][Before PP] mediaSegmentList.size() = " + mediaSegmentList.size() + ", mediaItemListHT.size() = "
                + mediaItemListHT.size());

        // Cut A: the pending cut
        int mediaDurationA = 0; // ms
        MediaSegment mediaSegmentA = null;
        ArrayList<MediaItem> preMediaItemArray = null;

        int scriptItemIndex = -1;

        // One pass over the cuts in key order; cut 0 only seeds A.
        for (int B_CurrNumIndex = 0; B_CurrNumIndex < mediaItemListHT.size(); B_CurrNumIndex++) {
            if (B_CurrNumIndex == 0) {
                mediaSegmentA = mediaSegmentList.get(B_CurrNumIndex);
                preMediaItemArray = mediaItemListHT.get(B_CurrNumIndex);
                mediaDurationA = (int) (mediaSegmentA.getMediaDuration() / 1000);

                // Index of cut 0's transition script item; each later iteration advances it to cut
                // B's item.
                scriptItemIndex = getNextTransitionScriptItemIndex(mergedScriptList, scriptItemIndex);
            } else {
                // Cut B: the current cut
                MediaSegment mediaSegmentB = mediaSegmentList.get(B_CurrNumIndex);
                ArrayList<MediaItem> currentMediaItemArray = mediaItemListHT.get(B_CurrNumIndex);
                int mediaDurationB = (int) (mediaSegmentB.getMediaDuration() / 1000);

                scriptItemIndex = getNextTransitionScriptItemIndex(mergedScriptList, scriptItemIndex);

                // True only for the final cut of the final part; it is passed to
                // checkMergeCondition.
                boolean isLastCut = isLastAttribute && (B_CurrNumIndex == mediaItemListHT.size() - 1);
                boolean isFirstCutIgnore;
                // With audio starting after zero, the second cut is never merged into the first.
                if ((B_CurrNumIndex == 1) && (mFirstCut == 1)) {
                    isFirstCutIgnore = true;
                } else {
                    isFirstCutIgnore = false;
                }

                Log.d(LOGTAG, "[MPLV2] (durationA, durationB, isFirstCutIgnore) = (" + mediaDurationA + ", " + mediaDurationB + ", "
                        + isFirstCutIgnore + ")");

                // Merge B cut to A cut
                if ((mediaSegmentA != null) && (preMediaItemArray != null) && (mediaDurationA != 0) && (mediaSegmentB != null)
                        && !mediaSegmentB.getFixed() && !isFirstCutIgnore
                        && checkMergeCondition(preMediaItemArray, mediaDurationA, mediaDurationB, isLastCut)) {
                    Log.d(LOGTAG, "[MPLV2] Merge cut B to cut A!!");

                    // Update result
                    for (int numIndex2 = 0; numIndex2 < preMediaItemArray.size(); numIndex2++) {
                        // Stretch rules match the collaboration merge: video is clamped to its own
                        // length minus 1 ms, and image duration is set to A plus B.
                        MediaItem mediaItem = preMediaItemArray.get(numIndex2);
                        if (mediaItem instanceof MediaVideoItem) {
                            if (mediaItem.getDuration() < (mediaDurationA + mediaDurationB)) {
                                ((HtcMediaVideoItem) mediaItem).setExtractBoundaries(0L, mediaItem.getDuration() - 1L);
                            } else {
                                ((HtcMediaVideoItem) mediaItem).setExtractBoundaries(0L, (mediaDurationA + mediaDurationB));
                            }
                        } else {
                            ((HtcMediaImageItem) mediaItem).setDuration(mediaDurationA + mediaDurationB);
                        }
                    }

                    // Update script
                    mergedScriptList.get(scriptItemIndex).getTransition().mType = 0;

                    // Update result
                    mediaSegmentA.setEndTime(mediaSegmentB.getEndTime());

                    // A, now ending at B's end, is emitted, and A is cleared so the next B is
                    // taken as the new pending cut.
                    mergedMediaSegmentList.add(mediaSegmentA);
                    mergedMediaItemListHT.put(M_MergedNumIndex, preMediaItemArray);

                    M_MergedNumIndex++;

                    // Update
                    preMediaItemArray = null;
                    mediaSegmentA = null;
                    mediaDurationA = 0;
                } else if ((mediaSegmentA != null) && (preMediaItemArray != null) && (mediaDurationA != 0)) {
                    // Pass normal cut
                    Log.d(LOGTAG, "[MPLV2] Pass normal cut!!");

                    // Update result
                    mergedMediaSegmentList.add(mediaSegmentA);
                    // Emits A unchanged and makes B the pending cut.
                    mergedMediaItemListHT.put(M_MergedNumIndex, preMediaItemArray);

                    // Update
                    mediaSegmentA = mediaSegmentB;
                    preMediaItemArray = currentMediaItemArray;
                    mediaDurationA = mediaDurationB;

                    M_MergedNumIndex++;
                } else {
                    // Skip merge cut B duration
                    Log.d(LOGTAG, "[MPLV2] Skip merged cut!!");

                    // Reached only right after a merge cleared A.
                    mediaSegmentA = mediaSegmentB;
                    mediaDurationA = mediaDurationB;
                    preMediaItemArray = currentMediaItemArray;
                }
            }
        }

        // Update result
        if (preMediaItemArray != null) {
            // The final pending cut is always emitted, so a part with cuts never loses its last
            // one.
            mergedMediaSegmentList.add(mediaSegmentA);
            mergedMediaItemListHT.put(M_MergedNumIndex, preMediaItemArray);
        }

        // Update result
        if ((mergedMediaItemListHT.size() > 0) && (mergedMediaSegmentList.size() > 0)
                && (mergedMediaItemListHT.size() == mergedMediaSegmentList.size())) {
            // On success the three outputs are published together; on failure the fields keep
            // their earlier values and false tells the caller to ignore them.
            Log.d(LOGTAG, "[MPLV2] MERGE CUT FLOW SUCCESS!!!");

            setPostProcessMediaItemListHT(mergedMediaItemListHT);
            setPostProcessMediaSegmentList(mergedMediaSegmentList);
            setPostProcessScriptItemList(mergedScriptList);

            ret = true;
        } else {
            Log.d(LOGTAG, "[MPLV2] MERGE CUT FLOW FAIL!!! Should NOT happens!!!");
        }

        return ret;
    }

    /**
     * Builds an editor item from a feed item: data type 1 becomes a video item and 0 an image item
     * with zero duration. Other types, or a constructor exception (logged), give null.
     */
    private MediaItem getMediaItemForMpov(LocalImageVideoAssetsLoader.FeedItem feedItem) {
        MediaItem mediaItem = null;

        if (feedItem.getDataType() == 1) { // video
            try {
                mediaItem = new HtcMediaVideoItem(mVideoEditor, ApiService.generateId(), feedItem.getLink(), 0, feedItem);
            } catch (Exception ex) {
                Log.d(LOGTAG, "[MTimeline][addMediaData] Create video MediaItem fail!!");
                ex.printStackTrace();
            }
        } else if (feedItem.getDataType() == 0) { // image
            try {
                mediaItem = new HtcMediaImageItem(mVideoEditor, ApiService.generateId(), feedItem.getLink(), 0L, 0, feedItem);
            } catch (Exception ex) {
                Log.d(LOGTAG, "[MTimeline][addMediaData] Create image MediaItem fail!!");
                ex.printStackTrace();
            }
        }

        return mediaItem;
    }
}
