/*
 * Returns the list of regions supplied by `RegionsHelper` for the context; any failure reaches the
 * caller as `GetRegionsFailedException`.
 */
package com.htc.cs.identity.workflow;

import android.content.Context;

import com.htc.cs.comm.workflow.Workflow;
import com.htc.cs.identity.Region;
import com.htc.cs.identity.RegionsHelper;
import com.htc.cs.identity.exception.GetRegionsFailedException;

import java.util.List;

public class GetRegionsWorkflow implements Workflow<List<Region>> 
{
	private Context mContext;
	
	public GetRegionsWorkflow(Context context) {
		if (context == null) throw new IllegalArgumentException("'context' is null");
		
		this.mContext = context;
	}
	
	@Override
	public List<Region> execute() throws GetRegionsFailedException {
		return RegionsHelper.get(this.mContext).getRegions();
	}
}
