/*
 * Checks that CleanupService deletes the files under MediaCompressor's base path only when the
 * intent action is com.htc.zero.service.CLEANUP, and that the directory itself exists afterwards.
 * Each test sets up the device, plants one file with cachedFile, runs the service through
 * startCleanup and then inspects the file system.
 */
package com.htc.zero.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.htc.zero.TriedDevice;
import com.htc.zero.upload.compression.MediaCompressor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * CleanupService: com.htc.zero.service.CLEANUP empties the compression cache; any
 * other action leaves it alone.
 */
@RunWith(RobolectricTestRunner.class)
public class CleanupServiceTest {

    @Test
    public void cleanupActionEmptiesTheCompressionCache() throws Exception {
        TriedDevice.setUp();
        File compressed = cachedFile();

        startCleanup("com.htc.zero.service.CLEANUP");

        // handleIntent has already finished the work, so the file can be checked at once with no
        // waiting.
        assertFalse(compressed.exists());
    }

    @Test
    public void otherActionKeepsTheCache() throws Exception {
        TriedDevice.setUp();
        File compressed = cachedFile();

        startCleanup("com.htc.zero.service.OTHER");

        // An action other than CLEANUP must leave the planted file in place.
        assertTrue(compressed.exists());
    }

    @Test
    public void compressionDirIsThereAgainAfterCleanup() throws Exception {
        TriedDevice.setUp();
        cachedFile();

        startCleanup("com.htc.zero.service.CLEANUP");

        // the next item compressed is written into this directory
        assertTrue(new File(MediaCompressor.getBasePath(RuntimeEnvironment.getApplication())).isDirectory());
    }

    private static File cachedFile() throws Exception {
        File dir = new File(MediaCompressor.getBasePath(RuntimeEnvironment.getApplication()));
        dir.mkdirs();
        File compressed = new File(dir, "image_1_abc.jpg");
        // createNewFile returns false when the file already exists, so the exists() alternative
        // also accepts a file left over from an earlier test.
        assertTrue(compressed.createNewFile() || compressed.exists());
        return compressed;
    }

    private static void startCleanup(String action) {
        Intent intent = new Intent(action);
        intent.setClass(RuntimeEnvironment.getApplication(), CleanupService.class);
        // handleIntent runs the intent service's work on the calling thread, so the cleanup is
        // complete when startCleanup returns.
        Robolectric.buildIntentService(CleanupService.class, intent).create().handleIntent();
    }
}
