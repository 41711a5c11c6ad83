/*
 * Builds VideoEditor instances once the project directory is in place: create starts an empty
 * editor, while load also reads kuatoconfig.xml, which must already exist with content or an
 * IOException is thrown. checkProjectPath creates a missing directory together with an empty
 * .nomedia file.
 */
package com.htc.zeroediting.framework;

import android.content.Context;

import com.htc.zeroediting.util.kuato.BindZoeSessionException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class VideoEditorFactory {
    public static VideoEditor create(Context context, String projectPath)
            throws BindZoeSessionException, IOException, XmlPullParserException {
        checkProjectPath(projectPath);
        return new VideoEditor(context, projectPath, false);
    }

    public static VideoEditor load(Context context, String projectPath)
            throws BindZoeSessionException, IOException, XmlPullParserException {
        checkProjectPath(projectPath);
        return new VideoEditor(context, projectPath, true);
    }

    /**
     * Creation happens only for a missing path; an existing path passes unchanged. If mkdirs or
     * createNewFile reports false, a FileNotFoundException is thrown.
     */
    public static void checkProjectPath(String projectPath) throws IOException {
        // check project path
        File projectDir = new File(projectPath);
        if (!projectDir.exists()) {
            if (!projectDir.mkdirs()) {
                throw new FileNotFoundException(
                        "Cannot create project path: " + projectPath);
            }
            File noMediaFile = new File(projectDir, ".nomedia");
            if (!noMediaFile.createNewFile()) {
                throw new FileNotFoundException("Cannot create file .nomedia");
            }
        }
    }
}
