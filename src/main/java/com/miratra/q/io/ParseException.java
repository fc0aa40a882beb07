package com.miratra.q.io;

import org.jetbrains.annotations.NotNull;

/**
 * Text read from a file or another process does not have the expected form.
 */
public class ParseException extends Exception {

    public ParseException(@NotNull String message) {
        super(message);
    }

    public ParseException(@NotNull String message, @NotNull Throwable cause) {
        super(message, cause);
    }
}
