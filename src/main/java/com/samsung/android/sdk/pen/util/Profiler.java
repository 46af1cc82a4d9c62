package com.samsung.android.sdk.pen.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Counts the calls and the total running time of each profiled function, by label. */
public class Profiler {
    private static final Profiler sInstance = new Profiler();

    /**
     * The LinkedHashMap keeps labels in the order first seen until Sort. Labels first seen after a
     * Sort are appended at the end.
     */
    private Map<String, Accumulation> mAccumulations = new LinkedHashMap<>();

    public static Profiler getInstance() {
        return sInstance;
    }

    public synchronized void addCallEvent(StopWatch.CallEvent event) {
        Accumulation accumulation = mAccumulations.get(event.label);
        if (accumulation == null) {
            accumulation = new Accumulation();
            mAccumulations.put(event.label, accumulation);
        }
        accumulation.mCallNumber++;
        // The counters change only under this Profiler's lock.
        accumulation.mRunningNanos += event.elapsedNanos;
    }

    public synchronized void clear() {
        mAccumulations.clear();
    }

    /** Orders the entries by label, the order {@link #iterator()} then gives. */
    public synchronized void Sort() {
        List<Map.Entry<String, Accumulation>> entries = new ArrayList<>(mAccumulations.entrySet());
        // Natural String order is case-sensitive, so "Zoom" sorts before "draw".
        Collections.sort(entries, Map.Entry.comparingByKey());
        Map<String, Accumulation> sorted = new LinkedHashMap<>();
        for (Map.Entry<String, Accumulation> entry : entries) {
            sorted.put(entry.getKey(), entry.getValue());
        }
        mAccumulations = sorted;
    }

    public synchronized Iterator<Map.Entry<String, Accumulation>> iterator() {
        // This returns a copy of the entries, so callers may iterate while events arrive. The
        // Accumulation values are shared and keep counting.
        return new ArrayList<>(mAccumulations.entrySet()).iterator();
    }

    /** The calls counted for one label and their total running time. */
    public static class Accumulation {
        private long mCallNumber;
        private long mRunningNanos;

        public long getCallNumber() {
            return mCallNumber;
        }

        /** The total running time in milliseconds. */
        public long getAccumulatedRunningTime() {
            // Integer division truncates, so 1,999,999 ns reads as 1 ms.
            return mRunningNanos / 1000000L;
        }
    }
}
