/*
 * Result record for tasks: a code that defaults to UNKNOWN, plus an optional payload object,
 * exception and Bundle of extras. The nested Builder fills a scratch instance, and build() copies
 * its fields into a fresh TaskResult, so one builder can produce several results. toString prints
 * only the parts that are set.
 */
package com.htc.zeroediting.service;

import android.os.Bundle;

public class TaskResult
{
	public TaskResultCode code = TaskResultCode.UNKNOWN;
	public Object obj;
	public Exception ex;
	public Bundle extra;

	public String toString(){
		StringBuilder builder = new StringBuilder();
		builder.append("TaskResultCode: "+code+"\n");
		if(obj!=null){
			builder.append("Object: "+obj+"\n");
		}
		if(ex!=null){
			builder.append("Exception: "+ex.getMessage()+"\n");
			for(StackTraceElement element : ex.getStackTrace()){
				builder.append(element.toString()+"\n");
			}
		}
		// An empty Bundle prints nothing, the same as a null one.
		if(extra!=null&&extra.keySet().size()>0){
			builder.append("+++ Bundle:\n");
			for(String key : extra.keySet()){
				builder.append(key+":"+extra.get(key)+"\n");
			}
			builder.append("--- Bundle\n");
		}
		return builder.toString();
	}

	public static class Builder
	{
		private TaskResult mTaskResult;

		public Builder() {
			mTaskResult = new TaskResult();
		}

		public Builder setResultCode(TaskResultCode code)
		{
			mTaskResult.code = code;
			return this;
		}

		public Builder setObject(Object obj)
		{
			mTaskResult.obj = obj;
			return this;
		}

		public Builder setException(Exception ex)
		{
			mTaskResult.ex = ex;
			return this;
		}
		public Builder setExtra(Bundle extra) {
			mTaskResult.extra = extra;
			return this;
		}

		public TaskResult build() {
			// Because of this copy, later setter calls on the builder don't change results already
			// built; the Bundle itself is shared, not copied.
			TaskResult result = new TaskResult();
			result.code = mTaskResult.code;
			result.obj = mTaskResult.obj;
			result.ex = mTaskResult.ex;
			result.extra = mTaskResult.extra;
			return result;
		}
	}
}
