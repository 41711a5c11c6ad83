package com.htc.zeroediting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.TextureView;

import com.htc.mediacollection.interfaces.Collection;

/**
 * The class, ZeroEditingPreviewPlayerInterfaceV2, is used to use Zero Editing APIs to have the preview feature.
 * Using the ZeroEditingPreviewPlayerInterfaceV2 needs to create an instance by calling
 * getInstance(Context context) inside ZeroEditingPreviewPlayerLoaderV2.
 */
public interface ZeroEditingPreviewPlayerInterfaceV2 extends ZeroEditingPreviewPlayerInterface {
	/**
	 * Deprecated methods in this hierarchy stay declared, so every implementation must still
	 * provide them.
	 */
	public String[] getSelectContents();

	/* ===========================================================
	 * The following APIs are used for using Media Collection to
	 * create a Video Project.
	 * ===========================================================*/

	/**
	 * Init Zero Editing Service without extended parameters.
	 * After calling init, load project is needed. After then, load done, UI Activity may call
	 * startPlay to trigger playing the movie.
	 * @param activity the activity
	 */
	public int init(Activity activity);

    /**
     * Loads the Video Project. This method is similar to load(Bundle extraConfigs)
     * method. But, this method is need to transfer a lot of parameters and it is
     * not flexible enough to use.
     * @param videoProjectPath Path for storing the Video Project.
     * @param videoPath MediaStore/Columns/path2 values
     * @param videoType MediaStore/Columns/mime_type values
     * @param eventName Video Project name. MediaStore/Columns/event_name value
     * @param themeName the name of the theme.
     * @param artist Video Project artist. MediaStore/Columns/artist value
     * @param albumName the album name.
     * @param musicPath User's music path.
     * @param videoExportFolder the export folders.
     * @param videoOrientation Video Project frame orientation.
     * @param VideoExportResolution User's selected resolution.
     * @param userSelectedStartTimeMs: Video Project genertated from a time range of a media item. The start time of the time range.
     * @param userSelectedEndTimeMs: Video Project genertated from a time range of a media item. The end time of the time range.
     */
    public int load(String videoProjectPath, String[] videoPath, int[] videoType,
            String eventName, String themeName, String artist, String albumName,
            String musicPath, String videoExportFolder[], int videoOrientation,
            Point VideoExportResolution,
            long userSelectedStartTimeMs, long userSelectedEndTimeMs);

    /**
     * Loads the Video Project. This method is similar to load method which has
     * 13 parameters. But, this method is easy to transfer and flexible enough to use.
     * @param extraConfigs
     *        Project name: Key value is MediaStore/Columns/event_name.
     *        Project artist: Key : MediaStore/Columns/artist.
     *        Project summary: Key : MediaStore/Columns/album.
     *        Music: If the key has MediaStore/Columns/music_path value, taking this value
     *               as Music item; Otherwise, if the key has MediaStore/Columns/music_uri value,
     *               taking this value as Music item.
     *        Resolution: Key is MediaStore/Columns/resolution.
     *        Orientation: Key is MediaStore/Columns/orientation.
     *        Mute: Key is MediaStore/Columns/music_mute. The value could be "0"/"1"
     */
    public int load(Bundle extraConfigs);

    /**
     * Loads the Media item.
     * @param collection: the Media Collection SDK's Collection instance.
     */
    public int load(Collection collection, Point exportSize);

    /**
     * Updates the name of the events.
     * @param eventName events' name
     */
    public void updateEventName(String eventName);

	/**
	 * Returns a list of Path for specified MediaType elements of VideoProject
	 */
	public String[] getVideoExportFolders();

    public String getZeroTheme();

    public String getSelectMusic();

    /**
     * Start of the time range in milliseconds, as passed to the thirteen-parameter load.
     */
    public long getUserSelectedStartTimeMs();

    /**
     * End of the same time range in milliseconds.
     */
    public long getUserSelectedEndTimeMs();

    /**
     * Declared as Object, so callers must cast it before use.
     */
    public Object getVideoProject();

    /**
     * Resume Preview Video. This API assumes that current resume status is paused, otherwise it won't work.
     */
    public int resumePreview(TextureView tv, int delayTime);

    /**
     * Pause Preview Video, if mute is enabled, then resume preview Video should bring appropciated delay.
     */
    public int pausePreview(boolean enableAudioAutoMute);

    /**
     * Seeks to a position in milliseconds on the given preview view.
     */
    public int seekPreview(TextureView tv, long positionMs);

    /**
    * Process the intent of user-selected music item.
    * @param requestCode: Processing onActivityResult()
    * @param resultCode: Processing onActivityResult()
    * @param data: Processing onActivityResult()
    */
    public void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Mute video when showing/hide music selector Activity.
     * @param mute whether to mute
     */
    public void enableMute(boolean mute);

    /**
     * Superseded by saveProejctChanges(Object activity) in ZeroEditingPreviewPlayerInterfaceV3.
     */
    @Deprecated
    public void saveProejctChanges();
}
