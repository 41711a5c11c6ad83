package com.htc.cs.identity.activity;

import android.app.Activity;

import com.htc.cs.comm.workflow.ResultHandler;
import com.htc.cs.identity.Region;

import java.util.List;

class LegalTipsTosHandler implements ResultHandler<List<Region>> {
  final AbstractTermActivity activity;

  LegalTipsTosHandler(AbstractTermActivity activity) {
    this.activity = activity;
  }

  /**
   * The region list is not read here, since showTos looks regions up through RegionsHelper once
   * the workflow has loaded them.
   */
  public boolean onResult(Activity hostActivity, List<Region> result) {
    activity.showTos();
    return true;
  }
}
