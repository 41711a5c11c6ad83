package com.htc.cs.identity;

/**
 * An activity of the add-account flow that hands out its AddAccountActivityHelper.
 */
public interface ActivityHelperProvider {

    AddAccountActivityHelper getActivityHelper();
}
