/*
 * Captures the time and place that memories are judged against. The constructor fixes a reference
 * time, optionally parsed from a "millis:zone" string, derives a day number and comparison dates
 * from it, and starts network location updates that refine curLoc. getThreshold turns the
 * 100-bucket distribi histogram into a rejection threshold. cleanup must be called to stop the
 * location updates the constructor registered.
 */
package com.htc.zero.engine.providers.memfeed;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.htc.zero.engine.Settings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class MemoryContext {
	/**
	 * Bucket i stands for the value i/100 in getThreshold.
	 */
	public int[] distribi = new int[100];
	private int total = 0;
	
	public ArrayList<Long> smartPeeks = new ArrayList<Long>();
	
	public int today;
	public Calendar weekend;
	public Calendar cal;
	public Calendar a3m;
	public Calendar a6m;
	public Calendar r3w;
	public int dayy;
	public int dayw;
	public Location curLoc;
	private LocationManager locationManager;
	private long starttime; 

	private LocationListener locationListener = new LocationListener() {
		// Keeps whichever fix reports the smaller accuracy radius, so a worse later fix never
		// replaces a better one.
		public void onLocationChanged(Location location) {
			if (curLoc == null)
				curLoc = location;
			else if (location.getAccuracy() < curLoc.getAccuracy())
				curLoc = location;
			
			Log.v("ShoeBox_LGG", "Context provider use location " + curLoc);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) { }
		public void onProviderEnabled(String provider) { }
		public void onProviderDisabled(String provider) { }
	};
	private Context ctx;
	public boolean debug = false;

	public MemoryContext(Context context, String ts) {
		long timeStamp;
		TimeZone tz = TimeZone.getDefault();
		try {
			debug = true;
			// Splits at the first colon only: "1500000000000:UTC" gives a time and a zone, a bare
			// number keeps the default zone, and a null or unparsable string lands in the catch,
			// which uses the current time with debug off.
			String parts[] = ts.split(":", 2);
			if (parts.length == 1)
				timeStamp = Long.parseLong(parts[0]);
			 else if (parts.length == 2) {
				timeStamp = Long.parseLong(parts[0]);
				tz = TimeZone.getTimeZone(parts[1]);
			} else {
				throw new Exception("unknown format");
			}
		} catch (Exception e) {		
			timeStamp = System.currentTimeMillis();
			debug = false;
		}
		
		cal = Calendar.getInstance();
		cal.setTimeInMillis(timeStamp);
		// Setting the zone after the time keeps the same instant and recomputes the calendar
		// fields in that zone.
		cal.setTimeZone(tz);
		//"today"
		Calendar s1 = (Calendar) cal.clone();
		// Shifting back means hours before that offset past local midnight count toward the
		// previous day; the result is local days since the epoch times 100.
		s1.add(Calendar.HOUR_OF_DAY, -Settings.PRISM_DAY_START_SHIFT_HOUR_OF_DAY);
		long s1tm = s1.getTimeInMillis(); 
		int s1tmo = s1.getTimeZone().getOffset(s1tm);
		today = (int) ((s1tm + s1tmo) / 86400000L * 100);
		
		// "weekend"
		weekend = (Calendar) cal.clone();
		weekend.add(Calendar.DAY_OF_YEAR, -3);
		// Three days back, at hour 20 of that day, with the minutes and seconds unchanged.
		weekend.set(Calendar.HOUR_OF_DAY, 20);
		
		// three months ago
		a3m = (Calendar) cal.clone();
		a3m.add(Calendar.MONTH, -3);
		
		// six months ago
		a6m = (Calendar) cal.clone();
		a6m.add(Calendar.MONTH, -6);
		
		// three weeks ago
		r3w = (Calendar) cal.clone();
		r3w.add(Calendar.DAY_OF_YEAR, -21);
		
		
		dayy = cal.get(Calendar.DAY_OF_YEAR);
		dayw = cal.get(Calendar.DAY_OF_WEEK);
		if (Settings.DEBUG) {
			Log.i("ShoeBox_LGG", String.format(
					"current context \n"
							+ "day=%s ; weekend=%s ;\n dayw=%s", 
							cal, 
							weekend, 
							dayw
							));
		}

		ctx = context;
		// requestLocationUpdates needs a Looper on the calling thread to deliver callbacks, so one
		// is prepared for threads that lack one.
		if (Looper.myLooper() == null)
			Looper.prepare();
		locationManager = (LocationManager) ctx
				.getSystemService(Context.LOCATION_SERVICE);
		starttime = System.currentTimeMillis();
		Log.v("ShoeBox_LGG",
						"Registering for Network provider location update");
		locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER
						, 0, 0,	locationListener);
		
		
		// start from the more accurate of the last known locations
		Location curLocgps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location curLocnet = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		
		if (curLocgps != null)
			curLoc = curLocgps;
		
		if (curLocnet != null) {
			if (curLoc == null)
				curLoc = curLocnet;
			else if (curLocnet.getAccuracy() < curLoc.getAccuracy())
				curLoc = curLocnet;
		}
		
		if (Settings.DEBUG)
			Log.i("ShoeBox_LGG", "Context provider use location " + curLoc);
	}

	public float getThreshold() {
		float rt = Settings.REJECT_THRESHOLD_F;
		if (!Settings.REJECT_THRESHOLD_PERCENT_ENABLED) {				
			rt = Settings.REJECT_THRESHOLD_F;
			if (Settings.DEBUG)
				Log.i("ShoeBox_LGG", String.format("getThreshold(noPercent)=> %s", rt));

		} else {
			// The total field is recomputed on each percentage-mode call.
			total = 0;
			for (int d : distribi)
				total += d;
			int max = Math.max(Settings.REJECT_THRESHOLD_MIN_EVENT_TARGET,
					(int) (total * Settings.REJECT_THRESHOLD_PERCENT_F));
			int sum = 0;
			int i = 99;
			// walk down from the top bucket until max events are covered
			for (i=99; i >= 0 && sum < max; i--) {
				sum += distribi[i];
			}			
			rt = Math.max(Settings.REJECT_THRESHOLD_F, i/100f);

			if (Settings.DEBUG)
				Log.i("ShoeBox_LGG", 
						String.format("getThreshold(%s)=> max=%s(%s%%) ==%s", 
							total, max, Settings.REJECT_THRESHOLD_PERCENT_F*100, rt));			
		}
		return rt;
	}

	public void cleanup() {
		long now = System.currentTimeMillis();
		Log.v("ShoeBox_LGG",
				"UN-Registering for Network provider location update (on for "
						+ (now - starttime) + "ms)");
		locationManager.removeUpdates(locationListener);
	}
	
	/**
	 * Gives the same day number as the constructor's today, but for the current time in the
	 * default zone and without the day-start shift; e.g. two days after the epoch in UTC gives
	 * 200.
	 */
	public static int getToday() {
		Calendar c = Calendar.getInstance();
		long timeStamp = c.getTimeInMillis();
		TimeZone tz = c.getTimeZone();
		int tzOffset = tz.getOffset(timeStamp);
		return (int) ((timeStamp + tzOffset) / 86400000L * 100);
	}	
	
	/**
	 * Uses the default zone's offset at the given instant, not the zone parsed by the constructor.
	 */
	public static int getTodayFromTime(long timeStamp) {
		Calendar c = Calendar.getInstance();
		TimeZone tz = c.getTimeZone();
		int tzOffset = tz.getOffset(timeStamp);
		return (int) ((timeStamp + tzOffset) / 86400000L * 100);
	}
}
