/*
 * Declares no members; the event payload shapes are the separate BIJsonClasses$ classes.
 */
package com.htc.cs.identity.restservice;

public class BIJsonClasses {
}
