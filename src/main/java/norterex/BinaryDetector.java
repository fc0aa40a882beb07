package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Tells text files from binary ones by their first bytes. Like Git, a NUL byte makes a file
 * binary; unless Git-compatible, so do many other control characters.
 */
public final class BinaryDetector {
    private final int limit;
    private final boolean gitCompatible;

    /** Only the first limit bytes are looked at. */
    public BinaryDetector(int limit, boolean gitCompatible) {
        this.limit = limit;
        this.gitCompatible = gitCompatible;
    }

    public BinaryDetector(int limit) {
        this(limit, false);
    }

    public boolean isBinary(@NotNull byte[] data, int length) {
        final int end = Math.min(Math.min(length, data.length), limit);
        int controls = 0;
        for (int i = 0; i < end; i++) {
            final int b = data[i] & 0xff;
            if (b == 0) {
                return true;
            }
            if (b < 0x20 && b != '\t' && b != '\n' && b != '\r' && b != '\f' && b != 0x1b && b != 0x08) {
                controls++;
            }
        }
        // More than one control character in thirty counts as binary.
        return !gitCompatible && end > 0 && controls * 30 > end;
    }
}
