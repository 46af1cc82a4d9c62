package com.samsung.android.sdk.pen.util;

/**
 * Measures the running time of one call of a labelled function; {@link #stop()} hands the result to
 * {@link Profiler#addCallEvent(CallEvent)}.
 */
public class StopWatch {
    private final String mLabel;
    private final long mStartNanos;

    public StopWatch(String label) {
        mLabel = label;
        // nanoTime is monotonic, so the elapsed time holds across wall-clock changes; its absolute
        // value means nothing.
        mStartNanos = System.nanoTime();
    }

    /** Stops the watch and returns the call it measured. */
    public CallEvent stop() {
        // The start is fixed, so each call measures from construction and repeated calls give
        // growing times.
        return new CallEvent(mLabel, System.nanoTime() - mStartNanos);
    }

    /** One measured call: its label and its running time. */
    public static class CallEvent {
        final String label;
        final long elapsedNanos;

        CallEvent(String label, long elapsedNanos) {
            this.label = label;
            this.elapsedNanos = elapsedNanos;
        }
    }
}
