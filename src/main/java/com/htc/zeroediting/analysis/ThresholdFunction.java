/*
 * Builds an adaptive threshold in which each output is the mean of novelty over a window of about
 * historySize values centered on that index, clipped at the list ends, then times multiplier.
 */
package com.htc.zeroediting.analysis;

import java.util.ArrayList;
import java.util.List;

public class ThresholdFunction {
	
	private final int historySize;
	private final float multiplier;
	
	
	public ThresholdFunction(int historySize, float multiplier) {
		this.historySize = historySize;
		this.multiplier = multiplier;
	}
	
	
	public List<Float> calculate(List<Float> novelty) {
		List<Float> result = new ArrayList<Float>(novelty.size());
		
		for (int i = 0; i < novelty.size(); i++) {
			int start = Math.max(0, i - historySize / 2);
			int end = Math.min(novelty.size() - 1, i + historySize / 2);
			float mean = 0;
			for (int j = start; j <= end; j++)
				mean += novelty.get(j);
			// Divides by the clipped window's count; in a long list with historySize 10, index 2
			// averages indices 0 to 7, eight values.
			result.add(mean / (end - start + 1) * multiplier);
		}
		
		return result;
	}
	
	
}
