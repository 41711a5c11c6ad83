/*
 * Declares one public long constant, OBB_SIZE; the class has no behavior.
 */
package com.htc.zoe;

public class KuatoObbSize
{
  public static final long OBB_SIZE = 66007635L;
}
