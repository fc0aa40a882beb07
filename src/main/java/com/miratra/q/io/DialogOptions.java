package com.miratra.q.io;

/**
 * How a message dialog shows its details text.
 */
public final class DialogOptions {
    private final boolean monospaced;
    private final boolean wrapped;
    private final boolean selectable;

    /**
     * @param monospaced the details are shown in a fixed-width font
     * @param wrapped    long lines of the details wrap
     * @param selectable the details can be selected and copied
     */
    public DialogOptions(boolean monospaced, boolean wrapped, boolean selectable) {
        this.monospaced = monospaced;
        this.wrapped = wrapped;
        this.selectable = selectable;
    }

    public boolean isMonospaced() {
        return monospaced;
    }

    public boolean isWrapped() {
        return wrapped;
    }

    public boolean isSelectable() {
        return selectable;
    }
}
