package norterex;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The read/write lock shared by all nodes of one settings tree.
 */
public final class SettingsLock {
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public void readLock() {
        lock.readLock().lock();
    }

    public void readUnlock() {
        lock.readLock().unlock();
    }

    public void writeLock() {
        lock.writeLock().lock();
    }

    public void writeUnlock() {
        lock.writeLock().unlock();
    }

    /** Requires that the current thread holds the read or the write lock. */
    public void checkReadable() {
        if (lock.getReadHoldCount() == 0 && !lock.isWriteLockedByCurrentThread()) {
            throw new IllegalStateException("The settings are read without holding their lock");
        }
    }
}
