package com.miratra.q.io;

/**
 * The file access of a command that works on a working tree, e.g. for the temporary files it
 * hands to Git.
 */
public interface WorkDir extends FileAccess {
}
