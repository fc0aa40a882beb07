package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stream helpers of the Subversion editors.
 */
final class IoUtils {

    private IoUtils() {
    }

    // An IOException passes through undeclared.
    @SneakyThrows(IOException.class)
    static long copy(@NotNull InputStream in, @NotNull OutputStream out) {
        byte[] buffer = new byte[8192];
        long total = 0;
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            total += read;
        }
        return total;
    }

    // Closes quietly; a failure to close is logged only.
    static void close(@Nullable AutoCloseable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            Diagnostics.getLogger().debug("close failed: " + e.getMessage(), e);
        }
    }
}
