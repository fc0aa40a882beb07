/*
 * Refresh controller manager for a repository panel whose watched roots come from
 * RefreshPathFactory.create, given the path, preferences and change listener; the panel is kept in
 * owner.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class FileStatusLoader extends RefreshControllerManager {
    final RepositoryPanel owner;

    FileStatusLoader(RepositoryPanel panel, RefreshBatchListener listener, BackgroundContext repository, RefreshPreferences executor,
            RefreshTaskFactory settings) {
        super(listener, repository, executor, settings);
        owner = panel;
    }

    @Nullable
    @Override
    protected WatchedRoot createController(@NotNull Path path, @NotNull RefreshPreferences executor,
            @NotNull FileChangeListener options) throws IOException {
        // The result is declared @Nullable, and an IOException from the factory propagates to the
        // caller.
        return RefreshPathFactory.create(path, executor, options);
    }
}
