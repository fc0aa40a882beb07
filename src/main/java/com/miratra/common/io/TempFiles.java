package com.miratra.common.io;

/**
 * The temporary files of {@link com.miratra.util.io.TempFiles}, under the name some commands use.
 */
public class TempFiles extends com.miratra.util.io.TempFiles {
}
