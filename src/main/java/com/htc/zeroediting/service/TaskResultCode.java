/*
 * Outcome codes for TaskResult; UNKNOWN is its default until a code is set.
 */
package com.htc.zeroediting.service;

public enum TaskResultCode
{
	SUCCESS,
	UNKNOWN,
	ERROR;
}
