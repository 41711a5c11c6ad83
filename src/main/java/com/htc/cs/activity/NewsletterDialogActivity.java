/*
 * Newsletter dialog activity that gives the shared base class this app's platform-specific
 * resources.
 */
package com.htc.cs.activity;

import com.htc.cs.GepIdentityPlatformSpecificResources;
import com.htc.cs.identity.IdentityPlatformSpecificResources;
import com.htc.cs.identity.activity.AbstractNewsletterDialogActivity;

public class NewsletterDialogActivity extends AbstractNewsletterDialogActivity {
	@Override
	public IdentityPlatformSpecificResources getPlatformSpecificResources() {
		return GepIdentityPlatformSpecificResources.get();
    }
}
