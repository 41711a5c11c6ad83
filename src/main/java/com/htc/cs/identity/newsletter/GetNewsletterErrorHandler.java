/*
 * Handles a failure in the newsletter workflow by logging it, showing a general-failure toast
 * unless it is an account exception, and then closing the activity.
 */
package com.htc.cs.identity.newsletter;

import android.app.Activity;

import com.htc.cs.comm.workflow.UnexpectedException;
import com.htc.cs.comm.workflow.UnexpectedExceptionHandler;
import com.htc.cs.R;
import com.htc.cs.identity.ToastUtils;
import com.htc.cs.identity.exception.UnexpectedAccountException;
import com.htc.cs.logging.Logger;

public class GetNewsletterErrorHandler implements UnexpectedExceptionHandler
{
    private Logger mLogger = Logger.getLogger(this);

    @Override
    public boolean onException(Activity activity, UnexpectedException exception)
    {
        mLogger.error(exception);
        if (!(exception instanceof UnexpectedAccountException))
        {
            ToastUtils.showText(activity, R.string.toast_txt_error_general_failure);
        }
        // The activity is finished for every exception, whether or not a toast was shown.
        activity.finish();
        return true;
    }
}
