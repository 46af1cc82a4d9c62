package com.samsung.android.sdk.pen.document;

/**
 * A text box object.
 */
public class SpenObjectTextBox extends SpenObjectBase {
    /**
     * The constructor is private, so only this class can make a text box.
     */
    private SpenObjectTextBox() {
        super(TYPE_TEXT_BOX);
    }
}
