/*
 * Empty class; the request and response payload types sit beside it under its name prefix.
 */
package com.htc.cs.pns;

public class PnsJsonClasses
{
}
