/*
 * Keeps a ring of per-time-bucket winning locations and votes for the most frequent place across
 * that window. add advances the ring by the number of elapsed buckets and clusters the incoming
 * fix into the current bucket's candidates in currentLoc. collect and collectTuple then reduce the
 * ring to a best and a next-best location. Location speed is reused throughout as a vote count,
 * not a velocity, and two fixes count as the same place when their latitude difference plus
 * longitude difference is under 0.1 degrees. serialize and the SharedPreferences constructor save
 * and restore all state under keys prefixed by one name.
 */
package com.htc.zero.engine.logic.accumulator;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.location.Location;

import com.htc.zero.engine.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.regex.Pattern;

public class FastLocationRange {
    private static final Pattern SPLIT_LOCATION = Pattern.compile(";");
    /**
     * Ring size. A non-positive requested size becomes 1 with infinity set, so the ring never
     * advances and the current bucket keeps accumulating.
     */
    int lapse;
    boolean infinity;
    /**
     * Index into sums of the bucket being filled. total counts elapsed buckets and is persisted,
     * but nothing here uses it to choose the result.
     */
    int current = 0;
    int total = 0;
    /**
     * One slot per bucket holding that bucket's winning location, or null for a bucket with no
     * fixes.
     */
    ArrayList<Location> sums;
    /**
     * Candidate clusters for the current bucket, kept in descending vote order so that index 0 is
     * the bucket's winner.
     */
    ArrayList<Location> currentLoc = new ArrayList<Location>();
    Location lastLocation = null;

    public FastLocationRange(int lapse) {
        this.lapse = lapse <= 0 ? 1 : lapse;
        infinity = lapse <= 0;
        sums = new ArrayList<Location>(this.lapse);
        for (int i = 0; i < this.lapse; i++)
            sums.add(null);
    }

    public FastLocationRange(SharedPreferences prefs, String name) {
        // Delegates to the size constructor first so lapse and infinity are rebuilt (a stored
        // count of 0 means infinite), then replaces the ring and the current clusters with the
        // stored ones.
        this(prefs.getInt(name + "_count", 0));
        current = prefs.getInt(name + "_current", 0);
        total = prefs.getInt(name + "_total", 0);
        // keepNull turns empty segments into null slots, so each stored slot keeps its ring index.
        sums = readSet(prefs, name + "_sums", true);
        currentLoc = readSet(prefs, name + "_cur", false);
        lastLocation = parseLocation(prefs.getString(name + "_lastLocation", null));
    }

    private ArrayList<Location> readSet(SharedPreferences prefs, String name, boolean keepNull) {
        int index = 0;
        // The limit of -1 keeps trailing empty segments, so a ring ending in null buckets is
        // restored at its full length.
        final String[] locations_s = SPLIT_LOCATION.split(prefs.getString(name, ""), -1);
        ArrayList<Location> locations = new ArrayList<Location>(locations_s.length);
        locations.ensureCapacity(locations_s.length);
        for (String loc_s : locations_s) {
            Location loc = null;
            if (!loc_s.isEmpty()) {
                loc = parseLocation(loc_s);
            }
            if (loc != null || keepNull) {
                locations.add(index++, loc);
            }
        }
        return locations;
    }

    /**
     * Joins the entries with ';' and writes a null as an empty segment, which is the inverse of
     * readSet.
     */
    private void writeSet(Editor editor, String name, ArrayList<Location> locations) {
        StringBuilder builder = new StringBuilder(locations.size() * 10);
        for (int index = 0; index < locations.size(); index++) {
            if (index != 0)
                builder.append(';');
            Location loc = locations.get(index);
            if (loc != null) {
                builder.append(formatLocation(loc));
            }
        }
        editor.putString(name, builder.toString());
    }

    /**
     * Parses "latitude,longitude,speed" as floats into a Location with provider "x". Null or empty
     * input gives null.
     */
    private Location parseLocation(String name) {
        Location loc = null;
        if (name != null && !name.isEmpty()) {
            String[] split = name.split(",");
            loc = new Location("x");
            loc.setLatitude(Float.parseFloat(split[0]));
            loc.setLongitude(Float.parseFloat(split[1]));
            loc.setSpeed(Float.parseFloat(split[2]));
        }
        return loc;
    }

    private String formatLocation(Location loc) {
        // Locale.US forces '.' as the decimal separator, so parseLocation can read the text back
        // whatever the device locale is. %f writes six decimals.
        return loc == null ? "" : String.format(Locale.US, "%f,%f,%f", loc.getLatitude(), loc.getLongitude(), loc.getSpeed());
    }

    public void serialize(Editor editor, String name) {
        // An infinite range stores a count of 0, so the restoring constructor turns infinity back
        // on.
        editor.putInt(name + "_count", infinity ? 0 : lapse);
        editor.putInt(name + "_current", current);
        editor.putInt(name + "_total", total);
        writeSet(editor, name + "_sums", sums);
        writeSet(editor, name + "_cur", currentLoc);
        editor.putString(name + "_lastLocation", formatLocation(lastLocation));
    }

