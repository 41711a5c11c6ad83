package com.htc.studio.software.upload.client;

import java.util.ArrayList;
import java.util.Map;

/**
 * <p>GroupUpload is a collection of Upload. As one GroupUpload could contain many
 * Upload, it can only observe the overall progress.
 * </p><p>
 * With GroupUpload, the implementation details are totally transparent to the call
 * user. The routine of using GroupUpload is almost the same as how Upload is called,
 * except instead of a single file, GroupUpload accepts a list of file path.
 * </p><p>
 * The step to call GroupUpload:
 * <ul>
 * <li>Specify file path list</li>
 * <li>Attach listener</li>
 * <li>start</li>
 * <li>pause</li>
 * </ul>
 * </p>
 */
public interface GroupUpload {
    /**
     * Maps each file name to its upload URL.
     */
    public Map<String, String> uploadLinks();

    public ArrayList<Upload> uploads();

    public void addListener(Upload$Listener l);

    public void removeListener(Upload$Listener l);

    /**
     * start, pause and cancel apply to every Upload in the group.
     */
    boolean start();
    boolean pause();
    boolean cancel();

    int status();
    /**
     * status and progress describe the group as a whole.
     */
    int progress();

    // For debug purpose
    String debug();
}
