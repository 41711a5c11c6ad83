package com.htc.cs.identity.workflowhandler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.htc.cs.comm.workflow.ResultHandler;

/**
 * Ends a sign-in activity with RESULT_OK and the sign-in result (account name, token, sub type,
 * first-login flags) as the extras of its result intent.
 */
public class SignInSuccessHandler implements ResultHandler<Bundle> {

    @Override
    public boolean onResult(Activity activity, Bundle result) {
        Intent data = new Intent();
        if (result != null) data.putExtras(result);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
        return true;
    }
}
