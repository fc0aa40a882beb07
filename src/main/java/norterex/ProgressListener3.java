package norterex;

/**
 * Receives transferred byte counts during an operation.
 */
public interface ProgressListener3 {
    /**
     * No-op listener for callers needing no progress.
     */
    public static final ProgressListener3 NONE = bytes -> {};

    public void setTransferredBytes(long transferredBytes);
}
