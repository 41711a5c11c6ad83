/*
 * Holds the output of ImageProcessing's native detectFaces and freakDescriptor calls: a result
 * string, cloned descriptor and coordinate arrays, and a corner count. Every setter overwrites
 * resStr, and the array setters need a non-null pDesc but accept a null pCoord.
 */
package com.htc.zero.engine.jni;

public class DetectResult{

	public String resStr;
	public byte[] pDescriptors;
	public byte[] pDescriptorsCoord;
	public int cornerCount;
	
	public void setDetectResult(String minRect){
		resStr = minRect;
	}
	
	public void setDetectResult(String minRect, byte[] pDesc, byte[] pCoord, int cornerCnt){
		resStr = minRect;
		pDescriptors = pDesc.clone();
		if(pCoord == null)
			pDescriptorsCoord = null;
		else
			pDescriptorsCoord = pCoord.clone();
		cornerCount = cornerCnt;
	}
	
	public void setDetectResult(String minRect, byte[] pDesc, byte[] pCoord){
		resStr = minRect;
		pDescriptors = pDesc.clone();
		if(pCoord == null)
			pDescriptorsCoord = null;
		else
			pDescriptorsCoord = pCoord.clone();
		// With no count given, the corner count is the descriptor length divided by 128, so 1280
		// bytes gives 10.
		cornerCount = pDesc.length / 128;
	}
	
	public void setDetectResult(byte[] pDesc, byte[] pCoord){
		resStr = null;
		pDescriptors = pDesc.clone();
		if(pCoord == null)
			pDescriptorsCoord = null;
		else
			pDescriptorsCoord = pCoord.clone();
		cornerCount = pDesc.length / 128;
	}
}
