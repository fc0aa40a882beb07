/*
 * Holds three flags that are fixed in the constructor and only read afterwards: fixed-width font,
 * line wrapping and whether the text can be edited.
 */
package com.miratra.q.io;

/**
 * How a text area of a dialog shows its text.
 */
public final class TextOptions {

    private final boolean monospaced;
    private final boolean wrapped;
    private final boolean editable;

    public TextOptions(boolean monospaced, boolean wrapped, boolean editable) {
        this.monospaced = monospaced;
        this.wrapped = wrapped;
        this.editable = editable;
    }

    public boolean isMonospaced() {
        return monospaced;
    }

    public boolean isWrapped() {
        return wrapped;
    }

    public boolean isEditable() {
        return editable;
    }
}
