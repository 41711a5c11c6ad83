package com.htc.videohighlights.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.htc.videohighlights.ThemePickerActivity;
import com.htc.videohighlights.fragment.picker.ThemeMapping;
import com.htc.zeroediting.R;
import com.htc.zoe.ITheme;
import com.htc.zoe.IThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Proxy;
import java.time.Duration;

/**
 * Job 12: "Theme" in the editor opens the theme picker on the project's theme; tapping another
 * theme and "Done" hands it back to the editor's project.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChooseThemeTest {

    /** The engine's theme catalogue: zoe:theme:zero and zoe:theme:clean. */
    private static Object catalogue(Class<?> type, final String uri) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getThemeCount":
                    return 2;
                case "getTheme":
                    return catalogue(ITheme.class, (Integer) args[0] == 0 ? "zoe:theme:zero" : "zoe:theme:clean");
                case "getUri":
                case "getTitle":
                    return uri;
                default:
                    return null;
            }
        });
    }

    @Test
    public void pickedThemeGoesBackToTheEditor() throws Exception {
        ThemeMapping.initStaticResource(RuntimeEnvironment.getApplication(),
                (IThemeManager) catalogue(IThemeManager.class, null));
        MainPageFragment editor = ReopenDraftTest.openDraft("draft-12", "Party",
                "{\"mUserSelectedUris\":[\"5\"],\"mTheme\":\"zoe:theme:zero\"}");

        editor.handleListViewClick(1);
        ShadowActivity.IntentForResult request = shadowOf(editor.getActivity()).getNextStartedActivityForResult();
        assertEquals(1010, request.requestCode);
        assertEquals("zoe:theme:zero", request.intent.getStringExtra("key_intent_ztheme"));

        ThemePickerActivity picker = Robolectric.buildActivity(ThemePickerActivity.class, request.intent)
                .create().start().resume().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        GridView grid = (GridView) picker.findViewById(R.id.grid_view);
        assertEquals(2, grid.getCount());
        View clean = grid.getAdapter().getView(1, null, grid);
        grid.performItemClick(clean, 1, 1);
        picker.findViewById(R.id.theme_done_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        shadowOf(editor.getActivity()).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("zoe:theme:clean", editor.mPlayer.getVideoProject().getTheme());
    }
}
