package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds a refresh controller for each monitored path. A null result is allowed, and creation may
 * throw IOException.
 */
class FileStatusLoader extends RefreshControllerManager {
    final RepositoryPanel owner;

    FileStatusLoader(RepositoryPanel panel, RefreshListener3 listener, Repository4 repository, FileMonitor executor,
            MonitorSettings settings) {
        owner = panel;
        super(listener, repository, executor, settings);
    }

    @Nullable
    @Override
    protected RefreshController createController(@NotNull Path path, @NotNull FileMonitor executor,
            @NotNull ControllerOptions options) throws IOException {
        return RefreshControllers.create(path, executor, options);
    }
}
