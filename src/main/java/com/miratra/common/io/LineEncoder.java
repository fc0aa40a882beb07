package com.miratra.common.io;

import org.jetbrains.annotations.NotNull;

/**
 * Brings a line of a Git pattern file into Git's form: Windows directory separators become '/',
 * while a backslash that escapes a pattern character stays.
 */
public final class LineEncoder {

    private static final String ESCAPED = "\\#!*?[] ";

    private LineEncoder() {
    }

    @NotNull
    public static String encode(@NotNull String line) {
        final StringBuilder result = new StringBuilder(line.length());
        for (int i = 0; i < line.length(); i++) {
            final char c = line.charAt(i);
            if (c != '\\') {
                result.append(c);
            } else if (i + 1 < line.length() && ESCAPED.indexOf(line.charAt(i + 1)) >= 0) {
                result.append(c).append(line.charAt(i + 1));
                i++;
            } else {
                result.append('/');
            }
        }
        return result.toString();
    }
}
