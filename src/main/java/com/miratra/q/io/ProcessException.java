package com.miratra.q.io;

import org.jetbrains.annotations.Nullable;

/**
 * A process could not be started or run.
 */
public class ProcessException extends Exception {

    public ProcessException(@Nullable String message) {
        super(message);
    }

    public ProcessException(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
    }
}
