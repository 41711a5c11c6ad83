/*
 * Contract each storage backend meets so StorageClient can hand it tokens, queued files and
 * control calls.
 */
package com.htc.studio.software.upload.service;

public interface Storage {
    public void onToken(Token token);

    public void onPause(File file);

    public void onCancel(File file);

    public void onResume(File file);

    public void onPending();

    public FileQueue queue();

    public void destroy();
}
