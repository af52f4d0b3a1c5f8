package com.soldanex.thewave;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * Starts the app under Robolectric outside the test suite: runs {@link StartAppRun}, which creates
 * the Application that the manifest names, then takes the launcher activity through its lifecycle
 * and prints what its screen shows. Started by the README's start command.
 */
public final class StartApp {
    public static void main(String[] args) {
        // JUnitCore runs the class without the suite's runner setup; each failure prints its full
        // trace.
        Result result = JUnitCore.runClasses(StartAppRun.class);
        result.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
        // The exit status is 0 only when the run succeeded, so the start command reports failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
