package com.htc.zero.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.htc.zero.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 4: on a device that is not supported, ZeroMainActivity opens OverlayActivity, whose notice
 * explains it with a link, and OK closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NonHtcNoticeTest {

    @Test
    public void noticeShowsTheMessageAndOkCloses() {
        OverlayActivity activity = Robolectric.buildActivity(OverlayActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        TextView description = activity.findViewById(R.id3.non_htc_description);
        String text = description.getText().toString();
        assertTrue(text, text.contains("supported devices"));
        assertTrue(text, text.contains(activity.getString(R.string2.non_htc_link_text)));

        activity.findViewById(R.id3.non_htc_ok_button).performClick();
        assertTrue(activity.isFinishing());
    }
}
