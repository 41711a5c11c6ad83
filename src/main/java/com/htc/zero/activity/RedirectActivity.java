/*
 * Forwards any launch to ZeroMainActivity as a new-task main launch, copying the caller's extras
 * across, and finishes itself at once. For the two custom share actions it first adds a
 * "target-page" extra naming a FragmentTag.
 */
package com.htc.zero.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.htc.zero.fragment.helper.FragmentHelper.FragmentTag;

public class RedirectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // makeMainActivity builds an ACTION_MAIN intent with the launcher category aimed at this
        // component.
        Intent intent = Intent.makeMainActivity(new ComponentName(this, ZeroMainActivity.class));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        Intent oIntent = this.getIntent();

        if (oIntent != null) {
            String action = oIntent.getAction();
            if (!TextUtils.isEmpty(action))
            {
                if (action.equals("com.htc.zero.SHARE_VIEWER")) {
                    // The extra is put on the incoming intent rather than the new one; it reaches
                    // ZeroMainActivity through the putExtras copy below. Any other action leaves
                    // the extras as they came.
                    oIntent.putExtra("target-page", FragmentTag.ShareViewer.name());
                }
                else if (action.equals("com.htc.zero.SHOW_ALL_LIKES")) {
                    oIntent.putExtra("target-page", FragmentTag.ShareViewerAllLikes.name());
                }
            }
        }
        
        intent.putExtras(oIntent);

        startActivity(intent);
        finish();
    }
}
