/*
 * Stand-in for com.htc.media.audio.AudioRenderer, the native PCM player of the device's media
 * library: it plays 16-bit PCM through android.media.AudioTrack.
 */
package com.htc.media.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioRenderer {

    private final AudioTrack mTrack;

    private AudioRenderer(AudioTrack track) {
        mTrack = track;
    }

    public static AudioRenderer create(int sampleRate, int channelCount) {
        // Any channel count other than 1 is played as stereo.
        int channels = channelCount == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        // getMinBufferSize gives a negative error code for unsupported settings; the max below
        // then still asks for 4096 bytes.
        int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channels, AudioFormat.ENCODING_PCM_16BIT);
        return new AudioRenderer(new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channels,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, 4096), AudioTrack.MODE_STREAM));
    }

    public int write(byte[] buffer, int offset, int size) {
        return mTrack.write(buffer, offset, size);
    }

    public void play() {
        mTrack.play();
    }

    public void pause() {
        mTrack.pause();
    }

    public void stop() {
        mTrack.stop();
    }

    public void flush() {
        mTrack.flush();
    }

    public void release() {
        mTrack.release();
    }

    public void setStereoVolume(float left, float right) {
        mTrack.setStereoVolume(left, right);
    }
}
