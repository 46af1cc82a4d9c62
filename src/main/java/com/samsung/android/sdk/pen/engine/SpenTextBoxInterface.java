package com.samsung.android.sdk.pen.engine;

import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;

/**
 * This interface is package-private, so only types in this package can use or implement it. Its
 * constants are implicitly public static final and are inlined into callers at compile time, so
 * changing them requires recompiling those callers.
 */
interface SpenTextBoxInterface {
    /**
     * Default SpenTextBox Left Margin.
     */
    int DEFAULT_BORDER_LEFT_MARGIN = 3;

    /**
     * Special mode of a maximum text limit. In this mode, the length of text is unlimited.
     */
    int TEXT_INPUT_UNLIMITED = -1;

    /**
     * A nested interface is implicitly static, so implementers need no enclosing instance.
     */
    interface ActionListener
    {
        /**
         * Called when the selection area of the text is changed in the SpenTextBox.
         */
        boolean onSelectionChanged(int srcText, int ObjststringText);

        void onMoreButtonDown(SpenObjectTextBox textBox);

        void onFocusChanged(boolean focus);

        void onSettingTextInfoChanged(SpenSettingTextInfo text_info);
    }

    /**
     * Show IME(Input Method Editor)<br/>
     * This is an IME for a Text Box.<br/>
     */
    void showSoftInput();

    /**
     * Hide IME(Input Method Editor).<br/>
     * This is an IME for a Text Box.<br/>
     */
    void hideSoftInput();

    /**
     * Set whether editing the text in Text Box is enabled or not.<br/>
     * @param editable
     * <ul>
     * <li>true: The text can be modified.</li>
     * <li>false: The text cannot be modified.</li>
     * </ul>
     */
    void setEditable(boolean editable);
    /**
     * Return whether the text in Text Box can be modified or not.<br/>
     * @return
     * true: The text can be modified.<br/>
     * false: The text cannot be modified.<br/>
     */
    boolean isEditable();

    void appendText(String strText);
    
    void removeText();
    
    void setTextCursorPosition(int cursorPosition);
    int getTextCursorPosition();

    /**
     * Paired with getText and appendText. Implementers decide how the cursor position and text
     * limit apply to replaced text.
     */
    void setText(String strText);
    String getText(boolean isShaped);

    /**
     * Set the maximum text limit.
     * @param limitLength
     * - If limitLength value is less than 0, the text is unlimited.
     */
    void setTextLimit(int limitLength);

    /**
     * Return the maximum text limit.
     * @return
     * TEXT_INPUT_UNLIMITED : means that there is no limit.
     */
    int getTextLimit();

    /**
     * Set the range of margin.<br/>
     * @param left Left Margin
     * @param top Top Margin
     * @param right Right Margin
     * @param bottom Bottom Margin
     */
    void setMargin(int left, int top, int right, int bottom);

    void fit(boolean enable);

    /**
     * Takes the same pair of parameters as ActionListener.onSelectionChanged.
     */
    void setSelection(int srcText, int ObjststringText);
    
    void selectAllText();
    
    boolean isSelectByKey();

    /**
     * Set a text selection ContextMenu<br/>
     * @param pContextMenu a ContextMenu object.
     */
    void setTextSelectionContextMenu(SpenContextMenu pContextMenu);
    /**
     * Set the information SpenSettingTextInfo to provide for the property information of SpenObjectTextBox objects.<br/>
     * The selected text of a SpenObjectTextBox is marked with Color, BackgroundColor, Bold,
     * Italic and UnderLine settings.<br/>
     * @param text_info
     */
    void setTextSettingInfo(SpenSettingTextInfo text_info);
    /**
     * Return the current SpenSettingTextInfo information for Text.<br/>
     * @return If the text is selected, this function returns the selected text's information.
     * If the text is not selected, this function returns the current SpenSettingTextInfo
     * information for Text.
     */
    SpenSettingTextInfo getTextSettingInfo();
}
