/*
 * Holds the per-frame list that Mp3Decoder builds and runs passes over it that set each frame's
 * edge and in-zone flags from its normalized gain. The passes use fixed 2 s windows, dips below a
 * gain of 0.05, dips below half a moving average, or strict local minima. They change the caller's
 * FrameInfo objects directly, so flags from one pass remain unless a later pass clears them.
 * findValleys and findValleys3 read the averages written by computeMovingAverage.
 */
package com.htc.zeroediting.detector.segment;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class Waveform {

	private List<FrameInfo> frames;

	public Waveform(List<FrameInfo> frames) {
		this.frames = frames;
	}

	public void save(String savePath) {
		try {
			FileOutputStream fos = new FileOutputStream(savePath);
			for (FrameInfo id : frames) {
				id.write(fos);
			}
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public List<FrameInfo> getFrames() {
		return frames;
	}

	public void findSegments() {
		double current_case = 0;
		int start = 0;
		double min = 10000;

		for (int i = 0; i < frames.size(); i++) {
			// find boundries
			FrameInfo f = frames.get(i);
			double ts = f.getTimestamp();
			// Entering a new 2 s window marks the lowest-gain frame of the previous window, and
			// the frame that opens the window becomes the new minimum.
			if (ts > (current_case + 2000)) {
				current_case = ts;
				// mark as a boundary
				frames.get(start).setSegmentEdge(true);
				min = f.getNormalizedGain();
				start = i;

			}

			// test for min
			if (f.getNormalizedGain() < min) {
				min = f.getNormalizedGain();
				start = i;
			}

			// mark in-zone or not in-zone
			f.setInZone(((int) (ts) / 2000) % 2 == 0);
		}

		// mark last one as boundary
		frames.get(start).setSegmentEdge(true);
	}

	public void findSegmentsZebra() {
		double current_case = 0;
		int start = 0;
		boolean inValley = false;
		double lastG = 1024;

		int length = frames.size();
		for (int i = 0; i < length; i++) {
			// find boundries
			FrameInfo f = frames.get(i);
			double g = f.getNormalizedGain();
			// A valley opens when the gain falls from above 0.05 to below it; a gain of exactly
			// 0.05 neither opens nor closes one.
			if (lastG > .05 && g < .05) {
				inValley = true;
				start = i;
			}

			// mark in-zone or not in-zone
			f.setInZone(((int) (f.getTimestamp()) / 2000) % 2 == 0);

			if (inValley) {
				if (g > .05) {
					// we are coming out of the valley
					int middle = (i - start) / 2 + start;
					FrameInfo f2 = frames.get(middle);
					if (f2.getTimestamp() > (current_case + 2000)) {
						f2.setSegmentEdge(true);
						current_case = f2.getTimestamp();

					}
					inValley = false;
				}

			}

			lastG = g;
		}
	}

	public void findSegmentsZone() {
		int start = 0;
		boolean inValley = false;
		double lastG = 1024;

		int length = frames.size();
		for (int i = 0; i < length; i++) {
			// find boundries
			FrameInfo f = frames.get(i);
			double g = f.getNormalizedGain();

			if (lastG > .05 && g < .05) {
				inValley = true;
				start = i;
			}

			// mark in-zone or not in-zone
			if (inValley) {
				f.setInZone(true);
			} else {
				f.setInZone(false);
			}

			if (inValley) {
				if (g > .05) {
					// we are coming out of the valley
					int middle = (i - start) / 2 + start;
					FrameInfo f2 = frames.get(middle);
					f2.setSegmentEdge(true);
					inValley = false;
				}

			}

			lastG = g;
		}
	}

	/**
	 * Return the information about Frame by given index value. If index is
	 * invalid, it will return null.
	 * 
	 * @param index
	 *            The index value
	 * @return frame information
	 */
	public FrameInfo getFrame(int index) {
		FrameInfo ret = null;
		if (frames != null) {
			if (index >= 0 && index < frames.size()) {
				ret = frames.get(index);
			}
		}
		return ret;
	}

	public void updateEdges() {
		int seg = -1;
		int length = frames.size();
		// Marks the first frame of each run of equal segment numbers as a major edge. Segments -1,
		// -1, 0, 0, 1 mark frames 2 and 4; a leading run of -1 is not marked.
		for (int i = 0; i < length; i++) {
			FrameInfo f = frames.get(i);
			int fSeg = f.getSegment();
			if (fSeg != seg) {
				seg = fSeg;
				f.setSegmentEdge(true, true);
			}
		}
	}

	public void findValleys() {
		boolean inValley = false;
		int start = 0;
		double min = 10000;
		int length = frames.size();
		for (int i = 0; i < length; i++) {
			FrameInfo f = frames.get(i);
			if (!f.IsMajorEdge()) {
				f.setSegmentEdge(false);
			}

			double g = f.getNormalizedGain();
			double peak = f.getAverageGain() * .5;

			if (inValley) {
				if (g < min) {
					min = g;
					start = i;
				}

				if (g > peak) {
					FrameInfo f2 = frames.get(start);
					f2.setInZone(true);
					f2.setSegmentEdge(true);
					inValley = false;
				}
			} else {
				if (g < peak) {
					start = i;
					inValley = true;
					min = g;
				}
			}

		}
	}

	public void findValleys3() {
		int length = frames.size();

		FrameInfo f0 = frames.get(0);
		double prevG = f0.getNormalizedGain();

		for (int i = 1; i < length; i++) {
			FrameInfo f = frames.get(i);
			double g = f.getNormalizedGain();

			if (g < prevG) {

				// The next frame with a different gain decides whether this drop is a valley
				// bottom, so a flat stretch is skipped over.
				FrameInfo topCandidate = findNextFrameWithDifferentGain(i, g);
				double topC = topCandidate.getNormalizedGain();

				if (topC > g && g < (f.getAverageGain() / 2)) {
					f.setInZone(true);
					f.setSegmentEdge(true);
				}
				i = f.getFrameNumber();
			}

			prevG = g;
		}
	}

	private FrameInfo findNextFrameWithDifferentGain(int i, double testG) {
		// Begins at the following frame, or at the last frame when i is already last, and returns
		// the last frame if no later gain differs.
		FrameInfo f = frames.get(Math.min(i + 1, frames.size() - 1));
		while (f != null && (i + 1) < frames.size()
				&& f.getNormalizedGain() == testG) {
			i++;
			f = frames.get(i);

		}
		return f;
	}

	public void findValleys2() {
		int length = frames.size();
		// Both comparisons are strict, so flat minima are never marked, and neither are the first
		// and last frames.
		for (int i = 1; i < length - 1; i++) {
			FrameInfo f = frames.get(i);

			double g = f.getNormalizedGain();
			double gMinus1 = frames.get(i - 1).getNormalizedGain();
			double gPlus1 = frames.get(i + 1).getNormalizedGain();
			if (gMinus1 > g && gPlus1 > g) {
				f.setInZone(true);
			}
		}
	}

	public void computeMovingAverage(int size) {

		int halfSize = size / 2;
		FloatWindow2 fw = new FloatWindow2(size);

		for (int i = 0; i < frames.size(); i++) {
			FrameInfo f = frames.get(i);
			fw.add((float) f.getNormalizedGain());
			// Writes the mean to the frame halfSize back from the newest one. With size 21, from
			// the 21st value on, frame i-10 gets the mean of frames i-20 to i. Frames 1 to 9 get a
			// mean over all frames so far, while frame 0 and the last halfSize frames keep 0.
			if (i > halfSize) { // discard first half
				FrameInfo f2 = frames.get(i - halfSize);
				f2.setAverageGain(fw.average());
			}
		}
	}

	public void computeMovingAverage() {
		computeMovingAverage(21);
	}

	public float getFrameCount() {
		return frames != null ? frames.size() : 0;
	}

	private int[] mGain;
	private long[] mTimeStamp;

	public int[] getGain() {
		return mGain;
	}

	public long[] getTimeStamp() {
		return mTimeStamp;
	}

	public void transformFromArrayListToArray() {
		mGain = new int[frames.size()];
		mTimeStamp = new long[frames.size()];
		for (int i = 0; i < frames.size(); i++) {
			mGain[i] = frames.get(i).getGain();
			// Timestamps are truncated to whole milliseconds.
			mTimeStamp[i] = (long) frames.get(i).getTimestamp();
		}
	}

}
