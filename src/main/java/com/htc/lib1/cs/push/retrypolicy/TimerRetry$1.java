package com.htc.lib1.cs.push.retrypolicy;

/*package*/class TimerRetry$1 {
}
