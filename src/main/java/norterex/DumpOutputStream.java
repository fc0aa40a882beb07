/*
 * Forwards every write to the wrapped stream and logs each chunk as hex together with its offset.
 * On close it logs one line with the total byte count. The field written counts the bytes passed
 * on so far and is the offset of the next chunk.
 */
package norterex;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Passes content on and logs it, for diagnosing one file of a fetch.
 */
final class DumpOutputStream extends FilterOutputStream {

    private final String path;
    private final long revision;
    private final JdkLogger logger;
    private long written;

    DumpOutputStream(@NotNull OutputStream out, @NotNull String path, long revision, @NotNull JdkLogger logger) {
        super(out);
        this.path = path;
        this.revision = revision;
        this.logger = logger;
    }

    @Override
    public void write(int b) throws IOException {
        // A single byte goes through the array form, so it is logged the same way. The array form
        // writes to out directly, so the two methods never call each other in a loop.
        write(new byte[]{(byte) b}, 0, 1);
    }

    @Override
    public void write(@NotNull byte[] b, int off, int len) throws IOException {
        // The write comes first, so a failing write throws before anything is logged or counted.
        // Example: writes of 4 and then 2 bytes log offsets 0 and 4, and close reports 6.
        out.write(b, off, len);
        logger.info("Content of " + path + " near r" + revision + " at " + written + ": "
                + StringHelpers.toHexString(java.util.Arrays.copyOfRange(b, off, off + len), true, true));
        written += len;
    }

    @Override
    public void close() throws IOException {
        logger.info("Content of " + path + " near r" + revision + " ends after " + written + " bytes");
        // The summary is logged before super.close flushes and closes the wrapped stream.
        super.close();
    }
}
