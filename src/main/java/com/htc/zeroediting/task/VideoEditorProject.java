/*
 * Models one video-editing project. Identity, title, draft type, source feed and query parameters
 * sit on the project itself. The editing choices (clips, theme, music, trim and mute flags,
 * timing) live in a nested ProjectConfig that is converted to and from JSON as one unit. Callers
 * build a project fresh with default settings or rebuild it from a stored record, change it
 * through getters and setters that delegate to the config, and serialize the config and query
 * parameters for saving. equalVideoEngineConfig compares two projects on the settings that feed
 * the video engine.
 */
package com.htc.zeroediting.task;

import com.htc.media.aggregator.feed.Feed;
import com.htc.zeroediting.util.CommonUtils;
import com.htc.zeroediting.util.ProjectProviderHelper;
import com.htc.zeroediting.util.ProjectQueryParam;

import java.util.Arrays;

public class VideoEditorProject {
    /**
     * Defaults applied by the ProjectConfig constructor.
     */
    public static final boolean DEFAULT_VIDEO_AUDIO_MUTE = true;
    public static final boolean DEFAULT_PROJECT_IS_CHRONOLOGICAL = true;
    public static final boolean DEFAULT_SMART_TRIM = true;

    private String mProjectId;
    private Feed mFeed;
    private ProjectQueryParam mProjectQueryParam;
    private ProjectConfig mProjectConfig;
    private int mDraftType;
    private String mTitle;

    /**
     * Starts a new project with a default ProjectConfig; title, draft type, feed and query
     * parameters stay unset until their setters run.
     */
    VideoEditorProject(String projectId) {
        mProjectId = projectId;
        mProjectConfig = new ProjectConfig();
    }

    /**
     * Restores a project from a stored record by parsing its config JSON; the feed and query
     * parameters are not taken from the record, and ZeroEngineUtils.loadProject wraps this call in
     * a catch for any exception.
     */
    VideoEditorProject(String projectId, ProjectProviderHelper.ProjectRecord projectRecord) {
        mProjectId = projectId;
        mTitle = projectRecord.title;
        mDraftType = projectRecord.draftType;
        mProjectConfig = CommonUtils.fromJson(projectRecord.projectConfig, ProjectConfig.class);
    }

    public String getProjectId() {
        return mProjectId;
    }

    public void setProjectId(String projectId) {
        mProjectId = projectId;
    }

    void setFeed(Feed feed) {
        mFeed = feed;
    }

    public Feed getEventFeed() {
        return mFeed;
    }

    void setProjectQueryParam(ProjectQueryParam projectQueryParam) {
        mProjectQueryParam = projectQueryParam;
    }

    public String serializeProjectQueryParam() {
        return CommonUtils.toJson(mProjectQueryParam);
    }

    public String serializeProjectConfig() {
        return CommonUtils.toJson(mProjectConfig);
    }

    public int getDraftType() {
        return mDraftType;
    }

    public void setDraftType(int draftType) {
        mDraftType = draftType;
    }

    /**
     * Resets the draft type to 0, the same value a project built with the one-argument constructor
     * starts with.
     */
    public void clearDraftType() {
        mDraftType = 0;
    }

    public long getLastSavedTime() {
        return mProjectConfig.mLastSavedTime;
    }

    public void setLastSavedTime(long time) {
        mProjectConfig.mLastSavedTime = time;
    }

    public long getProjectDuration() {
        return mProjectConfig.mProjectDuration;
    }

    public void setProjectDuration(long duration) {
        mProjectConfig.mProjectDuration = duration;
    }

    public void setTheme(String theme) {
        mProjectConfig.mTheme = theme;
    }

    public String getTheme() {
        return mProjectConfig.mTheme;
    }

    /**
     * Returns a copy so callers cannot change the stored array; a null list stays null.
     */
    public String[] getUserSelectedUris() {
        return mProjectConfig.mUserSelectedUris != null ?
                Arrays.copyOf(mProjectConfig.mUserSelectedUris, mProjectConfig.mUserSelectedUris.length) :
                null;
    }

