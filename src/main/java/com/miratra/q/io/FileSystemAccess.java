package com.miratra.q.io;

/**
 * Access to the local file system that repository environments read and write through.
 */
public interface FileSystemAccess extends WorkDir, WorkingDirectory {
}
