package com.miratra.q.io;

/**
 * The file access of a command that changes files of a working tree, e.g. when it corrects their
 * line endings.
 */
public interface WorkingDirectory extends FileAccess {
}
