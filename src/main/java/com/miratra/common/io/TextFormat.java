package com.miratra.common.io;

import org.jetbrains.annotations.Nullable;

/**
 * How a document's text is laid out when it is written: the line separator put between lines,
 * or null to keep the separators the document already has.
 */
public class TextFormat {
    /** Keeps each line's own separator. */
    public static final TextFormat DEFAULT = new TextFormat(null);

    @Nullable
    private final String lineSeparator;

    public TextFormat(@Nullable String lineSeparator) {
        this.lineSeparator = lineSeparator;
    }

    @Nullable
    public String getLineSeparator() {
        return lineSeparator;
    }
}
