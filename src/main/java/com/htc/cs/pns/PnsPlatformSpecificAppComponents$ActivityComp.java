/*
 * Keys for activities looked up through the app-components interface; it declares no constants.
 */
package com.htc.cs.pns;

public enum PnsPlatformSpecificAppComponents$ActivityComp {
}
