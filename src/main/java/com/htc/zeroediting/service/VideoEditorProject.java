/*
 * Holds a video project's settings (theme, music choice and range, title, selected source URIs,
 * mute, chronological order, smart trim, duration, last save time) together with a VideoEngine
 * that does preview, cover and script work. fromXml rebuilds a project from metadata.xml in the
 * project folder. saveToXml writes the settings back while holding the SAVE_VIDEO_PROJECT lock,
 * then saves the engine's script. Engine calls do nothing until setVideoEngine is called. A
 * temporal project deletes its folder on release.
 */
package com.htc.zeroediting.service;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.Surface;

import com.htc.media.aggregator.MediaSource;
import com.htc.media.aggregator.feed.Feed;
import com.htc.zeroediting.framework.MediaItem;
import com.htc.zeroediting.framework.MediaVideoItem;
import com.htc.zeroediting.framework.VideoEngine;
import com.htc.zeroediting.framework.VideoEngineUtils;
import com.htc.zeroediting.framework.VideoEngine.PreviewProgressListener;
import com.htc.zeroediting.util.CommonUtils;
import com.htc.zeroediting.util.FileUtils;
import com.htc.zeroediting.util.MultiProcessLock;
import com.htc.zeroediting.util.StringUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class VideoEditorProject {
	private static final String		TAG									= VideoEditorProject.class.getName();
	private static final String		PROJECT_METADATA_FILENAME			= "metadata.xml";
	/**
	 * Root element name; fromXml matches it case-insensitively, and toXmlStr writes it in this
	 * case.
	 */
	private static final String		TAG_PROJECT							= "project";

	private static final String		HTC_ATTR_ZTHEME						= "htc_theme";

	private static final String		ATTR_DURATION						= "duration";
	private static final String		ATTR_SAVED							= "saved";
	private static final String		ATTR_USER_SELECTED_MUSIC			= "user_selected_music";
	private static final String		ATTR_ENGINE_SELECTED_MUSIC			= "engine_selected_music";
	private static final String		ATTR_MUSIC_START_TIME				= "music_start_time";
	private static final String		ATTR_MUSIC_END_TIME					= "music_end_time";
	private static final String		ATTR_VIDEO_AUDIO_IS_MUTE			= "video_audio_is_mute";
	private static final String		ATTR_VIDEO_IS_CHRONOLOGICAL			= "video_is_chronological";
	private static final String		ATTR_ADD_TITLE						= "add_title";
	private static final String		HTC_ATTR_USER_LOCAL_SELECTED_URIS	= "user_selected_uri";
	private static final String		ATTR_SMART_TRIM						= "smart_trim";

	/**
	 * Folder of the project; metadata.xml lives in it, it is passed to the script saver, and
	 * release deletes it for a temporal project.
	 */
	private final String			mProjectPath;
	/**
	 * Zero means not valid (see isValid and invalidate); this value is written as the saved
	 * attribute.
	 */
	private long					mLastSavedTime;
	private long					mProjectDurationMs;
	private String					mTheme;
	/**
	 * Stored as a private copy; see getUserSelectedUris and setUserSelectedUris.
	 */
	private String[]				mUserSelectedUris;
	private String					mTitle;
	/**
	 * Music range in ms; toXmlStr writes only values of zero or more.
	 */
	private long					mMusicStartMs						= 0L;
	private long					mMusicEndMs							= 0L;
	private String					mSelectedMusic;
	private String					mEngineSelectedMusic;
	/**
	 * When true, release deletes the whole project folder.
	 */
	private boolean					mTemporalProject					= false;
	private VideoEngine				mVideoEngine;

	/**
	 * Defaults to true for a new project, but fromXml sets this from Boolean.parseBoolean, which
	 * gives false when the attribute is absent.
	 */
	private boolean					mVideoAudioIsMute					= DEFAULT_SOURCE_AUDIO_IS_MUTED;
	private boolean					mIsChronological					= DEFAULT_PROJECT_IS_CHRONOLOGICAL;

	private boolean					mSmartTrim							= DEFAULT_SMART_TRIM;

	private Feed					mEventFeed;
	private MediaSource 			mMediaSource;

	/**
	 * Package-private, so projects are made only within this package, such as by fromXml.
	 */
	VideoEditorProject(String projectPath) {
		mProjectPath = projectPath;
	}

	/**
	 * Until this is called, preview, cover, script saving and has4k2kVideo all behave as if no
	 * engine exists.
	 */
	public void setVideoEngine(VideoEngine engine)
	{
		mVideoEngine = engine;
	}

	public String getPath() {
		return mProjectPath;
	}

	public long getLastSavedTime() {
		return mLastSavedTime;
	}

	public void setLastSavedTime(long timeInMs) {
		mLastSavedTime = timeInMs;
	}

	@SuppressWarnings("unused")
	public long getProjectDuration() {
		return mProjectDurationMs;
	}

	public void setZTheme(String theme)
	{
		mTheme = theme;
	}

	public String getZTheme()
	{
		return mTheme;
	}

	// ----------------------
	// Preview related APIs
	// ----------------------
	public void preparePreview(Surface surface, Point outSize, PreviewProgressListener listener)
	{
		// Each preview call here is a no-op while no engine is set.
		if (mVideoEngine != null) {
			mVideoEngine.preparePreview(surface, outSize, listener);
		}
	}

	public void startPreview()
	{
		if (mVideoEngine != null) {
			mVideoEngine.startPreview();
		}
	}

	public void seekPreview(long positionMs)
	{
		if (mVideoEngine != null) {
			mVideoEngine.seekPreview(positionMs);
		}
	}

	public void stopPreview()
	{
		if (mVideoEngine != null) {
			mVideoEngine.stopPreview();
		}
	}

	public void pausePreview()
	{
		if (mVideoEngine != null) {
			mVideoEngine.pausePreview();
		}
	}

	/**
	 * Frees the engine and, for a temporal project, deletes the project folder; releasePreview
	 * frees only the engine and keeps the files.
	 */
	public void release()
	{
		if (mVideoEngine != null) {
			mVideoEngine.release();
		}
		if (mTemporalProject) {
			FileUtils.deleteProject(mProjectPath);
		}
	}

	public void releasePreview()
	{
		if (mVideoEngine != null) {
			mVideoEngine.release();
		}
	}

	public void enableMute(boolean isMute)
	{
		if (mVideoEngine != null) {
			mVideoEngine.enableMute(isMute);
		}
	}

	public void setDisplaySize(Point displaySize)
	{
		if (mVideoEngine != null) {
			mVideoEngine.setDisplaySize(displaySize);;
		}
	}
	// ----------------------

	private static File getProjectFile(String path)
	{
		// Loading, saving and lastXmlModifiedTime all go through this, so metadata.xml in the
		// project folder is the one metadata file.
		return new File(path, PROJECT_METADATA_FILENAME);
	}

	/**
	 * Only START_TAG events named project are read; all other elements are stepped over. If
	 * several project tags appear, each one overwrites the locals, so the last one wins. A missing
	 * file throws before any project is built, and the stream is closed in finally even when
	 * parsing fails.
	 */
	public static VideoEditorProject fromXml(String path) throws IOException,
			XmlPullParserException {
		Log.i(TAG, "Start to fromXML");
		File projectFile = getProjectFile(path);
		InputStream inputStream = null;
		// If no project tag is found, these starting values go into the project unchanged,
		// including true for the three boolean flags.
		String user_selected_music = null;
		String engine_selected_music = null;
		long musicStartTime = 0;
		long musicEndTime = 0;
		boolean videoAudioIsMute = DEFAULT_SOURCE_AUDIO_IS_MUTED;
		boolean videoIsChronological = DEFAULT_PROJECT_IS_CHRONOLOGICAL;
		String theme = null;
		long lastSaved = 0, projectDuration = 0;
		String title = null;
		String[] userSelectedUris = null;
		boolean isSmartTrim = DEFAULT_SMART_TRIM;
		try {
			inputStream = new FileInputStream(projectFile);
			XmlPullParser xmlPullParser = Xml.newPullParser();
			xmlPullParser.setInput(inputStream, "UTF-8");
			int eventType;
			eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (xmlPullParser.getName().equalsIgnoreCase(TAG_PROJECT)) {
						user_selected_music = xmlPullParser.getAttributeValue(
								"", ATTR_USER_SELECTED_MUSIC);
						if (user_selected_music != null) {
							// toXmlStr writes the music with Uri.encode, so it is decoded back
							// here.
							user_selected_music = Uri.decode(user_selected_music);
						}

						engine_selected_music = xmlPullParser.getAttributeValue("",
								ATTR_ENGINE_SELECTED_MUSIC);
						if (engine_selected_music != null) {
							engine_selected_music = Uri.decode(engine_selected_music);
						}

						// The current local value, 0 at first, is passed as parseLong's second
						// argument; an absent attribute arrives as null.
						musicStartTime = StringUtils.parseLong(xmlPullParser.getAttributeValue("",
								ATTR_MUSIC_START_TIME), musicStartTime);
						musicEndTime = StringUtils.parseLong(xmlPullParser.getAttributeValue("",
								ATTR_MUSIC_END_TIME), musicEndTime);
						// parseBoolean gives true only for a case-insensitive "true"; null or any
						// other text gives false.
						videoAudioIsMute = Boolean.parseBoolean(xmlPullParser.getAttributeValue("",
								ATTR_VIDEO_AUDIO_IS_MUTE));
						videoIsChronological = Boolean.parseBoolean(xmlPullParser.getAttributeValue("",
								ATTR_VIDEO_IS_CHRONOLOGICAL));
						theme = xmlPullParser.getAttributeValue("", HTC_ATTR_ZTHEME);
						lastSaved = StringUtils.parseLong(xmlPullParser.getAttributeValue("",
								ATTR_SAVED), lastSaved);
						projectDuration = StringUtils.parseLong(xmlPullParser.getAttributeValue("",
								ATTR_DURATION), projectDuration);
						// The title was written base64-encoded by toXmlStr.
						title = StringUtils.base64decode(xmlPullParser.getAttributeValue(
								"", ATTR_ADD_TITLE));
						isSmartTrim = Boolean.parseBoolean(xmlPullParser.getAttributeValue(
								"", ATTR_SMART_TRIM));
						String uris = xmlPullParser.getAttributeValue("",
								HTC_ATTR_USER_LOCAL_SELECTED_URIS);
						if (uris != null) {
							// Reverses Arrays.toString from toXmlStr: "[a, b]" loses its brackets,
							// splits on commas into "a" and " b", and trimming gives {"a", "b"}.
							// "[]" yields an empty array, and an absent attribute leaves null.
							uris = uris.replaceAll("\\[|\\]", "").trim();
							if (TextUtils.isEmpty(uris)) {
								userSelectedUris = new String[0];
							} else {
								userSelectedUris = uris.split(",");
								for(int i=0; i<userSelectedUris.length; i++){
									userSelectedUris[i] = userSelectedUris[i].trim();
								}
							}
						}
					}
					break;
				default:
					break;
				}
				// Advances to the next event; the loop ends at END_DOCUMENT.
				eventType = xmlPullParser.next();
			}
		} finally {
			if (inputStream != null)
				inputStream.close();
			Log.i(TAG, "End to fromXML");
		}
		// The project is built only after parsing finishes, so a parse failure throws without
		// returning a half-filled project.
		VideoEditorProject project = new VideoEditorProject(path);
		project.setLastSavedTime(lastSaved);
		project.setProjectDuration(projectDuration);
		project.setUserSelectedUris(userSelectedUris);
		project.setZTheme(theme);
		project.setUserSelectedMusic(user_selected_music);
		project.setEngineSelectedMusic(engine_selected_music);
		project.setMusicStartTime(musicStartTime);
		project.setMusicEndTime(musicEndTime);
		project.setVideoAudioMute(videoAudioIsMute);
		project.setIsChronological(videoIsChronological);
		project.setTitle(title);
		project.setSmartTrim(isSmartTrim);
		return project;
	}

	/**
	 * Writes every setting as an attribute of one project element in a standalone UTF-8 document
	 * and returns the text; the engine script is not part of it. Null music, theme and URI fields
	 * are left out, and fromXml reads them back as null.
	 */
	public String toXmlStr() throws IOException {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter stringWriter = new StringWriter();
		serializer.setOutput(stringWriter);
		serializer.startDocument("UTF-8", true);
		serializer.startTag("", TAG_PROJECT);

		
		if (mSelectedMusic != null) {
			serializer.attribute("", ATTR_USER_SELECTED_MUSIC, Uri.encode(mSelectedMusic));
		}
		if (mEngineSelectedMusic != null) {
		    serializer.attribute("", ATTR_ENGINE_SELECTED_MUSIC, Uri.encode(mEngineSelectedMusic));
        }
		// Negative times are left out, so fromXml then keeps its starting value of 0.
		if (mMusicStartMs >= 0) {
		    serializer.attribute("", ATTR_MUSIC_START_TIME, Long.toString(mMusicStartMs));
		}
		if (mMusicEndMs >= 0) {
		    serializer.attribute("", ATTR_MUSIC_END_TIME, Long.toString(mMusicEndMs));
		}
		if (mTitle != null) {
            serializer.attribute("", ATTR_ADD_TITLE,
                    StringUtils.base64encode(mTitle));
        }
		
		// The two flags are always written, so a saved project reloads its own values rather than
		// the false that a missing attribute would give.
		serializer.attribute("", ATTR_VIDEO_AUDIO_IS_MUTE,
                Boolean.toString(mVideoAudioIsMute));
        serializer.attribute("", ATTR_VIDEO_IS_CHRONOLOGICAL,
                Boolean.toString(mIsChronological));
		
		if (mTheme != null) {
			serializer.attribute("", HTC_ATTR_ZTHEME, mTheme);
		}
		if (mUserSelectedUris != null) {
			// Arrays.toString gives "[a, b]", the form fromXml strips and splits.
			serializer.attribute("", HTC_ATTR_USER_LOCAL_SELECTED_URIS, Arrays.toString(mUserSelectedUris));
		}
		// Duration, save time and smart trim are always written, even when zero or false.
		serializer.attribute("", ATTR_DURATION,
                Long.toString(mProjectDurationMs));
		serializer.attribute("", ATTR_SAVED, Long.toString(mLastSavedTime));
		serializer.attribute("", ATTR_SMART_TRIM,
                Boolean.toString(mSmartTrim));		
		serializer.endTag("", TAG_PROJECT);
		serializer.endDocument();
		return stringWriter.toString();
	}

	public void saveToXml() throws IOException {
		// Metadata is written first; if that throws, the script is not saved. This method leaves
		// mLastSavedTime as it is.
		saveToXml(mProjectPath, toXmlStr());
		if (mVideoEngine != null) {
			VideoEngineUtils.saveScriptFile(mProjectPath, mVideoEngine.getScriptText());
		}
	}

	/**
	 * Writes ready-made XML text to the project's metadata.xml while holding the lock for
	 * SAVE_VIDEO_PROJECT. Every project path uses that one token, so saves of different projects
	 * also wait for each other.
	 */
	public static void saveToXml(final String projectPath, final String xmlStr)
			throws IOException {
		FileUtils.checkProjectPath(projectPath);
		File projectFile = getProjectFile(projectPath);
		BufferedWriter bw = null;
		MultiProcessLock lock = null;
		try {
			// A FileNotFoundException from getInstance is also an IOException, so it reaches the
			// catch below as well.
			lock = MultiProcessLockManager.getInstance(MultiProcessLockManager.Token.SAVE_VIDEO_PROJECT);
			lock.lock();
			Log.i(TAG, "Start to saveToXML");
			FileUtils.writeTextToFile(projectFile, xmlStr);
		} catch (IOException e) {
			// Do not leave a partially written metadata file behind
			projectFile.delete();
			throw e;
		} catch (InterruptedException e) {
			Log.i(TAG, "saveToXml interrupted", e);
		} finally {
			if (bw != null)
				bw.close();
			// Runs whenever getInstance succeeded, after either success or failure.
			if (lock != null)
				lock.unlock();
			Log.i(TAG, "End to saveToXML");
		}

	}

	public void setProjectDuration(long duration) {
		mProjectDurationMs = duration;
	}

	public VideoEngine getVideoEngine() {
		return mVideoEngine;
	}

	public String[] getUserSelectedUris()
	{
		// Returns a copy, so callers can't change the stored array; the strings themselves are
		// immutable.
		return (mUserSelectedUris != null) ? Arrays.copyOf(mUserSelectedUris, mUserSelectedUris.length) : null;
	}

	public void setUserSelectedUris(String[] uris)
	{
		// Copies the array so later changes by the caller don't reach the project.
		mUserSelectedUris = (uris != null) ? Arrays.copyOf(uris, uris.length) : null;
	}

	public void setTitle(String title)
	{
		mTitle = title;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public String getUserSelectedMusic()
	{
		return mSelectedMusic;
	}

	public void setUserSelectedMusic(String music)
	{
		mSelectedMusic = music;
	}

	public void setEngineSelectedMusic(String music) {
		mEngineSelectedMusic = music;
	}

	public String getEngineSelectedMusic() {
		return mEngineSelectedMusic;
	}

	public Bitmap getCover()
	{
		Bitmap ret = null;
		if (mVideoEngine != null) {
			ret = mVideoEngine.getCover();
		}
		return ret;
	}

	public long getMusicStartTime() {
		return mMusicStartMs;
	}

	public void setMusicStartTime(long musicStartTime) {
		mMusicStartMs = musicStartTime;
	}

	public long getMusicEndTime() {
		return mMusicEndMs;
	}

	public void setMusicEndTime(long musicEndTime) {
		mMusicEndMs = musicEndTime;
	}

	public boolean getVideoAudioMute() {
		return mVideoAudioIsMute;
	}

	public void setVideoAudioMute(boolean videoAudioIsMute) {
		mVideoAudioIsMute = videoAudioIsMute;
	}

	public boolean getIsChronological() {
		return mIsChronological;
	}

	public void setIsChronological(boolean videoIsChronological) {
		mIsChronological = videoIsChronological;
	}

	public boolean isTemporalProject() {
		return mTemporalProject;
	}

	public void setTemporalProject(boolean temporalProject) {
		mTemporalProject = temporalProject;
	}

	public Feed getEventFeed() {
		return mEventFeed;
	}

	public void setEventFeed(Feed eventFeed) {
		mEventFeed = eventFeed;
	}

	public boolean isSmartTrim() {
		return mSmartTrim;
	}

	public void setSmartTrim(boolean isTimeLapse) {
		mSmartTrim = isTimeLapse;
	}

	public MediaSource getMediaSource() {
		return mMediaSource;
	}

	public void setMediaSource(MediaSource mediaSource) {
		this.mMediaSource = mediaSource;
	}

	/**
	 * Reads the modification time from disk, separate from mLastSavedTime; returns 0 if
	 * metadata.xml does not exist.
	 */
	public long lastXmlModifiedTime() {
		File projectFile = getProjectFile(mProjectPath);
		return projectFile.exists() ? projectFile.lastModified() : 0;
	}

	public synchronized boolean isValid(){
		// A project is valid only once a positive last-save time is set; invalidate resets that
		// time to 0.
		return mLastSavedTime>0;
	}
	
	public synchronized void invalidate(){
		mLastSavedTime = 0;
	}

	/**
	 * Returns false when there is no engine or the item list is null. Only video items are
	 * checked.
	 */
	public boolean has4k2kVideo() {
		if (mVideoEngine == null) {
			return false;
		}

		List<MediaItem> mediaItemList = mVideoEngine.getAllMediaItems();
		if (mediaItemList != null) {
			for (MediaItem mediaItem : mediaItemList) {
				if (mediaItem instanceof MediaVideoItem) {
					// Width times height is a pixel count, e.g. 3840 × 2160 gives 8,294,400, which
					// is passed to CommonUtils.isOver4k2kVideoSize.
					int fileSize = (int) (mediaItem.getWidth() * mediaItem.getHeight());
					if (CommonUtils.isOver4k2kVideoSize(fileSize)) {
						return true;
					}
				}
			}
		}
		return false;
	}

    /**
     * Defaults for a new project's three flags; fromXml keeps them only when it reads no project
     * tag.
     */
    public static final boolean DEFAULT_SOURCE_AUDIO_IS_MUTED = true;
    public static final boolean DEFAULT_PROJECT_IS_CHRONOLOGICAL = true;
    public static final boolean DEFAULT_SMART_TRIM = true;
}
