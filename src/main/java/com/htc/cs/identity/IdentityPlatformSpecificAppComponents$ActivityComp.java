/*
 * Keys for activities resolved through getActivity; none are declared.
 */
package com.htc.cs.identity;

public enum IdentityPlatformSpecificAppComponents$ActivityComp {

}
