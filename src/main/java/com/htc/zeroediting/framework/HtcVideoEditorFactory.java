/*
 * Creates or loads an HtcVideoEditorImpl project. create first makes sure the project directory
 * exists, while load opens a path directly and can build its preview at once.
 */
package com.htc.zeroediting.framework;

import com.htc.assetsloader.LocalImageVideoAssetsLoader.FeedItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

public class HtcVideoEditorFactory {

    public static HtcVideoEditorImpl create(String projectPath, Map<String, FeedItem> listOfMediaItems,
            int outputWidth, int outputHeight) throws IOException {
        checkProjectPath(projectPath);
        return new HtcVideoEditorImpl(projectPath, listOfMediaItems, outputWidth, outputHeight);
    }

    /**
     * Creates the directory together with an empty .nomedia file only when the directory is
     * missing. An existing directory passes without further checks, and a failure in either step
     * throws FileNotFoundException.
     */
    public static void checkProjectPath(String projectPath) throws IOException {
        File projectDirectory = new File(projectPath);
        if (!projectDirectory.exists()) {
            if (!projectDirectory.mkdirs()) {
                throw new FileNotFoundException("Cannot create project path: " + projectPath);
            }
            if (!new File(projectDirectory, ".nomedia").createNewFile()) {
                throw new FileNotFoundException("Cannot create file .nomedia");
            }
        }
    }

    public static HtcVideoEditorImpl load(String projectPath, boolean generatePreview) throws IOException {
        HtcVideoEditorImpl videoEditor = new HtcVideoEditorImpl(projectPath);
        if (generatePreview) {
            // A null listener is passed, so preview generation reports no progress to the caller
            // here.
            videoEditor.generatePreview(null);
        }
        return videoEditor;
    }
}
