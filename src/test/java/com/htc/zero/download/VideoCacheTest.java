/*
 * Runs DownloadManager.downloadVideo against a local JDK HttpServer and counts the requests it
 * gets. The first test downloads one url twice and expects a single request, the same path both
 * times, and a file whose bytes equal the served bytes. The second test sends only half the body
 * on the first request and the whole body on each later one. It expects the second download to
 * make a new request and produce the complete file. Both tests go through download, which waits
 * for the listener while idling the main looper.
 */
package com.htc.zero.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import com.htc.zero.TriedDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The viewer's video downloads: a shared video is downloaded into the disk cache once, and
 * asking for it again is answered from the cache with the same file; one cut short is completed
 * when asked for again.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCacheTest {

    @Test
    public void secondDownloadOfAVideoComesFromTheCache() throws Exception {
        TriedDevice.setUp();
        final byte[] video = new byte[20000];
        // A fixed seed gives the same 20000 bytes on every run, so the byte compare is repeatable.
        new Random(1).nextBytes(video);
        final AtomicInteger requests = new AtomicInteger();
        // Port 0 makes the system pick a free port, and the url below reads it back through
        // server.getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v.mp4", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, video.length);
            exchange.getResponseBody().write(video);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/v.mp4";
            DownloadManager manager = new DownloadManager(RuntimeEnvironment.getApplication());

            String first = download(manager, url);
            String second = download(manager, url);

            assertArrayEquals(video, Files.readAllBytes(new File(second).toPath()));
            assertEquals(first, second);
            // A single request in total shows the second call was answered without reaching the
            // server.
            assertEquals(1, requests.get());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aVideoCutShortIsCompletedFromAServerThatIgnoresRanges() throws Exception {
        TriedDevice.setUp();
        final byte[] video = new byte[20000];
        new Random(2).nextBytes(video);
        final AtomicInteger requests = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The first answer breaks off halfway; the next sends the whole video, whatever range was
        // asked for.
        server.createContext("/v.mp4", exchange -> {
            // The declared length is always the full 20000 bytes, even on the answer that writes
            // less, so the client sees the body end early.
            exchange.sendResponseHeaders(200, video.length);
            // incrementAndGet() returns 1 only on the first call, which writes 10000 of the 20000
            // declared bytes; each later call writes all 20000.
            exchange.getResponseBody().write(video, 0, requests.incrementAndGet() == 1 ? video.length / 2 : video.length);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/v.mp4";
            DownloadManager manager = new DownloadManager(RuntimeEnvironment.getApplication());

            download(manager, url);
            String second = download(manager, url);

            // Two requests means the first one, which was cut short, and the one that completed
            // the file.
            assertEquals(2, requests.get());
            assertArrayEquals(video, Files.readAllBytes(new File(second).toPath()));
        } finally {
            server.stop(0);
        }
    }

    private static String download(DownloadManager manager, String url) throws InterruptedException {
        // A one-element array lets the anonymous listener hand its result back to this method.
        final String[] result = new String[1];
        manager.downloadVideo("f1", url, new DownloadManager.DownloadListener() {
            @Override
            public void onSuccess(String fid, String videoUrl, String mediaUri) {
                result[0] = mediaUri;
            }

            @Override
            public void onError(String videoUrl, Exception e) {
                // An error is also stored as a string, so a failed download ends the wait instead
                // of running out the loop.
                result[0] = "error: " + e;
            }
        }, null, false);
        // Polls up to 1000 times, 20 ms apart (about 20 s), and idles the main looper each round
        // so callbacks posted there can run. The result stays null if neither callback ever came.
        for (int i = 0; i < 1000 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }
}
