package com.htc.videohighlights.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Binder;
import android.os.Environment;
import android.os.IInterface;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.TextureView;

import com.htc.videohighlights.VideoHighlightActivity6;
import com.htc.zeroediting.R;
import com.htc.zeroediting.export.Constants;
import com.htc.zeroediting.export.ExportService;
import com.htc.zeroediting.util.FileUtils;
import com.htc.zeroediting.util.ProjectProviderHelper;
import com.htc.zeroediting.util.kuato.KuatoMediaItem;
import com.htc.zoe.IGenerator;
import com.htc.zoe.IPlayer;
import com.htc.zoe.IPlayerListener;
import com.htc.zoe.IScript;
import com.htc.zoe.IThemeManager;
import com.htc.zoe.IZoe;
import com.htc.zoe.IZoeSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Job 10: the editor opens on three clips, the generator renders them into a script through the
 * engine service, and once the preview surface is there the player plays it and reports progress.
 * (The native renderer behind IZoe is not here: the test binds a small engine of its own.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeneratePreviewTest {

    @Test
    public void clipsAreGeneratedIntoAScriptThatPlays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(ChooseClipsTest.MediaProvider.class, MediaStore.AUTHORITY);
        int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.htc.zero/main." + version + ".com.htc.zero.obb");
        obb.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(obb, "rw")) {
            file.setLength(66007635); // expansion file in place and already extracted
        }
        new File(FileUtils.getResourcesRootDir(), "." + obb.lastModified()).createNewFile();
        FakeEngine engine = new FakeEngine();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setClassName(app, "com.htc.zoe.engine.ZoeService"),
                new ComponentName(app, "com.htc.zoe.engine.ZoeService"), engine.mBinder);
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);

        ProjectProviderHelper.saveProject(app, "draft-10", "Park", 1, null, "{\"mUserSelectedUris\":[\"5\",\"6\",\"7\"]}", null);
        VideoHighlightActivity6 activity = Robolectric.buildActivity(VideoHighlightActivity6.class,
                new Intent().putExtra("project_id", "draft-10")).create().start().resume().get();
        idleUntil(() -> activity.getFragmentManager().findFragmentByTag("videohighlight_Fragment") != null);
        MainPageFragment editor = (MainPageFragment) activity.getFragmentManager().findFragmentByTag("videohighlight_Fragment");
        idleUntil(() -> editor.mPlayer.getVideoEngine() != null && editor.mProgressBar.getMax() > 0 || editor.mErrorToast != null);

        assertEquals(Arrays.asList("5.jpg", "6.jpg", "7.jpg"), engine.mClips);
        assertEquals(5000, editor.mProject.getProjectDuration());
        assertEquals("theme-1", editor.mProject.getTheme());
        assertEquals(5000, editor.mProgressBar.getMax());

        TextureView view = (TextureView) editor.getView().findViewById(R.id.video_viewp);
        SurfaceTexture texture = new SurfaceTexture(0);
        view.setSurfaceTexture(texture);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 640, 360);
        Intent[] pause = new Intent[1]; // the player first asks the export service to pause
        idleUntil(() -> (pause[0] = shadowOf(app).getNextStartedService()) != null
                && ExportService.TaskType.PAUSE_TASK == pause[0].getSerializableExtra(Constants.KEY_TASK_TYPE));
        assertEquals(ExportService.TaskType.PAUSE_TASK, pause[0].getSerializableExtra(Constants.KEY_TASK_TYPE));
        Robolectric.buildService(ExportService.class, pause[0]).create().startCommand(0, 1);
        idleUntil(() -> editor.mCurrentPlayheadPosMs > 0);

        assertEquals(1500, editor.mCurrentPlayheadPosMs);
        assertTrue(editor.mPlayer.isPlaying());
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The engine service's session: records the clips, renders a 5 s script and plays it from 1.5 s. */
    static class FakeEngine implements InvocationHandler {
        final Binder mBinder = new Binder();
        final List<String> mClips = new ArrayList<String>();
        IPlayerListener mListener;

        FakeEngine() {
            mBinder.attachInterface((IInterface) proxy(IZoe.class), "com.htc.zoe.IZoe");
        }

        Object proxy(Class<?> type) {
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, this);
        }

        @Override
        public Object invoke(Object self, Method method, Object[] args) throws Throwable {
            switch (method.getName()) {
                case "asBinder": return mBinder;
                case "newSession": return proxy(IZoeSession.class);
                case "getGenerator": return proxy(IGenerator.class);
                case "getThemeManager": return proxy(IThemeManager.class);
                case "getPlayer": return proxy(IPlayer.class);
                case "renderToScript": return proxy(IScript.class);
                case "shuffleTheme": return "theme-1";
                case "getPlaybackTimeMs": return 5000;
                case "setMediaList":
                    for (Object item : (List<?>) args[0]) {
                        mClips.add(new File(((KuatoMediaItem) item).getFilename()).getName());
                    }
                    return true;
                case "setPlayerListener": mListener = (IPlayerListener) args[0]; return null;
                case "startPlayback": mListener.onTimeUpdate(1500); return null;
                case "equals": return self == args[0];
                case "hashCode": return System.identityHashCode(self);
                case "toString": return "FakeEngine";
                default:
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.FALSE : type == long.class ? (Object) 0L
                            : type == int.class ? (Object) 0 : type == float.class ? (Object) 0f : null;
            }
        }
    }
}
