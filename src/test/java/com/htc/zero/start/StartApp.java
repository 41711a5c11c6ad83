/*
 * Runs LaunchScenario through JUnitCore from a main method. It prints each failure's header and
 * stack trace, then one line with OK or FAILED and the elapsed time, and exits with a status that
 * scripts can test.
 */
package com.htc.zero.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Command-line entry point: boots Robolectric, launches the app, writes a screenshot. */
public final class StartApp {
    private StartApp() {}

    public static void main(String[] args) {
        long start = System.nanoTime();
        Result result = new JUnitCore().run(LaunchScenario.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTestHeader());
            System.err.println(failure.getTrace());
        }
        System.out.printf("StartApp: %s in %.1f s%n",
                result.wasSuccessful() ? "OK" : "FAILED", (System.nanoTime() - start) / 1e9);
        // A run of zero tests also exits with 1, so an empty run is not reported as success.
        System.exit(result.wasSuccessful() && result.getRunCount() > 0 ? 0 : 1);
    }
}
