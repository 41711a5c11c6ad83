/*
 * Keys for content providers resolved through getProvider; none are declared.
 */
package com.htc.cs.identity;

public enum IdentityPlatformSpecificAppComponents$ProviderComp {

}
