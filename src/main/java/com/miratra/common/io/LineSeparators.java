package com.miratra.common.io;

/**
 * Which line separators a text uses.
 */
public enum LineSeparators {
    /** The text has no line separator. */
    NONE,
    LF,
    CR,
    CRLF,
    /** The text uses more than one kind of separator. */
    MIXED
}
