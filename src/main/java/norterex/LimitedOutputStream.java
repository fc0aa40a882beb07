/*
 * Forwards bytes to a wrapped stream until a byte limit is crossed, then silently drops every
 * later write, and reports through isExceeded whether the limit was passed. The write that crosses
 * the limit still reaches the wrapped stream in full, because the flag is set only afterwards.
 */
package norterex;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

class LimitedOutputStream extends FilterOutputStream implements ProgressMonitor {
    private final int limit;
    private long written;
    /**
     * volatile, so a thread polling isExceeded sees the flag once a writer has set it.
     */
    private volatile boolean exceeded;

    public LimitedOutputStream(OutputStream next, int limit) {
        super(next);
        this.limit = limit;
    }

    @Override
    public boolean isExceeded() {
        return exceeded;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        // N/A
    }

    @Override
    public void write(int b) throws IOException {
        if (exceeded) {
            return;
        }
        super.write(b);
        checkLimit(1);
        written++;
    }

    @Override
    public void write(@NotNull byte[] buffer, int off, int len) throws IOException {
        if (exceeded) {
            return;
        }
        // Writes to out directly, because FilterOutputStream's array write would route each byte
        // through write(int) and count it a second time.
        out.write(buffer, off, len);
        checkLimit(len);
        written += len;
    }

    @Override
    public void write(@NotNull byte[] b) throws IOException {
        if (exceeded) {
            return;
        }
        out.write(b);
        int len = b.length;
        checkLimit(len);
        written += len;
    }

    private void checkLimit(int len) {
        // Limit 10, written 8, a 3-byte write: 11 > 10 sets the flag after all 3 bytes were
        // forwarded.
        if (written + len > limit) {
            exceeded = true;
        }
    }
}
