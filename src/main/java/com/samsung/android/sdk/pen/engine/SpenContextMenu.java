package com.samsung.android.sdk.pen.engine;

/**
 * The context menu a text box shows for a text selection.
 */
public class SpenContextMenu {
}
