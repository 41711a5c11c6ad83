/*
 * Supplies AbstractTermActivity with the platform resources returned by
 * GepIdentityPlatformSpecificResources.get(). Everything else this screen does is inherited from
 * the base class.
 */
package com.htc.cs.activity;

import com.htc.cs.GepIdentityPlatformSpecificResources;
import com.htc.cs.identity.IdentityPlatformSpecificResources;
import com.htc.cs.identity.activity.AbstractTermActivity;

public class TermActivity extends AbstractTermActivity {

    @Override
    public IdentityPlatformSpecificResources getIdentityPlatformSpecificResources() {
        return GepIdentityPlatformSpecificResources.get();
    }

}
