/*
 * Receives a transferred byte count; NONE ignores every update.
 */
package norterex;

public interface TransferredBytesListener {
    public static final TransferredBytesListener NONE = bytes -> {};

    public void setTransferredBytes(long transferredBytes);
}
