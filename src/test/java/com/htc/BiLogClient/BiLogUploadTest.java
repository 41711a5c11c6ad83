/*
 * Robolectric tests of the usage-log client. An event sent through BiUtils must start
 * BiLogUploadService with ACTION_ADD_LOG, and handling that intent must store one JSON row in
 * bi_logs, or none when the user-agreement preferences say no. A third test points the service at
 * a local TLS LogServer and checks that ACTION_FORCE_FLUSH uploads the stored row and empties the
 * table. The service is built by Robolectric and its onHandleIntent is called directly, so each
 * step runs synchronously on the test thread.
 */
package com.htc.BiLogClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.BatteryManager;

import com.htc.zero.TriedDevice;
import com.htc.BiLogClient.server.LogServer;
import com.htc.zero.bi.BiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.security.KeyStore;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/** BiUtils -> BiLogger -> BiLogUploadService ACTION_ADD_LOG stores the line; no agreement, nothing stored. */
@RunWith(RobolectricTestRunner.class)
public class BiLogUploadTest {

    private Intent sendEvent(Application app) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // A sticky broadcast stays readable after it is sent, so any later read of battery changes
        // sees a discharging device.
        app.sendStickyBroadcast(battery);
        BiUtils.init(app, 7, true);
        BiUtils.sendBiData("oobe", "friend", "enter");
        // Robolectric records started services instead of running them, so the intent is taken
        // here and each test hands it to the service itself.
        Intent add = shadowOf(app).getNextStartedService();
        assertEquals("com.htc.BiLogClient.ACTION_ADD_LOG", add.getAction());
        return add;
    }

    private int storedRows(Application app) {
        // Counts every stored row; only the first row's content is checked, and an empty table
        // returns 0 without any checks.
        Cursor c = new LogDbHelper(app).getReadableDatabase().rawQuery("select content from bi_logs", null);
        int n = c.getCount();
        if (n > 0) {
            c.moveToFirst();
            assertTrue(c.getString(0), c.getString(0).contains("\"category\":\"oobe\""));
            assertTrue(c.getString(0), c.getString(0).contains("\"pagename\":\"friend\""));
        }
        c.close();
        return n;
    }

    @Test
    public void eventIsStoredInTheLogDatabase() {
        Application app = TriedDevice.setUp();
        Intent add = sendEvent(app);
        BiLogUploadService service = Robolectric.buildService(BiLogUploadService.class, add).create().get();
        service.onHandleIntent(add);
        // Exactly one row: the single event from sendEvent.
        assertEquals(1, storedRows(app));
    }

    @Test
    public void withoutUserAgreementNothingIsStored() {
        Application app = TriedDevice.setUp();
        // The usage-data question still open, and the default answer no.
        app.getSharedPreferences("show_user_agree_dialog", Context.MODE_PRIVATE).edit()
                .putBoolean("show_user_agree_dialog", true).commit();
        app.getSharedPreferences("com.htc.BiLogClient", Context.MODE_PRIVATE).edit()
                .putBoolean("default_user_agreement", false).commit();
        Intent add = sendEvent(app);
        BiLogUploadService service = Robolectric.buildService(BiLogUploadService.class, add).create().get();
        service.onHandleIntent(add);
        assertEquals(0, storedRows(app));
    }

    @Test
    public void forceFlushSendsTheStoredLogToTheLogServer() throws Exception {
        TriedDevice.setUp();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream in = getClass().getResourceAsStream("/logserver.p12");
        // The same key store serves as key store and trust store, so the client trusts the
        // server's own certificate.
        ks.load(in, "changeit".toCharArray());
        in.close();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // The default socket factory is process-wide, so every HttpsURLConnection opened later in
        // this JVM uses this TLS context.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        LogServer server = new LogServer(tls);
        try {
            Application app = RuntimeEnvironment.getApplication();
            app.getSharedPreferences("com.htc.BiLogClient", Context.MODE_PRIVATE).edit()
                    .putString("log_server", server.getUrl()).commit();
            Intent add = sendEvent(app);
            BiLogUploadService service = Robolectric.buildService(BiLogUploadService.class, add).create().get();
            service.onHandleIntent(add);
            service.onHandleIntent(new Intent("com.htc.BiLogClient.ACTION_FORCE_FLUSH"));

            List<String> received = server.getLines();
            assertEquals(1, received.size());
            assertTrue(received.get(0), received.get(0).contains("\"category\":\"oobe\""));
            // An empty table after the flush shows that the uploaded row was removed from the
            // database.
            assertEquals(0, storedRows(app));
        } finally {
            // This runs even when an assertion fails, so the server is always stopped.
            server.stop();
        }
    }
}
