/*
 * Stand-in for the recognition engine's model text sink.
 */
package com.samsung.recognitionengine;

public class UserModelStringWriter {
    String mText = "";

    public String getString() {
        return mText;
    }
}
