/*
 * Plays 16-bit PCM audio by streaming it to an AudioTrack on the music stream. The constructor
 * maps a channel count to an output channel mask and sizes the track's buffer. write then pushes
 * each decoded frame's bytes, while play, pause and setVolume pass straight through to the track.
 * getCurrentPosition reports elapsed playback in seconds. Call release last, since it drops the
 * track.
 */
package com.htc.fusion.mode10;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public class AudioDevice {
  public static final String TAG = "AudioDevice";
  /**
   * Indexed by channelCount - 1: one channel gives mono, two give stereo, and three give stereo
   * plus front centre.
   */
  public static final int[] ChannelConfig = {
    AudioFormat.CHANNEL_OUT_MONO,
    AudioFormat.CHANNEL_OUT_STEREO,
    AudioFormat.CHANNEL_OUT_STEREO | AudioFormat.CHANNEL_OUT_FRONT_CENTER,
    AudioFormat.CHANNEL_OUT_QUAD,
    AudioFormat.CHANNEL_OUT_QUAD | AudioFormat.CHANNEL_OUT_FRONT_CENTER
  };
  
  private AudioTrack mAudioTrack;
  
  public AudioDevice(int sampleRate, int channelCount) {
    // Only counts 1 through ChannelConfig.length (5) map to an entry, so zero, negative and larger
    // counts are rejected.
    if (channelCount <= 0 || channelCount > ChannelConfig.length) {
      throw new IllegalArgumentException("Unsupported channel count");
    }
    
    int channelConfig = ChannelConfig[channelCount - 1];
    // The platform's minimum buffer size for this rate and mask becomes the streaming buffer size.
    int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
    if (mAudioTrack != null) {
      mAudioTrack.release();
    }
    
    mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, 
        bufferSize, AudioTrack.MODE_STREAM);
  }
  
  public void write(MediaFrame frame) {
    if (frame == null) {
      Log.e(AudioDevice.TAG, "Invalid frame object");
      return;
    }

    byte[] data = frame.getBufferData();
    if (data == null) {
      Log.e(AudioDevice.TAG, "Failed to get frame buffer data");
      return;
    }
    
    mAudioTrack.write(data, 0, data.length);
  }
  
  public void play(){
    mAudioTrack.play();
  }
  
  public void pause() {
    mAudioTrack.pause();
  }
  
  public void setVolume(float volume) {
    mAudioTrack.setStereoVolume(volume, volume);
  }
  
  public float getCurrentPosition() {
    // Converts frames played to seconds; for example, 96000 frames at 48000 Hz gives 2.0.
    return mAudioTrack.getPlaybackHeadPosition() / (float)mAudioTrack.getSampleRate();
  }
  
  public void release() {
    if (mAudioTrack != null) {
      mAudioTrack.release();
      mAudioTrack = null;
    }
  }
}
