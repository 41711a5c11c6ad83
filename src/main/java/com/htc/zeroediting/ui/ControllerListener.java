/*
 * Event ids and Bundle keys for controller callbacks, plus an abstract listener with two onEvent
 * overloads for subclasses to implement. A static helper turns an event id into a readable name.
 */
package com.htc.zeroediting.ui;

import android.os.Bundle;

public abstract class ControllerListener {
    public static final String BUNDLE_KEY_INT = "key_int";
    public static final String BUNDLE_KEY_BOOLEAN = "key_boolean";
    /**
     * The ids are not declared in numeric order, and 3002, 3003 and 3013 are not defined.
     */
    public static final int EVENT_ID_CLICK_SLOW_MOTION = 3008;  
    public static final int EVENT_ID_SEEK_START = 3004;
    public static final int EVENT_ID_SEEK_DRAG = 3005;
    public static final int EVENT_ID_SEEK_STOP = 3006;
    public static final int EVENT_ID_CLICK_PLAY = 3001;
    public static final int EVENT_ID_CLICK_VOLUME_BTN = 3012;
    public static final int EVENT_ID_MENU_ITEM_SELECT = 3007;
    public static final int EVENT_ID_MORE_CLICK = 3009;  
    public static final int EVENT_ID_ON_TOUCH = 3010;  
    
    public static final int EVENT_ID_HIDE_CONTROLLER = 3011;  
    
    public static final int EVENT_ID_MENU_KEY_EVENT = 3014;  
    
    public static final int EVENT_ID_CLICK_REMIX_BTN = 3015; 

    public static final int EVENT_ID_CLICK_THEME_BTN = 3016;
    
    public static final int EVENT_ID_CLICK_EDIT_BTN = 3017;
    
    public static final int EVENT_ID_THEME_ITEM_SELECT = 3018;
    
    public static final int EVENT_ID_THEME_POPUP_ON_TOUCH = 3019;
    
    public static final int EVENT_ID_THEME_POPUP_ON_DISMISS = 3020;
    
    public static final int EVENT_ID_THEME_LIST_ON_DISMISS = 3021;
    
    public static final int EVENT_ID_CLICK_MUSIC_BTN = 3022;
   
    /**
     * Both overloads are abstract; a call with a literal null resolves to the Bundle overload
     * because Bundle is the more specific type.
     */
    public abstract boolean onEvent(int eventID, Object data); 
    public abstract boolean onEvent(int eventID, Bundle data);
    
    /**
     * Only nine ids have names here; any other id, for example EVENT_ID_CLICK_THEME_BTN (3016),
     * returns "UN_DEFINE".
     */
    public static String getStringFromEventId(int eventID){
        String eventString = "UN_DEFINE";
        switch(eventID){
        case EVENT_ID_CLICK_SLOW_MOTION : 
            eventString = "EVENT_ID_CLICK_SLOW_MOTION";
            break;
        case EVENT_ID_SEEK_START : 
            eventString =  "EVENT_ID_SEEK_START";
            break;
        case EVENT_ID_SEEK_DRAG : 
            eventString =  "EVENT_ID_SEEK_DRAG";
            break;
        case EVENT_ID_SEEK_STOP : 
            eventString =  "EVENT_ID_SEEK_STOP";
            break;
        case EVENT_ID_CLICK_VOLUME_BTN : 
            eventString =  "EVENT_ID_CLICK_VOLUME_BTN";
            break;
        case EVENT_ID_CLICK_PLAY : 
            eventString =  "EVENT_ID_CLICK_PLAY";
            break;
        case EVENT_ID_MENU_ITEM_SELECT :
            eventString = "EVENT_ID_MENU_ITEM_SELECT";
            break;
        case EVENT_ID_HIDE_CONTROLLER :
            eventString = "EVENT_ID_HIDE_CONTROLLER";
            break;
        case EVENT_ID_MENU_KEY_EVENT : 
            eventString = "EVENT_ID_MENU_KEY_EVENT";
            break;
        default:
            break;
        }
        return eventString;
    }
}
