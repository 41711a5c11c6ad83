/*
 * Keys for drawable resources supplied by the app; the only one is the notification icon.
 */
package com.htc.cs.pns;

public enum PnsPlatformSpecificResources$DrawableRes {
    NOTIFICATION_ICON
}
