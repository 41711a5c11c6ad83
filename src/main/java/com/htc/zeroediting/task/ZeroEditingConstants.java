/*
 * Empty shared constants interface; it declares no members.
 */
package com.htc.zeroediting.task;

public interface ZeroEditingConstants {
}
