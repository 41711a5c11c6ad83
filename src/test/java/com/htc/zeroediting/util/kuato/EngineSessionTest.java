package com.htc.zeroediting.util.kuato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.htc.zoe.engine.ZoeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 50, client side: the editor opens a session on the engine service through IZoe. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EngineSessionTest {

    @Test
    public void sessionIsOpenedOnTheBoundEngineAndClosed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ZoeService engine = Robolectric.buildService(ZoeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setClassName(app, ZoeService.class.getName()),
                new ComponentName(app, ZoeService.class), engine.onBind(null));
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);

        ZoeSessionHelper helper = new ZoeSessionHelper(app);
        helper.initZoeSession();
        assertTrue(helper.isConnected());

        helper.closeZoeSession();
        assertFalse(helper.isConnected());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}