    /**
     * gap is the number of buckets elapsed since the previous call, and a negative gap changes
     * nothing and returns null. last may be null, which only advances time.
     */
    public Location add(Location last, int gap) {
        Location res = null;
        if (gap >= 0) {
            if (!infinity) {
                // Clears the slots being skipped over so that stale buckets from one lap ago stop
                // voting.
                for (int index = 0; index < gap; index++) {
                    sums.set(((current + index + 1)) % lapse, null);
                }
                if (total < lapse)
                    total += gap;
            } else
                total += gap;
            // When gap is a multiple of lapse, including 0 and every call in infinite mode, tIndex
            // equals current and the same bucket keeps collecting.
            int tIndex = (current + gap) % lapse;
            if (tIndex != current) {
                final Location mlo = currentLoc.size() > 0 ? currentLoc.get(0) : null;
                // If the new fix is still at the previous winner's place, the skipped buckets are
                // filled with that winner, treating the gap as time spent there. For example,
                // current 2 and gap 3 fill slots 3 and 4, then move to slot 5.
                if (last != null && mlo != null && distance(last, mlo)) {
                    for (int i = current + 1; i < current + gap; i++)
                        sums.set(i % lapse, mlo);
                }
                // Freezes the finished bucket's winner (or null) before moving on and starting an
                // empty candidate list.
                sums.set(current, mlo);
                current = tIndex;
                currentLoc.clear();
            }
            if (last != null) {
                boolean found = false;
                for (int j = 0; j < currentLoc.size(); j++) {
                    final Location ml = currentLoc.get(j);
                    // Every cluster within range gets a vote, not only the first, so overlapping
                    // clusters can both grow.
                    if (distance(last, ml)) {
                        ml.setSpeed(ml.getSpeed() + 1);
                        found = true;
                    }
                }
                if (!found) {
                    final Location nml = new Location(last);
                    // A new cluster starts at one vote and is appended. Existing clusters already
                    // have at least one vote, so descending order holds without sorting.
                    nml.setSpeed(1);
                    currentLoc.add(nml);
                } else {
                    Collections.sort(currentLoc, new Comparator<Location>() {
                        @Override
                        public int compare(Location object1, Location object2) {
                            // Sorts descending by vote count so that index 0 is the strongest
                            // cluster.
                            return Math.round(Math.signum(object2.getSpeed() - object1.getSpeed()));
                        }
                    });
                }
                lastLocation = last;
            }
            res = collect();
        }
        return res;
    }

    /**
     * True when the Manhattan distance in degrees is under 0.1. A null argument throws inside the
     * try and yields false.
     */
    private static boolean distance(Location o1, Location o2) {
        boolean side = false;
        try {
            side = Math.abs(o1.getLongitude() - o2.getLongitude()) + Math.abs(o1.getLatitude() - o2.getLatitude()) < 0.1;
        } catch (final NullPointerException e) {
        }
        return side;
    }

    private static double rdistance(Location o1, Location o2) { // Actually manhattan distance...
        return Math.abs(o1.getLongitude() - o2.getLongitude()) + Math.abs(o1.getLatitude() - o2.getLatitude());
    }

    public Location collect() {
        return collectTuple()._1;
    }

    /**
     * @return best location and next-best location
     */
    public Utils.Tuple2<Location, Location> collectTuple() {
        // Writes the current bucket's live winner into its slot so the in-progress bucket also
        // votes. In infinite mode the current winner is returned alone, with no next-best.
        if (currentLoc.size() > 0) {
            if (!infinity)
                sums.set(current, currentLoc.get(0));
            else
                return new Utils.Tuple2<Location, Location>(currentLoc.get(0), null);
        }
        final ArrayList<Location> results = new ArrayList<Location>();
        // Re-clusters the ring. Each non-null slot either joins the first result within range
        // (adding one vote) or starts a copied result with one vote, so the ring entries
        // themselves are not mutated.
        for (final Location ml : sums) {
            if (ml != null) {
                boolean found = false;
                for (final Location nml : results) {
                    if (distance(ml, nml)) {
                        nml.setSpeed(nml.getSpeed() + 1);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    final Location nml = new Location(ml);
                    nml.setSpeed(1);
                    results.add(nml);
                }
            }
        }
        return highestMomentumLocation(results);
    }

    /**
     * Picks the two highest vote counts, and on a tie the earlier one stays best. The best is
     * returned as a copy whose accuracy is the largest Manhattan distance from it to any
     * candidate. For example, A with 3 votes and B with 1 vote at distance 0.5 give best A with
     * accuracy 0.5 and next B. Candidates are iterated twice, so the Iterable must be re-iterable.
     */
    private Utils.Tuple2<Location, Location> highestMomentumLocation(Iterable<Location> candidates) {
        Location bestLocation = null, nextLocation = null;
        for (Location loc : candidates) {
            if (loc == null)
                continue;
            if (bestLocation == null || loc.getSpeed() > bestLocation.getSpeed()) {
                nextLocation = bestLocation;
                bestLocation = loc;
            } else if (nextLocation == null || loc.getSpeed() > nextLocation.getSpeed()) {
                nextLocation = loc;
            }
        }
        if (bestLocation == null)
            return new Utils.Tuple2<Location, Location>(null, null);
        double accuracy = 0;
        for (Location loc : candidates) {
            if (loc == null)
                continue;
            if (rdistance(bestLocation, loc) > accuracy) { // Actually manhattan distance...
                accuracy = rdistance(bestLocation, loc);
            }
        }
        final Location nl = new Location(bestLocation);
        nl.setAccuracy((float) accuracy);
        return new Utils.Tuple2<Location, Location>(nl, nextLocation);
    }

}
