/*
 * Keys for services resolved through getService; none are declared.
 */
package com.htc.cs.identity;

public enum IdentityPlatformSpecificAppComponents$ServiceComp {

}
