/*
 * Builds Watchers on the default file system's WatchService. create registers every directory
 * below the root that the filter does not exclude, then starts a daemon thread that takes
 * signalled keys and turns each event into a callback with a ChangeKind. Directories created later
 * are registered from that thread as their creation events arrive. The returned Watcher only
 * closes the service, which makes the pending take throw and so ends the thread.
 */
package norterex;

import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.nio.file.attribute.BasicFileAttributes;

import org.jetbrains.annotations.NotNull;

/**
 * Builds file system watchers on the platform's watch service.
 */
public final class WatcherFactory {

    /**
     * No instances; only the static methods are used.
     */
    private WatcherFactory() {
    }

    /**
     * Watches the tree below the root, leaving out the directories the filter excludes, and tells
     * the callback about every change on a daemon thread.
     */
    @NotNull
    public static Watcher create(@NotNull Path root, @NotNull PathFilter filter, @NotNull WatchCallback callback) throws IOException {
        WatchService service = FileSystems.getDefault().newWatchService();
        // If registration fails, the service is closed before the exception is rethrown, and a
        // failure of that close is attached to it as suppressed.
        try {
            register(service, root, root, filter);
        } catch (IOException e) {
            try {
                service.close();
            } catch (IOException suppressed) {
                e.addSuppressed(suppressed);
            }
            throw e;
        }
        Thread thread = new Thread(() -> run(service, root, filter, callback), "Watcher " + root);
        // A daemon thread does not keep the JVM running after the other threads end.
        thread.setDaemon(true);
        thread.start();
        // The Watcher is a lambda for its single close method; closing the service makes take in
        // run throw ClosedWatchServiceException, which ends the loop.
        return () -> {
            try {
                service.close();
            } catch (IOException ignored) {
                // already closed
            }
        };
    }

    private static void register(@NotNull WatchService service, @NotNull Path root, @NotNull Path dir, @NotNull PathFilter filter) throws IOException {
        Files.walkFileTree(dir, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult preVisitDirectory(Path child, BasicFileAttributes attrs) throws IOException {
                // The root itself is always registered; any other directory is checked by its
                // root-relative path with forward slashes, e.g. root/a/b becomes "a/b", and an
                // excluded one is skipped together with its whole subtree.
                if (!child.equals(root) && filter.excludes(null, root.relativize(child).toString().replace('\\', '/'), true)) {
                    return FileVisitResult.SKIP_SUBTREE;
                }
                child.register(service, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_DELETE,
                               StandardWatchEventKinds.ENTRY_MODIFY);
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFileFailed(Path file, IOException exc) {
                // An entry that cannot be read is passed over instead of aborting the whole walk.
                return FileVisitResult.CONTINUE;
            }
        });
    }

    private static void run(@NotNull WatchService service, @NotNull Path root, @NotNull PathFilter filter, @NotNull WatchCallback callback) {
        while (true) {
            WatchKey key;
            try {
                // take blocks until a key is signalled; an interrupt or a closed service ends the
                // thread.
                key = service.take();
            } catch (InterruptedException | ClosedWatchServiceException e) {
                return;
            }
            // The watchable is the registered directory, and event contexts are names relative to
            // it, so they are resolved against it below.
            Path dir = (Path) key.watchable();
            for (WatchEvent<?> event : key.pollEvents()) {
                // An overflow means events were lost, so the whole root is reported as changed
                // recursively.
                if (event.kind() == StandardWatchEventKinds.OVERFLOW) {
                    callback.onChange(root, ChangeKind.RECURSIVE);
                    continue;
                }
                Path path = dir.resolve((Path) event.context());
                if (event.kind() == StandardWatchEventKinds.ENTRY_CREATE) {
                    // A new directory is registered with its subtree, because its contents are not
                    // watched otherwise; it is reported as RECURSIVE since files may already exist
                    // in it before registration finishes.
                    if (Files.isDirectory(path)) {
                        try {
                            register(service, root, path, filter);
                        } catch (IOException | ClosedWatchServiceException ignored) {
                            // gone again or watcher closed
                        }
                        callback.onChange(path, ChangeKind.RECURSIVE);
                    } else {
                        callback.onChange(path, ChangeKind.ADDED);
                    }
                } else if (event.kind() == StandardWatchEventKinds.ENTRY_DELETE) {
                    callback.onChange(path, ChangeKind.DELETED);
                } else {
                    callback.onChange(path, ChangeKind.MODIFIED);
                }
            }
            // Resetting re-arms the key; without it the directory would deliver no further events.
            key.reset();
        }
    }
}
