package com.miratra.common.io;

import org.jetbrains.annotations.NotNull;

/**
 * The line separators found in a text: one kind, several kinds, or none.
 */
public enum LineEnding {
    LF("LF"),
    CRLF("CRLF"),
    CR("CR"),
    /** Different separators in the same text. */
    MIXED("Mixed"),
    /** A text of one line without separator. */
    NONE("None");

    @NotNull
    private final String label;

    LineEnding(@NotNull String label) {
        this.label = label;
    }

    /**
     * The separators of a text: NONE without any, MIXED for several kinds.
     */
    @NotNull
    public static LineEnding detect(@NotNull CharSequence text) {
        LineEnding found = NONE;
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            final LineEnding current;
            if (c == '\r') {
                if (i + 1 < text.length() && text.charAt(i + 1) == '\n') {
                    current = CRLF;
                    i++;
                } else {
                    current = CR;
                }
            } else if (c == '\n') {
                current = LF;
            } else {
                continue;
            }
            if (found == NONE) {
                found = current;
            } else if (found != current) {
                return MIXED;
            }
        }
        return found;
    }

    @Override
    public String toString() {
        return label;
    }
}
