/*
 * Contract for the video controller that ControllerHelperEx drives, with commands and queries
 * addressed by the integer ids declared below.
 */
package com.htc.zeroediting.ui;

import android.widget.ListAdapter;

public interface IControllerInterface {

    /**
     * resId here takes a control id such as ID_BUTTONN_PLAY, while drawableResId is an Android
     * drawable resource.
     */
    void setButtonIcon(int resId, int drawableResId);
    void performButtonClick(int resId);
    void invokeFunction(int id, boolean enable);
    void setTheme(int themeId);
    void setSeekBarParam(int id, int value);
    void setGrayOut(int resId, boolean grayOut);
    boolean isGrayOut(int resId);
    void show();
    void simpleHide();
    void hide();
    void dismissPopWindows();
    boolean isShowing();
    void setOrientation(int orientation);
    void setListener(ControllerListener listener);
    void setThemeAdapter(ListAdapter adapter);
    void setEnable(int resId, boolean enable);
    void changeLayout(int layout);
    void setButtonVisibility(int resId, int state);
    boolean isThemeListShown();
    void dismissThemeList();
    void setSeekBarParamVisibility(int id, int visibility);
    void setThemeListSelection(int newTheme);
    
    /**
     * Control ids; the seek-bar values and 1001/1002 match the ID_SEEKBAR_ and FUNC_ID_ constants
     * in ControllerHelperEx.
     */
    public static final int ID_BUTTONN_PLAY = 800;
    public static final int ID_SEEKBAR_DURATION = 901;
    public static final int ID_SEEKBAR_PROGRESS = 902;
    public static final int ID_SEEKBAR_SECONDARY = 903;
    public static final int ID_SLOW_MOTION = 1001;
    public static final int ID_BUTTON_THEME = 811;
    public static final int ID_VOLUME_BTN = 1002;
    public static final int ID_THEME_LIST = 1003;
    /**
     * Gray-out ids run from 601 to 608 with 602 unused; GRAYOUT_ALL is deprecated.
     */
    public static final int GRAYOUT_PLAY_BUTTON = 601;
    public static final int GRAYOUT_SEEKBAR = 603;
    @Deprecated
    public static final int GRAYOUT_ALL = 604;
    public static final int GRAYOUT_MORE = 605;
    public static final int GRAYOUT_VOLUME = 606;
    public static final int GRAYOUT_REMIX = 607;
    public static final int GRAYOUT_THEME = 608;
    /**
     * Same values as the controller-size constants in ControllerHelperEx.
     */
    public static final int FULL_SCREEN_CONTROLLER = 100;
    public static final int MINI_SCREEN_CONTROLLER = 101;
}
