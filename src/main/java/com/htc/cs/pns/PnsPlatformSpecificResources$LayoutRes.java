/*
 * Keys for layout resources supplied by the app; it declares no constants.
 */
package com.htc.cs.pns;

public enum PnsPlatformSpecificResources$LayoutRes {
}
