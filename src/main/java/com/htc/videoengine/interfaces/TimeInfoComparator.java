package com.htc.videoengine.interfaces;

import java.util.Comparator;

/**
 * Orders time info entries longest first, for the "top" dumps.
 */
class TimeInfoComparator implements Comparator<IController$AnalysisInfo$TimeInfo> {
    @Override
    public int compare(IController$AnalysisInfo$TimeInfo lhs, IController$AnalysisInfo$TimeInfo rhs) {
        return lhs.mTime == rhs.mTime ? 0 : (lhs.mTime < rhs.mTime ? 1 : -1);
    }
}
