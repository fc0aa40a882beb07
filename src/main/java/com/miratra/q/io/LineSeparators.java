package com.miratra.q.io;

import org.jetbrains.annotations.Nullable;

/**
 * Which line separators a text uses: LF, CR LF or CR alone, MIXED for several, NONE for a text
 * without line break.
 */
public enum LineSeparators {
    NONE(null),
    LF("\n"),
    CR("\r"),
    CRLF("\r\n"),
    MIXED(null);

    /**
     * The separators of the platform, as Git's native line ending.
     */
    public static final LineSeparators DEFAULT = "\r\n".equals(System.lineSeparator()) ? CRLF : LF;

    @Nullable
    private final String separator;

    LineSeparators(@Nullable String separator) {
        this.separator = separator;
    }

    /**
     * The separator to write lines with; null where the text has no single one.
     */
    @Nullable
    public String getPreferredSeparator() {
        return separator;
    }

    /**
     * The separator the text is written back with: a text without line break keeps its lines as
     * they are; null for mixed separators, which cannot be written back as one.
     */
    @Nullable
    public LineSeparator getLineSeparator() {
        return this == MIXED ? null : LineSeparator.of(separator);
    }
}
