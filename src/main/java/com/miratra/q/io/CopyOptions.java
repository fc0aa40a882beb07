package com.miratra.q.io;

/**
 * How a file is copied onto an existing target.
 */
public enum CopyOptions {
    /** An existing target is replaced. */
    REPLACE
}
