package com.miratra.common.io;

/**
 * The format a file was read in; it is written back in the same format.
 */
public interface FileFormat extends FileWriteFormat {
}
