/*
 * Opens the tapped URL text in a viewer app through an ACTION_VIEW intent. A scheme is added when
 * the text has none.
 */
package com.htc.zero.fragment;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

class ProfileUrlClickListener
implements View.OnClickListener {
    final ProfileFragment profileFragment;

    ProfileUrlClickListener(ProfileFragment profileFragment) {
        this.profileFragment = profileFragment;
    }

    @Override
    public void onClick(View view) {
        // Only a non-null TextView can carry the URL.
        if (view == null) {
            Log.d(ProfileFragment.TAG, "[UrlText.onClick] view is invalid.");
            return;
        }
        if (!(view instanceof TextView)) {
            Log.d(ProfileFragment.TAG, "[UrlText.onClick] view is not TextView.");
            return;
        }
        CharSequence charSequence = ((TextView)view).getText();
        // Null or empty text logs and opens nothing.
        if (charSequence != null && !charSequence.toString().isEmpty()) {
            String url = charSequence.toString();
            // default to http when no scheme is given
            Uri uri = Uri.parse((!url.startsWith("http://") && !url.startsWith("https://") ? "http://" : "") + url);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            this.profileFragment.startActivity(intent);
            return;
        }
        Log.d(ProfileFragment.TAG, "[UrlText.onClick] Url is invalid.");
    }
}
