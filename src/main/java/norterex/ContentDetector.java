package norterex;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Tells binary from text content, the way Git does: content with a NUL byte among its first 8000
 * bytes is binary.
 */
public final class ContentDetector {
    private static final int PROBE_SIZE = 8000;

    private ContentDetector() {
    }

    public static boolean isBinary(@NotNull InputStream stream) throws IOException {
        final byte[] buffer = new byte[PROBE_SIZE];
        int total = 0;
        int read;
        while (total < PROBE_SIZE && (read = stream.read(buffer, total, PROBE_SIZE - total)) >= 0) {
            total += read;
        }
        return isBinary(buffer, total);
    }

    public static boolean isBinary(@NotNull byte[] bytes, int length) {
        final int end = Math.min(length, PROBE_SIZE);
        for (int i = 0; i < end; i++) {
            if (bytes[i] == 0) {
                return true;
            }
        }
        return false;
    }
}
