/*
 * Checks whether the shared provider's version is at least the requested one.
 */
package com.htc.zero;

public class Profile {
	public static final VersionProvider MS = new DefaultVersionProvider();

	public static boolean require(int ver) {
		return MS.version() >= ver;
	}
}
