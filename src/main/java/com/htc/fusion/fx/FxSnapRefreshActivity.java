/*
 * Starts performance logging when created, sending it to a file whose name is built from the
 * intent extras. When a runtime is given, a background thread waits that many seconds and stops
 * logging. It then writes a summary and returns the summary path and process id as the activity
 * result before finishing.
 */
package com.htc.fusion.fx;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * Activity that logs performance data for a given runtime, writes a summary
 * and then finishes with the summary file as its result.
 *
 */
public class FxSnapRefreshActivity extends FxActivity {

	 private static final String TAG = "FxSnapRefreshActivity";

	    
	    @Override
	    public void onCreate(Bundle savedInstanceState) {

	        Log.i(TAG,"onCreate()");
	        super.onCreate(savedInstanceState);

	        Intent intent = getIntent();
	        Bundle extra = intent.getExtras();
	        
	        // -1 means no timer. When extras exist but lack "runtime", Bundle.getInt gives 0, and
	        // a zero-second timer runs.
	        int duration = -1;
	        if(extra != null)			{
	        	duration = extra.getInt("runtime");
	        }
	        
	        
	        String _resultPath = "/sdcard/data/";
	        if(extra != null)			{
	        	String path = extra.getString("resultpath");
	        	if (path != null) _resultPath = path;
	        }
	        
	        if (intent.getComponent() != null)
	        {
	        	_resultPath += intent.getComponent().getClassName()+ "_";
	        }
	        
	        _resultPath += "mode"+Integer.toString(extra != null ? extra.getInt("mode") : 0)+"_";
	        
			FxPerfLog.setLoggingFile(_resultPath+"stats.txt");
			FxPerfLog.startLogging();
			// The runtime is in seconds and converted to milliseconds here; the timer thread also
			// stops logging explicitly.
			FxPerfLog.stopLoggingAtTime(duration*1000);
			
	        // no timer is started if the duration is -1
	        setTimer(duration);
	     
	    }
	    

		protected void setTimer(final int testDuration)
		{
			Log.d(TAG, "setTimer ");
			
			// Runs on a new thread, so sleeping does not block the UI thread; setResult and finish
			// are called from that thread.
			if(testDuration != -1){
			     Runnable Rn = new Runnable() {
			         public void run() {
			        	 try{
			        		 Thread.sleep(testDuration *1000);
			        	 }catch(Exception e){};
		 	        	FxPerfLog.stopLogging();
		 	        	String file = writeSummary();
		 	        	// set result
		 	        	Intent intent = new Intent();
		 	        	Bundle bundle = new Bundle();
		 	        	bundle.putInt("myPid", android.os.Process.myPid());
		 	        	bundle.putString("summaryFile", file);
		 	        	intent.putExtras(bundle);
		 	        	setResult(RESULT_OK, intent);

			 	    	  Log.d(TAG, "test Activity finish itself ");
			 	    	  finish();
			         }
			     };
	
				Thread Th1 = new Thread(Rn);
				Th1.start();
			}
		}

		
		    
	    /**
	     * Reads back the file being logged and selects five columns. Only frames whose "Graphics
	     * Draw Calls" value falls between 1 and 999 are kept. Columns and the frame filter are set
	     * before process(), and averages are read only after it.
	     */
	    public String writeSummary()
	    {
	    	ArrayList<String> columnsToAverage = new ArrayList<String>();
	    	
	 		String summaryFile = FxPerfLog.getLoggingFile();
	 		FxPerfLog.openFileForSummary(summaryFile);
	 		
	 		columnsToAverage.add("GL Device Present");
	 		columnsToAverage.add("Present to Present");
	 		
	 		// assume this has them
	 		columnsToAverage.add("Fusion Host Frame time");
	 		columnsToAverage.add("Fusion Host Update pass");
	 		columnsToAverage.add("Fusion Host Render pass");
	 		
	 		
	 		ListIterator<String> iter = columnsToAverage.listIterator();
	 		while (iter.hasNext())
	 		{
	 			String name = iter.next();
	 			FxPerfLog.addColumnToProcess(name);
	 		}
	 		
	 		FxPerfLog.includeFramesWithBoundaries("Graphics Draw Calls", 1, 999);
	 		
	 		
	 		// process to determine average + std dev.
	 		FxPerfLog.process();
	 		
	 		// write the summary file
	 		String summarySummaryFile = summaryFile+".summary";
	 		// The summary goes next to the log, named after it with ".summary" added; this path is
	 		// returned.
	 		FxPerfLog.writeSummaryFile(summarySummaryFile);
	 		
	 		// log the average values
	 		ListIterator<String> iterAgain = columnsToAverage.listIterator();
	 		StringBuilder sb = new StringBuilder();
	 		while (iterAgain.hasNext())
	 		{
	 			String name = iterAgain.next();
	 			sb.append(name);
	 			sb.append("\t avg: ");
	 			double avg = FxPerfLog.getAverage(name);
	 			sb.append(Double.toString(avg));
	 			sb.append("\t std dev: ");
	 			double stddev = FxPerfLog.getStandardDeviation(name);
	 			sb.append(Double.toString(stddev));
	 			sb.append("\n");
	 		}
	 		
	 		// One tab-separated line per column with its average and standard deviation.
	 		Log.i(TAG, sb.toString());
	 		
	 		return summarySummaryFile;
	 	 	
	    }

}
