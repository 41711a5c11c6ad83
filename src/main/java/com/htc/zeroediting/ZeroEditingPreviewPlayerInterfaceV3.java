package com.htc.zeroediting;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;

import java.util.List;

/**
 * Both loaders declare their return type as ZeroEditingPreviewPlayerInterfaceV2, so code that
 * needs these methods has to cast the instance.
 */
public interface ZeroEditingPreviewPlayerInterfaceV3 extends ZeroEditingPreviewPlayerInterfaceV2 {

    /** To check if the preview player was definitively supported by some exceptional situation.
     *  @return if the preview player was supported
     */
    public boolean isPlayerSupported();
    /**
     * Declared as Object, so callers must cast it before use.
     */
    public Object getMediaAggregator();

    /** To check/prepare some resources before start the preview player. For example, load native lib.
     *  @param context the {@link Context} of host {@code Activity}
     */
    public void checkResources(Context context);
    /** To load the whole project by some parameters.
     *  @param videoProjectPath   the path of Video Project, Zero Editing uses this path to generate/save project data
     *  @param mediaPaths         the media path array
     *  @param mediaTypes         the media type array
     *  @param title              the video title 
     *  @param theme              the theme package name
     *  @param artist             the collages values
     *  @param album              the collages vlaues
     *  @param musicPath          the music path for the vidoe
     *  @param folderPaths        the members of the original collages
     *  @param orientation        the video orientation
     *  @param exportSize         the video resolution
     *  @param startTimeMs        the project start time
     *  @param endTimeMs          the project end time
     *  @param eventName          the event name
     *  @param extraConfigs       the extra configurations
     *  @return The returned flag indicates the result of the load() method. The possible values and meaning is the following:
     *      SUCCESS(0): The Zero Editing library was inited before or is inited successfully.
     *      FAILED(-1): The Event or Project load process was failed.
     *      ERROR_NO_CONTEXT(1): The Zero Editing library is not inited because of the parameter, context, is
     *      null.
     *      ERROR_PROJECT_NO_CONTENT_AVAILABLE(13): There are no video or photo successfully
     *      added into project.
     *      ERROR_SERVICE_MAIN_THREAD_RESTARTED(9): The service main thread was restarted.
     */
    public int load(String videoProjectPath, String[] mediaPaths, int[] mediaTypes, String title, String theme, String artist, String album, String musicPath, String[] folderPaths, int orientation, Point exportSize, long startTimeMs, long endTimeMs, String eventName, Bundle extraConfigs);
    /**
     * Returned as a Bundle, so callers read each entry by key and must allow for missing keys.
     */
    public Bundle getProjectInfo();

    /** Start preview with the related settings.
     *  @param preview           the preview surface
     *  @param displayAngle      the angel of display
     *  @param thumbnailPanels   the history panels
     *  @param params            the parameters for scaling type etc.
     */
    public int startPreview(TextureView preview, int displayAngle, List<? extends TextureView> thumbnailPanels, Bundle params);
    /** To resume preview after the preview surface was destroyed */
    public void resumePreview();
    /** To stop and release the preview and related resources */
    public void releasePreview();

    /** Returns the content view of the player for the host activity */
    public View getActivityContentView(LayoutInflater inflater);

    /**
     * The player will generate the sub fragments to handle displaying separately.
     * When getFragmentContainerId() is not zero, it returns the container ID of fragments during running.
     * That is, when getFragmentContainerId() is not zero, it means some player's fragments are running now.
     * @return Returns not zero if displaying sub fragments.
     */
    public int getFragmentContainerId();

    /**
     * Replaces the deprecated no-argument saveProejctChanges in
     * ZeroEditingPreviewPlayerInterfaceV2.
     */
    public void saveProejctChanges(Object activity);
    /**
     * The replacement that the deprecated init() and init(Context) point to.
     */
    public int init(Object activity, Context context);
    /**
     * Counterpart of init(Object, Context). It takes the same activity object.
     */
    public void deInit(Object activity);
    /**
     * Pairs with unLockListenerType(). Every lock should be matched by an unlock.
     */
    public void lockListenerType(Object activity, Context context, Class<? extends Object> listenerType);

    /**
     * Older form without a Context. Prefer the three-argument overload.
     */
    @Deprecated
    public void lockListenerType(Object activity, Class<? extends Object> listenerType);

    /**
     * Releases the type set by lockListenerType. It takes no arguments, so it does not depend on
     * which activity locked it.
     */
    public void unLockListenerType();
    public void checkSocialService(Activity activity);

    /** The player is trying to make sure which OS orientation is better for the media item and current project. */
    public void onDisplayOrientationChanged(int displayAngle, Point exportSize);

    /** To cancel the preloading process. */
    public void cancelLoading();

}
