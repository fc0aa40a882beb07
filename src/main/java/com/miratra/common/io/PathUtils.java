package com.miratra.common.io;

/**
 * The path helpers of {@link com.miratra.q.io.PathUtils}, under the name some callers use.
 */
public final class PathUtils extends com.miratra.q.io.PathUtils {

    private PathUtils() {
    }
}
