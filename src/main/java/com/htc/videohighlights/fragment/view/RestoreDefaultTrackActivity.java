/*
 * Activity with no UI that immediately finishes with RESULT_OK, returning the extras it was
 * launched with in the result intent.
 */
package com.htc.videohighlights.fragment.view;

import android.content.Intent;
import android.os.Bundle;

import com.htc.videohighlights.VideoHighlightBaseActivity;

public class RestoreDefaultTrackActivity extends VideoHighlightBaseActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent();
        intent.putExtras(getIntent().getExtras());

        setResult(RESULT_OK, intent);
        finish();

    }
}
