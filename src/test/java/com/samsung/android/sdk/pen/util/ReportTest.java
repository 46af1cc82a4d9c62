/*
 * Checks the text that Report.report builds from the shared Profiler singleton. Three "beta"
 * calls, each timed by a StopWatch over a 2 ms sleep, and one "alpha" call are recorded. The test
 * then finds each function's line, with alpha ahead of beta, and parses beta's total and average
 * times. The profiler is cleared before and after because the singleton outlives the test.
 */
package com.samsung.android.sdk.pen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ReportTest {
    @Test
    public void reportGivesCountsOfCallsRecordedThroughStopWatch() throws Exception {
        Profiler profiler = Profiler.getInstance();
        profiler.clear();
        for (int i = 0; i < 3; i++) {
            StopWatch watch = new StopWatch("beta");
            // Each beta call lasts at least 2 ms, so the three together must total at least 6 ms.
            Thread.sleep(2);
            profiler.addCallEvent(watch.stop());
        }
        profiler.addCallEvent(new StopWatch("alpha").stop());

        String report = Report.report();

        int alpha = report.indexOf("Function name : alpha, Call number : 1\n");
        int beta = report.indexOf("Function name : beta, Call number : 3\n");
        // The whole report is the failure message; beta must come after alpha.
        assertTrue(report, alpha >= 0 && beta > alpha);
        String betaBlock = report.substring(beta);
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("Total running time : (\\d+) ms.*\nAverage running time : (\\d+) ms").matcher(betaBlock);
        assertTrue(betaBlock, m.find());
        long total = Long.parseLong(m.group(1));
        assertTrue("three calls of at least 2 ms: " + total, total >= 6);
        // The average is the total divided by 3 with integer division: a total of 7 gives 2.
        assertEquals(total / 3, Long.parseLong(m.group(2)));
        profiler.clear();
        // An empty profiler produces an empty report.
        assertEquals("", Report.report());
    }
}
