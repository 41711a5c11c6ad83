/*
 * Per-frame record of an MP3 stream: its time in milliseconds, its raw global gain, a smoothed and
 * normalized gain, a moving-average gain, and flags that the segmentation passes set. The static
 * smooth method turns the raw gains of a whole list into normalized gains between 0 and 1.
 * Waveform and ValleyDetector compare those gains against the average gain.
 */
package com.htc.zeroediting.detector.segment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class FrameInfo {
    /**
     * Contants for the types of window-switching decisions in an input block.
     */
    public static final int BLOCK_TYPE_LONG = 0;
    public static final int BLOCK_TYPE_SHORT = 1;

    private double timestamp;
    private int frame;
    private int block_type;
    /**
     * A frame can be an edge without being a major edge; the two-argument setter sets both flags
     * together.
     */
    private boolean segementEdge = false;
    private boolean segementMajorEdge = false;
    /**
     * Holds -1 until set; Waveform.updateEdges marks the frames where this value changes.
     */
    private int segment = -1;
    private int gain;
    private double normalizedGain;
    private double averageGain;

    public double getNormalizedGain() {
        return normalizedGain;
    }


    private boolean inZone;

    public void setBlockType(int block_type1) {

        block_type = block_type1;

    }


    /**
     * Smooths and normalizes all gains together, so each frame's result depends on the whole list.
     */
    public static void smooth(List<FrameInfo> mWaveform) {
        double[] g = new double[mWaveform.size()];
        for (int i = 0; i < mWaveform.size(); i++) {
            g[i] = mWaveform.get(i).getGain();
        }
        double[] sg = smooth(mWaveform.size(), g);
        for (int i = 0; i < mWaveform.size(); i++) {
            mWaveform.get(i).setNormalizedGain(sg[i]);
        }
    }


    private static double[] smooth(int size, double[] data) {
        double[] sgdata = new double[size];

        if (size == 1) {
            sgdata[0] = data[0];
        } else if (size == 2) {
            sgdata[0] = data[0];
            sgdata[1] = data[1];
        } else if (size > 2) {
            // Three-point moving average in which each end is averaged with its single neighbour;
            // for example, raw gains 3, 6, 9 become 4.5, 6, 7.5.
            sgdata[0] = data[0] / 2 + data[1] / 2;
            for (int i = 1; i < size - 1; i++) {
                sgdata[i] = data[i - 1] / 3 + data[i] / 3 + data[i + 1] / 3;
            }
            sgdata[size - 1] = data[size - 2] / 2 + data[size - 1] / 2;
        }

        double maxval = 1;
        // set scale value, normalize all values
        for (int i = 0; i < size; i++) {
            if (sgdata[i] > maxval) {
                maxval = sgdata[i];
            }
        }

        // Values are scaled down only when the peak exceeds 255, so they fit the 256-bin
        // histogram; maxval starts at 1, so peaks of 1 or less leave the scale at 1.
        double scalev = 1;
        if (maxval > 255) {
            scalev = 255 / maxval;
        }
        // summarize data range
        int[] sumdata = new int[256];
        double maxIndex = 0;
        for (int i = 0; i < size; i++) {
            int iv = (int) (sgdata[i] * scalev);
            if (iv < 0) {
                iv = 0;
            }

            if (iv > 255) {
                iv = 255;
            }

            if (iv > maxIndex) {
                maxIndex = iv;
            }
            sumdata[iv]++;
        }


        // lower limit: skip the quietest 5% of the frames
        double cal_min = 0;
        int counted = 0;
        // Each step adds the frames in bin cal_min and moves up one bin, stopping once at least
        // size/20 frames are covered. For 100 frames that is 5 frames; with fewer than 20 frames
        // the loop never runs and the floor stays 0.
        while (cal_min < 255 && counted < size / 20) {
            counted += sumdata[(int) cal_min];
            cal_min++;
        }

        // upper limit: skip the loudest 1% of the frames
        double cal_max = maxIndex;
        counted = 0;
        // Moves down from the highest filled bin until size/100 frames are covered; below 100
        // frames the ceiling stays at that bin.
        while (cal_max > 2 && counted < size / 100) {
            counted += sumdata[(int) cal_max];
            cal_max--;
        }

        double[] outdata = new double[size];
        double cal_limit = cal_max - cal_min;
        for (int i = 0; i < size; i++) {
            // Maps cal_min..cal_max onto 0..1, clamps the result, then squares it. For example,
            // 100 with cal_min 10 and cal_max 200 gives 90/190 ≈ 0.474, which squares to about
            // 0.224.
            double iv = ((sgdata[i] * scalev) - cal_min) / cal_limit;
            iv = (iv < 0) ? 0 : iv;
            iv = (iv > 1) ? 1 : iv;
            outdata[i] = (iv * iv);
        }


        return outdata;
    }


    public double getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(float timestamp) {
        this.timestamp = timestamp;

    }

    public void write(FileOutputStream fos) throws IOException {
        fos.write((gain + "\n").getBytes());
    }

    public void setFrameNumber(int frame) {
        this.frame = frame;
    }

    public void setNormalizedGain(double g) {
        normalizedGain = g;
    }

    public boolean isSegmentEdge() {
        return segementEdge;
    }

    public int getFrameNumber() {
        return frame;
    }

    public void setSegmentEdge(boolean b) {
        segementEdge = b;
    }

    public void setSegmentEdge(boolean b, boolean c) {
        segementEdge = b;
        segementMajorEdge = c;
    }

    public boolean IsEdge() {
        return segementEdge;
    }

    public boolean IsMajorEdge() {
        return segementMajorEdge;
    }

    public void setInZone(boolean b) {

        inZone = b;
    }

    public boolean isInZone() {
        return inZone;
    }

    public void setSegment(int v) {
        segment = v;

    }

    public int getSegment() {
        return segment;
    }

    public void setGain(int g) {
        gain = g;
    }

    int getGain() {
        return gain;
    }

    /**
     * True only for an edge whose major flag equals the argument, so passing false selects minor
     * edges.
     */
    public boolean isSegmentEdge(boolean majorSegmentEdge) {

        return (segementEdge && segementMajorEdge == majorSegmentEdge);
    }

    public void setAverageGain(double avg) {
        averageGain = avg;
    }

    public double getAverageGain() {
        return averageGain;
    }

}
