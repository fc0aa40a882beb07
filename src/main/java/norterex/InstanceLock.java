package norterex;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The lock that makes a process the single running instance. It is an operating system lock on
 * a file, so it goes away with the process even when the file stays behind.
 */
public final class InstanceLock {

    private static final int RETRIES = 10;
    private static final long RETRY_DELAY_MS = 200;

    private final Path file;
    @Nullable
    private FileChannel channel;
    @Nullable
    private FileLock lock;

    public InstanceLock(@NotNull Path file) {
        this.file = file;
    }

    /**
     * Takes the lock if it is free. With retry the attempt is repeated for about two seconds,
     * which lets an instance that is just ending release it.
     */
    public synchronized boolean tryLock(boolean createDirectories, boolean retry) {
        int attempts = retry ? RETRIES : 1;
        for (int i = 0; i < attempts; i++) {
            if (acquire(createDirectories, false)) {
                return true;
            }
            if (i + 1 < attempts) {
                try {
                    Thread.sleep(RETRY_DELAY_MS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Waits until the lock is free and takes it.
     */
    public synchronized boolean lock(boolean createDirectories) {
        return acquire(createDirectories, true);
    }

    public synchronized void release() {
        try {
            if (lock != null) {
                lock.release();
            }
            if (channel != null) {
                channel.close();
            }
        } catch (IOException e) {
            LogFactory.get("norterex.instance").warn("releasing the instance lock failed", e);
        }
        lock = null;
        channel = null;
    }

    private boolean acquire(boolean createDirectories, boolean wait) {
        if (lock != null) {
            return true;
        }
        try {
            if (createDirectories && file.getParent() != null) {
                Files.createDirectories(file.getParent());
            }
            FileChannel newChannel = FileChannel.open(file, StandardOpenOption.CREATE, StandardOpenOption.WRITE);
            FileLock newLock;
            try {
                newLock = wait ? newChannel.lock() : newChannel.tryLock();
            } catch (IOException | OverlappingFileLockException e) {
                newChannel.close();
                return false;
            }
            if (newLock == null) {
                newChannel.close();
                return false;
            }
            channel = newChannel;
            lock = newLock;
            return true;
        } catch (IOException | OverlappingFileLockException e) {
            return false;
        }
    }
}
