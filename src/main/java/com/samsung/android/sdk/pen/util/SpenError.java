package com.samsung.android.sdk.pen.util;

/**
 * The last error code recorded by the SDK's native code, and the unchecked exception that reports
 * it. Nothing in this build writes sLastError, so getError returns 0.
 */
public class SpenError {
    private static final int E_ALREADY_CLOSED = 3;
    private static final int E_INVALID_STATE = 4;
    private static final int E_OUT_OF_RANGE = 6;
    private static final int E_INVALID_ARG = 7;
    private static final int E_UNSUPPORTED_OPERATION = 9;

    /**
     * volatile lets a reading thread see the latest value without locking.
     */
    private static volatile int sLastError = 0;

    public static int getError() {
        return sLastError;
    }

    /**
     * Always throws: the exception type is chosen by the error code and carries the message.
     */
    public static void ThrowUncheckedException(int errorCode, String message) {
        // For code 7 and the message "bad size", the text is "bad size (error 7)".
        String text = message + " (error " + errorCode + ")";
        switch (errorCode) {
            case E_ALREADY_CLOSED:
            case E_INVALID_STATE:
                throw new IllegalStateException(text);
            case E_OUT_OF_RANGE:
                throw new IndexOutOfBoundsException(text);
            case E_INVALID_ARG:
                throw new IllegalArgumentException(text);
            case E_UNSUPPORTED_OPERATION:
                throw new UnsupportedOperationException(text);
            // Any other code, 0 included, gives a plain RuntimeException.
            default:
                throw new RuntimeException(text);
        }
    }
}
