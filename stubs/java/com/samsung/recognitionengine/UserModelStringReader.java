/*
 * Stand-in for the recognition engine's model text source.
 */
package com.samsung.recognitionengine;

public class UserModelStringReader {
    final String mText;

    public UserModelStringReader(String text) {
        mText = text;
    }
}
