/*
 * Takes the user's current newsletter subscription flag from a workflow result and shows a
 * newsletter dialog. The dialog is seeded with that flag, the source service read from the
 * activity's launching intent, and the resources given at construction.
 */
package com.htc.cs.identity.newsletter;

import android.app.Activity;

import com.htc.cs.comm.app.DialogFragmentUtils;
import com.htc.cs.comm.workflow.ResultHandler;
import com.htc.cs.identity.IdentityPlatformSpecificResources;
import com.htc.cs.identity.bi.SourceServiceHelper;
import com.htc.cs.identity.dialog.NewsletterDialog;
import com.htc.cs.logging.Logger;

public class NewsletterGetHandler implements ResultHandler<Boolean>
{
    private final Logger mLogger = Logger.getLogger(this);
    private IdentityPlatformSpecificResources mResources;

    public NewsletterGetHandler(IdentityPlatformSpecificResources resources)
    {
        // Null is rejected up front because every dialog built in onResult receives these
        // resources.
        if (resources == null)
        {
            throw new IllegalArgumentException("'resources' is null.");
        }

        mResources = resources;
    }

    @Override
    public boolean onResult(Activity activity, Boolean subscription)
    {
        mLogger.verbose(subscription);
        DialogFragmentUtils.showDialog(activity, NewsletterDialog.newInstance(subscription, SourceServiceHelper.getSourceService(activity.getIntent()), mResources));
        return true;
    }
}
