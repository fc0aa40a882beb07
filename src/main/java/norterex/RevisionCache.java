package norterex;

/**
 * Counts what a fetch has received: files, bytes, and the last revision stored.
 */
public class RevisionCache {

    private long fileCount;
    private long receivedBytes;
    // Bytes of the file being received that were already counted.
    private long currentFileBytes;
    private long lastRevision = -1;

    public synchronized void startFile() {
        fileCount++;
        currentFileBytes = 0;
    }

    public synchronized long count() {
        return fileCount;
    }

    public synchronized long getReceivedBytes() {
        return receivedBytes;
    }

    /**
     * Takes the current size of the file being received; returns the bytes added since the last
     * update.
     */
    public synchronized long updateReceivedBytes(long currentSize) {
        long delta = currentSize - currentFileBytes;
        currentFileBytes = currentSize;
        receivedBytes += delta;
        return delta;
    }

    /**
     * The file is complete with the given size.
     */
    public synchronized void commitReceivedBytes(long size) {
        receivedBytes += size - currentFileBytes;
        currentFileBytes = 0;
    }

    public synchronized long getLastRevision() {
        return lastRevision;
    }

    public synchronized void setLastRevision(long revision) {
        lastRevision = revision;
    }
}