    /**
     * Stores a copy of the caller's array, so later changes to that array do not reach the config;
     * null clears the selection.
     */
    public void setUserSelectedUris(String[] uris) {
        mProjectConfig.mUserSelectedUris = uris != null ?
                Arrays.copyOf(uris, uris.length) :
                null;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUserSelectedMusic() {
        return mProjectConfig.mUserSelectedMusic;
    }

    public void setUserSelectedMusic(String musicUri) {
        mProjectConfig.mUserSelectedMusic = musicUri;
    }

    public void setEngineSelectedMusic(String musicUri) {
        mProjectConfig.mEngineSelectedMusic = musicUri;
    }

    public String getEngineSelectedMusic() {
        return mProjectConfig.mEngineSelectedMusic;
    }

    /**
     * The user's pick wins over the engine's: with user music null and engine music "a", the
     * result is "a"; once the user picks "b", the result is "b".
     */
    public String getCurrentMusic() {
        return getUserSelectedMusic() != null ? getUserSelectedMusic() : getEngineSelectedMusic();
    }

    public long getMusicStartTime() {
        return mProjectConfig.mMusicStartTime;
    }

    public void setMusicStartTime(long musicStartTime) {
        mProjectConfig.mMusicStartTime = musicStartTime;
    }

    public long getMusicEndTime() {
        return mProjectConfig.mMusicEndTime;
    }

    public void setMusicEndTime(long musicEndTime) {
        mProjectConfig.mMusicEndTime = musicEndTime;
    }

    public boolean isVideoAudioMute() {
        return mProjectConfig.mIsVideoAudioMute;
    }

    public void setVideoAudioMute(boolean mute) {
        mProjectConfig.mIsVideoAudioMute = mute;
    }

    public boolean isChronological() {
        return mProjectConfig.mIsChronological;
    }

    public void setChronological(boolean chronological) {
        mProjectConfig.mIsChronological = chronological;
    }

    public boolean isSmartTrim() {
        return mProjectConfig.mSmartTrim;
    }

    public void setSmartTrim(boolean smartTrimOption) {
        mProjectConfig.mSmartTrim = smartTrimOption;
    }

    /**
     * Keeps the given instance itself, not a copy, so changes made through either reference are
     * shared.
     */
    public void setProjectConfig(ProjectConfig projectConfig) {
        mProjectConfig = projectConfig;
    }

    /**
     * Public counterpart of the package-private setProjectQueryParam.
     */
    public void setmProjectQueryParam(ProjectQueryParam mProjectQueryParam) {
        this.mProjectQueryParam = mProjectQueryParam;
    }

    /**
     * True when both projects would give the video engine the same input: theme, clip URIs
     * compared element by element (two null arrays match), effective music from getCurrentMusic,
     * music start and end, mute and smart trim. Chronological order, saved time, duration, title
     * and draft type are not compared, and a user pick of "m" on one side matches an engine pick
     * of "m" on the other.
     */
    public boolean equalVideoEngineConfig(VideoEditorProject editorProject) {
        return CommonUtils.equals(mProjectConfig.mTheme, editorProject.mProjectConfig.mTheme) &&
                Arrays.equals(mProjectConfig.mUserSelectedUris, editorProject.mProjectConfig.mUserSelectedUris) &&
                CommonUtils.equals(getCurrentMusic(), editorProject.getCurrentMusic()) &&
                mProjectConfig.mMusicStartTime == editorProject.mProjectConfig.mMusicStartTime &&
                mProjectConfig.mMusicEndTime == editorProject.mProjectConfig.mMusicEndTime &&
                mProjectConfig.mIsVideoAudioMute == editorProject.mProjectConfig.mIsVideoAudioMute &&
                mProjectConfig.mSmartTrim == editorProject.mProjectConfig.mSmartTrim;
    }

    /**
     * Holds the editable settings; the enclosing class reads and writes its private fields
     * directly, and serializeProjectConfig and the restoring constructor move the whole object
     * through CommonUtils JSON conversion.
     */
    public static class ProjectConfig {
        private String[] mUserSelectedUris;
        private long mLastSavedTime;
        private long mProjectDuration;
        private String mTheme;
        private String mUserSelectedMusic;
        private String mEngineSelectedMusic;
        private long mMusicStartTime;
        private long mMusicEndTime;
        private boolean mIsVideoAudioMute;
        private boolean mIsChronological;
        private boolean mSmartTrim;

        /**
         * Music start and end begin at 0 and the three flags take the class defaults; the URI
         * list, theme and both music fields stay null, and saved time and duration stay 0.
         */
        public ProjectConfig() {
            mMusicStartTime = 0;
            mMusicEndTime = 0;
            mIsVideoAudioMute = DEFAULT_VIDEO_AUDIO_MUTE;
            mIsChronological = DEFAULT_PROJECT_IS_CHRONOLOGICAL;
            mSmartTrim = DEFAULT_SMART_TRIM;
        }
    }
}
