package example.device;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import com.android.internal.policy.PhoneWindow;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the profile page's TabHost run as on a device: Robolectric's own TabHost and TabSpec shadows
 * find no tabs before the page is attached, and its ActivityThread can't start the tabs' content
 * activity (EmptyActivity, which shows nothing), so an empty window stands for it.
 */
public final class TabHostShadows {
    private TabHostShadows() {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(LocalActivityManager.class)
    public static class EmptyTabContent {
        @Implementation
        protected Window startActivity(String id, Intent intent) {
            return new PhoneWindow(RuntimeEnvironment.getApplication());
        }
    }
}
