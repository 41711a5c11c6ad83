/*
 * Reads an MP3 file frame by frame with the JLayer bitstream classes. For each frame it records a
 * FrameInfo holding the frame number, the running time in milliseconds, and the global gain of
 * channel 0, granule 0 from the Layer III side info. The first overload then smooths the gains
 * into normalized values; the second leaves them raw and copies gains and timestamps into arrays
 * on the Waveform. Both install a JavaLayerUtils hook that serves the sfd raw resource during
 * decoding and remove it afterwards. Both return null when the file is missing or the stream
 * cannot be read or decoded.
 */
package com.htc.zeroediting.detector.segment;

import android.content.Context;
import android.util.Log;

import com.htc.zeroediting.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.DecoderException;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerUtils;
import javazoom.jl.decoder.LayerIIIDecoder;
import javazoom.jl.decoder.JavaLayerHook;

public class Mp3Decoder {

    public Waveform decode(String filename, long maxTimeMs, final Context context) {
        Bitstream bitstream = null;
        try {
            InputStream inputStream = null;
            Decoder decoder = null;

            try {
                File f = new File(filename);

                // The outer finally closes this stream even when decoding throws.
                inputStream = new BufferedInputStream(new FileInputStream(f), 8 * 1024);
                bitstream = new Bitstream(inputStream);
                decoder = new Decoder();

                // Hook to handle sfd
                JavaLayerUtils.setHook(new JavaLayerHook() {
                    @Override
                    public InputStream getResourceAsStream(String name) {
                        return context != null ? context.getResources().openRawResource(
                                R.raw.sfd) : null;
                    }
                });

                boolean done = false;
                float ts = 0;
                boolean fudgeTimestamp = true;
                int min = 1000; // arbitrary, higher than possible
                int max = -1;
                int shorts = 0;

                List<Integer> gains = new ArrayList<Integer>();
                List<Integer> gainsForSmoothing = new ArrayList<Integer>();

                List<FrameInfo> ids = new ArrayList<FrameInfo>();

                int totalFrames = 0;

                while (!done) {
                    Header header = bitstream.readFrame();

                    // The FrameInfo is appended before the end-of-stream check, so a stream that
                    // runs out adds one last entry whose timestamp and gain stay 0.
                    FrameInfo id = new FrameInfo();

                    id.setFrameNumber(totalFrames++);

                    ids.add(id);

                    if (header == null) {
                        done = true;
                    } else {
                        // Time is added before it is stored, so each timestamp marks the end of
                        // its frame: with 26 ms frames, the first gets 26 and the second 52.
                        ts += header.ms_per_frame();

                        id.setTimestamp(ts);

                        // ts starts at 0 and has just grown, so this holds on the first frame; the
                        // flag clears at once and every frame's gain is read.
                        if ((ts + 0) >= 0) {
                            fudgeTimestamp = false;
                        }

                        if (!fudgeTimestamp) {
                            // Expects Layer III frames, because the decoder returned for the
                            // header is cast to LayerIIIDecoder.
                            LayerIIIDecoder d = (LayerIIIDecoder) decoder.retrieveDecoder(header,
                                    bitstream, header.layer());

                            int gain = d.getSideInfo().ch[0].gr[0].global_gain;

                            if (gain == 210) {
                                gain = 0;
                            }

                            if (min > gain) {
                                min = gain;
                            }

                            if (max < gain) {
                                max = gain;
                            }

                            gains.add(gain);

                            id.setGain(gain);

                        }

                        // Stops at the first frame whose end reaches the limit; with 26 ms frames
                        // and a 39000 ms limit, that is frame 1500.
                        if ((ts + 0) >= (maxTimeMs)) {
                            done = true;
                        }

                    }
                    // Each frame must be closed before readFrame can move on to the next one.
                    bitstream.closeFrame();
                }

                System.out.println("shorts: " + shorts);

                System.out.println("min gain: " + min);

                System.out.println("max gain: " + max);

                FrameInfo.smooth(ids);

                return new Waveform(ids);

            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }

        } catch (BitstreamException e) {
            e.printStackTrace();
        } catch (DecoderException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Unregister the hook after decoding completed
            JavaLayerUtils.setHook(null);
        }

        return null;
    }

