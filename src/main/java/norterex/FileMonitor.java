package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The file monitor that the windows watch their repositories with: each watched directory tree is
 * observed with the platform's watch service and its changes are passed to the watched root, which
 * filters them and tells its listener. Watching is always switched on and never held back.
 */
public final class FileMonitor implements PathSettings, RefreshPreferences {

    /** The watchers started so far; they run on daemon threads for the lifetime of the application. */
    private final List<Watcher> watchers = new ArrayList<>();

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return isActive();
    }

    @Override
    public boolean isSuspended() {
        return false;
    }

    /**
     * Watches the directory and everything below it, leaving out the directories Git keeps apart;
     * of the repository's own .git directory its files are watched (index, HEAD), which change with
     * a commit or a stage, not what is below it.
     */
    @Override
    public void watch(@NotNull Path directory, @NotNull WatchedRoot root) throws IOException {
        final PathFilter filter = new PathFilter() {
            @Override
            public boolean excludes(@Nullable BranchBinding branch, @NotNull String path, boolean isDirectory) {
                return !path.equals(".git") && PathFilter.BASIC.excludes(branch, path, isDirectory);
            }
        };
        final Watcher watcher = WatcherFactory.create(directory, filter, root::onChange);
        synchronized (watchers) {
            watchers.add(watcher);
        }
    }
}
