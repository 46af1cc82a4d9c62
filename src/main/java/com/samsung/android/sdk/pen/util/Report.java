/*
 * Builds a text report from the Profiler singleton. It sorts the profiler first, then walks its
 * entries in iteration order. For each function name it appends the call count, the total
 * accumulated time and the average time per call, each shown in milliseconds, whole seconds and
 * whole minutes.
 */
package com.samsung.android.sdk.pen.util;

import java.util.Iterator;
import java.util.Map;

public class Report {
    public static String report() {
        String log = "";
        // sort profiler for print
        Profiler.getInstance().Sort();
        // print report
        String REPORT_FORMAT = "";
        Iterator<Map.Entry<String, Profiler.Accumulation>> prof = Profiler.getInstance().iterator();
        while (prof.hasNext())
        {
            Map.Entry<String, Profiler.Accumulation> nextEntry = prof.next();
            String strFuncName = nextEntry.getKey();
            long callNumber = nextEntry.getValue().getCallNumber();
            long accumulationTime = nextEntry.getValue().getAccumulatedRunningTime();

            REPORT_FORMAT = "Function name : %s, Call number : %,d\n";
            log = log + String.format(REPORT_FORMAT, strFuncName, callNumber);
            REPORT_FORMAT = "Total running time : %,d ms, %,d seconds, %,d min \n";
            // Seconds and minutes are truncated, and %,d adds grouping separators; e.g. 125000 ms
            // prints as 125,000 ms, 125 seconds, 2 min.
            log = log + String.format(REPORT_FORMAT, accumulationTime, accumulationTime / 1000, (accumulationTime / 1000) / 60);
            REPORT_FORMAT = "Average running time : %,d ms , %,d seconds, %,d min\n\n";
            // The average uses long division by the call count; e.g. 2500 ms over 2 calls gives
            // 1250 ms, 1 second, 0 min.
            log = log + String.format(REPORT_FORMAT, accumulationTime / callNumber, (accumulationTime / callNumber) / 1000,
                    (accumulationTime / callNumber) / 1000 / 60);
        }
        return log ;
    }
}