    /**
     * Decodes without smoothing and fills the gain and timestamp arrays of the waveform.
     */
    public Waveform decode(String filename, long maxTimeMs, final Context context, boolean calculateAvg) {
        Bitstream bitstream = null;
        try {
            InputStream inputStream = null;
            Decoder decoder = null;

            try {
                File f = new File(filename);
                inputStream = new BufferedInputStream(new FileInputStream(f), 8 * 1024);
                bitstream = new Bitstream(inputStream);
                decoder = new Decoder();
                // Hook to handle sfd
                JavaLayerUtils.setHook(new JavaLayerHook() {
                    @Override
                    public InputStream getResourceAsStream(String name) {
                        return context != null ? context.getResources().openRawResource(
                                R.raw.sfd) : null;
                    }
                });

                boolean done = false;
                float ts = 0;
                boolean fudgeTimestamp = true;
                int min = 1000; // arbitrary, higher than possible
                int max = -1;
                int shorts = 0;

                List<Integer> gains = new ArrayList<Integer>();
                List<Integer> gainsForSmoothing = new ArrayList<Integer>();

                List<FrameInfo> ids = new ArrayList<FrameInfo>();

                int totalFrames = 0;

                long start = System.currentTimeMillis();

                while (!done) {
                    Header header = bitstream.readFrame();
                    // Unlike the first overload, nothing is added when the stream ends, so every
                    // entry is a real frame.
                    if (header == null) {
                        done = true;
                    } else {

                        FrameInfo id = new FrameInfo();
                        id.setFrameNumber(totalFrames++);
                        ids.add(id);

                        // Here the time is stored before it advances, so each timestamp marks the
                        // start of its frame: 0, 26, 52 with 26 ms frames.
                        id.setTimestamp(ts);

                        // The flag is still set on the first frame, so that frame's gain stays 0;
                        // the flag clears once ts advances below.
                        if (!fudgeTimestamp) {
                            LayerIIIDecoder d = (LayerIIIDecoder) decoder.retrieveDecoder(header,
                                    bitstream, header.layer());

                            int gain = d.getSideInfo().ch[0].gr[0].global_gain;

                            if (gain == 210) {
                                gain = 0;
                            }

                            if (min > gain) {
                                min = gain;
                            }

                            if (max < gain) {
                                max = gain;
                            }

                            gains.add(gain);

                            id.setGain(gain);

                        }

                        ts += header.ms_per_frame();

                        if ((ts + 0) >= 0) {
                            fudgeTimestamp = false;
                        }

                        // Any frame that starts before the limit is kept, so the last one may end
                        // past maxTimeMs.
                        if ((ts + 0) >= (maxTimeMs)) {
                            done = true;
                        }
                    }
                    bitstream.closeFrame();
                }

                System.out.println("shorts: " + shorts);

                System.out.println("min gain: " + min);

                System.out.println("max gain: " + max);

                Log.d("", "[segtrace] decode time cost " + (System.currentTimeMillis() - start));


                Waveform waveform = new Waveform(ids);
                start = System.currentTimeMillis();
                // Without this call, the gain and timestamp arrays returned by the Waveform's
                // getters stay null.
                waveform.transformFromArrayListToArray();
                Log.d("", "[segtrace] transform time cost " + (System.currentTimeMillis() - start));
                return waveform;


            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }

        } catch (BitstreamException e) {
            e.printStackTrace();
        } catch (DecoderException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (ExceptionInInitializerError e) {
            e.printStackTrace();
        } finally {
            // Unregister the hook after decoding completed
            JavaLayerUtils.setHook(null);
        }

        return null;

    }

    private int[] buildIntArray(List<Integer> integers) {
        int[] ints = new int[integers.size()];
        int i = 0;
        for (Integer n : integers) {
            ints[i++] = n;
        }
        return ints;
    }
}
