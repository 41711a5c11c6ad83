package com.htc.zeroediting.util.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.htc.zero.TriedDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * On a device without the expansion file the downloader asks for the licence check; its
 * stand-in refuses, so the client is told the download failed.
 */
@RunWith(RobolectricTestRunner.class)
public class ObbDownloadTest {

    @Test
    public void missingObbEndsInUnlicensedFailure() {
        Application app = TriedDevice.setUp();
        assertTrue(ObbOnDevice.place(app).delete()); // a device that has not got the expansion file
        ServiceController<ObbDownloaderService> service =
                Robolectric.buildService(ObbDownloaderService.class).create();
        // one instance of the service both binds and runs its start commands, as on a device
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, ObbDownloaderService.class),
                new ComponentName(app, ObbDownloaderService.class), service.get().onBind(null));

        final List<Integer> messages = new ArrayList<Integer>();
        new ObbDownloader(app).startDownload(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        });

        // the start request: no OBB yet, so the service starts itself for the licence check
        shadowOf(app).getNextStartedService(); // the client stub's bind
        Intent start = shadowOf(app).getNextStartedService();
        assertTrue(start.hasExtra(ObbDownloaderService.FAKE_KEY));
        service.withIntent(start).startCommand(0, 1);
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(ObbDownloaderService.class.getName(), download.getComponent().getClassName());
        service.withIntent(download).startCommand(0, 2);

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, messages.size());
        assertEquals(10002, (int) messages.get(0));
    }
}
