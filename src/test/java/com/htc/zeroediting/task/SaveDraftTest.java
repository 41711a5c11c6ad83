package com.htc.zeroediting.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.htc.zeroediting.database.ProjectProviderStore;
import com.htc.zeroediting.util.ProjectProviderHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 15: leaving the editor saves the project as a draft row through ZeroEngineGateway. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SaveDraftTest {

    @Test
    public void savedProjectIsStoredAsDraft() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        VideoEditorProject project = new VideoEditorProject("draft-1");
        project.setTitle("Beach");
        project.setDraftType(ProjectProviderStore.DraftType.ZERO_DRAFT);

        final ZeroEngineResult[] result = new ZeroEngineResult[1];
        ZeroEngineGateway.getInstance(context).saveProject(project, null, new ZeroEngineCallback() {
            @Override
            public void onCallback(ZeroEngineResult r) {
                result[0] = r;
            }
        });
        for (int i = 0; i < 100 && result[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNotNull(result[0]);
        assertEquals(ZeroEngineResultCode.SUCCESS, result[0].code);
        ProjectProviderHelper.ProjectRecord record = ProjectProviderHelper.loadProject(context, "draft-1");
        assertEquals("Beach", record.title);
        assertEquals(ProjectProviderStore.DraftType.ZERO_DRAFT, record.draftType);
        assertNotNull(record.projectConfig);
    }

    @Test
    public void savingAgainKeepsTheDateAdded() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(ProjectProviderHelper.saveProject(context, "draft-2", "One", 1, null, "{}", null));
        long added = ProjectProviderHelper.loadProject(context, "draft-2").dateAdded;
        Thread.sleep(5);
        assertTrue(ProjectProviderHelper.saveProject(context, "draft-2", "Two", 1, null, "{}", null));

        ProjectProviderHelper.ProjectRecord record = ProjectProviderHelper.loadProject(context, "draft-2");
        assertEquals("Two", record.title);
        assertEquals(added, record.dateAdded);
        assertTrue(record.dateModified > added);
    }
}
