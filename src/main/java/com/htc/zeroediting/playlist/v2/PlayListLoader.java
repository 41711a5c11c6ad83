/*
 * Rebuilds a video editor timeline from a saved project XML file in two phases. preparePartialLoad
 * must run first. It reads every media_item into MediaItemInformation records grouped by clip
 * position, applies any audio_track as background music, and totals the item lengths. Each later
 * performPartialLoad call turns script items into media segments. It then adds one group per
 * segment to the editor, starting at a shared cursor, so successive calls continue through keys 0,
 * 1, 2 and onward. Audio and video volume settings held in fields take effect only when tracks and
 * items are created afterward. getResult hands back the filled editor.
 */
package com.htc.zeroediting.playlist.v2;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.android.media.videoeditor.AudioTrack;
import com.android.media.videoeditor.MediaImageItem;
import com.android.media.videoeditor.MediaVideoItem;
import com.htc.assetsloader.LocalImageVideoAssetsLoader.FeedItem;
import com.htc.zeroediting.framework.HtcAudioTrack;
import com.htc.zeroediting.framework.HtcMediaImageItem;
import com.htc.zeroediting.framework.HtcMediaVideoItem;
import com.htc.zeroediting.framework.HtcVideoEditorImpl;
import com.htc.zeroediting.script.component.ScriptItem;
import com.htc.zeroediting.script.control.MediaSegment;
import com.htc.zeroediting.script.control.ScriptParser;
import com.htc.zeroediting.script.control.ScriptParserException;
import com.htc.zeroediting.service.ApiService;
import com.htc.zeroediting.service.MovieAudioTrack;
import com.htc.zeroediting.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PlayListLoader {

    private static final String LOGTAG = "PlayListLoader";
    /**
     * Passed to enableDucking together with DUCK_TRACK_VOLUME; DEFAULT_AUDIO_TRACK_VOLUME is the
     * music track's own volume.
     */
    private static final int DUCK_THRESHOLD = 20;
    private static final int DUCK_TRACK_VOLUME = 65;
    private static final int DEFAULT_AUDIO_TRACK_VOLUME = 100; 

    /**
     * Read from the directory in mProjectPath.
     */
    protected static final String PROJECT_FILENAME = "videoeditor.xml";

    /**
     * In loadFromXml, project, transition, overlay, overlay_user_attributes and effect tags are
     * matched but do nothing; only media_item and audio_track tags are acted on.
     */
    protected static final String TAG_PROJECT = "project";
    protected static final String TAG_TRANSITION = "transition";
    protected static final String TAG_OVERLAY = "overlay";
    protected static final String TAG_OVERLAY_USER_ATTRIBUTES = "overlay_user_attributes";
    protected static final String TAG_EFFECT = "effect";
    protected static final String TAG_MEDIA_ITEM = "media_item";
    protected static final String TAG_MEDIA_ITEMS = "media_items";
    protected static final String TAG_AUDIO_TRACK = "audio_track";
    protected static final String TAG_AUDIO_TRACKS = "audio_tracks";
    protected static final String TAG_TRANSITIONS = "transitions";
    protected static final String TAG_OVERLAYS = "overlays";
    protected static final String TAG_EFFECTS = "effects";

    protected static final String ATTR_ID = "id";
    protected static final String ATTR_FILENAME = "filename";
    protected static final String ATTR_LOOP = "loop";
    protected static final String ATTR_VOLUME = "volume";
    protected static final String ATTR_MUTED = "muted";
    protected static final String ATTR_BEGIN_TIME = "begin_time";
    protected static final String ATTR_END_TIME = "end_time";
    protected static final String ATTR_DUCKED_TRACK_VOLUME = "ducking_volume";
    protected static final String ATTR_DUCK_THRESHOLD = "ducking_threshold";
    protected static final String ATTR_DUCK_ENABLED = "ducking_enabled";
    protected static final String ATTR_DURATION = "duration";
    protected static final String ATTR_TYPE = "type";
    protected static final String ATTR_RENDERING_MODE = "rendering_mode";
    protected static final String ATTR_START_TIME = "start_time";
    protected static final String ATTR_AUDIO_WAVEFORM_FILENAME = "waveform";
    protected static final String ATTR_CLIP_POSITION = "clip_position";
    protected static final String ATTR_CLIP_LAYOUT_ID = "clip_layout_id";
    protected static final String ATTR_DUO_EFFECT_TYPE = "duo_effect_type";
    protected static final String ATTR_DUO_EFFECT_SUB_TYPE = "duo_effect_sub_type";
    protected static final String ATTR_DUAL_LENS_DEPTH_MAP = "dual_lens_depth_map";
    protected static final String ATTR_IS_LAST_MEDIA_ITEM = "is_last_media_item";  
    protected static final String ATTR_ASPECT_RATIO = "aspect_ratio";  
    protected static final String ATTR_REGENERATE_PCM = "regeneratePCMFlag";  

    private Context mContext = null; 
    private HtcVideoEditorImpl mVideoEditor = null; 

    private String mProjectPath = null;  // Path of project content 
    // used by preparePartialLoad, performPartialLoad 
    private HashMap<Integer, ArrayList<MediaItemInformation>> mMediaItemInformationListHT;
    /**
     * Clip-position key of the next group performPartialLoadMediaItem will add. It is reset to 0
     * by preparePartialLoad and advanced once per segment, so it carries over between partial
     * loads.
     */
    private int mMediaItemInformationListHTIndex = 0; 
    /**
     * Replaced by each successful updateMediaSegmentList. Only its size decides how many groups
     * one partial load adds.
     */
    private List<MediaSegment> mMediaSegmentList = null;

	/**
	 * Music file path; when null, applyBackgroundMusic falls back to a file derived from the raw
	 * resource id.
	 */
	private String mAudioPathFile;
	/**
	 * Music trim range in microseconds. When both are zero, applyBackgroundMusic applies no
	 * extract boundaries.
	 */
	private long mAudioStartTimeUs = 0;
	private long mAudioEndTimeUs = 0;
	private boolean bAudioMute = false;
	/**
	 * Volume and mute applied to every video item after it is constructed. Mute starts as true, so
	 * video sound is muted unless setAudioVideoVolume is called before performPartialLoad.
	 */
	private long mVideoAudioVolumePercentage = 100;
	private boolean mVideoAudioMute = true;

    ///////////////////////////////////////////////////////////////////////
    // Public Functions
    ///////////////////////////////////////////////////////////////////////
    public PlayListLoader(Context context, HtcVideoEditorImpl videoEditor, String projectPath) {

        mContext = context;
        mVideoEditor = videoEditor;
        mProjectPath = projectPath; 
    }

    /**
     * Times are in microseconds. They affect a track only if applyBackgroundMusic runs afterward;
     * loadFromXml calls this method and then applyBackgroundMusic right away for each audio_track.
     */
    public void setAudioPathFile(String path, long start, long end) {
        Log.d(LOGTAG, "[MBEAT][setAudioPathFile] Start Time: "+start+" us, End Time: "+end+" us, Audio File: "+path);
    	mAudioPathFile = path;
    	mAudioStartTimeUs = start;
    	mAudioEndTimeUs = end;
    }

    /**
     * Read when applyBackgroundMusic builds the track, so it must be set before preparePartialLoad
     * to affect tracks loaded from the XML.
     */
    public void setAudioMute(boolean mute) {
		Log.d(LOGTAG, "[MBEAT][setAudioMute] Mute: "+mute);
    	bAudioMute = mute;
    }

    public void setAudioVideoVolume(long volumePercent, boolean mute) {
		mVideoAudioVolumePercentage = volumePercent;
    	mVideoAudioMute = mute;
    }
    
	public long getAudioStartTimeUs() {
		return mAudioStartTimeUs;
    }

	public long getAudioEndTimeUs() {
		return mAudioEndTimeUs;
    }
    
    /**
     * Replaces the group map, rewinds the cursor to key 0 and then parses the project file. An
     * exception thrown while parsing leaves the map holding the groups read so far.
     */
    public void preparePartialLoad(ArrayList<ScriptItem> scriptItemList) throws IOException, XmlPullParserException {

        Log.d(LOGTAG, "[MBEAT] preparePartialLoad++");

        mMediaItemInformationListHT = new HashMap<Integer, ArrayList<MediaItemInformation>>();
        mMediaItemInformationListHT.clear();
        mMediaItemInformationListHTIndex = 0;

        loadFromXml();

        Log.d(LOGTAG, "[MBEAT] preparePartialLoad--");
    }

    /**
     * Returns true only when the script items yield a non-empty segment list and a group exists
     * for every segment's cursor key. A null list returns false without moving the cursor.
     * lastLoad marks the final batch, so the group at key size-1 is added as the last item.
     */
    public boolean performPartialLoad(ArrayList<ScriptItem> scriptItemList, boolean lastLoad) 
    		throws ScriptParserException 
    {
        boolean bResult = false;
        Log.d(LOGTAG, "[MBEAT] performPartialLoad++");

        if (updateMediaSegmentList(scriptItemList) == true) {
            Log.d(LOGTAG, "[MBEAT][performPartialGeneration] mMediaSegmentList size = " + mMediaSegmentList.size());

            if (mMediaSegmentList.size() > 0) {
                bResult = performPartialLoadMediaItem(scriptItemList, lastLoad);
            }
        }

        Log.d(LOGTAG, "[MBEAT] performPartialLoad--");

        return bResult;
    }

    /**
     * Only meaningful after the partial loads have added their items.
     */
    public HtcVideoEditorImpl getResult() {

        return mVideoEditor;
    }

    ///////////////////////////////////////////////////////////////////////
    // Private Functions
    ///////////////////////////////////////////////////////////////////////
    private boolean applyBackgroundMusic(int rawResource) throws IOException {

        MovieAudioTrack movieAudioTrack = new MovieAudioTrack(rawResource);
        if (movieAudioTrack != null) {

            // Clear previous audio tracks if exists
            List<AudioTrack> allAudiotracks = mVideoEditor.getAllAudioTracks();
            // The loop ends only if each removeAudioTrack shrinks the list held in allAudiotracks.
            // Each call therefore replaces any earlier background track instead of stacking a new
            // one.
            while (allAudiotracks.size() > 0) {
                mVideoEditor.removeAudioTrack(allAudiotracks.get(0).getId());
            }

            final String uniqueId = ApiService.generateId();

            HtcAudioTrack audioTrackEx;
            // A path from setAudioPathFile takes priority; otherwise the file name comes from the
            // raw resource id, which loadFromXml passes as 0.
            if (mAudioPathFile != null) // user-selected audio file
                audioTrackEx = new HtcAudioTrack(mVideoEditor, uniqueId, mAudioPathFile);
            else
                audioTrackEx = new HtcAudioTrack(mVideoEditor, uniqueId,
                        FileUtils.getAudioTrackFilename(movieAudioTrack.getRawResourceId()));
            audioTrackEx.disableLoop();
            audioTrackEx.enableDucking(DUCK_THRESHOLD, DUCK_TRACK_VOLUME);
            audioTrackEx.setVolume(DEFAULT_AUDIO_TRACK_VOLUME);
			Log.d(LOGTAG,"[MBEAT][applyBackgroundMusic] audioTrackEx.getDuration() = "+audioTrackEx.getDuration());
			audioTrackEx.setAudioEffect(true);
			audioTrackEx.setMute(bAudioMute);
			// Boundaries are kept in microseconds but passed in milliseconds. For example, start
			// 2,500,000 us and end 10,000,000 us become 2500 and 10000 ms.
			if (mAudioStartTimeUs != 0 || mAudioEndTimeUs != 0) // if audio boundary is set, we should use it
				audioTrackEx.setExtractBoundaries(mAudioStartTimeUs / 1000, mAudioEndTimeUs / 1000);

            // Added only after every setting above is applied.
            mVideoEditor.addAudioTrack(audioTrackEx);

            return true;
        }
        return false;
    }

    /**
     * For each segment, takes the group at the cursor key and adds its items in XML order, then
     * advances the cursor. The segments' own contents are used only for logging. Items whose
     * construction throws IOException are logged and skipped without changing the result, and
     * items of any other type are ignored.
     */
    private boolean performPartialLoadMediaItem(ArrayList<ScriptItem> scriptItemList, boolean lastLoad) {

        boolean bResult = true;

        Log.d(LOGTAG, "[MBEAT][MPLV2] mMediaItemInformationListHT.size() = " + mMediaItemInformationListHT.size());

        for (int i = 0; i < mMediaSegmentList.size(); i++) {

            // A missing key stops the loop with false and leaves the cursor on that key. For
            // example, with groups at keys 0 to 2, a first call with three segments moves the
            // cursor to 3. Any further call then finds no key 3 and returns false.
            if (mMediaItemInformationListHT.containsKey(mMediaItemInformationListHTIndex) == false) {
                bResult = false;
                break;
            }

            ArrayList<MediaItemInformation> mediaItemInformationList;
            mediaItemInformationList = mMediaItemInformationListHT.get(mMediaItemInformationListHTIndex);

            for (int k = 0; k < mediaItemInformationList.size(); k++) {

                MediaItemInformation mediaItemInformation = mediaItemInformationList.get(k);

                if (MediaImageItem.class.getSimpleName().equals(mediaItemInformation.mType) ||
                        HtcMediaImageItem.class.getSimpleName().equals(mediaItemInformation.mType)) {
                    // Build a MediaImageItem and add it to the timeline
                    try {
                        HtcMediaImageItem mediaImageItemEx = new HtcMediaImageItem(
                                mVideoEditor,
                                mediaItemInformation.mId,
                                mediaItemInformation.mFilename,
                                mediaItemInformation.mDurationMs,
                                mediaItemInformation.mRenderingMode,
                                mediaItemInformation.mFeedItem);
                        mediaImageItemEx.setClipPosition(mediaItemInformation.mClipPosition);
                        mediaImageItemEx.setClipLayoutId(mediaItemInformation.mClipLayoutId);
                        mediaImageItemEx.setDuoEffectType(mediaItemInformation.mDuoEffectType);
                        mediaImageItemEx.setDuoEffectSubType(mediaItemInformation.mDuoEffectSubType);
                        mediaImageItemEx.setDualLensDepthMap(mediaItemInformation.mDualLensDepthMap);
                        mediaImageItemEx.setAsLastItem(mediaItemInformation.mIsLastMediaItem);

                        /* If the last load, have to set the last media item */
                        if ((lastLoad == true) && (mMediaItemInformationListHTIndex == mMediaItemInformationListHT.size() - 1)) {
                            mVideoEditor.addMediaItem(mediaImageItemEx, true); // true : as last item
                        } else {
                            mVideoEditor.addMediaItem(mediaImageItemEx);
                        }

                        Log.d(LOGTAG, "[MBEAT][MPLV2] no. = " + mMediaSegmentList.get(i).getIndex() +
                                " type = " + mMediaSegmentList.get(i).getMediaSource().mType +
                                " duration = " + mediaItemInformation.mDurationMs +
                                " " + mediaItemInformation.mFilename );
                    } catch (IOException e) {
                        Log.d(LOGTAG, "[MBEAT][performPartialLoadMediaItem] Create image MediaItem fail, e= " + e);
                        e.printStackTrace();
                    }
                } else if (MediaVideoItem.class.getSimpleName().equals(mediaItemInformation.mType) ||
                        HtcMediaVideoItem.class.getSimpleName().equals(mediaItemInformation.mType)) {
                    // Build a MediaVideoItem and add it to the timeline
                    try {
                        HtcMediaVideoItem mediaVideoItemEx = new HtcMediaVideoItem(
                                mVideoEditor,
                                mediaItemInformation.mId,
                                mediaItemInformation.mFilename,
                                mediaItemInformation.mRenderingMode,
                                mediaItemInformation.mBeginMs,
                                mediaItemInformation.mEndMs,
                                mediaItemInformation.mVolume,
                                mediaItemInformation.mMuted,
                                null,
                                mediaItemInformation.mFeedItem);
                        // The XML begin and end are given again as extract boundaries after
                        // construction.
                        mediaVideoItemEx.setExtractBoundaries(
                                mediaItemInformation.mBeginMs, mediaItemInformation.mEndMs);
                        // These are applied after the XML volume and mute passed to the
                        // constructor, using the loader-wide values from setAudioVideoVolume.
                        mediaVideoItemEx.setVolume((int) mVideoAudioVolumePercentage);
                        mediaVideoItemEx.setMute(mVideoAudioMute);

                        mediaVideoItemEx.setClipPosition(mediaItemInformation.mClipPosition);
                        mediaVideoItemEx.setClipLayoutId(mediaItemInformation.mClipLayoutId);

                        mediaVideoItemEx.setDuoEffectType(mediaItemInformation.mDuoEffectType);
                        mediaVideoItemEx.setDuoEffectSubType(mediaItemInformation.mDuoEffectSubType);
                        mediaVideoItemEx.setDualLensDepthMap(mediaItemInformation.mDualLensDepthMap);
                        mediaVideoItemEx.setAsLastItem(mediaItemInformation.mIsLastMediaItem);

                        /* If the last load, have to set the last media item */
                        if ((lastLoad == true) && (mMediaItemInformationListHTIndex == mMediaItemInformationListHT.size() - 1)) {
                            mVideoEditor.addMediaItem(mediaVideoItemEx, true); // true : as last item
                        } else {
                            mVideoEditor.addMediaItem(mediaVideoItemEx);
                        }

                        // Logs the duration the item reports after its boundaries are set, next to
                        // the raw begin and end.
                        Log.d(LOGTAG, "[MBEAT][MPLV2] no. = " + mMediaSegmentList.get(i).getIndex() +
                                " type = " + mMediaSegmentList.get(i).getMediaSource().mType +
                                " duration = " + mediaVideoItemEx.getTimelineDuration() +
                                " " + mediaItemInformation.mFilename +
                                " B: " + mediaItemInformation.mBeginMs +
                                " E: " + mediaItemInformation.mEndMs);
                    } catch (IOException e) {
                        Log.d(LOGTAG, "[MBEAT][performPartialLoadMediaItem] Create video MediaItem fail, e= " + e);
                        e.printStackTrace();
                    }
                }
            }

            mMediaItemInformationListHTIndex++;
        }

        return bResult;
    }

    /**
     * Converts script items to media segments through ScriptParser and stores them. A null list
     * returns false and keeps the previous segment list.
     */
    private boolean updateMediaSegmentList(ArrayList<ScriptItem> scriptItemList) throws ScriptParserException  {

        boolean bResult = false;
        ScriptParser parser = new ScriptParser(mContext);

        if (scriptItemList != null) {
            //
            //  ScriptItem --> MediaSegment operation.
            //
            try {
                parser.setScriptItemList(scriptItemList);
                parser.parseMediaSegmentList();
                mMediaSegmentList = parser.getMediaSegmentList();

                bResult = true;
            } catch (Exception e) {
                Log.d(LOGTAG, "[MBEAT][updateMediaSegmentList] e = " + e);
                e.printStackTrace();
                // Because of Java's precise rethrow, only ScriptParserException or unchecked
                // exceptions can reach this point, and they propagate after logging.
                throw e;
            }
        }

        return bResult;
    }

    /**
     * Reads the attributes of the current media_item start tag. A missing numeric attribute makes
     * parseInt or parseLong throw NumberFormatException, while a missing boolean attribute parses
     * as false. Images also need duration; videos also need begin_time, end_time and volume. Any
     * other type throws IllegalArgumentException.
     */
    protected MediaItemInformation parseMediaItemInformation(XmlPullParser thisParser) {

        String id = thisParser.getAttributeValue("", ATTR_ID);
        String type = thisParser.getAttributeValue("", ATTR_TYPE);
        String filename = thisParser.getAttributeValue("", ATTR_FILENAME);
        int renderingMode = Integer.parseInt(thisParser.getAttributeValue("", ATTR_RENDERING_MODE));
        // Looked up by file name before the type is checked, and may be null; setCommonInfo then
        // skips its depth-map check.
        FeedItem feedItem = mVideoEditor.getFeedItem(filename);
        int clipPosition = Integer.parseInt(thisParser.getAttributeValue("", ATTR_CLIP_POSITION));
        int clipLayoutId = Integer.parseInt(thisParser.getAttributeValue("", ATTR_CLIP_LAYOUT_ID));
        int duoEffectType = Integer.parseInt(thisParser.getAttributeValue("", ATTR_DUO_EFFECT_TYPE));
        int duoEffectSubType = Integer.parseInt(thisParser.getAttributeValue("", ATTR_DUO_EFFECT_SUB_TYPE));
        int DualLensDepthMap = Integer.parseInt(thisParser.getAttributeValue("", ATTR_DUAL_LENS_DEPTH_MAP));
        boolean isLastMediaItem = Boolean.parseBoolean(thisParser.getAttributeValue("", ATTR_IS_LAST_MEDIA_ITEM));

        MediaItemInformation mediaItemInformation = null;

        // Compared against simple class names, so type must read exactly "MediaImageItem" or
        // "HtcMediaImageItem".
        if (MediaImageItem.class.getSimpleName().equals(type) ||
                HtcMediaImageItem.class.getSimpleName().equals(type)) {
            final long duration = Long.parseLong(thisParser.getAttributeValue("", ATTR_DURATION));
            mediaItemInformation = new MediaItemInformation(this);
            mediaItemInformation.setCommonInfo(id, type, filename, renderingMode, feedItem,
                    clipPosition, clipLayoutId, duoEffectType, duoEffectSubType, DualLensDepthMap, isLastMediaItem);
            mediaItemInformation.setImageInfo(duration);
        } else if (MediaVideoItem.class.getSimpleName().equals(type) ||
                HtcMediaVideoItem.class.getSimpleName().equals(type)) {
            final long beginMs = Long.parseLong(thisParser.getAttributeValue("", ATTR_BEGIN_TIME));
            final long endMs = Long.parseLong(thisParser.getAttributeValue("", ATTR_END_TIME));
            final int volume = Integer.parseInt(thisParser.getAttributeValue("", ATTR_VOLUME));
            final boolean muted = Boolean.parseBoolean(thisParser.getAttributeValue("", ATTR_MUTED));
            mediaItemInformation = new MediaItemInformation(this);
            mediaItemInformation.setCommonInfo(id, type, filename, renderingMode, feedItem,
                    clipPosition, clipLayoutId, duoEffectType, duoEffectSubType, DualLensDepthMap, isLastMediaItem);
            mediaItemInformation.setVideoInfo(beginMs, endMs, volume, muted);
        } else {
            throw new IllegalArgumentException("Unknown media item type: " + type);
        }

        return mediaItemInformation;
    }

    /**
     * Total timeline length in milliseconds summed by loadFromXml. It is valid only after
     * preparePartialLoad.
     */
    private long mMediaItemLengthMs = 0;
    public long getMediaItemLength() {
    	return mMediaItemLengthMs;
    }
    
    protected void loadFromXml() throws IOException, XmlPullParserException {

        File file = new File(mProjectPath, PROJECT_FILENAME);
        // Opened before the try, so a missing file throws FileNotFoundException straight out of
        // this method.
        InputStream inputStream = new FileInputStream(file);
        XmlPullParser thisParser;
        
        mMediaItemLengthMs = 0;
        long _audioStartTimeUs = 0;
        long mFirstMediaItemLengthMs = 0;
        
        try {
            thisParser = Xml.newPullParser();
            thisParser.setInput(inputStream, "UTF-8");

            int eventType = thisParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        String name = thisParser.getName();
                        if (TAG_PROJECT.equals(name)) {
                        } else if (TAG_MEDIA_ITEM.equals(name)) {
                            try {
                                MediaItemInformation mediaItemInformation;
                                mediaItemInformation = parseMediaItemInformation(thisParser);
                                // Only images set a duration, so zero selects the video trim span.
                                // A video with begin 1000 and end 4000 adds 3000, and an image
                                // with duration 2000 adds 2000. An image with duration 0 lands
                                // here and adds 0.
                                if( 0 == mediaItemInformation.mDurationMs) {
                                	mMediaItemLengthMs += (mediaItemInformation.mEndMs - mediaItemInformation.mBeginMs);
                                } else {
                                	mMediaItemLengthMs += mediaItemInformation.mDurationMs;
                                }
                                // Captures the running total after the first item that makes it
                                // nonzero. If the opening items add 0 ms, this total already
                                // includes the later item that sets it.
                                if( 0 == mFirstMediaItemLengthMs )
                                {
                                	mFirstMediaItemLengthMs = mMediaItemLengthMs;
                                }
                                int clipPositionList = mediaItemInformation.mClipPosition;
                                // Items sharing a clip position form one group, kept in XML order.
                                // That group is later added as a unit for one segment.
                                if (mMediaItemInformationListHT.containsKey(clipPositionList)) {
                                    mMediaItemInformationListHT.get(clipPositionList).add(mediaItemInformation);
                                } else {
                                    ArrayList<MediaItemInformation> mediaItemInformationList = new ArrayList<MediaItemInformation>(); 
                                    mediaItemInformationList.add(mediaItemInformation);

                                    mMediaItemInformationListHT.put(clipPositionList, mediaItemInformationList);
                                }
                            } catch (Exception e) {
                                // Any failure, including a missing attribute, becomes an unchecked
                                // IllegalArgumentException. The underlying exception is only
                                // logged.
                                Log.d(LOGTAG, "Cannot load media item, ex = " + e);
                                throw new IllegalArgumentException("Illegal MediaItem");
                            }
                        } else if (TAG_TRANSITION.equals(name)) {
                        } else if (TAG_OVERLAY.equals(name)) {
                        } else if (TAG_OVERLAY_USER_ATTRIBUTES.equals(name)) {
                        } else if (TAG_EFFECT.equals(name)) {
                        } else if (TAG_AUDIO_TRACK.equals(name)) {
                            try {
                                final String filename = thisParser.getAttributeValue("", ATTR_FILENAME);
                                // XML times are milliseconds, converted here to microseconds; for
                                // example, begin_time 1500 becomes 1,500,000. Each audio_track tag
                                // is applied at once through applyBackgroundMusic.
                                if (filename != null) {
                                	_audioStartTimeUs = (Long.parseLong(thisParser.getAttributeValue("", ATTR_BEGIN_TIME))*1000);
                                	long endTime = (Long.parseLong(thisParser.getAttributeValue("", ATTR_END_TIME))*1000);
                                	setAudioPathFile(filename, _audioStartTimeUs, endTime);
                                    applyBackgroundMusic(0);
                                }
                            } catch (Exception e) {
                                // Any failure here, including a bad time value, is rethrown as a
                                // plain IOException.
                                Log.d(LOGTAG, "Cannot load audio track", e);
                                throw new IOException("Cannot load audio track!!");
                            }
                        }
                        break;

                    case XmlPullParser.TEXT:
                        break;

                    case XmlPullParser.END_TAG:
                        break;
                }

                eventType = thisParser.next();
            }
            
            // When the music begins after time zero, the first item's length is dropped from the
            // total. For example, items of 3000, 5000 and 2000 ms with begin_time 1500 give 10000
            // - 3000 = 7000. The check uses the begin time of the last audio_track tag read.
            if( _audioStartTimeUs > 0 ) {
            	mMediaItemLengthMs = mMediaItemLengthMs - mFirstMediaItemLengthMs;
            }
            Log.d(LOGTAG, "[loadFromXml] mMediaItemLengthMs = " + mMediaItemLengthMs );
        } finally {
            // Closes the stream whether parsing finished or threw.
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }
}
